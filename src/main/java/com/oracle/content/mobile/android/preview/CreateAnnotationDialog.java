/*
 * Asks for comment text to go with an annotation the user has just drawn, then publishes both.
 * showCreateAnnotationDialog packs the annotation info, page number, file id and revision into the
 * fragment's arguments as strings and an int. onCreate rebuilds the objects from those arguments,
 * relying on AnnotationInfo and ResourceId round-tripping through their string forms. Publishing
 * with non-blank text starts a CreateAnnotationTask and dismisses the dialog; other buttons go to
 * the base class.
 */
package com.oracle.content.mobile.android.preview;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.BaseDialogFragment;

import oracle.webcenter.sync.data.AnnotationInfo;
import oracle.webcenter.sync.data.ResourceId;

import org.apache.commons.lang.StringUtils;

/** 
 * A dialogue that requests text from the user when creating annotations.
 */
public final class CreateAnnotationDialog extends BaseDialogFragment {

    private String revisionId;

    private ResourceId fileResourceId;

    private EditText commentBox;

    private int pageNumber;

    private AnnotationInfo annotationInfo;

    public static void showCreateAnnotationDialog(PreviewActivity activity, ResourceId fileResourceId, String revisionId,
                                                  int pageNumber, AnnotationInfo annotationInfo) {

        // Values travel in the arguments bundle because the framework restores a recreated
        // fragment's arguments, not its fields.
        Bundle args = new Bundle();
        args.putString("annotationInfo", annotationInfo.toString());
        args.putInt("pageNumber", pageNumber);
        args.putString("fileResourceId", fileResourceId.toString());
        args.putString("revisionId", revisionId);

        CreateAnnotationDialog dialog = new CreateAnnotationDialog();
        dialog.setArguments(args);

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        dialog.show(fragmentManager, "create-annotation-dialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bundle args = getArguments();
        annotationInfo = new AnnotationInfo(args.getString("annotationInfo"));
        pageNumber = args.getInt("pageNumber");
        fileResourceId = ResourceId.valueOf(args.getString("fileResourceId"));
        revisionId = args.getString("revisionId");

        setPositiveButton(R.string.action_publish);
        setNegativeButton(R.string.action_discard);
        setTitle(R.string.create_annotation_dialog_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.create_annotation_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // commentBox is only set once the view exists, and getComment depends on it.
        commentBox = (EditText) view.findViewById(R.id.new_message);
    }

    /**
     * Returns the stripped comment text.
     *
     * @return the comment text, or null if it is blank.
     */
    private String getComment() {
        // stripToNull trims surrounding whitespace and returns null when nothing remains: "  hi "
        // gives "hi", "   " gives null.
        return StringUtils.stripToNull(commentBox.getText().toString());
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            String comment = getComment();
            // Returns without starting a task or calling dismiss.
            if (comment == null) // blank comment?  user should discard.
                return;

            new CreateAnnotationTask(fileResourceId, revisionId, pageNumber, comment, annotationInfo)
                    .executeConcurrent();

            dismiss();
        } else {
            // The discard button and any other button are handled by BaseDialogFragment.
            super.onClick(dialog, which);
        }
    }
}
