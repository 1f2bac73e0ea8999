/*
 * Binds shipping detail fields to rows that pair a label with an editable answer. Every answer is
 * kept in ansArryList by row position, so text survives row recycling and can be read back by
 * position. The constructor preloads answers saved earlier under ship_fill_<type>_<index>. getView
 * restores each row's text from that list and attaches listeners that write edits back to it. The
 * keyboard's Done key moves focus down to the next row's input.
 */
package com.gartafen.smarkbtv;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Objects;

public class marketShipOptionDetailAdapter extends ArrayAdapter<News> {
    private static final String TAG = "marketCartAdapter";
    ArrayList<News> ArryListNews;
    Context context;
    LayoutInflater vi;
    int Resource;
    /**
     * One answer per row, matching ArryListNews in order and size at construction; an empty string
     * means nothing was saved or typed.
     */
    ArrayList  ansArryList;
    customButtonListener customListner;
    public interface customButtonListener {
        public void onButtonClickListner(int position, String detail1, String detail2, View view);
    }

    public void setCustomButtonListner(customButtonListener listener) {
        this.customListner = listener;
    }

    public marketShipOptionDetailAdapter(Context context, int resource, ArrayList<News> objects, String selectedShippingType) {
        super(context, resource, objects);

        ArryListNews = objects;
        Resource = resource;
        this.context = context;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //Fill answers
        ansArryList = new ArrayList ();
        // A stored empty string and a missing key both leave "" for that position, so every row
        // gets exactly one entry.
        for (int i = 0; i < ArryListNews.size(); i++) {
            String aSaveStr = "ship_fill_" + selectedShippingType + "_" + i;
            SharedPreferences loginInfor = context.getSharedPreferences("Login", Context.MODE_PRIVATE);
            String savedAnswer = loginInfor.getString(aSaveStr, "");

            if (savedAnswer.length()>0) {
                ansArryList.add(savedAnswer);
            } else {
                ansArryList.add("");
            }
        }
    }


    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        final ViewHolder viewHolder;//view lookup cache stored in tag

        // A new row is inflated only when there is none to recycle; a recycled row brings back its
        // cached views through the tag.
        if (convertView == null) {
            convertView = vi.inflate(Resource, null);
            viewHolder = new ViewHolder();
            viewHolder.LB1 = convertView.findViewById(R.id.shipDetail1);
            viewHolder.INputtext1 = convertView.findViewById(R.id.shipInput);

            convertView.setTag(viewHolder);

        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String nameTxt =  ArryListNews.get(position).getItemDetail1();
        viewHolder.LB1.setText(nameTxt);


        // Only the exact string "Yes" marks a field as required; any other value, null included,
        // gets the optional hint.
        if (Objects.equals(ArryListNews.get(position).getItemDetail2(), "Yes")){
            viewHolder.INputtext1.setHint(viewHolder.INputtext1.getResources().getString(R.string.must_fill));
        }else{
            viewHolder.INputtext1.setHint(viewHolder.INputtext1.getResources().getString(R.string.optional_fill));
        }

        // position is updated before setText because setText fires the text watchers added on
        // earlier binds of this recycled row, and they write to viewHolder.position. In this
        // order, the restored text lands in the new row's slot instead of overwriting the previous
        // row's answer.
        viewHolder.position = position;
        viewHolder.INputtext1.setText (ansArryList.get (position).toString());

        // The focus listener is replaced on each bind, so when focus leaves the field only the
        // position captured in this call is used.
        viewHolder.INputtext1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    ansArryList.set(position, viewHolder.INputtext1.getText().toString());

                }
            }
        });

        viewHolder.INputtext1.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Writes on every keystroke to the row the holder currently shows, which keeps
            // ansArryList current even after the view is rebound.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                    ansArryList.set(viewHolder.position, viewHolder.INputtext1.getText().toString());

            }

        });

        viewHolder.INputtext1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done scrolls toward the next row. On the last row it drops focus; otherwise it
                // waits 200 ms for the scroll and layout, then moves focus to the next EditText
                // found below.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    ListView listView = (ListView) parent;

                    listView.smoothScrollToPosition(position + 1);

                    if (position == ansArryList.size()-1) {
                        viewHolder.INputtext1.clearFocus();
                    }else{
                        listView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                View next = viewHolder.INputtext1.focusSearch(View.FOCUS_DOWN);
                                if (next instanceof EditText) {
                                    next.requestFocus();
                                }
                            }
                        }, 200);
                    }

                        // Returning true after storing the answer marks the action as handled, so
                        // the editor does not apply its default Done handling.
                        ansArryList.set(position, viewHolder.INputtext1.getText().toString());

                    return true;
                }
                return false;
            }
        });

        return convertView;
    }

    static class ViewHolder {

        public TextView LB1;
        public TextView LB1_2;
        public TextView LB2;
        public TextView LB2_2;
        public TextView LB3;
        public TextView LB3_2;
        public TextView LB4;
        public TextView LB4_2;
        public TextView LB5;
        public TextView LB5_2;
        public TextView LB6;
        public TextView LB6_2;

        public ImageButton button1;
        public ImageButton button12;
        public Button button13;
        public ImageButton button2;
        public ImageButton button22;
        public Button button23;
        public ImageView imageview1;
        public ImageView imageview2;
        public ImageView imageview3;
        public ImageView imageview4;

        public EditText INputtext1;
        /**
         * The position currently bound to this row, which the text watchers read.
         */
        public int position;

    }

    public void setNewArray(ArrayList<News> items) {
        ArryListNews = items;
    }


}
