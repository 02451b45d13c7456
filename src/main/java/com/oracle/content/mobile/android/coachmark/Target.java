package com.oracle.content.mobile.android.coachmark;

/**
 * Abstract class to describe the Target for a coach mark.
 *
 */
public abstract class Target {

    /**
     * Base Constructor
     *
     * @param coachMarkText String Text of the coach mark.
     */
    public Target(final String coachMarkText) {
        // The text is stored as given. Subclasses supply where the coach mark is placed.
        this.coachMarkText = coachMarkText;
    }

    /**
     * Returns the coach mark text
     */
    public String getCoachMarkText() {
        return coachMarkText;
    }

    /**
     * The text of the coach mark
     */
    protected String coachMarkText;
}
