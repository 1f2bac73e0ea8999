/*
 * Adapter of text chips inflated from recyclerview_item_type. Each bind marks a chip as selected
 * only when its position equals selectedPosition, so the selected look follows the position and
 * not a recycled view. A tap stores the tapped position and then tells the listener, and the new
 * selection is drawn the next time the rows are bound.
 */
package com.gartafen.smarkbtv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

// the item type chips of marketItemDetail; the chip last tapped is drawn as selected
public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.ViewHolder> {
    private List<Integer> mViewColors = Collections.emptyList();
    private List<String> mAnimals = Collections.emptyList();
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    Context context;
    /**
     * -1 means no chip is selected; positions start at 0.
     */
    int selectedPosition = -1;

    public MyRecyclerViewAdapter(Context context, List<Integer> viewColors, List<String> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mViewColors = viewColors;
        this.mAnimals = data;
        this.context = context;
        // A single chip starts selected, so a one-choice list needs no tap; with two or more chips
        // nothing is selected until a tap.
        if (data.size() == 1) {
            selectedPosition = 0;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_item_type, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.myTextView.setText(mAnimals.get(position));
        holder.myTextView.setSelected(position == selectedPosition);
    }

    @Override
    public int getItemCount() {
        return mAnimals.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView myTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            myTextView = itemView.findViewById(R.id.itemTypeName);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while a layout is
            // pending, and here that reads as no selection.
            selectedPosition = getAdapterPosition();
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    public String getItem(int id) {
        return mAnimals.get(id);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
