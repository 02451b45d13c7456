/*
 * Dialog for editing a folder's name and description. onCreate reads the request context from the
 * fragment arguments and sets the OK and Cancel buttons. onCreateView inflates the two text fields
 * and attaches a name validator to the name field. The OK button runs doOk, and so does the done
 * action on the description field through the editor-action listener. doOk validates the name and,
 * only when it passes, hands the stripped name and the description to the subclass's editFolder
 * and dismisses the dialog. Any other button falls through to the base class handling.
 */
package com.oracle.content.mobile.android.folder;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.BaseDialogFragment;
import com.oracle.content.mobile.android.item.ItemNameValidator;
import com.oracle.mobile.android.ui.LabelFocusListener;
import com.oracle.mobile.android.ui.OnEditorActionListeners;

import oracle.webcenter.sync.client.RequestContext;

import org.apache.commons.lang.StringUtils;

public abstract class BaseEditFolderDialogFragment extends BaseDialogFragment
{
    protected EditText name;
    protected EditText description;

    protected ItemNameValidator nameValidator;
    protected RequestContext requestContext;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A fragment created without arguments fails here with a NullPointerException, so callers
        // must supply the request context under this key.
        requestContext = (RequestContext) getArguments().getSerializable("oracle.wcc.intent.extra.REQUEST_CONTEXT");
        setPositiveButton(R.string.button_ok);
        setNegativeButton(R.string.button_cancel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.edit_folder, container, false);
        name = (EditText)view.findViewById(R.id.athena_edit_folder_name);
        description = (EditText)view.findViewById(R.id.athena_edit_folder_description);

        name.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            public void onFocusChange(View v, boolean hasFocus)
            {
                // Only gaining focus changes the soft input mode; losing focus leaves the keyboard
                // setting as it is.
                if(hasFocus)
                    getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });

        // doOk dereferences this validator, so the view must be created before the OK button can
        // be handled.
        nameValidator = ItemNameValidator.attach(name, true);
        LabelFocusListener.install(name, description);
        description.setOnEditorActionListener(OnEditorActionListeners.onDoneSubmitDialog(getDialog(), this));
        return view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if(which == DialogInterface.BUTTON_POSITIVE)
        {
            doOk();
        }
        else
            super.onClick(dialog, which);
    }

    private void doOk()
    {
        // Passing true asks the validator for its full check; a failed check leaves the dialog
        // open with nothing submitted.
        if(nameValidator.validate(true))
            submit();
    }

    private void submit()
    {
        String name = this.name.getText().toString();
        String description = this.description.getText().toString();
        // Only the name is stripped of surrounding whitespace, so "  Docs " becomes "Docs"; the
        // description goes through exactly as typed.
        editFolder(StringUtils.strip(name), description);
        dismiss();
    }

    /**
     * Subclasses perform the actual change with the validated values; the dialog is dismissed
     * right after this returns.
     */
    protected abstract void editFolder(String name, String description);
}
