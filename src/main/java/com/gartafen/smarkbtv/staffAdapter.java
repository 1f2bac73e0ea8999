/*
 * Fills list rows from News items, recycling row views through a ViewHolder stored in each view's
 * tag. Each row shows getItemDetail1 as its title, a booked-count label built from getItemDetail2,
 * and an image loaded from getItemImage1 through LoadPhoto when the heap limit is large enough.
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

public class staffAdapter extends ArrayAdapter<News> {
    private static final String TAG = "marketAdapter";
    Context context;
    int Resource;
    ArrayList<News> ArryListNews;
    LayoutInflater vi;
    customButtonListener customListner;

    public interface customButtonListener {
        public void onButtonClickListner(int position, String value);
    }

    /**
     * Stores the listener in customListner; no call to it appears in this adapter.
     */
    public void setCustomButtonListner(customButtonListener listener) {
        this.customListner = listener;
    }

    public staffAdapter(Context context, int resource,
                          ArrayList<News> objects) {
        super(context, resource, objects);

        ArryListNews = objects;
        Resource = resource;
        this.context = context;
        vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so all rows share one view type and can be recycled for
        // each other.
        return 0;
    }

    static class ViewHolder {
        public TextView LB1;
        public TextView LB2;
        public TextView LB3;
        public TextView LB4;
        public ImageView imageview1;
        public ImageView imageview2;
        public ImageView imageview3;
        public ImageView imageview4;
        public Button button1;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            // The views are looked up only when a row is first inflated; recycled rows reuse the
            // ones saved in the tag.
            convertView = vi.inflate(Resource, null);
            holder = new ViewHolder();
            holder.imageview1 = convertView.findViewById(R.id.ivImage);
            holder.LB1 = convertView.findViewById(R.id.smsplaceLB);
            holder.LB2 = convertView.findViewById(R.id.tvName5);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        holder.LB1.setText(ArryListNews.get(position).getItemDetail1());
        String bookedText="";
        int bookedCount=0;
        try {
             // Text that does not parse as an integer, including an empty string, leaves
             // bookedCount at 0.
             bookedCount = Integer.parseInt(ArryListNews.get(position).getItemDetail2());
        } catch (NumberFormatException nfe) {
            //Not an integer!
        }
        // A zero count leaves the label empty; for example, "3" gives the book_bookedcount string
        // + " 3".
        if (bookedCount > 0 ){
            bookedText = context.getResources().getString(R.string.book_bookedcount)
                    +" "+bookedCount;
        }
        holder.LB2.setText(bookedText);

        // Only load images when the heap allows more than 30 MB
        long maxMemory = Runtime.getRuntime().maxMemory() / (1024 * 1024);
        // maxMemory is the heap limit in MB, e.g. 64 MB loads images, while 24 MB skips them.
        if (maxMemory > 30) {
            new LoadPhoto(holder.imageview1).execute(ArryListNews.get(position).getItemImage1());
        }

        return convertView;
    }

}
