/*
 * Binds cart rows for a list view: each row shows one News entry's details, its quantity and an
 * image, and sends its three buttons to one listener set with setCustomButtonListner. getView
 * inflates a row once, caches its child views in a ViewHolder stored as the row's tag, and then
 * refills the text and reattaches the click handlers on every call. The minus and plus buttons
 * change the quantity label in place and report the new count, so that label holds the running
 * quantity the listener sees. setNewArray can swap the list that getCount and getView read.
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

// There is a Custom Adapter class which extends
// the ArrayAdapter class
public class marketCartAdapter extends ArrayAdapter<News> {
    private static final String TAG = "marketCartAdapter";

    // Store the reference of the added customListener
    customButtonListener customListner;
    LayoutInflater vi;
    int Resource;
    Context context;
    public interface customButtonListener {
        public void onButtonClickListner(int position, String itemID, String typeName, View v);

    }

    /**
     * The list that rows are read from; it starts as the constructor's list and is replaced by
     * setNewArray.
     */
    ArrayList<News> ArryListNews = new ArrayList<News>();

    /**
     * Caches a row's child views so recycled rows skip findViewById; only imageview1, LB1 to LB5
     * and button1, button12, button13 are filled here.
     */
    static class ViewHolder {
        public ImageView imageview1,imageview2,imageview3,imageview4;
        public ImageButton button1,button2,button12,button22;
        public Button button13,button23;
        public TextView LB1,LB2,LB3,LB4,LB5,LB6, LB1_2,LB2_2,LB3_2,LB4_2,LB5_2,LB6_2;;
    }


    // Sets the customListener
    public void setCustomButtonListner(customButtonListener listener) {
        this.customListner = listener;
    }

    // Constructor of marketCartAdapter class
    public marketCartAdapter(Context context, int Resource, ArrayList<News> arrayList) {
        super(context, Resource, arrayList);
        this.ArryListNews = arrayList;
        this.Resource = Resource;
        this.context = context;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemViewType(int position) {

        // With a single view type, any recycled row can be rebound to any position.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // inflate the layout if null

            ViewHolder holder;
            if (convertView == null) {
                // Inflating with a null parent gives a row without the list's layout parameters.
                // The holder is stored as the tag so the else branch can get it back.
                convertView = vi.inflate(Resource, null);
                holder = new ViewHolder();
                holder.imageview1 = convertView.findViewById(R.id.itemImage1);
                holder.LB1 = convertView.findViewById(R.id.itemDetail1);
                holder.LB2 = convertView.findViewById(R.id.itemDetail2);
                holder.LB3 = convertView.findViewById(R.id.itemDetail3);
                holder.LB4 = convertView.findViewById(R.id.itemDetail4);
                holder.LB5 = convertView.findViewById(R.id.itemDetail5);
                holder.button1 = convertView.findViewById(R.id.postToMap);
                holder.button12 = convertView.findViewById(R.id.backToMap);
                holder.button13 = convertView.findViewById(R.id.addToCart3);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

            }
            holder.LB1.setText(ArryListNews.get(position).getItemDetail1());

        String itemDetail12 = ArryListNews.get(position).getItemDetail12();
            // An empty detail string shows the localized standard style text instead, so the line
            // reads "- " followed by that label.
            if(itemDetail12.length() == 0) {
                holder.LB2.setText("- " + ( holder.LB2.getResources().getString(R.string.standard_style) ));
            }else{
                holder.LB2.setText("- " + itemDetail12);
            }

            holder.LB3.setText(ArryListNews.get(position).getItemDetail2());
            // The two detail strings are joined with no separator.
            holder.LB4.setText(ArryListNews.get(position).getItemDetail13()+ArryListNews.get(position).getItemDetail22());
            // LB5 holds the quantity as plain digits, and both quantity buttons parse it back, so
            // it has to stay an integer string.
            holder.LB5.setText(ArryListNews.get(position).getItemPrice2());


        // Handlers are reattached on each bind because a recycled row's buttons still hold
        // closures for its earlier position.
        holder.button1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (customListner != null) {
                        int quantity = Integer.parseInt(String.valueOf(holder.LB5.getText()));
                        // The label only drops while the result stays above zero, but the listener
                        // still gets the decremented value. For example, from 1 the label keeps
                        // showing 1 and "0" is reported with "less".
                        quantity--;
                        if(quantity>0){
                            holder.LB5.setText(String.valueOf(quantity));
                        }

                        // The first argument is getItemPrice1 parsed as an int, not the list
                        // position, and the new count is passed as the itemID string.
                        customListner.onButtonClickListner(Integer.parseInt(ArryListNews.get(position).getItemPrice1()),String.valueOf(quantity),"less",v);

                    }
                }
            });
            holder.button12.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int quantity = Integer.parseInt(String.valueOf(holder.LB5.getText()));
                    quantity++;
                    holder.LB5.setText(String.valueOf(quantity));
                    // Reports the raised count with "add"; for example, a label of 3 becomes 4 and
                    // "4" is sent.
                    if (customListner != null) { customListner.onButtonClickListner(Integer.parseInt(ArryListNews.get(position).getItemPrice1()),String.valueOf(quantity),"add",v);
                }
            }
        });
            holder.button13.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (customListner != null) {
                        // Only this button passes the real position, together with getItemID1 and
                        // "godetail".
                        customListner.onButtonClickListner(position,ArryListNews.get(position).getItemID1(),"godetail",v);
                    }
                }
            });

            // Dividing the maximum heap in bytes by 1048576 gives MiB, and images load only above
            // 30. For example, a 256 MiB heap loads them, while a 24 MiB heap leaves the image
            // view as it was.
            long maxMemory = Runtime.getRuntime().maxMemory() / 1048576;
            if(maxMemory > 30){
                LoadPhoto loadPhoto1 = new LoadPhoto(holder.imageview1);
                loadPhoto1.execute(ArryListNews.get(position).getItemImage1());

            }


        return convertView;
    }
    /**
     * Only swaps the list that getCount and getView read. The ArrayAdapter base keeps the
     * constructor's list, and nothing here refreshes the view.
     */
    public void setNewArray(ArrayList<News> arrayList){
        this.ArryListNews = arrayList;
    }

    @Override
    public int getCount() {
        return ArryListNews.size();
    }



}
