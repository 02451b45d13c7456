/*
 * Base for profile-edit login screens. After the view is created, it binds the username, server,
 * password and error views and fills them from the connection profile. The OK button and the
 * keyboard Done action both go to the subclass's verifyDataAndStartLogin. Each password edit calls
 * the subclass's setSubmitButtonEnabledState. The arguments carry the profile and, optionally, a
 * LoginResult that getLoginResult reads back.
 */
package com.oracle.content.mobile.android.session;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.oracle.content.mobile.R;
import com.oracle.mobile.android.util.Crypto;

public abstract class BaseProfileEditFragment extends BaseLoginFragment implements View.OnClickListener
{
    /**
     * Bundle key for the LoginResult, the enum's class name, separate from the profile key.
     */
    private static final String ARG_LOGIN_RESULT = LoginTask.LoginResult.class.getName();

    protected EditText password = null;
    protected TextView username = null;
    protected TextView connectionUri = null;
    protected Button connectButton;
    private TextView error = null;

    protected static Bundle createArgs(ConnectionProfile connectionProfile, LoginTask.LoginResult loginResult)
    {
        // Extends the base createArgs, so the profile and the result share one Bundle.
        Bundle result = createArgs(connectionProfile);
        result.putSerializable(ARG_LOGIN_RESULT, loginResult);
        return result;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // When the view is torn down, the activity window gets the splash background back.
        Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.oracle_splash_background);
        getActivity().getWindow().setBackgroundDrawable(drawable);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        connectButton = (Button) view.findViewById(R.id.oracle_button_ok);
        // Only the button is null-checked; password and error are used directly, so every subclass
        // layout needs those ids.
        if (connectButton != null)
        {
            connectButton.setOnClickListener(this);
        }

        username = (TextView) view.findViewById(R.id.account_settings_username_edittext);

        connectionUri = (TextView) view.findViewById(R.id.account_settings_server_edittext);
        password = (EditText) view.findViewById(R.id.account_settings_password_edittext);
        // The watcher is attached before loadSettings sets the text, so loading the saved password
        // also runs setSubmitButtonEnabledState.
        password.addTextChangedListener(textWatcher);

        error = (TextView) view.findViewById(R.id.account_settings_error_textview);

        loadSettings();
    }

    protected void loadSettings()
    {
        String user = connectionProfile.getUsername();
        String url = connectionProfile.getConnectionUri();
        Crypto.CredentialsHolder pass = connectionProfile.getPassword();

        username.setText(user);
        password.setText(pass);
        connectionUri.setText(url);

        if (pass != null)
        {
            pass.obfuscate();
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.oracle_button_ok)
        {
            verifyDataAndStartLogin();
        }
    }

    protected abstract void verifyDataAndStartLogin();

    protected final void showError(String message, boolean focus)
    {
        error.setText(message);
        error.setVisibility(View.VISIBLE);
        // With focus, the error takes focus and sends an accessibility notification event so the
        // message is announced.
        if (focus)
        {
            error.requestFocus();
            error.sendAccessibilityEvent(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        }
    }

    protected final void clearError()
    {
        error.setVisibility(View.GONE);
    }

    protected final LoginTask.LoginResult getLoginResult() {
        // Returns null when the arguments came from the one-argument createArgs without a result.
        return (LoginTask.LoginResult) getArguments().getSerializable(ARG_LOGIN_RESULT);
    }

    protected final InputMethodManager getInputMethodManager()
    {
        return (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    protected final void hideSoftKeyboard()
    {
        InputMethodManager inputMethodManager = getInputMethodManager();
        if (inputMethodManager != null)
        {
            // Uses the password field's window token, so the view must already be bound.
            inputMethodManager.hideSoftInputFromWindow(password.getWindowToken(), 0);
        }
    }

    /**
     * Enables or disables the submit button depending on the UI element state.
     */
    protected abstract void setSubmitButtonEnabledState();

    protected TextWatcher textWatcher = new TextWatcher()
    {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // Each password change re-evaluates whether the submit button is enabled.
            setSubmitButtonEnabledState();
        }
    };

    protected final TextView.OnEditorActionListener m_imeDoneListener = new TextView.OnEditorActionListener()
    {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            // Only the Done action starts the login; other actions return false so the default
            // handling still runs.
            if (actionId == EditorInfo.IME_ACTION_DONE)
            {
                verifyDataAndStartLogin();
                return true;
            }
            return false;
        }
    };
}
