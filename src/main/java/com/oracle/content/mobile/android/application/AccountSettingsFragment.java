/*
 * Preference screen for one account. The account id comes from fragment arguments set by
 * newInstance, and the profile is reloaded from AccountDAO on every resume to fill the name,
 * username and server rows. Preferences use the private shared-preferences file named in onCreate.
 * A change listener registered from onResume to onPause turns edits of the name row into a rename
 * that updates the profile, the row and the stored account. If the account is not found on resume,
 * a toast is shown and the activity is finished. The delete menu item is hidden when
 * ServerAccountManager reports this id as the last accessed account.
 */
package com.oracle.content.mobile.android.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.BasePreferenceFragment;
import com.oracle.content.mobile.android.database.account.AccountDAO;
import com.oracle.content.mobile.android.session.ConnectionProfile;
import com.oracle.content.mobile.android.session.ServerAccountManager;
import com.oracle.mobile.android.log.LogUtil;

import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

public class AccountSettingsFragment extends BasePreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final Logger LOG = LogUtil
        .getLogger(AccountSettingsFragment.class);

    public static final String KEY_PREF_ACCOUNT_NAME = "pref_account_name";

    public static final String KEY_PREF_ACCOUNT_SERVER = "pref_account_server";

    public static final String KEY_PREF_ACCOUNT_USERNAME = "pref_account_username";

    protected ConnectionProfile account;

    protected String accountId;

    private EditTextPreference accountNamePref;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Contributes the delete action to the options menu
        this.setHasOptionsMenu(true);

        PreferenceManager preferenceManager = getPreferenceManager();

        // Name and mode are set before addPreferencesFromResource so the inflated rows read and
        // write this file rather than the default one.
        preferenceManager.setSharedPreferencesName("com.oracle.content.mobile.android");
        preferenceManager.setSharedPreferencesMode(Context.MODE_PRIVATE);
        addPreferencesFromResource(R.xml.account_preferences);

        // getArguments is null when the fragment was built without newInstance or setArgs, and
        // this call would then throw.
        accountId = getArguments().getString(
            "oracle.wcc.intent.extra.ACCOUNT_ID");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();

        // Reloaded on each resume so changes made elsewhere show up; this is the object
        // renameAccount later modifies.
        account = AccountDAO.get(accountId);

        if(account == null){
            Toast.makeText(getActivity(), R.string.error_account_not_found, Toast.LENGTH_LONG).show();
            getActivity().finish();
            // Returns before the listener is registered; onPause still unregisters, which is
            // harmless for a listener that was never added.
            return;
        }

        accountNamePref = (EditTextPreference) findPreference(KEY_PREF_ACCOUNT_NAME);

        // Fields are filled before the change listener is registered, so writing the current name
        // into the EditTextPreference is not reported back as a rename.
        accountNamePref.setText(account.getName());

        accountNamePref.setSummary(account.getName());

        Preference accountPreference = findPreference(KEY_PREF_ACCOUNT_USERNAME);
        accountPreference.setSummary(account.getUsername());

        accountPreference = findPreference(KEY_PREF_ACCOUNT_SERVER);
        accountPreference.setSummary(account.getConnectionUri());

        getPreferenceScreen().getSharedPreferences()
            .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregister the listener whenever a key changes
        getPreferenceScreen().getSharedPreferences()
            .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.account_settings_menu, menu);
        MenuItem deleteMenuItem = menu.findItem(R.id.athena_id_action_delete);

        //Hidden if this is the last accessed/current account
        deleteMenuItem
            .setVisible(!ServerAccountManager
                .isLastAccessedAccountId(accountId));
    }

    public static AccountSettingsFragment newInstance(String accountId) {
        AccountSettingsFragment accountsFragment = new AccountSettingsFragment();
        accountsFragment.setArgs(accountId);
        return accountsFragment;
    }

    protected void setArgs(String accountId) {
        // Rejects a null id with IllegalArgumentException.
        Validate.notNull(accountId);
        Bundle args = new Bundle();
        args.putString("oracle.wcc.intent.extra.ACCOUNT_ID", accountId);
        setArguments(args);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
        String key) {
        // Only the name row triggers a rename; a blank or missing value is ignored and the profile
        // keeps its old name.
        if (key.equals(AccountSettingsFragment.KEY_PREF_ACCOUNT_NAME)) {
            String newAccountName = sharedPreferences.getString(
                AccountSettingsFragment.KEY_PREF_ACCOUNT_NAME, null);

            if (StringUtils.isNotBlank(newAccountName)) {
                renameAccount(newAccountName);
            }
        }
    }

    protected void renameAccount(String accountName){
        // Changes the in-memory profile first, then both the row text and the summary, then stores
        // it asynchronously through AccountDAO. account is non-null here because the listener is
        // registered only after onResume found the account.
        account.setName(accountName);
        accountNamePref.setText(account.getName());
        accountNamePref.setSummary(account.getName());

        AccountDAO.updateAccountAsync(account);
    }

}
