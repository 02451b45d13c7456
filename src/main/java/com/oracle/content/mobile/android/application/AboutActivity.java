/*
 * Settings activity whose only customisation is supplying a new AboutFragment as its preference
 * fragment; it also carries the ServerAccountManager.ConnectionProfileNotRequired interface
 * without adding members for it.
 */
package com.oracle.content.mobile.android.application;

import android.os.Bundle;

import com.oracle.content.mobile.android.BasePreferenceFragment;
import com.oracle.content.mobile.android.BaseSettingsActivity;
import com.oracle.content.mobile.android.session.ServerAccountManager;

public final class AboutActivity extends BaseSettingsActivity implements ServerAccountManager.ConnectionProfileNotRequired {

    @Override
    protected BasePreferenceFragment onCreateFragment(Bundle savedInstanceState) {
        return new AboutFragment();
    }

}
