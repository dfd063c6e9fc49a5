/*
 * Backs a list of chat sessions, drawing each row with the contact name, an unread badge, a
 * channel icon, and a preview and time of the last message. The adapter reads from an array
 * snapshot of sessionList rather than from the list itself. That snapshot is rebuilt only when the
 * handler processes a refresh or invalidate message, so list changes appear only after refresh or
 * invalidateRefresh runs. ChatHistoryFilter narrows the list by name and swaps the filtered result
 * into sessionList before asking for one of those refreshes.
 */
package com.easemob.helpdesk.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.helpdesk.R;
import com.easemob.helpdesk.entity.ImageMessageBody;
import com.easemob.helpdesk.entity.MessageEntity;
import com.easemob.helpdesk.entity.SessionEntity;
import com.easemob.helpdesk.entity.TextMessageBody;
import com.easemob.helpdesk.entity.VoiceMessageBody;
import com.easemob.helpdesk.utils.CommonUtils;
import com.easemob.helpdesk.utils.DateUtils;
import com.easemob.helpdesk.utils.SmileUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChatHistoryAdapter extends BaseAdapter {

	private Context mContext;
	private List<SessionEntity> sessionList;
	/**
	 * Snapshot that getCount, getItem and getView read; it is null until the first refresh, so the
	 * list shows empty before then.
	 */
	private SessionEntity[] sessions;
	private ChatHistoryFilter chatFilter;
	private final static int HANDLER_MESSAGE_REFRESH_LIST = 0;
	private final static int HANDLER_MESSAGE_INVALIDATED_LIST = 1;
	/**
	 * Created without a Looper, so messages run on the thread that constructed the adapter; both
	 * message cases copy sessionList into the array before notifying.
	 */
	Handler handler = new Handler() {
		private void refreshList() {
			sessions = sessionList
					.toArray(new SessionEntity[sessionList.size()]);
			ChatHistoryAdapter.this.notifyDataSetChanged();
		}
		
		private void invalidateList() {
			sessions = sessionList
					.toArray(new SessionEntity[sessionList.size()]);
			ChatHistoryAdapter.this.notifyDataSetInvalidated();
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case HANDLER_MESSAGE_REFRESH_LIST:
					refreshList();
					break;
				case HANDLER_MESSAGE_INVALIDATED_LIST:
					invalidateList();
					break;
			}
		}
	};

	public ChatHistoryAdapter(Context context, List<SessionEntity> list) {
		sessionList = list;
		mContext = context;
	}

	public void refresh() {
		// A refresh already queued is not queued again, so a burst of calls yields one rebuild.
		if (!handler.hasMessages(HANDLER_MESSAGE_REFRESH_LIST)) {
			Message msg = handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST);
			handler.sendMessage(msg);
		}
	}
	
	public void invalidateRefresh() {
		if (!handler.hasMessages(HANDLER_MESSAGE_INVALIDATED_LIST)) {
			Message msg = handler.obtainMessage(HANDLER_MESSAGE_INVALIDATED_LIST);
			handler.sendMessage(msg);
		}
	}

	public ChatHistoryFilter getChatFilter() {
		if (chatFilter == null) {
			// The filter keeps the list passed at its first creation as its source, even after
			// publishResults replaces sessionList with filtered results.
			chatFilter = new ChatHistoryFilter(sessionList);
		}
		return chatFilter;
	}

	@Override
	public SessionEntity getItem(int position) {
		// Returns null for positions past the end of the snapshot.
		if (sessions != null && position < sessions.length) {
			return sessions[position];
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return sessions == null ? 0 : sessions.length;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated and its child views are cached in a ViewHolder through the tag;
		// recycled rows reuse the holder and skip the lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.row_chat_history, null);
			viewHolder = new ViewHolder();
			viewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.name);
			viewHolder.unReadMsgNum = (TextView) convertView.findViewById(R.id.unread_msg_number);
			viewHolder.tvMessage = (TextView) convertView.findViewById(R.id.message);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.time);
			viewHolder.list_item_layout = (RelativeLayout) convertView.findViewById(R.id.list_item_layout);
			viewHolder.tvOriginType = (ImageView) convertView.findViewById(R.id.originType);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		SessionEntity sEntity = getItem(position);
		viewHolder.nameTextView.setText(sEntity.user.nicename);
		// Hidden by default so a recycled row does not keep another session's badge.
		viewHolder.unReadMsgNum.setVisibility(View.INVISIBLE);
		if (sEntity.hasUnReadMessage) {
			viewHolder.unReadMsgNum.setVisibility(View.VISIBLE);
			// Counts above 99 are capped in the badge, so 120 shows as 99+.
			if (sEntity.unReadMessageCount <= 99) {
				viewHolder.unReadMsgNum.setText(""+sEntity.unReadMessageCount);
			} else {
				viewHolder.unReadMsgNum.setText("99+");
			}
		}
		if (sEntity.originType != null) {
			String originType = sEntity.originType;
			if (originType.equals("weibo")) {
				viewHolder.tvOriginType.setImageResource(R.drawable.channel_weibo_icon);
			} else if (originType.equals("weixin")) {
				viewHolder.tvOriginType.setImageResource(R.drawable.channel_wechat_icon);
			} else if (originType.equals("webim")) {
				viewHolder.tvOriginType.setImageResource(R.drawable.channel_web_icon);
			} else if (originType.equals("app")) {
				viewHolder.tvOriginType.setImageResource(R.drawable.channel_app_icon);
			}
		}
		// Cleared first because a recycled row may still show an earlier session's message and time.
		viewHolder.tvMessage.setText("");
		viewHolder.tvTime.setText("");
		MessageEntity lastMessage = sEntity.lastChatMessage;
		if (lastMessage != null) {
			// Voice and image bodies get fixed labels; text goes through CommonUtils and
			// SmileUtils and is set as spannable text.
			if (lastMessage.body == null) {
				viewHolder.tvMessage.setText("");
			} else if (lastMessage.body instanceof VoiceMessageBody) {
				viewHolder.tvMessage.setText("[语音]");
			} else if (lastMessage.body instanceof ImageMessageBody) {
				viewHolder.tvMessage.setText("[图片]");
			} else if (lastMessage.body instanceof TextMessageBody) {
				viewHolder.tvMessage.setText(SmileUtils.getSmiledText(mContext,
						CommonUtils.convertStringByMessageText((((TextMessageBody) lastMessage.body).getMessage()))), TextView.BufferType.SPANNABLE);
			}
			// Uses the last message time and falls back to the session creation time. With
			// neither, the time stays empty.
			if (lastMessage.timestamp > 0){ 
				viewHolder.tvTime.setText(DateUtils.getTimestampString(new Date(
						lastMessage.timestamp)));
			} else if (sEntity.createDateTime > 0) {
				viewHolder.tvTime.setText(DateUtils.getTimestampString(new Date(
						sEntity.createDateTime)));
			}
		}

		
		return convertView;
	}

	class ViewHolder {
		ImageView avatar;
		TextView nameTextView;
		TextView tvMessage;
		TextView unReadMsgNum;
		TextView tvTime;
		ImageView tvOriginType;
		RelativeLayout list_item_layout;
	}
	
	public class ChatHistoryFilter extends Filter {

		List<SessionEntity> mOriginalValues = null;

		public ChatHistoryFilter(List<SessionEntity> mList) {
			mOriginalValues = mList;
		}

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();

			if (mOriginalValues == null) {
				mOriginalValues = new ArrayList<SessionEntity>();
			}
			// A null or empty constraint passes the whole source list through.
			if (prefix == null || prefix.length() == 0) {
				results.values = mOriginalValues;
				results.count = mOriginalValues.size();
			} else {
				String prefixString = prefix.toString().toLowerCase(Locale.US);

				int count = mOriginalValues.size();
				final ArrayList<SessionEntity> newValues = new ArrayList<SessionEntity>();

				for (int i = 0; i < count; i++) {
					final SessionEntity value = mOriginalValues.get(i);
					// Matches against niceName when it is not empty, and otherwise user.nicename,
					// both lowercased with Locale.US; with neither, the text stays empty and the
					// session is never kept for a non-empty prefix.
					String strNote = value.niceName;
					String valueText = "";
					if (!TextUtils.isEmpty(strNote)) {
						valueText = strNote.toLowerCase(Locale.US);
					} else if(value.user.nicename != null){
						valueText = value.user.nicename.toLowerCase(Locale.US);
					}
					// A substring anywhere is enough, so the prefix "ant" keeps "antler" through
					// startsWith and "plant" through contains.
					if (valueText.startsWith(prefixString)) {
						newValues.add(value);
					} else if (valueText.contains(prefixString)) {
						newValues.add(value);
					}
				}

				results.values = newValues;
				results.count = newValues.size();
			}

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Per Filter this runs on the UI thread; the result list replaces sessionList, then an
			// empty result takes the invalidate path and a non-empty one the refresh path.
			sessionList = ((List<SessionEntity>) results.values);
			if (results.count > 0) {
				refresh();
			} else {
				invalidateRefresh();
			}
		}
	}
}
