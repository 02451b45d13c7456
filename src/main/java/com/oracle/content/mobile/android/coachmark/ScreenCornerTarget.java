package com.oracle.content.mobile.android.coachmark;

/**
 * ScreenCornerTarget extends Target, providing an implementation to
 * specify a position on the screen, with a vertical offset, to display the coach mark
 * relative to.
 *
 */
public class ScreenCornerTarget extends Target {

    /**
     * Constructor
     *
     * @param coachMarkText String Text of the coach mark.
     * @param screenLocation ScreenLocationEnum Screen corner, to display the coach mark on.
     */
    public ScreenCornerTarget(
            final String coachMarkText,
            final ScreenLocationEnum screenLocation) {
        // Same as passing a vertical offset of 0.
        this(coachMarkText, screenLocation, 0);
    }

    /**
     * Constructor
     *
     * @param coachMarkText String Text of the coach mark.
     * @param screenLocation ScreenLocationEnum Screen corner, to display the coach mark on.
     * @param verticalOffset int Vertical offset from screenLocation to draw coach mark.
     */
    public ScreenCornerTarget(
            final String coachMarkText,
            final ScreenLocationEnum screenLocation,
            final int verticalOffset) {
        super(coachMarkText);
        this.screenLocation = screenLocation;
        // Both values are kept as given. Only the corner and this offset describe the position,
        // with no view involved.
        this.verticalOffset = verticalOffset;
    }

    /**
     * Enumeration of screen locations where coach mark can be located
     */
    public enum ScreenLocationEnum {
        /**
         * Only the four corners are offered here, with no middle positions, unlike
         * ViewTarget.CoachMarkLocationEnum.
         */
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT
    }

    /**
     * Returns the screen location for the coach mark
     */
    public ScreenLocationEnum getScreenLocation() {
        return screenLocation;
    }

    /**
     * Returns the vertical offset from the screen location to draw the coach mark
     */
    public int getVerticalOffset() {
        return verticalOffset;
    }

    /**
     * Screen location enum, where to place the coach mark
     */
    protected ScreenLocationEnum screenLocation;

    /**
     * Vertical offset to draw the coach mark from the screen location
     */
    private int verticalOffset;
}
