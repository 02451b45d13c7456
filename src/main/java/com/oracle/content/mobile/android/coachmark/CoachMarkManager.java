package com.oracle.content.mobile.android.coachmark;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;

import com.oracle.content.mobile.android.application.ContentApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Manages coach marks for an Activity.
 * Each coach mark is managed by a CoachMarkContainerView which is similar to an Android Dialog that
 * has a transparent background and 1 or more TextView's on it. Only one CoachMarkContainerView is
 * displayed at a time.
 */
public final class CoachMarkManager implements CoachMarkContainerView.ContainerClosedCallback {

    /**
     * Takes a callback that provides the Activity to display the coach marks on.
     *
     * @param coachMarkCallback   Interface to get a reference to the current Activity
     * @param addViewLocationEnum Where to add the coach mark views
     */
    public CoachMarkManager(
            final CoachMarkSupportCallback coachMarkCallback,
            final AddViewLocationEnum addViewLocationEnum) {
        // The Activity is not stored here. It is fetched through the callback each time a view is
        // created or added.
        this.coachMarkCallback = coachMarkCallback;
        this.addViewLocationEnum = addViewLocationEnum;
    }

    /**
     * Add Coach Mark to view
     *
     * @param fullScreenCoachMark Whether this is a fullscreen coach mark
     * @param targetList          List of Target Objects
     * @param coachMarkWidth      Width of coach mark container
     * @param coachMarkHeight     Height of coach mark container
     * @param preferenceKey       Key to store state of being dismissed or null if none
     */
    public void addCoachMarkContainerView(
            final boolean fullScreenCoachMark,
            final List<Target> targetList,
            final int coachMarkWidth,
            final int coachMarkHeight,
            final String preferenceKey) {

        // Create CoachMarkContainerView
        CoachMarkContainerView coachMarkContainerView =
                new CoachMarkContainerView(coachMarkCallback.getCoachMarkActivity(),
                        fullScreenCoachMark,
                        targetList,
                        this,
                        coachMarkWidth,
                        coachMarkHeight);

        // Add the CoachMarkContainerView and the preferenceKey to the list
        coachMarkContainers.add(new CoachMarkContainerDetails(coachMarkContainerView, preferenceKey));
    }

    /**
     * Add Targets to the coach mark layout at the given index
     *
     * @param coachMarkContainerIndex Index of the CoachMarkContainerView to add targets
     * @param targetList              List of Target Objects
     */
    public void addTargetsToCoachMarkLayout(
            final int coachMarkContainerIndex,
            final List<Target> targetList) {

        // Ensure the index refers to an existing container before proceeding
        if (coachMarkContainerIndex < 0 || coachMarkContainerIndex > (coachMarkContainers.size() - 1)) {
            // An out-of-range index is ignored without an error. On an empty list every index is
            // out of range.
            return;
        }

        // Create and add the additional targets to the container view
        coachMarkContainers.get(coachMarkContainerIndex).view.createAndAddAdditionalCoachMarkViews(targetList);
    }

    /**
     * Display coach marks
     */
    public void displayCoachMarks() {

        // Ensure we have coach marks before proceeding
        if ((coachMarkContainers == null) || (coachMarkContainers.size() <= 0)) {
            // With no containers added, nothing is shown and onCoachMarksDismissed is never
            // called.
            return;
        }

        // Add the first coach mark layout to the main view
        addCoachMarkLayoutToMainView(coachMarkContainers.get(0).view);
    }

    /**
     * Called when a container view is closed. Display the next view if available
     */
    @Override
    public void onCoachMarkContainerClosed() {

        // Persist state of dismissal if relevant
        final String preferenceKey = StringUtils.stripToNull(coachMarkContainers.get(index).preferenceKey);
        // Keys that are null, empty or whitespace only are skipped, so that coach mark's dismissal
        // is not stored. A stored false makes showCoachMarks return false for the key from then
        // on.
        if (StringUtils.stripToNull(preferenceKey) != null) {
            setCoachMarkPreference(coachMarkCallback.getCoachMarkActivity(), preferenceKey, false);
        }

        // Display next coach mark if available
        if (index < (coachMarkContainers.size() - 1)) {
            // index only ever moves forward, so containers are shown one at a time in the order
            // they were added, starting from the first.
            index++;
            addCoachMarkLayoutToMainView(coachMarkContainers.get(index).view);
        } else {
            // Fires after the last container in the list has closed.
            coachMarkCallback.onCoachMarksDismissed();
        }
    }

    /**
     * Add the {@link CoachMarkContainerView} to the main view.
     *
     * @param coachMarkContainerView The view to add to the main window.
     */
    private void addCoachMarkLayoutToMainView(final CoachMarkContainerView coachMarkContainerView) {
        // Add the CoachMarkContainerView to the window
        if (addViewLocationEnum == AddViewLocationEnum.ADD_TO_DECOR) {
            ((ViewGroup) coachMarkCallback.getCoachMarkActivity().getWindow().getDecorView())
                    .addView(coachMarkContainerView);
        } else {
            ((ViewGroup) coachMarkCallback.getCoachMarkActivity().findViewById(android.R.id.content))
                    .addView(coachMarkContainerView);
        }
    }

    /**
     * Set whether coach marks are disabled
     *
     * @param disabledForTests true to disable, false otherwise
     */
    public static void setDisabled(final boolean disabledForTests) {
        // This is static, so it affects every manager and every showCoachMarks call in the process
        // until it is set again.
        disabled = disabledForTests;
    }

    /**
     * Returns whether or not coach marks are disabled, either explicitly or because
     * accessibility is enabled
     *
     * @return true if coach marks disabled
     */
    public static boolean isDisabled() {
        if (disabled) {
            return true;
        } else {
            final AccessibilityManager am =
                    (AccessibilityManager) ContentApplication.appCtx().getSystemService(Context.ACCESSIBILITY_SERVICE);
            // Any enabled accessibility service turns coach marks off, even when the explicit flag
            // is false.
            return am.isEnabled();
        }
    }

    /**
     * Returns whether or not all coach marks are enabled
     */
    public static boolean areAllCoachMarksDisplayed(final Context context) {
        // This goes straight to the array overload and does not consult isDisabled(). It reports
        // only the stored preferences.
        return showCoachMarks(context, ALL_COACH_MARK_PREFS);
    }

    /**
     * Returns whether or not coach marks are enabled for the given key
     *
     * @param context       {@link Context} The application context
     * @param coachMarkName Key for which to check preference
     */
    public static boolean showCoachMarks(final Context context, final String coachMarkName) {

        // Don't display coach marks if coach marks are disabled
        if (isDisabled()) {
            return false;
        }

        // Wraps the name in a one-element array so it can share the all-keys check.
        return showCoachMarks(context, new String[]{coachMarkName});
    }

    /**
     * Returns whether or not coach marks are enabled for every key in the coachMarkNames array
     *
     * @param coachMarkNames Array of coach mark preference keys to check
     */
    private static boolean showCoachMarks(final Context context, final String[] coachMarkNames) {

        // Check that every key is enabled for coach marks
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Starts as true, so an empty array gives true. A key that was never stored also reads as
        // true, so a coach mark shows until its key is written false.
        boolean showCoachMarks = true;
        for (final String currentCoachMarkName : coachMarkNames) {
            // The non-short-circuit &= reads every key, and any single false makes the result
            // false.
            showCoachMarks &= sharedPref.getBoolean(currentCoachMarkName, true);
        }

        return showCoachMarks;
    }

    /**
     * Reset all coach mark preference keys
     *
     * @param context {@link Context} The application context
     */
    public static void resetAllPreferences(final Context context) {

        // Reset all coach mark preferences to true
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor prefEditor = sharedPref.edit();

        // Writes true for every listed key, so each coach mark shows again. Keys not in
        // ALL_COACH_MARK_PREFS are left unchanged.
        for (final String currentCoachMarkName : ALL_COACH_MARK_PREFS) {
            prefEditor.putBoolean(currentCoachMarkName, true);
        }
        // commit() writes synchronously, so the reset is stored before this method returns.
        // setCoachMarkPreference uses the asynchronous apply() instead.
        prefEditor.commit();
    }

    /**
     * Sets the preference value for a given coach mark
     *
     * @param context       {@link Context} The application context
     * @param coachMarkName coach mark preference key
     * @param isEnabled     {@code true} if coach marks should be enabled
     */
    private static void setCoachMarkPreference(final Context context, final String coachMarkName,
                                               final boolean isEnabled) {
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor prefEditor = sharedPref.edit();
        // apply() updates the in-memory preferences at once, so a following showCoachMarks call
        // already sees the new value. The disk write happens in the background.
        prefEditor.putBoolean(coachMarkName, isEnabled).apply();
    }

    /**
     * Calculates the height of the navigation bar if it currently exists.
     *
     * @param context The application context
     * @return Returns the height of Navigation bar in pixels.
     */
    public static int calculateNavBarHeight(final Context context) {
        final Point appUsableSize = getAppUsableScreenSize(context);
        final Point realScreenSize = getRealScreenSize(context);

        // When Navigation is enabled, the appUsableSize will be less
        // than the realScreenSize. The difference is the height of the navigation bar
        if (appUsableSize.y < realScreenSize.y) {
            // Example: a real height of 1920 and a usable height of 1794 give 126 pixels. Only the
            // vertical difference is measured, so a bar that reduces only the width gives 0.
            return (realScreenSize.y - appUsableSize.y);
        } else {
            return 0;
        }
    }

    /**
     * Gets the screen size minus the size of any navigation bar.
     *
     * @param context The application context
     * @return Returns a Point containing the application screen size.
     */
    private static Point getAppUsableScreenSize(final Context context) {
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        final Point size = new Point();
        // getSize reports the area available to the app, without system decorations such as the
        // navigation bar.
        display.getSize(size);

        return size;
    }

    /**
     * Gets the screen size includes the navigation bar.
     *
     * @param context The application context
     * @return Returns a Point containing the full screen size including navigation bar.
     */
    private static Point getRealScreenSize(final Context context) {
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        final Point size = new Point();
        // getRealSize reports the whole display, system decorations included.
        display.getRealSize(size);

        return size;
    }

    // Define keys
    public static final String PREF_KEY_SHOW_BROWSE_MAIN_COACH_MARK_TOGGLE =
            "pref_key_show_browse_main_coach_mark_toggle";

    public static final String PREF_KEY_SHOW_BROWSE_CONTENTS_COACH_MARK_TOGGLE =
            "pref_key_show_browse_contents_coach_mark_toggle";

    public static final String PREF_KEY_SHOW_FILE_PROPERTIES_COACH_MARK_TOGGLE =
            "pref_key_show_file_properties_coach_mark_toggle";

    public static final String PREF_KEY_SHOW_FOLDER_PROPERTIES_COACH_MARK_TOGGLE =
            "pref_key_show_folder_properties_coach_mark_toggle";

    /**
     * A new key must also go into ALL_COACH_MARK_PREFS. Otherwise resetAllPreferences and
     * areAllCoachMarksDisplayed will not cover it.
     */
    public static final String PREF_KEY_SHOW_PREVIEW_COACH_MARK_TOGGLE =
            "pref_key_show_preview_coach_mark_toggle";

    /**
     * Array containing all coach mark preference keys (above)
     */
    private static final String[] ALL_COACH_MARK_PREFS = new String[]{
            PREF_KEY_SHOW_BROWSE_MAIN_COACH_MARK_TOGGLE,
            PREF_KEY_SHOW_BROWSE_CONTENTS_COACH_MARK_TOGGLE,
            PREF_KEY_SHOW_FILE_PROPERTIES_COACH_MARK_TOGGLE,
            PREF_KEY_SHOW_FOLDER_PROPERTIES_COACH_MARK_TOGGLE,
            PREF_KEY_SHOW_PREVIEW_COACH_MARK_TOGGLE
    };

    /**
     * Whether coach marks are currently disabled
     */
    private static boolean disabled = false;

    /**
     * Activity Callback Class
     */
    private CoachMarkSupportCallback coachMarkCallback;

    /**
     * Ways to add the CoachMarkContainer view.
     */
    public enum AddViewLocationEnum {
        /**
         * ADD_TO_DECOR adds the view to the window's decor view. ADD_TO_VIEW adds it to
         * android.R.id.content, the parent of the Activity's content view.
         */
        ADD_TO_DECOR, ADD_TO_VIEW;
    }

    /**
     * Specifies where to add the view. Defaults to view.
     */
    private AddViewLocationEnum addViewLocationEnum = AddViewLocationEnum.ADD_TO_VIEW;

    /**
     * List of coach mark CoachMarkContainerView's
     */
    private List<CoachMarkContainerDetails> coachMarkContainers = new ArrayList<CoachMarkContainerDetails>();

    /**
     * Index into coachMarkContainers list
     */
    private int index = 0;

    /**
     * Container with local information of each CoachMarkContainerView
     */
    class CoachMarkContainerDetails {
        /**
         * View of coach mark
         */
        CoachMarkContainerView view;

        /**
         * Preference key to check or set the state of this coach mark being displayed
         */
        String preferenceKey;

        /**
         * Constructor
         *
         * @param view          CoachMarkContainerView
         * @param preferenceKey String
         */
        CoachMarkContainerDetails(
                final CoachMarkContainerView view,
                final String preferenceKey) {

            // A null preferenceKey means dismissing this container is not stored.
            this.view = view;
            this.preferenceKey = preferenceKey;
        }
    }
}
