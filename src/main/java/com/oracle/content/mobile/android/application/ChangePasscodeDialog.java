/*
 * A dialog that sets, changes or removes the four-character app passcode, with the mode passed
 * through the fragment arguments as the enum's name. onCreate reads the mode and picks the title.
 * onViewCreated hides the fields the mode does not use and attaches watchers that fire an editor
 * action once a field holds four characters. OK runs doOk, which checks the current passcode for
 * CHANGE and DISABLE and checks the length and match of the new passcode for CHANGE and SET. It
 * then stores the passcode, or null, through SecurityManager and dismisses. Any failed check
 * clears the fields, shows a message and returns without dismissing.
 */
package com.oracle.content.mobile.android.application;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.BaseDialogFragment;
import com.oracle.content.mobile.android.session.SecurityManager;
import com.oracle.mobile.android.ui.LabelFocusListener;
import com.oracle.mobile.android.util.Crypto;

public final class ChangePasscodeDialog extends BaseDialogFragment {

    /**
     * Used both by doOk's length checks and by PasscodeWatcher's trigger length.
     */
    public static final int PASSCODE_LENGTH = 4;
    private static final String EXTRA_MODE = "ChangePasscodeDialog.mode";

    public enum Mode {
        CHANGE_PASSCODE,
        SET_PASSCODE,
        DISABLE_PASSCODE
    }

    private TextView message;
    private EditText promptEdit;
    private EditText newEdit;
    private EditText confirmEdit;
    private Mode mode;

    public static ChangePasscodeDialog createChangePasscodeDialog(Mode mode) {
        Bundle args = new Bundle();
        // Stored as the constant's name so that Mode.valueOf in onCreate can read it back.
        args.putString(EXTRA_MODE, mode.toString());
        ChangePasscodeDialog fragment = new ChangePasscodeDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setPositiveButton(R.string.button_ok);
        setNegativeButton(R.string.button_cancel);
        Bundle arguments = getArguments();
        // Throws if the argument is absent or unknown, so instances must come from
        // createChangePasscodeDialog.
        mode = Mode.valueOf(arguments.getString(EXTRA_MODE));
        switch (mode) {
        case CHANGE_PASSCODE:
            setTitle(R.string.settings_passcode_subtitle_change);
            break;
        case SET_PASSCODE:
            setTitle(R.string.enter_passcode);
            break;
        case DISABLE_PASSCODE:
            setTitle(R.string.settings_passcode_subtitle_toggle_disable);
            break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.change_passcode_dialog, container, false);
    }

    @Override
    public void onViewCreated (final View view, final Bundle savedInstanceState) {
        super.onViewCreated (view, savedInstanceState);

        message = (TextView)view.findViewById (R.id.dialog_message);

        TextView labelExisting = (TextView)view.findViewById(R.id.edit_passcode_existing_label);
        TextView labelNew = (TextView)view.findViewById(R.id.edit_passcode_new_label);
        TextView labelConfirm = (TextView)view.findViewById(R.id.edit_passcode_confirm_label);
        promptEdit = (EditText)view.findViewById(R.id.edit_passcode_existing);
        newEdit = (EditText)view.findViewById(R.id.edit_passcode_new);
        confirmEdit = (EditText)view.findViewById(R.id.edit_passcode_confirm);

        // configure which UI window controls are displayed based on the dialog mode
        switch (mode) {
        // CHANGE keeps all three fields and only adds a watcher to the existing one. SET hides the
        // existing field. DISABLE shows only the existing field, with DONE as its action.
        case CHANGE_PASSCODE:
            PasscodeWatcher.attach(promptEdit, EditorInfo.IME_ACTION_NEXT);
            break;
        case SET_PASSCODE:
            labelExisting.setVisibility(View.GONE);
            promptEdit.setVisibility(View.GONE);
            break;
        case DISABLE_PASSCODE:
            labelNew.setVisibility(View.GONE);
            newEdit.setVisibility(View.GONE);
            labelConfirm.setVisibility(View.GONE);
            confirmEdit.setVisibility(View.GONE);
            PasscodeWatcher.attach(promptEdit, EditorInfo.IME_ACTION_DONE);
            break;
        }

        // passcodes are always four characters
        PasscodeWatcher.attach(newEdit, EditorInfo.IME_ACTION_NEXT);
        PasscodeWatcher.attach(confirmEdit, EditorInfo.IME_ACTION_DONE);
        LabelFocusListener.install(promptEdit, newEdit, confirmEdit);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button runs validation. Other buttons keep the base class behaviour.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            doOk();
        } else {
            super.onClick(dialog, which);
        }
    }

    private void doOk() {
        SecurityManager securityManager = SecurityManager.instance();
        Crypto.CredentialsHolder prompt;
        // Only CHANGE and DISABLE need the current passcode; SET has no existing field shown.
        boolean mustVerify = (mode == Mode.CHANGE_PASSCODE || mode == Mode.DISABLE_PASSCODE);
        // verify the current passcode
        prompt = Crypto.constructHolder(promptEdit.getText());
        try {
            // The length check runs first, so an entry such as "12" fails without calling
            // verifyPasscode. Any failure clears every field and keeps the dialog open.
            if (mustVerify && (prompt.length() != PASSCODE_LENGTH || !securityManager.verifyPasscode(promptEdit.getText()))) {
                resetWithMessage(R.string.enter_passcode_error);
                return;
            }
        } finally {
            prompt.obfuscate();
        }

        // verify the new passcode
        if (mode != Mode.DISABLE_PASSCODE) {
            Crypto.CredentialsHolder newPasscode = Crypto.constructHolder(newEdit.getText());
            Crypto.CredentialsHolder confirmPasscode = Crypto.constructHolder(confirmEdit.getText());
            try {
                // The new passcode must be exactly four characters and equal to the confirmation.
                // Only then is it handed to SecurityManager.
                if (newPasscode.length() != PASSCODE_LENGTH) {
                    resetWithMessage(R.string.change_passcode_error_4_digits_only);
                    return;
                }
                if (!newPasscode.equals(confirmPasscode)) {
                    resetWithMessage(R.string.change_passcode_error_does_not_match);
                    return;
                }
                securityManager.setPasscode(newPasscode);
            } finally {
                newPasscode.obfuscate();
                confirmPasscode.obfuscate();
            }
        } else {
            // If the user disabled the Passcode and did not have the security Keystore service, delete offline files
            if (!Crypto.isAndroidKeyStoreAvailable()) {
                TaskManager.instance().createOfflineFileDeleteAllTask().execute();
            }
            securityManager.setPasscode(null);
        }
        dismiss();
    }

    /**
     * Clears all three fields, including hidden ones, so that a retry starts empty.
     */
    private void resetWithMessage(int messageId) {
        message.setText(messageId);
        message.setVisibility(View.VISIBLE);
        promptEdit.setText(null);
        newEdit.setText(null);
        confirmEdit.setText(null);
    }

    /**
     * Watches one field and, when its text length becomes exactly four, fires that field's editor
     * action. NEXT moves to the next field, and DONE ends entry on the last field.
     */
    private static final class PasscodeWatcher implements TextWatcher {

        private final EditText editText;
        private final int actionId;

        private static void attach(EditText view, int actionId) {
            view.addTextChangedListener(new PasscodeWatcher(view, actionId));
            // Adds the action to the field's IME options so the keyboard offers it.
            view.setImeOptions(view.getImeOptions() | actionId);
        }

        private PasscodeWatcher(EditText view, int actionId) {
            editText = view;
            this.actionId = actionId;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // do nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // do nothing
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s != null && s.length() ==  PASSCODE_LENGTH) {
                editText.onEditorAction(actionId);
            }
        }
    }
}
