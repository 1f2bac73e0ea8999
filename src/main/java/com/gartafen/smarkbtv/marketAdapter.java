/*
 * Shows a list in which each News entry fills one row holding two items side by side: a left item
 * from the fields ending in 1 and a right item from the fields ending in 2. For each item, getView
 * shows detail texts, the price, a struck-through original price and a rounded discount label. It
 * clears the item's image and reloads it through LoadPhoto, and it wires the item's buttons to the
 * customButtonListener with the item's ID and an action string. Rows are recycled through a
 * ViewHolder in the view tag, so texts, visibilities, images and click handlers are all set again
 * on each call.
 */
package com.gartafen.smarkbtv;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;
import java.util.Objects;

public class marketAdapter extends ArrayAdapter<News> {
    private static final String TAG = "marketAdapter";
    /**
     * The listener is read when a click happens, not when getView runs, so it can be set after the
     * rows are drawn; while it is null, button clicks do nothing.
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
    /**
     * A single view type means every recycled convertView carries this adapter's ViewHolder tag.
     */
    @Override
    public int getItemViewType(int position) {

        return 0;

    }

    public marketAdapter(Context context, int resource, ArrayList<News> data) {
        super(context, resource, data);
        ArryListNews = data;
        Resource = resource;
        this.context = context;
        vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }


    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Views are looked up only once per inflated row; the holder stored in the tag lets
        // recycled rows skip findViewById.
        if (convertView == null){
            convertView = vi.inflate(Resource, null);
            holder = new ViewHolder();
            holder.imageview1 = convertView.findViewById(R.id.itemImage1);
            holder.LB1 = convertView.findViewById(R.id.itemDetail1);
            holder.LB2 = convertView.findViewById(R.id.price1);
            holder.LB3 = convertView.findViewById(R.id.priceOrg1);
            holder.LB4 = convertView.findViewById(R.id.itemDetail2);
            holder.LB5 = convertView.findViewById(R.id.itemDetail3);
            holder.LB6 = convertView.findViewById(R.id.itemCurr);
            holder.button1 = convertView.findViewById(R.id.postToMap);
            holder.button12 = convertView.findViewById(R.id.backToMap);
            holder.button13 = convertView.findViewById(R.id.addToCart3);

            holder.imageview2 = convertView.findViewById(R.id.itemImage1_2);
            holder.LB1_2 = convertView.findViewById(R.id.itemDetail1_2);
            holder.LB2_2 = convertView.findViewById(R.id.price1_2);
            holder.LB3_2 = convertView.findViewById(R.id.priceOrg1_2);
            holder.LB4_2 = convertView.findViewById(R.id.itemDetail2_2);
            holder.LB5_2 = convertView.findViewById(R.id.itemDetail3_2);
            holder.LB6_2 = convertView.findViewById(R.id.itemCurr_2);
            holder.button2 = convertView.findViewById(R.id.addToCart1_2);
            holder.button22 = convertView.findViewById(R.id.addToCart2_2);
            holder.button23 = convertView.findViewById(R.id.addToCart3_2);
            holder.viewRight = convertView.findViewById(R.id.mother2View);

            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();

        }

        // The discount is (1 - price / original) * 100: a price of "75" against an original of
        // "100" gives 25. If either string is not a number, the parse throws and per stays 0.
        String strPriceOrg = ArryListNews.get(position).getItemPriceOrg1();
        String strPrice = ArryListNews.get(position).getItemPrice1();
        float per = 0;
        try {
            float f1 = Float.parseFloat(strPrice);
            float f2 = Float.parseFloat(strPriceOrg);
            per = (1 - (f1 / f2)) * 100;
        } catch (NumberFormatException ignored) {}

        // Rounding decides whether the labels show. A price of 99.6 against 100 gives 0.4, which
        // rounds to 0, so the discount and original price are hidden. A price of 120 against 100
        // gives -20, so they are shown. Both branches set visibility because a recycled row may
        // carry the other state.
        int off = Math.round(per);
        if (off == 0) {
            holder.LB4.setVisibility(View.INVISIBLE);
            holder.LB3.setVisibility(View.INVISIBLE);
        } else {
            holder.LB4.setVisibility(View.VISIBLE);
            holder.LB3.setVisibility(View.VISIBLE);
            String offNum = Integer.toString(off) + context.getResources().getString(R.string.off_precentage);
            holder.LB4.setText(offNum);


        }

        holder.LB6.setText(ArryListNews.get(position).getItemDetail13());
        holder.LB1.setText(ArryListNews.get(position).getItemDetail1());
        holder.LB2.setText(strPrice);
        holder.LB3.setText(strPriceOrg);
        // OR-ing the strike-through flag keeps the TextView's other paint flags, and repeating it
        // on a recycled row changes nothing.
        holder.LB3.setPaintFlags(holder.LB3.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        holder.LB5.setText(ArryListNews.get(position).getItemDetail12());

        strPriceOrg = ArryListNews.get(position).getItemPriceOrg2();
        strPrice = ArryListNews.get(position).getItemPrice2();
        // per is reset so that a parse failure for the right item does not reuse the left item's
        // discount.
        per = 0;
        try {
            float f1 = Float.parseFloat(strPrice);
            float f2 = Float.parseFloat(strPriceOrg);
            per = (1 - (f1 / f2)) * 100;
        } catch (NumberFormatException ignored) {}

        off = Math.round(per);
        if (off == 0) {
            holder.LB4_2.setVisibility(View.INVISIBLE);
            holder.LB3_2.setVisibility(View.INVISIBLE);
        } else {
            holder.LB4_2.setVisibility(View.VISIBLE);
            holder.LB3_2.setVisibility(View.VISIBLE);
            String offNum = Integer.toString(off) + context.getResources().getString(R.string.off_precentage);
            holder.LB4_2.setText(offNum);


        }

        holder.LB6_2.setText(ArryListNews.get(position).getItemDetail23());
        holder.LB1_2.setText(ArryListNews.get(position).getItemDetail2());
        holder.LB2_2.setText(strPrice);
        holder.LB3_2.setText(strPriceOrg);
        holder.LB3_2.setPaintFlags(holder.LB3_2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        holder.LB5_2.setText(ArryListNews.get(position).getItemDetail22());

        // hide the right-hand item when the row has no second item
        String secondItem = ArryListNews.get(position).getItemDetail2();
        // Both an empty string and the literal text "null" count as no second item. GONE removes
        // the right-hand view's space, and VISIBLE is set back so a recycled row shows it again.
        if ((secondItem.length() == 0) || Objects.equals(secondItem, "null")) {
            holder.viewRight.setVisibility(View.GONE);
        } else {
            holder.viewRight.setVisibility(View.VISIBLE);
        }

        // Each call sets a new listener on each button, replacing the one bound to the recycled
        // view's earlier position; buttons missing from the layout are skipped.
        if (holder.button1 != null) {

            holder.button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != customListner) {
                        // Left buttons report getItemID1 with "addcart", "shareimage1" or
                        // "godetail"; right buttons report getItemID2 with "addcart",
                        // "shareimage2" or "godetail".
                        customListner.onButtonClickListner(position, ArryListNews.get(position).getItemID1(), "addcart", v);


                    }

                }
            });

        }

        if (holder.button12 != null) {

            holder.button12.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != customListner) {
                        customListner.onButtonClickListner(position, ArryListNews.get(position).getItemID1(), "shareimage1", v);

                    }

                }
            });

        }

        // There is no null check here, so the layout must contain addToCart3, and likewise
        // addToCart3_2 below.
        holder.button13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (null != customListner) {
                    customListner.onButtonClickListner(position, ArryListNews.get(position).getItemID1(), "godetail", v);

                }

            }
        });


        if (holder.button2 != null) {

            holder.button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (null != customListner) {
                        customListner.onButtonClickListner(position, ArryListNews.get(position).getItemID2(), "addcart", v);

                    }

                }
            });

        }

        if (holder.button22 != null) {

            holder.button22.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (null != customListner) {
                        customListner.onButtonClickListner(position, ArryListNews.get(position).getItemID2(), "shareimage2", v);

                    }

                }
            });

        }
        holder.button23.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (null != customListner) {
                    customListner.onButtonClickListner(position, ArryListNews.get(position).getItemID2(), "godetail", v);

                }

            }
        });


        Runtime rt = Runtime.getRuntime();
        long maxMemory = rt.maxMemory();


        // Clearing first keeps a recycled row from showing the previous position's pictures, and
        // leaves them blank when loading is skipped.
        holder.imageview1.setImageDrawable(null);
        holder.imageview2.setImageDrawable(null);


        // only load images when the heap allows more than 30 MB
        if (maxMemory/(1024*1024) > 30) {
            // Integer division turns maxMemory into whole megabytes, so a 32 MB heap passes while
            // 30.9 MB becomes 30 and does not; each image gets its own LoadPhoto task bound to its
            // ImageView.
            new LoadPhoto(holder.imageview1).execute(ArryListNews.get(position).getItemImage1());
            new LoadPhoto(holder.imageview2).execute(ArryListNews.get(position).getItemImage2());

        }

        return convertView;
    }




    /**
     * Fields ending in _2, together with button2, button22, button23 and imageview2, belong to the
     * right-hand item. viewRight is the container hidden when the row has no second item.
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

        public ConstraintLayout viewRight;
    }



}
