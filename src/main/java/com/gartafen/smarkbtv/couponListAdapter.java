/*
 * ArrayAdapter that builds each row from one News: the left coupon from the fields numbered 1 and
 * the right from those numbered 2. Views are looked up once per inflated row and kept in a
 * ViewHolder tag, so recycled rows are rebound rather than inflated again. Each bind sets new
 * click listeners and starts image downloads through LoadPhoto.
 */
package com.gartafen.smarkbtv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;

// Two coupons a row (couponList): image, topic and cost; a tap on one sends its whole JSON with "godetail".
public class couponListAdapter extends ArrayAdapter<News> {
    private static final String TAG = "couponListAdapter";
    /**
     * May stay null, in which case taps on either coupon are ignored.
     */
    customButtonListener customListner;
    Context context;

    public interface customButtonListener {
        public void onButtonClickListner(int position, String value, String action, View v);
    }

    public void setCustomButtonListner(customButtonListener listener) {
        this.customListner = listener;
    }

    ArrayList<News> ArryListNews;
    int Resource;
    LayoutInflater vi;

    public couponListAdapter(Context context, int resource, ArrayList<News> data) {
        super(context, resource, data);
        ArryListNews = data;
        Resource = resource;
        this.context = context;
        vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            // Inflated with no parent, so the root layout parameters of the row XML are not
            // applied.
            convertView = vi.inflate(Resource, null);
            holder = new ViewHolder();
            holder.imageview1 = convertView.findViewById(R.id.itemImage1);
            holder.LB1 = convertView.findViewById(R.id.itemDetail1);
            holder.LB2 = convertView.findViewById(R.id.price1);
            holder.viewLeft = convertView.findViewById(R.id.mother1View);

            holder.imageview2 = convertView.findViewById(R.id.itemImage1_2);
            holder.LB1_2 = convertView.findViewById(R.id.itemDetail1_2);
            holder.LB2_2 = convertView.findViewById(R.id.price1_2);
            holder.viewRight = convertView.findViewById(R.id.mother2View);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The listeners capture this row's News and position, so they are set again on every bind;
        // otherwise a recycled view would report the row it showed before.
        final News news = ArryListNews.get(position);
        holder.LB1.setText(news.getItemDetail1());
        holder.LB2.setText(news.getItemPrice1());
        holder.LB1_2.setText(news.getItemDetail2());
        holder.LB2_2.setText(news.getItemPrice2());

        // hide the right-hand coupon when the row has only one
        if (news.getItemID2().length() == 0) {
            // INVISIBLE, unlike GONE, keeps the hidden coupon's space in the row.
            holder.viewRight.setVisibility(View.INVISIBLE);
        } else {
            holder.viewRight.setVisibility(View.VISIBLE);
        }

        holder.viewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != customListner) {
                    // Both sides report the same row position, and the detail string is what tells
                    // the listener which coupon was tapped.
                    customListner.onButtonClickListner(position, news.getItemDetail12(), "godetail", v);
                }
            }
        });

        holder.viewRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != customListner) {
                    customListner.onButtonClickListner(position, news.getItemDetail22(), "godetail", v);
                }
            }
        });

        // Clearing first keeps a recycled row from showing the previous row's pictures while the
        // new downloads run; when itemImage2 is empty, the right image stays blank.
        holder.imageview1.setImageDrawable(null);
        holder.imageview2.setImageDrawable(null);
        new LoadPhoto(holder.imageview1).execute(news.getItemImage1());
        if (news.getItemImage2().length() > 0) {
            new LoadPhoto(holder.imageview2).execute(news.getItemImage2());
        }

        return convertView;
    }

    static class ViewHolder {
        public TextView LB1;
        public TextView LB1_2;
        public TextView LB2;
        public TextView LB2_2;

        public ImageView imageview1;
        public ImageView imageview2;

        public ConstraintLayout viewLeft;
        public ConstraintLayout viewRight;
    }
}
