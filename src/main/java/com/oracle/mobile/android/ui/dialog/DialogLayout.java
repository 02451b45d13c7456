/*
 * Holds the title and the two buttons found in a dialog container view, and sets their text and
 * click handlers. Both buttons start hidden, and a button appears only after one of its setters
 * runs. Label resource ids are resolved through the container's resources.
 */
package com.oracle.mobile.android.ui.dialog;

import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oracle.content.mobile.R;
import com.oracle.mobile.android.util.ViewUtil;

/**
 * A utility class that encapsulates complexity related to a standard dialog layout.
 */
public final class DialogLayout {
    private final TextView titleText;
    private final Button positiveButton,
            negativeButton;
    private final Resources res;

    public DialogLayout(View containerView) {
        res = containerView.getResources();

        titleText = (TextView) containerView.findViewById(R.id.dialog_title);

        positiveButton = (Button) containerView.findViewById(R.id.oracle_button_ok);
        // Hidden so that the dialog shows only the buttons a caller sets up.
        ViewUtil.setVisibility(positiveButton, View.GONE);
        negativeButton = (Button) containerView.findViewById(R.id.oracle_button_cancel);
        ViewUtil.setVisibility(negativeButton, View.GONE);
    }

    public void setTitle(String text) {
        titleText.setText(text);
    }

    public void setTitle(int resId) {
        titleText.setText(resId);
    }

    /**
     * Makes the button visible and then sets its label and handler; each call replaces the
     * previous handler.
     */
    private void setButton(Button button, String label, View.OnClickListener listener) {
        button.setVisibility(View.VISIBLE);
        button.setText(label);
        button.setOnClickListener(listener);
    }

    public void setPositiveButton(int resId, View.OnClickListener listener) {
        setButton(positiveButton, res.getString(resId), listener);
    }

    public void setPositiveButton(String label, View.OnClickListener listener) {
        setButton(positiveButton, label, listener);
    }

    /**
     * Only enables or disables the button without touching visibility, so a button that was never
     * set stays hidden.
     */
    public void setPositiveButtonEnabled(boolean enabled) {
        positiveButton.setEnabled(enabled);
    }

    public void setNegativeButton(int resId, View.OnClickListener listener) {
        setButton(negativeButton, res.getString(resId), listener);
    }

    public void setNegativeButton(String label, View.OnClickListener listener) {
        setButton(negativeButton, label, listener);
    }
}
