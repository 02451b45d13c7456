/*
 * Flips between two children: the first is shown when unchecked and the second when checked.
 * setChecked animates only on an actual state change. It cancels any running flip, plays an "in"
 * and an "out" animator on the two children together, and sets their final visibility when the set
 * ends. Accessibility events report the checked state instead of the children's text.
 */
package com.oracle.mobile.android.ui;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Checkable;
import android.widget.FrameLayout;

import com.oracle.content.mobile.R;

/**
 * Container that holds children in both checked and unchecked states.  When checked, the
 * first child is hidden, and the second is displayed.
 */
public final class CheckMarkView extends FrameLayout implements Checkable {

    /**
     * Starts false, so after inflation the first child is visible and the tick is gone.
     */
    private boolean checked;
    /**
     * Kept so the next state change can cancel a flip that is still running.
     */
    private Animator currentAnimation = null;

    public CheckMarkView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must have exactly two children: index 0 is the unchecked content and index 1
        // is the tick.
        if (getChildCount() != 2) {
            throw new IllegalArgumentException("CheckMarkView must have 2 child");
        }
        updateChildVisibility();
    }

    private View getChild() {
        return getChildAt(0);
    }

    private View getTick() {
        return getChildAt(1);
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the current state again is ignored and starts no animation.
        if (this.checked != checked) {
            this.checked = checked;
            animateChildVisibility();
        }
    }

    private void animateChildVisibility() {
        final View child = getChildAt(0);
        final View tick = getChildAt(1);
        if (currentAnimation != null) {
            // Cancelling an Animator also fires its end listener, so the old set snaps the views
            // to the new state before the next flip starts.
            currentAnimation.cancel();
        }

        Context context = getContext();
        final Animator inAnimator = AnimatorInflater.loadAnimator(context, R.animator.card_flip_right_in);
        // When checked, the tick flips in and the child flips out. Unchecking reverses the
        // targets.
        inAnimator.setTarget(checked ? tick : child);

        final Animator outAnimator = AnimatorInflater.loadAnimator(context, R.animator.card_flip_right_out);
        outAnimator.setTarget(checked ? child : tick);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(inAnimator, outAnimator);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // We need both to be visible while the animations run!
                child.setVisibility(VISIBLE);
                tick.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hides whichever view flipped out, based on the checked value at the time the set
                // ends.
                updateChildVisibility();
            }
        });
        set.start();
        currentAnimation = set;
    }

    private void updateChildVisibility() {
        getChild().setVisibility(checked ? GONE : VISIBLE);
        getTick().setVisibility(checked ? VISIBLE : GONE);
        // Sends a focused event so that dispatchPopulateAccessibilityEvent below announces the
        // current state.
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        super.dispatchPopulateAccessibilityEvent(event);

        // Drops any text gathered from the children and puts in one checked or unchecked string.
        // Returning true marks the event as fully populated.
        event.getText().clear();
        final int resourceId = checked ? R.string.screen_reader_listings_item_checked
                : R.string.screen_reader_listings_item_unchecked;
        event.getText().add(getContext().getString(resourceId));
        return true;
    }
}
