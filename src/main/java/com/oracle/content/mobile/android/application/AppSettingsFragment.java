/*
 * Builds the settings screen from an XML resource stored in a private preferences file and wires
 * its rows: sign-out, passcode enable, change and delay, generated account rows with an "Add
 * account" row, and a clear-cache row. Passcode rows follow SecurityManager through
 * updateUIForPasscode. That runs in onCreate, on resume, after a passcode dialog is opened and
 * when the session preferences report a passcode-hash change. Cache work is handed to
 * BusProvider.executeForEvent, and CacheEventsHandler subscribes to those same runnable types and
 * copies their summary onto the cache row. Account rows are rebuilt on resume and on
 * AccountDeletedEvent.
 */
package com.oracle.content.mobile.android.application;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.FragmentActivity;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.BasePreferenceFragment;
import com.oracle.content.mobile.android.database.account.AccountDAO;
import com.oracle.content.mobile.android.download.TempDownloadCache;
import com.oracle.content.mobile.android.image.AvatarHandler;
import com.oracle.content.mobile.android.image.ThumbnailDownloader;
import com.oracle.content.mobile.android.item.ItemListManager;
import com.oracle.content.mobile.android.offline.OfflineFileUtil;
import com.oracle.content.mobile.android.preview.PreviewRequestImpl;
import com.oracle.content.mobile.android.session.ConnectionProfile;
import com.oracle.content.mobile.android.session.SecurityManager;
import com.oracle.content.mobile.android.session.ServerAccountManager;
import com.oracle.mobile.android.async.BusProvider;
import com.oracle.mobile.android.async.ImageDownloader;
import com.oracle.mobile.android.ui.dialog.AlertDialog;
import com.oracle.mobile.android.util.Crypto;
import com.oracle.mobile.android.util.FormatUtil;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * Fragment for displaying application specific settings
 */

public final class AppSettingsFragment extends BasePreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

    public static final String KEY_PREF_PASSCODE_ENABLE = "pref_key_passcode_enable";
    private static final String KEY_PREF_ACCOUNT_CATEGORY = "pref_account_category";
    private static final String KEY_PREF_ADD_ACCOUNT = "pref_add_account";
    private static final String KEY_PREF_LOG_OUT = "pref_key_logout";
    private static final String KEY_PREF_PASSCODE_CHANGE = "pref_key_passcode_change";
    /**
     * The passcode and cache rows are looked up once in onCreate and kept for the listeners and
     * refresh methods. cachePref is written by CacheEventsHandler.
     */
    private CheckBoxPreference passcodeEnablePref;
    private Preference addAccountPref;
    private Preference passcodeChangePref;
    private ListPreference passcodeDelayPref;
    private Preference cachePref;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        // Registers this fragment so that onAccountDeleted receives AccountDeletedEvent.
        scopedBus.register (this);

        PreferenceManager prefMgr = getPreferenceManager();
        // The file name and mode must be set before addPreferencesFromResource so that the rows
        // read and persist their values in that private file.
        prefMgr.setSharedPreferencesName ("com.oracle.content.mobile.android");
        prefMgr.setSharedPreferencesMode (Context.MODE_PRIVATE);
        addPreferencesFromResource (R.xml.settings_preferences);

        Preference logoutPref = findPreference (KEY_PREF_LOG_OUT);
        if (logoutPref != null) {
            logoutPref.setOnPreferenceClickListener (new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final Preference preference) {
                    executeSignout();
                    return true;
                }
            });
        }

        passcodeEnablePref = (CheckBoxPreference)findPreference (KEY_PREF_PASSCODE_ENABLE);
        passcodeChangePref = findPreference (KEY_PREF_PASSCODE_CHANGE);
        passcodeDelayPref = (ListPreference)findPreference ("pref_key_passcode_delay_in_mins");
        // Shows the label of the selected delay choice rather than its stored value.
        passcodeDelayPref.setSummary (passcodeDelayPref.getEntry());

        passcodeChangePref.setOnPreferenceClickListener (this);
        passcodeEnablePref.setOnPreferenceClickListener (this);

        addAccountPref = findPreference (KEY_PREF_ADD_ACCOUNT);
        // Tapping the row starts AddAccountActivity through this intent.
        addAccountPref.setIntent (new Intent (getActivity(), AddAccountActivity.class));

        updateUIForPasscode();

        addDevPreferences();
    }

    /**
     * Get a human readable summary of the offline file size.
     * @param context
     *          Current context
     * @return summary String
     */
    private static String getOfflineSizeSummary(Context context) {
        // Adds four sizes into one byte total: downloaded offline files, the temp download cache,
        // the thumbnail disk cache and the preview disk cache. FormatUtil then turns the total
        // into a readable size inside the string resource.
        long totalSize = OfflineFileUtil.getDownloadedFilesSize(context) +
            TempDownloadCache.getInstance().size() +
            ThumbnailDownloader.getDiskCacheSingleton().getSize() +
            PreviewRequestImpl.getDiskCache().getSize();
        return context.getString(R.string.using_size_of_data_storage, FormatUtil.formatBytes(context, totalSize));
    }

    private void addDevPreferences() {
        final Context context = getActivity();
        // Registered before stats are requested. cachePref is assigned below, before the stats
        // runnable is handed off.
        scopedBus.register(new CacheEventsHandler());
        Preference preference = findPreference("pref_clear_cache");
        // Not persistent, so a tap only opens the confirmation dialog and stores nothing.
        preference.setPersistent(false);
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AlertDialog.builder(context)
                    .setTitle(R.string.settings_clear_cache_dialog_title)
                    .setMessage(R.string.settings_clear_cache_dialog_message)
                    .setPositiveButton(R.string.button_settings_clear_cache_confirmation_dialog_clear, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clearing is handed off as a runnable, and its result comes back
                            // through onCacheCleared. Item lists are invalidated at once so that
                            // they reload instead of showing removed content.
                            BusProvider.executeForEvent(new ClearCacheRunnable(context));
                            ItemListManager.invalidateAllItemLists();
                        }
                    })
                    .setNegativeButton(R.string.button_cancel, null)
                    .show();
                return true;
            }
        });
        cachePref = preference;
        // Fills in the initial size summary. Until the result arrives, the row keeps the summary
        // from the XML.
        BusProvider.executeForEvent(new GetCacheStatsRunnable(context));
    }
    /**
     * The checkbox mirrors SecurityManager. The change and delay rows are enabled only while a
     * passcode is set.
     */
    private void updateUIForPasscode() {
        boolean enabled = SecurityManager.instance().isPasscodeProtected();
        passcodeEnablePref.setChecked(enabled);
        passcodeChangePref.setEnabled(enabled);
        passcodeDelayPref.setEnabled(enabled);
        passcodeDelayPref.setSummary(passcodeDelayPref.getEntry());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens only while resumed, matching the unregister call in onPause. Changes made while
        // paused are picked up by the updateUIForPasscode call that follows.
        PreferenceKeys.getSessionPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
        updateUIForPasscode();
        displayAccounts();
    }

    @Override
    public void onPause() {
        super.onPause();
        PreferenceKeys.getSessionPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {

        // A delay change updates the summary. A passcode-hash change means a dialog set or removed
        // the passcode, so all passcode rows are refreshed.
        if (key.equals ("pref_key_passcode_delay_in_mins")) {
            passcodeDelayPref.setSummary (passcodeDelayPref.getEntry());
        }
        else if (key.equals("pref_key_passcode_hash")) {
            updateUIForPasscode();
        }
    }

    /**
     * Serves only the change and enable rows, which were given this listener in onCreate. It
     * returns true when it handles the click. Rows without a key, or with any other key, return
     * false.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (!preference.hasKey())
            return false;

        String key = preference.getKey();
        switch (key) {
            case KEY_PREF_PASSCODE_CHANGE:
                invokeChangePasscodeDialog(ChangePasscodeDialog.Mode.CHANGE_PASSCODE);
                return true;

            case KEY_PREF_PASSCODE_ENABLE:
                // The stored state decides the action, not the checkbox. A protected app goes to
                // disabling, and an unprotected one opens the SET_PASSCODE dialog.
                if (SecurityManager.instance().isPasscodeProtected()) {
                    disablePasscode();
                } else {
                    invokeChangePasscodeDialog(ChangePasscodeDialog.Mode.SET_PASSCODE);
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * With the Android keystore available, disabling goes straight to the dialog. Without it, a
     * yes/no confirmation comes first, because the dialog's DISABLE path then deletes all offline
     * files.
     */
    private void disablePasscode() {
        if (Crypto.isAndroidKeyStoreAvailable()) {
            invokeChangePasscodeDialog(ChangePasscodeDialog.Mode.DISABLE_PASSCODE);
        } else {
            showConfirmDisablePasscodeDialog();
        }
    }

    private void showConfirmDisablePasscodeDialog() {
        AlertDialog.builder(getActivity()).setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                invokeChangePasscodeDialog(ChangePasscodeDialog.Mode.DISABLE_PASSCODE);
            }

        }).setNegativeButton(R.string.button_no, null)
            .setTitle(R.string.settings_passcode_subtitle_toggle_disable)
            .setMessage(R.string.confirm_disable_passcode_message).show();
    }

    private void invokeChangePasscodeDialog(ChangePasscodeDialog.Mode mode) {
        FragmentActivity activity = (FragmentActivity)getActivity();
        ChangePasscodeDialog dialog = ChangePasscodeDialog.createChangePasscodeDialog(mode);
        dialog.show(activity.getSupportFragmentManager(), "change_passcode_dialog");
        // Puts the rows back in line with the stored state as the dialog opens. The actual change
        // is reflected later through onSharedPreferenceChanged.
        updateUIForPasscode();
    }

    private void executeSignout() {
        Activity context = getActivity();
        ServerAccountManager.signout(context);
    }

    private void displayAccounts() {
        Activity activity = getActivity();
        PreferenceManager prefMgr = getPreferenceManager();
        PreferenceCategory accountCategory = (PreferenceCategory)findPreference(KEY_PREF_ACCOUNT_CATEGORY);
        // remove the existing account rows (PreferenceScreens) before rebuilding the list
        for (int cnt = 0; cnt < accountCategory.getPreferenceCount(); ) {
            // The index advances only when a row is kept, because a removal shifts later rows
            // down. For example, with [A screen, B screen, X other]: at 0 A is removed, at 0 B is
            // removed, at 0 X is kept, and the count ends at 1.
            Preference pref = accountCategory.getPreference(cnt);
            if (pref instanceof PreferenceScreen) {
                accountCategory.removePreference(pref);
            } else {
                cnt++;
            }
        }

        ConnectionProfile lastEditedAccount = ServerAccountManager.getLastAccessedAccount();
        List<ConnectionProfile> accountProfiles = AccountDAO.getAccounts();
        for (ConnectionProfile profile : accountProfiles) {
            PreferenceScreen prefScreen = prefMgr.createPreferenceScreen(activity);
            prefScreen.setOrder(1);
            prefScreen.setTitle(profile.getName());
            prefScreen.setSummary(profile.getPrettyConnectionUri());
            int accountIcon;
            // Cloud profiles get one icon and all other profiles get the second.
            if (profile.isCloud()) {
                accountIcon = R.drawable.account_type_opc_dark;
            } else {
                accountIcon = R.drawable.account_type_wcc_dark;
            }
            prefScreen.setIcon(accountIcon);
            long profileId = profile.getId();
            // Only the row whose id matches the last-accessed account gets the extra widget
            // layout.
            boolean isLastEdited = profileId == lastEditedAccount.getId();
            if (isLastEdited) {
                prefScreen.setWidgetLayoutResource(R.layout.account_preference_row_widget);
            }
            prefScreen.setLayoutResource(R.layout.account_preference_row_layout);
            // Each row opens the account settings activity, with the account's URI as the intent
            // data.
            Uri accountUri = ActionUri.buildAccountUri(profile.getAccountId());
            Intent intent = IntentGenerator.intentGenerator().buildAccountSettingsActivity(activity);
            intent.setData(accountUri);
            prefScreen.setIntent(intent);
            accountCategory.addPreference(prefScreen);
        }
        int maxAccounts = getResources().getInteger(R.integer.max_accounts);
        // re-add "Add account" at the end only while more accounts are allowed
        accountCategory.removePreference(addAccountPref); // always remove in case it is in the category
        // For example, if max_accounts is 3 and three profiles exist, the Add account row stays
        // removed.
        if (accountProfiles.size() < maxAccounts) {
            accountCategory.addPreference(addAccountPref);
        }
    }

    @Subscribe
    public void onAccountDeleted(AccountDeletedEvent event) {
        // update the UI
        displayAccounts();
    }

    /**
     * Stores the application context rather than the activity. The summary stays empty until run
     * finishes, and this object itself is the event that onCacheStats receives.
     */
    private static class GetCacheStatsRunnable implements Runnable {
        private String cacheStatsSummary = "";
        private final Context context;

        private GetCacheStatsRunnable(Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        public void run() {
            cacheStatsSummary = getOfflineSizeSummary(context);
        }

        private String getSummary() {
            return cacheStatsSummary;
        }
    }

    /**
     * Clears every cache in turn and then recomputes the size summary, so the posted event carries
     * the size after clearing. The cast requires the application context to be a
     * ContentApplication, and the avatar handler may be null.
     */
    private static class ClearCacheRunnable implements Runnable {
        private String cacheStatsSummary = "";
        private final ContentApplication context;

        private ClearCacheRunnable(Context context) {
            this.context = (ContentApplication) context.getApplicationContext();
        }

        @Override
        public void run() {
            OfflineFileUtil.deleteAllDownloadedFiles(context);
            TempDownloadCache.clearCache();
            ThumbnailDownloader.getDiskCacheSingleton().clearCache();
            PreviewRequestImpl.getDiskCache().clearCache();
            AvatarHandler avatarHandler = context.getAvatarHandler();
            if (avatarHandler != null) {
                avatarHandler.getDiskCache().clearCache();
            }
            ImageDownloader.clearAllCaches();
            context.getItemCache().evictAll();
            cacheStatsSummary = getOfflineSizeSummary(context);
        }

        private String getSummary() {
            return cacheStatsSummary;
        }
    }

    /**
     * Both handlers only copy the delivered runnable's summary onto cachePref, so they depend on
     * addDevPreferences having assigned it.
     */
    private class CacheEventsHandler {
        @Subscribe
        public void onCacheStats(AppSettingsFragment.GetCacheStatsRunnable event) {
            cachePref.setSummary(event.getSummary());
        }

        @Subscribe
        public void onCacheCleared(AppSettingsFragment.ClearCacheRunnable event) {
            cachePref.setSummary(event.getSummary());
        }
    }
}
