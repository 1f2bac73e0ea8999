/*
 * Binds category rows, showing each News item's Key1. Taps on a row's show button go to the
 * listener the host registers, passing the position, Key1, the action "searchShow" and the button
 * view.
 */
package com.gartafen.smarkbtv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

// rows of the category panel (row4): the category name and a control that shows its sub-categories
public class searchOptionAdapter extends ArrayAdapter<News> {
    ArrayList<News> ArryListNews;
    int Resource;
    LayoutInflater vi;
    /**
     * This listener may be null, in which case taps on the show button are ignored.
     */
    customButtonListener customListner;

    public interface customButtonListener {
        public void onButtonClickListner(int position, String value, String action, View v);
    }

    public void setCustomButtonListner(customButtonListener listener) {
        this.customListner = listener;
    }

    public searchOptionAdapter(Context context, int resource, ArrayList<News> data) {
        super(context, resource, data);
        ArryListNews = data;
        Resource = resource;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated once, and their children are cached in a ViewHolder on the tag so
        // recycled rows reuse them.
        if (convertView == null) {
            convertView = vi.inflate(Resource, null);
            holder = new ViewHolder();
            holder.LB1 = convertView.findViewById(R.id.searchOptionName);
            holder.button1 = convertView.findViewById(R.id.searchShow);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.LB1.setText(ArryListNews.get(position).getKey1());
        // The click listener is set again on each bind, so a recycled row reports its current
        // position and name.
        holder.button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != customListner) {
                    customListner.onButtonClickListner(position, ArryListNews.get(position).getKey1(), "searchShow", v);
                }
            }
        });
        return convertView;
    }

    static class ViewHolder {
        public TextView LB1;
        public ImageButton button1;
    }
}
