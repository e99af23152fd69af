package app.database;

import android.content.Context;
import android.util.Log;

/**
 * The database file is table.db at schema version 30. Raising the version makes existing installs
 * run onUpgrade.
 */
public final class DatabaseHelper extends android.database.sqlite.SQLiteOpenHelper {

	public DatabaseHelper(Context context) {
		super(context, "table.db", null, 30);
	}

	@Override
	public final void onCreate(android.database.sqlite.SQLiteDatabase db) {
		db.execSQL("create table threads(threadid integer primary key, boardid integer not null, lastmsgtstmp integer not null default(0), m_id integer not null default(0), m_subject text, m_body text, m_timestamp integer not null default(0), m_usernickname text, nrofreplies integer not null default(0), tempsortorder integer not null default(0), hidden_favorite tinyint not null default(0));");
		// The fts3 virtual tables ignore column types, so values are stored as given.
		db.execSQL("create virtual table replynrhistory using fts3(thread_id, board_id, nrofreplies );");
		db.execSQL("create table subthreads(_id integer not null, threadid integer not null, m_parentid integer not null default(0), m_subject text not null, m_tstmp text not null, m_usernickname text not null, m_userhighlight tinyint not null default(0));");
		db.execSQL("create table messages(_id integer primary key, m_threadid integer not null, m_body text);");
		db.execSQL("create virtual table messageclickhistory using fts3(_id, thread_id, thread_timestamp );");
		db.execSQL("create table pm(_id integer primary key, date integer not null, beautydate text not null, title text not null, user text not null, user_id integer not null, inout integer not null default(0), message text not null);");
		db.execSQL("create table pmusers(_id integer primary key, user text not null);");
		db.execSQL("create virtual table favhiddenhistory using fts3(thread_id, board_id, fav_hidden );");
	}

	@Override
	public final void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldV, int newV) {
		Log.w(TableContract.class.getName(), "Upgrading database from version " + oldV + " to " + newV
				+ ", which will destroy all old data");
		// Only pm is dropped and rebuilt; every other table keeps its old schema and data. Changes
		// to the other tables in onCreate therefore reach only fresh installs.
		db.execSQL("DROP TABLE IF EXISTS pm");
		// This definition must stay identical to the pm table in onCreate.
		db.execSQL("create table pm(_id integer primary key, date integer not null, beautydate text not null, title text not null, user text not null, user_id integer not null, inout integer not null default(0), message text not null);");
	}
}
