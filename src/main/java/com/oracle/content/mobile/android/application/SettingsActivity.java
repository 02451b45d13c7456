/*
 * Settings screen that supplies a new AppSettingsFragment as its preference fragment through
 * onCreateFragment, leaving all other behaviour to the inherited BaseSettingsActivity.
 */
package com.oracle.content.mobile.android.application;

import android.os.Bundle;

import com.oracle.content.mobile.android.BasePreferenceFragment;
import com.oracle.content.mobile.android.BaseSettingsActivity;

public final class SettingsActivity extends BaseSettingsActivity {

    @Override
    protected BasePreferenceFragment onCreateFragment(Bundle savedInstanceState) {
        return new AppSettingsFragment();
    }
}
