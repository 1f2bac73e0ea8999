/*
 * Binds one row per option group of the add-on chosen in marketItemDetail, showing the group name
 * and its chosen option between left and right buttons. The chosen option index is read from
 * marketItemDetail.jsonAddOnOneOptionSelected under marketItemDetail.selectedAOOID, keyed by the
 * entry's getItemPrice1, and used as an index into the JSON array in getItemDetail2. The two
 * buttons only report "optionLeft" or "optionRight" with that key parsed as an int, and nothing in
 * this adapter changes the stored choice or rebinds. Rows are inflated once and reused through a
 * ViewHolder tag.
 */
package com.gartafen.smarkbtv;

import android.content.Context;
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

import org.json.JSONArray;
import org.json.JSONException;

public class marketDetailaddOnOptionAdapter extends ArrayAdapter<News> {
    private static final String TAG = "marketAdapter";
    customButtonListener customListner;

    LayoutInflater vi;
    int Resource;
    Context context;

    public interface customButtonListener {
        public void onButtonClickListner(int position, String itemID, String typeName, View v);

    }

    ArrayList<News> ArryListNews = new ArrayList<News>();

    /**
     * Caches a row's child views; only LB1, LB2, button13 and button23 are filled here.
     */
    static class ViewHolder {
        public ImageView imageview1,imageview2,imageview3,imageview4;
        public ImageButton button1,button2,button12,button22;
        public Button button13,button23;
        public TextView LB1,LB2,LB3,LB4,LB5,LB6, LB1_2,LB2_2,LB3_2,LB4_2,LB5_2,LB6_2;;

        public ConstraintLayout viewRight ;

    }


    // Sets the customListener
    public void setCustomButtonListner(customButtonListener listener) {
        this.customListner = listener;
    }

    // Constructor of marketDetailaddOnOptionAdapter class
    public marketDetailaddOnOptionAdapter(Context context, int Resource, ArrayList<News> arrayList) {
        super(context, Resource, arrayList);
        this.ArryListNews = arrayList;
        this.Resource = Resource;
        this.context = context;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemViewType(int position) {

        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // inflate the layout if null

            ViewHolder holder;
            if (convertView == null) {
                convertView = vi.inflate(Resource, null);
                holder = new ViewHolder();
                holder.LB1 = convertView.findViewById(R.id.addonlb1);
                holder.LB2 = convertView.findViewById(R.id.addonlb2);
                holder.button13 = convertView.findViewById(R.id.button38);
                holder.button23 = convertView.findViewById(R.id.button36);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

            }
            holder.LB1.setText(ArryListNews.get(position).getItemDetail1());
            JSONArray dataArray;
            try {
                dataArray = new JSONArray(ArryListNews.get(position).getItemDetail2());

                // The first option is shown first, so a failed lookup below still leaves a value;
                // for example, ["S","M","L"] shows "S" when nothing is stored.
                holder.LB2.setText(dataArray.getString(0));
                String thisAOSelect = marketItemDetail.jsonAddOnOneOptionSelected.getJSONObject(marketItemDetail.selectedAOOID).getString(ArryListNews.get(position).getItemPrice1());

                // Replaces that value with the stored choice; for example, a stored "2" on
                // ["S","M","L"] shows "L".
                holder.LB2.setText(dataArray.getString(Integer.parseInt(thisAOSelect)));

            } catch (JSONException e) {
                e.printStackTrace();
            }





        // Both handlers are reattached on each bind because recycled rows keep the closures from
        // their earlier position.
        holder.button13.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (customListner != null) {
                        customListner.onButtonClickListner(Integer.parseInt(ArryListNews.get(position).getItemPrice1()),"optionLeft","",v);
                    }
                }
            });

        holder.button23.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (customListner != null) {
                    customListner.onButtonClickListner(Integer.parseInt(ArryListNews.get(position).getItemPrice1()),"optionRight","",v);
                }
            }
        });


        return convertView;
    }


}
