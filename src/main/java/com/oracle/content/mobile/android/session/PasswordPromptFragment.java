/*
 * Password re-entry screen for an existing connection profile. It builds on
 * BaseProfileEditFragment and uses its password field, connect button and profile. It shows the
 * invalid-credentials error when the last login failed with a saved password. On first creation it
 * focuses the field and opens the keyboard, and Connect stays enabled only while the field holds
 * text. Submitting sets the password on the profile and hands the profile to the hosting activity;
 * the switch-account button opens the account selector instead.
 */
package com.oracle.content.mobile.android.session;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.application.AccountSelectorActivity;

import org.apache.commons.lang.StringUtils;

public final class PasswordPromptFragment extends BaseProfileEditFragment
{
  private ConnectionProfile switchToAccount;

  public static PasswordPromptFragment newInstance(final ConnectionProfile connectionProfile, final LoginTask.LoginResult lastLoginResult)
  {
    final PasswordPromptFragment fragment = new PasswordPromptFragment();
    fragment.setArguments(createArgs(connectionProfile, lastLoginResult));
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    getActivity().getWindow().setBackgroundDrawable(null);
    
    final View view = inflater.inflate(R.layout.password_prompt, container, false);
    
    Button switchAccountButton = (Button) view.findViewById(R.id.athena_id_account_switcher);
    switchAccountButton.setOnClickListener(new View.OnClickListener()
    {  
      @Override
      public void onClick(View v)
      {
        // Passes the current profile's id to the account selector.
        Intent intent = AccountSelectorActivity.generateIntent(getActivity(), connectionProfile.getId());
        getActivity().startActivity(intent);
      }
    });
    
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    
    final LoginTask.LoginResult lastLoginResult = getLoginResult();
    
    // Shown only for INVALID_CREDENTIALS when the profile still held a password; the second
    // argument is true only on first creation, not on restore.
    if (lastLoginResult != null && lastLoginResult == LoginTask.LoginResult.INVALID_CREDENTIALS && connectionProfile.getPassword() != null)
    {
      // only present invalid password when password was auto-loaded
      showError(getString(R.string.login_failed_invalid_credentials), (savedInstanceState == null));
    }
    
    setSubmitButtonEnabledState();

    password.setOnEditorActionListener(m_imeDoneListener);

    if (savedInstanceState == null)
    {
      password.requestFocus();
      // Posting defers the keyboard request until the view is attached, so the input method can
      // attach to the focused field.
      password.post(
          new Runnable()
          {
            @Override
            public void run()
            {
              InputMethodManager imm = getInputMethodManager();
              if (null != imm)
              {
                imm.showSoftInput(password, InputMethodManager.SHOW_IMPLICIT);
              }
            }
          });
    }
  }
  
  @Override
  protected void setSubmitButtonEnabledState()
  {
    if (StringUtils.isEmpty(password.getText().toString()))
    {
      connectButton.setEnabled(false);
    }
    else
    {
      connectButton.setEnabled(true);
    }
  }

  @Override
  protected void verifyDataAndStartLogin()
  {
    clearError();
    final CharSequence validPassword = password.getText();

    // Checked again here because the IME Done action can reach this path even while the button is
    // disabled.
    if ((validPassword == null) || (validPassword.length() == 0))
    {
      showError(getString(R.string.login_error_input_invalid_password), true);

      password.requestFocus();

      return;
    }

    hideSoftKeyboard();
    connectionProfile.setPassword(validPassword);
    
    returnAccountToCaller(connectionProfile);
  }
  
  private void returnAccountToCaller(ConnectionProfile profile)
  {
    // If the host activity does not implement AccountSettingsCallback, nothing is returned, though
    // the profile already holds the new password.
    if (getActivity() instanceof LoginAccountFragment.AccountSettingsCallback)
    {
      ((LoginAccountFragment.AccountSettingsCallback)getActivity()).onEditDone(profile);
    }
  }
}
