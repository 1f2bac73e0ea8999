/*
 * Tests the feed, likes, comments and video screens against the "posts" data held by the test
 * server. Each screen is built with Robolectric and waited on until its list loads. Rows are then
 * built from the adapter so their text can be read and their buttons clicked. Assertions check
 * both what a row shows and what changed in server.data, which tests also edit in place before
 * reopening a screen.
 */
package com.gartafen.smarkbtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The shop's posts, likes, comments and videos. */
public class PostTest extends AppTestCase {

    private static feedsList openFeeds(Intent intent) {
        // setup() runs the activity through resume, and the wait below needs at least one post, so
        // callers can read rows as soon as this returns.
        feedsList screen = Robolectric.buildActivity(feedsList.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.feedList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return screen;
    }

    private static feedsComment openComments(String blogID) {
        // The comments page picks its post from the "feedID" extra; it waits only for the adapter,
        // because a post may have no comments.
        feedsComment screen = Robolectric.buildActivity(feedsComment.class, new Intent().putExtra("feedID", blogID)).setup().get();
        ListView list = screen.findViewById(R.id.feedList);
        waitFor(() -> list.getAdapter() != null);
        return screen;
    }

    /** A row of a list as the list shows it. */
    private static View row(ListView list, int position) {
        // Passing a null convertView builds a new view from the adapter's current data. Clicks on
        // it run the row's listeners even though it is not one of the list's drawn children.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private JSONObject blog(int index) throws Exception {
        // Returns the live server object for the post at that position, so tests can both check it
        // and change it.
        return server.data.getJSONObject("posts").getJSONArray("blogs").getJSONObject(index);
    }

    @Test
    public void theFeedListsThePostsAndScrollsToTheOneItIsOpenedOn() throws Exception {
        signIn("85291234567", "Amy");
        feedsList screen = openFeeds(new Intent().putExtra("comeInBlogID", "3"));
        ListView list = screen.findViewById(R.id.feedList);

        // The feed holds all three posts in server order. The first has one comment, a "Book now"
        // action and no video, while the second has a video button.
        assertEquals(3, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("Our new season menu is out. Book a cut this week and get a free treatment.", text(first, R.id.headText2));
        assertEquals("Posted on 2026-12-01 10:00", text(first, R.id.headText3));
        assertEquals("1", text(first, R.id.commentCount));
        assertEquals("Book now", text(first, R.id.goViewButton));
        assertEquals(View.GONE, first.findViewById(R.id.videoButton).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.videoButton).getVisibility());
        // Opened with "comeInBlogID" "3", the list smooth-scrolls to position 2, the third post.
        waitFor(() -> shadowOf(list).getSmoothScrolledPosition() == 2);
    }

    @Test
    public void aLikeIsKeptOnTheServerAndCountedAndAnUnlikeTakesItBack() throws Exception {
        signIn("85291234567", "Amy");
        ListView list = openFeeds(new Intent()).findViewById(R.id.feedList);
        // The text colour is read from a row the list actually laid out, so the test waits until
        // the list has children.
        waitFor(() -> list.getChildCount() > 0);
        TextView shown = list.getChildAt(0).findViewById(R.id.likeButton); // not liked by Amy
        // A post the member has not liked shows its like text in Black.
        assertEquals(list.getContext().getColor(R.color.Black), shown.getCurrentTextColor());
        View post = row(list, 1);
        assertEquals("1", text(post, R.id.likeCount));

        // The row changes its count and activated state as soon as it is clicked, while the
        // server's likes array reaches 2 only later, hence the wait.
        post.findViewById(R.id.likeButton).performClick();
        assertEquals("2", text(post, R.id.likeCount));
        assertTrue(post.findViewById(R.id.likeButton).isActivated());
        waitFor(() -> likes(1).length() == 2);
        // Reopening the feed shows the like as activated, so the state comes from the server and
        // not only from the clicked row.
        ListView reloaded = openFeeds(new Intent()).findViewById(R.id.feedList);
        assertTrue(row(reloaded, 1).findViewById(R.id.likeButton).isActivated());

        // A second click takes the like back, and the one like left is the other account's.
        post.findViewById(R.id.likeButton).performClick();
        assertEquals("1", text(post, R.id.likeCount));
        assertFalse(post.findViewById(R.id.likeButton).isActivated());
        waitFor(() -> likes(1).length() == 1);
        assertEquals("85290000001", likes(1).optString(0));
    }

    private JSONArray likes(int index) {
        // Turns the checked JSON exception into an AssertionError, so likes can be called inside
        // the waitFor lambdas.
        try {
            return blog(index).getJSONArray("likes");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aGuestWhoLikesIsSentToSignInAndNothingIsCounted() throws Exception {
        // Only the server link is stored and nobody is signed in, so the feed treats the user as a
        // guest.
        prefs().edit().putString("severLink", severLink()).commit();
        feedsList screen = openFeeds(new Intent());
        ListView list = screen.findViewById(R.id.feedList);
        View post = row(list, 0);

        post.findViewById(R.id.likeButton).performClick();

        // A guest's like opens member_Join instead, and the count stays 0 both on the row and on
        // the server.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(member_Join.class.getName(), next.getComponent().getClassName());
        assertEquals("0", text(post, R.id.likeCount));
        assertEquals(0, likes(0).length());
    }

    @Test
    public void aPostsActionButtonOpensTheScreenItNames() throws Exception {
        signIn("85291234567", "Amy");
        feedsList screen = openFeeds(new Intent());
        ListView list = screen.findViewById(R.id.feedList);

        row(list, 0).findViewById(R.id.goViewButton).performClick();
        Intent booking = shadowOf(screen).getNextStartedActivity();
        assertEquals(scheduleList.class.getName(), booking.getComponent().getClassName());
        // The booking action passes its target ID, "11", as the selectedIndex2ID extra to
        // scheduleList.
        assertEquals("11", booking.getStringExtra("selectedIndex2ID"));

        row(list, 2).findViewById(R.id.goViewButton).performClick();
        assertEquals(marketList.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Changing the third post's action to goWebsite with a URL before reloading makes its
        // button send ACTION_VIEW with that URL.
        blog(2).put("blogGoViewName", "goWebsite").put("blogGoViewVar", "https://example.com/gift-sets");
        ListView reloaded = openFeeds(new Intent()).findViewById(R.id.feedList);
        row(reloaded, 2).findViewById(R.id.goViewButton).performClick();
        // The reloaded list's context is the new feedsList activity, so its started intents are
        // read from that screen and not from the first one.
        Intent web = shadowOf((feedsList) reloaded.getContext()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.com/gift-sets", web.getDataString());
    }

    @Test
    public void sharingAPostOffersItsImageToOtherApps() throws Exception {
        signIn("85291234567", "Amy");
        feedsList screen = openFeeds(new Intent());
        ListView list = screen.findViewById(R.id.feedList);

        row(list, 0).findViewById(R.id.shareButton).performClick();

        // Share starts a chooser that wraps an ACTION_SEND intent; the inner intent carries the
        // image as a content Uri in EXTRA_STREAM.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());
        // read() returns -1 on an empty stream, so reading at least one byte shows the shared
        // image has content.
        assertTrue(screen.getContentResolver().openInputStream(image).read() >= 0);
    }

    @Test
    public void aPostsVideoPlaysInTheEmbedPage() throws Exception {
        signIn("85291234567", "Amy");
        feedsList screen = openFeeds(new Intent());
        ListView list = screen.findViewById(R.id.feedList);

        row(list, 1).findViewById(R.id.videoButton).performClick();
        Intent video = shadowOf(screen).getNextStartedActivity();
        assertEquals(feedsYoutube.class.getName(), video.getComponent().getClassName());

        feedsYoutube player = Robolectric.buildActivity(feedsYoutube.class, video).setup().get();
        WebView web = player.findViewById(R.id.youtubeView);
        // The video screen loads the post's video as an embed URL in its WebView.
        assertEquals("https://www.youtube.com/embed/M7lc1UVf-VE", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aMemberCommentsAndTheCommentIsListed() throws Exception {
        signIn("85291234567", "Amy");
        feedsList screen = openFeeds(new Intent());
        ListView feed = screen.findViewById(R.id.feedList);
        row(feed, 0).findViewById(R.id.commentButton).performClick();
        Intent comments = shadowOf(screen).getNextStartedActivity();
        // The comment button passes the post's ID, "1", as the feedID extra.
        assertEquals("1", comments.getStringExtra("feedID"));

        feedsComment page = Robolectric.buildActivity(feedsComment.class, comments).setup().get();
        ListView list = page.findViewById(R.id.feedList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("Can't wait to try it!", text(row(list, 0), R.id.headText2));

        ((EditText) page.findViewById(R.id.commentInput)).setText("Tom & Jerry");
        page.findViewById(R.id.sendComment).performClick();

        // After sending, the list reloads with the new comment last. It shows the member's name,
        // the input is cleared and the server holds the text as the post's second comment.
        waitFor(() -> list.getAdapter().getCount() == 2);
        View mine = row(list, 1);
        assertEquals("Amy", text(mine, R.id.headText1));
        assertEquals("Tom & Jerry", text(mine, R.id.headText2));
        assertEquals("", ((EditText) page.findViewById(R.id.commentInput)).getText().toString());
        assertEquals("Tom & Jerry", blog(0).getJSONArray("comments").getJSONObject(1).getString("detail"));
    }

    @Test
    public void anEmptyCommentIsNotSent() throws Exception {
        signIn("85291234567", "Amy");
        feedsComment page = openComments("1");

        // The latest dialog is kept so the test can tell whether sending opened any new one.
        Dialog loaded = ShadowDialog.getLatestDialog();

        page.findViewById(R.id.sendComment).performClick();

        // sending shows a progress dialog, then the answer's
        assertSame(loaded, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aMemberDeletesAnOwnCommentAfterConfirming() throws Exception {
        JSONObject amy = signIn("85291234567", "Amy");
        // Adds a second comment, ID 7, carrying the signed-in member's memberId, so the page
        // treats it as the member's own and offers to delete it.
        blog(0).getJSONArray("comments").put(new JSONObject().put("blogActID", "7").put("account", "85291234567")
                .put("memberId", amy.getString("memberId")).put("name", "Amy").put("time", "2026-12-03 10:00").put("detail", "Typo"));
        feedsComment page = openComments("1");
        ListView list = page.findViewById(R.id.feedList);
        waitFor(() -> list.getAdapter().getCount() == 2);

        // imageButton4 is the row's delete button. Pressing it opens a confirmation, and only the
        // positive button deletes the comment.
        row(list, 1).findViewById(R.id.imageButton4).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete this comment?", ((TextView) confirm.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // After deletion the list and the server both hold only the original comment, ID "1".
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, blog(0).getJSONArray("comments").length());
        assertEquals("1", blog(0).getJSONArray("comments").getJSONObject(0).getString("blogActID"));
    }

    @Test
    public void deletingACommentThatAnotherMemberWroteIsNotOffered() throws Exception {
        signIn("85291234567", "Amy");
        feedsComment page = openComments("1");
        ListView list = page.findViewById(R.id.feedList);
        waitFor(() -> list.getAdapter().getCount() == 1);

        assertEquals("Mei", text(row(list, 0), R.id.headText1));
        // A comment by another member has its delete button hidden (GONE), not just disabled.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.imageButton4).getVisibility());
    }
}
