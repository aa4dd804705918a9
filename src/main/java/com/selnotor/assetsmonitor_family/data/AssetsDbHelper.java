/*
 * Maps the app's user, preferences, assets, asset groups and histories to five SQLite tables,
 * building each statement as a string from shared column-name constants and turning rows back into
 * model objects. Writes append literal values formatted by dbColumn to the STMT_* prefixes. The
 * asset, group and history writes, and the bulk preference write, then raise a DataManager changed
 * flag for their data set. Reads resolve cross-references in a second step: groups look up their
 * comma-separated asset ids through DataManager, and histories first load every row, then swap
 * id-only child placeholders for the loaded records. onCreate builds the tables, and onUpgrade
 * migrates older schema versions in place.
 */
package com.selnotor.assetsmonitor_family.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Runs every statement through the inherited rawQuery, execSQL and getLastInsertRowId, and builds
 * SQL by string concatenation rather than bound arguments, so dbColumn is the only place values
 * are formatted.
 */
public class AssetsDbHelper extends BaseDbHelper {
	/**
	 * These names are concatenated into every statement below, so renaming one changes both the
	 * schema onCreate builds and the names the readers pass to getColumnIndex; an existing
	 * database keeps its old names unless onUpgrade migrates them.
	 */
	public static String USER_TABLE_NAME = "user";
	public static String COL_USER_ID = "user_id";
	public static String COL_USER_NAME = "user_name";
	public static String COL_USER_MAIL = "user_mail";
	public static String COL_USER_PHONE = "user_phone";
	public static String COL_USER_PASSWORD_POLICY = "user_password_policy";
	public static String COL_USER_CREDENTIAL = "user_credential";
	public static String COL_USER_LAST_LOGIN_TIME = "user_last_login_time";

	/**
	 * Preferences are stored one value per row, told apart by preference_type; list preferences
	 * such as organizations take one row per entry.
	 */
	public static String PREFERENCES_TABLE_NAME = "preferences";
	public static String COL_PREFERENCE_ID = "preference_id";
	public static String COL_PREFERENCE_TYPE = "preference_type";
	public static String COL_PREFERENCE_GROUP = "preference_group";
	public static String COL_PREFERENCE_SEQ = "preference_seq";
	public static String COL_PREFERENCE_VALUE = "preference_value";
	public static String COL_PREFERENCE_VALUE2 = "preference_value2";
	public static String COL_PREFERENCE_VALUE3 = "preference_value3";

	public static String ASSETS_TABLE_NAME = "assets";
	public static String COL_ASSET_ID = "asset_id";
	public static String COL_ASSET_START_DATE = "asset_start_date";
	public static String COL_ASSET_END_DATE = "asset_end_date";
	public static String COL_ASSET_ORGANIZATION = "asset_organization";
	public static String COL_ASSET_PROJECT = "asset_project";
	public static String COL_ASSET_TYPE = "asset_type";
	public static String COL_ASSET_RISK = "asset_risk";
	public static String COL_ASSET_AMOUNT = "asset_amount";
	public static String COL_ASSET_RETURN_RATE_EXPECTED = "asset_return_rate_expected";
	public static String COL_ASSET_RETURN_ACTUAL = "asset_return_actual";
	public static String COL_ASSET_COMMENTS = "asset_comments";
	public static String COL_ASSET_CREATE_TIME = "asset_create_time";
	public static String COL_ASSET_EDIT_TIME = "asset_edit_time";
	public static String COL_ASSET_STATUS = "asset_status";

	/**
	 * group_assets holds the member asset ids as a single text value that readAssetGroupsFromDb
	 * splits on commas.
	 */
	public static String GROUPS_TABLE_NAME = "groups";
	public static String COL_GROUP_ID = "group_id";
	public static String COL_GROUP_NAME = "group_name";
	public static String COL_GROUP_ASSETS = "group_assets";
	public static String COL_GROUP_STATUS = "group_status";
	public static String COL_GROUP_COMMENTS = "group_comments";

	/**
	 * A history row carries a full copy of an asset before and after the change in the
	 * before/after column blocks, rather than a reference to the assets table; history_children
	 * holds comma-separated ids of other history rows.
	 */
	public static String HISTORIES_TABLE_NAME = "histories";
	public static String COL_HISTORY_ID = "history_id";
	public static String COL_HISTORY_TYPE = "history_type";
	public static String COL_HISTORY_TIME = "history_time";
	public static String COL_HISTORY_TOTAL_ASSETS_DELTA = "history_total_assets_delta";
	public static String COL_HISTORY_TOTAL_ASSETS_AMOUNT = "history_total_assets_amount";
	public static String COL_HISTORY_OPERATION = "history_operation";
	public static String COL_HISTORY_COMMENTS = "history_comments";
	public static String COL_HISTORY_TAGS = "history_tags";
	public static String COL_HISTORY_CHILDREN = "history_children";
	public static String COL_HISTORY_ASSET_BEFORE_ID = "history_asset_before_id";
	public static String COL_HISTORY_ASSET_BEFORE_START_DATE = "history_asset_before_start_date";
	public static String COL_HISTORY_ASSET_BEFORE_END_DATE = "history_asset_before_end_date";
	public static String COL_HISTORY_ASSET_BEFORE_ORGANIZATION = "history_asset_before_organization";
	public static String COL_HISTORY_ASSET_BEFORE_PROJECT = "history_asset_before_project";
	public static String COL_HISTORY_ASSET_BEFORE_TYPE = "history_asset_before_type";
	public static String COL_HISTORY_ASSET_BEFORE_RISK = "history_asset_before_risk";
	public static String COL_HISTORY_ASSET_BEFORE_AMOUNT = "history_asset_before_amount";
	public static String COL_HISTORY_ASSET_BEFORE_RETURN_RATE_EXPECTED = "history_asset_before_return_rate_expected";
	public static String COL_HISTORY_ASSET_BEFORE_RETURN_ACTUAL = "history_asset_before_return_actual";
	public static String COL_HISTORY_ASSET_BEFORE_COMMENTS = "history_asset_before_comments";
	public static String COL_HISTORY_ASSET_BEFORE_CREATE_TIME = "history_asset_before_create_time";
	public static String COL_HISTORY_ASSET_BEFORE_EDIT_TIME = "history_asset_before_edit_time";
	public static String COL_HISTORY_ASSET_BEFORE_STATUS = "history_asset_before_status";
	public static String COL_HISTORY_ASSET_AFTER_ID = "history_asset_after_id";
	public static String COL_HISTORY_ASSET_AFTER_START_DATE = "history_asset_after_start_date";
	public static String COL_HISTORY_ASSET_AFTER_END_DATE = "history_asset_after_end_date";
	public static String COL_HISTORY_ASSET_AFTER_ORGANIZATION = "history_asset_after_organization";
	public static String COL_HISTORY_ASSET_AFTER_PROJECT = "history_asset_after_project";
	public static String COL_HISTORY_ASSET_AFTER_TYPE = "history_asset_after_type";
	public static String COL_HISTORY_ASSET_AFTER_RISK = "history_asset_after_risk";
	public static String COL_HISTORY_ASSET_AFTER_AMOUNT = "history_asset_after_amount";
	public static String COL_HISTORY_ASSET_AFTER_RETURN_RATE_EXPECTED = "history_asset_after_return_rate_expected";
	public static String COL_HISTORY_ASSET_AFTER_RETURN_ACTUAL = "history_asset_after_return_actual";
	public static String COL_HISTORY_ASSET_AFTER_COMMENTS = "history_asset_after_comments";
	public static String COL_HISTORY_ASSET_AFTER_CREATE_TIME = "history_asset_after_create_time";
	public static String COL_HISTORY_ASSET_AFTER_EDIT_TIME = "history_asset_after_edit_time";
	public static String COL_HISTORY_ASSET_AFTER_STATUS = "history_asset_after_status";

	public static String VCOL_GROUP_NAME_WITH_COUNT = "group_name_with_count";
	public static String VCOL_ASSET_SHORT_DESC = "asset_short_desc";

	/**
	 * user_id has no key or uniqueness constraint, so the table can hold several rows;
	 * readUserFromDb uses only the first one returned.
	 */
	public static String STMT_CREATE_USER_TABLE =
			"create table if not exists " + USER_TABLE_NAME + "( " +
					COL_USER_ID + " integer, " +
					COL_USER_NAME + " text, " +
					COL_USER_MAIL + " text, " +
					COL_USER_PHONE + " text, " +
					COL_USER_PASSWORD_POLICY + " int, " +
					COL_USER_CREDENTIAL + " text, " +
					COL_USER_LAST_LOGIN_TIME + " integer)";
	public static String STMT_QUERY_USER =
			"select * from " + USER_TABLE_NAME;
	/**
	 * Insert prefixes end with 'values ', and callers append one parenthesized tuple whose values
	 * must follow this column order exactly; the user insert supplies user_id itself because that
	 * column has no autoincrement.
	 */
	public static String STMT_INSERT_USER =
			"insert into " + USER_TABLE_NAME + "( " +
					COL_USER_ID + ", " +
					COL_USER_NAME + ", " +
					COL_USER_MAIL + ", " +
					COL_USER_PHONE + ", " +
					COL_USER_PASSWORD_POLICY + ", " +
					COL_USER_CREDENTIAL + ", " +
					COL_USER_LAST_LOGIN_TIME + ") " +
					"values ";
	/**
	 * Update prefixes hold only the table name; each caller appends its own set clause and a where
	 * clause on the id column.
	 */
	public static String STMT_UPDATE_USER =
			"update " + USER_TABLE_NAME;

	/**
	 * writePreferencesToDb always passes null for preference_group, preference_seq and
	 * preference_value3, so only type, value and value2 carry data.
	 */
	public static String STMT_CREATE_PREFERENCES_TABLE =
			"create table if not exists " + PREFERENCES_TABLE_NAME + "( " +
					COL_PREFERENCE_ID + " integer primary key autoincrement, " +
					COL_PREFERENCE_TYPE + " integer not null, " +
					COL_PREFERENCE_GROUP + " text, " +
					COL_PREFERENCE_SEQ + " integer, " +
					COL_PREFERENCE_VALUE + " text, " +
					COL_PREFERENCE_VALUE2 + " text, " +
					COL_PREFERENCE_VALUE3 + " text)";
	public static String STMT_QUERY_ALL_PREFERENCES =
			"select * from " + PREFERENCES_TABLE_NAME;
	public static String STMT_INSERT_PREFERENCE =
			"insert into " + PREFERENCES_TABLE_NAME + "( " +
					COL_PREFERENCE_TYPE + ", " +
					COL_PREFERENCE_GROUP + ", " +
					COL_PREFERENCE_SEQ + ", " +
					COL_PREFERENCE_VALUE + ", " +
					COL_PREFERENCE_VALUE2 + ", " +
					COL_PREFERENCE_VALUE3 + ") " +
					"values ";
	/**
	 * Has no where clause and removes every preference row; writePreferencesToDb relies on this to
	 * replace the whole set at once.
	 */
	public static String STMT_DELETE_PREFERENCE =
			"delete from " + PREFERENCES_TABLE_NAME;

	/**
	 * asset_id autoincrements and is absent from the insert column list, so SQLite assigns it;
	 * organization, amount, create time and edit time are not null, so an insert with NULL in any
	 * of them fails.
	 */
	public static String STMT_CREATE_ASSETS_TABLE =
			"create table if not exists " + ASSETS_TABLE_NAME + "( " +
					COL_ASSET_ID + " integer primary key autoincrement, " +
					COL_ASSET_START_DATE + " text, " +
					COL_ASSET_END_DATE + " text, " +
					COL_ASSET_ORGANIZATION + " text not null, " +
					COL_ASSET_PROJECT + " text, " +
					COL_ASSET_TYPE + " text, " +
					COL_ASSET_RISK + " text, " +
					COL_ASSET_AMOUNT + " integer not null, " +
					COL_ASSET_RETURN_RATE_EXPECTED + " real, " +
					COL_ASSET_RETURN_ACTUAL + " integer, " +
					COL_ASSET_CREATE_TIME + " integer not null, " +
					COL_ASSET_EDIT_TIME + " integer not null, " +
					COL_ASSET_STATUS + " integer, " +
					COL_ASSET_COMMENTS + " text)";
	/**
	 * Readers look each column up by name, so the select * result does not depend on the table's
	 * column order.
	 */
	public static String STMT_QUERY_ALL_ASSETS =
			"select * from " + ASSETS_TABLE_NAME;
	public static String STMT_INSERT_ASSET =
			"insert into " + ASSETS_TABLE_NAME + "( " +
					COL_ASSET_START_DATE + ", " +
					COL_ASSET_END_DATE + ", " +
					COL_ASSET_ORGANIZATION + ", " +
					COL_ASSET_PROJECT + ", " +
					COL_ASSET_TYPE + ", " +
					COL_ASSET_RISK + ", " +
					COL_ASSET_AMOUNT + ", " +
					COL_ASSET_RETURN_RATE_EXPECTED + ", " +
					COL_ASSET_RETURN_ACTUAL + ", " +
					COL_ASSET_CREATE_TIME + ", " +
					COL_ASSET_EDIT_TIME + ", " +
					COL_ASSET_STATUS + ", " +
					COL_ASSET_COMMENTS + ") " +
					"values ";
	public static String STMT_UPDATE_ASSET =
			"update " + ASSETS_TABLE_NAME;

	/**
	 * Also executed by onUpgrade for version-1 databases; 'if not exists' keeps it harmless when
	 * the table is already present.
	 */
	public static String STMT_CREATE_GROUPS_TABLE =
			"create table if not exists " + GROUPS_TABLE_NAME + "( " +
					COL_GROUP_ID + " integer primary key autoincrement, " +
					COL_GROUP_NAME + " text, " +
					COL_GROUP_ASSETS + " text, " +
					COL_GROUP_STATUS + " integer, " +
					COL_GROUP_COMMENTS + " text)";
	public static String STMT_QUERY_ALL_GROUPS =
			"select * from " + GROUPS_TABLE_NAME;
	public static String STMT_INSERT_GROUP =
			"insert into " + GROUPS_TABLE_NAME + "( " +
					COL_GROUP_NAME + ", " +
					COL_GROUP_ASSETS + ", " +
					COL_GROUP_STATUS + ", " +
					COL_GROUP_COMMENTS + ") " +
					"values ";
	public static String STMT_UPDATE_GROUP =
			"update " + GROUPS_TABLE_NAME;
	/**
	 * Ends with '= ' so the caller appends the id literal, deleting only that group.
	 */
	public static String STMT_DELETE_GROUP =
			"delete from " + GROUPS_TABLE_NAME + " where " + COL_GROUP_ID + " = ";

	/**
	 * onCreate builds this for new databases and onUpgrade recreates it when migrating, so a
	 * column added here reaches existing databases only through an upgrade step. Type, time, delta
	 * and total amount are not null; everything else, including both asset blocks, may be NULL.
	 */
	public static String STMT_CREATE_HISTORIES_TABLE =
			"create table if not exists " + HISTORIES_TABLE_NAME + "( " +
					COL_HISTORY_ID + " integer primary key autoincrement, " +
					COL_HISTORY_TYPE + " integer not null, " +
					COL_HISTORY_TIME + " integer not null, " +
					COL_HISTORY_TOTAL_ASSETS_DELTA + " integer not null, " +
					COL_HISTORY_TOTAL_ASSETS_AMOUNT + " integer not null, " +
					COL_HISTORY_OPERATION + " integer, " +
					COL_HISTORY_COMMENTS + " text, " +
					COL_HISTORY_TAGS + " text, " +
					COL_HISTORY_CHILDREN + " text, " +
					COL_HISTORY_ASSET_BEFORE_ID + " integer, " +
					COL_HISTORY_ASSET_BEFORE_START_DATE + " text, " +
					COL_HISTORY_ASSET_BEFORE_END_DATE + " text, " +
					COL_HISTORY_ASSET_BEFORE_ORGANIZATION + " text, " +
					COL_HISTORY_ASSET_BEFORE_PROJECT + " text, " +
					COL_HISTORY_ASSET_BEFORE_TYPE + " text, " +
					COL_HISTORY_ASSET_BEFORE_RISK + " text, " +
					COL_HISTORY_ASSET_BEFORE_AMOUNT + " integer, " +
					COL_HISTORY_ASSET_BEFORE_RETURN_RATE_EXPECTED + " real, " +
					COL_HISTORY_ASSET_BEFORE_RETURN_ACTUAL + " integer, " +
					COL_HISTORY_ASSET_BEFORE_CREATE_TIME + " integer, " +
					COL_HISTORY_ASSET_BEFORE_EDIT_TIME + " integer, " +
					COL_HISTORY_ASSET_BEFORE_STATUS + " integer, " +
					COL_HISTORY_ASSET_BEFORE_COMMENTS + " text, " +
					COL_HISTORY_ASSET_AFTER_ID + " integer, " +
					COL_HISTORY_ASSET_AFTER_START_DATE + " text, " +
					COL_HISTORY_ASSET_AFTER_END_DATE + " text, " +
					COL_HISTORY_ASSET_AFTER_ORGANIZATION + " text, " +
					COL_HISTORY_ASSET_AFTER_PROJECT + " text, " +
					COL_HISTORY_ASSET_AFTER_TYPE + " text, " +
					COL_HISTORY_ASSET_AFTER_RISK + " text, " +
					COL_HISTORY_ASSET_AFTER_AMOUNT + " integer, " +
					COL_HISTORY_ASSET_AFTER_RETURN_RATE_EXPECTED + " real, " +
					COL_HISTORY_ASSET_AFTER_RETURN_ACTUAL + " integer, " +
					COL_HISTORY_ASSET_AFTER_CREATE_TIME + " integer, " +
					COL_HISTORY_ASSET_AFTER_EDIT_TIME + " integer, " +
					COL_HISTORY_ASSET_AFTER_STATUS + " integer, " +
					COL_HISTORY_ASSET_AFTER_COMMENTS + " text)";
	public static String STMT_QUERY_ALL_HISTORIES =
			"select * from " + HISTORIES_TABLE_NAME;
	/**
	 * insertHistory mirrors this order: eight scalar values, then fourteen before-asset and
	 * fourteen after-asset values from dbColumnsHistoryAsset, 36 values in all.
	 */
	public static String STMT_INSERT_HISTORY =
			"insert into " + HISTORIES_TABLE_NAME + "( " +
					COL_HISTORY_TYPE + ", " +
					COL_HISTORY_TIME + ", " +
					COL_HISTORY_TOTAL_ASSETS_DELTA + ", " +
					COL_HISTORY_TOTAL_ASSETS_AMOUNT + ", " +
					COL_HISTORY_OPERATION + ", " +
					COL_HISTORY_COMMENTS + ", " +
					COL_HISTORY_TAGS + ", " +
					COL_HISTORY_CHILDREN + ", " +
					COL_HISTORY_ASSET_BEFORE_ID + ", " +
					COL_HISTORY_ASSET_BEFORE_START_DATE + ", " +
					COL_HISTORY_ASSET_BEFORE_END_DATE + ", " +
					COL_HISTORY_ASSET_BEFORE_ORGANIZATION + ", " +
					COL_HISTORY_ASSET_BEFORE_PROJECT + ", " +
					COL_HISTORY_ASSET_BEFORE_TYPE + ", " +
					COL_HISTORY_ASSET_BEFORE_RISK + ", " +
					COL_HISTORY_ASSET_BEFORE_AMOUNT + ", " +
					COL_HISTORY_ASSET_BEFORE_RETURN_RATE_EXPECTED + ", " +
					COL_HISTORY_ASSET_BEFORE_RETURN_ACTUAL + ", " +
					COL_HISTORY_ASSET_BEFORE_CREATE_TIME + ", " +
					COL_HISTORY_ASSET_BEFORE_EDIT_TIME + ", " +
					COL_HISTORY_ASSET_BEFORE_STATUS + ", " +
					COL_HISTORY_ASSET_BEFORE_COMMENTS + ", " +
					COL_HISTORY_ASSET_AFTER_ID + ", " +
					COL_HISTORY_ASSET_AFTER_START_DATE + ", " +
					COL_HISTORY_ASSET_AFTER_END_DATE + ", " +
					COL_HISTORY_ASSET_AFTER_ORGANIZATION + ", " +
					COL_HISTORY_ASSET_AFTER_PROJECT + ", " +
					COL_HISTORY_ASSET_AFTER_TYPE + ", " +
					COL_HISTORY_ASSET_AFTER_RISK + ", " +
					COL_HISTORY_ASSET_AFTER_AMOUNT + ", " +
					COL_HISTORY_ASSET_AFTER_RETURN_RATE_EXPECTED + ", " +
					COL_HISTORY_ASSET_AFTER_RETURN_ACTUAL + ", " +
					COL_HISTORY_ASSET_AFTER_CREATE_TIME + ", " +
					COL_HISTORY_ASSET_AFTER_EDIT_TIME + ", " +
					COL_HISTORY_ASSET_AFTER_STATUS + ", " +
					COL_HISTORY_ASSET_AFTER_COMMENTS + ") " +
					"values ";
	public static String STMT_UPDATE_HISTORY =
			"update " + HISTORIES_TABLE_NAME;
	/**
	 * Like the group delete, the caller appends the id literal, so exactly one history id is
	 * targeted.
	 */
	public static String STMT_DELETE_HISTORY =
			"delete from " + HISTORIES_TABLE_NAME + " where " + COL_HISTORY_ID + " = ";

	/**
	 * Sums amount over assets whose status is not 3; since SQL treats a NULL compared with 3 as
	 * unknown, rows with a NULL status are excluded too, and with no matching rows sum() yields
	 * NULL.
	 */
	public static String STMT_QUERY_TOTAL_ASSETS_VALUE =
			"select sum(" + COL_ASSET_AMOUNT + ") from " + ASSETS_TABLE_NAME +
					" where " + COL_ASSET_STATUS + " != 3";
	/**
	 * count(*) always yields one row, even for an empty table; history_type is not null, so every
	 * row takes part in the comparison.
	 */
	public static String STMT_QUERY_HISTORY_COUNT =
			"select count(*) from " + HISTORIES_TABLE_NAME +
					" where " + COL_HISTORY_TYPE + " != 1";
	public static String STMT_QUERY_LAST_HISTORY_ID =
			"select max(" + COL_HISTORY_ID + ") from " + HISTORIES_TABLE_NAME;

	// Used only when upgrading from version 2 to copy histories back from the renamed table
	String STMT_POPULATE_HISTORIES_FROM_VERSION_2 =
			STMT_INSERT_HISTORY
					.replace(COL_HISTORY_TYPE, COL_HISTORY_ID + ", " + COL_HISTORY_TYPE)
					.replace(COL_HISTORY_TAGS + ", ", "")
					.replace(" values ", "") +
			" select " +
					COL_HISTORY_ID + ", " +
					COL_HISTORY_TYPE + ", " +
					COL_HISTORY_TIME + ", " +
					COL_HISTORY_TOTAL_ASSETS_DELTA + ", " +
					COL_HISTORY_TOTAL_ASSETS_AMOUNT + ", " +
					COL_HISTORY_OPERATION + ", " +
					COL_HISTORY_COMMENTS + ", " +
					COL_HISTORY_CHILDREN + ", " +
					COL_HISTORY_ASSET_BEFORE_ID + ", " +
					COL_HISTORY_ASSET_BEFORE_START_DATE + ", " +
					COL_HISTORY_ASSET_BEFORE_END_DATE + ", " +
					COL_HISTORY_ASSET_BEFORE_ORGANIZATION + ", " +
					COL_HISTORY_ASSET_BEFORE_PROJECT + ", " +
					COL_HISTORY_ASSET_BEFORE_TYPE + ", " +
					COL_HISTORY_ASSET_BEFORE_RISK + ", " +
					COL_HISTORY_ASSET_BEFORE_AMOUNT + ", " +
					COL_HISTORY_ASSET_BEFORE_RETURN_RATE_EXPECTED + ", " +
					COL_HISTORY_ASSET_BEFORE_RETURN_ACTUAL + ", " +
					COL_HISTORY_ASSET_BEFORE_CREATE_TIME + ", " +
					COL_HISTORY_ASSET_BEFORE_EDIT_TIME + ", " +
					COL_HISTORY_ASSET_BEFORE_STATUS + ", " +
					COL_HISTORY_ASSET_BEFORE_COMMENTS + ", " +
					COL_HISTORY_ASSET_AFTER_ID + ", " +
					COL_HISTORY_ASSET_AFTER_START_DATE + ", " +
					COL_HISTORY_ASSET_AFTER_END_DATE + ", " +
					COL_HISTORY_ASSET_AFTER_ORGANIZATION + ", " +
					COL_HISTORY_ASSET_AFTER_PROJECT + ", " +
					COL_HISTORY_ASSET_AFTER_TYPE + ", " +
					COL_HISTORY_ASSET_AFTER_RISK + ", " +
					COL_HISTORY_ASSET_AFTER_AMOUNT + ", " +
					COL_HISTORY_ASSET_AFTER_RETURN_RATE_EXPECTED + ", " +
					COL_HISTORY_ASSET_AFTER_RETURN_ACTUAL + ", " +
					COL_HISTORY_ASSET_AFTER_CREATE_TIME + ", " +
					COL_HISTORY_ASSET_AFTER_EDIT_TIME + ", " +
					COL_HISTORY_ASSET_AFTER_STATUS + ", " +
					COL_HISTORY_ASSET_AFTER_COMMENTS +
					" from tmp_" + HISTORIES_TABLE_NAME;

	//-----------------------------------------------------------------------------------------------

	public AssetsDbHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion) {
		super(context, databaseName, factory, databaseVersion);
		// getWritableDatabase opens the database and creates or upgrades it first if needed, so
		// that work happens while the helper is constructed; write-ahead logging is then switched
		// off for that connection.
		getWritableDatabase().disableWriteAheadLogging();
	}

	/**
	 * Returns the first user row, or null when there is no cursor or the table is empty; any
	 * further rows are ignored.
	 */
	public User readUserFromDb() {
		User user = null;

		Cursor cursor = rawQuery(STMT_QUERY_USER);

		if (cursor == null)
			return null;
		else if (cursor.moveToNext())
			user = new User(
					cursor.getInt(cursor.getColumnIndex(COL_USER_ID)),
					cursor.getString(cursor.getColumnIndex(COL_USER_NAME)),
					cursor.getString(cursor.getColumnIndex(COL_USER_MAIL)),
					cursor.getString(cursor.getColumnIndex(COL_USER_PHONE)),
					cursor.getInt(cursor.getColumnIndex(COL_USER_PASSWORD_POLICY)),
					cursor.getString(cursor.getColumnIndex(COL_USER_CREDENTIAL)),
					cursor.getInt(cursor.getColumnIndex(COL_USER_LAST_LOGIN_TIME)));
		// Reached whether or not a row was read, so the cursor is closed on both paths.
		cursor.close();

		return user;
	}

	/**
	 * Writes all seven columns, including the caller's id; the returned value comes from
	 * getLastInsertRowId, not from user.getId(), and no DataManager flag is raised.
	 */
	public int insertUser(User user) {
		execSQL(
				STMT_INSERT_USER +
						"(" +
						dbColumn(user.getId()) + ", " +
						dbColumn(user.getName()) + ", " +
						dbColumn(user.getMail()) + ", " +
						dbColumn(user.getPhone()) + ", " +
						dbColumn(user.getPasswordPolicy()) + ", " +
						dbColumn(user.getCredential()) + ", " +
						dbColumn(user.getLastLoginTime()) + ")");

		return getLastInsertRowId();
	}

	/**
	 * Rewrites every column except user_id on each row whose user_id matches; because user_id is
	 * not unique, duplicate rows would all change, and an unmatched id changes nothing without
	 * error.
	 */
	public void updateUser(User user) {
		execSQL(
				STMT_UPDATE_USER +
						" set " +
						COL_USER_NAME + " = " + dbColumn(user.getName()) + ", " +
						COL_USER_MAIL + " = " + dbColumn(user.getMail()) + ", " +
						COL_USER_PHONE + " = " + dbColumn(user.getPhone()) + ", " +
						COL_USER_PASSWORD_POLICY + " = " + dbColumn(user.getPasswordPolicy()) + ", " +
						COL_USER_CREDENTIAL + " = " + dbColumn(user.getCredential()) + ", " +
						COL_USER_LAST_LOGIN_TIME + " = " + dbColumn(user.getLastLoginTime()) +
						" where " + COL_USER_ID + " = " + dbColumn(user.getId()));
	}

	/**
	 * Folds every row into one Preferences object, dispatched on preference_type; rows of unknown
	 * type are skipped. Returns null rather than an empty object when the cursor is null or the
	 * table has no rows, so callers must handle a missing preference set.
	 */
	public Preferences readPreferencesFromDb() {
		Preferences preferences = null;

		Cursor cursor = rawQuery(STMT_QUERY_ALL_PREFERENCES);

		if (cursor == null)
			return null;
		else while (cursor.moveToNext()) {
			if (preferences == null)
				preferences = new Preferences();

			switch (cursor.getInt(cursor.getColumnIndex(COL_PREFERENCE_TYPE))) {
				// Anything other than the exact text 'masked', including 'clear', reads as
				// unmasked.
				case Preferences.TYPE_ASSET_AMOUNT_MASK:
					preferences.setAssetAmountMask(
							cursor.getString(cursor.getColumnIndex(COL_PREFERENCE_VALUE)).equals("masked"));
					break;
				// The value is stored as text, and getInt lets SQLite convert it, e.g. '30'
				// becomes 30. The same '30' is not 'masked', so this row sets the mask to false,
				// and the final mask depends on which of the two rows is read last;
				// writePreferencesToDb inserts the mask row after this one.
				case Preferences.TYPE_UPCOMING_EXPIRE_DAYS:
					preferences.setUpcomingExpireDays(
							cursor.getInt(cursor.getColumnIndex(COL_PREFERENCE_VALUE)));
					// The expire days row also resets the amount mask from its own value
					preferences.setAssetAmountMask(
							cursor.getString(cursor.getColumnIndex(COL_PREFERENCE_VALUE)).equals("masked"));
					break;
				case Preferences.TYPE_ASSET_ORGANIZATION:
					preferences.addAssetOrganization(
							cursor.getString(cursor.getColumnIndex(COL_PREFERENCE_VALUE)));
					break;
				// value holds the type name and value2 the risk that writePreferencesToDb stored
				// for it through getRiskByType.
				case Preferences.TYPE_ASSET_TYPE:
					preferences.addAssetType(
							cursor.getString(cursor.getColumnIndex(COL_PREFERENCE_VALUE)),
							cursor.getString(cursor.getColumnIndex(COL_PREFERENCE_VALUE2)));
					break;
				case Preferences.TYPE_ASSET_RISK:
					preferences.addAssetRisk(
							cursor.getString(cursor.getColumnIndex(COL_PREFERENCE_VALUE)));
					break;
				case Preferences.TYPE_HISTORY_TAG:
					preferences.addHistoryTag(
							cursor.getString(cursor.getColumnIndex(COL_PREFERENCE_VALUE)));
					break;
			}
		}
		cursor.close();

		return preferences;
	}

	/**
	 * Inserts one row, formatting each field through dbColumn so null becomes SQL NULL and strings
	 * are quoted. Returns what getLastInsertRowId reports afterwards and raises no flag, so bulk
	 * callers set the flag themselves.
	 */
	public int insertPreference(int type, String group, Integer seq, String value, String value2, String value3) {
		execSQL(
				STMT_INSERT_PREFERENCE +
						"(" +
						dbColumn(type) + ", " +
						dbColumn(group) + ", " +
						dbColumn(seq) + ", " +
						dbColumn(value) + ", " +
						dbColumn(value2) + ", " +
						dbColumn(value3) + ")");

		return getLastInsertRowId();
	}

	public void deletePreferencesFromDb() {
		execSQL(STMT_DELETE_PREFERENCE);
	}

	/**
	 * Null preferences leave the table untouched. Otherwise the rows are written in this order:
	 * one per organization, one per type with its risk in value2, one per risk, one per history
	 * tag, then the expire-days row and the mask row. A null list from any getter writes no rows
	 * of that kind.
	 */
	public void writePreferencesToDb(Preferences preferences) {
		if (preferences == null)
			return;

		// Delete them all and insert new ones. No update individually.
		deletePreferencesFromDb();

		List<String> organizations = preferences.getAssetOrganizations();
		if (organizations != null)
			for (String organization : organizations)
				insertPreference(Preferences.TYPE_ASSET_ORGANIZATION, null, null, organization, null, null);

		List<String> types = preferences.getAssetTypes();
		if (types != null)
			for (String type : types)
				insertPreference(Preferences.TYPE_ASSET_TYPE, null, null, type, preferences.getRiskByType(type), null);

		List<String> risks = preferences.getAssetRisks();
		if (risks != null)
			for (String risk : risks)
				insertPreference(Preferences.TYPE_ASSET_RISK, null, null, risk, null, null);

		List<String> tags = preferences.getHistoryTags();
		if (tags != null)
			for (String tag : tags)
				insertPreference(Preferences.TYPE_HISTORY_TAG, null, null, tag, null, null);

		// The int is stored as its decimal text in the text value column, e.g. 30 becomes '30'.
		insertPreference(Preferences.TYPE_UPCOMING_EXPIRE_DAYS,
				null, null, String.valueOf(preferences.getUpcomingExpireDays()), null, null);

		// Inserted after the expire-days row so that, when rows are read back in insertion order,
		// this row sets the mask last.
		insertPreference(Preferences.TYPE_ASSET_AMOUNT_MASK,
				null, null, preferences.getAssetAmountMask() ? "masked" : "clear", null, null);

		// Raises the asset-data flag; no other DataManager flag is set by a preferences write.
		DataManager.setAssetsDataChanged(true);
	}

	/**
	 * Returns an empty list, never null, when the cursor is null. Each row becomes an Asset that
	 * goes through updateStatus before it is added, and the list is then sorted with Asset's own
	 * ordering.
	 */
	public List<Asset> readAssetsFromDb() {
		List<Asset> assets = new ArrayList<>();

		Cursor cursor = rawQuery(STMT_QUERY_ALL_ASSETS);

		if (cursor == null)
			return assets;
		else while (cursor.moveToNext()) {
			Asset asset = new Asset(
					cursor.getInt(cursor.getColumnIndex(COL_ASSET_ID)),
					cursor.getString(cursor.getColumnIndex(COL_ASSET_START_DATE)),
					cursor.getString(cursor.getColumnIndex(COL_ASSET_END_DATE)),
					cursor.getString(cursor.getColumnIndex(COL_ASSET_ORGANIZATION)),
					cursor.getString(cursor.getColumnIndex(COL_ASSET_PROJECT)),
					cursor.getString(cursor.getColumnIndex(COL_ASSET_TYPE)),
					cursor.getString(cursor.getColumnIndex(COL_ASSET_RISK)),
					cursor.getLong(cursor.getColumnIndex(COL_ASSET_AMOUNT)),
					cursor.getDouble(cursor.getColumnIndex(COL_ASSET_RETURN_RATE_EXPECTED)),
					cursor.getLong(cursor.getColumnIndex(COL_ASSET_RETURN_ACTUAL)),
					cursor.getLong(cursor.getColumnIndex(COL_ASSET_CREATE_TIME)),
					cursor.getLong(cursor.getColumnIndex(COL_ASSET_EDIT_TIME)),
					cursor.getInt(cursor.getColumnIndex(COL_ASSET_STATUS)),
					cursor.getString(cursor.getColumnIndex(COL_ASSET_COMMENTS)));
			asset.updateStatus();
			assets.add(asset);
		}
		cursor.close();

		Collections.sort(assets);

		return assets;
	}

	/**
	 * Omits the id so autoincrement assigns it, and returns the value from getLastInsertRowId as
	 * the way to learn the new asset's id. The asset-data flag is raised after the write.
	 */
	public int insertAsset(Asset asset) {
		execSQL(STMT_INSERT_ASSET +
				"(" +
				dbColumn(asset.getInvestStartDate()) + ", " +
				dbColumn(asset.getInvestEndDate()) + ", " +
				dbColumn(asset.getInvestOrganization()) + ", " +
				dbColumn(asset.getInvestProject()) + ", " +
				dbColumn(asset.getInvestType()) + ", " +
				dbColumn(asset.getInvestRisk()) + ", " +
				dbColumn(asset.getInvestAmount()) + ", " +
				dbColumn(asset.getInvestReturnRateExpected()) + ", " +
				dbColumn(asset.getInvestReturnActual()) + ", " +
				dbColumn(asset.getCreateTime()) + ", " +
				dbColumn(asset.getEditTime()) + ", " +
				dbColumn(asset.getStatus()) + ", " +
				dbColumn(asset.getComments()) + ")");

		DataManager.setAssetsDataChanged(true);

		return getLastInsertRowId();
	}

	/**
	 * Overwrites every column, create time included, on the row with the asset's id; an id that
	 * matches no row changes nothing. Unlike the insert tuple, the order of the set clause does
	 * not matter.
	 */
	public void updateAsset(Asset asset) {
		execSQL(STMT_UPDATE_ASSET +
				" set " +
				COL_ASSET_ORGANIZATION + " = " + dbColumn(asset.getInvestOrganization()) + ", " +
				COL_ASSET_PROJECT + " = " + dbColumn(asset.getInvestProject()) + ", " +
				COL_ASSET_TYPE + " = " + dbColumn(asset.getInvestType()) + ", " +
				COL_ASSET_RISK + " = " + dbColumn(asset.getInvestRisk()) + ", " +
				COL_ASSET_AMOUNT + " = " + dbColumn(asset.getInvestAmount()) + ", " +
				COL_ASSET_START_DATE + " = " + dbColumn(asset.getInvestStartDate()) + ", " +
				COL_ASSET_END_DATE + " = " + dbColumn(asset.getInvestEndDate()) + ", " +
				COL_ASSET_RETURN_RATE_EXPECTED + " = " + dbColumn(asset.getInvestReturnRateExpected()) + ", " +
				COL_ASSET_RETURN_ACTUAL + " = " + dbColumn(asset.getInvestReturnActual()) + ", " +
				COL_ASSET_COMMENTS + " = " + dbColumn(asset.getComments()) + ", " +
				COL_ASSET_CREATE_TIME + " = " + dbColumn(asset.getCreateTime()) + ", " +
				COL_ASSET_EDIT_TIME + " = " + dbColumn(asset.getEditTime()) + ", " +
				COL_ASSET_STATUS + " = " + dbColumn(asset.getStatus()) +
				" where " + COL_ASSET_ID + " = " + dbColumn(asset.getId()));

		DataManager.setAssetsDataChanged(true);
	}

	/**
	 * Members are resolved through DataManager.getAsset rather than joined from the assets table,
	 * so they come back only if DataManager can already supply those assets when this runs.
	 * Returns an empty list when the cursor is null; the result is sorted with AssetGroup's
	 * ordering.
	 */
	public List<AssetGroup> readAssetGroupsFromDb() {
		List<AssetGroup> groups = new ArrayList<>();

		Cursor cursor = rawQuery(STMT_QUERY_ALL_GROUPS);

		if (cursor == null)
			return groups;
		else while (cursor.moveToNext()) {
			AssetGroup group = new AssetGroup(
					cursor.getInt(cursor.getColumnIndex(COL_GROUP_ID)),
					cursor.getString(cursor.getColumnIndex(COL_GROUP_NAME)),
					null,
					cursor.getInt(cursor.getColumnIndex(COL_GROUP_STATUS)),
					cursor.getString(cursor.getColumnIndex(COL_GROUP_COMMENTS)));

			// Stays null when group_assets is NULL or empty, but becomes an empty list when ids
			// are present yet none resolves to an active asset.
			List<Asset> assets = null;
			if (!cursor.isNull(cursor.getColumnIndex(COL_GROUP_ASSETS))) {
				String assetIds = cursor.getString(cursor.getColumnIndex(COL_GROUP_ASSETS));
				if (assetIds.length() > 0) {
					assets = new ArrayList<>();
					// For example '3,7,12' yields ids 3, 7 and 12; a blank entry such as in
					// '3,,7', or any non-numeric text, makes Integer.valueOf throw
					// NumberFormatException and ends the whole read.
					String ids[] = assetIds.split(",");
					for (String id : ids) {
						Asset asset = DataManager.getAsset(Integer.valueOf(id));
						// Only active assets are kept in a group
						if (asset != null && asset.isActive())
							assets.add(asset);
					}
				}
			}
			// The member list is attached here because the constructor received null for it.
			group.setAssets(assets);

			groups.add(group);
		}
		cursor.close();

		Collections.sort(groups);

		return groups;
	}

	/**
	 * group_assets is written from getAssetsString, and readAssetGroupsFromDb parses that column
	 * as comma-separated integer ids, so the string must take that form to load back. The group id
	 * comes from autoincrement and is returned through getLastInsertRowId.
	 */
	public int insertAssetGroup(AssetGroup group) {
		execSQL(STMT_INSERT_GROUP +
				"(" +
				dbColumn(group.getName()) + ", " +
				dbColumn(group.getAssetsString()) + ", " +
				dbColumn(group.getStatus()) + ", " +
				dbColumn(group.getComments()) + ")");

		DataManager.setAssetGroupsDataChanged(true);

		return getLastInsertRowId();
	}

	/**
	 * Rewrites the name, member ids, status and comments of the group with this id, then raises
	 * the group-data flag.
	 */
	public void updateAssetGroup(AssetGroup group) {
		execSQL(STMT_UPDATE_GROUP +
				" set " +
				COL_GROUP_NAME + " = " + dbColumn(group.getName()) + ", " +
				COL_GROUP_ASSETS + " = " + dbColumn(group.getAssetsString()) + ", " +
				COL_GROUP_STATUS + " = " + dbColumn(group.getStatus()) + ", " +
				COL_GROUP_COMMENTS + " = " + dbColumn(group.getComments()) +
				" where " + COL_GROUP_ID + " = " + dbColumn(group.getId()));

		DataManager.setAssetGroupsDataChanged(true);
	}

	/**
	 * Removes only the group row; the member assets and their rows are left as they are.
	 */
	public void deleteAssetGroup(AssetGroup group) {
		execSQL(STMT_DELETE_GROUP + dbColumn(group.getId()));

		DataManager.setAssetGroupsDataChanged(true);
	}

	/**
	 * Returns an empty list when the cursor is null. The three trailing constructor arguments are
	 * passed as null and filled in afterwards from the snapshot and children columns.
	 */
	public List<History> readHistoriesFromDb() {
		List<History> histories = new ArrayList<>();

		Cursor cursor = rawQuery(STMT_QUERY_ALL_HISTORIES);

		if (cursor == null)
			return histories;
		else while (cursor.moveToNext()) {
			History history = new History(
					cursor.getInt(cursor.getColumnIndex(COL_HISTORY_ID)),
					cursor.getInt(cursor.getColumnIndex(COL_HISTORY_TYPE)),
					cursor.getLong(cursor.getColumnIndex(COL_HISTORY_TIME)),
					cursor.getLong(cursor.getColumnIndex(COL_HISTORY_TOTAL_ASSETS_DELTA)),
					cursor.getLong(cursor.getColumnIndex(COL_HISTORY_TOTAL_ASSETS_AMOUNT)),
					cursor.getInt(cursor.getColumnIndex(COL_HISTORY_OPERATION)),
					cursor.getString(cursor.getColumnIndex(COL_HISTORY_COMMENTS)),
					cursor.getString(cursor.getColumnIndex(COL_HISTORY_TAGS)),
					null, null, null);

			// dbColumnsHistoryAsset writes NULL into all fourteen columns for a missing asset, so
			// testing the id column alone decides whether a before copy exists.
			if (!cursor.isNull(cursor.getColumnIndex(COL_HISTORY_ASSET_BEFORE_ID)))
				history.setAssetBefore(
						new Asset(
								cursor.getInt(cursor.getColumnIndex(COL_HISTORY_ASSET_BEFORE_ID)),
								cursor.getString(cursor.getColumnIndex(COL_HISTORY_ASSET_BEFORE_START_DATE)),
								cursor.getString(cursor.getColumnIndex(COL_HISTORY_ASSET_BEFORE_END_DATE)),
								cursor.getString(cursor.getColumnIndex(COL_HISTORY_ASSET_BEFORE_ORGANIZATION)),
								cursor.getString(cursor.getColumnIndex(COL_HISTORY_ASSET_BEFORE_PROJECT)),
								cursor.getString(cursor.getColumnIndex(COL_HISTORY_ASSET_BEFORE_TYPE)),
								cursor.getString(cursor.getColumnIndex(COL_HISTORY_ASSET_BEFORE_RISK)),
								cursor.getLong(cursor.getColumnIndex(COL_HISTORY_ASSET_BEFORE_AMOUNT)),
								cursor.getDouble(cursor.getColumnIndex(COL_HISTORY_ASSET_BEFORE_RETURN_RATE_EXPECTED)),
								cursor.getLong(cursor.getColumnIndex(COL_HISTORY_ASSET_BEFORE_RETURN_ACTUAL)),
								cursor.getLong(cursor.getColumnIndex(COL_HISTORY_ASSET_BEFORE_CREATE_TIME)),
								cursor.getLong(cursor.getColumnIndex(COL_HISTORY_ASSET_BEFORE_EDIT_TIME)),
								cursor.getInt(cursor.getColumnIndex(COL_HISTORY_ASSET_BEFORE_STATUS)),
								cursor.getString(cursor.getColumnIndex(COL_HISTORY_ASSET_BEFORE_COMMENTS))));

			// The same test applies to the after copy; either side may be missing independently of
			// the other.
			if (!cursor.isNull(cursor.getColumnIndex(COL_HISTORY_ASSET_AFTER_ID)))
				history.setAssetAfter(
						new Asset(
								cursor.getInt(cursor.getColumnIndex(COL_HISTORY_ASSET_AFTER_ID)),
								cursor.getString(cursor.getColumnIndex(COL_HISTORY_ASSET_AFTER_START_DATE)),
								cursor.getString(cursor.getColumnIndex(COL_HISTORY_ASSET_AFTER_END_DATE)),
								cursor.getString(cursor.getColumnIndex(COL_HISTORY_ASSET_AFTER_ORGANIZATION)),
								cursor.getString(cursor.getColumnIndex(COL_HISTORY_ASSET_AFTER_PROJECT)),
								cursor.getString(cursor.getColumnIndex(COL_HISTORY_ASSET_AFTER_TYPE)),
								cursor.getString(cursor.getColumnIndex(COL_HISTORY_ASSET_AFTER_RISK)),
								cursor.getLong(cursor.getColumnIndex(COL_HISTORY_ASSET_AFTER_AMOUNT)),
								cursor.getDouble(cursor.getColumnIndex(COL_HISTORY_ASSET_AFTER_RETURN_RATE_EXPECTED)),
								cursor.getLong(cursor.getColumnIndex(COL_HISTORY_ASSET_AFTER_RETURN_ACTUAL)),
								cursor.getLong(cursor.getColumnIndex(COL_HISTORY_ASSET_AFTER_CREATE_TIME)),
								cursor.getLong(cursor.getColumnIndex(COL_HISTORY_ASSET_AFTER_EDIT_TIME)),
								cursor.getInt(cursor.getColumnIndex(COL_HISTORY_ASSET_AFTER_STATUS)),
								cursor.getString(cursor.getColumnIndex(COL_HISTORY_ASSET_AFTER_COMMENTS))));

			// For example '5,6' adds placeholders for histories 5 and 6 that carry only their id;
			// blank or non-numeric entries throw NumberFormatException as in the group reader.
			if (!cursor.isNull(cursor.getColumnIndex(COL_HISTORY_CHILDREN))) {
				String childIds = cursor.getString(cursor.getColumnIndex(COL_HISTORY_CHILDREN));
				if (childIds.length() > 0) {
					String ids[] = childIds.split(",");
					for (String id : ids) {
						history.addOrReplaceChild(new History(Integer.valueOf(id)));
					}
				}
			}
			histories.add(history);
		}
		cursor.close();

		/*
		 * Children histories were created with IDs only while reading the rows above.
		 * Replace them here with the complete records and keep only single (type 0) and
		 * bulk (type 1) histories in the outer list.
		 */
		List<History> queriedHistories = histories;
		histories = new ArrayList<>();
		for (History history : queriedHistories) {
			// Rows of any type other than these two are left out of the returned list; they stay
			// reachable only as children of a parent that lists their id.
			switch (history.getType()) {
				case History.TYPE_NORMAL:
					histories.add(history);
					break;
				case History.TYPE_PARENT:
					// Iterating over a copy keeps the loop valid even if addOrReplaceChild changes
					// the list that getChildren returns. A child id with no loaded row makes
					// getHistoryFromList return null, and that null is what gets passed on.
					List<History> childrenCopy = new ArrayList<>(history.getChildren());
					for (History child : childrenCopy)
						history.addOrReplaceChild(
								getHistoryFromList(child.getId(), queriedHistories));
					histories.add(history);
					break;
			}
		}

		Collections.sort(histories);

		return histories;
	}

	/**
	 * Linear search that returns the first history with the id, or null for a null or empty list
	 * or when no id matches; it is called once per child, so the cost grows with children times
	 * rows.
	 */
	private History getHistoryFromList(int id, List<History> histories) {
		if (histories == null || histories.size() == 0)
			return null;

		for (History history : histories)
			if (history.getId() == id)
				return history;

		return null;
	}


	/**
	 * history_id is not written, so autoincrement assigns it; the history flag is raised and
	 * getLastInsertRowId's value is returned.
	 */
	public int insertHistory(History history) {
		execSQL(STMT_INSERT_HISTORY +
				"(" +
				dbColumn(history.getType()) + ", " +
				dbColumn(history.getTime()) + ", " +
				dbColumn(history.getTotalAssetsDelta()) + ", " +
				dbColumn(history.getTotalAssetsAmount()) + ", " +
				dbColumn(history.getOperation()) + ", " +
				dbColumn(history.getComments()) + ", " +
				dbColumn(history.getTags()) + ", " +
				dbColumn(history.getChildrenString()) + ", " +
				dbColumnsHistoryAsset(history.getAssetBefore()) + ", " +
				dbColumnsHistoryAsset(history.getAssetAfter()) + ")");

		DataManager.setHistoriesDataChanged(true);

		return getLastInsertRowId();
	}

	/**
	 * Produces fourteen comma-separated values for one asset in the column order of the before or
	 * after block in STMT_INSERT_HISTORY. A null asset yields fourteen bare nulls, which
	 * readHistoriesFromDb then treats as no copy.
	 */
	private String dbColumnsHistoryAsset(Asset asset) {
		// Note: don't put 'null' between quotation mark because it will be inserted to db as text 'null'.
		return (
				(asset == null ? "null" : dbColumn(asset.getId())) + ", " +
				(asset == null ? "null" : dbColumn(asset.getInvestStartDate())) + ", " +
				(asset == null ? "null" : dbColumn(asset.getInvestEndDate())) + ", " +
				(asset == null ? "null" : dbColumn(asset.getInvestOrganization())) + ", " +
				(asset == null ? "null" : dbColumn(asset.getInvestProject())) + ", " +
				(asset == null ? "null" : dbColumn(asset.getInvestType())) + ", " +
				(asset == null ? "null" : dbColumn(asset.getInvestRisk())) + ", " +
				(asset == null ? "null" : dbColumn(asset.getInvestAmount())) + ", " +
				(asset == null ? "null" : dbColumn(asset.getInvestReturnRateExpected())) + ", " +
				(asset == null ? "null" : dbColumn(asset.getInvestReturnActual())) + ", " +
				(asset == null ? "null" : dbColumn(asset.getCreateTime())) + ", " +
				(asset == null ? "null" : dbColumn(asset.getEditTime())) + ", " +
				(asset == null ? "null" : dbColumn(asset.getStatus())) + ", " +
				(asset == null ? "null" : dbColumn(asset.getComments())));
	}

	/**
	 * Every other column keeps its inserted value, so a parent's child list is never rewritten
	 * here; an id that matches no row changes nothing.
	 */
	public void updateHistory(History history) {
		/*
		  Only 'history_type' and 'history_tags' are updatable.
		 */
		execSQL(STMT_UPDATE_HISTORY +
				" set " +
				COL_HISTORY_TYPE + " = " + dbColumn(history.getType()) + ", " +
				COL_HISTORY_TAGS + " = " + dbColumn(history.getTags()) +
				" where " + COL_HISTORY_ID + " = " + dbColumn(history.getId()));

		DataManager.setHistoriesDataChanged(true);
	}

	/**
	 * The row is matched by id alone, and the history flag is raised even when no row matched.
	 */
	public void deleteHistory(History history) {
		// Children history records are not deleted along with their parent.
		execSQL(STMT_DELETE_HISTORY + dbColumn(history.getId()));

		DataManager.setHistoriesDataChanged(true);
	}

	//-----------------------------------------------------------------------------------------------

	/**
	 * Get total assets amount
	 * @return total assets amount
	 */
	public long queryTotalAssetsValue() {
		// Starts at 0 so that a null cursor or a missing row returns 0; the single sum() row is
		// read from column 0.
		long value = 0;
		Cursor cursor = rawQuery(STMT_QUERY_TOTAL_ASSETS_VALUE);
		if (cursor != null && cursor.moveToNext()) {
			value = cursor.getLong(0);
			cursor.close();
		}

		return value;
	}

	/**
	 * Get count of histories that are not bulk histories.
	 *
	 * @return number of histories
	 */
	public long queryHistoryCount() {
		// count(*) always returns one row, so 0 comes back only for an empty match or a null
		// cursor; the value is read with getInt and widened to long.
		long count = 0;
		Cursor cursor = rawQuery(STMT_QUERY_HISTORY_COUNT);
		if (cursor != null && cursor.moveToNext()) {
			count = cursor.getInt(0);
			cursor.close();
		}

		return count;
	}

	/**
	 * Get maximum ID of history records.
	 * @return the largest history ID, or 0 if none is found.
	 */
	public long queryLastHistoryId() {
		long id = 0;
		Cursor cursor = rawQuery(STMT_QUERY_LAST_HISTORY_ID);
		if (cursor != null && cursor.moveToNext()) {
			// max() gives one row; on an empty table it is NULL, which getInt reads as 0.
			id = cursor.getInt(0);
			cursor.close();
		}

		return id;
	}

	//-----------------------------------------------------------------------------------------------

	/**
	 * Convert a Java object to DB SQL Statement compatible representation.

	 * @param object	A java object.
	 * @return	A string to be placed in SQL insert / update statements.
	 */
	public String dbColumn(Object object) {
		// Examples: null gives null, "O'Neil" gives 'O''Neil', 42 gives 42 and 0.05 gives 0.05.
		// Anything that is not a String goes in unquoted through String.valueOf, so it must print
		// as text SQLite accepts as a bare value.
		if (null == object)
			return "null";
		else if (object instanceof String)
			// Single quotes are doubled so that the value stays one SQL string literal
			return "'" + ((String) object).replace("'", "''") + "'";
		else
			return String.valueOf(object);
	}

	//-----------------------------------------------------------------------------------------------

	/**
	 * Create database tables in database for the first launch of app.
	 * Called only once when first creating the database. This is where the creation of
	 * tables and one time initial data is to be done.
	 *
	 * @param db	The database.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every create statement uses 'if not exists', so running them against a database that
		// already has these tables changes nothing.
		super.onCreate(db);

		// Create all tables.
		db.execSQL(STMT_CREATE_USER_TABLE);
		db.execSQL(STMT_CREATE_PREFERENCES_TABLE);
		db.execSQL(STMT_CREATE_ASSETS_TABLE);
		db.execSQL(STMT_CREATE_GROUPS_TABLE);
		db.execSQL(STMT_CREATE_HISTORIES_TABLE);
	}

	/**
	 * Upgrade database tables per schema changes.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only oldVersion is consulted: a version-1 database gets the groups table and then the
		// histories rebuild, a version-2 database gets only the rebuild, and any other version
		// gets nothing.
		super.onUpgrade(db, oldVersion, newVersion);

		/*
		 * Case 1 falls through to case 2 so that every upgrade step after the old version is applied.
		 */
		switch (oldVersion) {
			case 1:
				db.execSQL(STMT_CREATE_GROUPS_TABLE);
			case 2:
				// Renamed first so the next create makes a fresh histories table with the current
				// columns; without the rename, 'if not exists' would skip the create and the copy
				// would write back into the old table.
				db.execSQL("alter table " + HISTORIES_TABLE_NAME + " rename to tmp_" + HISTORIES_TABLE_NAME);
				db.execSQL(STMT_CREATE_HISTORIES_TABLE);
				// Copies every old row with its history_id, so ids and the child references in
				// history_children stay valid, while history_tags is left out and stays NULL. The
				// statement starts from STMT_INSERT_HISTORY, adds history_id before history_type,
				// removes history_tags and the 'values' keyword, then appends a select of the same
				// 36 columns, in the same order, from tmp_histories.
				db.execSQL(STMT_POPULATE_HISTORIES_FROM_VERSION_2);
				// Dropped only after the copy, because the rows are read from it.
				db.execSQL("drop table tmp_" + HISTORIES_TABLE_NAME);
				break;
			default:
				break;
		}
	}
}
