/*
 * Turns pulls past the first or last item of a RecyclerView into a translation of the whole view,
 * followed by an animated return. onTouch routes moves to handleMove and releases to
 * handleUpOrCancel. In idle, a move at the absolute start with direction true, or at the absolute
 * end with direction false, starts a drag. The view then follows the damped finger movement until
 * it is pushed back past its start offset or released. A release or a change of pointer starts the
 * bounce-back animation to 0, and setState returns to idle when it ends. Subclasses supply the
 * axis through the attribute objects and the translate methods; the update listener receives every
 * offset and the state listener every state change.
 */
package org.ralnerel.mangareader.feature.read.reader.recyclerpager.overscroll;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.util.Property;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * Lets a list be pulled past its first or last position: the whole view follows the finger (at a
 * third of its movement) and bounces back when released. The subclass picks the axis.
 * States: 0 idle, 1 dragged at the start side, 2 dragged at the end side, 3 bouncing back.
 */
public abstract class OverScrollBounceEffectDecoratorBase implements IOverScrollDecor, View.OnTouchListener {

    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAG_START_SIDE = 1;
    public static final int STATE_DRAG_END_SIDE = 2;
    public static final int STATE_BOUNCE_BACK = 3;

    /**
     * Movement in the direction the drag started is divided by 3, so a 30 px move shifts the view
     * 10 px; movement back is taken at full size.
     */
    protected static final float TOUCH_DRAG_RATIO_FWD = 3f;
    protected static final float TOUCH_DRAG_RATIO_BCK = 1f;
    protected static final int MAX_BOUNCE_BACK_DURATION_MS = 800;
    protected static final int MIN_BOUNCE_BACK_DURATION_MS = 200;

    protected final RecyclerViewOverScrollDecorAdapter mViewAdapter;
    protected final MotionAttributes mMoveAttr;
    protected final AnimationAttributes mAnimAttr;

    /**
     * The default listeners do nothing, so callers need no null checks.
     */
    public IOverScrollUpdateListener mUpdateListener = (decor, offset) -> { };
    public IOverScrollStateListener mStateListener = (decor, oldState, newState) -> { };

    /**
     * Holds one of the four STATE_ constants above.
     */
    protected int mState = STATE_IDLE;
    /** Where the drag started: pointer, offset and direction (true = towards the end). */
    protected int mStartPointerId;
    /**
     * The offset the view had when the drag began; pushing back to it ends the drag.
     */
    protected float mStartAbsOffset;
    protected boolean mStartDir;
    protected ObjectAnimator mBounceAnimator;

    public OverScrollBounceEffectDecoratorBase(RecyclerViewOverScrollDecorAdapter viewAdapter) {
        mViewAdapter = viewAdapter;
        // Both factories run inside this constructor, before the subclass's own field initializers
        // and constructor body.
        mMoveAttr = createMotionAttributes();
        mAnimAttr = createAnimationAttributes();
        View view = getView();
        view.setOnTouchListener(this);
        // The platform's own over-scroll glow stays off while the effect is attached; detach sets
        // it back to ALWAYS.
        view.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public View getView() {
        return mViewAdapter.getView();
    }

    @Override
    public void detach() {
        // Cancelling fires onAnimationEnd, which clears the animator and returns the state to
        // idle.
        if (mBounceAnimator != null) {
            mBounceAnimator.cancel();
        }
        View view = getView();
        view.setOnTouchListener(null);
        view.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        translateView(view, 0f);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                return handleMove(event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                return handleUpOrCancel();
            default:
                return false;
        }
    }

    private boolean handleMove(MotionEvent event) {
        View view = getView();
        // Moves are consumed during the bounce back, so the list does not scroll beneath the
        // animation.
        if (mState == STATE_BOUNCE_BACK) {
            return true;
        }
        if (mState == STATE_IDLE) {
            // In idle, a move the attributes cannot measure is left to the list.
            if (!mMoveAttr.init(view, event)) {
                return false;
            }
            // A pull down at the first position or a pull up at the last one starts the effect.
            if ((mViewAdapter.isInAbsoluteStart() && mMoveAttr.mDir)
                    || (mViewAdapter.isInAbsoluteEnd() && !mMoveAttr.mDir)) {
                // The first pointer's id is kept so that a different pointer 0 can be detected
                // later.
                mStartPointerId = event.getPointerId(0);
                mStartAbsOffset = mMoveAttr.mAbsOffset;
                mStartDir = mMoveAttr.mDir;
                setState(mStartDir ? STATE_DRAG_START_SIDE : STATE_DRAG_END_SIDE);
            } else {
                return false;
            }
        }
        // Dragging: a second finger ends it.
        if (mStartPointerId != event.getPointerId(0)) {
            startBounceBack();
            return true;
        }
        if (!mMoveAttr.init(view, event)) {
            // Once dragging, even an unmeasurable move is consumed, and the view stays where it
            // is.
            return true;
        }
        // For example, a delta of 30 in the starting direction adds 10, and a delta of 30
        // backwards adds the full 30.
        float deltaOffset = mMoveAttr.mDeltaOffset
                / (mMoveAttr.mDir == mStartDir ? TOUCH_DRAG_RATIO_FWD : TOUCH_DRAG_RATIO_BCK);
        float newOffset = mMoveAttr.mAbsOffset + deltaOffset;
        // Pushed back past where it started: the list scrolls normally again.
        if ((mStartDir && !mMoveAttr.mDir && newOffset <= mStartAbsOffset)
                || (!mStartDir && mMoveAttr.mDir && newOffset >= mStartAbsOffset)) {
            // The view is set to the start offset and the event is adjusted along with it, so the
            // list continues the gesture from there.
            translateViewAndEvent(view, mStartAbsOffset, event);
            mUpdateListener.onOverScrollUpdate(this, 0f);
            setState(STATE_IDLE);
            return true;
        }
        if (view.getParent() != null) {
            // This stops parent views from taking over the gesture while the view is being pulled.
            view.getParent().requestDisallowInterceptTouchEvent(true);
        }
        translateView(view, newOffset);
        mUpdateListener.onOverScrollUpdate(this, newOffset);
        return true;
    }

    private boolean handleUpOrCancel() {
        if (mState == STATE_DRAG_START_SIDE || mState == STATE_DRAG_END_SIDE) {
            startBounceBack();
            return true;
        }
        // In idle, a release returns false so the list's normal handling of up and cancel runs.
        return mState == STATE_BOUNCE_BACK;
    }

    protected void startBounceBack() {
        View view = getView();
        setState(STATE_BOUNCE_BACK);
        mAnimAttr.init(view);
        float offset = mAnimAttr.mAbsOffset;
        // A zero or negative maximum is replaced by 1, so the division below cannot divide by
        // zero.
        float max = mAnimAttr.mMaxOffset > 0 ? mAnimAttr.mMaxOffset : 1f;
        // Duration grows with distance: with max 300, an offset of 150 gives 150/300*800 = 400 ms,
        // an offset of 30 gives 80 and is raised to 200, and any offset beyond max is capped at
        // 800.
        long duration = (long) Math.max(MIN_BOUNCE_BACK_DURATION_MS,
                Math.min(MAX_BOUNCE_BACK_DURATION_MS, Math.abs(offset) / max * MAX_BOUNCE_BACK_DURATION_MS));
        // Animates the subclass's property from the current offset back to 0, with a decelerating
        // interpolator.
        mBounceAnimator = ObjectAnimator.ofFloat(view, mAnimAttr.mProperty, offset, 0f);
        mBounceAnimator.setDuration(duration);
        mBounceAnimator.setInterpolator(new DecelerateInterpolator());
        mBounceAnimator.addUpdateListener(animation ->
                mUpdateListener.onOverScrollUpdate(this, (Float) animation.getAnimatedValue()));
        mBounceAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mBounceAnimator = null;
                setState(STATE_IDLE);
            }
        });
        mBounceAnimator.start();
    }

    protected void setState(int state) {
        int old = mState;
        mState = state;
        // The listener hears only real transitions, so setting idle while already idle is silent.
        if (old != state) {
            mStateListener.onOverScrollStateChange(this, old, state);
        }
    }

    public abstract MotionAttributes createMotionAttributes();

    public abstract AnimationAttributes createAnimationAttributes();

    /**
     * Places the view at the given offset and adjusts the event for it, so that the list receives
     * the gesture from that point.
     */
    public abstract void translateViewAndEvent(View view, float offset, MotionEvent ev);

    /**
     * Sets the view's translation along the axis; callers pass absolute offsets such as newOffset
     * and 0, not increments.
     */
    public abstract void translateView(View view, float delta);

    /**
     * The move of one touch event along the effect's axis: the view's current offset, the finger's
     * movement and its direction (true = towards the end of the axis).
     */
    public abstract static class MotionAttributes {
        public float mAbsOffset;
        public float mDeltaOffset;
        public boolean mDir;

        public MotionAttributes(int i) {
        }

        /**
         * Fills the three fields from the event and returns false when the event gives no usable
         * move.
         */
        public abstract boolean init(View view, MotionEvent ev);
    }

    /**
     * What the bounce back animates: the property, its current value and the largest offset.
     */
    public abstract static class AnimationAttributes {
        public Property<View, Float> mProperty;
        public float mAbsOffset;
        /**
         * The largest offset, used to scale the bounce duration; zero or less counts as 1.
         */
        public float mMaxOffset;

        public AnimationAttributes(int i) {
        }

        public abstract void init(View view);
    }
}
