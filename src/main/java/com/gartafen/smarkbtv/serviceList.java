/*
 * Lists bookable items for one category and lets the user pick one to open its schedule. onCreate
 * reads the category key from the "staffID" extra and the full JSON from the "wholeJson" extra,
 * then builds one News row per item under element 1 of that array and hands the rows to a
 * serviceAdapter. Tapping a row stores that item's bkItemID in selectedIndex2ID and slides the go
 * button in; the go button passes that ID to scheduleList. processFinish can also rebuild rows
 * from a network response, and the three animation helpers move the go button horizontally by half
 * the screen width.
 */
package com.gartafen.smarkbtv;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class serviceList extends AppCompatActivity implements AsyncResponse,
		marketAdapter.customButtonListener {
	private static final String TAG = "servicetList";
	serviceAdapter adapter;
	SearchView user_search;
	MenuItem searchItem;
	public static final String EXTRA_MESSAGE = "com.newthinktank.myfristapp.message";
	String unm, pass, comeInString;
	Button goButton;
	ProgressDialog dialog;
	/**
	 * Holds the bkItemID of the tapped row; the go button acts only while it is non-empty.
	 */
	String selectedIndex2ID = "";
	int joinCount = 0;
	int mCartItemCount = 0, pageNum = 1;
	ArrayList<News> newsList;
	JSONArray jArray, jArrayOrg;
	TextView topic, textCartItemCount, headText1, headText2;
	RelativeLayout searchOptionView;
	/**
	 * Holds at most one list position, because each tap clears it before adding.
	 */
	ArrayList selectedStaffArray;
	ListView list;
	String selectedStaffID;
	float height, width;
	ImageView headIcon;
	private BottomNavigationView bottomNavigationView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Screen width is read before any animation runs, because the go button is offset by width
		// / 2.
		Display display = this.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float density = getResources().getDisplayMetrics().density;
		height = outMetrics.heightPixels;
		width = outMetrics.widthPixels;
		selectedStaffArray = new ArrayList();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_staff_list);
		Intent intent = getIntent();
		comeInString = intent.getStringExtra("staffID");
		try {
			 // If this parse fails, jArrayOrg stays as it was and the row-building loop below
			 // jumps to its catch.
			 jArrayOrg = new JSONArray(intent.getStringExtra("wholeJson"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		headText1 = findViewById(R.id.headText1);
		headText1.setText(intent.getStringExtra("name1"));
		headText2 = findViewById(R.id.headText2);
		headText2.setText(intent.getStringExtra("name2"));
		headIcon = findViewById(R.id.blogheadicon);
		SharedPreferences prefs= getSharedPreferences("Login", MODE_PRIVATE);
		// Header image URL, built as server link + "image/" + appID + "_bk_index_" + category key
		// + ".png".
		String headIconUrl = String.format(prefs.getString("severLink", "") + "image/"+ getString(R.string.appID) + "_bk_index_"
						+ comeInString + ".png");
		new LoadPhoto(headIcon).execute(headIconUrl);

		// A null key becomes "" so that it can still be passed to getJSONArray later.
		if (TextUtils.isEmpty(comeInString)) {
			comeInString = "";
		}
		SharedPreferences sp = getSharedPreferences("Login", MODE_PRIVATE);

		unm = sp.getString("Unm", "");
		pass = sp.getString("Psw", "");

		this.setProgressBarIndeterminateVisibility(true);

		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();
		handleIntent(getIntent());
		goButton = findViewById(R.id.goButton);

		goButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both checks must pass, so a tap whose bkItemID lookup failed leaves the button
				// doing nothing.
				if (selectedStaffArray.size() > 0
						&& selectedIndex2ID.length() > 0) {
					v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

					Intent intent = new Intent(serviceList.this,
							scheduleList.class);

					intent.putExtra("selectedIndex2ID", selectedIndex2ID);

					startActivity(intent);
					overridePendingTransition(R.anim.enter, R.anim.exit);
				}
			}
		});
		list = findViewById(R.id.staffList);
		list.setClickable(true);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg0, int position,
							long id) {
					arg0.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

				// Only the first selection slides the button in; later taps just replace the
				// stored position.
				if (selectedStaffArray.size() == 0) {
					buttomUpAndDown();
				}
				selectedStaffArray.clear();
				selectedStaffArray.add(position);

				try {
					// Uses the same path as the list build below, so a row's position maps to the
					// same JSON item, e.g. position 2 gives element 1 → [key] → item 2 → bkItemID.
					selectedIndex2ID = jArrayOrg.getJSONObject(1).getJSONArray(
							comeInString).getJSONObject(position).getString("bkItemID");

				} catch (JSONException e){
					e.printStackTrace();
				}
				if (selectedStaffArray.size() == 0) {
					buttomOut();
				}
			}
		});


		try {
			newsList = new ArrayList<News>();
			// Element 1 of the top-level array is an object keyed by category; its array for
			// comeInString supplies the rows.
			jArray = jArrayOrg.getJSONObject(1).getJSONArray(comeInString);
			
			for (int i = 0; i < jArray.length(); i++) {
				News news = new News();
				JSONObject jItemObject = jArray.getJSONObject(i);

				news.setItemDetail1(jItemObject.getString("bkCat2Name"));
				news.setItemDetail12(jItemObject.getString("bkCat3Name"));
				news.setItemDetail13(jItemObject.getString("remainCount"));
				news.setItemDetail23(jItemObject.getString("bookedCount"));
				String itemPrice="";
				// An empty bkPrice leaves the price text blank; otherwise it reads as "$" + price
				// + unit, e.g. "20" and "/hr" give "$20/hr".
				if (jItemObject.getString("bkPrice").length() > 0){
					itemPrice =String.format( "$" + jItemObject.getString("bkPrice")
									+jItemObject.getString("bkPriceUnit"));
				}
				news.setItemDetail2(itemPrice);
				
				// Each row image is named by its bkItemID under the server's image folder,
				// prefixed with appID + "_bk_".
				String imageUrl = String.format(prefs.getString("severLink", "")
						+ "image/"+ getString(R.string.appID) + "_bk_"
						+ jItemObject.getString("bkItemID") + ".png");
				news.setItemImage1(imageUrl);

				newsList.add(news);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			
		}
		// The adapter is created even when parsing failed, in which case it shows only the rows
		// added before the error.
		adapter = new serviceAdapter(getApplicationContext(),
				R.layout.row_service, newsList);
		list.setAdapter(adapter);


		// Runs last, because it needs goButton and width, both set above.
		Hidebuttom();

	}

	// Moves the go button out of view at once
	private void Hidebuttom() {
		// Start and end offsets are both width / 2 with zero duration, and fillAfter keeps that
		// shift, so the button sits half a screen to the right. For example, a width of 1080 gives
		// 540 px.
		TranslateAnimation animation = new TranslateAnimation(width / 2, width / 2, 0, 0);
		animation.setDuration(0);
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		goButton.startAnimation(animation);
	}

	// Slides the go button into view
	private void buttomUpAndDown() {
		// Moves from the width / 2 offset set by Hidebuttom back to 0 over 500 ms.
		TranslateAnimation animation = new TranslateAnimation(width / 2, 0, 0, 0);
		animation.setDuration(500);
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		goButton.startAnimation(animation);
	}

	// Slides the go button out of view
	private void buttomOut() {
		// The reverse of buttomUpAndDown: from 0 out to width / 2 over 500 ms.
		TranslateAnimation animation = new TranslateAnimation(0, width / 2, 0, 0);
		animation.setDuration(500);
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		goButton.startAnimation(animation);
	}

	@Override
	public void onButtonClickListner(int position, String value, String detainString,
					View buttonView) {
		Toast.makeText(this, "Button click " + value, Toast.LENGTH_SHORT).show();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Replaces the stored intent so that later getIntent calls see the new one.
		setIntent(intent);

		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			intent.getStringExtra(SearchManager.QUERY);
		}
	}

	protected boolean isAlwaysExpanded() {
		return false;
	}

	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);

	}

	public boolean onClose() {
		return false;
	}
	
	@Override
	public void processFinish(StringBuilder output, String MyPageName) {
		dialog.dismiss();
		if (output == null) {
			nonetwork();
		} else {
			if (MyPageName.equals("1")) {
				try {

					// Replaces jArrayOrg, so later row taps look up IDs in this response instead
					// of the "wholeJson" extra.
					jArrayOrg = new JSONArray(output.toString());
					JSONObject jObjectAll;
					// Element 10 is the header object and element 11 the row array. A response
					// without them goes to the catch, leaving the header and rows as they were.
					jObjectAll = jArrayOrg.getJSONObject(10);
					headText1.setText(jObjectAll.getString("staffName"));
					headText2.setText(jObjectAll.getString("staffDetail"));
					jArray = jArrayOrg.getJSONArray(11);
					for (int i = 0; i < jArray.length(); i++) {
						News news = new News();
						jObjectAll = jArray.getJSONObject(i);

						news.setItemDetail1(jObjectAll.getString("serviceDetail"));

						String itemPrice="";
						if (jObjectAll.getString("serviceDetail2").length() > 0){
							itemPrice =String.format( "$" + jObjectAll.getString("serviceDetail2")
									+jObjectAll.getString("serviceDetail3"));
						}
						news.setItemDetail2(itemPrice);

						String imageUrl = String.format(getSharedPreferences("Login", MODE_PRIVATE).getString("severLink", "")
										+ "image/" + jObjectAll.getString("serviceImage")
										+".png");

						news.setItemImage1(imageUrl);

						// Rows are appended to the existing newsList, which is not cleared first.
						newsList.add(news);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// A fresh adapter is set so the list redraws with the updated newsList.
				adapter = new serviceAdapter(getApplicationContext(),
						R.layout.row_service, newsList);

				list.setAdapter(adapter);
			} else if (MyPageName.equals("2")) {

			}

		}
	}
	
	public void nonetwork() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setMessage(R.string.nonetwork_word)
				.setPositiveButton(R.string.Close,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						}).setTitle(R.string.nonetwork_title).create();
		builder.show();
	}
	
}
