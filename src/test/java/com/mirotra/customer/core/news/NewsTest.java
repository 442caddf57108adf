/*
 * Covers the news list and the article screen: paging from the test server, the empty and error
 * states with retry, opening an article, turning links in article bodies into spans, and asking
 * before a link leaves the app. launch() opens the list from the home screen's all-news link. The
 * link tests then open article n1 directly through Navigator. Server data and failures are set
 * before launch, so the very first request sees them.
 */
package com.mirotra.customer.core.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.mirotra.customer.core.base.activities.NavigationActivity;
import com.mirotra.customer.core.common.helpers.Navigator;
import com.mirotra.customer.core.testing.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

public class NewsTest extends ServerTestBase {

    private NavigationActivity launch() {
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        // The all-news link is shown only after the home content has loaded.
        waitFor(() -> activity.findViewById(R.id.home_all_news).isShown());
        activity.findViewById(R.id.home_all_news).performClick();
        waitFor(() -> activity.findViewById(R.id.newsList) != null);
        return activity;
    }

    private static String titleAt(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Callers wait for the holder first; an unbound position makes this throw.
        return ((TextView) holder.itemView.findViewById(R.id.news_title)).getText().toString();
    }

    @Test
    public void listShowsServerNewsPageByPage() {
        NavigationActivity activity = launch();
        RecyclerView list = activity.findViewById(R.id.newsList);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        // Items are listed newest first, from News 25 down to News 1.
        assertTrue(titleAt(list, 0).startsWith("News 25"));
        // the first screen prefetches one more page only
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        list.scrollToPosition(19);
        // Reaching the last loaded row pulls the final short page of five: 20 + 5 = 25.
        waitFor(() -> list.getAdapter().getItemCount() == 25);
        list.scrollToPosition(24);
        waitFor(() -> list.findViewHolderForAdapterPosition(24) != null);
        // The last row is the oldest item. The colon keeps "News 1" from matching "News 10" to
        // "News 19".
        assertTrue(titleAt(list, 24).startsWith("News 1:"));
    }

    @Test
    public void emptyListShowsEmptyState() {
        // The seeded news is replaced with an empty array before launch, so the first page comes
        // back empty.
        server.data().add("news", new JsonArray());
        NavigationActivity activity = launch();
        waitFor(() -> activity.findViewById(R.id.empty_ui).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.news_empty),
                ((TextView) activity.findViewById(R.id.empty_label)).getText().toString());
    }

    @Test
    public void serverErrorShowsMessageAndRetryLoads() {
        // Only the next news request fails with status 500, so the retry gets the seeded data.
        server.failNext("/api/news", 500);
        NavigationActivity activity = launch();
        waitFor(() -> activity.findViewById(R.id.error_ui).getVisibility() == View.VISIBLE);
        assertEquals("server error", ((TextView) activity.findViewById(R.id.error_label)).getText().toString());
        activity.findViewById(R.id.try_again_button).performClick();
        RecyclerView list = activity.findViewById(R.id.newsList);
        // At least ten rows means the first page arrived on the retry.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() >= 10);
    }

    @Test
    public void tapOpensArticleWithTitleBodyAndDate() {
        NavigationActivity activity = launch();
        RecyclerView list = activity.findViewById(R.id.newsList);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> activity.findViewById(R.id.content_ui) != null
                && activity.findViewById(R.id.content_ui).getVisibility() == View.VISIBLE);
        assertTrue(((TextView) activity.findViewById(R.id.news_title)).getText().toString().startsWith("News 25"));
        assertTrue(((TextView) activity.findViewById(R.id.news_body)).getText().length() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.news_date).getVisibility());
    }

    @Test
    public void namedLinkStaysBesideAPlainAddress() {
        // The first seeded item gets a body with both an HTML anchor and a bare web address, to
        // check that the two kinds of link do not clash.
        server.data().getAsJsonArray("news").get(0).getAsJsonObject()
                .addProperty("body", "<p>Read more at <a href=\"https://example.com/offer\">our site</a> or www.example.com</p>");
        NavigationActivity activity = launch();
        // The article is opened directly by id, so the test does not depend on where that item
        // sits in the list.
        Navigator.openNewsDetails(activity, "n1", "News 1");
        waitFor(() -> activity.findViewById(R.id.content_ui) != null
                && activity.findViewById(R.id.content_ui).getVisibility() == View.VISIBLE);
        Spanned text = (Spanned) ((TextView) activity.findViewById(R.id.news_body)).getText();
        int named = text.toString().indexOf("our site");
        int plain = text.toString().indexOf("www.example.com");
        // Exactly one span covers the anchor text: linking the plain address must not stack a
        // second span on the named link.
        assertEquals(1, text.getSpans(named, named + 1, URLSpan.class).length);
        assertEquals("https://example.com/offer", text.getSpans(named, named + 1, URLSpan.class)[0].getURL());
        assertEquals("http://www.example.com", text.getSpans(plain, plain + 1, URLSpan.class)[0].getURL());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void linkTapAsksBeforeOpeningTheUrl() {
        NavigationActivity activity = launch();
        Navigator.openNewsDetails(activity, "n1", "News 1");
        waitFor(() -> activity.findViewById(R.id.content_ui) != null
                && activity.findViewById(R.id.content_ui).getVisibility() == View.VISIBLE);
        TextView body = activity.findViewById(R.id.news_body);
        // The text has no Layout until it is measured and laid out; 400 pixels of width is enough
        // to place the link.
        body.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        body.layout(0, 0, 400, body.getMeasuredHeight());
        Spannable text = (Spannable) body.getText();
        URLSpan link = text.getSpans(0, text.length(), URLSpan.class)[0];
        assertEquals("https://example.com/offer", link.getURL());
        Layout layout = body.getLayout();
        // Aiming one character into the link puts the touch inside it rather than on its edge.
        int offset = text.getSpanStart(link) + 1;
        float x = layout.getPrimaryHorizontal(offset) + body.getTotalPaddingLeft();
        // The layout position becomes view coordinates by adding the padding, and one pixel below
        // the line top lands inside that line.
        float y = layout.getLineTop(layout.getLineForOffset(offset)) + body.getTotalPaddingTop() + 1;
        long now = SystemClock.uptimeMillis();
        // The ACTION_UP event goes straight to the movement method, which is where a link tap is
        // handled.
        body.getMovementMethod().onTouchEvent(body, text, MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));

        // The tap alone starts no activity; the dialog has to be confirmed first.
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the work queued by the confirm button take effect before
        // the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/offer", opened.getDataString());
    }
}
