/*
 * Lists the saved accounts through AccountSelectorAdapter and marks the one whose id arrived in
 * the ACCOUNT_ID extra built by generateIntent. Adapter data is loaded in onResume only when
 * AccountDAO.initCacheAsync returns true, so until then the list can show just the trailing add
 * row. Tapping an account starts login with the profile and a switch-account flag, then closes
 * this screen. Tapping the add row opens AddAccountActivity, and the action bar offers Up and
 * sign-out.
 */
package com.oracle.content.mobile.android.application;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.BaseFragmentActivity;
import com.oracle.content.mobile.android.database.account.AccountDAO;
import com.oracle.content.mobile.android.session.ConnectionProfile;
import com.oracle.content.mobile.android.session.ServerAccountManager;

public final class AccountSelectorActivity extends BaseFragmentActivity implements
    AdapterView.OnItemClickListener {
    private AccountSelectorAdapter adapter;

    /**
     * Builds the intent this activity reads; the extra key must stay identical to the one read in
     * onCreate.
     */
    public static Intent generateIntent(Context packageContext,
        long currentAccountId) {
        Intent intent = new Intent(packageContext,
            AccountSelectorActivity.class);
        intent.putExtra("oracle.wcc.intent.extra.ACCOUNT_ID",
            currentAccountId);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Enable ActionBar's [Up] button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        // Without extras the id is -1, so no row is marked current unless an account has id -1;
        // extras that lack the key give getLong's default of 0.
        long selectedAccountId = extras != null ? extras
            .getLong("oracle.wcc.intent.extra.ACCOUNT_ID") : -1;

        setContentView(R.layout.account_selector_list);
        ListView list = (ListView) findViewById(R.id.oracle_recyclerview_list);

        adapter = new AccountSelectorAdapter(this, selectedAccountId);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Data is reloaded only when initCacheAsync returns true; otherwise the adapter keeps its
        // previous list, or none on the first resume.
        if(AccountDAO.initCacheAsync()){
            adapter.refreshData();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater menuInflater = this.getMenuInflater();

        menuInflater.inflate(R.menu.account_switcher_action_bar_options, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish(); // Back
            return true;
        } else if (id == R.id.action_sign_out) {
            ServerAccountManager.signout(this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
        long id) {
        Object item = parent.getItemAtPosition(position);
        // The adapter returns a ConnectionProfile for account rows and the ADD_ACCOUNT_OPTION
        // string for the last row, so the type check picks the branch.
        if (item instanceof ConnectionProfile) {
            ConnectionProfile account = (ConnectionProfile) item;
            Bundle bundle = new Bundle();
            // The selected profile and the switch flag travel to the login flow in the bundle;
            // finish then closes the selector once login has been started.
            bundle.putSerializable("oracle.wcc.intent.extra.ACCOUNT", account);
            bundle.putBoolean("oracle.wcc.intent.extra.SWITCH_ACCOUNT", true);
            IntentGenerator.invokeLogin(this, false, bundle);
            finish();
        } else if (item.equals(AccountSelectorAdapter.ADD_ACCOUNT_OPTION)) {
            // Display the add account dialog
            startActivity(new Intent(this, AddAccountActivity.class));
        }
    }
}
