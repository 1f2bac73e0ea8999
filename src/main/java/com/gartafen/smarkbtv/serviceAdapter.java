/*
 * Fills each row from its News item's fields. A ViewHolder cached on the view's tag lets recycled
 * rows skip the lookups. Count labels are built from string resources, and a photo loads only when
 * the heap allows it.
 */
package com.gartafen.smarkbtv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/*
 * One bookable item a row (row_service): name ItemDetail1, sub-name ItemDetail12, price ItemDetail2,
 * remaining ItemDetail13 and booked ItemDetail23 counts, image ItemImage1. Rows hold no buttons:
 * the host takes taps through ListView.onItemClick.
 */
public class serviceAdapter extends ArrayAdapter<News> {
    private static final String TAG = "serviceAdapter";
    Context context;
    int Resource;
    ArrayList<News> ArryListNews;
    LayoutInflater vi;

    public serviceAdapter(Context context, int resource, ArrayList<News> objects) {
        super(context, resource, objects);
        ArryListNews = objects;
        Resource = resource;
        this.context = context;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemViewType(int position) {
        // There is a single view type, so any recycled view fits any row.
        return 0;
    }

    static class ViewHolder {
        public TextView LB1;
        public TextView LB2;
        public TextView LB3;
        public TextView LB4;
        public TextView LB5;
        public ImageView imageview1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = vi.inflate(Resource, null);
            holder = new ViewHolder();
            holder.imageview1 = convertView.findViewById(R.id.ivImage);
            holder.LB1 = convertView.findViewById(R.id.smsplaceLB);
            holder.LB2 = convertView.findViewById(R.id.itemDetail2);
            holder.LB3 = convertView.findViewById(R.id.price1);
            holder.LB4 = convertView.findViewById(R.id.itemDetail3);
            holder.LB5 = convertView.findViewById(R.id.tvName5);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        News news = ArryListNews.get(position);
        holder.LB1.setText(news.getItemDetail1());
        holder.LB2.setText(news.getItemDetail12());
        holder.LB3.setText(news.getItemDetail2());
        // scheduleList's time rows leave the counts empty
        String remain = news.getItemDetail13();
        // A count shows as its label plus the number, e.g. "Remaining 2". An empty count sets
        // empty text, so a recycled row does not keep an old count.
        holder.LB4.setText(remain.length() > 0 ? context.getResources().getString(R.string.book_remaincount) + " " + remain : "");
        String booked = news.getItemDetail23();
        holder.LB5.setText(booked.length() > 0 ? context.getResources().getString(R.string.book_bookedcount) + " " + booked : "");

        // Maximum heap in MiB. Photos load only above 30, so a 256 MiB heap loads them and a 24
        // MiB heap does not.
        long maxMemory = Runtime.getRuntime().maxMemory() / (1024 * 1024);
        // Rows without an image address hide the image view entirely.
        holder.imageview1.setVisibility(news.getItemImage1().length() > 0 ? View.VISIBLE : View.GONE);
        if (maxMemory > 30) {
            new LoadPhoto(holder.imageview1).execute(news.getItemImage1());
        }
        return convertView;
    }
}
