package com.oracle.content.mobile.android.coachmark;

import android.graphics.Point;
import android.view.View;

/**
 * ViewTarget extends Target, providing an implementation to
 * specify a view to add the coach mark relative to.
 *
 */
public class ViewTarget extends Target {

    /**
     * Enumeration of screen locations to position the coach mark relative to the View.
     */
    public enum CoachMarkLocationEnum {
        TOP_LEFT_OF_VIEW,
        TOP_RIGHT_OF_VIEW,
        TOP_MIDDLE_OF_VIEW,
        BOTTOM_LEFT_OF_VIEW,
        BOTTOM_RIGHT_OF_VIEW,
        BOTTOM_MIDDLE_OF_VIEW
    }

    /**
     * Constructor
     *
     * @param coachMarkText String Text of the coach mark.
     * @param targetView View to display the coach mark.
     * @param coachMarkLocation CoachMarkLocationEnum Location where the coach mark will be placed
     *                                                relative to the View.
     */
    public ViewTarget(final String coachMarkText,
                      final View targetView,
                      final CoachMarkLocationEnum coachMarkLocation) {
        super(coachMarkText);
        this.targetView = targetView;
        this.coachMarkLocation = coachMarkLocation;
    }

    /**
     * Returns the coach mark location
     */
    public CoachMarkLocationEnum getCoachMarkLocation() {
        return coachMarkLocation;
    }

    /**
     * Set to true if the target should be cleared when the coach mark is
     * removed, otherwise false, by default.
     */
    public void setClearTarget(final boolean clearTarget) {
        // When this is never called, the flag stays false.
        this.clearTarget = clearTarget;
    }

    /**
     * Returns true if the target should be cleared when the coach mark is
     * removed, otherwise false, by default.
     */
    protected boolean getClearTarget() {
        return clearTarget;
    }

    /**
     * Returns the top-left point of the target view in the window.
     *
     * @return Point Point in the window where the target view is located.
     */
    public Point getPoint() {
        // A null target view gives the point (0, 0). getWidth and getHeight likewise return 0 in
        // that case.
        if (targetView == null) {
            return new Point(0, 0);
        } else {
            final int[] coordsArray = new int[2];
            // Coordinates are relative to the containing window, not the screen. Example: a view
            // 100 px from the left and 200 px down in its window gives Point(100, 200).
            targetView.getLocationInWindow(coordsArray);
            final int x = coordsArray[0];
            final int y = coordsArray[1];
            return new Point(x, y);
        }
    }

    /**
     * Returns the width of the target view.
     *
     * @return int Width of the target.
     */
    public int getWidth() {
        // A view that has not been laid out yet reports a width and height of 0.
        return (targetView != null) ? targetView.getWidth() : 0;
    }

    /**
     * Returns the height of the target view.
     *
     * @return int Height of the target.
     */
    public int getHeight() {
        return (targetView != null) ? targetView.getHeight() : 0;
    }

    /**
     * Location where the coach mark should be added to the view
     */
    protected CoachMarkLocationEnum coachMarkLocation;

    /**
     * A view to use as a target for displaying the coach mark
     */
    protected View targetView;

    /**
     * Set to true if the target should be cleared when the coach mark is
     * removed, otherwise false, by default.
     */
    private boolean clearTarget;
}
