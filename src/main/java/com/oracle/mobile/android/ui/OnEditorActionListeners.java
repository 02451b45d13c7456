package com.oracle.mobile.android.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Factories of editor action listeners for text fields.
 */
public final class OnEditorActionListeners {

    private OnEditorActionListeners() {
    }

    /**
     * The IME's Done action, or Enter on a keyboard, acts as a click on the dialog's positive
     * button: listener.onClick(dialog, BUTTON_POSITIVE).
     */
    public static TextView.OnEditorActionListener onDoneSubmitDialog(final Dialog dialog,
                                                                     final DialogInterface.OnClickListener listener) {
        return new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                final boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                if (actionId == EditorInfo.IME_ACTION_DONE || enter) {
                    // Enter sends a down and an up event; only the down one submits.
                    if (!enter || event.getAction() == KeyEvent.ACTION_DOWN) {
                        listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                    return true;
                }
                return false;
            }
        };
    }
}
