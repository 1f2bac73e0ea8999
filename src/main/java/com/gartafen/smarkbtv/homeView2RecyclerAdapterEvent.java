/*
 * Adapter that shows event entries, each given as a JSON object string, in one of two cell layouts
 * picked by layoutID. The caller sets layoutID before the list creates cells: onCreateViewHolder
 * inflates it, the ViewHolder constructor looks up only the views that layout uses, and
 * onBindViewHolder fills them by the same test. Each bind parses the row's JSON again, shows a
 * placeholder and, if the heap is large enough, starts LoadPhoto on a server image link built from
 * the saved "severLink" preference. A tap parses the row once more for its "cellpostiion" value
 * and passes it, with the adapter position, to the registered ItemClickListener.
 */
package com.gartafen.smarkbtv;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class homeView2RecyclerAdapterEvent extends RecyclerView.Adapter<homeView2RecyclerAdapterEvent.ViewHolder> {
    private List<Integer> mViewColors = Collections.emptyList();
    private List<String> mAnimals = Collections.emptyList();
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    /**
     * Cell layout resource id, read by onCreateViewHolder, the ViewHolder constructor and
     * onBindViewHolder, so it has to be set before the adapter is attached; each holder keeps the
     * views found for the value in force when it was created.
     */
    int layoutID = 0;
    Context context;

    // data is passed into the constructor
    public homeView2RecyclerAdapterEvent(Context context, List<Integer> viewcolor, List<String> data) {
        // The list reference is kept as given, so getItemCount and binding follow whatever that
        // list holds; each entry must be the text of one JSON object.
        this.mInflater = LayoutInflater.from(context);
        this.mViewColors=viewcolor;
        this.mAnimals = data;
        this.context = context;
    }



    // inflates the cell layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(layoutID, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the view and textview in each cell
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Full cell: name from bkCat2Name, currency glued in front of the price (shopCurr "$" and
        // bkDetailPrice "50" show "$50"), and the event date text. A missing key throws
        // JSONException, which is only logged, so the views after it keep what this recycled cell
        // showed for its previous row.
        if (layoutID == R.layout.recyclerview_home2_book) {

            try {

               JSONObject json = new JSONObject(mAnimals.get(position));
                holder.myTextView.setText(json.getString("bkCat2Name"));
                holder.specialLB.setText(json.getString("shopCurr") + json.getString("bkDetailPrice"));
                holder.priceNowLB.setText(json.getString("datetimeevent"));

                Runtime info = Runtime.getRuntime();
                // maxMemory() is the heap limit in bytes, and dividing by 1048576 gives whole
                // mebibytes: a 64 MB limit gives 64 and the image is fetched, while 24 keeps the
                // placeholder.
                long maxMemory = info.maxMemory() / 1048576L;
                // Set before any fetch so a recycled cell never keeps the previous row's picture
                // while the new one loads, or when loading is skipped.
                holder.shopImage.setImageDrawable(context.getResources().getDrawable(R.drawable.placeholderimage));
                SharedPreferences prefs1 = context.getSharedPreferences("Login", Context.MODE_PRIVATE);
                String LINK1 = prefs1.getString("severLink", "");

                // With bkItemID 12 the link is the saved server link, then "image/", the app id
                // and "_bk_12.png"; an empty preference leaves a link without a host.
                String imageLink = String.format(LINK1 + "image/" + context.getResources().getString(R.string.appID) + "_bk_" + json.getString("bkItemID")  + ".png");

                if (maxMemory>30) {
                    new LoadPhoto(holder.shopImage).execute(imageLink);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Small cell: only the event date text and the same item image as the full cell.
        if (layoutID == R.layout.recyclerview_home2_booksmall) {

            try {

                JSONObject json = new JSONObject(mAnimals.get(position));
                holder.myTextView.setText(json.getString("datetimeevent"));


                Runtime info = Runtime.getRuntime();
                long maxMemory = info.maxMemory() / 1048576L;
                holder.shopImage.setImageDrawable(context.getResources().getDrawable(R.drawable.placeholderimage));
                SharedPreferences prefs1 = context.getSharedPreferences("Login", Context.MODE_PRIVATE);
                String LINK1 = prefs1.getString("severLink", "");

                String imageLink = String.format(LINK1 + "image/" + context.getResources().getString(R.string.appID) + "_bk_" + json.getString("bkItemID")  + ".png");

                if (maxMemory>30) {
                    new LoadPhoto(holder.shopImage).execute(imageLink);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // total number of cells
    @Override
    public int getItemCount() {
        return mAnimals.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView myTextView,discountLB,priceNowLB,priceOrgLB,priceCurry,specialLB;
        public ImageView shopImage;
        public ImageView myView;

        public ViewHolder(View itemView) {
            super(itemView);
            if (layoutID == R.layout.recyclerview_home2_book) {
                myTextView = itemView.findViewById(R.id.tvAnimalName);
                priceNowLB = itemView.findViewById(R.id.price1);
                specialLB = itemView.findViewById(R.id.tvAnimalName3);
                shopImage = itemView.findViewById(R.id.shopdetailmage);


            }
            if (layoutID == R.layout.recyclerview_home2_booksmall) {
                myTextView = itemView.findViewById(R.id.tvAnimalName);
                shopImage = itemView.findViewById(R.id.shopdetailmage);
            }
            // Set for both layouts, so every cell reports taps through onClick.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            try {
                // The holder stores no row data, so the row is parsed again here; without an
                // integer "cellpostiion" the exception is logged and no listener is called.
                JSONObject json = new JSONObject(mAnimals.get(getAdapterPosition()));
                int cellpositon=json.getInt("cellpostiion");
                if (mClickListener != null) {
                    mClickListener.onItemClick(view, getAdapterPosition(),cellpositon);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // convenience method for getting data at click position
    public String getItem(int id) {
        return mAnimals.get(id);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        // Replaces any earlier listener; while none is set, taps are parsed but go nowhere.
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position,int cellpositon);
    }
}
