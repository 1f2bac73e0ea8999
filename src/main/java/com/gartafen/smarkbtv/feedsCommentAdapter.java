/*
 * Binds a list of News items to list rows that show comment text, an optional delete button and an
 * icon. getView inflates the given layout for new rows, caches their child views in a ViewHolder
 * tag, and fills three text fields from the item. Delete taps go to the listener set through
 * setCustomButtonListner. getCheckedItems returns items whose positions are true in
 * mSparseBooleanArray, which this adapter only reads.
 */
package com.gartafen.smarkbtv;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class feedsCommentAdapter extends ArrayAdapter<News> {
    private static final String TAG = "feedsAdapter";
    Boolean firstload = true;
    Context context;
    int Resource;
    LayoutInflater vi;
    ArrayList<News> ArryListNews;
    public interface customButtonListener {
        /**
         * For the delete button, newsid comes from getItemDetail1, action is "delcomment" and
         * linkid is empty.
         */
        public void onButtonClickListner(int position,View view,String newsid, String action, String linkid);
    }

    /**
     * Maps row position to a checked flag, and get returns false for positions never set.
     */
    SparseBooleanArray mSparseBooleanArray;

    public feedsCommentAdapter(Context context, int resource, ArrayList<News> objects) {
        super(context, resource, objects);
        ArryListNews = objects;
        likeList = new ArrayList();
        Resource = resource;
        this.context = context;
        mSparseBooleanArray = new SparseBooleanArray();
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    customButtonListener customListner;
    public void setCustomButtonListner(customButtonListener listener) {
        this.customListner = listener;
    }

    /**
     * Walks positions from zero up, so the result keeps list order, and it is empty when no
     * position is marked.
     */
    public ArrayList<News> getCheckedItems() {
        ArrayList<News> mTempArry = new ArrayList<News>();

        for(int i=0;i<ArryListNews.size();i++) {
            if(mSparseBooleanArray.get(i)) {
                mTempArry.add(ArryListNews.get(i));
            }
        }

        return mTempArry;
    }

    @Override
    public int getItemViewType(int position) {
        // A single row type means every recycled view carries the ViewHolder built below.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

            // View lookups run once per new row, and recycled rows reuse the holder stored in
            // their tag.
            if (convertView == null) {
                convertView = vi.inflate(Resource, null);
                viewHolder = new ViewHolder();

                viewHolder.imageview1 = convertView.findViewById(R.id.blogheadicon);
                viewHolder.LB1 = convertView.findViewById(R.id.headText1);
                viewHolder.LB2 = convertView.findViewById(R.id.headText2);
                viewHolder.LB3 = convertView.findViewById(R.id.headText3);
                viewHolder.button1 = convertView.findViewById(R.id.imageButton4);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.LB1.setText(ArryListNews.get(position).getItemDetail2());
            viewHolder.LB2.setText(ArryListNews.get(position).getItemPriceOrg2());
            viewHolder.LB3.setText(ArryListNews.get(position).getItemPriceOrg1());

        // Visibility is set on both branches so a recycled row never keeps the button state of its
        // previous item.
        if(ArryListNews.get(position).getItemPrice1().equals("yes")) {
            viewHolder.button1.setVisibility(View.VISIBLE);
        }else{
            viewHolder.button1.setVisibility(View.GONE);
        }

            // The listener is replaced on each bind so it captures the current position, not the
            // one the row first showed.
            viewHolder.button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (customListner != null) {
                        customListner.onButtonClickListner(position, v, ArryListNews.get(position).getItemDetail1(), "delcomment","");
                    }
                }
            });

        // only load the icon when the heap limit (in MB) is large enough
        final long maxMemory = Runtime.getRuntime().maxMemory() / 1024/1024;
        // Clearing first stops a recycled row from showing the previous item's icon while the new
        // one loads or when loading is skipped.
        viewHolder.imageview1.setImageDrawable(null);

        // Integer division truncates, so a 30.5 MB heap becomes 30 and skips the load, while 64 MB
        // loads.
        if (maxMemory > 30) {
            new LoadPhoto(viewHolder.imageview1).execute(ArryListNews.get(position).getItemImage1());
        }

        return convertView;
    }
    ArrayList likeList;

    /**
     * Only imageview1, button1 and LB1 to LB3 are assigned in this adapter.
     */
    static class ViewHolder {
        public ImageView imageview1;
        public ImageView imageview2;
        public ImageView imageview3;
        public ImageView imageview4;
        public ImageButton button1;
        public ImageButton button2;
        public ImageButton button3;
        public ImageButton button4;
        public TextView LB1;
        public TextView LB2;
        public TextView LB3;
        public TextView LB4;
    }
}
