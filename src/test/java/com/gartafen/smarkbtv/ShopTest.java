/*
 * Exercises the shop under Robolectric: the item list with its search, category panel and tiles,
 * the item detail with its types, photos and add-on wizard, and adding to the cart. The static
 * helpers find views and wait for lists to reach a given row count. They also read texts and
 * dialogs, and reach private fields of SwipeRefreshLayout and FileProvider through reflection.
 * Test data lives in server-side JSON: signIn returns the member whose cart array the tests read,
 * and item() returns an item object whose edits show on the next load. Each test signs in, or acts
 * as a guest, before building its screen.
 */
package com.gartafen.smarkbtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.io.File;
import java.time.Duration;
import java.util.Date;
import java.util.Map;

import server.Shop;

/** The shop's list, search, categories, an item's detail, its variants and add-ons, and adding to the cart. */
public class ShopTest extends AppTestCase {

    /**
     * Waits for an exact row count rather than just a non-empty list, so it also works to wait
     * until a search or filter has narrowed the list. A count of 0 waits for an adapter with no
     * rows.
     */
    static ListView rows(Activity screen, int count) {
        ListView list = screen.findViewById(R.id.marketListView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    /**
     * Builds an unrecycled row from the adapter, so its views show only that position's data even
     * when nothing is laid out.
     */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String title(Activity screen) {
        return ((Toolbar) screen.findViewById(R.id.toolbar2)).getTitle().toString();
    }

    /**
     * Returns the badge text only while the badge is visible, and empty text otherwise.
     */
    static String badge(Activity screen) {
        TextView badge = screen.findViewById(R.id.cart_badge);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    /** The view of a cell of a horizontal list, once the list is laid out. */
    static View cell(Activity screen, int listId, int position) {
        // A RecyclerView has view holders only for laid-out positions, so the main looper is idled
        // for 50 ms first. A position that still is not laid out gives null.
        RecyclerView cells = screen.findViewById(listId);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        RecyclerView.ViewHolder holder = cells.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    static void tapTile(Activity screen, int position) {
        cell(screen, R.id.typelist, position).performClick();
    }

    /**
     * Returns an empty string when the cell is missing, so a waitFor condition can poll it without
     * a NullPointerException.
     */
    static String tile(Activity screen, int position) {
        View tile = cell(screen, R.id.typelist, position);
        return tile == null ? "" : text(tile, R.id.tvAnimalName3);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Pulls the list down: the listener that the screen gave its SwipeRefreshLayout. */
    static void pullToRefresh(Activity screen) throws Exception {
        // mListener is private, so reflection reads it, and onRefresh is then called directly
        // without any touch gesture.
        SwipeRefreshLayout layout = screen.findViewById(R.id.activity_main_swipe_refresh_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** FileProvider keeps the files folder of the first app it served, while each test has a folder of its own. */
    static void forgetSharedFolder() throws Exception {
        // sCache is static, so clearing it makes FileProvider build its paths again from this
        // test's files folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Waits until the latest dialog is an AlertDialog that is showing, then returns that dialog.
     * Calling it again returns the same dialog until another one opens.
     */
    static AlertDialog awaitDialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The title is looked up by AppCompat's alertTitle id; messageOf below uses the platform's
     * message id.
     */
    static String titleOf(Dialog dialog) {
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    static String messageOf(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** A visitor who has not signed in. */
    void guest() {
        // Only the server link is stored, with no member data, which is how these tests represent
        // a visitor who has not signed in.
        prefs().edit().putString("severLink", severLink()).commit();
    }

    JSONArray cart(JSONObject member) {
        // A member with no cart gives a new empty array, so length checks read 0 instead of
        // failing.
        return member.optJSONArray("cart") == null ? new JSONArray() : member.optJSONArray("cart");
    }

    JSONObject item(String itemID) throws Exception {
        // Returns the item's JSON from the test server. Tests edit it in place to change what the
        // screens load next.
        return Shop.item(server, itemID);
    }

    static marketItemDetail detail(String itemID) {
        // The detail screen takes the item ID in the extra name1. It counts as ready once
        // textView27, which shows the name, has text.
        marketItemDetail screen = Robolectric.buildActivity(marketItemDetail.class,
                new Intent().putExtra("name1", itemID)).setup().get();
        waitFor(() -> ((TextView) screen.findViewById(R.id.textView27)).getText().length() > 0);
        return screen;
    }

    static void tapChip(marketItemDetail screen, int position) {
        cell(screen, R.id.rvAnimals, position).performClick();
    }

    @Test
    public void theListShowsTwoItemsARowWithTheTitleCartBadgeAndCategoryTiles() throws Exception {
        JSONObject amy = signIn("85291234567", "Amy");
        amy.put("cart", new JSONArray().put(new JSONObject().put("lineId", 1).put("itemId", "3").put("variant", "Standard")
                .put("qty", 2).put("price", "120").put("addons", "")));
        marketList screen = Robolectric.buildActivity(marketList.class).setup().get();
        // Each row shows two items, itemDetail1 and itemDetail1_2. Row 3 hides its second cell,
        // mother2View.
        ListView list = rows(screen, 4);

        assertEquals("Smart Salon Shop", title(screen));
        // One line of quantity 2 gives a badge of 2, so the badge counts quantity, not lines.
        assertEquals("2", badge(screen));
        View first = row(list, 0);
        assertEquals("Shampoo", text(first, R.id.itemDetail1));
        assertEquals("HK$", text(first, R.id.itemCurr));
        assertEquals("80", text(first, R.id.price1));
        // A price of 80 against the HK$100 shown for the same item in the detail test is the 20%
        // off shown here.
        assertEquals("20% off", text(first, R.id.itemDetail2));
        assertEquals("Hair mask", text(first, R.id.itemDetail1_2));
        assertEquals(View.INVISIBLE, first.findViewById(R.id.itemDetail2_2).getVisibility());
        assertEquals(View.GONE, row(list, 3).findViewById(R.id.mother2View).getVisibility());
        assertEquals("All", tile(screen, 0));
        assertEquals("Events", tile(screen, 3));

        ((View) screen.findViewById(R.id.cart_badge).getParent()).performClick();
        // The parent view of the badge is the tappable cart icon, and tapping it opens marketCart.
        assertEquals(marketCart.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pullingTheListDownLoadsItAgain() throws Exception {
        signIn("85291234567", "Amy");
        marketList screen = Robolectric.buildActivity(marketList.class).setup().get();
        ListView list = rows(screen, 4);

        // Renaming the item on the server between loads shows whether the refresh fetches the list
        // again instead of reusing the first result.
        item("1").put("name", "Mild shampoo");
        pullToRefresh(screen);

        waitFor(() -> text(row(list, 0), R.id.itemDetail1).equals("Mild shampoo"));
    }

    @Test
    public void aSearchFromTheToolbarListsTheItemsThatMatch() {
        guest();
        marketList screen = Robolectric.buildActivity(marketList.class).setup().get();
        rows(screen, 4);

        SearchView search = (SearchView) ((Toolbar) screen.findViewById(R.id.toolbar2)).getMenu().findItem(R.id.search_id).getActionView();
        // Passing true submits the query. No item matches 100%, so the list empties before the
        // next query.
        search.setQuery("100%", true);
        rows(screen, 0);
        // Upper-case MASK still finds Hair mask, so matching ignores case. The single row pairs it
        // with Gift set.
        search.setQuery("MASK", true);

        ListView list = rows(screen, 1);
        assertEquals("Hair mask", text(row(list, 0), R.id.itemDetail1));
        assertEquals("Gift set", text(row(list, 0), R.id.itemDetail1_2));
    }

    @Test
    public void theCategoryPanelPicksACategoryAndASubCategory() {
        guest();
        marketList screen = Robolectric.buildActivity(marketList.class).setup().get();
        rows(screen, 4);
        Toolbar toolbar = screen.findViewById(R.id.toolbar2);
        View panel = screen.findViewById(R.id.searchOptionView);
        ListView categories = screen.findViewById(R.id.searchOptionListView1);
        ListView subs = screen.findViewById(R.id.searchOptionListView2);

        // Running the search menu item's action shows the category panel.
        toolbar.getMenu().performIdentifierAction(R.id.search_id, 0);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(4, categories.getAdapter().getCount());
        assertEquals("Hair care", text(row(categories, 1), R.id.searchOptionName));
        // Picking Hair care hides the panel and filters the list to its two items, shown in one
        // row.
        categories.performItemClick(row(categories, 1), 1, 1);

        ListView list = rows(screen, 1);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals("Shampoo", text(row(list, 0), R.id.itemDetail1));
        assertEquals("Hair mask", text(row(list, 0), R.id.itemDetail1_2));
        // The title is the category, a space, then the sub-category, which is empty here. Gifts
        // Accessories further down follows the same pattern.
        assertEquals("Hair care ", title(screen));

        toolbar.getMenu().performIdentifierAction(R.id.search_id, 0);
        // searchShow on row 2, Gifts, fills the second list with its two sub-categories.
        row(categories, 2).findViewById(R.id.searchShow).performClick();
        assertEquals(2, subs.getAdapter().getCount());
        assertEquals("Accessories", text(row(subs, 1), R.id.searchOptionName2));
        subs.performItemClick(row(subs, 1), 1, 1);

        waitFor(() -> text(row(list, 0), R.id.itemDetail1).equals("Hair clip"));
        // With only one item in the row, its second cell is gone.
        assertEquals(View.GONE, row(rows(screen, 1), 0).findViewById(R.id.mother2View).getVisibility());
        assertEquals("Gifts Accessories", title(screen));
    }

    @Test
    public void tilesPickACategoryThenASubCategoryAndBackStepsOutOneAtATime() {
        guest();
        marketList screen = Robolectric.buildActivity(marketList.class).setup().get();
        rows(screen, 4);

        // Tile 1 is Hair care. After the tap the tiles switch to its sub-categories, with
        // Treatment at position 1.
        tapTile(screen, 1);
        rows(screen, 1);
        waitFor(() -> tile(screen, 1).equals("Treatment"));
        tapTile(screen, 1);
        ListView list = rows(screen, 1);
        waitFor(() -> text(row(list, 0), R.id.itemDetail1).equals("Hair mask"));
        assertEquals("Hair care Treatment", title(screen));

        // Each back press drops one level. The first drops the sub-category, so Hair mask returns
        // as the second item of the Hair care row; the second drops the category. Only at the top
        // level does back finish the screen.
        screen.onBackPressed();
        waitFor(() -> text(row(list, 0), R.id.itemDetail1_2).equals("Hair mask"));
        assertEquals("Hair care ", title(screen));
        screen.onBackPressed();
        rows(screen, 4);
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void addingFromTheListPutsOneInTheCartAndASecondTapSaysItIsThere() throws Exception {
        JSONObject amy = signIn("85291234567", "Amy");
        marketList screen = Robolectric.buildActivity(marketList.class).setup().get();
        ListView list = rows(screen, 4);

        row(list, 0).findViewById(R.id.postToMap).performClick();
        AlertDialog added = awaitDialog();
        assertEquals("Added to cart", titleOf(added));
        assertEquals("1", badge(screen));
        assertEquals("{\"lineId\":1,\"itemId\":\"1\",\"variant\":\"250 ml\",\"qty\":1,\"price\":\"80\",\"addons\":\"\"}",
                cart(amy).getJSONObject(0).toString());
        added.dismiss();

        // A second add of the same item keeps one line and shows a question instead. Its negative
        // button opens the cart once the main looper runs.
        row(list, 0).findViewById(R.id.postToMap).performClick();
        AlertDialog had = awaitDialog();
        assertEquals("This item is already in your cart.", messageOf(had));
        assertEquals(1, cart(amy).length());
        had.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(marketCart.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anItemOutOfStockIsNotAdded() throws Exception {
        JSONObject amy = signIn("85291234567", "Amy");
        marketList screen = Robolectric.buildActivity(marketList.class).setup().get();
        ListView list = rows(screen, 4);
        assertEquals("Hair clip", text(row(list, 1), R.id.itemDetail1_2));

        // addToCart1_2 adds the row's second item, Hair clip, which is out of stock.
        row(list, 1).findViewById(R.id.addToCart1_2).performClick();

        AlertDialog refused = awaitDialog();
        assertEquals("Not added", titleOf(refused));
        assertEquals("Sorry, this item is out of stock.", messageOf(refused));
        assertEquals(0, cart(amy).length());
    }

    @Test
    public void sharingAnItemOpensTheShareChooserWithItsImage() throws Exception {
        guest();
        // Without this, the shared URI would still point into the folder of an earlier test.
        forgetSharedFolder();
        marketList screen = Robolectric.buildActivity(marketList.class).setup().get();
        ListView list = rows(screen, 4);
        // getChildAt needs laid-out rows, unlike row(), so the looper is idled first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));

        list.getChildAt(0).findViewById(R.id.addToCart2_2).performClick();

        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The URI uses the fileprovider authority and the shared path, and the jpeg written to the
        // files folder must not be empty.
        assertEquals("content://com.gartafen.smarkbtv.fileprovider/shared/temporary_file.jpg",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue(new File(screen.getFilesDir(), "temporary_file.jpg").length() > 0);
    }

    @Test
    public void anItemOpensWithItsTextsPricesTypesAndPhotosThatSwipe() throws Exception {
        JSONObject amy = signIn("85291234567", "Amy");
        amy.put("cart", new JSONArray().put(new JSONObject().put("lineId", 1).put("itemId", "3").put("variant", "Standard")
                .put("qty", 1).put("price", "120").put("addons", "")));
        marketList list = Robolectric.buildActivity(marketList.class).setup().get();
        // addToCart3 on row 0 opens the detail of item 1, passing its ID as name1.
        row(rows(list, 4), 0).findViewById(R.id.addToCart3).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals("1", open.getStringExtra("name1"));

        marketItemDetail screen = Robolectric.buildActivity(marketItemDetail.class, open).setup().get();
        waitFor(() -> ((TextView) screen.findViewById(R.id.textView27)).getText().length() > 0);
        assertEquals("Shampoo", text(screen, R.id.textView27));
        assertEquals("HK$80", text(screen, R.id.textView30));
        assertEquals("HK$100", text(screen, R.id.textView28));
        assertEquals("20% off", text(screen, R.id.textView31));
        assertEquals("Salon formula", text(screen, R.id.textView29));
        assertEquals("Pick up at the salon or delivery in 3 days.", text(screen, R.id.textView42));
        assertEquals("1", badge(screen));
        // The types list rvAnimals holds the two types of item 1; the second is 500 ml.
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.rvAnimals)).getAdapter().getItemCount());
        assertEquals("500 ml", text(cell(screen, R.id.rvAnimals, 1), R.id.itemTypeName));

        View photos = screen.findViewById(R.id.topView);
        assertEquals(0, screen.photoIndex);
        // A press at x 300 released at x 100 is a 200-pixel swipe to the left, and it moves to the
        // next photo; the reverse swipe returns to photo 0. The one-second idle lets delayed work
        // on the main looper finish before photoIndex is read.
        photos.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 50, 0));
        photos.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 50, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, screen.photoIndex);
        photos.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0));
        photos.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 300, 50, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, screen.photoIndex);
    }

    @Test
    public void anItemWithoutPhotosOpensAndTakesASwipeAndTheMenuKey() throws Exception {
        signIn("85291234567", "Amy");
        // With noOfImage set to 0, the swipe must leave photoIndex at 0 and the menu key must not
        // close the screen.
        item("3").put("noOfImage", "0");
        marketItemDetail screen = detail("3");
        waitFor(() -> ((RecyclerView) screen.findViewById(R.id.rvAnimals)).getAdapter() != null);
        assertEquals("Hair mask", text(screen, R.id.textView27));
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.rvAnimals)).getAdapter().getItemCount());

        View photos = screen.findViewById(R.id.topView);
        photos.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 50, 0));
        photos.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 50, 0));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, screen.photoIndex);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aTypeMustBePickedThenItIsAddedAndATypeSoldOutIsRefused() throws Exception {
        JSONObject amy = signIn("85291234567", "Amy");
        marketItemDetail screen = detail("1");

        screen.findViewById(R.id.addToCartButton).performClick();
        // Adding with no type tapped is refused. awaitDialog then returns that same dialog again,
        // and it is dismissed.
        assertEquals("Please choose a type first.", messageOf(awaitDialog()));
        awaitDialog().dismiss();

        tapChip(screen, 0);
        screen.findViewById(R.id.addToCartButton).performClick();
        AlertDialog added = awaitDialog();
        assertEquals("Added to cart", titleOf(added));
        assertEquals("250 ml", cart(amy).getJSONObject(0).getString("variant"));
        assertEquals("1", badge(screen));
        added.dismiss();

        // Tapping the second type, 500 ml, changes the price shown to 140. That type is sold out,
        // so the cart keeps its one line.
        tapChip(screen, 1);
        assertEquals("HK$140", text(screen, R.id.textView30));
        screen.findViewById(R.id.addToCartButton).performClick();
        assertEquals("Sorry, this item is out of stock.", messageOf(awaitDialog()));
        assertEquals(1, cart(amy).length());
    }

    @Test
    public void buyNowAsksAGuestToSignInAndTakesAMemberToTheCart() throws Exception {
        guest();
        marketItemDetail guest = detail("3");
        // A guest is sent to member_Join. A member's buy now adds the item and then opens the
        // cart, and the test waits for that start because it may come later.
        guest.findViewById(R.id.buyNowButton).performClick();
        assertEquals(member_Join.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        JSONObject amy = signIn("85291234567", "Amy");
        marketItemDetail screen = detail("3");
        screen.findViewById(R.id.buyNowButton).performClick();

        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(marketCart.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("3", cart(amy).getJSONObject(0).getString("itemId"));
    }

    @Test
    public void theAddOnWizardTakesEachClassWithItsOptionsAndAddsThemToTheLine() throws Exception {
        JSONObject amy = signIn("85291234567", "Amy");
        marketItemDetail screen = detail("2");
        View wizard = screen.findViewById(R.id.selectAddOnParent);
        ListView addOns = screen.findViewById(R.id.addonList);

        // Item 2 has add-ons, so adding opens the wizard on its first class instead of adding
        // straight away.
        screen.findViewById(R.id.addToCartButton).performClick();
        assertEquals(View.VISIBLE, wizard.getVisibility());
        assertEquals("Add a card", text(wizard, R.id.textView15));
        // button37 picks row 0 of the card class, and once it is picked, that row's button36 is
        // gone. postToMap2 steps forward and backToMap2 steps back.
        row(addOns, 0).findViewById(R.id.button37).performClick();
        assertEquals(View.GONE, row(addOns, 0).findViewById(R.id.button36).getVisibility());
        screen.findViewById(R.id.postToMap2).performClick();
        assertEquals("Choose the wrapping", text(wizard, R.id.textView15));
        screen.findViewById(R.id.backToMap2).performClick();
        assertEquals("Add a card", text(wizard, R.id.textView15));
        screen.findViewById(R.id.postToMap2).performClick();

        // button36 on the wrapping row opens its option panel. Pressing button36 in the option row
        // changes its value from Red to Gold.
        row(addOns, 0).findViewById(R.id.button36).performClick();
        View optionPanel = screen.findViewById(R.id.aooParent);
        ListView options = screen.findViewById(R.id.addonList2);
        assertEquals(View.VISIBLE, optionPanel.getVisibility());
        assertEquals("Red", text(row(options, 0), R.id.addonlb2));
        row(options, 0).findViewById(R.id.button36).performClick();
        assertEquals("Gold", text(row(options, 0), R.id.addonlb2));
        screen.findViewById(R.id.aooBackButton).performClick();
        assertEquals(View.GONE, optionPanel.getVisibility());
        row(addOns, 0).findViewById(R.id.button37).performClick();
        // The picked wrapping row now reads Paper Gold. The last step adds the line with both
        // add-ons, at the price of 315 that the test expects for them.
        assertEquals("Paper Gold", text(row(addOns, 0), R.id.addonlb1));
        screen.findViewById(R.id.postToMap2).performClick();

        assertEquals("Added to cart", titleOf(awaitDialog()));
        assertEquals(View.GONE, wizard.getVisibility());
        JSONObject line = cart(amy).getJSONObject(0);
        assertEquals("Birthday card, Paper (Colour: Gold)", line.getString("addons"));
        assertEquals("315", line.getString("price"));
    }

    @Test
    public void theWizardDoesNotGoOnWhileAClassHasFewerPicksThanItsMinimum() throws Exception {
        JSONObject amy = signIn("85291234567", "Amy");
        marketItemDetail screen = detail("2");
        View wizard = screen.findViewById(R.id.selectAddOnParent);

        screen.findViewById(R.id.addToCartButton).performClick();
        // The card class is left with no pick and the wizard still moves on, so that class allows
        // none. The wrapping class, left empty, keeps the wizard where it is.
        screen.findViewById(R.id.postToMap2).performClick();
        assertEquals("Choose the wrapping", text(wizard, R.id.textView15));
        screen.findViewById(R.id.postToMap2).performClick();

        assertEquals(View.VISIBLE, wizard.getVisibility());
        assertEquals("Choose the wrapping", text(wizard, R.id.textView15));
        assertEquals(0, cart(amy).length());
    }

    @Test
    public void outsideTheOrderHoursNothingIsAdded() throws Exception {
        JSONObject amy = signIn("85291234567", "Amy");
        // The Hmm pattern gives the hour then the minutes, so 9:05 becomes 905 and 23:10 becomes
        // 2310. Before 23:00 the window 2300-2359 is still ahead, and from 23:00 the window
        // 100-200 is already past, so the current time falls outside the order hours either way.
        int now = Integer.parseInt(new SimpleDateFormat("Hmm").format(new Date()));
        item("3").put("orderTime", now < 2300 ? "2300-2359" : "100-200");
        marketItemDetail screen = detail("3");

        screen.findViewById(R.id.addToCartButton).performClick();

        AlertDialog closed = awaitDialog();
        assertEquals("Not taking orders now", titleOf(closed));
        assertEquals(now < 2300 ? "Order hours:2300-2359" : "Order hours:100-200", messageOf(closed));
        assertEquals(0, cart(amy).length());
    }
}
