/*
 * Shows the server and credentials form used to sign in or add an account, checks what was
 * entered, and hands a new ConnectionProfile to the hosting activity when that activity implements
 * AccountSettingsCallback. onCreateView picks one of two layouts from the launch argument.
 * onViewCreated wires the text watchers, sets which credential fields are visible and shows an
 * error for the previous login result. verifyDataAndStartLogin runs extractConnectionFromFields
 * and then verifyConnectionUri; both report a problem by throwing IllegalArgumentException with a
 * localized message, which is then shown as the error. The connectionProfile, username, password,
 * connectionUri and connectButton fields are not declared here and are shared with the base class.
 */
package com.oracle.content.mobile.android.session;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.application.AboutActivity;
import com.oracle.content.mobile.android.application.ContentApplication;
import com.oracle.content.mobile.android.database.account.AccountDAO;
import com.oracle.mobile.android.ui.LabelFocusListener;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

import oracle.webcenter.sync.client.AuthenticationType;

import org.apache.commons.lang.StringUtils;

public final class LoginAccountFragment extends BaseProfileEditFragment
{
    public static final String          TAG                         = "create-account-fragment";

    private static final String         SCHEME_HTTP                 = "http";
    private static final String         SCHEME_HTTPS                = "https";

    private static final String        ARG_FROM_LOGIN_ACTIVITY         = "ARG_FROM_LOGIN_ACTIVITY";
    /**
     * The initial true is overwritten in onCreate from the arguments. True selects the sign-in
     * layout with privacy and about buttons; false selects the add-account layout with an account
     * name box.
     */
    private boolean                     fromLoginActivity           = true;

    /**
     * Set in onViewCreated only when the activity implements the interface; while it is null,
     * every callback call is skipped.
     */
    private AccountSettingsCallback callback = null;
    
    /**
     * Set the first time an http address is submitted, so the not-secure warning is thrown once.
     * Submitting the same http address again then passes, unless secure connections are enforced.
     */
    private boolean                     insecureConnectionReported;
    /**
     * Taken from the profile or generated, then re-read from the account name box on submit when
     * that box exists.
     */
    private String                      accountName;
    private EditText                    accountNameEditText;

    public interface AccountSettingsCallback
    {
        void onEditDone(ConnectionProfile profile);
        
        void setDoneButtonEnabled(boolean enabled);
        
        void onConnectionDetailsValidationFailed();
    }
    
    /**
     * showInLogin is stored as an argument so that onCreate can read it back after the fragment is
     * recreated; createArgs from the base class holds the profile and result.
     */
    public static LoginAccountFragment newInstance(ConnectionProfile profile, LoginTask.LoginResult result, boolean showInLogin)
    {
        final LoginAccountFragment fragment = new LoginAccountFragment();
        final Bundle args = createArgs(profile, result);
        args.putBoolean(ARG_FROM_LOGIN_ACTIVITY, showInLogin);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        fromLoginActivity = getArguments().getBoolean(ARG_FROM_LOGIN_ACTIVITY);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Puts back the splash background that onCreateView clears in sign-in mode; it is set here
        // in both modes.
        getActivity().getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.oracle_splash_background));
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = null;
        if(fromLoginActivity)
        {
            // The window background is removed while the sign-in form is shown and restored in
            // onDestroyView.
            getActivity().getWindow().setBackgroundDrawable(null);
            
            view = inflater.inflate(R.layout.account_settings, container, false);
            ((Button)view.findViewById(R.id.privacy_policy_button)).setOnClickListener(this);
            ((Button)view.findViewById(R.id.about_button)).setOnClickListener(this);
            final String copyright = getString(R.string.oracle_copyright, getString(R.string.copyright_years));
            final TextView copyrightView = (TextView)view.findViewById(R.id.copyright_label);
            copyrightView.setText(copyright);
            
        }
        else
        {
            view = inflater.inflate(R.layout.add_account_settings, container, false);
            accountNameEditText = (EditText)view.findViewById(R.id.account_settings_account_name_edittext);
            // accountNameEditText is only assigned in add-account mode; otherwise it stays null,
            // and setAccountName and extractConnectionFromFields check for that.
            LabelFocusListener.install(accountNameEditText);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        if(getActivity() instanceof AccountSettingsCallback)
        {
            callback = (AccountSettingsCallback)getActivity();
        }

        // This runs after inflation, so in add-account mode the name box exists and receives the
        // account name.
        setAccountName(connectionProfile);
        connectionUri.setOnEditorActionListener(m_imeDoneListener);

        username.addTextChangedListener(textWatcher);
        connectionUri.addTextChangedListener(textWatcher);

        // Any edit to the server address clears the stored authentication type, because a type
        // learned for the old address does not apply to a new one. A null type is what
        // handleLoginResult and updateUserNamePasswordVisibility then see.
        connectionUri.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                connectionProfile.setAuthenticationType(null);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                //NOT USED
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                //NOT USED
            }
        });

        // Visibility must be settled before setSubmitButtonEnabledState, because isFieldEmpty
        // treats hidden fields as filled.
        updateUserNamePasswordVisibility();
        handleLoginResult(savedInstanceState);
        setSubmitButtonEnabledState();
    }

    /**
     * If the profile has no name, or only whitespace, a new name is generated from the stored
     * accounts.
     */
    private void setAccountName(ConnectionProfile profile)
    {
        accountName = profile.getName();
        if(StringUtils.isBlank(accountName))
        {
            accountName = AccountDAO.generateNewAccountName(getActivity());
        }
        if(accountNameEditText != null)
        {
            accountNameEditText.setText(accountName);
        }
    }

    /**
     * Outside cloud mode both fields are always shown. In cloud mode, a known address with a known
     * non-Bearer type shows both fields only for Basic and leaves other types unchanged. A missing
     * address, a missing type or Bearer hides both fields; for example, cloud with Bearer gives no
     * username box.
     */
    private void updateUserNamePasswordVisibility()
    {
        boolean isCloud = ContentApplication.from(getActivity()).isCloud();
        if (isCloud)
        {
            boolean urlNotChange = connectionProfile.getConnectionUri() != null && connectionProfile.getAuthenticationType() != null;
            boolean isNotBearer = connectionProfile.getAuthenticationType() != AuthenticationType.Bearer;

            if (urlNotChange && isNotBearer) {
                boolean isBasicAuth = connectionProfile.getAuthenticationType() == AuthenticationType.Basic;
                if (isBasicAuth)
                {
                    username.setVisibility(View.VISIBLE);
                    password.setVisibility(View.VISIBLE);
                }
            }
            else {
                username.setVisibility(View.GONE);
                password.setVisibility(View.GONE);
            }
        }
        else
        {
            username.setVisibility(View.VISIBLE);
            password.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each result is mapped to a string id, where 0 means no message. The error is shown with true
     * only when the fragment is created fresh, not when it is restored from saved state.
     */
    private void handleLoginResult(Bundle savedInstanceState)
    {
        LoginTask.LoginResult loginResult = getLoginResult();

        if(loginResult != null)
        {
            int messageId = 0;
            switch(loginResult)
            {
                case CANCELLED:
                {
                    messageId = R.string.login_cancelled;
                    break;
                }
                case REVOKED:
                {
                    messageId = revokeCurrentAccount();
                    break;
                }
                case INVALID_CREDENTIALS:
                {
                    // For Basic authentication, the invalid-credentials message appears only if a
                    // password was already set; a profile with no password just shows the form.
                    // Other authentication types go to the OAuth flow.
                    if(connectionProfile.getAuthenticationType() == AuthenticationType.Basic)
                    {
                        if(connectionProfile.getPassword() != null)
                        {
                            messageId = R.string.login_failed_invalid_credentials;
                        }
                    }
                    else
                    {
                        messageId = invokeOauthLogin(connectionProfile);
                    }
                    break;
                }
                case IO_EXCEPTION:
                case OFFLINE:
                case FAILED:
                {
                    messageId = R.string.login_failed;
                    break;
                }
                case INVALID_SERVER:
                {
                    messageId = R.string.login_failed_invalid_server;
                    break;
                }
                case INVALID_SERVER_URL:
                {
                    messageId = R.string.login_failed_invalid_server_url;
                    break;
                }
                case INVALID_USER:
                {
                    messageId = R.string.login_error_invalid_user;
                    break;
                }
                case OAUTH_REQUIRED:
                {
                    messageId = invokeOauthLogin(connectionProfile);
                    break;
                }
            }

            if(messageId != 0)
            {
                String message = getString(messageId);
                showError(message, savedInstanceState == null);
            }
        }
    }

    /**
     * Changes the connect button into a sign-out button that runs the delete-account task on the
     * serial executor. It returns the revoked message id in all cases, even when there is no
     * button.
     */
    private int revokeCurrentAccount()
    {
        if(connectButton != null)
        {
            connectButton.setText(R.string.action_sign_out);
            connectButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ContentApplication.appCtx().getTaskManager().createDeleteAccountTask(connectionProfile.getAccountId()).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                }
            });
        }

        return R.string.authorization_revoked;
    }

    /**
     * A revoked profile takes the sign-out path. Otherwise the AuthLogin dialog opens and 0 is
     * returned, so handleLoginResult shows no error.
     */
    private int invokeOauthLogin(ConnectionProfile profile)
    {
        if(profile.isAuthenticationRevoked())
        {
            return revokeCurrentAccount();
        }
        else
        {
            AuthLogin.showDialog(getActivity(), profile, null);
        }
        return 0;
    }

    @Override
    protected void setSubmitButtonEnabledState()
    {
        // Every visible field must be non-empty; hidden fields count as filled. For example, in
        // cloud mode with Bearer, only the server address decides whether the button is enabled.
        boolean enabled = !isFieldEmpty(username) && !isFieldEmpty(password) && !isFieldEmpty(connectionUri);
        if(connectButton != null)
            connectButton.setEnabled(enabled);

        if(callback != null)
        {
            callback.setDoneButtonEnabled(enabled);
        }
    }

    private boolean isFieldEmpty(TextView field)
    {
        // True only when the field is visible and has no text; a hidden field is never empty.
        return field.getVisibility() == View.VISIBLE && StringUtils.isEmpty(field.getText().toString());
    }

    /**
     * Read values from UI. If all values are valid, create a ConnectionProfile
     * from them and hand it to the callback.
     */
    @Override
    public void verifyDataAndStartLogin()
    {
        try
        {
            ConnectionProfile profile = extractConnectionFromFields();
            // The error is cleared only after extraction has succeeded, so a failed check keeps
            // its new message on screen.
            clearError();
            hideSoftKeyboard();
            
            if (callback != null) {
                callback.onEditDone(profile);
            }
        }
        catch(IllegalArgumentException e)
        {
            // The exception message is already localized text from extractConnectionFromFields or
            // verifyConnectionUri.
            showError(e.getMessage(), true);
            if (callback != null) {
                callback.onConnectionDetailsValidationFailed();
            }
        }
    }

    private ConnectionProfile extractConnectionFromFields() throws IllegalArgumentException
    {
        // A hidden field gives null rather than an empty value, so in cloud Bearer mode the
        // profile carries no username or password.
        String loginUsername = (username.getVisibility() == View.VISIBLE) ? username.getText().toString().trim() : null;
        Editable loginPassword = (password.getVisibility() == View.VISIBLE) ? password.getText() : null;

        if (accountNameEditText != null)
            accountName = accountNameEditText.getText().toString().trim();
        
        // The username is checked before the password, so only the first missing field is
        // reported.
        int check = 0;
        if(isFieldEmpty(username))
            check = R.string.login_error_input_invalid_username;
        else if(isFieldEmpty(password))
            check = R.string.login_error_input_invalid_password;

        if(check != 0)
            throw new IllegalArgumentException(getText(check).toString());

        // The address is checked only after the credentials, so a missing username or password is
        // reported first.
        String loginUriString = verifyConnectionUri(connectionUri.getText().toString().trim());
        // The new profile is built from the current one, and only the password, username, address
        // and name are replaced.
        ConnectionProfile profile = new ConnectionProfile(connectionProfile);
        profile.setPassword(loginPassword);
        profile.setUsername(loginUsername);
        profile.setConnectionUri(loginUriString);
        profile.setName(accountName);
        // setText fires the address watchers added in onViewCreated, which clear the
        // authentication type on connectionProfile; the copy has already been made at that point.
        connectionUri.setText(profile.getPrettyConnectionUri());

        // Rejects the entry when another account with the same id already exists; the account
        // being re-entered (a new password) is not another.
        if(AccountDAO.get(profile.getAccountId()) != null && !profile.getAccountId().equals(connectionProfile.getAccountId()))
        {
            throw new IllegalArgumentException(getText(R.string.login_error_input_duplicate_account).toString());
        }
        return profile;
    }

    private String verifyConnectionUri(String uriString) throws IllegalArgumentException
    {
        String scheme = null;

        if (StringUtils.isBlank(uriString))
        {
            throw new IllegalArgumentException(getText(R.string.login_error_input_invalid_server).toString());
        }

        String uriStringLc = uriString.toLowerCase(Locale.US);

        int delim = uriStringLc.indexOf("://");
        if (delim >= 1)
        {
            scheme = uriStringLc.substring(0, delim);
        }
        else
        {
            uriStringLc = StringUtils.stripStart(uriStringLc, "/");
        }

        if(scheme != null)
        {
            if(!(scheme.equals(SCHEME_HTTP) || scheme.equals(SCHEME_HTTPS)))
            {
                throw new IllegalArgumentException(getText(R.string.login_error_input_invalid_server).toString());
            }
            else
            {
                if(scheme.equals(SCHEME_HTTP))
                {
                    // When the resource flag enforces secure connections, an http address is
                    // always rejected before the one-time warning is considered.
                    if(getResources().getBoolean(R.bool.enforce_secure_connection))
                    {
                        throw new IllegalArgumentException(getText(R.string.login_error_server_https_required).toString());
                    }

                    if(!insecureConnectionReported)
                    {
                        insecureConnectionReported = true;
                        // The warning text depends on whether the form is in sign-in or
                        // add-account mode.
                        int stringId = fromLoginActivity ? R.string.login_warning_server_http_not_secure : R.string.add_account_http_not_secure;

                        throw new IllegalArgumentException(getText(stringId).toString());
                    }
                }
            }
        }
        else
        {
            uriStringLc = SCHEME_HTTPS + "://" + uriStringLc;
        }

        try
        {
            URI uri = new URI(uriStringLc);

            scheme = uri.getScheme();
            String host = uri.getHost();
            int port = uri.getPort();
            String path = uri.getPath();

            //Normalize port numbers
            if((port == 80 && SCHEME_HTTP.equalsIgnoreCase(scheme)) || port == 443 && SCHEME_HTTPS.equalsIgnoreCase(scheme))
            {
                 port = -1;
            }

            //Cloud: only the scheme and hostname are kept
            if (ContentApplication.appCtx().isCloud())
            {
                path = null;
            }

            //User info, query params and fragment are dropped
            return new URI(scheme, null, host, port, path, null, null).toString();
        }
        catch(URISyntaxException e)
        {
            throw new IllegalArgumentException(getText(R.string.login_error_input_invalid_server).toString(), e);
        }
    }

    @Override
    public void onClick(View v)
    {
        // The base class handles its own buttons first; the two ids below exist only in the
        // sign-in layout.
        super.onClick(v);

        switch(v.getId())
        {
            case R.id.privacy_policy_button:
                openPrivacyPolicy();
                break;
            case R.id.about_button:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            default:
                break;
        }
    }

    private void openPrivacyPolicy()
    {
        FragmentActivity activity = getActivity();
        ContentApplication.from(activity).openPrivacyPolicy(activity);
    }
}
