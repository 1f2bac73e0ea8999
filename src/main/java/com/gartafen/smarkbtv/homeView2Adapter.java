/*
 * Builds the rows of a home-screen list from a list of News items, choosing a layout by each
 * item's type number (0 to 12) and inflating a new row on every call. Styling colors come from
 * JSON objects stored in the "Login" shared preferences and are re-read for each row. Section rows
 * parse a JSON array from the item into string cells, which a nested RecyclerView adapter per
 * section kind displays. Every tap, whether on a row's own buttons or on a nested cell routed back
 * through onItemClick, goes to the one customButtonListener with the outer row position and a type
 * string. Several horizontal rows attach a scroll listener that moves one cell per drag and snaps
 * there, using two flags held on this adapter and shared by all rows.
 */
package com.gartafen.smarkbtv;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click interface of each of the seven nested cell adapters so that this object can
 * be handed to each one's setClickListener; every one of them ends in onItemClick below.
 */
public class homeView2Adapter extends ArrayAdapter<News> implements homeView2RecyclerAdapterShop.ItemClickListener, homeView2RecyclerAdapterBook.ItemClickListener, homeView2RecyclerAdapterBlog.ItemClickListener, homeView2RecyclerAdapterCoupon.ItemClickListener, homeView2RecyclerAdapterStamp.ItemClickListener, homeView2RecyclerAdapterCirle.ItemClickListener, homeView2RecyclerAdapterEvent.ItemClickListener{
    /**
     * Each of these seven holds the inner adapter built for the most recently drawn row of its
     * kind. Every getView call for that kind replaces it, so with two shop rows built, horiAdapter
     * points at whichever was drawn last.
     */
    public homeView2RecyclerAdapterShop horiAdapter;
    public homeView2RecyclerAdapterBook horiAdapterbook;
    public homeView2RecyclerAdapterBlog horiAdapterblog;
    public homeView2RecyclerAdapterCoupon horiAdaptercoupon;
    public homeView2RecyclerAdapterStamp horiAdapterstamp;
    public homeView2RecyclerAdapterCirle horiAdapterCirle;
    public homeView2RecyclerAdapterEvent horiAdapterevent;
    /**
     * Each scroll listener in getView declares its own counter named scrollingNumGoing,
     * scrollingNumGoing2 or scrollingNumGoing3. Inside the listener that field shadows the adapter
     * field of the same name, so the listeners never write these three.
     */
    int scrollingNumGoing = 0;
    /**
     * Set when a drag starts and cleared once the first scroll step of that drag is counted, so
     * one drag moves a row's target by at most one cell. It is a single adapter field read and
     * written by the listeners of every row.
     */
    boolean scrollingOpen = false;
    /**
     * Stays set from drag start until the snap scroll is issued at SETTLING or IDLE. Together with
     * scrollingOpen it forms a two-step handshake: both true means the drag is armed,
     * scrollingOpen false with this true means a step was counted and a snap is owed.
     */
    boolean scrollingOpen2 = false;
    int scrollingNumGoing2 = 0;
    int scrollingNumGoing3 = 0;
    /**
     * Log tag used by the event-row branch; the member card button logs use the same string
     * written out.
     */
    private static final String TAG = "marketCartAdapter";
    @Override
    public int getItemViewType(int index) {


        // Returns the item's type number unchanged. ArrayAdapter's view recycling expects it to
        // lie in 0 to getViewTypeCount() - 1, that is 0 to 12, and getView selects its branch from
        // the same number.
        return ArryListNews.get(index).getTypeNum();

    }

    /**
     * Receives taps from the nested cell adapters with the cell index and the outer row index. It
     * forwards empty text and type strings, which is how the listener tells a cell tap from a row
     * button tap. customListner is called here without a null check, so setCustomButtonListner
     * must be called before any cell can be tapped.
     */
    @Override
    public void onItemClick(View view, int position,int outterpostion) {
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

        // The argument order swaps here: the outer row goes to position and the inner cell index
        // goes last, as cellposition.
        customListner.onButtonClickListner(outterpostion, "","", view, position);

    }
    /**
     * The single callback for every tap in the list. position is the outer row, text names the
     * action within a footer row, typeText names the row kind ("shop", "book", "blog", "coupon",
     * "end", "cardclicklogin", "cardclickqr", or empty for a nested cell), and cellposition is the
     * cell index, the row index, or 0, depending on the sender.
     */
    public interface customButtonListener {
        public void onButtonClickListner(int position, String text, String typeText,View groupCellview,int cellposition);
    }

    /**
     * Set through setCustomButtonListner. Every row button in getView checks it for null before
     * calling, so buttons do nothing while it is unset.
     */
    homeView2Adapter.customButtonListener customListner;
    public void setCustomButtonListner(homeView2Adapter.customButtonListener listener) {
        this.customListner = listener;
    }




    /**
     * The list read by getCount, getItemViewType and every binding step in getView; setNewArray
     * replaces this reference.
     */
    ArrayList<News> ArryListNews;

    /**
     * Stored from the constructor, but getView inflates a fixed layout for each type rather than
     * this id.
     */
    int Resource;

    Context context;

    LayoutInflater vi;

    /**
     * Hands the list to ArrayAdapter and also keeps its own reference to it. Both refer to the
     * same list until setNewArray changes only this adapter's reference.
     */
    public homeView2Adapter(Context context, int incomingResource, ArrayList<News> incomingObjects) {
        super(context, incomingResource, incomingObjects);


        ArryListNews = incomingObjects;
        Resource = incomingResource;
        this.context = context;
        // An inflater taken from the context's system service; getView instead inflates through
        // LayoutInflater.from(getContext()).
        vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * Builds a fresh row for the item at position. It loads the shared color settings, creates a
     * new ViewHolder, and inflates and binds the layout for the item's type. The holder is set as
     * the view's tag at the end, but convertView is ignored, so nothing here reads a tag back.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;

        // The type picks exactly one branch below; 1 and 8, 2 and 9, and 11 and 12 share branches
        // and differ only in the cell layout they choose.
        int type = getItemViewType(position);
        SharedPreferences pref;
        // Every styling value below comes from the "Login" preferences on each call, so a changed
        // setting shows on the next row drawn without rebuilding the adapter.
        pref = context.getSharedPreferences("Login", Context.MODE_PRIVATE);

        // Defaults for the section title and subtitle colors, used when no override is stored or
        // it fails to parse.
        int blackColor=context.getResources().getColor(R.color.Gray95);
        int blackColor2=context.getResources().getColor(R.color.Gray50);
        int sectiontextColor=blackColor;
        int sectiontextColor2=blackColor2;
        // The color ints start at 0, but each is only applied when its have-flag is true, so 0
        // never reaches a view.
        int backColor=0;
        int botImageColor=0;
        int qrButtonColor=0;
        JSONObject colorJson;
        Boolean haveBackColor = false;
        Boolean haveBotImageColor = false;
        Boolean haveQrButtonColor = false;
        // Each color setting is a JSON object whose red, green and blue parts are decimal strings
        // in varVar1 to varVar3. For example {"varVar1":"255","varVar2":"128","varVar3":"0"} gives
        // Color.rgb(255, 128, 0), which is 0xFFFF8000. When the key is absent, the empty string
        // does not parse, the JSONException is printed, and the default stays.
        try {
            colorJson = new JSONObject(pref.getString("home2sectiontextcolor1", ""));
            // An empty object {} parses but has length 0, so it keeps the default as well. A part
            // that is not a number throws NumberFormatException, which this catch does not cover.
            if (colorJson.length()>0)
            {
                sectiontextColor=Color.rgb(Integer.parseInt(colorJson.getString("varVar1")),Integer.parseInt(colorJson.getString("varVar2")),Integer.parseInt(colorJson.getString("varVar3")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Same format as above; it replaces the Gray50 default of the subtitle color.
        try {
            colorJson = new JSONObject(pref.getString("home2sectiontextcolor2", ""));
            if (colorJson.length()>0)
            {
                sectiontextColor2=Color.rgb(Integer.parseInt(colorJson.getString("varVar1")),Integer.parseInt(colorJson.getString("varVar2")),Integer.parseInt(colorJson.getString("varVar3")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The bottom image color applies only when varVar4 is exactly "yes". Any other value
        // leaves haveBotImageColor false even if the RGB parts are present, and a missing varVar4
        // throws and is caught.
        try {
            colorJson = new JSONObject(pref.getString("home2botImageColor", ""));
            if (colorJson.length()>0)
            {
                if (colorJson.getString("varVar4").equals("yes"))
                {
                    haveBotImageColor = true;
                    botImageColor=Color.rgb(Integer.parseInt(colorJson.getString("varVar1")),Integer.parseInt(colorJson.getString("varVar2")),Integer.parseInt(colorJson.getString("varVar3")));

                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Unlike the bottom image color, the back color and the QR button color need no "yes"
        // flag: any non-empty object turns them on.
        try {
            colorJson = new JSONObject(pref.getString("home2backcolor", ""));
            if (colorJson.length()>0)
            {
                haveBackColor = true;
                backColor=Color.rgb(Integer.parseInt(colorJson.getString("varVar1")),Integer.parseInt(colorJson.getString("varVar2")),Integer.parseInt(colorJson.getString("varVar3")));

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            colorJson = new JSONObject(pref.getString("home2botshowqrbtncolor", ""));
            if (colorJson.length()>0)
            {
                haveQrButtonColor = true;
                qrButtonColor=Color.rgb(Integer.parseInt(colorJson.getString("varVar1")),Integer.parseInt(colorJson.getString("varVar2")),Integer.parseInt(colorJson.getString("varVar3")));

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A new row view is inflated every time; convertView is not reused.
        final ViewHolder finalViewHolder = new ViewHolder();

        // Type 0 is the header row with two texts and a top image.
        if (type==0)
        {

            v = LayoutInflater.from(getContext()).inflate(R.layout.row_home2_1, null);
            finalViewHolder.LB1=v.findViewById(R.id.itemDetail1);
            finalViewHolder.LB2=v.findViewById(R.id.itemDetail2);
            finalViewHolder.imageview1 = v.findViewById(R.id.imageView50);

            // The style number starts from a string resource, which must hold an integer, and a
            // stored "home2style" object's varVar1 replaces it.
            int home2ViewStyle;
            int viewTextColor;
            home2ViewStyle= Integer.parseInt(context.getResources().getString(R.string.home2TextColoe));

            JSONObject home2style;
            try {
                home2style = new JSONObject(pref.getString("home2style", ""));
                if (home2style.length()>0)
                {
                    home2ViewStyle=Integer.parseInt(home2style.getString("varVar1"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Style 1 gives dark Gray95 text and every other number gives white; for example a
            // stored varVar1 of "2" gives white.
            if (home2ViewStyle==1)
            {
                viewTextColor = context.getResources().getColor(R.color.Gray95);
            }
            else
            {
                viewTextColor = context.getResources().getColor(R.color.White);
            }
            JSONObject home2style2;
            // A stored "home2styleTextColor" RGB object overrides whichever color the style chose.
            try {
                home2style2 = new JSONObject(pref.getString("home2styleTextColor", ""));
                if (home2style2.length()>0)
                {
                    viewTextColor=Color.rgb(Integer.parseInt(home2style2.getString("varVar1")),Integer.parseInt(home2style2.getString("varVar2")),Integer.parseInt(home2style2.getString("varVar3")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Boolean haveTopColor = false;
            JSONObject homelogobeforetopimg;

            // When "home2logobeforetopimage" has varVar1 "yes", an extra ImageView is placed over
            // the header. Its position and size come as ratios in varVar2 to varVar5. Horizontal
            // values scale by the screen width in pixels, vertical ones by 215 dp converted to
            // pixels, and y gets a further 85 dp.
            try {
                homelogobeforetopimg = new JSONObject(pref.getString("home2logobeforetopimage", ""));
                if (homelogobeforetopimg.length()>0&& homelogobeforetopimg.getString("varVar1").equals("yes"))
                {
                    ///////////check device screen/////////////////////////
                    DisplayMetrics dm = context.getResources().getDisplayMetrics();
                    float screenwidth = dm.widthPixels;
                    // Dividing by density and multiplying by the same density returns widthPixels,
                    // for example 1080 / 3 * 3 = 1080.
                    screenwidth = (screenwidth/dm.density)*context.getResources().getDisplayMetrics().density;
                    float sizeratio=  215f;
                    sizeratio =sizeratio*context.getResources().getDisplayMetrics().density;

                    ///////////check device screen/////////////////////////
                    float xratio = Float.parseFloat(homelogobeforetopimg.getString("varVar2"));
                    float yratio= Float.parseFloat(homelogobeforetopimg.getString("varVar3"));
                    float wiratio= Float.parseFloat(homelogobeforetopimg.getString("varVar4"));
                    float heratio= Float.parseFloat(homelogobeforetopimg.getString("varVar5"));
                    ImageView imageView = new ImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.openicon_500));
                    // With widthPixels 1080, density 3 and ratios 0.1, 0.2, 0.5 and 0.4, sizeratio
                    // is 645, so x = 108, y = 255 + 129 = 384, width = 540 and height = 258
                    // pixels. The int casts truncate any fraction.
                    final float startPosX = screenwidth*xratio;
                    final float startPosY = 85*context.getResources().getDisplayMetrics().density + (sizeratio*yratio);
                    int startWidth = (int) (screenwidth*wiratio);
                    int startHeight = (int) (sizeratio*heratio);
                    imageView.setX(startPosX);
                    imageView.setY(startPosY);
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(startWidth, startHeight ));
                    // topImageParentView is only assigned for a type 0 row when this overlay is
                    // added, because this is the only place the branch looks up the container.
                    finalViewHolder.topImageParentView= v.findViewById(R.id.constarTopImgeView);
                    finalViewHolder.topImageParentView.addView(imageView);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            int imageBackUseColor = 0;
            JSONObject homeback;

            // When "home2TopUseColor" has varVar4 "yes", the header image is replaced by a flat
            // color and no remote image is loaded for this row.
            try {
                homeback = new JSONObject(pref.getString("home2TopUseColor", ""));
                if (homeback.length()>0&& homeback.getString("varVar4").equals("yes"))
                {
                    haveTopColor = true;
                    imageBackUseColor=Color.rgb(Integer.parseInt(homeback.getString("varVar1")),Integer.parseInt(homeback.getString("varVar2")),Integer.parseInt(homeback.getString("varVar3")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            finalViewHolder.LB1.setTextColor(viewTextColor);
            finalViewHolder.LB2.setTextColor(viewTextColor);
            finalViewHolder.LB1.setText(ArryListNews.get(position).getItemDetail1());
            finalViewHolder.LB2.setText(ArryListNews.get(position).getItemDetail2());
            if (haveTopColor)
            {
                // The drawable is cleared first so the background color is not hidden behind the
                // layout's own image.
                finalViewHolder.imageview1.setImageDrawable(null);
                finalViewHolder.imageview1.setBackgroundColor(imageBackUseColor);
            }
            else
            {
                // Otherwise the remote header image is fetched only when detail 13 is "yes" and
                // the VM heap limit exceeds 30 MiB (maxMemory in bytes divided by 1048576). For
                // example, a 24 MiB limit keeps the layout's own image.
                if (ArryListNews.get(position).getItemDetail13().equals("yes") && Runtime.getRuntime().maxMemory() / 1048576 > 30)
                {
                    // The URL is the stored server link followed by image/, the app id, and
                    // _homepic_1.png. The link is concatenated as stored, so it must end with a
                    // slash for the path to join correctly.
                    String serverlink = context.getSharedPreferences("Login", Context.MODE_PRIVATE).getString("severLink", "") + "image/" + context.getResources().getString(R.string.appID) + "_" + "homepic" + "_" + "1" + ".png";
                    new LoadPhoto(finalViewHolder.imageview1).execute(serverlink);
                }
            }
        }
        else if (type==10)
        {
            // Type 10 is the member card row with four texts, a card image and a QR image.
            v = LayoutInflater.from(getContext()).inflate(R.layout.row_home2_memcard, null);
            finalViewHolder.LB1=v.findViewById(R.id.textView37);
            finalViewHolder.LB2=v.findViewById(R.id.textView372);
            finalViewHolder.LB3=v.findViewById(R.id.textView373);
            finalViewHolder.LB4=v.findViewById(R.id.textView374);
            finalViewHolder.imageview1 = v.findViewById(R.id.imageView91);
            finalViewHolder.imageview2 = v.findViewById(R.id.imageView93);
            finalViewHolder.topImageParentView =  v.findViewById(R.id.nomemberview);

            // The four labels take details 1, 2, 13 and 12, in that order.
            finalViewHolder.LB1.setText(ArryListNews.get(position).getItemDetail1());
            finalViewHolder.LB2.setText(ArryListNews.get(position).getItemDetail2());
            finalViewHolder.LB3.setText(ArryListNews.get(position).getItemDetail13());
            finalViewHolder.LB4.setText(ArryListNews.get(position).getItemDetail12());


            // The card image URL is the server link plus image/, the app id, _memcard_, detail 22
            // and .png. String.format then uses the whole URL as its pattern with no arguments, so
            // the URL must contain no % sequences.
            String strurl = pref.getString("severLink", "")+"image/"+context.getResources().getString(R.string.appID)+"_"+"memcard"+"_";
            String imagefileName = ArryListNews.get(position).getItemDetail22() + ".png";

            strurl =  String.format(strurl + imagefileName);

            new LoadPhoto(finalViewHolder.imageview1).execute(strurl);


            // When the stored "Unm" is non-empty, the nomemberview overlay is hidden. When it is
            // empty, the overlay stays and its button40 reports "cardclicklogin", with the row
            // position as both positions.
            String unm = pref.getString("Unm", "");
            if (unm.length()>0)
            {
                finalViewHolder.topImageParentView.setVisibility(View.GONE);

            }
            else
            {
                finalViewHolder.button23 = v.findViewById(R.id.button40);
                finalViewHolder.button23.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (customListner != null) {
                            customListner.onButtonClickListner(position, "","cardclicklogin",view,position);

                        }

                    }
                });
            }

            // The QR code is built 100 ms later on the looper of the thread that ran getView,
            // after this row has been returned. Its text is a one-element JSON array holding an
            // object with var1 the app id, var2 "myqr", var3 "0" and var4 the "Unm" value, which
            // is the empty string when none is stored.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    JSONObject qrInfo=new JSONObject();
                    try {
                        qrInfo.put("var2", "myqr");
                        qrInfo.put("var3", "0");
                        qrInfo.put("var4", unm);
                        qrInfo.put("var1",context.getResources().getString(R.string.appID));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    JSONArray qrArray=new JSONArray();
                    qrArray.put(qrInfo);
                    // If encoding fails, generateQRBitMap returns null and setImageBitmap(null)
                    // leaves the image empty.
                    finalViewHolder.imageview2.setImageBitmap(generateQRBitMap(qrArray.toString()));
                }
            }, 100);
            // button39 reports "cardclickqr". The two log lines show whether the tap arrived and
            // whether a listener was set.
            finalViewHolder.button13 = v.findViewById(R.id.button39);
            finalViewHolder.button13.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Log.e("marketCartAdapter", "here go to all1");
                    if (customListner != null) {
                        Log.e("marketCartAdapter", "here go to all2");
                        customListner.onButtonClickListner(position, "","cardclickqr",view,position);

                    }

                }
            });


        }
        else if (type==1||type==8)
        {

            // Types 1 and 8 are shop sections: a title, a subtitle, a section button, and a
            // horizontal list of cells.
            v = LayoutInflater.from(getContext()).inflate(R.layout.row_home2_shop, null);


            try {
                // Detail 1 must hold a JSON array of cell objects and detail 2 the section title.
                // If detail 1 does not parse, the exception skips the rest of the branch, and the
                // inflated layout is returned with no title, button listener or list adapter.
                JSONArray items=new JSONArray(ArryListNews.get(position).getItemDetail1());

                finalViewHolder.LB1=v.findViewById(R.id.sectionTitle);
                finalViewHolder.LB1.setText(ArryListNews.get(position).getItemDetail2());
                finalViewHolder.LB1.setTextColor(sectiontextColor);

                finalViewHolder.LB2=v.findViewById(R.id.sectionTitle2);
                finalViewHolder.LB2.setTextColor(sectiontextColor2);
                // The shop section button sends "shop" and, unlike the other section rows, passes
                // the row position as cellposition too.
                finalViewHolder.button13 = v.findViewById(R.id.button14);
                finalViewHolder.button13.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (customListner != null) {
                            customListner.onButtonClickListner(position, "","shop",view,position);

                        }

                    }
                });

                finalViewHolder.recyclerView = v.findViewById(R.id.rvAnimals);
                LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false);
                finalViewHolder.recyclerView.setLayoutManager(horizontalLayoutManagaer);

                ArrayList<String> itemJsons = new ArrayList<String>();

                // Each cell object gets a "cellpostiion" entry holding the outer row position
                // before it is turned back into a string, so the cell data carries its row index.
                // put overwrites any key of that name already present in the cell.
                for (int i=0;i<items.length();i++)
                {
                    JSONObject jsonmessage2 = items.getJSONObject(i);
                    jsonmessage2.put("cellpostiion", position);
                    itemJsons.add(jsonmessage2.toString());
                }

                // The images list is passed empty; the cells get their content only from the JSON
                // strings.
                ArrayList<Integer> images = new ArrayList<>();

                horiAdapter = new homeView2RecyclerAdapterShop(this.context, images, itemJsons);

                // Type 1 uses the full-size shop cell layout and type 8 the small one. Apart from
                // that, the two types differ only in that type 1 gets the snap listener below.
                if (type==1)
                {
                    horiAdapter.layoutID = R.layout.recyclerview_home2_shop;
                }
                if (type==8)
                {
                    horiAdapter.layoutID = R.layout.recyclerview_home2_shopsmall;
                }
                // Registering this adapter routes each cell tap to onItemClick, which forwards it
                // to customListner.
                horiAdapter.setClickListener(this);

                // Nested scrolling is turned off, so this horizontal list does not pass its scroll
                // events to the enclosing list.
                finalViewHolder.recyclerView.setNestedScrollingEnabled(false);
                finalViewHolder.recyclerView.setAdapter(horiAdapter);
                if (type==1)
                {
                    // One-cell snap: a drag sets both flags. The first onScrolled during that drag
                    // moves this row's target one step and clears scrollingOpen. When the drag
                    // ends in SETTLING or IDLE with scrollingOpen2 still set, the list
                    // smooth-scrolls to the target. Example: with target 2, a drag giving dx > 0
                    // makes the target 3, and on release smoothScrollToPosition(3) runs.
                    finalViewHolder.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
                        int scrollingNumGoing = 0; // this row's own position, not shared with the other rows
                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);

                            // Whichever of SETTLING or IDLE arrives first after the drag issues
                            // the snap. Clearing scrollingOpen2 before scrolling stops the
                            // SETTLING caused by the smooth scroll itself from issuing it again.
                            if (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                                if (scrollingOpen2) {
                                    // If scrollingOpen is still true, no movement was counted
                                    // during the drag, for example a touch without scrolling. Then
                                    // no snap is issued and scrollingOpen2 stays set until a later
                                    // counted step.
                                    if (!scrollingOpen) {
                                        scrollingOpen2 = false;
                                        recyclerView.smoothScrollToPosition(scrollingNumGoing);
                                    }
                                }
                            }

                            // Because both flags are adapter fields, starting a drag in one row
                            // also arms them for any other row whose listener sees the next scroll
                            // events.
                            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                                scrollingOpen = true;
                                scrollingOpen2 = true;
                            }
                        }

                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy){
                            // Only the first onScrolled of a drag gets past this check, because
                            // every counted step clears scrollingOpen.
                            if ( scrollingOpen) {
                                if (scrollingOpen2) {
                                    int visibleItemCount = horizontalLayoutManagaer.getChildCount();
                                    int totalItemCount = horizontalLayoutManagaer.getItemCount();
                                    int pastVisiblesItems = horizontalLayoutManagaer.findFirstVisibleItemPosition();
                                    int NextItems = horizontalLayoutManagaer.findLastVisibleItemPosition();
                                    // A forward step is capped at the item count. With 5 cells and
                                    // the target at 5, a further forward drag computes 6 and keeps
                                    // 5.
                                    if (dx > 0) {
                                        // Scrolling left
                                        int max2 = totalItemCount;
                                        int move = scrollingNumGoing + 1;
                                        if (move > max2) {
                                            scrollingOpen = false;
                                            scrollingNumGoing = max2;
                                        } else {
                                            scrollingOpen = false;
                                            scrollingNumGoing = move;
                                        }
                                    }
                                    // A backward step is floored at 0. From target 0, a backward
                                    // drag computes -1 and keeps 0.
                                    if (dx < 0) {
                                        // Scrolling right
                                        int max3 = 0;
                                        int move =scrollingNumGoing  - 1;
                                        if (move < max3) {
                                            scrollingNumGoing = max3;
                                            scrollingOpen = false;
                                        } else {
                                            scrollingOpen = false;
                                            scrollingNumGoing = move;
                                        }

                                    }
                                }

                            }
                        }
                    });

                }


            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
        else if (type==2||type==9)
        {
            // Types 2 and 9 are book sections, built the same way as shop sections but with the
            // book cell adapter.
            v = LayoutInflater.from(getContext()).inflate(R.layout.row_home2_shop, null);


            try {
                JSONArray items=new JSONArray(ArryListNews.get(position).getItemDetail1());

                finalViewHolder.LB1=v.findViewById(R.id.sectionTitle);
                finalViewHolder.LB1.setText(ArryListNews.get(position).getItemDetail2());
                finalViewHolder.LB1.setTextColor(sectiontextColor);

                finalViewHolder.LB2=v.findViewById(R.id.sectionTitle2);
                finalViewHolder.LB2.setTextColor(sectiontextColor2);
                // The book section button sends "book" with cellposition 0.
                finalViewHolder.button13 = v.findViewById(R.id.button14);
                finalViewHolder.button13.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (customListner != null) {
                            customListner.onButtonClickListner(position, "","book",view,0);

                        }

                    }
                });


                finalViewHolder.recyclerView = v.findViewById(R.id.rvAnimals);
                LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false);
                finalViewHolder.recyclerView.setLayoutManager(horizontalLayoutManagaer);

                ArrayList<String> itemJsons = new ArrayList<String>();

                for (int i=0;i<items.length();i++)
                {
                    JSONObject jsonmessage2 = items.getJSONObject(i);
                    jsonmessage2.put("cellpostiion", position);
                    itemJsons.add(jsonmessage2.toString());
                }

                ArrayList<Integer> images = new ArrayList<>();

                horiAdapterbook = new homeView2RecyclerAdapterBook(this.context, images, itemJsons);

                // Type 2 takes the full-size book cell layout and type 9 the small one; both get
                // the snap listener.
                if (type==2)
                {
                    horiAdapterbook.layoutID = R.layout.recyclerview_home2_book;
                }
                if (type==9)
                {
                    horiAdapterbook.layoutID = R.layout.recyclerview_home2_booksmall;
                }
                horiAdapterbook.setClickListener(this);

                finalViewHolder.recyclerView.setNestedScrollingEnabled(false);
                finalViewHolder.recyclerView.setAdapter(horiAdapterbook);
                // The same one-cell snap as the shop row, with its own counter but the same shared
                // flags.
                finalViewHolder.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
                    int scrollingNumGoing2 = 0; // this row's own position, not shared with the other rows
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);

                        if (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                            if (scrollingOpen2) {
                                if (!scrollingOpen) {
                                    scrollingOpen2 = false;
                                    recyclerView.smoothScrollToPosition(scrollingNumGoing2);
                                }
                            }
                        }

                        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                            scrollingOpen = true;
                            scrollingOpen2 = true;
                        }
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy){
                        if ( scrollingOpen) {
                            if (scrollingOpen2) {
                                int visibleItemCount = horizontalLayoutManagaer.getChildCount();
                                int totalItemCount = horizontalLayoutManagaer.getItemCount();
                                int pastVisiblesItems = horizontalLayoutManagaer.findFirstVisibleItemPosition();
                                int NextItems = horizontalLayoutManagaer.findLastVisibleItemPosition();
                                if (dx > 0) {
                                    // Scrolling left
                                    int max2 = totalItemCount;
                                    int move = scrollingNumGoing2 + 1;
                                    if (move > max2) {
                                        scrollingOpen = false;
                                        scrollingNumGoing2 = max2;
                                    } else {
                                        scrollingOpen = false;
                                        scrollingNumGoing2 = move;
                                    }
                                }
                                if (dx < 0) {
                                    // Scrolling right
                                    int max3 = 0;
                                    int move =scrollingNumGoing2  - 1;
                                    if (move < max3) {
                                        scrollingNumGoing2 = max3;
                                        scrollingOpen = false;
                                    } else {
                                        scrollingOpen = false;
                                        scrollingNumGoing2 = move;
                                    }

                                }
                            }

                        }
                    }
                });


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        else if (type==3)
        {
            // Type 3 is a blog section with a single cell layout.
            v = LayoutInflater.from(getContext()).inflate(R.layout.row_home2_shop, null);


            try {
                JSONArray items=new JSONArray(ArryListNews.get(position).getItemDetail1());

                finalViewHolder.LB1=v.findViewById(R.id.sectionTitle);
                finalViewHolder.LB1.setText(ArryListNews.get(position).getItemDetail2());
                finalViewHolder.LB1.setTextColor(sectiontextColor);

                finalViewHolder.LB2=v.findViewById(R.id.sectionTitle2);
                finalViewHolder.LB2.setTextColor(sectiontextColor2);
                finalViewHolder.button13 = v.findViewById(R.id.button14);
                // The blog section button sends "blog" with cellposition 0.
                finalViewHolder.button13.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (customListner != null) {
                            customListner.onButtonClickListner(position, "","blog",view,0);

                        }

                    }
                });


                finalViewHolder.recyclerView = v.findViewById(R.id.rvAnimals);
                LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false);
                finalViewHolder.recyclerView.setLayoutManager(horizontalLayoutManagaer);

                ArrayList<String> itemJsons = new ArrayList<String>();

                for (int i=0;i<items.length();i++)
                {
                    JSONObject jsonmessage2 = items.getJSONObject(i);
                    jsonmessage2.put("cellpostiion", position);
                    itemJsons.add(jsonmessage2.toString());
                }

                ArrayList<Integer> images = new ArrayList<>();

                horiAdapterblog = new homeView2RecyclerAdapterBlog(this.context, images, itemJsons);

                horiAdapterblog.layoutID = R.layout.recyclerview_home2_blog;
                horiAdapterblog.setClickListener(this);

                finalViewHolder.recyclerView.setNestedScrollingEnabled(false);
                finalViewHolder.recyclerView.setAdapter(horiAdapterblog);
                // The same one-cell snap as the shop row, using the blog row's own counter.
                finalViewHolder.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
                    int scrollingNumGoing3 = 0; // this row's own position, not shared with the other rows
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);

                        if (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                            if (scrollingOpen2) {
                                if (!scrollingOpen) {
                                    scrollingOpen2 = false;
                                    recyclerView.smoothScrollToPosition(scrollingNumGoing3);
                                }
                            }
                        }

                        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                            scrollingOpen = true;
                            scrollingOpen2 = true;
                        }
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy){
                        if ( scrollingOpen) {
                            if (scrollingOpen2) {
                                int visibleItemCount = horizontalLayoutManagaer.getChildCount();
                                int totalItemCount = horizontalLayoutManagaer.getItemCount();
                                int pastVisiblesItems = horizontalLayoutManagaer.findFirstVisibleItemPosition();
                                int NextItems = horizontalLayoutManagaer.findLastVisibleItemPosition();
                                if (dx > 0) {
                                    // Scrolling left
                                    int max2 = totalItemCount;
                                    int move = scrollingNumGoing3 + 1;
                                    if (move > max2) {
                                        scrollingOpen = false;
                                        scrollingNumGoing3 = max2;
                                    } else {
                                        scrollingOpen = false;
                                        scrollingNumGoing3 = move;
                                    }
                                }
                                if (dx < 0) {
                                    // Scrolling right
                                    int max3 = 0;
                                    int move =scrollingNumGoing3  - 1;
                                    if (move < max3) {
                                        scrollingNumGoing3 = max3;
                                        scrollingOpen = false;
                                    } else {
                                        scrollingOpen = false;
                                        scrollingNumGoing3 = move;
                                    }

                                }
                            }

                        }
                    }
                });


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if (type==4)
        {
            // Type 4 is a coupon section. It attaches no scroll listener, so its list scrolls
            // freely without snapping.
            v = LayoutInflater.from(getContext()).inflate(R.layout.row_home2_shop, null);


            try {
                JSONArray items=new JSONArray(ArryListNews.get(position).getItemDetail1());

                finalViewHolder.LB1=v.findViewById(R.id.sectionTitle);
                finalViewHolder.LB1.setText(ArryListNews.get(position).getItemDetail2());
                finalViewHolder.LB1.setTextColor(sectiontextColor);

                finalViewHolder.LB2=v.findViewById(R.id.sectionTitle2);
                finalViewHolder.LB2.setTextColor(sectiontextColor2);
                finalViewHolder.button13 = v.findViewById(R.id.button14);
                // The coupon section button sends "coupon" with cellposition 0.
                finalViewHolder.button13.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (customListner != null) {
                            customListner.onButtonClickListner(position, "","coupon",view,0);

                        }

                    }
                });


                finalViewHolder.recyclerView = v.findViewById(R.id.rvAnimals);
                LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false);
                finalViewHolder.recyclerView.setLayoutManager(horizontalLayoutManagaer);

                ArrayList<String> itemJsons = new ArrayList<String>();

                for (int i=0;i<items.length();i++)
                {
                    JSONObject jsonmessage2 = items.getJSONObject(i);
                    jsonmessage2.put("cellpostiion", position);
                    itemJsons.add(jsonmessage2.toString());
                }

                ArrayList<Integer> images = new ArrayList<>();

                horiAdaptercoupon = new homeView2RecyclerAdapterCoupon(this.context, images, itemJsons);

                horiAdaptercoupon.layoutID = R.layout.recyclerview_home2_coupon;
                horiAdaptercoupon.setClickListener(this);

                finalViewHolder.recyclerView.setNestedScrollingEnabled(false);
                finalViewHolder.recyclerView.setAdapter(horiAdaptercoupon);


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if (type==6)
        {
            // Type 6 is a stamp section. Its button14 is looked up but gets no listener, so
            // tapping it never reaches customListner.
            v = LayoutInflater.from(getContext()).inflate(R.layout.row_home2_shop, null);


            try {
                JSONArray items=new JSONArray(ArryListNews.get(position).getItemDetail1());

                finalViewHolder.LB1=v.findViewById(R.id.sectionTitle);
                finalViewHolder.LB1.setText(ArryListNews.get(position).getItemDetail2());
                finalViewHolder.LB1.setTextColor(sectiontextColor);

                finalViewHolder.LB2=v.findViewById(R.id.sectionTitle2);
                finalViewHolder.LB2.setTextColor(sectiontextColor2);
                finalViewHolder.button13 = v.findViewById(R.id.button14);
                // LB3 refers to the same sectionTitle2 view as LB2, so the subtitle keeps
                // sectiontextColor2 but shows no text.
                finalViewHolder.LB3=v.findViewById(R.id.sectionTitle2);
                finalViewHolder.LB3.setText("");

                finalViewHolder.recyclerView = v.findViewById(R.id.rvAnimals);
                LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false);
                finalViewHolder.recyclerView.setLayoutManager(horizontalLayoutManagaer);

                ArrayList<String> itemJsons = new ArrayList<String>();

                for (int i=0;i<items.length();i++)
                {
                    JSONObject jsonmessage2 = items.getJSONObject(i);
                    jsonmessage2.put("cellpostiion", position);
                    itemJsons.add(jsonmessage2.toString());
                }

                ArrayList<Integer> images = new ArrayList<>();

                // The stamp list gets no scroll listener and scrolls freely.
                horiAdapterstamp = new homeView2RecyclerAdapterStamp(this.context, images, itemJsons);

                horiAdapterstamp.layoutID = R.layout.recyclerview_home2_stamp;
                horiAdapterstamp.setClickListener(this);

                finalViewHolder.recyclerView.setNestedScrollingEnabled(false);
                finalViewHolder.recyclerView.setAdapter(horiAdapterstamp);


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if (type==5)
        {
            // Type 5 is the footer row with the QR caption, contact words, a QR button, a more
            // button and three contact image buttons.
            JSONObject jsonmessage;

            v = LayoutInflater.from(getContext()).inflate(R.layout.row_home2_end, null);

            try {
                // Detail 2 must be a JSON object with "myqrWord", "contactWord" and "btnWord".
                // Colors are applied before the words and listeners after them, so a missing word
                // key throws before any of the five buttons gets a listener.
                jsonmessage =new JSONObject(ArryListNews.get(position).getItemDetail2());
                finalViewHolder.LB1=v.findViewById(R.id.textView2);
                finalViewHolder.LB2=v.findViewById(R.id.textView3);
                finalViewHolder.button1=v.findViewById(R.id.imageButton11);
                finalViewHolder.button2=v.findViewById(R.id.imageButton10);
                finalViewHolder.button3=v.findViewById(R.id.imageButton12);

                finalViewHolder.button13 =  v.findViewById(R.id.button15);
                finalViewHolder.button23 = v.findViewById(R.id.button16);

                // Bottom image and back colors paint the backgrounds of two fixed image views only
                // when their settings were parsed at the top.
                if (haveBotImageColor)
                {
                    ImageView iv3 =  v.findViewById(R.id.imageView84);
                    iv3.setBackgroundColor(botImageColor);

                }
                if (haveBackColor)
                {
                    ImageView iv3 =  v.findViewById(R.id.imageView56);
                    iv3.setBackgroundColor(backColor);

                }
                // The QR button takes the color from "home2botshowqrbtncolor" when one is stored.
                if (haveQrButtonColor)
                {
                    finalViewHolder.button13.setBackgroundColor(qrButtonColor);

                }

                finalViewHolder.LB1.setText(jsonmessage.getString("myqrWord"));
                finalViewHolder.LB2.setText(jsonmessage.getString("contactWord"));
                finalViewHolder.button13.setText(jsonmessage.getString("btnWord"));

                // Every footer action uses typeText "end" with cellposition 0 and is told apart by
                // its text: "goqr", "morefunction", "phone", "email" or "whatsapp".
                finalViewHolder.button13.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (customListner != null) {
                            customListner.onButtonClickListner(position, "goqr","end",view,0);


                        }

                    }
                });
                finalViewHolder.button23.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (customListner != null) {
                            customListner.onButtonClickListner(position, "morefunction","end",view,0);


                        }

                    }
                });
                finalViewHolder.button1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (customListner != null) {
                            customListner.onButtonClickListner(position, "phone","end",view,0);


                        }

                    }
                });
                finalViewHolder.button2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (customListner != null) {
                            customListner.onButtonClickListner(position, "email","end",view,0);


                        }

                    }
                });
                finalViewHolder.button3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (customListner != null) {
                            customListner.onButtonClickListner(position, "whatsapp","end",view,0);


                        }

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if (type==7)
        {
            // Type 7 is the circle grid row with no title or section button.
            v = LayoutInflater.from(getContext()).inflate(R.layout.row_home2_cirle, null);


            try {
                JSONArray items=new JSONArray(ArryListNews.get(position).getItemDetail1());

                finalViewHolder.recyclerView = v.findViewById(R.id.rvAnimals);
                LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false);
                finalViewHolder.recyclerView.setLayoutManager(horizontalLayoutManagaer);

                ArrayList<String> itemJsons = new ArrayList<String>();

                for (int i=0;i<items.length();i++)
                {
                    JSONObject jsonmessage2 = items.getJSONObject(i);
                    jsonmessage2.put("cellpostiion", position);
                    itemJsons.add(jsonmessage2.toString());
                }

                ArrayList<Integer> images = new ArrayList<>();

                horiAdapterCirle = new homeView2RecyclerAdapterCirle(this.context, images, itemJsons);

                horiAdapterCirle.layoutID = R.layout.recyclerview_home2_cirle;
                horiAdapterCirle.setClickListener(this);
                // The grid replaces the manager set above: four columns laid out vertically, so 10
                // cells fill rows of 4, 4 and 2.
                finalViewHolder.recyclerView.setLayoutManager(new GridLayoutManager(this.context,4, LinearLayoutManager.VERTICAL,false));

                finalViewHolder.recyclerView.setNestedScrollingEnabled(false);
                finalViewHolder.recyclerView.setAdapter(horiAdapterCirle);
                // The same snap listener as the section rows, with its own counter.
                finalViewHolder.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
                    int scrollingNumGoing = 0; // this row's own position, not shared with the other rows
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);

                        if (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                            if (scrollingOpen2) {
                                if (!scrollingOpen) {
                                    scrollingOpen2 = false;
                                    recyclerView.smoothScrollToPosition(scrollingNumGoing);
                                }
                            }
                        }

                        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                            scrollingOpen = true;
                            scrollingOpen2 = true;
                        }
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy){
                        if ( scrollingOpen) {
                            if (scrollingOpen2) {
                                int visibleItemCount = horizontalLayoutManagaer.getChildCount();
                                int totalItemCount = horizontalLayoutManagaer.getItemCount();
                                int pastVisiblesItems = horizontalLayoutManagaer.findFirstVisibleItemPosition();
                                int NextItems = horizontalLayoutManagaer.findLastVisibleItemPosition();
                                if (dx > 0) {
                                    // Scrolling left
                                    int max2 = totalItemCount;
                                    int move = scrollingNumGoing + 1;
                                    if (move > max2) {
                                        scrollingOpen = false;
                                        scrollingNumGoing = max2;
                                    } else {
                                        scrollingOpen = false;
                                        scrollingNumGoing = move;
                                    }
                                }
                                if (dx < 0) {
                                    // Scrolling right
                                    int max3 = 0;
                                    int move =scrollingNumGoing  - 1;
                                    if (move < max3) {
                                        scrollingNumGoing = max3;
                                        scrollingOpen = false;
                                    } else {
                                        scrollingOpen = false;
                                        scrollingNumGoing = move;
                                    }

                                }
                            }

                        }
                    }
                });



            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
        else if (type==11||type==12)
        {

            // Types 11 and 12 are event sections. They reuse the book cell layouts and report
            // "book" from their section button; the log lines trace progress through parsing.
            Log.e(TAG, "here1");
            v = LayoutInflater.from(getContext()).inflate(R.layout.row_home2_shop, null);


            try {
                JSONArray items=new JSONArray(ArryListNews.get(position).getItemDetail1());

                finalViewHolder.LB1=v.findViewById(R.id.sectionTitle);
                finalViewHolder.LB1.setText(ArryListNews.get(position).getItemDetail2());
                finalViewHolder.LB1.setTextColor(sectiontextColor);

                finalViewHolder.LB2=v.findViewById(R.id.sectionTitle2);
                finalViewHolder.LB2.setTextColor(sectiontextColor2);
                finalViewHolder.button13 = v.findViewById(R.id.button14);
                finalViewHolder.button13.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (customListner != null) {
                            customListner.onButtonClickListner(position, "","book",view,0);

                        }

                    }
                });


                finalViewHolder.recyclerView = v.findViewById(R.id.rvAnimals);
                LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false);
                finalViewHolder.recyclerView.setLayoutManager(horizontalLayoutManagaer);

                ArrayList<String> itemJsons = new ArrayList<String>();
                Log.e(TAG, "here1 2");
                for (int i=0;i<items.length();i++)
                {
                    JSONObject jsonmessage2 = items.getJSONObject(i);
                    jsonmessage2.put("cellpostiion", position);
                    itemJsons.add(jsonmessage2.toString());
                }
                Log.e(TAG, "here1 3");
                ArrayList<Integer> images = new ArrayList<>();

                horiAdapterevent = new homeView2RecyclerAdapterEvent(this.context, images, itemJsons);

                // Type 11 takes the full-size book cell layout and type 12 the small one; both get
                // the snap listener.
                if (type==11)
                {
                    horiAdapterevent.layoutID = R.layout.recyclerview_home2_book;
                }
                if (type==12)
                {
                    horiAdapterevent.layoutID = R.layout.recyclerview_home2_booksmall;
                }
                horiAdapterevent.setClickListener(this);

                finalViewHolder.recyclerView.setNestedScrollingEnabled(false);
                finalViewHolder.recyclerView.setAdapter(horiAdapterevent);
                // The same one-cell snap as the book row, with its own counter.
                finalViewHolder.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
                    int scrollingNumGoing2 = 0; // this row's own position, not shared with the other rows
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);

                        if (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                            if (scrollingOpen2) {
                                if (!scrollingOpen) {
                                    scrollingOpen2 = false;
                                    recyclerView.smoothScrollToPosition(scrollingNumGoing2);
                                }
                            }
                        }

                        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                            scrollingOpen = true;
                            scrollingOpen2 = true;
                        }
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy){
                        if ( scrollingOpen) {
                            if (scrollingOpen2) {
                                int visibleItemCount = horizontalLayoutManagaer.getChildCount();
                                int totalItemCount = horizontalLayoutManagaer.getItemCount();
                                int pastVisiblesItems = horizontalLayoutManagaer.findFirstVisibleItemPosition();
                                int NextItems = horizontalLayoutManagaer.findLastVisibleItemPosition();
                                if (dx > 0) {
                                    // Scrolling left
                                    int max2 = totalItemCount;
                                    int move = scrollingNumGoing2 + 1;
                                    if (move > max2) {
                                        scrollingOpen = false;
                                        scrollingNumGoing2 = max2;
                                    } else {
                                        scrollingOpen = false;
                                        scrollingNumGoing2 = move;
                                    }
                                }
                                if (dx < 0) {
                                    // Scrolling right
                                    int max3 = 0;
                                    int move =scrollingNumGoing2  - 1;
                                    if (move < max3) {
                                        scrollingNumGoing2 = max3;
                                        scrollingOpen = false;
                                    } else {
                                        scrollingOpen = false;
                                        scrollingNumGoing2 = move;
                                    }

                                }
                            }

                        }
                    }
                });


            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
        else
        {
            // Any other type number gets the header layout with nothing bound.
            v = LayoutInflater.from(getContext()).inflate(R.layout.row_home2_1, null);
        }
        // The holder is kept as the tag, so code outside getView can reach the bound views from
        // the row.
        v.setTag(finalViewHolder);




        return v;
    }
    /**
     * Changes only this adapter's reference. ArrayAdapter's own list from the constructor is left
     * as it was, so getItem still reads that list. Nothing is redrawn until the caller calls
     * notifyDataSetChanged.
     */
    public void setNewArray(ArrayList<News> Item) {
        ArryListNews = Item;

    }
    /**
     * The count comes from this adapter's own list, so after setNewArray the row count follows the
     * new list.
     */
    @Override
    public int getCount() {
        return ArryListNews.size();
    }
    /**
     * Encodes the text as a black-on-white QR code at error correction level H. QRCodeWriter
     * returns a matrix of at least 1024 x 1024 with the code scaled and centred. Each of its cells
     * is copied pixel by pixel, about a million setPixel calls at that size. On WriterException
     * the method returns null.
     */
    private Bitmap generateQRBitMap(String myCodeText) {
        Bitmap bitmap = null;
        int QR_WIDTH = 1024;
        int QR_HEIGHT = 1024;

        Map<EncodeHintType, Object> hintMap = new HashMap<>();
        hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        QRCodeWriter qrCodeWriter = new QRCodeWriter();
        try {
            BitMatrix bitMatrix = qrCodeWriter.encode(myCodeText, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hintMap);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            // RGB_565 uses 2 bytes per pixel and no alpha, so a 1024 x 1024 bitmap takes 2 MiB.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++){
                for (int y = 0; y < height; y++){
                    bitmap.setPixel(x, y,bitMatrix.get(x,y) ? Color.BLACK : Color.WHITE);
                }
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * A bag of view references filled differently for each row type. For example, LB1 is the
     * header text in type 0, the section title in section rows, and the QR caption in the footer.
     * Only the fields a branch looks up are non-null for that row.
     */
    static class ViewHolder {
        public TextView LB1;
        public TextView LB2;
        public TextView LB3;
        public TextView LB4;
        public TextView LB5;
        public TextView LB6;
        public TextView LB1_2;
        public TextView LB2_2;
        public TextView LB3_2;
        public TextView LB4_2;
        public TextView LB5_2;
        public TextView LB6_2;
        public ImageButton button1;
        public ImageButton button2;
        public ImageButton button3;
        public ImageButton button4;
        public Button button23;
        public Button button13;
        public ImageButton button12;
        public RecyclerView recyclerView;

        public ImageView imageview1;
        public ImageView imageview2;
        public ImageView imageview3;

        public ImageView imageview4;

        public ConstraintLayout topImageParentView;
    }
    /**
     * Thirteen view types, matching the type numbers 0 to 12 that getView has branches for.
     */
    @Override
    public int getViewTypeCount() {
        return 13;
    }
}
