/*
 * A dialog whose custom area holds a spinner layout with its own message text. Its builder exposes
 * only the base options, because the custom area is already taken.
 */
package com.oracle.mobile.android.ui.dialog;

import android.content.Context;
import android.widget.TextView;

import com.oracle.content.mobile.R;

public final class ProgressSpinnerDialog extends AlertDialog {
    private final TextView messageText;

    ProgressSpinnerDialog(Context context) {
        super(context);

        // The stub is filled here in the constructor, so no further custom view can be inflated
        // into this dialog.
        messageText = (TextView) super
                .setCustomView(R.layout.progress_spinner_dialog)
                .findViewById(R.id.message);
    }

    /**
     * Writes into the spinner's text instead of the base message panel, which stays hidden;
     * BaseBuilder.setMessage reaches this override.
     */
    @Override
    public void setMessage(CharSequence message) {
        messageText.setText(message);
    }

    @Override
    public void setMessage(int resId) {
        messageText.setText(resId);
    }

    public static final class Builder extends AlertDialog.BaseBuilder<Builder> {
        private final ProgressSpinnerDialog dialog;

        /**
         * Private, so builders come only from progressSpinnerBuilder; the typed field lets show()
         * return a ProgressSpinnerDialog.
         */
        private Builder(ProgressSpinnerDialog d) {
            super(d);
            dialog = d;
        }

        public ProgressSpinnerDialog show() {
            dialog.show();
            return dialog;
        }
    }

    public static ProgressSpinnerDialog.Builder progressSpinnerBuilder(Context context) {
        return new ProgressSpinnerDialog.Builder(new ProgressSpinnerDialog(context));
    }
}
