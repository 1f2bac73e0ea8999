/*
 * An ArrayAdapter that draws each News as one line: its getItemDetail1 text in the itemDetail1
 * view of the given row layout. A recycled row keeps its TextView in the view tag, so the lookup
 * runs only once per inflated row.
 */
package com.gartafen.smarkbtv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class menuAdapter extends ArrayAdapter<News> {

    Context context;
    int Resource;
    LayoutInflater vi;
    ArrayList<News> ArryListNews;

    public menuAdapter(Context context, int resource, ArrayList<News> objects) {
        super(context, resource, objects);
        ArryListNews = objects;
        Resource = resource;
        this.context = context;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // This new holder is used only for a freshly inflated row. Recycled rows swap it for the
        // one in their tag.
        ViewHolder holder = new ViewHolder();

        if (convertView == null) {
            convertView = vi.inflate(Resource, null);
            holder.LB1 = convertView.findViewById(R.id.itemDetail1);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // Text is set on every call, so a reused row always shows the entry at the current
        // position.
        holder.LB1.setText(ArryListNews.get(position).getItemDetail1());

        return convertView;
    }

    static class ViewHolder {
        public TextView LB1;
    }
}
