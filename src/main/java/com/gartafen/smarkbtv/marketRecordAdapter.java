/*
 * Renders purchase records as list rows and passes the "qr" and "detail" button taps on to an
 * optional listener. Each row shows the name, a "purchased on" line with the status below it, the
 * amount, and an icon chosen by payment type. A row is drawn in darker colours only when its
 * status is exactly "Paid". Rows are recycled through a ViewHolder kept in the view tag. The list
 * that getView reads can be swapped with setNewArray.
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
import java.util.Objects;

public class marketRecordAdapter extends ArrayAdapter<News> {
    Context context;
    int Resource;
    ArrayList<News> ArryListNews;
    LayoutInflater vi;

    private static final String TAG = "marketCartAdapter";
    /**
     * The callback receives the row position, the record's getItemID1 value, the action string
     * "qr" or "detail", and the clicked view.
     */
    public interface customButtonListener {
        public void onButtonClickListner(int position, String orderId, String action,View v);
    }
    customButtonListener customListner;
    /**
     * The listener is optional; while it is null, button taps are ignored.
     */
    public void setCustomButtonListner(customButtonListener customListner) {
        this.customListner = customListner;
    }





    public marketRecordAdapter(Context context, int resource, ArrayList<News> objects) {
        super(context, resource, objects);
        // The same list object goes to ArrayAdapter, so both read one list until setNewArray
        // replaces this field.
        ArryListNews = objects;
        Resource = resource;
        this.context = context;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    // This just makes the getView method simpler by holding references to the views we want to display
    static class ViewHolder {
        public ImageView imageview1;
        public TextView LB1;
        public TextView LB2;
        public TextView LB3;

        public TextView LB1_2;
        public Button button23;
        public TextView LB2_2;
        public TextView LB3_2;
        public TextView LB4_2;
        public TextView LB5_2;
        public TextView LB6_2;

        public TextView LB4;
        public TextView LB5;
        public TextView LB6;
        public ImageView imageview2;
        public ImageView imageview3;
        public ImageView imageview4;
        public Button button13;
        public ImageButton button1;
        public ImageButton button2;
        public ImageButton button12;
        public ImageButton button22;

    }
    @Override
    public int getItemViewType(int position) {


        // There is a single view type, so any recycled row can be rebound to any position.
        return 0;
    }
    // This is called for each item in your array list


    @Override

    public View getView(int position, View convertView, ViewGroup parent) {

            View rowView = convertView;

            // reuse views
            if (rowView == null) {
                rowView = vi.inflate(Resource, null);
                // configure view holder
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.imageview1 = rowView.findViewById(R.id.itemImage1);
                viewHolder.LB1 = rowView.findViewById(R.id.itemDetail1);
                viewHolder.LB2 = rowView.findViewById(R.id.itemDetail2);
                viewHolder.LB3 = rowView.findViewById(R.id.itemDetail3);

                // The names cross over: holder.button13 is R.id.button12 and sends "qr", while
                // holder.button23 is R.id.button13 and sends "detail".
                viewHolder.button13  = rowView.findViewById(R.id.button12);
                viewHolder.button23  = rowView.findViewById(R.id.button13);


                // The holder is stored in the tag so that recycled rows skip the findViewById
                // lookups.
                rowView.setTag(viewHolder);

            }

            // fill data
            ViewHolder holder =(ViewHolder) rowView.getTag();
            final  String transStatus  = ArryListNews.get(position).getItemDetail23();
            // Objects.equals tolerates a null status, and any status other than exactly "Paid",
            // including null, gives the gray colours.
            if(Objects.equals(transStatus, "Paid")){
                holder.LB1.setTextColor(context.getResources().getColor(R.color.Black));
                holder.LB2.setTextColor(context.getResources().getColor(R.color.Gray90));
                holder.LB3.setTextColor(context.getResources().getColor(R.color.Gray90));
            }else{
                holder.LB1.setTextColor(context.getResources().getColor(R.color.Gray50));
                holder.LB2.setTextColor(context.getResources().getColor(R.color.Gray50));
                holder.LB3.setTextColor(context.getResources().getColor(R.color.Gray50));
            }
            holder.LB1.setText(ArryListNews.get(position).getItemDetail1());

            // The second line is the purchased_on string, a space, getItemDetail12, a line break
            // and then the status.
            holder.LB2.setText(context.getResources().getString(R.string.purchased_on)+" "+ArryListNews.get(position).getItemDetail12()+"\n"+transStatus);
            holder.LB3.setText(ArryListNews.get(position).getItemDetail2()+" "+ArryListNews.get(position).getItemDetail13());


        // Only "paypal" and "stripe" have an icon; any other value shows none.
        String transPayTypestr = ArryListNews.get(position).getItemDetail22().toString();
        holder.imageview1.setImageDrawable(null);
        if (Objects.equals(transPayTypestr, "paypal")) {
            holder.imageview1.setImageDrawable(context.getResources().getDrawable(R.drawable.paypal3));}
        if (Objects.equals(transPayTypestr, "stripe")) {
            holder.imageview1.setImageDrawable(context.getResources().getDrawable(R.drawable.stripe3));
        }

        // The listeners are reattached on every bind so that the captured position belongs to the
        // row being shown.
        holder.button13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (customListner != null) {
                    customListner.onButtonClickListner(position,ArryListNews.get(position).getItemID1(),"qr",v);
                }
            }
        });
        holder.button23.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (customListner != null) {
                    customListner.onButtonClickListner(position,ArryListNews.get(position).getItemID1(),"detail",v);
                }
            }
        });




        return rowView;
    }



    /**
     * Only the list that getView reads is replaced; ArrayAdapter still counts rows from the list
     * given to the constructor, so the new list needs at least that many entries.
     */
    public void setNewArray(ArrayList<News> tmpList){
        this.ArryListNews = tmpList;
    }





}
