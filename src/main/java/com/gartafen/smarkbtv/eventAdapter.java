package com.gartafen.smarkbtv;

import android.content.Context;

import java.util.ArrayList;

// rows of eventList (row_event): the same two-item rows, data and actions as marketAdapter
public class eventAdapter extends marketAdapter {

    public eventAdapter(Context context, int resource, ArrayList<News> data) {
        super(context, resource, data);
    }
}
