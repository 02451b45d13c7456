/*
 * A ViewTarget that points at an action bar item, or at the whole action bar found in the window's
 * decor view. The view is only resolved on the first call to getPoint, getWidth or getHeight, so
 * the item doesn't need to exist when the target is built. If the item id finds no view, the
 * target falls back to the action bar and swaps in the fallback text and location.
 */
package com.oracle.content.mobile.android.coachmark;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

import com.oracle.content.mobile.R;

public final class ActionBarItemTarget extends ViewTarget {

    private Activity activity;
    private boolean animating;
    /**
     * The default of -1 means no item; initView only treats ids greater than 1 as item ids.
     */
    private int actionBarItemId = -1;
    private String fallbackCoachmarkText;
    private CoachMarkLocationEnum fallbackLocation;
    private View actionBarView;
    /**
     * Makes the lookup happen once; after that the resolved view is reused even if the action bar
     * changes.
     */
    private boolean viewInitialised = false;

    public ActionBarItemTarget(String coachmarkText, Activity activity, CoachMarkLocationEnum coachMarkLocation) {
        // Passes no view to the superclass, because targetView is filled in later by initView.
        super(coachmarkText, null, coachMarkLocation);
        this.animating = true;
        this.activity = activity;
        this.actionBarView = getActionBarView();
    }

    public ActionBarItemTarget(String coachmarkText, Activity activity, View actionBarView,
                               final int actionBarItemId, String fallbackCoachmarkText,
                               CoachMarkLocationEnum fallbackLocation) {
        // BOTTOM_MIDDLE_OF_VIEW applies only when the item is found; fallbackLocation replaces it
        // otherwise.
        super(coachmarkText, null, CoachMarkLocationEnum.BOTTOM_MIDDLE_OF_VIEW);
        this.animating = true;
        this.actionBarItemId = actionBarItemId;
        this.fallbackCoachmarkText = fallbackCoachmarkText;
        this.fallbackLocation = fallbackLocation;
        this.activity = activity;
        // A null bar means the bar is looked up by the action_bar id instead.
        if (actionBarView == null) {
            this.actionBarView = getActionBarView();
        } else {
            this.actionBarView = actionBarView;
        }
    }

    public ActionBarItemTarget(String coachmarkText, Activity activity, final int actionBarItemId,
                               String fallbackCoachmarkText, CoachMarkLocationEnum fallbackLocation) {
        // Passes a null bar, so the constructor it calls looks the action bar up.
        this(coachmarkText, activity, null, actionBarItemId, fallbackCoachmarkText, fallbackLocation);
    }

    /**
     * Because this class delays providing view's drawing parameters till the
     * view is first requested, we ensure that the view is initialised
     * before calling the superclass.
     */
    @Override
    public Point getPoint() {
        initView();
        return super.getPoint();
    }

    @Override
    public int getWidth() {
        initView();
        return super.getWidth();
    }

    @Override
    public int getHeight() {
        initView();
        return super.getHeight();
    }

    private void initView() {
        if (!viewInitialised) {

            // Ids of 1 or less, including the default -1, target the whole bar.
            if (actionBarItemId > 1) {
                targetView = getActionItemView();
                // The item wasn't found, or there is no bar, so the bar itself becomes the target
                // with the fallback text and location.
                if (targetView == null) {
                    targetView = actionBarView;
                    coachMarkText = fallbackCoachmarkText;
                    coachMarkLocation = fallbackLocation;
                }
            } else {
                targetView = actionBarView;
            }

            viewInitialised = true;
        }
    }

    private View getActionBarView() {
        // This can return null if the window has no view with the action_bar id.
        return activity.getWindow().getDecorView().findViewById(R.id.action_bar);
    }

    private View getActionItemView() {
        // With no bar there is nothing to search, so it returns null, which leads initView into
        // its fallback branch.
        if (actionBarView != null) {
            return actionBarView.findViewById(actionBarItemId);
        } else {
            return null;
        }
    }
}
