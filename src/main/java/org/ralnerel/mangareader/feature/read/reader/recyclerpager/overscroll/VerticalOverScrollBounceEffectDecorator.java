/*
 * Adapts the shared over-scroll bounce decorator to vertical scrolling. The two factory methods
 * give OverScrollBounceEffectDecoratorBase attribute objects that read and animate translationY,
 * and the translate methods move the view, and during a drag the touch event too, along Y only.
 */
package org.ralnerel.mangareader.feature.read.reader.recyclerpager.overscroll;

import android.view.MotionEvent;
import android.view.View;

public final class VerticalOverScrollBounceEffectDecorator extends OverScrollBounceEffectDecoratorBase {
    @Override
    public final MotionAttributes createMotionAttributes() {
        return new MotionAttributesVertical();
    }

    @Override
    public final AnimationAttributes createAnimationAttributes() {
        return new AnimationAttributesVertical();
    }

    @Override
    public final void translateViewAndEvent(View view, float offset, MotionEvent ev) {
        // The vertical variant moves the view and the event on Y.
        view.setTranslationY(offset);
        float dx = 0;
        // offsetLocation shifts by a delta, so this puts the first pointer at y == offset; for
        // example, getY 300 and offset 40 give dy −260, and the pointer ends at 40.
        float dy = offset - ev.getY(0);
        ev.offsetLocation(dx, dy);
    }

    @Override
    public final void translateView(View view, float delta) {
        view.setTranslationY(delta);
    }

    public VerticalOverScrollBounceEffectDecorator(RecyclerViewOverScrollDecorAdapter adapter) {
        super(adapter);
    }

    public static class MotionAttributesVertical extends MotionAttributes {
        public MotionAttributesVertical() {
            super(0);
        }

        public MotionAttributesVertical(int i) {
            super(0);
        }

        @Override
        public final boolean init(View view, MotionEvent ev) {
            // With no historical sample there is nothing to compare against, so the direction is
            // unknown and the gesture is not claimed.
            if (ev.getHistorySize() == 0) {
                return false;
            }

            // Compares the first pointer with its oldest batched sample.
            float delta = ev.getY(0) - ev.getHistoricalY(0, 0);
            float dx = Math.abs(ev.getX(0) - ev.getHistoricalX(0, 0));
            float dy = Math.abs(delta);

            // Mostly horizontal moves are rejected, and a tie (dx == dy) counts as vertical.
            if (dx > dy) {
                return false;
            }

            mAbsOffset = view.getTranslationY();
            mDeltaOffset = delta;

            // True when the finger moves down, meaning the Y delta is positive.
            mDir = mDeltaOffset > 0;
            return true;
        }
    }

    public static class AnimationAttributesVertical extends AnimationAttributes {

        public AnimationAttributesVertical() {
            super(0);
            mProperty = View.TRANSLATION_Y;
        }

        @Override
        public final void init(View view) {
            mAbsOffset = view.getTranslationY();
            // The bounce offset is capped at the view's own height.
            mMaxOffset = view.getHeight();
        }
    }
}
