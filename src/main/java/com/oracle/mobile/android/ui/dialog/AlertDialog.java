/*
 * A themed dialog with a title, a message panel, up to two buttons and one slot for a custom view,
 * all set up through fluent builders. The builders write straight into the dialog they wrap. Each
 * button setter stores a DialogInterface listener on the dialog and routes the button's click
 * through one shared handler, which reports the button and then dismisses. The message panel
 * starts hidden and appears once a message is set. The builder's show() displays the dialog and
 * returns it.
 */
package com.oracle.mobile.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oracle.content.mobile.R;

public class AlertDialog extends Dialog {
    public interface OnViewCreatedListener {
        void onViewCreated(View view);
    }

    /**
     * Shared by both buttons: it maps the clicked view id to the stored listener and the matching
     * BUTTON_POSITIVE or BUTTON_NEGATIVE constant, so a button set through the builder needs no
     * handler of its own.
     */
    private final View.OnClickListener buttonsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final DialogInterface.OnClickListener listener;
            final int which;
            final int id = v.getId();
            if (id == R.id.oracle_button_ok) {
                listener = positiveListener;
                which = DialogInterface.BUTTON_POSITIVE;
            } else if (id == R.id.oracle_button_cancel) {
                listener = negativeListener;
                which = DialogInterface.BUTTON_NEGATIVE;
            } else {
                // Any other view id calls no listener but still falls through to dismiss.
                listener = null;
                which = 0;
            }
            if (listener != null) {
                listener.onClick(AlertDialog.this, which);
            }
            // Runs after the listener on every click, even when that listener is null, so pressing
            // either button always closes the dialog.
            dismiss();
        }
    };

    private final DialogLayout dialogLayout;
    private final TextView msgText;
    private final View msgPanel;
    private final ViewStub customViewStub;
    /**
     * Set by the builder's button setters; a null listener means the button only dismisses.
     */
    private DialogInterface.OnClickListener positiveListener, negativeListener;

    /**
     * Package-private, so code outside the package gets a dialog only through builder(), Builder
     * or a subclass. It binds views from the inflated layout and keeps the message panel hidden
     * until a message arrives.
     */
    AlertDialog(Context context) {
        super(context, R.style.Theme_Oracle_Dialog);
        setContentView(R.layout.alert_dialog);
        dialogLayout = new DialogLayout(findViewById(R.id.dialog_container));
        msgText = (TextView) findViewById(R.id.dialog_message);
        msgPanel = findViewById(R.id.dialog_message_panel);
        // Hidden up front so that a dialog without a message shows no empty panel.
        msgPanel.setVisibility(View.GONE);
        customViewStub = (ViewStub) findViewById(R.id.dialog_custom_view);
    }

    /**
     * ProgressSpinnerDialog overrides this, and the builder calls through here, so the override
     * decides where messages go.
     */
    public void setMessage(CharSequence message) {
        msgText.setText(message);
        msgPanel.setVisibility(View.VISIBLE);
    }

    public void setMessage(int resId) {
        msgText.setText(resId);
        msgPanel.setVisibility(View.VISIBLE);
    }

    @SuppressWarnings("unchecked")
    <V extends View> V setCustomView(int layoutResource) {
        customViewStub.setLayoutResource(layoutResource);
        return ((V) customViewStub.inflate());
    }

    public static Builder builder(Context context) {
        return new Builder(new AlertDialog(context));
    }

    /**
     * Reports a tapped list row to the listener, passing its adapter position as the which
     * argument; unlike the buttons, it leaves the dialog open.
     */
    private final class ChoiceListener implements AdapterView.OnItemClickListener {
        private final DialogInterface.OnClickListener listener;

        private ChoiceListener(DialogInterface.OnClickListener l) {
            listener = l;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            listener.onClick(AlertDialog.this, position);
        }
    }

    /**
     * The self type B lets every setter return the concrete builder, so a chain on
     * ProgressSpinnerDialog.Builder still ends with that builder's own show().
     */
    public static abstract class BaseBuilder<B extends BaseBuilder> {
        final AlertDialog dialog;

        BaseBuilder(AlertDialog dialog) {
            this.dialog = dialog;
        }

        @SuppressWarnings("unchecked")
        public B setTitle(int title) {
            dialog.dialogLayout.setTitle(title);
            return (B) this;
        }

        public B setMessage(int message) {
            dialog.setMessage(message);
            return (B) this;
        }

        public B setMessage(CharSequence message) {
            dialog.setMessage(message);
            return (B) this;
        }

        /**
         * Stores the listener on the dialog, then shows the button with its label and the shared
         * click handler; calling it again replaces both.
         */
        public B setPositiveButton(int label, DialogInterface.OnClickListener listener) {
            dialog.positiveListener = listener;
            dialog.dialogLayout.setPositiveButton(label, dialog.buttonsListener);
            return (B) this;
        }

        public B setPositiveOk(DialogInterface.OnClickListener listener) {
            return setPositiveButton(R.string.button_ok, listener);
        }

        @SuppressWarnings("unchecked")
        public B setNegativeButton(int label, DialogInterface.OnClickListener listener) {
            dialog.negativeListener = listener;
            dialog.dialogLayout.setNegativeButton(label, dialog.buttonsListener);
            return (B) this;
        }

        /**
         * A negative button with no listener only dismisses the dialog.
         */
        public B setNegativeButton(int label) {
            return setNegativeButton(label, null);
        }

        public B setNegativeCancel() {
            return setNegativeButton(R.string.button_cancel);
        }

        @SuppressWarnings("unchecked")
        public B setOnDismissListener(DialogInterface.OnDismissListener l) {
            dialog.setOnDismissListener(l);
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B setOnCancelListener(OnCancelListener l) {
            dialog.setOnCancelListener(l);
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B setCanceledOnTouchOutside(boolean cancel) {
            dialog.setCanceledOnTouchOutside(cancel);
            return (B) this;
        }
    }

    public static class Builder extends BaseBuilder<Builder> {
        public Builder(Context context) {
            this(new AlertDialog(context));
        }

        Builder(AlertDialog dialog) {
            super(dialog);
        }

        public Builder setCustomView(int layoutResource) {
            return setCustomView(layoutResource, null);
        }

        /**
         * Inflates the layout into the custom area and hands its root to the listener, if one is
         * given, so the caller can fill it in before show().
         */
        public Builder setCustomView(int layoutResource, OnViewCreatedListener l) {
            final View view = dialog.setCustomView(layoutResource);
            if (l != null) l.onViewCreated(view);
            return this;
        }

        /**
         * Uses the custom area for a list, so it cannot be combined with setCustomView on the same
         * dialog. A negative checkedItem leaves every row unchecked, while 2 pre-checks the third
         * row. Taps reach the listener with the row position and do not dismiss.
         */
        public Builder setSingleChoiceItems(ListAdapter adapter, int checkedItem, DialogInterface.OnClickListener listener) {
            final ListView listView = dialog.setCustomView(R.layout.alert_dialog_choices);
            listView.setAdapter(adapter);
            if (checkedItem >= 0) {
                listView.setItemChecked(checkedItem, true);
            }
            listView.setOnItemClickListener(dialog.new ChoiceListener(listener));
            return this;
        }

        /**
         * Shows the dialog and returns it so the caller can update or dismiss it later.
         */
        public AlertDialog show() {
            dialog.show();
            return dialog;
        }
    }
}
