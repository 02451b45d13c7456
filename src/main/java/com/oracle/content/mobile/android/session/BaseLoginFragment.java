/*
 * Base for login fragments that need a ConnectionProfile. createArgs packs the profile into a
 * Bundle, and onCreate reads it back into connectionProfile. Fragments must therefore be given
 * those arguments before onCreate runs.
 */
package com.oracle.content.mobile.android.session;

import android.os.Bundle;

import com.oracle.content.mobile.android.BaseFragment;

/**
 * Base class for login fragments that work on a {@link ConnectionProfile}
 */
public abstract class BaseLoginFragment extends BaseFragment
{
    /**
     * The key is ConnectionProfile's class name.
     */
    private static final String ARG_CONNECTION_PROFILE = ConnectionProfile.class.getName();

    protected ConnectionProfile connectionProfile;

    protected static Bundle createArgs(ConnectionProfile connectionProfile)
    {
        Bundle result = new Bundle();
        result.putSerializable(ARG_CONNECTION_PROFILE, connectionProfile);
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        connectionProfile = (ConnectionProfile) getArguments().getSerializable(ARG_CONNECTION_PROFILE);
    }
}
