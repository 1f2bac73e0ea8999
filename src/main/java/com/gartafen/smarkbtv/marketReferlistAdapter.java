/*
 * Binds News rows into a layout with three text views, filling them from the first three detail
 * values of each item. The adapter keeps its own reference to the list, and getCount reads that
 * reference. So setNewArray changes what is counted and drawn without going through the list
 * stored by ArrayAdapter. A row-button listener can be registered and stored for callers.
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

public class marketReferlistAdapter extends ArrayAdapter<News> {

    private static final String TAG = "marketReferListAdapter";
    Context context;
    int Resource;
    LayoutInflater vi;
    ArrayList<News> ArryListNews;
    //  For Button onclick
    public interface customButtonListener {
        public void onButtonClickListner(int position,String value, String type, View myview);
    }
    //  For Button onclick
    customButtonListener customListner;
    public void setCustomButtonListner(customButtonListener listener) {
        this.customListner = listener;
    }
    public marketReferlistAdapter(Context context, int resource, ArrayList<News> objects) {
        super(context, resource, objects);
        ArryListNews = objects;
        Resource = resource;
        this.context = context;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // A holder is created on every call but kept only when a new row is inflated; recycled
        // rows reuse the holder stored in their tag.
        ViewHolder holder = new ViewHolder();

        if (convertView == null) {
            convertView = vi.inflate(Resource, null);
            holder.LB1 = convertView.findViewById(R.id.itemDetail1);
            holder.LB2 = convertView.findViewById(R.id.itemDetail2);
            holder.LB3 = convertView.findViewById(R.id.itemDetail3);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set Base on Row
        holder.LB1.setText(ArryListNews.get(position).getItemDetail1());
        holder.LB2.setText(ArryListNews.get(position).getItemDetail12());
        holder.LB3.setText(ArryListNews.get(position).getItemDetail13());

        return convertView;
    }
    @Override
    public int getItemViewType(int position) {
        // All rows share one view type, so any recycled view can be reused at any position.
        return 0;
    }
    /**
     * Only LB1 to LB3 are filled by getView.
     */
    static class ViewHolder {
        public TextView LB1;
        public TextView LB2;
        public TextView LB3;
        public TextView LB4;
        public TextView LB5;
        public TextView LB6;
        public TextView LB1_2;
        public TextView LB2_2;
        public TextView LB3_2;
        public TextView LB4_2;
        public TextView LB5_2;
        public TextView LB6_2;
        public ImageButton button1;
        public ImageButton button2;
        public Button button13;
        public Button button23;
        public ImageButton button12;
        public ImageButton button22;
        public ImageView imageview1;
        public ImageView imageview2;
        public ImageView imageview3;
        public ImageView imageview4;
    }
    /**
     * Swaps the backing list without notifying observers, so the list redraws only after a change
     * notification or a new adapter.
     */
    public void setNewArray(ArrayList<News> newArray) {
        ArryListNews = newArray;
    }
    @Override
    public int getCount() {
        return ArryListNews.size();
    }
}
