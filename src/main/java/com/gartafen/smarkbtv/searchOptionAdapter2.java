/*
 * Shows each News item's Key1 in a one-label row. The adapter sets no listeners.
 */
package com.gartafen.smarkbtv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

// rows of the sub-category list (row6); taps go through the ListView
public class searchOptionAdapter2 extends ArrayAdapter<News> {
    ArrayList<News> ArryListNews;
    int Resource;
    LayoutInflater vi;

    public searchOptionAdapter2(Context context, int resource, ArrayList<News> data) {
        super(context, resource, data);
        ArryListNews = data;
        Resource = resource;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Each new row is inflated once with its label cached in a ViewHolder, so recycled rows
        // just get new text.
        if (convertView == null) {
            convertView = vi.inflate(Resource, null);
            holder = new ViewHolder();
            holder.LB1 = convertView.findViewById(R.id.searchOptionName2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.LB1.setText(ArryListNews.get(position).getKey1());
        return convertView;
    }

    static class ViewHolder {
        public TextView LB1;
    }
}
