/*
 * ArrayAdapter that lists payment methods as News items and shows an icon for each. getView reuses
 * a recycled row when one is given and finds its image view through a ViewHolder stored in the
 * row's tag. It then picks a drawable from the item's getItemDetail1() name. getCount reads the
 * adapter's own list reference, which setNewArray can replace.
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

public class maketPaymentAdapter extends ArrayAdapter<News> {
    private static final String TAG = "maketPaymentAdapter";

    Context context;
    /**
     * Layout resource inflated for every row.
     */
    int Resource;
    LayoutInflater vi;
    ArrayList<News> ArryListNews;

    customButtonListener customListner;

    public interface customButtonListener {
        public void onButtonClickListner(int position, String value, String info1, View v);
    }

    public void setCustomButtonListner(customButtonListener listener) {
        this.customListner = listener;
    }

    public maketPaymentAdapter(Context context,
                               int resource, ArrayList<News> objects) {
        super(context, resource, objects);
        ArryListNews = objects;
        Resource = resource;
        this.context = context;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {

        ViewHolder holder = null;
        View v = convertView;
        String itemName = "";

        if (v == null) {
            // Inflated without a parent only when no recycled row is given; the holder is then
            // stored in the row's tag so later reuse skips findViewById.
            v = vi.inflate(Resource, null);
            holder = new ViewHolder();
            holder.imageview1 = v.findViewById(R.id.imageView65);

            v.setTag(holder);
        } else {

            holder = (ViewHolder) v.getTag();

        }

        itemName = ArryListNews.get(position).getItemDetail1();
        // Cleared first so a recycled row whose new name matches none of the checks below shows no
        // icon rather than the previous one.
        holder.imageview1.setImageDrawable(null);
        // Exact, case-sensitive match on the six known names; for example "paypal" shows paypal2
        // and "PayPal" shows nothing.
        if (itemName.equals("stripe")) {

            holder.imageview1.setImageDrawable(context.getResources().getDrawable(R.drawable.stripe2));
        }
        if (itemName.equals("paypal")) {

            holder.imageview1.setImageDrawable(context.getResources().getDrawable(R.drawable.paypal2));
        }
        if (itemName.equals("alipayhk")) {

            holder.imageview1.setImageDrawable(context.getResources().getDrawable(R.drawable.alipayhkicon));
        }
        if (itemName.equals("alipayprc")) {

            holder.imageview1.setImageDrawable(context.getResources().getDrawable(R.drawable.alipayicon));
        }
        if (itemName.equals("wechatpay")) {

            holder.imageview1.setImageDrawable(context.getResources().getDrawable(R.drawable.wechatpayicon));
        }
        if (itemName.equals("paymeqr")) {

            holder.imageview1.setImageDrawable(context.getResources().getDrawable(R.drawable.payme));
        }

        return v;
    }

    static class ViewHolder {

        public TextView LB1,LB1_2;
        public TextView LB2,LB2_2;
        public TextView LB3,LB3_2;
        public TextView LB4,LB4_2;
        public TextView LB5,LB5_2;
        public TextView LB6,LB6_2;
        public ImageButton  button1,button12;
        public Button button13;
        public ImageButton  button2,button22;
        public Button button23;
        public ImageView imageview1, imageview2, imageview3, imageview4;

    }
    /**
     * Only swaps the reference that getCount and getView read; rows already on screen change only
     * when getView runs again, for example after notifyDataSetChanged.
     */
    public void setNewArray(ArrayList<News> objects)

    {
        ArryListNews=objects;
    }

    @Override
    public int getCount() {
        // Row count comes from the list last given to the constructor or setNewArray.
        return ArryListNews.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports the same type, so all rows share one pool of recycled views.
        return 0;
    }



}
