/*
 * Runs an OAuth web login inside a dialog fragment, showing a spinner until the authenticator's
 * page loads and then swapping in the WebView. The profile and scope travel in the fragment's
 * argument Bundle, so they can be restored when the fragment is recreated. When a token arrives,
 * the returned user id is checked against the expected user. On success the bearer credentials are
 * stored on the profile. In every outcome a LoginEvent with the result is posted to the event bus
 * and the dialog dismisses itself.
 */
package com.oracle.content.mobile.android.session;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.oracle.content.mobile.api.SyncClientManager;
import com.oracle.mobile.android.async.BusProvider;

import oracle.webcenter.sync.client.AuthenticationType;
import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.exception.ServerNotInitializedException;

/**
 * Dialog fragment for login using OAuth
 */
public class AuthLogin extends DialogFragment implements WebAuthenticatorListener
{
    /**
     * Bundle key under which the serialized ConnectionProfile is stored.
     */
    public static final String LOGIN_PROFILE = "LOGIN_URL";
    public static final String LOGIN_SCOPE = "LOGIN_SCOPE";
    /**
     * Serves both as the log tag and as the fragment tag used to find an earlier dialog.
     */
    private static final String TAG = "OAuthLog";

    private FragmentTransaction m_manager;
    private ProgressBar m_bar;
    private WebView m_webView;
    private ConnectionProfile m_profile;
    private String m_scope;

    /**
     * Shows a dialog for OAuth 2.0 authentication.
     *
     * @param activity Activity to show from.
     * @param profile  Connection profile containing OAuth 2.0 endpoint.
     * @param scope    Scope (name of application).
     */
    public static void showDialog(Activity activity, ConnectionProfile profile, String scope)
    {
        Log.i(TAG, "Creating dialog fragment");
        AuthLogin f = createDialogInstance(profile, scope);
        FragmentTransaction t = activity.getFragmentManager().beginTransaction();

        // An earlier login dialog found under the same tag is removed in the same transaction, so
        // only one is present at a time.
        Fragment prev = activity.getFragmentManager().findFragmentByTag(TAG);
        if(prev != null)
        {
            t.remove(prev);
        }
        t.addToBackStack(null);
        f.m_manager = t;
        Log.i(TAG, "Calling show(...) for dialog " + f + "; transaction " + t);
        // show(t, TAG) adds the fragment under TAG and commits the transaction built above.
        f.show(t, TAG);
    }

    private static AuthLogin createDialogInstance(ConnectionProfile profile, String scope)
    {
        AuthLogin f = new AuthLogin();
        Bundle args = new Bundle();
        args.putSerializable(LOGIN_PROFILE, profile);
        args.putString(LOGIN_SCOPE, scope);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The CookieSyncManager instance is created first, as older Android versions require
        // before CookieManager is used. All cookies are then removed, so the web login starts
        // without stored sessions.
        CookieSyncManager.createInstance(getActivity());
        CookieManager.getInstance().removeAllCookie();
        Bundle args = getArguments();
        m_profile = (ConnectionProfile) args.getSerializable(LOGIN_PROFILE);
        m_scope = args.getString(LOGIN_SCOPE);

        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final Dialog dlg = getDialog();

        // Touching outside the dialog does not cancel it, so the login can only end through the
        // authenticator callbacks.
        dlg.setCanceledOnTouchOutside(false);

        dlg.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // ADJUST_RESIZE lets the soft keyboard resize the window instead of covering the web form.
        dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        FrameLayout layout = new FrameLayout(getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // One bottom-gravity params object is shared by the layout, the progress bar and the
        // WebView.
        params.gravity = Gravity.BOTTOM;
        layout.setLayoutParams(params);

        m_bar = new ProgressBar(getActivity());
        m_bar.setIndeterminate(true);
        m_bar.setLayoutParams(params);
        m_bar.setVisibility(ProgressBar.VISIBLE);
        layout.addView(m_bar);

        m_webView = new WebView(getActivity());
        m_webView.setLayoutParams(params);
        // Kept hidden until onPageLoaded swaps it in for the progress bar.
        m_webView.setVisibility(View.GONE);
        layout.addView(m_webView);

        if (container != null)
        {
            container.addView(layout);
        }

        WebAuthenticator authenticator = new WebAuthenticator(m_webView);
        // Starts the token request against the profile's connection URI. Results come back through
        // this fragment's onPageLoaded, onTokenReceived and onError callbacks.
        authenticator.getAuthenticationToken(m_profile.getConnectionUri(), m_scope, this);

        return layout;
    }

    @Override
    public void onPageLoaded()
    {
        m_bar.setVisibility(View.GONE);
        m_webView.setVisibility(View.VISIBLE);
    }


    @Override
    public void onTokenReceived(String token, String credentialExpiration, String userId, String displayName)
    {
        // The profile is updated only when verification succeeds; on INVALID_USER the event
        // carries the profile unchanged.
        LoginTask.LoginResult result = verifyUser(userId);
        if (result == LoginTask.LoginResult.OAUTH_SUCCEEDED)
        {
            // The token is stored as the password with Bearer authentication, and the display name
            // becomes the username.
            m_profile.setAuthenticationType(AuthenticationType.Bearer);
            m_profile.setPassword(token);
            m_profile.setCredentialExpiration(credentialExpiration);
            m_profile.setUsername(displayName);
            m_profile.setUserId(userId);
        }
        BusProvider.eventBus().post(new LoginEvent(new LoginTask(m_profile), result));

        dismiss();
    }

    private LoginTask.LoginResult verifyUser(String userId)
    {
        // Defaults to success, and a ServerNotInitializedException leaves it that way.
        LoginTask.LoginResult result = LoginTask.LoginResult.OAUTH_SUCCEEDED;
        try
        {
            if (isInvalidUser(userId))
                result = LoginTask.LoginResult.INVALID_USER;
        }
        catch (ServerNotInitializedException e)
        {
            // ignore this, use OAUTH_SUCCEEDED
        }
        return result;
    }

    private boolean isInvalidUser(String userId) throws ServerNotInitializedException
    {
        boolean invalid = false;
        // During an auth migration, the returned id is compared with the current server user; no
        // client means no mismatch. Otherwise it is compared with the profile's stored id.
        // Example: stored "a" and returned "b" is invalid, while a null stored id accepts any
        // user.
        if (m_profile.isAuthMigration())
        {
            SyncClient client = SyncClientManager.getClient();
            if (client != null && !userId.equals(client.getServerInfo().getCurrentUser().getId()))
                invalid = true;
        }
        else
        {
            String prevUserId = m_profile.getUserId();
            if (prevUserId != null)
                invalid = !prevUserId.equals(userId);
        }
        return invalid;
    }

    @Override
    public void onError(LoginTask.LoginResult result)
    {
        BusProvider.eventBus().post(new LoginEvent(new LoginTask(m_profile), result));
        dismiss();
    }
}
