/*
 * Full-screen passcode lock that checks input through SecurityManager and finishes only when the
 * passcode is verified. Entry submits itself at four characters, or when Done or Enter is pressed.
 * A failed check clears the field and shows an error. It also copies the error into the window
 * title and sends an accessibility event so it is announced. Back opens a home-screen intent
 * instead of closing, and the forgot button signs out through ServerAccountManager.
 */
package com.oracle.content.mobile.android.session;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.application.IntentGenerator;

public final class PasscodePromptActivity extends Activity implements TextView.OnEditorActionListener, View.OnClickListener
{
  private EditText passcodeView;
  private TextView errorPromptTextView;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.passcode_prompt);

    passcodeView = (EditText) findViewById(R.id.passcode_value);
    passcodeView.setTransformationMethod(PasswordTransformationMethod.getInstance());
    passcodeView.setOnEditorActionListener(this);
    passcodeView.addTextChangedListener(new TextWatcher()
    {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {}

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void afterTextChanged(Editable editable)
      {
        // submit automatically once a full four-digit passcode is entered
        if (editable != null && editable.length() == 4)
        {
          submitPasscode();
        }
      }
    });

    Button forgotButton = (Button)findViewById(R.id.buttonForgot);
    forgotButton.setOnClickListener(this);
    errorPromptTextView = (TextView)
        findViewById(R.id.passcode_error_prompt_text);
    
    TextView declaredTitleTextView = (TextView) findViewById(R.id.passcode_title);
    // The layout's title text becomes the window title, which accessibility services announce.
    setTitle(declaredTitleTextView.getText());
  }
  
  @Override
  public void onBackPressed() {
    // hitting the back button will take you to the home screen
    // this will prevent the user from seeing what's behind the passcode screen
    Intent intent = IntentGenerator.buildHomeSimulationIntent();
    startActivity(intent);
  }
  
  protected void submitPasscode()
  {
    Editable passcode = passcodeView.getText();
    SecurityManager.VerifyCallback verifyCallback = new SecurityManager.VerifyCallback()
    {
      @Override
      public void onVerificationResult(boolean passcodeVerified)
      {
        if (passcodeVerified)
        {
          finish();
        }
        else
        {
          errorPromptTextView.setText(R.string.enter_passcode_error);
          errorPromptTextView.setVisibility(View.VISIBLE);
          // Clearing triggers afterTextChanged with length 0, which does not submit.
          passcodeView.setText("");
          setTitle(errorPromptTextView.getText());
          // A window state change makes accessibility services read the new title, which now holds
          // the error text.
          getWindow().getDecorView().sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        }
      }
    };
    
    SecurityManager.instance().verifyPasscode(this, verifyCallback, passcode);
  }

  @Override
  public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
  {
    // A hardware key only gets past this check as an Enter key-down; soft keyboards pass a null
    // event and are judged by actionId alone. Returning true consumes the action.
    if (keyEvent != null)
    {
      if (keyEvent.getAction() != KeyEvent.ACTION_DOWN || keyEvent.getKeyCode() != KeyEvent.KEYCODE_ENTER)
      {
        return false;
      }
    }

    if (actionId != EditorInfo.IME_ACTION_DONE && actionId != EditorInfo.IME_NULL)
    {
      return false;
    }

    submitPasscode();

    return true;
  }

  @Override
  public void onClick(View view)
  {
    if (view.getId() == R.id.buttonForgot)
    {
      ServerAccountManager.signoutForForgotPasscode(this);
    }
  }
}
