/*
 * An adapter for a RecyclerView in which each row is built from one JSON object string: the row
 * shows that object's itemType text and a picture. Each row starts on a placeholder picture. The
 * picture is then replaced by a category image URL, a shop item photo URL or a fixed drawable, and
 * both URLs are built from the server link saved in the "Login" preferences. A row click goes to
 * the listener registered through setClickListener, with the row's position and a sub-position of
 * 0.
 */
package com.gartafen.smarkbtv;

import android.content.Context;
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

public class marketlistTypeRecycler extends RecyclerView.Adapter<marketlistTypeRecycler.ViewHolder> {
    private List<Integer> mViewColors = Collections.emptyList();
    /**
     * Each entry is a JSON object string; binding reads its itemType, havecatimage, photoid and
     * catID keys.
     */
    private List<String> mAnimals = Collections.emptyList();
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    Context context;
    /**
     * This is the layout resource inflated for every row. The constructor never sets it, so it
     * must be assigned before the RecyclerView asks for its first row.
     */
    int layoutID = 0;

    public marketlistTypeRecycler(Context context, List<Integer> viewColors, List<String> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mViewColors = viewColors;
        this.mAnimals = data;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false leaves attaching the row to the RecyclerView, which adds the view itself.
        View view = mInflater.inflate(layoutID, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String havecatimage = "";
        JSONObject json_data = null;

        try {
            // A malformed string or a missing itemType jumps to the outer catch before any view is
            // touched, so a recycled holder keeps the previous row's text and picture.
            json_data = new JSONObject(mAnimals.get(position));
            holder.myTextView.setText(json_data.getString("itemType"));

            // max heap in MB; images are only loaded above 30 MB
            long maxMemory = Runtime.getRuntime().maxMemory() / (1024 * 1024);

            // The placeholder is set first so a recycled holder never keeps another row's picture,
            // and it remains when the heap check below skips loading.
            holder.shopImage.setImageDrawable(context.getResources().getDrawable(R.drawable.placeholderimage));

            // A missing havecatimage key is caught and printed here, leaving the flag empty so
            // that photoid decides the picture.
            try {
                if (json_data.getString("havecatimage").equals("yes")) {
                    havecatimage = "yes";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            int photoid = 0;
            // A non-numeric photoid leaves 0, so "abc" leads to the fixed drawable. A missing
            // photoid key throws JSONException instead, which escapes to the outer catch and
            // leaves the placeholder, even when havecatimage is "yes".
            try {
                photoid = Integer.parseInt(json_data.getString("photoid"));
            } catch (NumberFormatException e) {
            }
            // The category image wins over the photo. For example, a catID of "7" gives severLink
            // + "image/catimage_7.png".
            if (havecatimage == "yes") {
                String severLink = context.getSharedPreferences("Login", Context.MODE_PRIVATE).getString("severLink", "");

                String imgURL = severLink + "image/catimage_" + json_data.getString("catID") + ".png";
                imgURL = String.format(imgURL);
                if (maxMemory > 30) {
                    new LoadPhoto(holder.shopImage).execute(imgURL);
                }
            } else if (photoid > 0) {
                String severLink = context.getSharedPreferences("Login", Context.MODE_PRIVATE).getString("severLink", "");

                // For example, a photoid of "12" gives severLink + "image/" + appID +
                // "_shopitem_12_1.png".
                String imgURL = severLink + "image/"+context.getResources().getString(R.string.appID)+"_shopitem_" + json_data.getString("photoid") + "_1.png";
                imgURL = String.format(imgURL);
                if (maxMemory > 30) {
                    new LoadPhoto(holder.shopImage).execute(imgURL);
                }
            } else {
                // Rows with neither image get this drawable, whatever the heap size.
                holder.shopImage.setImageDrawable(context.getResources().getDrawable(R.drawable.salon));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }



    @Override
    public int getItemCount() {
        return mAnimals.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView myTextView;
        public ImageView shopImage;

        public ViewHolder( View itemView) {
            super(itemView);

            shopImage=itemView.findViewById(R.id.headicon33);
            myTextView = itemView.findViewById(R.id.tvAnimalName3);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The sub-position is always 0 from this adapter, and the position is read at click
            // time, so it follows later inserts and removals.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition(), 0);
        }
    }

    /**
     * Returns the raw JSON string at that index; an index outside the list throws.
     */
    public String getItem(int id) {
        return mAnimals.get(id);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position, int subPosition);
    }
}
