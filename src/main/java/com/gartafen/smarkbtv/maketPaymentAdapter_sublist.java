/*
 * Shows a list of News entries, one row each, with two text values per row: the first and second
 * item detail, in the layout resource given at construction. getView reuses recycled rows through
 * a ViewHolder kept in the view's tag. Row count and row text both come from the ArryListNews
 * field, which setNewArray can replace.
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

public class maketPaymentAdapter_sublist extends ArrayAdapter<News> {
    private static final String TAG = "maketPaymentAdapter_subList";
    customButtonListener customListner;
    Context context;

    public void setCustomButtonListner(customButtonListener listener) {
        this.customListner = listener;
    }

    ArrayList<News> ArryListNews;
    int Resource;
    LayoutInflater vi;
    /**
     * Every row reports view type 0, so any convertView handed back to getView was built here and
     * carries a ViewHolder tag.
     */
    @Override
    public int getItemViewType(int position) {

        return 0;

    }

    /**
     * The inflater is looked up once here, so getView does not fetch the system service for each
     * row.
     */
    public maketPaymentAdapter_sublist(Context context, int resource, ArrayList<News> data) {
        super(context, resource, data);
        ArryListNews = data;
        Resource = resource;
        this.context = context;
        vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }


    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // findViewById runs only for newly inflated rows; recycled rows reuse the TextViews cached
        // in the tag.
        if (convertView == null){
            convertView = vi.inflate(Resource, null);
            holder = new ViewHolder();

            holder.LB1 = convertView.findViewById(R.id.textView8_sub);
            holder.LB2 = convertView.findViewById(R.id.textView9_sub);

            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();

        }

        // Text is set on every call, for new and recycled rows alike, so a reused row never keeps
        // the previous position's values.
        holder.LB1.setText(ArryListNews.get(position).getItemDetail1());
        holder.LB2.setText(ArryListNews.get(position).getItemDetail2());

        return convertView;
    }

    /**
     * Only this field changes: getItem and other ArrayAdapter calls still read the list given to
     * the constructor, and nothing here redraws the list, so the caller has to trigger that, for
     * example with notifyDataSetChanged.
     */
    public void setNewArray(ArrayList<News> data){
        ArryListNews = data;
    }

    /**
     * The count follows setNewArray because it reads ArryListNews and not the base class list; an
     * empty list gives zero rows.
     */
    @Override
    public int getCount() {
        return ArryListNews.size();
    }

    public interface customButtonListener {
        public void onButtonClickListner(int position, String value, String action, View v);
    }


    /**
     * getView fills only LB1 and LB2; the other fields stay null in this adapter.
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

        public ImageView imageview1;
        public ImageButton button1;
        public ImageButton button12;
        public Button button13;

        public ImageView imageview2;
        public ImageButton button2;
        public ImageButton button22;
        public Button button23;

        public ImageView imageview3;
        public ImageView imageview4;
    }



}
