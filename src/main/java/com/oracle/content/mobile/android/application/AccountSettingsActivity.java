/*
 * Settings screen for one account, identified by the account id parsed from the intent's data URI
 * through ActionUri. It closes itself when an AccountDeletedEvent for that id arrives on the
 * scoped bus. Its delete menu action builds a delete task and hands it to DeleteAccountTask's
 * confirmation dialog.
 */
package com.oracle.content.mobile.android.application;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.BasePreferenceFragment;
import com.oracle.content.mobile.android.BaseSettingsActivity;
import com.squareup.otto.Subscribe;

import org.apache.commons.lang.Validate;

public class AccountSettingsActivity extends BaseSettingsActivity {

    private final class EventHandler {
        @Subscribe
        public void onAccountDeletedEvent(AccountDeletedEvent event) {
            // Only the deletion of the account shown here closes the screen.
            if (event.accountId.equals(accountId)) {
                finish();
            }
        }
    }

    protected String accountId;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        scopedBus.register(new EventHandler());

        Uri uri = getIntent().getData();
        // Validate.notNull throws IllegalArgumentException when the intent carries no data, and
        // ActionUri throws when the path has no segments.
        Validate.notNull(uri);
        ActionUri actionUri = new ActionUri(uri);

        accountId = actionUri.accountId;

        super.onCreate(savedInstanceState);
    }

    @Override
    protected BasePreferenceFragment onCreateFragment(Bundle savedInstanceState) {
        return AccountSettingsFragment.newInstance(accountId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.athena_id_action_delete:
                final DeleteAccountTask deleteTask = ContentApplication.appCtx()
                    .getTaskManager().createDeleteAccountTask(accountId);

                // The task is passed to the confirmation dialog rather than being started here.
                DeleteAccountTask.showDeleteConfirmDialog(this, deleteTask);
                return true;
        }

        return super.onOptionsItemSelected(item);

    }

}
