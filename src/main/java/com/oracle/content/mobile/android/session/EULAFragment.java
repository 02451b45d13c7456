/*
 * Shows the terms of use from a bundled HTML page with agree and disagree buttons and reports the
 * user's choice to the hosting LoginActivity. Agreeing stores the acceptance in preferences and
 * then calls onEulaCompleted(true). Disagreeing first opens a confirmation dialog and calls
 * onEulaCompleted(false) only when its close button is pressed.
 */
package com.oracle.content.mobile.android.session;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.BaseFragment;
import com.oracle.content.mobile.android.application.PreferenceKeys;
import com.oracle.mobile.android.ui.dialog.AlertDialog;

public final class EULAFragment extends BaseFragment implements View.OnClickListener {

    static final String TAG = "eula-fragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.eula_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        WebView webView = (WebView)view.findViewById(R.id.eula_webview);
        // "file:///android_asset/" points to the app's assets folder.
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.loadUrl("file:///android_asset/legal/terms_of_use.html");

        // The layout's generic OK and cancel buttons are relabelled agree and disagree; both share
        // this fragment as listener, and onClick tells them apart by view id.
        Button buttonOK = (Button)view.findViewById(R.id.oracle_button_ok);
        buttonOK.setText(R.string.button_agree);
        buttonOK.setOnClickListener(this);
        Button buttonCANCEL = (Button)view.findViewById(R.id.oracle_button_cancel);
        buttonCANCEL.setText(R.string.button_disagree);
        buttonCANCEL.setOnClickListener(this);
    }

    private LoginActivity getLoginActivity() {
        // The cast throws ClassCastException if the fragment is hosted by any activity other than
        // LoginActivity.
        return (LoginActivity)getActivity();
    }

    @Override
    public void onClick(View v) {
        FragmentActivity activity = getActivity();

        if (v.getId() == R.id.oracle_button_cancel) {

            // Dismissing this dialog without pressing close leaves the agreement on screen and
            // reports nothing to the activity.
            AlertDialog.builder(activity)
                       .setTitle(R.string.signout_title)
                       .setMessage(R.string.confirmation_disagree_eula_signout)
                       .setPositiveButton(R.string.button_close, new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialogInterface, int i) {
                               getLoginActivity().onEulaCompleted(false);
                           }
                       })
                       .show();
        } else if (v.getId() == R.id.oracle_button_ok) {
            // Acceptance is recorded before the activity is notified, so it is already stored when
            // onEulaCompleted runs.
            PreferenceKeys.setEulaAccepted(activity);
            getLoginActivity().onEulaCompleted(true);
        }
    }
}
