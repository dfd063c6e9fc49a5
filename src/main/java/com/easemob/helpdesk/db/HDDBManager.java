/*
 * Stores a help-desk client's local data in SQLite through one process-wide HDDBManager: sessions,
 * chat messages, user rows, last-session markers, per-user settings, category trees, options and
 * canned phrases. initDB, called directly or through getInstance, must run first, because it
 * creates the static dbHelper that almost every method uses and records the current user id that
 * message writes depend on. Reads walk a cursor and copy each column onto an entity field,
 * catching exceptions and returning an empty list or null. Writes build ContentValues and mostly
 * insert with conflicts ignored or update by id, and the batch writers wrap their loops in a
 * transaction.
 */
package com.easemob.helpdesk.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.easemob.helpdesk.HDApplication;
import com.easemob.helpdesk.entity.CMDMessageBody;
import com.easemob.helpdesk.entity.CategoryTreeEntity;
import com.easemob.helpdesk.entity.ImageMessageBody;
import com.easemob.helpdesk.entity.LastSessionEntity;
import com.easemob.helpdesk.entity.MessageEntity;
import com.easemob.helpdesk.entity.NormalFileMessageBody;
import com.easemob.helpdesk.entity.OptionEntity;
import com.easemob.helpdesk.entity.PhraseEntity;
import com.easemob.helpdesk.entity.SessionEntity;
import com.easemob.helpdesk.entity.TextMessageBody;
import com.easemob.helpdesk.entity.UserCustomInfoEntity;
import com.easemob.helpdesk.entity.VoiceMessageBody;
import com.easemob.helpdesk.mvp.bean.EMUser;
import com.easemob.helpdesk.utils.EMLog;
import com.easemob.helpdesk.utils.JsonUtils;
import com.easemob.helpdesk.utils.MessageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HDDBManager {
	/**
	 * Shared by every HDDBManager instance; it is created once on the first initDB and then kept,
	 * even when initDB switches to another user.
	 */
	private static DBOpenHelper dbHelper;
	/**
	 * The account the manager currently serves; ContentValuesByMessage compares message senders
	 * against it to pick the "participant" column.
	 */
	private String currentUserId;
	private static HDDBManager instance;
	private final static String TAG = HDDBManager.class.getSimpleName();

	private HDDBManager() {
	}

	/**
	 * 初始化数据库
	 * 
	 * @param userId
	 *            用户账号
	 */
	public static synchronized void initDB(String userId) {
		EMLog.e(TAG, "initDB : " + userId);
        // Re-initialising for the same user is a no-op, but a different user closes the helper's
        // database first; the existing instance and helper are then reused, and only currentUserId
        // changes below.
        if(instance != null){
            if (instance.currentUserId != null && instance.currentUserId.equals(userId)) {
                return;
            }else{
                instance.closeDatabase();
            }
        }
		// Only the very first call reaches this branch, because the branch above never sets
		// instance back to null.
		if (instance == null) {
			instance = new HDDBManager();
			if (dbHelper == null) {
				dbHelper = DBOpenHelper.getInstance(HDApplication
						.getInstance());
			}
		}
		// Runs for both a newly created and a reused instance, so after initDB returns the manager
		// always serves userId.
		instance.currentUserId = userId;
		return;
	}
	
	private void closeDatabase(){
        dbHelper.closeDB();
    }

	/**
	 * 获取到全局控制的HDDBManager 实例
	 * 
	 * @return
	 */
	public static synchronized HDDBManager getInstance() {
		// With no instance yet, the logged-in user's id initialises one. If nobody is logged in,
		// logout() is triggered and null is returned, so callers must handle a null manager.
		if (instance == null) {
			EMUser eu = HDApplication.getInstance().getLoginUser();
			if (eu == null || eu.userId == null) {
				EMLog.e(TAG, "getinstance Please login first!");
				HDApplication.getInstance().logout();
			} else {
				initDB(eu.userId);
			}
		}
		return instance;
	}

	/**
	 * 从db中加载sessionEntity
	 * 
	 * @return
	 */
	public List<SessionEntity> loadAllSessionEntity() {
		List<SessionEntity> sessionList = new ArrayList<SessionEntity>();
		Cursor cursor = null;
		try {
			String strSql = "select * from session";
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery(strSql, null);
			while (cursor.moveToNext()) {
				SessionEntity entty = new SessionEntity();
				entty.chatGroupId = cursor.getLong(cursor
						.getColumnIndex("chatGroupId"));
				String unReadMsgString = cursor.getString(cursor
						.getColumnIndex("hasUnReadMessage"));
				// saveSessionEntitys stores the boolean, which SQLite keeps as 1 or 0
				entty.hasUnReadMessage = unReadMsgString.equals("1") ? true
						: false;
				entty.lastChatMessage = new MessageEntity();
				entty.lastChatMessage.msgId = cursor.getString(cursor
						.getColumnIndex("lastChatMessageId"));
				entty.niceName = cursor.getString(cursor
						.getColumnIndex("nicename"));
				entty.createDateTime = cursor.getLong(cursor
						.getColumnIndex("createDateTime"));
				entty.lastMsgBody = cursor.getString(cursor
						.getColumnIndex("lastMsgBody"));
				entty.user = new EMUser();
				entty.user.userId = cursor.getString(cursor
						.getColumnIndex("userId"));
				entty.unReadMessageCount = cursor.getInt(cursor
						.getColumnIndex("unReadMessageCount"));
				sessionList.add(entty);
			}

		} catch (Exception e) {
			e.printStackTrace();

		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}

		return sessionList;
	}

	/**
	 * 根据会话ID加载相应的消息
	 * 
	 * @param sServiceId
	 *            会话ID
	 * @return 返回该ID对应的消息
	 */
	public List<MessageEntity> loadAllMessageEntity(String sServiceId) {
		List<MessageEntity> messageList = new ArrayList<MessageEntity>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			if (db.isOpen()) {
				// Only the row limit is formatted into the SQL text; the session id is bound
				// through the "?" argument.
				String strSql = "select * from msg where sserviceid=? order by timestamp desc limit %1$s ";
				strSql = String.format(strSql, 20);
				cursor = db.rawQuery(strSql, new String[] { sServiceId });

				while (cursor.moveToNext()) {
					MessageEntity entty = getMessageEntityFromCursor(cursor);
					if (!JsonUtils.isEnquiryMessage(entty)) {
						messageList.add(entty);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return messageList;
	}

	/**
	 * 加载更多的消息
	 * 
	 * @param sServiceId
	 *            会话ID
	 * @param currentEntry
	 *            起始消息，只加载比它更早的消息
	 * @param pagesize
	 *            加载的个数（未使用，固定为20）
	 * @return
	 */
	public List<MessageEntity> loadMoreMsgFromDB(String sServiceId,
			MessageEntity currentEntry, int pagesize) {
		Cursor cursor = null;
		List<MessageEntity> messageList = new ArrayList<MessageEntity>();
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();

			// A null anchor or a null session id gives an empty list; these checks run after the
			// database is opened.
			if (currentEntry == null) {
				EMLog.e(TAG, "can't find message for startMsgId");
				return messageList;
			}

			if (sServiceId == null) {
				return messageList;
			}

			if (db.isOpen()) {
				// The strict "<" excludes the anchor itself, and any other message with exactly
				// the same timestamp. For example, an anchor timestamp of 5000 becomes
				// "timestamp<5000 ... limit 20".
				String strSql = "select * from msg where sserviceid=? and timestamp<%1$s  order by timestamp desc limit %2$s ";
				strSql = String.format(strSql,
						currentEntry.timestamp,
						20);
				cursor = db.rawQuery(strSql, new String[] { sServiceId });
				while (cursor.moveToNext()) {
					messageList.add(getMessageEntityFromCursor(cursor));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
            if (cursor != null) {
                cursor.close();
            }
		}
		return messageList;
	}

	/**
	 * 从db中获取到 MessageEntity 对象
	 * 
	 * @param cursor
	 * @return
	 */
	private MessageEntity getMessageEntityFromCursor(Cursor cursor) {
		MessageEntity entty = new MessageEntity();
		entty.msgId = cursor.getString(cursor.getColumnIndex("id"));
		entty.body = MessageUtils.getMsgFromJson(cursor.getString(cursor
				.getColumnIndex("body")));
		entty.extJson = MessageUtils.getExtJsonFromString(cursor
				.getString(cursor.getColumnIndex("ext")));
		entty.contentType = cursor.getString(cursor
				.getColumnIndex("contenttype"));
		entty.messageType = cursor.getString(cursor
				.getColumnIndex("messagetype"));
		entty.sessionServiceId = cursor.getString(cursor
				.getColumnIndex("sserviceid"));
		entty.chatGroupId = cursor.getLong(cursor.getColumnIndex("groupid"));
		entty.chatGroupSeqId = cursor.getLong(cursor
				.getColumnIndex("groupseqid"));
		entty.createDateTime = cursor.getLong(cursor
				.getColumnIndex("createtime"));
		entty.sessionServiceSeqId = cursor.getLong(cursor
				.getColumnIndex("sserviceseqid"));
		entty.tenantId = cursor.getLong(cursor.getColumnIndex("tenantid"));
		// islistener and servermsg are written as 1 or 0, so any other stored value reads as
		// false.
		entty.isListened = cursor.getInt(cursor.getColumnIndex("islistener")) == 1 ? true
				: false;
		entty.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
		entty.isServerMsg = cursor.getInt(cursor.getColumnIndex("servermsg")) == 1 ? true
				: false;
		entty.fromUser = new EMUser();
		// Only the sender's id and type and the recipient's id are restored; other user fields
		// stay at their defaults.
		entty.fromUser.userId = cursor
				.getString(cursor.getColumnIndex("fromuser"));
		entty.fromUser.userType = cursor.getString(cursor
				.getColumnIndex("fromusertype"));
		entty.toUser = new EMUser();
		entty.toUser.userId = cursor.getString(cursor.getColumnIndex("touser"));
		// Codes 1, 0 and 4 map to FAIL, SUCCESS and OTHER; any other stored value, for example 2,
		// falls through to CREATE.
		int status = cursor.getInt(cursor.getColumnIndex("status"));
		if (status == 1) {
			entty.status = MessageEntity.Status.FAIL;
		} else if (status == 0) {
			entty.status = MessageEntity.Status.SUCCESS;
		} else if (status == 4) {
			entty.status = MessageEntity.Status.OTHER;
		} else {
			entty.status = MessageEntity.Status.CREATE;
		}
		// A null or unrecognised body fails every instanceof test and ends as TXT.
		if (entty.body instanceof VoiceMessageBody) {
			entty.type = MessageEntity.Type.VOICE;
		} else if (entty.body instanceof TextMessageBody) {
			entty.type = MessageEntity.Type.TXT;
		} else if (entty.body instanceof ImageMessageBody) {
			entty.type = MessageEntity.Type.IMAGE;
		} else if (entty.body instanceof NormalFileMessageBody) {
			entty.type = MessageEntity.Type.FILE;
		} else if (entty.body instanceof CMDMessageBody) {
			entty.type = MessageEntity.Type.CMD;
		} else {
			entty.type = MessageEntity.Type.TXT;
		}
		return entty;
	}

	/**
	 * 存储单个用户信息
	 */
	public void saveUserEntity(EMUser user) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			ContentValues cv = new ContentValues();
			cv.put("mobilePhone", user.mobilePhone);
			cv.put("niceName", user.nicename);
			cv.put("onlineState", user.onLineState);
			cv.put("trueName", user.trueName);
			cv.put("id", user.userId);
			cv.put("userName", user.username);
			cv.put("usertype", user.userType);
			cv.put("tenantId", user.tenantId);
			cv.put("password", user.password);
			cv.put("roles", user.roles);
			cv.put("status", user.status);
			cv.put("maxServiceSessionCount", user.maxServiceSessionCount);
			cv.put("agentNumber", user.agentNumber);
			cv.put("welcomeMessage", user.welcomeMessage);
			cv.put("currentOnLineState", user.currentOnLineState);
			cv.put("instanceId", user.instanceId);
			cv.put("active", true);
			long rows = db.insertWithOnConflict("user", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
			if (rows < 0) {
				EMLog.d(TAG, "rows:" + rows + " ;table:user");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将发送的消息存储到本地
	 * 
	 * @param mEntty
	 *            消息实体
	 */
	public void saveMessageEntity(MessageEntity mEntty) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {

			ContentValues cv = ContentValuesByMessage(mEntty);

			long rows = db.insertWithOnConflict("msg", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
			if (rows < 0) {
				EMLog.e(TAG, "rows:" + rows + " ;table:msg");
			}
			if (mEntty.fromUser != null) {
				saveUserEntity(mEntty.fromUser);
			}
			if (mEntty.toUser != null) {
				saveUserEntity(mEntty.toUser);
			}
		} catch (Exception e) {
			e.printStackTrace();
			EMLog.e(TAG, e.toString());
		}
	}

	/**
	 * 用新的Entity替换旧的 Entity （根据id）
	 * 
	 * @param msgId
	 *            旧的消息id
	 * @param newEntty
	 *            替换的新Entity
	 */
	public void updateMessageEntity(String msgId, MessageEntity newEntty) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// Built outside the try block, so an exception thrown while building the values, such as a
		// null user, reaches the caller.
		ContentValues cv = ContentValuesByMessage(newEntty);

		try {
			long rows = db.updateWithOnConflict("msg", cv, "id=? ", new String[] { msgId },
                    SQLiteDatabase.CONFLICT_REPLACE);
			// Zero rows means no stored message has msgId; this is only logged.
			if (rows <= 0) {
				EMLog.e(TAG, "rows:" + rows + " ;table:msg");
			}
		} catch (Exception e) {
			e.printStackTrace();
			EMLog.e(TAG, e.toString());
		}
	}

	/**
	 * 将消息更新为已读
	 * 
	 */
	public void updateMessageIsListened(MessageEntity msgEntty) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("islistener", 1);
		try {
			long rows = db.updateWithOnConflict("msg", cv, "id=? ", new String[] { msgEntty.msgId },
                    SQLiteDatabase.CONFLICT_REPLACE);
			if (rows <= 0) {
				EMLog.e(TAG, "rows:" + rows + " ;table:msg");
			}
		} catch (Exception e) {
			e.printStackTrace();
			EMLog.e(TAG, e.toString());
		}
	}

	/**
	 * 更新消息的状态
	 * 
	 */
	public void updateMessageStatus(MessageEntity msgEntty) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("status", msgEntty.status.ordinal());
		try {
			long rows = db.updateWithOnConflict("msg", cv, "id=? ", new String[] { msgEntty.msgId },
                    SQLiteDatabase.CONFLICT_REPLACE);
			if (rows <= 0) {
				EMLog.e(TAG, "rows:" + rows + " ;table:msg");
			}
		} catch (Exception e) {
			e.printStackTrace();
			EMLog.e(TAG, e.toString());
		}

	}

	/**
	 * 删除sessionserviceId为sServiceId的消息
	 * 
	 */
	public boolean deleteMessageBySessionServiceId(String sServiceId) {
		boolean isSuccess = false;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			long num = -1;
			num = db.delete("msg", "sserviceid=? ", new String[] { sServiceId });
			if (num > 0)
				isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * Maps a message to msg columns, and both writers of messages use it. fromUser, toUser,
	 * fromUser.userId and status must be non-null. participant holds the other side relative to
	 * currentUserId: with currentUserId "a", a message from "a" to "b" stores "b", while a message
	 * from "c" stores "c". A createDateTime or timestamp of 0 is replaced by the current time in
	 * milliseconds, so such messages sort as newest in the paging queries.
	 */
	private ContentValues ContentValuesByMessage(MessageEntity mEntty) {
		ContentValues cv = new ContentValues();
		cv.put("active", true);
		cv.put("body", MessageUtils.getJSONMsg(mEntty.body, true));
		cv.put("ext", MessageUtils.getStringFromExtJson(mEntty.extJson));
		cv.put("contenttype", mEntty.contentType);
		cv.put("messagetype", mEntty.messageType);
		cv.put("id", mEntty.msgId);
		cv.put("sserviceid", mEntty.sessionServiceId);
		cv.put("groupid", mEntty.chatGroupId);
		cv.put("islistener", mEntty.isListened ? 1 : 0);
		cv.put("servermsg", mEntty.isServerMsg ? 1 : 0);
		String participant = null;
		if (mEntty.fromUser.userId.equals(currentUserId)) {
			participant = mEntty.toUser.userId;
		} else {
			participant = mEntty.fromUser.userId;
		}
		cv.put("participant", participant);
		cv.put("fromusertype", mEntty.fromUser.userType);
		cv.put("groupseqid", mEntty.chatGroupSeqId);
		cv.put("createtime", mEntty.createDateTime == 0 ? System.currentTimeMillis()
				: mEntty.createDateTime);
		cv.put("sserviceseqid", mEntty.sessionServiceSeqId);
		cv.put("tenantid", mEntty.tenantId);
		cv.put("timestamp", mEntty.timestamp == 0 ? System.currentTimeMillis()
				: mEntty.timestamp);
		cv.put("fromuser", mEntty.fromUser.userId);
		cv.put("touser", mEntty.toUser.userId);
		cv.put("status", mEntty.status.ordinal());
		return cv;
	}

	/**
	 * 保存新的消息
	 * 
	 */
	public void saveMessageEntity(List<MessageEntity> msgList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		List<ContentValues> cValues = new ArrayList<ContentValues>();
		long t1 = System.currentTimeMillis();
		try {
			db.beginTransaction();
			for (int i = 0; i < msgList.size(); i++) {
				MessageEntity mEntty = msgList.get(i);
				ContentValues cv = ContentValuesByMessage(mEntty);
				db.insertWithOnConflict("msg", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			db.setTransactionSuccessful();
			db.endTransaction();
			long time = System.currentTimeMillis() - t1;
			EMLog.d(TAG, "saveMessageEntity-time:" + time);
		}
	}

	/**
	 * Upsert keyed on the "id" entry of cv, which must be present. The insert adds a new row or is
	 * ignored for an existing one, and the update then writes cv to any row with that id. For an
	 * existing id 7, the insert is ignored, the update touches 1 row, and the result is true. The
	 * result is false only when neither step changed a row, or on an exception.
	 */
	public boolean insertOrUpdate(String tableName, ContentValues cv) {
		boolean result = false;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			long row = db.insertWithOnConflict(tableName, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
			long rows = db.updateWithOnConflict(tableName, cv, " id=? ",
					new String[] { cv.getAsString("id") }, SQLiteDatabase.CONFLICT_IGNORE);
			if (row > 0 || rows > 0) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * delete table data
	 * 
	 * @param tableName
	 * @param columnName
	 * @param id
	 * @return
	 */
	public boolean deleteTableData(String tableName, String columnName, String id) {
		boolean result = false;
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		try {
			long row;
			if (columnName == null) {
				row = db.delete(tableName, null, null);
			} else {
				row = db.delete(tableName, columnName + "=?", new String[] { id });
			}
			if (row > 0) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 保存此session下最后一条消息的 seqId
	 * 
	 * @param entty
	 *            保存或更新
	 * @return 是否成功
	 */
	public boolean saveLastSessionEntity(LastSessionEntity entty) {
		ContentValues cv = new ContentValues();
		cv.put("id", entty.id);
		cv.put("lastSeqId", entty.lastSeqId);
		cv.put("timestamp", entty.timstamp);
		return insertOrUpdate("lastsession", cv);
	}

	/**
	 * 获取sessionEntity 下最后一条消息 Hash 保证查询快
	 * 
	 * @return
	 */
	public Map<String, LastSessionEntity> getAllLastSessionEntity() {
		Map<String, LastSessionEntity> lastSessions = new HashMap<String, LastSessionEntity>();
		Cursor cursor = null;
		String strSql = "select * from lastsession";
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery(strSql, null);
			while (cursor.moveToNext()) {
				LastSessionEntity entty = new LastSessionEntity();
				entty.id = cursor.getString(cursor.getColumnIndex("id"));
				entty.lastSeqId = cursor.getLong(cursor
						.getColumnIndex("lastSeqId"));
				entty.timstamp = cursor.getLong(cursor
						.getColumnIndex("timestamp"));
				lastSessions.put(entty.id, entty);
			}
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return lastSessions;
	}

	/**
	 * 保存新的sessionEntityList
	 * 
	 * @param sList
	 */
	public void saveSessionEntitys(List<SessionEntity> sList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		List<ContentValues> cvs = new ArrayList<ContentValues>();
		try {
            db.beginTransaction();
			for (int i = 0; i < sList.size(); i++) {
				SessionEntity sEntty = sList.get(i);
				ContentValues cv = new ContentValues();
				cv.put("serviceSessionId", sEntty.serviceSessionId);

				cv.put("chatGroupId", sEntty.chatGroupId);
				boolean isNew = sEntty.hasUnReadMessage;
				// The boolean is stored as 1/0, which loadAllSessionEntity compares against "1".
				cv.put("hasUnReadMessage", isNew);
				cv.put("lastChatMessageId", sEntty.lastChatMessage.msgId);
				cv.put("userId", sEntty.user.userId);
				cv.put("nicename", sEntty.niceName);
				cv.put("createDateTime", sEntty.createDateTime);
				cv.put("lastMsgBody", sEntty.lastMsgBody);
				cv.put("unReadMessageCount", sEntty.unReadMessageCount);
				cv.put("active", true);
				cvs.add(cv);
			}

			
				db.delete("session", null, null);
				for (ContentValues cv : cvs) {
					long rows = db.insert("session", null, cv);
						if (rows < 0) {
							EMLog.d(TAG, "rows:" + rows + " ;table:session");
						}
				}
            db.setTransactionSuccessful();

        } catch (Exception e) {
			e.printStackTrace();
		} finally {
            db.endTransaction();
		}
	}

	/**
	 * Removes every category row; errors are printed and logged.
	 */
	public void clearCategoryTree() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.delete("category_tree", null, null);
		} catch (Exception e) {
			e.printStackTrace();
			EMLog.e(TAG, e.getMessage());
		}
	}

	/**
	 * Upserts the settings row keyed by entty.id, storing both flags as 1/0 as getUserInfo
	 * expects.
	 */
	public boolean updateUserInfo(UserCustomInfoEntity entty) {
		boolean result = false;
		ContentValues cvs = new ContentValues();
		cvs.put("id", entty.id);
		cvs.put("category_hidden", entty.categoryIsHidden ? 1 : 0);
		cvs.put("category_isupdate", entty.categoryIsUpdated ? 1 : 0);
		result = insertOrUpdate("usercustominfo", cvs);
		return result;
	}

	/**
	 * Takes the same upsert path as updateUserInfo, so saving and updating behave identically.
	 */
	public boolean saveUserInfo(UserCustomInfoEntity entty) {
		return updateUserInfo(entty);
	}

	/**
	 * get UserCustomInfoEntity by id
	 * 
	 * @param id
	 * @return
	 */
	public UserCustomInfoEntity getUserInfo(String id) {
		UserCustomInfoEntity entty = null;
		Cursor cursor = null;
		String strSql = "select * from usercustominfo where id=?";
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery(strSql, new String[] { id });
			if (cursor.moveToFirst()) {
				entty = new UserCustomInfoEntity();
				entty.id = cursor.getString(cursor.getColumnIndex("id"));
				entty.categoryIsHidden = cursor.getInt(cursor
						.getColumnIndex("category_hidden")) == 1;
				entty.categoryIsUpdated = cursor.getInt(cursor
						.getColumnIndex("category_isupdate")) == 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return entty;
	}

	/**
	 * get CategoryTreeEntity by id
	 * 
	 * @param id
	 * @return
	 */
	public List<CategoryTreeEntity> getCategoryTreeById(String id) {
		List<CategoryTreeEntity> cList = new ArrayList<CategoryTreeEntity>();
		Cursor cursor = null;
		String[] parts = id == null ? new String[0] : id.split(",");
		List<String> args = new ArrayList<String>();
		StringBuilder placeholders = new StringBuilder();
		for (String part : parts) {
			String value = part.trim();
			if (value.length() == 0) {
				continue;
			}
			if (placeholders.length() > 0) {
				placeholders.append(",");
			}
			placeholders.append("?");
			args.add(value);
		}
		String strSql = "select * from category_tree where id in ( %s )";
		strSql = String.format(strSql, placeholders.toString());
		EMLog.d(TAG, "getCategoryTreeById-sql:" + strSql);
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery(strSql, args.toArray(new String[args.size()]));
			while (cursor.moveToNext()) {
				CategoryTreeEntity entty = new CategoryTreeEntity();
				entty.id = cursor.getLong(cursor.getColumnIndex("id"));
				entty.color = cursor.getLong(cursor.getColumnIndex("color"));
				entty.createDateTime = cursor.getString(cursor
						.getColumnIndex("createDateTime"));
				entty.deleted = cursor.getInt(cursor.getColumnIndex("deleted")) == 1;
				entty.description = cursor.getString(cursor
						.getColumnIndex("description"));
				entty.lastUpdateDateTime = cursor.getString(cursor
						.getColumnIndex("lastUpdateDateTime"));
				entty.name = cursor.getString(cursor.getColumnIndex("name"));
				entty.parentId = cursor.getLong(cursor
						.getColumnIndex("parentId"));
				entty.tenantId = cursor.getLong(cursor
						.getColumnIndex("tenantId"));
				entty.hasChildren = cursor.getInt(cursor
						.getColumnIndex("hasChildren")) == 1;
				entty.rootName = cursor.getString(cursor
						.getColumnIndex("rootName"));
				cList.add(entty);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return cList;
	}

	/**
	 * get CategoryTreeEntity by id
	 * 
	 * @param id
	 * @return
	 */
	public CategoryTreeEntity getCategoryTreeById(long id) {
		CategoryTreeEntity entty = null;
		Cursor cursor = null;
		String strSql = "select * from category_tree where id=%s";
		strSql = String.format(strSql, id);
		EMLog.d(TAG, "getCategoryTreeById-sql:" + strSql);
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery(strSql, null);
			if (cursor.moveToNext()) {
				entty = new CategoryTreeEntity();
				entty.id = cursor.getLong(cursor.getColumnIndex("id"));
				entty.color = cursor.getLong(cursor.getColumnIndex("color"));
				entty.createDateTime = cursor.getString(cursor
						.getColumnIndex("createDateTime"));
				entty.deleted = cursor.getInt(cursor.getColumnIndex("deleted")) == 1;
				entty.description = cursor.getString(cursor
						.getColumnIndex("description"));
				entty.lastUpdateDateTime = cursor.getString(cursor
						.getColumnIndex("lastUpdateDateTime"));
				entty.name = cursor.getString(cursor.getColumnIndex("name"));
				entty.parentId = cursor.getLong(cursor
						.getColumnIndex("parentId"));
				entty.tenantId = cursor.getLong(cursor
						.getColumnIndex("tenantId"));
				entty.hasChildren = cursor.getInt(cursor
						.getColumnIndex("hasChildren")) == 1;
				entty.rootName = cursor.getString(cursor
						.getColumnIndex("rootName"));

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return entty;
	}

	/**
	 * 根据parentId 获取其下所有子节点
	 * 
	 * @param parentId
	 * @return
	 */
	public List<CategoryTreeEntity> getCategoryTreeByParentId(long parentId) {
		List<CategoryTreeEntity> cList = new ArrayList<CategoryTreeEntity>();
		Cursor cursor = null;
		String strSql = "select * from category_tree where parentId=%d";
		strSql = String.format(strSql, parentId);
		EMLog.d(TAG, "getCategoryTreeByParentId-sql:" + strSql);
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery(strSql, null);
			while (cursor.moveToNext()) {
				CategoryTreeEntity entty = new CategoryTreeEntity();
				entty.id = cursor.getLong(cursor.getColumnIndex("id"));
				entty.color = cursor.getLong(cursor.getColumnIndex("color"));
				entty.createDateTime = cursor.getString(cursor
						.getColumnIndex("createDateTime"));
				entty.deleted = cursor.getInt(cursor.getColumnIndex("deleted")) == 1;
				entty.description = cursor.getString(cursor
						.getColumnIndex("description"));
				entty.lastUpdateDateTime = cursor.getString(cursor
						.getColumnIndex("lastUpdateDateTime"));
				entty.name = cursor.getString(cursor.getColumnIndex("name"));
				entty.parentId = cursor.getLong(cursor
						.getColumnIndex("parentId"));
				entty.tenantId = cursor.getLong(cursor
						.getColumnIndex("tenantId"));
				entty.hasChildren = cursor.getInt(cursor
						.getColumnIndex("hasChildren")) == 1;
				entty.rootName = cursor.getString(cursor
						.getColumnIndex("rootName"));
				cList.add(entty);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return cList;
	}

	/**
	 * Full replacement: every category row is deleted first, then the list is inserted. The delete
	 * runs as a separate step before the insert transaction starts.
	 */
	public void saveCategoryTree(List<CategoryTreeEntity> entities) {
		deleteTableData("category_tree", null, null);
		// 使用事务方式插入分类树
		tranSaveCategoryTree2(entities);
	}

	/**
	 * 以事务方式插入分类树
	 * 
	 * @param entities
	 */
	public void tranSaveCategoryTree2(List<CategoryTreeEntity> entities) {
		long t1 = System.currentTimeMillis();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (CategoryTreeEntity entty : entities) {
				ContentValues cv = getCategoryTreeCV(entty);
				db.insertWithOnConflict("category_tree", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}

		EMLog.d(TAG, "tranSaveCategoryTree2:" + (System.currentTimeMillis() - t1) + "ms");
	}

	/**
	 * Boolean fields are stored as 1/0, which the readers compare against 1. Nested subCategorys
	 * are not part of the row.
	 */
	private ContentValues getCategoryTreeCV(CategoryTreeEntity entty) {
		ContentValues cv = new ContentValues();
		cv.put("id", entty.id);
		cv.put("color", entty.color);
		cv.put("createDateTime", entty.createDateTime);
		cv.put("deleted", entty.deleted);
		cv.put("description", entty.description);
		cv.put("lastUpdateDateTime", entty.lastUpdateDateTime);

		cv.put("name", entty.name);
		cv.put("parentId", entty.parentId);
		cv.put("tenantId", entty.tenantId);
		cv.put("hasChildren", entty.hasChildren);
		cv.put("rootName", entty.rootName);
		return cv;
	}

	/**
	 * if id = entry.id ,update it,else insert; if it has sub categories,
	 * the table is cleared and refilled with them
	 * 
	 * @param entty
	 *            must update or insert
	 */
	public void saveCategoryTree(CategoryTreeEntity entty) {
		EMLog.d(TAG, "saveCategoryTree-entityId:" + entty.id);
		ContentValues cv = new ContentValues();
		cv.put("id", entty.id);
		cv.put("color", entty.color);
		cv.put("createDateTime", entty.createDateTime);
		cv.put("deleted", entty.deleted);
		cv.put("description", entty.description);
		cv.put("lastUpdateDateTime", entty.lastUpdateDateTime);

		cv.put("name", entty.name);
		cv.put("parentId", entty.parentId);
		cv.put("tenantId", entty.tenantId);
		cv.put("hasChildren", entty.hasChildren);
		cv.put("rootName", entty.rootName);

		List<CategoryTreeEntity> subCategorys = entty.subCategorys;
		insertOrUpdate("category_tree", cv);

		if (subCategorys != null) {
			saveCategoryTree(subCategorys);
		}
	}

	/**
	 * delete one ： return true if a row was deleted, else false
	 * 
	 * @param id
	 * @return
	 */
	public boolean deleteCategoryTree(String id) {
		boolean result = deleteTableData("category_tree", "id", id);
		return result;
	}

	/**
	 * Rows stored with hasChildren false hold 0, so this query returns exactly the nodes saved
	 * without children.
	 */
	public List<CategoryTreeEntity> loadAllLeafNode() {
		List<CategoryTreeEntity> cList = new ArrayList<CategoryTreeEntity>();
		Cursor cursor = null;
		String strSql = "select * from category_tree where hasChildren=0";
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery(strSql, null);
			while (cursor.moveToNext()) {
				CategoryTreeEntity entty = new CategoryTreeEntity();
				entty.id = cursor.getLong(cursor.getColumnIndex("id"));
				entty.color = cursor.getLong(cursor.getColumnIndex("color"));
				entty.createDateTime = cursor.getString(cursor
						.getColumnIndex("createDateTime"));
				entty.deleted = cursor.getInt(cursor.getColumnIndex("deleted")) == 1;
				entty.description = cursor.getString(cursor
						.getColumnIndex("description"));
				entty.lastUpdateDateTime = cursor.getString(cursor
						.getColumnIndex("lastUpdateDateTime"));
				entty.name = cursor.getString(cursor.getColumnIndex("name"));
				entty.parentId = cursor.getLong(cursor
						.getColumnIndex("parentId"));
				entty.tenantId = cursor.getLong(cursor
						.getColumnIndex("tenantId"));
				entty.hasChildren = cursor.getInt(cursor
						.getColumnIndex("hasChildren")) == 1;
				entty.rootName = cursor.getString(cursor
						.getColumnIndex("rootName"));
				cList.add(entty);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return cList;
	}

	/**
	 * Returns every stored category node; rebuilding the tree is left to the caller, through
	 * parentId.
	 */
	public List<CategoryTreeEntity> loadAllCategoryTreeEntities() {
		List<CategoryTreeEntity> cList = new ArrayList<CategoryTreeEntity>();
		Cursor cursor = null;
		String strSql = "select * from category_tree";
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery(strSql, null);
			while (cursor.moveToNext()) {
				CategoryTreeEntity entty = new CategoryTreeEntity();
				entty.id = cursor.getLong(cursor.getColumnIndex("id"));
				entty.color = cursor.getLong(cursor.getColumnIndex("color"));
				entty.createDateTime = cursor.getString(cursor
						.getColumnIndex("createDateTime"));
				entty.deleted = cursor.getInt(cursor.getColumnIndex("deleted")) == 1;
				entty.description = cursor.getString(cursor
						.getColumnIndex("description"));
				entty.lastUpdateDateTime = cursor.getString(cursor
						.getColumnIndex("lastUpdateDateTime"));
				entty.name = cursor.getString(cursor.getColumnIndex("name"));
				entty.parentId = cursor.getLong(cursor
						.getColumnIndex("parentId"));
				entty.tenantId = cursor.getLong(cursor
						.getColumnIndex("tenantId"));
				entty.hasChildren = cursor.getInt(cursor
						.getColumnIndex("hasChildren")) == 1;
				entty.rootName = cursor.getString(cursor
						.getColumnIndex("rootName"));
				cList.add(entty);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return cList;
	}

	/**
	 * Saves each option separately through insertOrUpdate, with no enclosing transaction.
	 */
	public void saveOptionEntities(List<OptionEntity> list) {
		for (OptionEntity oe : list) {
			saveOptionEntity(oe);
		}
	}

	/**
	 * save new or update old OptionEntity
	 * 
	 * @param entty
	 */
	public void saveOptionEntity(OptionEntity entty) {
		ContentValues cv = new ContentValues();
		cv.put("id", entty.getOptionId());
		cv.put("tenantId", entty.getTenantId());
		cv.put("optionName", entty.getOptionName());
		cv.put("optionValue", entty.getOptionValue());
		cv.put("createDateTime", entty.getCreateDateTime());
		cv.put("lastUpdateDateTime", entty.getLastUpdateDateTime());
		insertOrUpdate("options", cv);
	}

	/**
	 * update option item ,update optionname value by optionname condition
	 * 
	 * @param optionName
	 * @param optionValue
	 * @return
	 */
	public boolean updateOptionItem(String optionName, String optionValue) {
		boolean result = false;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("optionValue", optionValue);
		try {
			long rows = db.updateWithOnConflict("options", cv, "optionName=? ",
					new String[] { optionName }, SQLiteDatabase.CONFLICT_IGNORE);
			if (rows > 0) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * query OptionEntity by option Name
	 * 
	 * @param optionName
	 * @return
	 */
	public OptionEntity getOptionEntity(String optionName) {
		OptionEntity entty = null;
		Cursor cursor = null;
		String strSql = "select * from options where optionName=?";
		EMLog.d(TAG, "getOptionEntity-sql:" + strSql);
		try {
			if (dbHelper != null) {
				SQLiteDatabase db = dbHelper.getReadableDatabase();
                cursor = db.rawQuery(strSql, new String[] { optionName });
                if (cursor.moveToFirst()) {
                    entty = new OptionEntity();
                    entty.setOptionId(cursor.getString(cursor
                            .getColumnIndex("id")));
                    entty.setOptionName(cursor.getString(cursor
                            .getColumnIndex("optionName")));
                    entty.setOptionValue(cursor.getString(cursor
                            .getColumnIndex("optionValue")));
                    entty.setCreateDateTime(cursor.getString(cursor
                            .getColumnIndex("createDateTime")));
                    entty.setTenantId(cursor.getInt(cursor
                            .getColumnIndex("tenantId")));
                    entty.setLastUpdateDateTime(cursor.getString(cursor
                            .getColumnIndex("lastUpdateDateTime")));
                }
			}
		} catch (Exception e) {
			e.printStackTrace();
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return entty;
	}

	/**
	 * Does nothing when the helper has not been created or the database is not open.
	 */
	public void clearOptions() {

		if (dbHelper != null) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (db != null && db.isOpen()) {
                db.delete("options", null, null);
            }
		}
	}

	/**
	 * Insert only: a phrase that conflicts with an existing row is ignored and not updated, which
	 * is what updatePhrase is for. Exceptions are not caught here.
	 */
	public void savePhraseEntity(PhraseEntity entty) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = getPhraseCV(entty);
		db.insertWithOnConflict("phrase", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
	}

	/**
	 * transaction save all phrase entitys
	 * 
	 * @param entities
	 */
	public void saveAllPhraseEntity(List<PhraseEntity> entities) {
		long t1 = System.currentTimeMillis();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (PhraseEntity entty : entities) {
				ContentValues cv = getPhraseCV(entty);
				db.insertWithOnConflict("phrase", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		EMLog.e(TAG, "saveAllPhrase:" + (System.currentTimeMillis() - t1) + "ms");
	}

	public void deleteAllPhrase() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.delete("phrase", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes only the row with this id; rows whose parentid points at it stay.
	 */
	public void deletePhraseById(long id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.delete("phrase", "id=?", new String[] { String.valueOf(id) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the phrase with this id, or null when none exists or the query fails. The children
	 * column is read back into hasChildren.
	 */
	public PhraseEntity getPhraseById(long id) {
		PhraseEntity entty = null;
		Cursor cursor = null;
		String sql = "select * from phrase where id=%s";
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			cursor = db.rawQuery(String.format(sql, id), null);
			if (cursor.moveToFirst()) {
				entty = new PhraseEntity();
				entty.id = cursor.getLong(cursor.getColumnIndex("id"));
				entty.tenantId = cursor.getLong(cursor
						.getColumnIndex("tenantid"));
				entty.parentId = cursor.getLong(cursor
						.getColumnIndex("parentid"));
				entty.agentUserId = cursor.getString(cursor
						.getColumnIndex("agentuserid"));
				entty.leaf = cursor.getInt(cursor.getColumnIndex("leaf")) == 1;
				entty.deleted = cursor.getInt(cursor.getColumnIndex("deleted")) == 1;
				entty.phrase = cursor.getString(cursor
						.getColumnIndex("phrase"));
				entty.brief = cursor.getString(cursor.getColumnIndex("brief"));
				entty.seq = cursor.getInt(cursor.getColumnIndex("seq"));
				entty.createDateTime = cursor.getString(cursor
						.getColumnIndex("createDateTime"));
				entty.lastUpdateTime = cursor.getString(cursor
						.getColumnIndex("lastUpdateTime"));
				entty.hasChildren = cursor.getInt(cursor
						.getColumnIndex("children")) == 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return entty;
	}

	/**
	 * 获取其下所有子条目
	 * 
	 * @param id
	 * @return
	 */
	public List<PhraseEntity> getPhrasesByParentId(long id) {
		List<PhraseEntity> list = new ArrayList<PhraseEntity>();
		Cursor cursor = null;
		String sql = "select * from phrase where parentid=%s";
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			cursor = db.rawQuery(String.format(sql, id), null);
			while (cursor.moveToNext()) {
				PhraseEntity entty = new PhraseEntity();
				entty.id = cursor.getLong(cursor.getColumnIndex("id"));
				entty.tenantId = cursor.getLong(cursor
						.getColumnIndex("tenantid"));
				entty.parentId = cursor.getLong(cursor
						.getColumnIndex("parentid"));
				entty.agentUserId = cursor.getString(cursor
						.getColumnIndex("agentuserid"));
				entty.leaf = cursor.getInt(cursor.getColumnIndex("leaf")) == 1;
				entty.deleted = cursor.getInt(cursor.getColumnIndex("deleted")) == 1;
				entty.phrase = cursor.getString(cursor
						.getColumnIndex("phrase"));
				entty.brief = cursor.getString(cursor.getColumnIndex("brief"));
				entty.seq = cursor.getInt(cursor.getColumnIndex("seq"));
				entty.createDateTime = cursor.getString(cursor
						.getColumnIndex("createDateTime"));
				entty.lastUpdateTime = cursor.getString(cursor
						.getColumnIndex("lastUpdateTime"));
				entty.hasChildren = cursor.getInt(cursor
						.getColumnIndex("children")) == 1;
				list.add(entty);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * get all leaf phrase
	 * 
	 * @return
	 */
	public List<String> getAllPhrase() {
		List<String> list = new ArrayList<String>();
		Cursor cursor = null;
		String sql = "select  phrase from phrase where leaf=1";
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				String str = cursor.getString(0);
				if (!TextUtils.isEmpty(str)) {
                    list.add(str);
                }
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Rewrites all columns of the row matching entty.id. Nothing is inserted when no such row
	 * exists, and exceptions reach the caller.
	 */
	public void updatePhrase(PhraseEntity entty) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = getPhraseCV(entty);
		db.updateWithOnConflict("phrase", cv, "id=?",
				new String[] { String.valueOf(entty.id) }, SQLiteDatabase.CONFLICT_IGNORE);
	}

	/**
	 * Shared by every phrase writer. Booleans are stored as 1/0, and hasChildren goes to the
	 * column named children.
	 */
	private ContentValues getPhraseCV(PhraseEntity entty) {
		ContentValues cv = new ContentValues();
		cv.put("id", entty.id);
		cv.put("tenantid", entty.tenantId);
		cv.put("parentid", entty.parentId);
		cv.put("agentuserid", entty.agentUserId);
		cv.put("leaf", entty.leaf);
		cv.put("deleted", entty.deleted);
		cv.put("phrase", entty.phrase);
		cv.put("brief", entty.brief);
		cv.put("seq", entty.seq);
		cv.put("createDateTime", entty.createDateTime);
		cv.put("lastUpdateTime", entty.lastUpdateTime);
		cv.put("children", entty.hasChildren);
		return cv;
	}
}
