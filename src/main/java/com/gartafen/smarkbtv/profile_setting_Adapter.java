/*
 * Feeds a list of editable profile fields. Each News is one field: its label in itemDetail1, its
 * starting answer in itemDetail2, its kind in itemDetail13 ("number", "picker", empty or other),
 * its two picker labels in itemDetail22/23 and their values in itemPrice1/2. Answers are copied
 * into ansArryList at construction; a text watcher writes edits back there and reports each change
 * to the customButtonListener. Because rows are recycled, each holder's position field is
 * reassigned on every getView, and every listener reads it when its event fires.
 */
package com.gartafen.smarkbtv;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Objects;

public class profile_setting_Adapter extends ArrayAdapter<News> {
    private static final String TAG = "profile_setting_Adapter";
    ArrayList<News> ArryListNews;
    Context context;
    LayoutInflater vi;
    int Resource;
    /**
     * Indexed like ArryListNews as it stood at construction. It holds the current answer of each
     * row, so a row that scrolls away and comes back shows the edited text.
     */
    ArrayList<String> ansArryList;
    /**
     * Called from the text watcher each time a row's text turns into a value different from its
     * stored answer. This includes the case where a picker button fills the field.
     */
    customButtonListener customListner;
    public interface customButtonListener {
        public void onButtonClickListner(int position, String name, String value, View view);
    }

    public void setCustomButtonListner(customButtonListener listener) {
        this.customListner = listener;
    }

    public profile_setting_Adapter(Context context, int resource, ArrayList<News> objects) {
        super(context, resource, objects);
        ArryListNews = objects;
        Resource = resource;
        this.context = context;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // the answers as edited, so rows built again keep them
        ansArryList = new ArrayList<String>();
        for (int i = 0; i < ArryListNews.size(); i++) {
            ansArryList.add(ArryListNews.get(i).getItemDetail2());
        }
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        final ViewHolder viewHolder;

        if (convertView == null) {
            convertView = vi.inflate(Resource, null);
            final ViewHolder holder = new ViewHolder();
            holder.LB1 = convertView.findViewById(R.id.profileRowName);
            holder.INputtext1 = convertView.findViewById(R.id.shipInput);
            holder.button13 = convertView.findViewById(R.id.profileOption1);
            holder.button23 = convertView.findViewById(R.id.profileOption2);
            // Added once per inflated view. It writes to whatever row holder.position names at
            // that moment, so after recycling it updates the row now shown.
            holder.INputtext1.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // getView sets the stored answer into the field, which fires this watcher.
                    // Because the text then equals ansArryList, that bind is not taken as an edit
                    // and the listener is not called.
                    if (!s.toString().equals(ansArryList.get(holder.position))) {
                        ansArryList.set(holder.position, s.toString());
                        if (customListner != null) {
                            customListner.onButtonClickListner(holder.position, ArryListNews.get(holder.position).getItemDetail1(), s.toString(), holder.INputtext1);
                        }
                    }
                }
            });
            // a picker row stores the value of the option tapped
            holder.button13.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Writes the option's value into the field, even though a picker field is
                    // disabled. The watcher then stores it and reports it.
                    holder.INputtext1.setText(ArryListNews.get(holder.position).getItemPrice1());
                }
            });
            holder.button23.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.INputtext1.setText(ArryListNews.get(holder.position).getItemPrice2());
                }
            });
            convertView.setTag(holder);
            viewHolder = holder;
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Must come before the setText below. Otherwise the watcher fired by that setText would
        // write the new row's answer into the row this view showed before.
        viewHolder.position = position;
        News one = ArryListNews.get(position);
        viewHolder.LB1.setText(one.getItemDetail1());
        viewHolder.INputtext1.setText(ansArryList.get(position));

        // rows with no question behind them (but the name, row 0) are only shown
        String type = one.getItemDetail13();
        // For example, row 0 with an empty kind can be edited, and row 3 with an empty kind is
        // display only. A "picker" row is never typed into: its text field is disabled and its two
        // buttons are shown.
        boolean editable = position == 0 || type.length() > 0;
        viewHolder.INputtext1.setEnabled(editable && !Objects.equals(type, "picker"));
        // Only "number" gets the numeric keyboard. Every other kind gets plain text input.
        viewHolder.INputtext1.setInputType(Objects.equals(type, "number") ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
        int pickerShown = Objects.equals(type, "picker") ? View.VISIBLE : View.GONE;
        viewHolder.button13.setVisibility(pickerShown);
        viewHolder.button23.setVisibility(pickerShown);
        // The labels are set even on rows where the buttons are hidden.
        viewHolder.button13.setText(one.getItemDetail22());
        viewHolder.button23.setText(one.getItemDetail23());

        return convertView;
    }

    static class ViewHolder {
        public int position;
        public TextView LB1;
        public Button button13;
        public Button button23;
        public EditText INputtext1;
    }
}
