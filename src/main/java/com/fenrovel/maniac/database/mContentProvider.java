/*
 * Exposes the app's SQLite tables through content URIs, each URI naming a table and, with a
 * trailing number, one row of it. Every operation first resolves the URI through the shared static
 * matcher, then takes a database from the helper that onCreate creates, so onCreate must run
 * before any other call. Writes notify the content resolver with the URI they were given, and
 * query registers that same URI on the cursor it returns, so cursor observers reload after a
 * change made through it. Row URIs match their number against threadid, thread_id or _id,
 * depending on the table.
 */
package com.fenrovel.maniac.database;

import app.database.DatabaseHelper;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.text.TextUtils;

//When inserting data into an SQLite database, generate and output an event that could be used to update the GUI
public class mContentProvider extends ContentProvider {
	/**
	 * Base URIs, one per table; appending /<number> addresses a single row, keyed as the switch
	 * statements below define.
	 */
	public static final Uri threadsUri = Uri.parse("content://com.fenrovel.maniac.provider/THREADS");
	public static final Uri threadReplyCountsUri = Uri.parse("content://com.fenrovel.maniac.provider/THREADREPLYCOUNTS");
	public static final Uri subthreadsUri = Uri.parse("content://com.fenrovel.maniac.provider/SUBTHREADS");
	public static final Uri messagesUri = Uri.parse("content://com.fenrovel.maniac.provider/MESSAGES");
	public static final Uri messageClickHistoryUri = Uri.parse("content://com.fenrovel.maniac.provider/MESSAGECLICKHISTORY");
	public static final Uri pmUri = Uri.parse("content://com.fenrovel.maniac.provider/PM");
	public static final Uri pmUsersUri = Uri.parse("content://com.fenrovel.maniac.provider/PMUSERS");
	public static final Uri favHiddenUri = Uri.parse("content://com.fenrovel.maniac.provider/FAVHIDDEN");
	
	/**
	 * Created in onCreate and used by every operation; it stays null until then.
	 */
	public DatabaseHelper dbHelper;
	
	/**
	 * Match codes returned by uriMatcher: each collection code is paired with a row code for the
	 * same path plus a numeric segment. The values need only be distinct and their order means
	 * nothing; the reply-count pair is 13/14 although it is registered second.
	 */
	private static final int THREADS_ID = 1;
	private static final int THREADS_ID_ROW = 2;
	private static final int THREADREPLYCOUNTS_ID = 13;
	private static final int THREADREPLYCOUNTS_ID_ROW = 14;
	private static final int SUBTHREADS_ID = 3;
	private static final int SUBTHREADS_ID_ROW = 4;
	private static final int MESSAGES_ID = 5;
	private static final int MESSAGES_ID_ROW = 6;
	private static final int MESSAGECLICKHISTORY_ID = 7;
	private static final int MESSAGECLICKHISTORY_ID_ROW = 8;
	private static final int PM_ID = 9;
	private static final int PM_ID_ROW = 10;
	private static final int PMUSERS_ID = 11;
	private static final int PMUSERS_ID_ROW = 12;
	private static final int FAVHIDDEN_ID = 15;
	private static final int FAVHIDDEN_ID_ROW = 16;
	
	/**
	 * Static, so it is built once when the class loads and is shared by all instances and callers.
	 */
	public static final UriMatcher uriMatcher;
	static
	{
		// NO_MATCH is returned for unregistered paths, which every switch sends to its default
		// branch and an exception.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.fenrovel.maniac.provider", "THREADS", THREADS_ID);
		// The # wildcard matches only a numeric segment, so THREADS/abc does not match
		// THREADS_ID_ROW and is rejected.
		uriMatcher.addURI("com.fenrovel.maniac.provider", "THREADS/#", THREADS_ID_ROW);
		uriMatcher.addURI("com.fenrovel.maniac.provider", "THREADREPLYCOUNTS", THREADREPLYCOUNTS_ID);
		uriMatcher.addURI("com.fenrovel.maniac.provider", "THREADREPLYCOUNTS/#", THREADREPLYCOUNTS_ID_ROW);
		uriMatcher.addURI("com.fenrovel.maniac.provider", "SUBTHREADS", SUBTHREADS_ID);
		uriMatcher.addURI("com.fenrovel.maniac.provider", "SUBTHREADS/#", SUBTHREADS_ID_ROW);
		uriMatcher.addURI("com.fenrovel.maniac.provider", "MESSAGES", MESSAGES_ID);
		uriMatcher.addURI("com.fenrovel.maniac.provider", "MESSAGES/#", MESSAGES_ID_ROW);
		uriMatcher.addURI("com.fenrovel.maniac.provider", "MESSAGECLICKHISTORY", MESSAGECLICKHISTORY_ID);
		uriMatcher.addURI("com.fenrovel.maniac.provider", "MESSAGECLICKHISTORY/#", MESSAGECLICKHISTORY_ID_ROW);
		uriMatcher.addURI("com.fenrovel.maniac.provider", "PM", PM_ID);
		uriMatcher.addURI("com.fenrovel.maniac.provider", "PM/#", PM_ID_ROW);
		uriMatcher.addURI("com.fenrovel.maniac.provider", "PMUSERS", PMUSERS_ID);
		uriMatcher.addURI("com.fenrovel.maniac.provider", "PMUSERS/#", PMUSERS_ID_ROW);
		uriMatcher.addURI("com.fenrovel.maniac.provider", "FAVHIDDEN", FAVHIDDEN_ID);
		uriMatcher.addURI("com.fenrovel.maniac.provider", "FAVHIDDEN/#", FAVHIDDEN_ID_ROW);
	}
	
	/**
	 * Inserts all rows in one transaction through a single precompiled statement instead of one
	 * insert call per row. Only the THREADS and SUBTHREADS collection URIs are accepted; any other
	 * URI, row URIs included, throws UnsupportedOperationException. Either every row is committed
	 * or, if a bind or execute throws, none are and the exception propagates. Returns
	 * values.length on success, so an empty array returns 0 and sends no notification.
	 */
	@Override
	public final int bulkInsert(Uri uri, ContentValues[] values)
	{
		int uriType = uriMatcher.match(uri);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		int rowsAdded = 0;
		
		SQLiteStatement statement = null;
		switch(uriType)
		{
			case THREADS_ID:
				db.beginTransaction();
				try
				{
					// Columns are bound by position, so the order of the bind calls below must
					// match this column list.
					statement = db.compileStatement("insert into threads(threadid,boardid,lastmsgtstmp,m_id,m_subject,m_body,m_timestamp,m_usernickname,nrofreplies,tempsortorder,hidden_favorite) values (?,?,?,?,?,?,?,?,?,?,?);");
					for (ContentValues value : values)
					{
						// The Integer from getAsInteger is unboxed into bindLong, so every listed
						// key must be present in each ContentValues.
						statement.bindLong(1, value.getAsInteger("threadid"));
						statement.bindLong(2, value.getAsInteger("boardid"));
						statement.bindString(3, value.getAsString("lastmsgtstmp"));
						statement.bindLong(4, value.getAsInteger("m_id"));
						statement.bindString(5, value.getAsString("m_subject"));
						statement.bindString(6, value.getAsString("m_body"));
						statement.bindLong(7, value.getAsInteger("m_timestamp"));
						statement.bindString(8, value.getAsString("m_usernickname"));
						statement.bindLong(9, value.getAsInteger("nrofreplies"));
						statement.bindLong(10, value.getAsInteger("tempsortorder"));
						statement.bindLong(11, value.getAsInteger("hidden_favorite"));
						// The compiled statement is reused; the next iteration's binds overwrite
						// this row's values.
						statement.execute();
					}
					// Success is marked only after the loop, so an exception mid-loop leaves it
					// unmarked and endTransaction rolls back every row inserted so far.
					db.setTransactionSuccessful();
					// Reaching this line means each element was executed, so the array length is
					// the inserted count.
					rowsAdded = values.length;
				}
				finally
				{
					// Runs on failure too, releasing the statement and ending the transaction so
					// the connection is not left inside an open transaction.
					if (statement != null) statement.close();
					db.endTransaction();
				}
				
				// Notification follows the end of the transaction, so observers that requery see
				// the committed rows.
				if (rowsAdded > 0) getContext().getContentResolver().notifyChange(uri, null);
				break;
			case SUBTHREADS_ID:
				db.beginTransaction();
				try
				{
					// Seven columns, including an explicit _id, bound in this same order below.
					statement = db.compileStatement("insert into subthreads(_id,threadid,m_parentid,m_subject,m_tstmp,m_usernickname,m_userhighlight) values (?,?,?,?,?,?,?);");
					for (ContentValues value : values)
					{
						statement.bindLong(1, value.getAsInteger("_id"));
						statement.bindLong(2, value.getAsInteger("threadid"));
						statement.bindLong(3, value.getAsInteger("m_parentid"));
						statement.bindString(4, value.getAsString("m_subject"));
						statement.bindString(5, value.getAsString("m_tstmp"));
						statement.bindString(6, value.getAsString("m_usernickname"));
						statement.bindLong(7, value.getAsInteger("m_userhighlight"));
						statement.execute();
					}
					db.setTransactionSuccessful();
					rowsAdded = values.length;
				}
				finally
				{
					if (statement != null) statement.close();
					db.endTransaction();
				}
				
				if (rowsAdded > 0) getContext().getContentResolver().notifyChange(uri, null);
				break;
			// Collection URIs of other tables and every row URI land here.
			default:
				throw new UnsupportedOperationException("unsupported uri: " + uri);
		}
		
		return rowsAdded;
	}
	
	/**
	 * Deletes from the table that matches the URI. A collection URI passes selection and arguments
	 * through unchanged, so a null selection deletes every row of that table. A row URI restricts
	 * to the key from the last path segment and joins any caller selection with and: MESSAGES/42
	 * with selection 'read=1' becomes '_id=42 and read=1'. Sends a notification only when at least
	 * one row was removed.
	 */
	@Override
	public final int delete(Uri uri, String selection, String[] selectionArgs)
	{
		int uriType = uriMatcher.match(uri);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		int rowsAffected;
		switch(uriType)
		{
			case THREADS_ID:
				rowsAffected = db.delete("threads", selection, selectionArgs);
				break;
			case THREADS_ID_ROW:
				String id = uri.getLastPathSegment();
				// With no caller selection the arguments are dropped and null passed, since the
				// key clause has no placeholders.
				if (TextUtils.isEmpty(selection))
				{
					rowsAffected = db.delete("threads", "threadid=" + id, null);
				}
				else
				{
					// selectionArgs still line up with the caller's placeholders because the key
					// clause adds no ? before them.
					rowsAffected = db.delete("threads", "threadid=" + id + " and " + selection, selectionArgs);
				}
				break;
			case THREADREPLYCOUNTS_ID:
				// Reply counts are keyed by thread_id rather than _id, as are FAVHIDDEN rows.
				rowsAffected = db.delete("replynrhistory", selection, selectionArgs);
				break;
			case THREADREPLYCOUNTS_ID_ROW:
				String idThreadCount = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection))
				{
					rowsAffected = db.delete("replynrhistory", "thread_id=" + idThreadCount, null);
				}
				else
				{
					rowsAffected = db.delete("replynrhistory", "thread_id=" + idThreadCount + " and " + selection, selectionArgs);
				}
				break;
			case SUBTHREADS_ID:
				rowsAffected = db.delete("subthreads", selection, selectionArgs);
				break;
			case SUBTHREADS_ID_ROW:
				String idSubthread = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection))
				{
					rowsAffected = db.delete("subthreads", "_id=" + idSubthread, null);
				}
				else
				{
					rowsAffected = db.delete("subthreads", "_id=" + idSubthread + " and " + selection, selectionArgs);
				}
				break;
			case MESSAGES_ID:
				rowsAffected = db.delete("messages", selection, selectionArgs);
				break;
			case MESSAGES_ID_ROW:
				String idMsg = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection))
				{
					rowsAffected = db.delete("messages", "_id=" + idMsg, null);
				}
				else
				{
					rowsAffected = db.delete("messages", "_id=" + idMsg + " and " + selection, selectionArgs);
				}
				break;
			case MESSAGECLICKHISTORY_ID:
				rowsAffected = db.delete("messageclickhistory", selection, selectionArgs);
				break;
			case MESSAGECLICKHISTORY_ID_ROW:
				String idHist = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection))
				{
					rowsAffected = db.delete("messageclickhistory", "_id=" + idHist, null);
				}
				else
				{
					rowsAffected = db.delete("messageclickhistory", "_id=" + idHist + " and " + selection, selectionArgs);
				}
				break;
			case PM_ID:
				rowsAffected = db.delete("pm", selection, selectionArgs);
				break;
			case PM_ID_ROW:
				String idPm = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection))
				{
					rowsAffected = db.delete("pm", "_id=" + idPm, null);
				}
				else
				{
					rowsAffected = db.delete("pm", "_id=" + idPm + " and " + selection, selectionArgs);
				}
				break;
			case PMUSERS_ID:
				rowsAffected = db.delete("pmusers", selection, selectionArgs);
				break;
			case PMUSERS_ID_ROW:
				String idPmUser = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection))
				{
					rowsAffected = db.delete("pmusers", "_id=" + idPmUser, null);
				}
				else
				{
					rowsAffected = db.delete("pmusers", "_id=" + idPmUser + " and " + selection, selectionArgs);
				}
				break;
			case FAVHIDDEN_ID:
				rowsAffected = db.delete("favhiddenhistory", selection, selectionArgs);
				break;
			case FAVHIDDEN_ID_ROW:
				String idFavHidden = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection))
				{
					rowsAffected = db.delete("favhiddenhistory", "thread_id=" + idFavHidden, null);
				}
				else
				{
					rowsAffected = db.delete("favhiddenhistory", "thread_id=" + idFavHidden + " and " + selection, selectionArgs);
				}
				break;
			default:
				// Unmatched URIs end here before any row is deleted.
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		
		// Notifying the URI passed in reaches observers of that URI, including cursors that query
		// registered on it.
		if (rowsAffected > 0) getContext().getContentResolver().notifyChange(uri, null);
		return rowsAffected;
	}
	
	/**
	 * Returns null for every URI, so no MIME type is declared for any table or row.
	 */
	@Override
	public final String getType(Uri uri)
	{
		return null;
	}
	
	/**
	 * Accepts only collection URIs; a row URI throws IllegalArgumentException. The notification is
	 * sent whatever db.insert returns, including -1 when the insert fails, and that value then
	 * appears in the result. The returned Uri is the path header plus the row id, with no scheme
	 * or authority: a new message with rowid 7 yields 'MESSAGES/7'.
	 */
	@Override
	public final Uri insert(Uri uri, ContentValues values)
	{
		long rowId;
		String header;
		int uriType = uriMatcher.match(uri);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		switch(uriType)
		{
			case THREADS_ID:
				// With a null nullColumnHack, an empty ContentValues cannot be inserted and
				// db.insert returns -1.
				rowId = db.insert("threads", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				header = "THREADS/";
				break;
			case THREADREPLYCOUNTS_ID:
				rowId = db.insert("replynrhistory", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				header = "THREADREPLYCOUNTS/";
				break;
			case SUBTHREADS_ID:
				rowId = db.insert("subthreads", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				header = "SUBTHREADS/";
				break;
			case MESSAGES_ID:
				rowId = db.insert("messages", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				header = "MESSAGES/";
				break;
			case MESSAGECLICKHISTORY_ID:
				rowId = db.insert("messageclickhistory", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				header = "MESSAGECLICKHISTORY/";
				break;
			case PM_ID:
				rowId = db.insert("pm", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				header = "PM/";
				break;
			case PMUSERS_ID:
				rowId = db.insert("pmusers", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				header = "PMUSERS/";
				break;
			case FAVHIDDEN_ID:
				rowId = db.insert("favhiddenhistory", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				header = "FAVHIDDEN/";
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		return Uri.parse(header + rowId);
	}
	
	/**
	 * Only constructs the helper; returning true reports that the provider loaded. Each operation
	 * then obtains its database through getWritableDatabase.
	 */
	@Override
	public final boolean onCreate()
	{
		dbHelper = new DatabaseHelper(getContext());
		return true;
	}
	
	/**
	 * Collection URIs select from the whole table, while row URIs add a key clause with
	 * appendWhere, which the builder joins to the caller's selection with AND. Grouping and having
	 * are always null. The cursor is registered on the queried URI, so a later notifyChange on
	 * that URI from any write method here tells its observers to reload.
	 */
	@Override
	public final Cursor query(Uri uri, String[] projection, String selection, String [] selectionArgs, String sortOrder)
	{
		Cursor cursor;
		int uriType = uriMatcher.match(uri);
		
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		
		switch(uriType)
		{
		case THREADS_ID:
			queryBuilder.setTables("threads");
			break;
		case THREADS_ID_ROW:
			queryBuilder.setTables("threads");
			// THREADS/5 with selection 'hidden_favorite=1' queries rows where threadid=5 and that
			// selection also holds.
			queryBuilder.appendWhere("threadid=" + uri.getLastPathSegment());
			break;
		case SUBTHREADS_ID:
			queryBuilder.setTables("subthreads");
			break;
		case SUBTHREADS_ID_ROW:
			queryBuilder.setTables("subthreads");
			queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
			break;
		case MESSAGES_ID:
			queryBuilder.setTables("messages");
			break;
		case MESSAGES_ID_ROW:
			queryBuilder.setTables("messages");
			queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
			break;
		case MESSAGECLICKHISTORY_ID:
			queryBuilder.setTables("messageclickhistory");
			break;
		case MESSAGECLICKHISTORY_ID_ROW:
			queryBuilder.setTables("messageclickhistory");
			queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
			break;
		case PM_ID:
			queryBuilder.setTables("pm");
			break;
		case PM_ID_ROW:
			queryBuilder.setTables("pm");
			queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
			break;
		case PMUSERS_ID:
			queryBuilder.setTables("pmusers");
			break;
		case PMUSERS_ID_ROW:
			queryBuilder.setTables("pmusers");
			queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
			break;
		case THREADREPLYCOUNTS_ID:
			queryBuilder.setTables("replynrhistory");
			break;
		case THREADREPLYCOUNTS_ID_ROW:
			queryBuilder.setTables("replynrhistory");
			// Reply-count rows are looked up by thread_id, matching delete and update.
			queryBuilder.appendWhere("thread_id=" + uri.getLastPathSegment());
			break;
		case FAVHIDDEN_ID:
			queryBuilder.setTables("favhiddenhistory");
			break;
		case FAVHIDDEN_ID_ROW:
			queryBuilder.setTables("favhiddenhistory");
			queryBuilder.appendWhere("thread_id=" + uri.getLastPathSegment());
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		
		// The writable handle is requested for reads as well, the same one the write methods use.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}
	
	/**
	 * Works like delete: collection URIs use the caller's selection as given, so a null selection
	 * updates every row, while row URIs prefix the key clause; PM/3 with selection 'unread=1'
	 * updates where '_id=3 and unread=1'. Returns the number of changed rows.
	 */
	@Override
	public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		int uriType = uriMatcher.match(uri);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int rowsAffected;
		switch(uriType)
		{
			case THREADS_ID:
				rowsAffected = db.update("threads", values, selection, selectionArgs);
				break;
			case THREADS_ID_ROW:
				String id = uri.getLastPathSegment();
				// Without a caller selection, null arguments are passed because the key clause has
				// no placeholders.
				if (TextUtils.isEmpty(selection))
				{
					rowsAffected = db.update("threads", values, "threadid=" + id, null);
				}
				else
				{
					rowsAffected = db.update("threads", values, "threadid=" + id + " and " + selection, selectionArgs);
				}
				break;
			case THREADREPLYCOUNTS_ID:
				rowsAffected = db.update("replynrhistory", values, selection, selectionArgs);
				break;
			case THREADREPLYCOUNTS_ID_ROW:
				String idThreadCount = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection))
				{
					rowsAffected = db.update("replynrhistory", values, "thread_id=" + idThreadCount, null);
				}
				else
				{
					rowsAffected = db.update("replynrhistory", values, "thread_id=" + idThreadCount + " and " + selection, selectionArgs);
				}
				break;
			case SUBTHREADS_ID:
				rowsAffected = db.update("subthreads", values, selection, selectionArgs);
				break;
			case SUBTHREADS_ID_ROW:
				String idSubthread = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection))
				{
					rowsAffected = db.update("subthreads", values, "_id=" + idSubthread, null);
				}
				else
				{
					rowsAffected = db.update("subthreads", values, "_id=" + idSubthread + " and " + selection, selectionArgs);
				}
				break;
			case MESSAGES_ID:
				rowsAffected = db.update("messages", values, selection, selectionArgs);
				break;
			case MESSAGES_ID_ROW:
				String idMsg = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection))
				{
					rowsAffected = db.update("messages", values, "_id=" + idMsg, null);
				}
				else
				{
					rowsAffected = db.update("messages", values, "_id=" + idMsg + " and " + selection, selectionArgs);
				}
				break;
			case MESSAGECLICKHISTORY_ID:
				rowsAffected = db.update("messageclickhistory", values, selection, selectionArgs);
				break;
			case MESSAGECLICKHISTORY_ID_ROW:
				String idHist = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection))
				{
					rowsAffected = db.update("messageclickhistory", values, "_id=" + idHist, null);
				}
				else
				{
					rowsAffected = db.update("messageclickhistory", values, "_id=" + idHist + " and " + selection, selectionArgs);
				}
				break;
			case PM_ID:
				rowsAffected = db.update("pm", values, selection, selectionArgs);
				break;
			case PM_ID_ROW:
				String idPm = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection))
				{
					rowsAffected = db.update("pm", values, "_id=" + idPm, null);
				}
				else
				{
					rowsAffected = db.update("pm", values, "_id=" + idPm + " and " + selection, selectionArgs);
				}
				break;
			case PMUSERS_ID:
				rowsAffected = db.update("pmusers", values, selection, selectionArgs);
				break;
			case PMUSERS_ID_ROW:
				String idPmUser = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection))
				{
					rowsAffected = db.update("pmusers", values, "_id=" + idPmUser, null);
				}
				else
				{
					rowsAffected = db.update("pmusers", values, "_id=" + idPmUser + " and " + selection, selectionArgs);
				}
				break;
			case FAVHIDDEN_ID:
				rowsAffected = db.update("favhiddenhistory", values, selection, selectionArgs);
				break;
			case FAVHIDDEN_ID_ROW:
				// FAVHIDDEN rows are keyed by thread_id, matching query and delete.
				String idFavHidden = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection))
				{
					rowsAffected = db.update("favhiddenhistory", values, "thread_id=" + idFavHidden, null);
				}
				else
				{
					rowsAffected = db.update("favhiddenhistory", values, "thread_id=" + idFavHidden + " and " + selection, selectionArgs);
				}
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// A zero-row update sends nothing, so cursors on this URI are not requeried.
		if (rowsAffected > 0) getContext().getContentResolver().notifyChange(uri, null);
		return rowsAffected;
	}
}
