/*
 * Handles taps on links in a TextView. Set as the view's movement method, it finds the URLSpan
 * under the touch when the finger lifts and asks the listener. When there is no link or the
 * listener declines, normal link handling takes over.
 */
package com.mirotra.customer.core.common.helpers;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/** A link movement that hands a tapped link's URL to a callback instead of opening it. */
public class LinkClickHandler extends LinkMovementMethod {

    /** Decides what a tapped URL does; true when it was handled. */
    public interface OnLinkClickListener {
        boolean onLinkClick(String url);
    }

    private final OnLinkClickListener listener;

    public LinkClickHandler(OnLinkClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        // Only the finger lift counts as a tap; down and move events go to the default handling,
        // which also tracks the link selection.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(widget, buffer, event);
        }
        // Touch coordinates are relative to the view; subtracting the padding and adding the
        // scroll gives coordinates within the text layout.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        // The line under y, then the character nearest x on that line, gives the text offset that
        // was touched.
        int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
        URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
        // When several spans cover the offset, only the first is offered; a false answer lets
        // LinkMovementMethod open it as usual.
        if (links.length > 0 && listener.onLinkClick(links[0].getURL())) {
            return true;
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
