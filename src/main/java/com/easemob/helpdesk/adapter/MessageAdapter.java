/*
 * Binds each MessageEntity to a row_message view, reusing inflated rows through a ViewHolder kept
 * in the view's tag. The content branch is picked by the body's runtime type, so a body type not
 * tested here falls to the empty-text case. Since rows are recycled, getView first hides the image
 * and clears the long-click action, and each branch then sets only what it needs. The list is held
 * as given; callers change it and then call refresh.
 */
package com.easemob.helpdesk.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.helpdesk.R;
import com.easemob.helpdesk.activity.chat.ChatActivityExtra;
import com.easemob.helpdesk.entity.ImageMessageBody;
import com.easemob.helpdesk.entity.MessageEntity;
import com.easemob.helpdesk.entity.NormalFileMessageBody;
import com.easemob.helpdesk.entity.TextMessageBody;
import com.easemob.helpdesk.entity.VoiceMessageBody;
import com.easemob.helpdesk.task.LoadImageTask;
import com.easemob.helpdesk.utils.CommonUtils;
import com.easemob.helpdesk.utils.SmileUtils;

import java.util.List;

/**
 * Message rows of the chat and history screens: the sender, then the text, the image (loaded by
 * LoadImageTask, with its download percent), or a voice or file label.
 */
public class MessageAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<MessageEntity> messages;

    public MessageAdapter(Activity activity, List<MessageEntity> messages) {
        this.activity = activity;
        this.messages = messages;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public MessageEntity getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list does.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Passing parent with false takes its layout params without attaching; the ListView
            // adds the row itself.
            convertView = LayoutInflater.from(activity).inflate(R.layout.row_message, parent, false);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            holder.ivImage = (ImageView) convertView.findViewById(R.id.iv_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MessageEntity message = getItem(position);
        if (message.fromUser != null) {
            // Falls back to userId when nicename is null or empty.
            holder.tvName.setText(TextUtils.isEmpty(message.fromUser.nicename) ? message.fromUser.userId : message.fromUser.nicename);
        }
        // Reset before branching so a recycled row drops the previous message's picture and copy
        // action.
        holder.ivImage.setVisibility(View.GONE);
        holder.tvContent.setOnLongClickListener(null);
        if (message.body instanceof TextMessageBody) {
            // Final so the listener copies exactly the converted text that is shown, not the raw
            // body.
            final String text = CommonUtils.convertStringByMessageText(((TextMessageBody) message.body).getMessage());
            holder.tvContent.setText(SmileUtils.getSmiledText(activity, text), TextView.BufferType.SPANNABLE);
            holder.tvContent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ChatActivityExtra.copyText(activity, text);
                    return true;
                }
            });
        } else if (message.body instanceof ImageMessageBody) {
            ImageMessageBody imgBody = (ImageMessageBody) message.body;
            // Example: status INPROGRESS with progress 42 shows "42%"; any other status shows an
            // empty label.
            holder.tvContent.setText(message.status == MessageEntity.Status.INPROGRESS ? message.progress + "%" : "");
            // A FAIL image is not retried: the row shows no picture, and no task refreshes it again.
            if (message.status != MessageEntity.Status.FAIL) {
                holder.ivImage.setVisibility(View.VISIBLE);
                // A new task starts on every bind of the row, for example after scrolling or a
                // refresh.
                new LoadImageTask().execute(imgBody.localPath, imgBody.remoteUrl, holder.ivImage, activity, message);
            }
        } else if (message.body instanceof VoiceMessageBody) {
            // length is in seconds and is formatted into the voice_message string.
            holder.tvContent.setText(activity.getString(R.string.voice_message, ((VoiceMessageBody) message.body).length));
        } else if (message.body instanceof NormalFileMessageBody) {
            holder.tvContent.setText(activity.getString(R.string.file_message, ((NormalFileMessageBody) message.body).fileName));
        } else {
            // Any other body, such as a CMDMessageBody, shows no text.
            holder.tvContent.setText("");
        }
        return convertView;
    }

    /**
     * Static, so holders keep no reference to the adapter.
     */
    static class ViewHolder {
        TextView tvName;
        TextView tvContent;
        ImageView ivImage;
    }
}
