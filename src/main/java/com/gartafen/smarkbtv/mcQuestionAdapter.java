/*
 * A ListView adapter over News items in which each row shows the item's getItemDetail1 text next
 * to a marker image. The public selected field, written directly by the owning screen, picks the
 * one row that gets the cirle_red_2 drawable, while every other row gets cirle_red_1. After
 * changing selected, the owner must call notifyDataSetChanged to redraw the markers. Row views are
 * reused through a ViewHolder kept in each view's tag.
 */
package com.gartafen.smarkbtv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class mcQuestionAdapter extends ArrayAdapter<News> {


    private static final String TAG = "marketAdapter";

    mcQuestionAdapter.customButtonListener customListner;

    public interface customButtonListener {
        public void onButtonClickListner(int position, String value);
    }

    Context context;
    int Resource;
    /**
     * This is the position of the highlighted row; -1, the starting value, highlights none.
     */
    int selected=-1;
    ArrayList<News> ArryListNews;
    LayoutInflater vi;

    public mcQuestionAdapter(Context context, int resource, ArrayList<News> objects) {
        super(context,resource,objects);
        this.ArryListNews = objects;
        this.Resource = resource;
        this.context = context;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }


    static class ViewHolder {

        public ImageView imageview1;
        public Button button1;
        public ImageView imageview2;
        public ImageView imageview3;
        public TextView LB1;
        public TextView LB2;
        public TextView LB3;
        public TextView LB4;
        public ImageView imageview4;
    }


    @Override
    public int getItemViewType(int position) {

        // With a single view type, every convertView handed back already carries this adapter's
        // ViewHolder tag.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        ViewHolder viewHolder = null;
        if (rowView == null) {
            rowView = vi.inflate( Resource, null);
            // configure view holder
            viewHolder = new mcQuestionAdapter.ViewHolder();
            viewHolder.imageview1 = rowView.findViewById(R.id.imageView45);
            viewHolder.LB1= rowView.findViewById(R.id.smsplaceLB);

            // Storing the holder in the tag lets a reused row skip the findViewById lookups on the
            // else branch.
            rowView.setTag(viewHolder);
        }

        else {
            viewHolder = (mcQuestionAdapter.ViewHolder) rowView.getTag();
        }



        viewHolder.LB1.setText(ArryListNews.get(position).getItemDetail1()) ;



        // mark the selected option
        if(selected==position){
            // Both branches assign an image because a reused row could otherwise keep the
            // highlight it had at another position.
            viewHolder.imageview1.setImageDrawable(context.getResources().getDrawable(R.drawable.cirle_red_2));
        }else {
            viewHolder.imageview1.setImageDrawable(context.getResources().getDrawable(R.drawable.cirle_red_1));
        }

        return rowView;
    }

    public void setCustomButtonListner(customButtonListener listener) {
        this.customListner = listener;
    }




}
