package com.oracle.content.mobile.android.preview;

/**
 * Defines an event that occurs when annotations visibility has been updated.
 */
public class AnnotationsVisibilityUpdatedEvent {

    /**
     * True to show annotations, false to hide them.
     */
    public final boolean displayAnnotations;
    
    /**
     * Instantiates a new annotations visibility updated event.
     * @param displayAnnotations Whether or not the annotations should be displayed.
     */
    public AnnotationsVisibilityUpdatedEvent(boolean displayAnnotations) {
        this.displayAnnotations = displayAnnotations;
    }
}
