/*
 * Binds each News item to a recycled row view: three labels take itemDetail1, itemDetail2 and
 * itemDetail12, and a layout block is shown only when itemDetail23 is "show". A holder kept in the
 * view's tag saves repeating the view lookups when a row is reused.
 */
package com.gartafen.smarkbtv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;

public class marketShopConfirmAdapter extends ArrayAdapter<News> {
    private static final String TAG = "marketComfirmAdapter";
    LayoutInflater vi;
    int Resource;
    Context context;
    ArrayList<News> ArryListNews;
    customButtonListener customListner;
    public void setCustomButtonListner(customButtonListener listener) {
        this.customListner = listener;
    }
    public marketShopConfirmAdapter(@NonNull Context context, int resource, @NonNull ArrayList<News> objects) {
        super(context, resource, objects);
        // Keeps the same list passed to the base class, so getView reads the rows by the position
        // the list view asks for.
        this.ArryListNews = objects;
        this.Resource= resource;
        this.context = context;
        vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View v = convertView;
        ViewHolder holder;

        // Inflates and looks up views only when no recycled view is offered; afterwards the holder
        // is read back from the tag.
        if (v == null) {

            // Inflating with a null parent means the root's layout_ parameters in the row layout
            // are not applied.
            v = vi.inflate(Resource, null);
            holder = new ViewHolder();
            holder.LB1 = v.findViewById(R.id.confirmDetail1);
            holder.LB2 = v.findViewById(R.id.confirmDetail2);
            holder.LB3 = v.findViewById(R.id.confirmDetail3);

            holder.conView1 = v.findViewById(R.id.constraintLayout13);

            v.setTag(holder);

        }
        else{
            holder=(ViewHolder) v.getTag();
        }


        holder.LB1.setText(ArryListNews.get(position).getItemDetail1());
        holder.LB2.setText(ArryListNews.get(position).getItemDetail2());
        holder.LB3.setText(ArryListNews.get(position).getItemDetail12());

        // Visibility is set on every bind because a recycled row may still carry the state of the
        // item it showed before.
        String menuCard = ArryListNews.get(position).getItemDetail23();

        // A null value or anything other than "show" hides the block.
        if (null != menuCard) {
        if (menuCard.equals("show")) {
            holder.conView1.setVisibility(View.VISIBLE);
        } else {
            holder.conView1.setVisibility(View.GONE);
        }
        } else {
            holder.conView1.setVisibility(View.GONE);
        }

        return v;

    }

    @Override
    public int getItemViewType(int position){
        // A single view type, so any recycled view may be reused for any position.
        return 0;

    }



    /**
     * getView fills only LB1, LB2, LB3 and conView1; the other fields stay null.
     */
    static class ViewHolder {

        public TextView LB1;
        public TextView LB2;
        public TextView LB3;
        public TextView LB1_2;
        public TextView LB2_2;
        public TextView LB3_2;
        public ImageButton button1;
        public ImageButton button12;
        public ImageButton button2;
        public ImageButton button22;
        public Button button13;
        public Button button23;
        public ImageView imageview1;
        public ImageView imageview2;
        public ImageView imageview3;
        public ImageView imageview4;
        public TextView LB4;
        public TextView LB5;
        public TextView LB6;
        public TextView LB4_2;
        public TextView LB5_2;
        public TextView LB6_2;
        public EditText INputtext1;


        public ConstraintLayout conView1;

        public ViewHolder() {

        }
    }

    /**
     * Callback taking a row position, a value and the text of an input field;
     * setCustomButtonListner stores one.
     */
    public interface customButtonListener {
        public void onButtonClickListner(int position,String value,String editTextvalue);
    }

}
