/*
 * ArrayAdapter for one feed post per row, binding News fields to texts, buttons and two images
 * held in a ViewHolder tag. Every bind recreates the five button listeners. Each listener forwards
 * the row position, the tapped view, an id and an action name to customListner, and does nothing
 * when no listener is set. A like also updates the row in place: it flips the stored flag and
 * count in the News and redraws them, so the row stays correct when it is bound again.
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

/*
 * One post of feedsList a row (row_feeds): poster icon, name, text, time, image, likes (ItemPriceOrg2,
 * liked by the member when ItemPrice2 is "yes"), comments (ItemPrice1), share, video (ItemDetail12)
 * and the post's action button (label Key1, view name BusID, its var BusDiver).
 * The host ignores the like reply, so a like switches the row's state and count here.
 */
public class feedsAdapter extends ArrayAdapter<News> {
    private static final String TAG = "feedsAdapter";
    Context context;
    int Resource;
    LayoutInflater vi;
    ArrayList<News> ArryListNews;
    /**
     * Set by the host through setCustomButtonListner; while it is null, every tap is dropped,
     * including the local like update.
     */
    customButtonListener customListner;

    public interface customButtonListener {
        /**
         * viewID carries the post id for like, comment and share, the video id for video, and
         * busID for goView; otherDetail is filled only for goView.
         */
        public void onButtonClickListner(int position, View v, String viewID, String action, String otherDetail);
    }

    public feedsAdapter(Context context, int resource, ArrayList<News> objects) {
        super(context, resource, objects);
        ArryListNews = objects;
        Resource = resource;
        this.context = context;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setCustomButtonListner(customButtonListener listener) {
        this.customListner = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // One view type for every row, so any recycled view can be rebound to any post.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = vi.inflate(Resource, null);
            viewHolder = new ViewHolder();
            viewHolder.imageview1 = convertView.findViewById(R.id.blogmainimage);
            viewHolder.imageview2 = convertView.findViewById(R.id.blogheadicon);
            viewHolder.LB1 = convertView.findViewById(R.id.headText1);
            viewHolder.LB2 = convertView.findViewById(R.id.headText2);
            viewHolder.LB3 = convertView.findViewById(R.id.headText3);
            viewHolder.LB4 = convertView.findViewById(R.id.likeCount);
            viewHolder.LB5 = convertView.findViewById(R.id.commentCount);
            viewHolder.button1 = convertView.findViewById(R.id.likeButton);
            viewHolder.button2 = convertView.findViewById(R.id.commentButton);
            viewHolder.button3 = convertView.findViewById(R.id.shareButton);
            viewHolder.button4 = convertView.findViewById(R.id.videoButton);
            viewHolder.button5 = convertView.findViewById(R.id.goViewButton);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final News news = ArryListNews.get(position);
        final ViewHolder holder = viewHolder;

        holder.LB1.setText(news.getItemDetail1());
        holder.LB2.setText(news.getItemDetail2());
        holder.LB3.setText(news.getItemPriceOrg1());
        holder.LB4.setText(news.getItemPriceOrg2());
        holder.LB5.setText(news.getItemPrice1());
        // Only the exact string "yes" counts as liked; "", "no" or any other value draws the
        // button as not liked.
        holder.button1.setActivated(news.getItemPrice2().equals("yes"));
        // GONE, not INVISIBLE, so a post without a video or without a target view leaves no gap
        // for that button.
        holder.button4.setVisibility(news.getItemDetail12().length() > 0 ? View.VISIBLE : View.GONE);
        holder.button5.setText(news.getKey1());
        holder.button5.setVisibility(news.getBusID().length() > 0 ? View.VISIBLE : View.GONE);

        holder.button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (customListner == null) {
                    return;
                }
                // The action is chosen from the stored state before it is flipped: a liked post
                // sends "unlike" and any other post sends "like".
                String action = news.getItemPrice2().equals("yes") ? "unlike" : "like";
                customListner.onButtonClickListner(position, v, news.getItemID1(), action, "");
                // the host sends it only for a signed-in member (MainActivity.checklogIn)
                if (!context.getSharedPreferences("Login", Context.MODE_PRIVATE).getString("Psw", "").equals("")) {
                    // A count that is not a number starts from 0, so "" becomes 1 after a like and
                    // -1 after an unlike.
                    int likes = 0;
                    try {
                        likes = Integer.parseInt(news.getItemPriceOrg2());
                    } catch (NumberFormatException ignored) {}
                    // Writing back into the News keeps the new state when the row is recycled and
                    // bound again, because getView reads these fields.
                    news.setItemPrice2(action.equals("like") ? "yes" : "no");
                    // Example: "12" becomes "13" after a like, and "13" becomes "12" after an
                    // unlike.
                    news.setItemPriceOrg2(Integer.toString(action.equals("like") ? likes + 1 : likes - 1));
                    holder.button1.setActivated(action.equals("like"));
                    holder.LB4.setText(news.getItemPriceOrg2());
                }
            }
        });
        holder.button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (customListner != null) {
                    customListner.onButtonClickListner(position, v, news.getItemID1(), "comment", "");
                }
            }
        });
        holder.button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (customListner != null) {
                    customListner.onButtonClickListner(position, v, news.getItemID1(), "share", "");
                }
            }
        });
        holder.button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (customListner != null) {
                    customListner.onButtonClickListner(position, v, news.getItemDetail12(), "video", "");
                }
            }
        });
        holder.button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (customListner != null) {
                    customListner.onButtonClickListner(position, v, news.getBusID(), "goView", news.getBusDiver());
                }
            }
        });

        // maxMemory is the heap limit in bytes, and dividing twice by 1024 gives megabytes. A 256
        // MB limit gives 256 and loads both images, while a limit of 30 MB or less starts no
        // download.
        final long maxMemory = Runtime.getRuntime().maxMemory() / 1024 / 1024;
        if (maxMemory > 30) {
            new LoadPhoto(holder.imageview1).execute(news.getItemImage1());
            // The main image and the head icon each start their own background download; an empty
            // url ends in LoadPhoto without a request.
            new LoadPhoto(holder.imageview2).execute(news.getItemImage2());
        }
        return convertView;
    }

    static class ViewHolder {
        public ImageView imageview1;
        public ImageView imageview2;
        public Button button1;
        public Button button2;
        public Button button3;
        public Button button4;
        public Button button5;
        public TextView LB1;
        public TextView LB2;
        public TextView LB3;
        public TextView LB4;
        public TextView LB5;
    }
}
