/*
 * Builds the about screen from three preference XML resources added in order (about, help, legal)
 * and fills the version row with the application name and version. Clicks on the rate, privacy,
 * send-feedback and reset-coach-marks rows all go to the single onPreferenceClick switch, which is
 * keyed by preference key. The reset row is enabled only while CoachMarkManager reports that some
 * coach mark is still undisplayed. Resetting clears the coach-mark preferences and disables the
 * row again. The feedback and coach-mark rows are looked up after all three resources are added,
 * so their keys must come from one of them.
 */
package com.oracle.content.mobile.android.application;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.BasePreferenceFragment;
import com.oracle.content.mobile.android.coachmark.CoachMarkManager;

public final class AboutFragment extends BasePreferenceFragment implements Preference.OnPreferenceClickListener{

    /**
     * Key strings must match the keys declared in the preference XML, since both findPreference
     * and the click switch find rows by them.
     */
    private static final String KEY_PREF_RATE = "pref_key_rate";

    // Legal
    private static final String KEY_PREF_PRIVACY = "pref_key_privacy";

    public static final String KEY_PREF_SEND_FEEDBACK = "pref_key_send_feedback";

    // COACH MARKS
    public static final String KEY_PREF_RESET_COACH_MARKS = "pref_key_coachmark_reset";

    private Preference resetCoachMarkPref;

    /**
     * Application singleton set in onCreate; the click handler later uses it for the package name
     * and the privacy policy.
     */
    private ContentApplication app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = ContentApplication.appCtx();

        // The version and rate rows must be in about_preferences, because they are looked up
        // before the help and legal resources are added; a missing key makes findPreference return
        // null and the next call throw.
        addPreferencesFromResource(R.xml.about_preferences);

        Preference versionPref = this.findPreference("pref_key_version");
        versionPref.setTitle(app.getApplicationName());
        versionPref.setSummary(app.getVersionName());

        Preference ratePref = this.findPreference(KEY_PREF_RATE);
        ratePref.setOnPreferenceClickListener(this);


        //
        //  Help section
        //
        addPreferencesFromResource(R.xml.help_preferences);

        //
        //  Legal section
        //
        addPreferencesFromResource(R.xml.legal_preferences);

        Preference privacyPref = this.findPreference(KEY_PREF_PRIVACY);
        privacyPref.setOnPreferenceClickListener(this);


        //
        //  Feedback section
        //

        Preference sendFeedbackPref = this.findPreference(KEY_PREF_SEND_FEEDBACK);
        sendFeedbackPref.setOnPreferenceClickListener(this);

        //
        // COACH MARKS rows
        //

        resetCoachMarkPref = this.findPreference(KEY_PREF_RESET_COACH_MARKS);

        // When areAllCoachMarksDisplayed reports true, the row is disabled and gets no click
        // listener. Otherwise it is enabled and wired, so a reset is only offered while that check
        // is false.
        if (CoachMarkManager.areAllCoachMarksDisplayed(getActivity())) {
            resetCoachMarkPref.setEnabled(false);
        }
        else {
            resetCoachMarkPref.setEnabled(true);
            resetCoachMarkPref.setOnPreferenceClickListener(this);
        }
    }


    @Override
    public boolean onPreferenceClick(Preference preference) {

        // A row without a key cannot match any case, and a switch on a null String would throw
        // NullPointerException.
        if( !preference.hasKey() ) {
            return false;
        }

        switch( preference.getKey() ) {
            // Rate
            case KEY_PREF_RATE: {
                Intent mIntent = new Intent(Intent.ACTION_VIEW);
                mIntent.setData(Uri.parse("market://details?id=" + app.getPackageName()));
                try
                {
                    getActivity().startActivity(mIntent);
                } catch (ActivityNotFoundException e)
                {
                    // No store app, fall back to the web page
                    mIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName()));
                    try
                    {
                        getActivity().startActivity(mIntent);
                    } catch (ActivityNotFoundException ignored)
                    {
                    }
                }
                // True marks the click as handled even when neither intent could be started.
                return true;
            }

            case KEY_PREF_PRIVACY:
                // Privacy Policy
                app.openPrivacyPolicy(getActivity());
                return true;

            case KEY_PREF_SEND_FEEDBACK: {
                // Send Feedback
                Intent feedbackIntent = new Intent(getActivity(), SendFeedbackActivity.class);
                try
                {
                    getActivity().startActivity(feedbackIntent);
                } catch (ActivityNotFoundException e)
                {
                    System.out.println("activity not found!");
                }
                return true;
            }

            case KEY_PREF_RESET_COACH_MARKS:
                // Reset Coach marks
                resetCoachMarks();
                return true;
        }

        // Keys not covered above return false, so the click is reported as not handled.
        return false;
    }


    // COACH MARK
    private void resetCoachMarks() {
        //
        // Reset show preferences for coach marks
        CoachMarkManager.resetAllPreferences(getActivity());

        // Disabling right after the reset prevents a second reset from this screen instance;
        // onCreate decides the row's state again next time the screen is built.
        resetCoachMarkPref.setEnabled(false);
    }

}
