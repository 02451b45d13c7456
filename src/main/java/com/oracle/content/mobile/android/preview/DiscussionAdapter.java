/*
 * Supplies a RecyclerView with the messages of one annotation's discussion, one row per message
 * showing avatar, author, time and text. setMessages compares the new list with the previous one.
 * When the new list begins with all the old messages in the same order, only the appended rows are
 * announced; otherwise every row is refreshed. Row holders read context and avatarHandler from the
 * enclosing adapter.
 */
package com.oracle.content.mobile.android.preview;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.application.ContentApplication;
import com.oracle.content.mobile.android.image.AvatarHandler;
import com.oracle.content.mobile.android.util.DateUtil;
import com.oracle.content.mobile.android.util.UserUtil;

import java.util.Collections;
import java.util.List;

import oracle.webcenter.sync.data.AnnotationMessage;

/**
 * RecyclerView adapter for comments on an annotation.
 */
public final class DiscussionAdapter extends RecyclerView.Adapter<DiscussionAdapter.MessageViewHolder> {
    
    private final Context context;
    private final AvatarHandler avatarHandler;

    /**
     * Non-static inner class so setMessage can reach the adapter's context and avatarHandler.
     */
    public final class MessageViewHolder extends RecyclerView.ViewHolder {

        private final ImageView avatar;
        private final TextView creator;
        private final TextView timestamp;
        private final TextView messageText;

        public MessageViewHolder(View itemView) {
            super(itemView);

            avatar = (ImageView) itemView.findViewById(R.id.avatar);
            creator = (TextView) itemView.findViewById(R.id.message_creator);
            timestamp = (TextView) itemView.findViewById(R.id.message_timestamp);
            messageText = (TextView) itemView.findViewById(R.id.message);
        }

        public void setMessage(AnnotationMessage message) {
            Resources resources = context.getResources();
            // The avatar drawable is requested from avatarHandler on every bind.
            avatar.setImageDrawable(avatarHandler.downloadAvatar(context, message.getCreator()));
            creator.setText(UserUtil.getUserMetadataString(resources, R.bool.folderListing_show_friendly_username, 
                                                           message.getCreator()));
            timestamp.setText(DateUtil.getDateMetadataString(context, 
                    R.bool.folderListing_show_friendly_date, message.getCreateDate()));
            messageText.setText(message.getMessageText());
        }
    }

    /**
     * Starts as an empty list so getItemCount and expandsOn work before the first setMessages
     * call.
     */
    private List<AnnotationMessage> messages = Collections.emptyList();

    public DiscussionAdapter(Context context) {
        this.context = context;
        avatarHandler = ContentApplication.appCtx().getAvatarHandler();
    }

    public List<AnnotationMessage> getMessages() {
        return messages;
    }

    /**
     * Sets the messages to be shown.
     * @param messages the messages to show.
     */
    public void setMessages(List<AnnotationMessage> messages) {
        List<AnnotationMessage> oldMessages = this.messages;
        this.messages = messages;

        // Announcing only the new tail lets the list keep its existing rows instead of rebinding
        // all of them.
        if (expandsOn(oldMessages, messages)) {
            // Old size 3 and new size 5 inserts positions 3 and 4; equal sizes give diff 0 and
            // nothing is notified.
            int diff = messages.size() - oldMessages.size();
            if (diff > 0)
                notifyItemRangeInserted(oldMessages.size(), diff);
        } else {
            // Any removal, reordering or changed message refreshes the whole list.
            notifyDataSetChanged();
        }
    }

    /**
     * Returns whether new expands on old.
     *
     * @param old the old list.
     * @param now the current list.
     * @return true if new expands on old.
     */
    private static boolean expandsOn(List<AnnotationMessage> old, List<AnnotationMessage> now) {
        // A shorter list cannot extend the old one.
        if (now.size() < old.size())
            return false;

        for (int i = 0; i < old.size(); i++) {
            // Messages are compared with equals position by position over the old length only.
            if (!old.get(i).equals(now.get(i)))
                return false;
        }

        return true;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.annotation_message, parent, false);
        return new MessageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        AnnotationMessage message = messages.get(position);
        holder.setMessage(message);
    }

    @Override
    public int getItemCount() {
        return messages != null ? messages.size() : 0;
    }

}
