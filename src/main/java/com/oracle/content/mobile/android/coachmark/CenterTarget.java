/*
 * Holds the data for a coach mark centred on the screen: its text, where that text sits relative
 * to an optional image, the image resource id, and a vertical divisor. CoachMarkCenterView reads
 * these values, which never change after construction.
 */
package com.oracle.content.mobile.android.coachmark;

/**
 * A target which resides at the center of the screen.
 */
public class CenterTarget extends Target {

    protected final TextToImagePositioningEnum textToImagePositioning;
    protected final int imageResourceId;
    /**
     * This is a divisor of the canvas height used to place the vertical centre; -1 turns it off,
     * and 3 on a 1200 px canvas puts the centre at 400.
     */
    protected final float verticalAdjustment;


    public CenterTarget(String coachMarkText, TextToImagePositioningEnum textToImagePositioning, int imageResourceId) {
        super(coachMarkText);
        this.textToImagePositioning = textToImagePositioning;
        this.imageResourceId = imageResourceId;
        // -1 means the default half-height centre is used.
        this.verticalAdjustment = -1f;
    }

    public CenterTarget(String coachMarkText, TextToImagePositioningEnum textToImagePositioning, int imageResourceId,
                        float verticalAdjustment) {
        super(coachMarkText);
        this.textToImagePositioning = textToImagePositioning;
        this.imageResourceId = imageResourceId;
        this.verticalAdjustment = verticalAdjustment;
    }

    public CenterTarget(String coachMarkText, float verticalAdjustment) {
        super(coachMarkText);
        this.textToImagePositioning = TextToImagePositioningEnum.NO_IMAGE;
        // The resource id of -1 makes CoachMarkCenterView skip decoding a bitmap.
        this.imageResourceId = -1;
        this.verticalAdjustment = verticalAdjustment;
    }

    public int getImageResourceId() {
        return imageResourceId;
    }

    public TextToImagePositioningEnum getTextToImagePositioning() {
        return textToImagePositioning;
    }

    public float getVerticalAdjustment() {
        return verticalAdjustment;
    }


    /**
     * Gives where the text sits relative to the image: TOP puts the text above the image, LEFT
     * puts it to the left, and NO_IMAGE centres the text alone.
     */
    public static enum TextToImagePositioningEnum {
        TOP,
        BOTTOM,
        LEFT,
        RIGHT,
        NO_IMAGE;
    }
}
