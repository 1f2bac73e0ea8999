/*
 * Binds a list of News items to rows of a given layout, showing each item's first and second
 * detail strings in the text views shipDetail1 and shipDetail2. A row is inflated only when
 * ListView has none to reuse, and its looked-up views are cached in a ViewHolder stored in the
 * row's tag.
 */
package com.gartafen.smarkbtv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class marketShipOptionAdapter extends ArrayAdapter<News> {
    private static final String TAG = "marketCartAdapter";
    ArrayList<News> ArryListNews;
    Context context;
    LayoutInflater vi;
    int Resource;
    customButtonListener customListner;
    public interface customButtonListener {
        public void onButtonClickListner(int position, String detail1, String detail2, View view);
    }

    public void setCustomButtonListner(customButtonListener listener) {
        this.customListner = listener;
    }

    public marketShipOptionAdapter(Context context, int resource, ArrayList<News> objects) {
        super(context, resource, objects);
        ArryListNews = objects;
        Resource = resource;
        this.context = context;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    /**
     * Every row uses the same layout, so one view type lets ListView recycle any row for any
     * position.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;//view lookup cache stored in tag


        // A null convertView means no recycled row is available, so the layout is inflated and its
        // views are looked up once; a recycled row already carries its ViewHolder in its tag.
        if (convertView == null) {
            convertView = vi.inflate(Resource, null);
            viewHolder = new ViewHolder();
            viewHolder.LB1 = convertView.findViewById(R.id.shipDetail1);
            viewHolder.LB2 = convertView.findViewById(R.id.shipDetail2);


            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Text is set on every call, recycled rows included, so a reused row never keeps the
        // values of the position it showed before.
        viewHolder.LB1.setText(ArryListNews.get(position).getItemDetail1());
        viewHolder.LB2.setText(ArryListNews.get(position).getItemDetail2());


        return convertView;
    }

    /**
     * Caches the views of one row so findViewById runs once per inflated row rather than on every
     * bind.
     */
    static class ViewHolder {

        public TextView LB1;
        public TextView LB1_2;
        public TextView LB2;
        public TextView LB2_2;
        public TextView LB3;
        public TextView LB3_2;
        public TextView LB4;
        public TextView LB4_2;
        public TextView LB5;
        public TextView LB5_2;
        public TextView LB6;
        public TextView LB6_2;

        public ImageButton button1;
        public ImageButton button12;
        public Button button13;
        public ImageButton button2;
        public ImageButton button22;
        public Button button23;
        public ImageView imageview1;
        public ImageView imageview2;
        public ImageView imageview3;
        public ImageView imageview4;

    }

    /**
     * Replaces the list that getView reads by position.
     */
    public void setNewArray(ArrayList<News> items) {
        ArryListNews = items;
    }
}
