/*
 * Tests rating a closed order in OrderReviewActivity. The first test rates the order, checks the
 * JSON the server stored and reopens the review read-only. The second destroys a review screen
 * while its questions are still loading, then opens the review again. The activity is built by
 * Robolectric from an Intent, either captured from the order screen or made by createIntent, where
 * false opens the stored review read-only and true opens the editable form.
 */
package com.mirotra.customer.core.order.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mirotra.customer.core.order.OrderTestBase;
import com.mirotra.customer.core.order.activities.OrderReviewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

public class ReviewTest extends OrderTestBase {

    /**
     * Set by openReview; the review helpers read it instead of the launcher activity.
     */
    private OrderReviewActivity review;

    private void openReview(Intent intent) {
        review = Robolectric.buildActivity(OrderReviewActivity.class, intent).setup().get();
        // Returns once content_ui is shown, which means loading has ended.
        waitFor(() -> review.findViewById(R.id.content_ui).isShown());
    }

    private RatingBar question(int index) {
        // Each question is a child of the container with its own rating bar; the stored answers
        // show child 0 is q1 and child 1 is q2.
        return ((LinearLayout) review.findViewById(R.id.order_review_question_container)).getChildAt(index).findViewById(R.id.order_review_rating);
    }

    @Test
    public void aClosedOrderIsRatedWithItsQuestionsThenShownReadOnly() {
        open(true, "o1001");
        waitFor(() -> visible(R.id.payButton) && text(R.id.payButton).equals("Rate the order"));
        activity.findViewById(R.id.payButton).performClick();
        openReview(shadowOf(activity).getNextStartedActivity());

        review.findViewById(R.id.send_order_review).performClick();
        // Sending without a star is refused on the device: a toast appears and the server stores
        // no review.
        assertEquals("Give the order at least one star", ShadowToast.getTextOfLatestToast());
        assertTrue(server.data().getAsJsonObject("reviews").entrySet().isEmpty());

        ((RatingBar) review.findViewById(R.id.order_review_rating)).setRating(4);
        ((TextView) review.findViewById(R.id.order_comment)).setText("Tasty");
        assertEquals("How was the service?", ((TextView) ((LinearLayout) review.findViewById(R.id.order_review_question_container))
                .getChildAt(1).findViewById(R.id.title)).getText().toString());
        question(1).setRating(5);
        review.findViewById(R.id.send_order_review).performClick();
        waitFor(() -> review.isFinishing());
        // The order's own 4 goes in vote. Every question appears in answers: q1 has no vote
        // because it was left unrated, and q2 has 5.
        assertEquals("{\"orderId\":\"o1001\",\"comment\":\"Tasty\",\"vote\":4,\"answers\":[{\"questionId\":\"q1\"},{\"questionId\":\"q2\",\"vote\":5}]}",
                server.data().getAsJsonObject("reviews").get("o1001").toString());

        openReview(OrderReviewActivity.createIntent(activity, "o1001", false));
        waitFor(() -> ((RatingBar) review.findViewById(R.id.order_review_rating)).getRating() == 4);
        assertEquals("Tasty", ((TextView) review.findViewById(R.id.order_comment)).getText().toString());
        assertFalse(review.findViewById(R.id.order_comment).isEnabled());
        assertTrue(question(1).isIndicator());
        assertEquals(5, (int) question(1).getRating());
        // Read-only mode shows the stored values, turns the question bars into indicators and
        // hides the send block.
        assertFalse(review.findViewById(R.id.send_order_review_block).isShown());
    }

    @Test
    public void leavingTheReviewWhileItsQuestionsLoadThenOpeningItAgain() {
        open(true, "o1001");
        failOnCrash(() -> {
            // the server answers once the review has been left
            synchronized (server.data()) {
                // Holding the server data's lock means the first screen is built and destroyed
                // before its questions can be answered; openReview then runs while the lock is
                // still held.
                Robolectric.buildActivity(OrderReviewActivity.class, OrderReviewActivity.createIntent(activity, "o1001", true)).setup().pause().stop().destroy();
            }
            openReview(OrderReviewActivity.createIntent(activity, "o1001", true));
        });
        // Two question rows show the second screen got its questions even though the first screen
        // was destroyed.
        assertEquals(2, ((LinearLayout) review.findViewById(R.id.order_review_question_container)).getChildCount());
    }
}
