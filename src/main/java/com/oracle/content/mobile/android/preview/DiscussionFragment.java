/*
 * Shows the message thread of one annotation and lets the user add replies. Only the annotation id
 * is passed in the arguments. The annotation itself arrives through AnnotationsRetrieved events on
 * the activity's previewEvents bus, which the fragment listens to only while resumed, and each
 * matching event refills the adapter. Sending a reply passes the annotation from the latest event
 * and the typed text to ReplyToAnnotationTask, then empties the input box.
 */
package com.oracle.content.mobile.android.preview;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.oracle.content.mobile.R;
import com.squareup.otto.Subscribe;

import oracle.webcenter.sync.data.Annotation;

import org.apache.commons.lang.StringUtils;

/**
 * Dialog fragment for discussions on an annotation.
 */
public final class DiscussionFragment extends DialogFragment {

    private EditText commentBox;
    private RecyclerView messageList;
    private DiscussionAdapter discussionAdapter;
    private Annotation annotation;
    private String annotationId;

    public static void showDiscussionDialog(PreviewActivity activity, String annotationId) {
        Bundle args = new Bundle();
        args.putString("annotationId", annotationId);

        DiscussionFragment dialog = new DiscussionFragment();
        dialog.setArguments(args);

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        dialog.show(fragmentManager, "discussion_fragment");
    }

    public DiscussionFragment() {
        // Called in the constructor so the style is already set when the dialog is created.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Oracle_Dialog);
    }

    /**
     * Casts the host activity, so the fragment must be shown from a PreviewActivity.
     */
    PreviewActivity getPreviewActivity() {
        return (PreviewActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        annotationId = args.getString("annotationId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.discussion, container, false);
        
        messageList = (RecyclerView) view.findViewById(R.id.messages);
        messageList.setLayoutManager(new LinearLayoutManager(getActivity()));
        discussionAdapter = new DiscussionAdapter(getActivity());
        messageList.setAdapter(discussionAdapter);

        commentBox = (EditText) view.findViewById(R.id.new_message);
        ImageButton sendButton = (ImageButton) view.findViewById(R.id.send_message);
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitComment();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so events are received only while the fragment is
        // resumed.
        getPreviewActivity().previewEvents.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreviewActivity().previewEvents.unregister(this);
    }

    @Subscribe
    public void onAnnotationsRetrieved(GetAnnotationsTask.AnnotationsRetrieved event) {
        // Null when the event holds no annotation with this id; the adapter then keeps the
        // messages it already shows.
        annotation = event.getAnnotation(annotationId);
        if (annotation != null)
            discussionAdapter.setMessages(annotation.getMessages());
    }

    /**
     * Returns the comment text.
     *
     * @return the comment text.
     */
    private String getComment() {
        return StringUtils.stripToNull(commentBox.getText().toString());
    }

    /**
     * Submits the given comment and clears the UI.
     */
    private void submitComment() {
        String comment = getComment();
        // stripToNull turns empty or whitespace-only input into null, so no reply is sent.
        if (comment == null) // blank comment?  just ignore.
            return;

        ReplyToAnnotationTask.replyToAnnotation(((PreviewActivity) getActivity()).requestContext, 
                                                annotation, comment);
        // The box is cleared as soon as the reply task starts, without waiting for its result.
        commentBox.setText("");
    }
}
