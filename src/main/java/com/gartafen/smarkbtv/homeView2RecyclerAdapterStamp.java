/*
 * Adapter for stamp cards. Each card is a JSON object string with a title, a detail line, a stamp
 * image and a "stampWording" array with one entry per stamp. Binding fills the card, then gives
 * its nested RecyclerView a wrapping, centred flexbox layout and a new
 * homeView2RecyclerAdapterStamp2 over the array entries. The layout of the nested cells is chosen
 * from the entry count. When no entry has "get" equal to "no", the detail line is replaced with
 * the stamp_2 text. Taps on a card go to ItemClickListener with the card's "cellpostiion"; taps on
 * nested stamps come back to this adapter's empty onItemClick.
 */
package com.gartafen.smarkbtv;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class homeView2RecyclerAdapterStamp extends RecyclerView.Adapter<homeView2RecyclerAdapterStamp.ViewHolder> implements homeView2RecyclerAdapterStamp2.ItemClickListener{
    private List<Integer> mViewColors = Collections.emptyList();
    private List<String> mAnimals = Collections.emptyList();
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    /**
     * Card layout resource id, set by the caller before cells are created; unlike the other
     * adapters, the holder and binding here do not check which layout it is.
     */
    int layoutID = 0;
    Context context;

    // data is passed into the constructor
    public homeView2RecyclerAdapterStamp(Context context, List<Integer> viewcolor, List<String> data) {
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



            try {

                // A missing key throws JSONException, which is only logged, so the steps after it,
                // such as the nested list and the image, keep what this recycled card showed
                // before.
                JSONObject json = new JSONObject(mAnimals.get(position));
                holder.myTextView.setText(json.getString("stampDetail1"));
                holder.priceNowLB.setText(json.getString("stampDetail2"));
                // A new layout manager on every bind lays the stamps out left to right, wrapping
                // onto new rows, with each row centred on both axes.
                FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(context);
                flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
                flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
                flexboxLayoutManager.setJustifyContent(JustifyContent.CENTER);
                flexboxLayoutManager.setAlignItems(AlignItems.CENTER);

                holder.recyclerView.setLayoutManager(flexboxLayoutManager);


                // keeps the parent from stealing move events from the nested list
                RecyclerView.OnItemTouchListener disabler = new RecyclerView.OnItemTouchListener() {
                    @Override
                    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

                        // On a drag inside the nested list, its parent is asked not to intercept,
                        // so the move is not taken over by the outer scrolling list.
                        if (e.getAction() == MotionEvent.ACTION_MOVE) {
                            rv.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        // Returning false leaves every event to the nested list's own handling.
                        return false;
                    }

                    @Override
                    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                        // do nothing
                    }

                    @Override
                    public void onRequestDisallowInterceptTouchEvent(boolean arg) {
                        // do nothing
                    }
                };
                // The listener from this holder's previous bind is removed before the new one is
                // added, so a recycled holder keeps one listener instead of gaining one per bind.
                holder.recyclerView.removeOnItemTouchListener(holder.disabler);
                holder.disabler = disabler;
                holder.recyclerView.addOnItemTouchListener(disabler);

                JSONArray jsonArray = json.getJSONArray("stampWording");

                ArrayList<String> listdata = new ArrayList();
                for (int i = 0; i < jsonArray.length(); i++) {

                    // Each entry is turned back into JSON text because Stamp2 takes strings and
                    // parses them itself; a non-object entry throws and stops the bind here.
                    listdata.add(String.valueOf(jsonArray.getJSONObject(i)));
                }

                ArrayList<Integer> color = new ArrayList();
                homeView2RecyclerAdapterStamp2 stampAdapter = new homeView2RecyclerAdapterStamp2(context, color, listdata);
                // Checked in order 5, then 6, then 4: 10 entries give small2, 12 give small3 (not
                // a multiple of 5), 8 give small, 7 fall to small2, and 0 entries also give small2
                // because 0 % 5 is 0.
                if (jsonArray.length() % 5 ==0) {
                    stampAdapter.layoutID = R.layout.row_home2_stamp_small2;
                }
               else if (jsonArray.length() % 6 ==0) {
                    stampAdapter.layoutID = R.layout.row_home2_stamp_small3;
                }

               else if (jsonArray.length() % 4 ==0) {
                    stampAdapter.layoutID = R.layout.row_home2_stamp_small;
                }
                else{
                    stampAdapter.layoutID = R.layout.row_home2_stamp_small2;
                }


                // This adapter's own onItemClick has an empty body, so taps on single stamps have
                // no effect.
                stampAdapter .setClickListener(homeView2RecyclerAdapterStamp.this);
                holder.recyclerView.setAdapter(stampAdapter);

                Runtime info = Runtime.getRuntime();
                long maxMemory = info.maxMemory() / 1048576L;
                // Placeholder first so the previous card's picture is not shown while loading, or
                // when the heap is 30 mebibytes or less and nothing is fetched.
                holder.shopImage.setImageDrawable(context.getResources().getDrawable(R.drawable.placeholderimage));
                SharedPreferences prefs1 = context.getSharedPreferences("Login", Context.MODE_PRIVATE);
                String LINK1 = prefs1.getString("severLink", "");
                // For stampID 3 the link is the saved server link, then "image/", the app id and
                // "_stamp_3.png".
                String imageLink = String.format(LINK1 + "image/" + context.getResources().getString(R.string.appID) + "_stamp_" + json.getString("stampID")  + ".png");
                //set pic

                if (maxMemory>30) {
                    new LoadPhoto(holder.shopImage).execute(imageLink);
                }
                // Only the exact value "no" counts as uncollected, so any other value counts as
                // collected; an empty array leaves this true.
                boolean allCollected = true;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject explrObject = jsonArray.getJSONObject(i);
                    if (explrObject.getString("get").equals("no")){
                    allCollected = false;
                    }

                }
                // Overwrites the stampDetail2 text set above; with two entries "yes" and "no" the
                // detail line stays.
                if (allCollected) {
                    holder.priceNowLB.setText(context.getText(R.string.stamp_2));
                }
            } catch (JSONException e) {
                e.printStackTrace();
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
        public ImageView myView,shopImage;
        public RecyclerView recyclerView;
        public RecyclerView.OnItemTouchListener disabler;

        public ViewHolder(View itemView) {
            super(itemView);
            // myView and shopImage both refer to the same image view, and binding uses shopImage.
            myView = itemView.findViewById(R.id.shopdetailmage);
            myTextView = itemView.findViewById(R.id.tvAnimalName);
            priceNowLB = itemView.findViewById(R.id.price1);
            recyclerView = itemView.findViewById(R.id.recyclerview);
            shopImage = itemView.findViewById(R.id.shopdetailmage);
            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {
            try {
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
        this.mClickListener = itemClickListener;
    }

    // clicks on the nested stamp cells are ignored
    @Override
    public void onItemClick(View view, int position, int cellpositon) {
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position,int cellpositon);
    }
}
