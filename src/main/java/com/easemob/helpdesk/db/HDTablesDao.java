/*
 * Holds the local database's table and column names as string constants, one nested class per
 * table. DBOpenHelper concatenates them into its CREATE and DROP statements, so each value is the
 * literal SQL name. Changing a value alters a column only in files built after DATABASE_VERSION is
 * raised, since existing files are rebuilt only by onUpgrade.
 */
package com.easemob.helpdesk.db;

import android.provider.BaseColumns;

/**
 * Has no instance state; the nested classes are abstract and serve only as holders of static
 * constants.
 */
public class HDTablesDao {

	/**
	 * 系统快捷语
	 */
	public static abstract class PhraseTable {
		/**
		 * The table has a column also named phrase, which SQLite allows because table and column
		 * names are resolved separately.
		 */
		public static final String TABLE_NAME = "phrase";
		public static final String COLUMN_NAME_ID = "id";
		public static final String COLUMN_NAME_TENANTID = "tenantid";
		public static final String COLUMN_NAME_PARENTID = "parentid";
		public static final String COLUMN_NAME_AGENTUSERID = "agentuserid";
		public static final String COLUMN_NAME_LEAF = "leaf";
		public static final String COLUMN_NAME_DELETED = "deleted";
		public static final String COLUMN_NAME_PHRASE = "phrase";
		public static final String COLUMN_NAME_BRIEF = "brief";
		public static final String COLUMN_NAME_SEQ = "seq";
		public static final String COLUMN_NAME_CREATEDATETIME = "createDateTime";
		public static final String COLUMN_NAME_LASTUPDATETIME = "lastUpdateTime";
		/**
		 * The SQL column is children, not hasChildren as in the category tree table, so queries
		 * must use this constant.
		 */
		public static final String COLUMN_NAME_HAS_CHILDREN = "children";
	}

	/**
	 * OptionTable
	 */
	public static abstract class EMOptions {
		public static final String TABLE_NAME = "options";
		public static final String COLUMN_NAME_ID = "id";
		/**
		 * tenantId and the message table's tenantid are the same identifier to SQLite, which
		 * compares column names case-insensitively.
		 */
		public static final String COLUMN_NAME_TENANTID = "tenantId";
		public static final String COLUMN_NAME_OPTIONNAME = "optionName";
		public static final String COLUMN_NAME_OPTIONVALUE = "optionValue";
		public static final String COLUMN_NAME_CREATEDATETIME = "createDateTime";
		public static final String COLUMN_NAME_LASTUPDATEDATETIME = "lastUpdateDateTime";
	}

	/**
	 * Table of category tree
	 */
	public static abstract class EMCategoryTreeTable {
		public static final String TABLE_NAME = "category_tree";
		public static final String COLUMN_NAME_ID = "id";
		public static final String COLUMN_NAME_COLOR = "color";
		public static final String COLUMN_NAME_CREATEDATETIME = "createDateTime";
		public static final String COLUMN_NAME_DELETED = "deleted";
		public static final String COLUMN_NAME_HAS_CHILDREN = "hasChildren";
		public static final String COLUMN_NAME_DESCRIPTION = "description";
		/**
		 * Maps to lastUpdateDateTime, whereas PhraseTable's constant with the same Java name maps
		 * to lastUpdateTime.
		 */
		public static final String COLUMN_NAME_LASTUPDATETIME = "lastUpdateDateTime";
		public static final String COLUMN_NAME_NAME = "name";
		public static final String COLUMN_NAME_ROOT_NAME = "rootName";
		public static final String COLUMN_NAME_PARENTID = "parentId";
		public static final String COLUMN_NAME_TENANTID = "tenantId";
	}
	
	/**
	 * User Custom Info Table
	 *
	 */
	public static abstract class EMUserCustomInfo implements BaseColumns{
		/**
		 * Implementing BaseColumns adds the _ID and _COUNT constants, but the table created from
		 * this class keys on id and has no _id column.
		 */
		public static final String TABLE_NAME = "usercustominfo";
		public static final String COLUMN_NAME_ID = "id";
		public static final String COLUMN_NAME_CATEGORY_ISUPDATE = "category_isupdate";
		public static final String COLUMN_NAME_CATEGORY_HIDDEN = "category_hidden";
	}
	
	/**
	 * ServiceSession Category Table
	 *
	 */
	public static abstract class EMSessionCategoryTable implements BaseColumns{
		public static final String TABLE_NAME = "sessioncategory";
		/**
		 * Both category tables name their key id; in the sub table, categoryid is a separate
		 * column.
		 */
		public static final String COLUMN_NAME_SERVICESESSION_CATEGORYID = "id";
		public static final String COLUMN_NAME_NAME = "name";
		public static final String COLUMN_NAME_TENANTID = "tenantId";
	}
	
	/**
	 * ServiceSession Sub Category Table
	 *
	 */
	public static abstract class EMSessionCategorySubTable implements BaseColumns{
		public static final String TABLE_NAME = "sessioncategorysub";
		public static final String COLUMN_NAME_SERVICESESSION_SUBCATEGORYID = "id";
		public static final String COLUMN_NAME_SERVICESESSION_CATEGORYID = "categoryid";
		public static final String COLUMN_NAME_NAME = "name";
		public static final String COLUMN_NAME_TENANTID = "tenantId";
	}
	
	/**
	 * LastSession Table
	 *
	 */
	public static abstract class EMLastSessionTable implements BaseColumns{
		public static final String TABLE_NAME = "lastsession";
		public static final String COLUMN_NAME_SESSION_ID = "id";
		/**
		 * This timestamp column is TEXT in the schema, so any ordering on it is by string.
		 */
		public static final String COLUMN_NAME_START_SESSION_TIMESTAMP = "timestamp";
		public static final String COLUMN_NAME_LAST_SEQ_ID = "lastSeqId";
	}

	/**
	 * Message Table
	 *
	 */
	public static abstract class MessagesTable implements BaseColumns {
		/**
		 * Every constant below is used in MESSAGE_TABLE_CREATE, one column each, twenty in all.
		 */
		public static final String TABLE_NAME = "msg";
		public static final String COLUMN_NAME_ID = "id";
		public static final String COLUMN_NAME_ACTIVE = "active";
		public static final String COLUMN_NAME_BODY = "body";
		public static final String COLUMN_NAME_EXT = "ext";
		public static final String COLUMN_NAME_CONTENTTYPE = "contenttype";
		/**
		 * The column is createtime, not createDateTime as in the session, options, category tree
		 * and phrase tables.
		 */
		public static final String COLUMN_NAME_CREATEDATETIME = "createtime";
		public static final String COLUMN_NAME_FROMUSER = "fromuser";
		public static final String COLUMN_NAME_FROMUSER_USERTYPE = "fromusertype";
		public static final String COLUMN_NAME_GROUPID = "groupid";
		public static final String COLUMN_NAME_GROUPSEQID = "groupseqid";
		public static final String COLUMN_NAME_PARTICIPANT = "participant";
		public static final String COLUMN_NAME_MESSAGE_TYPE = "messagetype";
		public static final String COLUMN_NAME_SESSION_SERVICEID = "sserviceid";
		public static final String COLUMN_NAME_SESSION_SERVICESEQID = "sserviceseqid";
		/**
		 * islistener and servermsg are the only columns in the schema with DEFAULT 0.
		 */
		public static final String COLUMN_NAME_ISLISTENER = "islistener";
		public static final String COLUMN_NAME_TENANTID = "tenantid";
		public static final String COLUMN_NAME_TIMESTAMP = "timestamp";
		public static final String COLUMN_NAME_ISSERVERMSG = "servermsg";
		public static final String COLUMN_NAME_STATUS = "status";
		public static final String COLUMN_NAME_TOUSER = "touser";
	}

	/**
	 * Session Table
	 *
	 */
	public static abstract class EMSessionTable implements BaseColumns {
		/**
		 * Keyed by userId, so the table holds at most one session row per user id.
		 */
		public static final String TABLE_NAME = "session";
		public static final String COLUMN_NAME_USERID = "userId";
		public static final String COLUMN_NAME_ACTIVE = "active";
		public static final String COLUMN_NAME_CHATGROUPID = "chatGroupId";
		public static final String COLUMN_NAME_HASUNREADMESSAGE = "hasUnReadMessage";
		public static final String COLUMN_NAME_ORIGINTYPE = "originType";
		public static final String COLUMN_NAME_NICENAME = "nicename";
		public static final String COLUMN_NAME_LASTMESSAGEID = "lastChatMessageId";
		public static final String COLUMN_NAME_SERVICESESSIONID = "serviceSessionId";
		public static final String COLUMN_NAME_LASTMSG_BODY = "lastMsgBody";
		public static final String COLUMN_NAME_UNREADMESSAGE_COUNT = "unReadMessageCount";
		public static final String COLUMN_NAME_CREATEDATETIME = "createDateTime";
	}

	/**
	 * User Agent Table
	 *
	 */
	public static abstract class EMUserTable implements BaseColumns {
		/**
		 * DBOpenHelper statically imports this class's members, so its unqualified TABLE_NAME and
		 * COLUMN_NAME_* refer to this table.
		 */
		public static final String TABLE_NAME = "user";
		public static final String COLUMN_NAME_ID = "id";
		public static final String COLUMN_NAME_ACTIVE = "active";
		public static final String COLUMN_NAME_MOBILEPHONE = "mobilePhone";
		public static final String COLUMN_NAME_NICENAME = "niceName";
		public static final String COLUMN_NAME_ONLINESTATE = "onlineState";
		public static final String COLUMN_NAME_TENANTID = "tenantId";
		public static final String COLUMN_NAME_USERTYPE = "usertype";
		public static final String COLUMN_NAME_TRUENAME = "trueName";
		public static final String COLUMN_NAME_PASSWORD = "password";
		public static final String COLUMN_NAME_ROLES = "roles";
		public static final String COLUMN_NAME_STATUS = "status";
		public static final String COLUMN_NAME_MAXSERVICE_SESSIONCOUNT = "maxServiceSessionCount";
		/**
		 * The only INTEGER column of the user table; active is BIT and all the others are TEXT.
		 */
		public static final String COLUMN_NAME_AGENT_NUMBER = "agentNumber";
		public static final String COLUMN_NAME_WELCOME_MESSAGE = "welcomeMessage";
		public static final String COLUMN_NAME_CURRENT_ONLINESTATE = "currentOnLineState";
		public static final String COLUMN_NAME_INSTANCEID = "instanceId";
		public static final String COLUMN_NAME_USERNAME = "userName";
	}


}
