/*
 * Creates and upgrades a per-user SQLite database that holds the helpdesk's ten local tables. Each
 * CREATE statement is built once from the name constants in HDTablesDao, so the schema and the
 * code that queries it share one spelling of every name. getInstance returns one cached helper
 * whose file name comes from the logged-in user. closeDB closes that file and clears the cache. A
 * version increase runs onUpgrade, which drops every table and recreates it, discarding all stored
 * rows.
 */
package com.easemob.helpdesk.db;

import static com.easemob.helpdesk.db.HDTablesDao.EMUserTable.*;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.easemob.helpdesk.HDApplication;
import com.easemob.helpdesk.db.HDTablesDao.EMCategoryTreeTable;
import com.easemob.helpdesk.db.HDTablesDao.EMLastSessionTable;
import com.easemob.helpdesk.db.HDTablesDao.EMOptions;
import com.easemob.helpdesk.db.HDTablesDao.EMSessionCategorySubTable;
import com.easemob.helpdesk.db.HDTablesDao.EMSessionCategoryTable;
import com.easemob.helpdesk.db.HDTablesDao.EMSessionTable;
import com.easemob.helpdesk.db.HDTablesDao.EMUserCustomInfo;
import com.easemob.helpdesk.db.HDTablesDao.MessagesTable;
import com.easemob.helpdesk.db.HDTablesDao.PhraseTable;

public class DBOpenHelper extends SQLiteOpenHelper {

	/**
	 * onCreate runs only when the file does not exist yet, so raising this value, which triggers
	 * onUpgrade, is the only way a changed CREATE statement reaches an existing database.
	 */
	private static final int DATABASE_VERSION = 28;
	/**
	 * Set by getInstance and cleared only by closeDB; it keeps the file name it was built with
	 * even if the logged-in user changes later.
	 */
	private static DBOpenHelper instance;

	/**
	 * Unqualified TABLE_NAME and COLUMN_NAME_* come from the static import of EMUserTable, so this
	 * is the user table, keyed by id.
	 */
	private static final String USER_TABLE_CREATE = "CREATE TABLE " + TABLE_NAME + " ("
			+ COLUMN_NAME_ID + " TEXT PRIMARY KEY, "
			+ COLUMN_NAME_ACTIVE + " BIT, "
			+ COLUMN_NAME_MOBILEPHONE + " TEXT, "
			+ COLUMN_NAME_NICENAME + " TEXT, "
			+ COLUMN_NAME_ONLINESTATE + " TEXT, "
			+ COLUMN_NAME_TENANTID + " TEXT, "
			+ COLUMN_NAME_USERTYPE + " TEXT, "
			+ COLUMN_NAME_TRUENAME + " TEXT, "
			+ COLUMN_NAME_PASSWORD + " TEXT, "
			+ COLUMN_NAME_ROLES + " TEXT, "
			+ COLUMN_NAME_STATUS + " TEXT, "
			+ COLUMN_NAME_MAXSERVICE_SESSIONCOUNT + " TEXT, "
			+ COLUMN_NAME_AGENT_NUMBER + " INTEGER, "
			+ COLUMN_NAME_WELCOME_MESSAGE + " TEXT, "
			+ COLUMN_NAME_CURRENT_ONLINESTATE + " TEXT, "
			+ COLUMN_NAME_INSTANCEID + " TEXT, "
			+ COLUMN_NAME_USERNAME + " TEXT"
			+ ");";

	/**
	 * One row per userId; BIT columns get SQLite's NUMERIC affinity because BIT matches none of
	 * the INT, TEXT, BLOB or REAL type-name rules.
	 */
	private static final String SESSION_TABLE_CREATE = "CREATE TABLE " + EMSessionTable.TABLE_NAME + " ("
			+ EMSessionTable.COLUMN_NAME_USERID + " TEXT PRIMARY KEY, "
			+ EMSessionTable.COLUMN_NAME_ACTIVE + " BIT, "
			+ EMSessionTable.COLUMN_NAME_CHATGROUPID + " TEXT, "
			+ EMSessionTable.COLUMN_NAME_HASUNREADMESSAGE + " TEXT, "
			+ EMSessionTable.COLUMN_NAME_ORIGINTYPE + " TEXT, "
			+ EMSessionTable.COLUMN_NAME_NICENAME + " TEXT, "
			+ EMSessionTable.COLUMN_NAME_CREATEDATETIME + " INTEGER, "
			+ EMSessionTable.COLUMN_NAME_LASTMSG_BODY + " TEXT, "
			+ EMSessionTable.COLUMN_NAME_LASTMESSAGEID + " TEXT, "
			+ EMSessionTable.COLUMN_NAME_SERVICESESSIONID + " TEXT, "
			+ EMSessionTable.COLUMN_NAME_UNREADMESSAGE_COUNT + " INTEGER"
			+ ");";

	/**
	 * islistener and servermsg default to 0, so an insert that omits them stores 0 where other
	 * omitted columns get NULL.
	 */
	private static final String MESSAGE_TABLE_CREATE = "CREATE TABLE " + MessagesTable.TABLE_NAME + " ("
			+ MessagesTable.COLUMN_NAME_ID + " TEXT PRIMARY KEY, "
			+ MessagesTable.COLUMN_NAME_ACTIVE + " BIT, "
			+ MessagesTable.COLUMN_NAME_BODY + " TEXT, "
			+ MessagesTable.COLUMN_NAME_EXT + " TEXT, "
			+ MessagesTable.COLUMN_NAME_CONTENTTYPE + " TEXT, "
			+ MessagesTable.COLUMN_NAME_CREATEDATETIME + " TEXT, "
			+ MessagesTable.COLUMN_NAME_FROMUSER + " TEXT, "
			+ MessagesTable.COLUMN_NAME_FROMUSER_USERTYPE + " TEXT, "
			+ MessagesTable.COLUMN_NAME_GROUPID + " TEXT, "
			+ MessagesTable.COLUMN_NAME_GROUPSEQID + " TEXT, "
			+ MessagesTable.COLUMN_NAME_PARTICIPANT + " TEXT, "
			+ MessagesTable.COLUMN_NAME_MESSAGE_TYPE + " TEXT, "
			+ MessagesTable.COLUMN_NAME_SESSION_SERVICEID + " TEXT, "
			+ MessagesTable.COLUMN_NAME_SESSION_SERVICESEQID + " TEXT, "
			+ MessagesTable.COLUMN_NAME_ISLISTENER + " INTEGER default 0,"
			+ MessagesTable.COLUMN_NAME_TENANTID + " TEXT, "
			+ MessagesTable.COLUMN_NAME_TIMESTAMP + " TEXT, "
			+ MessagesTable.COLUMN_NAME_ISSERVERMSG + " INTEGER default 0, "
			+ MessagesTable.COLUMN_NAME_STATUS + " TEXT, "
			+ MessagesTable.COLUMN_NAME_TOUSER + " TEXT"
			+ ");";

	private static final String LAST_SESSION_TABLE_CREATE = "CREATE TABLE " + EMLastSessionTable.TABLE_NAME + " ("
			+ EMLastSessionTable.COLUMN_NAME_SESSION_ID + " TEXT PRIMARY KEY, "
			+ EMLastSessionTable.COLUMN_NAME_START_SESSION_TIMESTAMP + " TEXT, "
			+ EMLastSessionTable.COLUMN_NAME_LAST_SEQ_ID + " TEXT"
			+ ");";

	/**
	 * An INTEGER PRIMARY KEY is SQLite's rowid alias, so inserting with a NULL id assigns the next
	 * rowid.
	 */
	private static final String SESSION_CATEGORY_TABLE_CREATE = "CREATE TABLE " + EMSessionCategoryTable.TABLE_NAME + " ("
			+ EMSessionCategoryTable.COLUMN_NAME_SERVICESESSION_CATEGORYID + " INTEGER PRIMARY KEY, "
			+ EMSessionCategoryTable.COLUMN_NAME_NAME + " TEXT, "
			+ EMSessionCategoryTable.COLUMN_NAME_TENANTID + " INTEGER"
			+ ");";

	/**
	 * categoryid is a plain INTEGER with no foreign key, so rows here and in sessioncategory can
	 * be deleted independently.
	 */
	private static final String SESSION_CATEGORY_SUB_TABLE_CREATE = "CREATE TABLE " + EMSessionCategorySubTable.TABLE_NAME + " ("
			+ EMSessionCategorySubTable.COLUMN_NAME_SERVICESESSION_SUBCATEGORYID + " INTEGER PRIMARY KEY, "
			+ EMSessionCategorySubTable.COLUMN_NAME_SERVICESESSION_CATEGORYID + " INTEGER, "
			+ EMSessionCategorySubTable.COLUMN_NAME_NAME + " TEXT, "
			+ EMSessionCategorySubTable.COLUMN_NAME_TENANTID + " INTEGER"
			+ ");";

	private static final String USER_CUSTOME_INFO_CREATE = "CREATE TABLE " + EMUserCustomInfo.TABLE_NAME + " ("
			+ EMUserCustomInfo.COLUMN_NAME_ID + "  TEXT PRIMARY KEY, "
			+ EMUserCustomInfo.COLUMN_NAME_CATEGORY_ISUPDATE + " INTEGER, "
			+ EMUserCustomInfo.COLUMN_NAME_CATEGORY_HIDDEN + " INTEGER"
			+ ");";

	/**
	 * id is TEXT while parentId is INTEGER.
	 */
	private static final String CATEGORY_TREE_CREATE = "CREATE TABLE " + EMCategoryTreeTable.TABLE_NAME + " ("
			+ EMCategoryTreeTable.COLUMN_NAME_ID + " TEXT PRIMARY KEY, "
			+ EMCategoryTreeTable.COLUMN_NAME_COLOR + " INTEGER, "
			+ EMCategoryTreeTable.COLUMN_NAME_CREATEDATETIME + " TEXT, "
			+ EMCategoryTreeTable.COLUMN_NAME_DELETED + " BIT, "
			+ EMCategoryTreeTable.COLUMN_NAME_HAS_CHILDREN + " BIT, "
			+ EMCategoryTreeTable.COLUMN_NAME_DESCRIPTION + " TEXT, "
			+ EMCategoryTreeTable.COLUMN_NAME_LASTUPDATETIME + " TEXT, "
			+ EMCategoryTreeTable.COLUMN_NAME_NAME + " TEXT, "
			+ EMCategoryTreeTable.COLUMN_NAME_ROOT_NAME + " TEXT, "
			+ EMCategoryTreeTable.COLUMN_NAME_PARENTID + " INTEGER, "
			+ EMCategoryTreeTable.COLUMN_NAME_TENANTID + " INTEGER"
			+ ");";

	private static final String OPTIONS_TABLE_CREATE = "CREATE TABLE " + EMOptions.TABLE_NAME + " ("
			+ EMOptions.COLUMN_NAME_ID + " TEXT PRIMARY KEY, "
			+ EMOptions.COLUMN_NAME_TENANTID + " INTEGER, "
			+ EMOptions.COLUMN_NAME_OPTIONNAME + " TEXT, "
			+ EMOptions.COLUMN_NAME_OPTIONVALUE + " TEXT, "
			+ EMOptions.COLUMN_NAME_CREATEDATETIME + " INTEGER, "
			+ EMOptions.COLUMN_NAME_LASTUPDATEDATETIME + " INTEGER"
			+ ");";
	
	private static final String PHRASE_TABLE_CREATE = "CREATE TABLE " + PhraseTable.TABLE_NAME + " ("
			+ PhraseTable.COLUMN_NAME_ID + " INTEGER PRIMARY KEY, "
			+ PhraseTable.COLUMN_NAME_TENANTID + " INTEGER, "
			+ PhraseTable.COLUMN_NAME_PARENTID + " INTEGER, "
			+ PhraseTable.COLUMN_NAME_AGENTUSERID + " TEXT, "
			+ PhraseTable.COLUMN_NAME_LEAF + " BIT, "
			+ PhraseTable.COLUMN_NAME_DELETED + " BIT, "
			+ PhraseTable.COLUMN_NAME_PHRASE + " TEXT, "
			+ PhraseTable.COLUMN_NAME_BRIEF + " TEXT, "
			+ PhraseTable.COLUMN_NAME_SEQ + " INTEGER, "
			+ PhraseTable.COLUMN_NAME_CREATEDATETIME + " TEXT, "
			+ PhraseTable.COLUMN_NAME_LASTUPDATETIME + " TEXT, "
			+ PhraseTable.COLUMN_NAME_HAS_CHILDREN + " BIT"
			+ ");";

	/**
	 * Appends _hdmsg.db to the logged-in username, so username agent1 gives agent1_hdmsg.db; it
	 * dereferences getLoginUser(), so a login user must already be set.
	 */
	private static String getUserDatabaseName() {
		return HDApplication.getInstance().getLoginUser().username + "_hdmsg.db";
	}

	/**
	 * Uses the application context so the cached helper holds no Activity or Service; the file
	 * opens only on the first getReadableDatabase or getWritableDatabase call.
	 */
	public static DBOpenHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DBOpenHelper(context.getApplicationContext());
		}
		return instance;
	}

	public DBOpenHelper(Context context) {
		super(context, getUserDatabaseName(), null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		onCreateDB(db);
	}

	/**
	 * Plain CREATE TABLE fails if the table exists, so this runs only on an empty database, as in
	 * onCreate or after dropTableDB.
	 */
	private void onCreateDB(SQLiteDatabase db) {
		db.execSQL(USER_TABLE_CREATE);
		db.execSQL(SESSION_TABLE_CREATE);
		db.execSQL(MESSAGE_TABLE_CREATE);
		db.execSQL(LAST_SESSION_TABLE_CREATE);
		db.execSQL(SESSION_CATEGORY_TABLE_CREATE);
		db.execSQL(SESSION_CATEGORY_SUB_TABLE_CREATE);
		db.execSQL(USER_CUSTOME_INFO_CREATE);
		db.execSQL(CATEGORY_TREE_CREATE);
		db.execSQL(OPTIONS_TABLE_CREATE);
		db.execSQL(PHRASE_TABLE_CREATE);
	}

	/**
	 * Ignores oldVersion: going from 27 to 28 loses every stored row, the same as any other
	 * upgrade.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		dropTableDB(db);
		onCreateDB(db);
	}

	/**
	 * IF EXISTS lets the drop succeed when an older schema lacks some tables.
	 */
	private void dropTableDB(SQLiteDatabase db) {
		db.execSQL("drop table  if exists " + TABLE_NAME);
		db.execSQL("drop table  if exists " + EMSessionTable.TABLE_NAME);
		db.execSQL("drop table  if exists " + MessagesTable.TABLE_NAME);
		db.execSQL("drop table  if exists " + EMLastSessionTable.TABLE_NAME);
		db.execSQL("drop table  if exists " + EMSessionCategoryTable.TABLE_NAME);
		db.execSQL("drop table  if exists " + EMSessionCategorySubTable.TABLE_NAME);
		db.execSQL("drop table  if exists " + EMUserCustomInfo.TABLE_NAME);
		db.execSQL("drop table  if exists " + EMCategoryTreeTable.TABLE_NAME);
		db.execSQL("drop table  if exists " + EMOptions.TABLE_NAME);
		db.execSQL("drop table  if exists " + PhraseTable.TABLE_NAME);
	}

	/**
	 * Acts on the static instance, not on this object; getWritableDatabase opens the file if
	 * needed before closing it. Errors are printed and the cache is still cleared, so the next
	 * getInstance builds a helper for the current user.
	 */
	public void closeDB() {
		if (instance != null) {
			try {
				SQLiteDatabase db = instance.getWritableDatabase();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			instance = null;
		}
	}

}
