/*
 * Exercises the events screen with list, tile, title and dialog helpers borrowed from ShopTest.
 * Tests stage data through the server or Shop.item and start the screen with or without a
 * signed-in member. They then check rows, the title, the cart badge and the intents the screen
 * starts. The last test opens the event passed in from the home screen.
 */
package com.gartafen.smarkbtv;

import static com.gartafen.smarkbtv.ShopTest.awaitDialog;
import static com.gartafen.smarkbtv.ShopTest.badge;
import static com.gartafen.smarkbtv.ShopTest.pullToRefresh;
import static com.gartafen.smarkbtv.ShopTest.row;
import static com.gartafen.smarkbtv.ShopTest.rows;
import static com.gartafen.smarkbtv.ShopTest.tapTile;
import static com.gartafen.smarkbtv.ShopTest.text;
import static com.gartafen.smarkbtv.ShopTest.tile;
import static com.gartafen.smarkbtv.ShopTest.title;
import static com.gartafen.smarkbtv.ShopTest.titleOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;

import server.Shop;

/** The events (the shop's items drawn as events), their search and categories, and the event tapped at home. */
public class EventTest extends AppTestCase {

    private eventList open() {
        // Stores the server link before launch; tests that sign in build the screen without this
        // step.
        prefs().edit().putString("severLink", severLink()).commit();
        return Robolectric.buildActivity(eventList.class).setup().get();
    }

    @Test
    public void theEventsAreListedAndPullingDownLoadsThemAgain() throws Exception {
        eventList screen = open();
        ListView list = rows(screen, 4);
        assertEquals("Smart Salon Shop", title(screen));
        assertEquals("Back massage", text(row(list, 3), R.id.itemDetail1));
        assertEquals("2099-01-20 15:00", text(row(list, 3), R.id.itemDetail3));

        // Changes item 21's line2 on the server; row 3's third detail should follow after a pull.
        Shop.item(server, "21").put("line2", "2099-01-21 15:00");
        pullToRefresh(screen);

        waitFor(() -> text(row(list, 3), R.id.itemDetail3).equals("2099-01-21 15:00"));
    }

    @Test
    public void aSearchFromTheToolbarListsTheEventsThatMatch() {
        eventList screen = open();
        rows(screen, 4);

        ((SearchView) ((Toolbar) screen.findViewById(R.id.toolbar2)).getMenu().findItem(R.id.search_id).getActionView())
                .setQuery("massage", true);

        // Submitting the query narrows the list to its one match, and the title echoes the query.
        assertEquals("Back massage", text(row(rows(screen, 1), 0), R.id.itemDetail1));
        assertEquals("massage in  ", title(screen));
    }

    @Test
    public void theCategoryBarPicksACategoryThenASubCategoryAndBackStepsOut() {
        eventList screen = open();
        rows(screen, 4);

        // Tile 3 picks a category, which leaves two rows, and its sub-categories then fill the
        // tiles.
        tapTile(screen, 3);
        ListView list = rows(screen, 2);
        assertEquals("Haircut with Amy", text(row(list, 0), R.id.itemDetail1));
        waitFor(() -> tile(screen, 1).equals("Massage"));
        tapTile(screen, 1);
        waitFor(() -> text(row(rows(screen, 1), 0), R.id.itemDetail1).equals("Back massage"));
        assertEquals("Events Massage", title(screen));

        // Each back widens the list one level, from sub-category to category to all events. With
        // nothing left to step out of, back finishes the screen.
        screen.onBackPressed();
        rows(screen, 2);
        screen.onBackPressed();
        rows(screen, 4);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anEventIsAddedToTheCart() throws Exception {
        JSONObject amy = signIn("85291234567", "Amy");
        eventList screen = Robolectric.buildActivity(eventList.class).setup().get();
        ListView list = rows(screen, 4);

        // postToMap on row 3 adds item 21 to the signed-in member's cart and raises the badge to
        // 1.
        row(list, 3).findViewById(R.id.postToMap).performClick();

        assertEquals("Added to cart", titleOf(awaitDialog()));
        assertEquals("1", badge(screen));
        assertEquals("21", amy.getJSONArray("cart").getJSONObject(0).getString("itemId"));
    }

    @Test
    public void sharingAnEventOpensTheShareChooserWithItsImage() throws Exception {
        ShopTest.forgetSharedFolder();
        eventList screen = open();
        ListView list = rows(screen, 4);
        // Idles briefly so the list has laid out its children, since the share is tapped on
        // getChildAt(0) rather than on a fresh getView row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));

        list.getChildAt(0).findViewById(R.id.backToMap).performClick();

        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content://com.gartafen.smarkbtv.fileprovider/shared/temporary_file.jpg",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        // The image is written to the app's files directory before sharing, so that file must not
        // be empty.
        assertTrue(new File(screen.getFilesDir(), "temporary_file.jpg").length() > 0);
    }

    @Test
    public void anEventOpensItsDetail() {
        eventList screen = open();
        ListView list = rows(screen, 4);

        // addToCart3_2 on row 2 opens that event's item detail, passing its item ID as name1.
        row(list, 2).findViewById(R.id.addToCart3_2).performClick();

        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(marketItemDetail.class.getName(), open.getComponent().getClassName());
        assertEquals("12", open.getStringExtra("name1"));
    }

    @Test
    public void theEventTappedOnTheHomeScreenOpens() {
        prefs().edit().putString("severLink", severLink()).commit();
        eventList screen = Robolectric.buildActivity(eventList.class,
                new Intent().putExtra("comeInToIndex2ID", "11")).setup().get();
        rows(screen, 4);

        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(marketItemDetail.class.getName(), open.getComponent().getClassName());
        marketItemDetail detail = Robolectric.buildActivity(marketItemDetail.class, open).setup().get();
        waitFor(() -> ((TextView) detail.findViewById(R.id.textView27)).getText().toString().equals("Haircut with Amy"));
    }
}
