/*
 * Opens links in a TextView through an ACTION_VIEW intent. On a finger lift, onTouchEvent maps the
 * touch to a character offset, and if a URLSpan covers it, openUrl launches that link. All other
 * touches go to LinkMovementMethod.
 */
package org.ralnerel.mangareader.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * Opens the URLSpans of a text when tapped, from the given activity (or the view's context).
 */
public class InternalLinkMovement extends LinkMovementMethod {

    @Nullable
    private final Activity mActivity;

    public InternalLinkMovement(@Nullable Activity activity) {
        mActivity = activity;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Converts the touch into layout coordinates: a tap at x 50 with a left padding of 10
            // and no scroll lands on layout x 40.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            if (layout != null) {
                int line = layout.getLineForVertical(y);
                int offset = layout.getOffsetForHorizontal(line, x);
                URLSpan[] spans = buffer.getSpans(offset, offset, URLSpan.class);
                if (spans.length != 0) {
                    // Returning before super skips LinkMovementMethod's own click handling for
                    // this tap; only the first span at the offset is opened.
                    openUrl(widget, spans[0].getURL());
                    return true;
                }
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    private void openUrl(TextView widget, String url) {
        Context context = mActivity != null ? mActivity : widget.getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an activity needs a new task;
            // without the flag Android throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            // No app can open the link.
        }
    }
}
