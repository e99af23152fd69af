/*
 * Screen for private messages that shows a list of conversation partners beside the messages
 * exchanged with the selected partner, inside a sliding pane. onCreate applies theme and
 * preferences, then calls loadData, which either shows the login dialog, starts a login request
 * through ForumRequestTask, or reads the newest stored date and may request a sync. loadData then
 * starts loader 1 over all rows of mContentProvider.pmUri. When loader 1 finishes, a user is
 * selected and loader 0 is started to load that user's messages. Both loaders refill the public
 * parallel ArrayLists that back the two adapters.
 */
package com.fenrovel.maniac.pm;

import fragment.FragmentManagerImpl;

import app.listeners.ForumRequestTask;
import app.listeners.ItemClickListener;
import app.listeners.UserLookupFragment;
import app.listeners.RequestCallback;
import app.listeners.SearchTextWatcher;
import app.listeners.SendClickListener;
import app.listeners.SyncObserver;

import app.dialog.CredentialsListener;
import app.dialog.LoginDialogFragment;

import app.adapter.AvatarListAdapter;
import app.adapter.ColoredListAdapter;

import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import app.base.BaseActivity;

import com.fenrovel.maniac.R;
import com.fenrovel.maniac.database.mContentProvider;
import com.fenrovel.maniac.sync.GenericAccountService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.ArrayList;

public class Pm extends BaseActivity implements LoaderManager.LoaderCallbacks, CredentialsListener, RequestCallback  {
	public FragmentManagerImpl fragmentManager;
	/**
	 * loadData sends the stored credentials again while this is still empty.
	 */
	public String savedCookie="";
	public String cookie="";
	public String password = "";
	public SlidingPaneLayout slidingPane;
	public CursorLoader cursorLoader;
	public ListView messageList;
	public ListView userList;
	public ColoredListAdapter messageAdapter;
	public AvatarListAdapter userAdapter;
	public String selectedUserId;
	public String userInput;
	public String selectedUser="";
	public Object statusListenerHandle;
	/**
	 * The five message lists are index-aligned: onLoadFinished appends one entry to each per
	 * cursor row, so position i in every list describes the same message.
	 */
	public final ArrayList<String> messages = new ArrayList<String>();
	/**
	 * userNames, userIds and userDates are index-aligned, and userNames holds each name once.
	 */
	public final ArrayList<String> userNames = new ArrayList<String>();
	public final ArrayList<Integer> userIds = new ArrayList<Integer>();
	public final ArrayList<String> messageTitles = new ArrayList<String>();
	public final ArrayList<Integer> messageDates = new ArrayList<Integer>();
	public final ArrayList<String> messageUserDates = new ArrayList<String>();
	public final ArrayList<Integer> messageInOut = new ArrayList<Integer>();
	public final ArrayList<String> userDates = new ArrayList<String>();
	public ProgressBar progressBar;
	public Boolean hasSelectedUser = false;
	public Boolean hasInput = false;
	public boolean loggedIn;
	/**
	 * Date of the newest stored message, taken in loadData; it keeps its previous value when the
	 * table is empty.
	 */
	public int lastDate=0;
	public SharedPreferences prefs;
	public UserLookupFragment userIdWorker;
	public Boolean syncOnStart;
	public static final int NONE = 0;
	/**
	 * Counts back presses within about one second; each press schedules its own reset to 0.
	 */
	public int backPressCount = 0;
	/**
	 * Number of login requests started by loadData since it last reached the data branch.
	 */
	public int retryCount = 0;
	public Handler handler = new Handler();
	public int textSize;
	public int timeoutTime;
	public final SyncObserver statusListener = new SyncObserver(this);
	public SearchTextWatcher textWatcher;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		prefs = getSharedPreferences(getString(R.string.PREFS), MODE_PRIVATE);
		// Theme index 6 is used when none has been stored.
		int selectedTheme = (prefs.getInt("SELECTED_THEME", 6));
		syncOnStart = defaultSharedPreferences.getBoolean("pref_sync_on_start", false);
		// parseInt throws NumberFormatException if either stored preference string is not a plain
		// integer.
		textSize = Integer.parseInt(defaultSharedPreferences.getString("pref_textsize", "2"));
		timeoutTime = Integer.parseInt(defaultSharedPreferences.getString("pref_timeout_time", "5000"));

		Log.d("PM_THEME", Integer.toString(selectedTheme));
		// setTheme runs before super.onCreate and setContentView so that the inflated layout uses
		// the chosen style.
		setTheme(app.theme.ThemeStyles.styleOf(selectedTheme));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pm);
		loggedIn = prefs.getBoolean(getString(R.string.LOGGEDIN), false);
		// When the stored version differs from 11, including a first run where the default 0 is
		// read, 11 is stored and every row under pmUri is deleted.
		if(prefs.getInt(getString(R.string.CONTENTPROVIDER_VERSION), 0) != 11){
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(getString(R.string.CONTENTPROVIDER_VERSION), 11);
			editor.commit();
			getContentResolver().delete(mContentProvider.pmUri, null, null);
		}
		Bundle extras = getIntent().getExtras();

		// Any extras, even without these keys, mark a user as preselected. Missing keys leave
		// selectedUserId and selectedUser as "".
		if (extras != null) {
			selectedUserId = extras.getString(getString(R.string.MESSAGETITLE), "");
			selectedUser = extras.getString(getString(R.string.USERNAME), "");
			hasSelectedUser = true;

		}


		slidingPane = (SlidingPaneLayout)findViewById(R.id.slidingPane);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		fragmentManager = getSupportFragmentManager();
		slidingPane.setShadowResourceLeft(R.drawable.shadow);
		slidingPane.setParallaxDistance(80);
		slidingPane.setSliderFadeColor(getResources().getColor(android.R.color.transparent));
		// Without a preselected user the pane starts open so the user list is visible.
		if(!hasSelectedUser)
			slidingPane.openPane();
		messageList = (ListView) findViewById(R.id.messageList);
		userList = (ListView) findViewById(R.id.userList);		

		if(selectedTheme == 2)
			userList.setBackgroundResource(android.R.color.transparent);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		if(hasSelectedUser)
			getSupportActionBar().setTitle("PM - "+selectedUser);
		// Resets an external unread counter to 0; ContentResolver.insert throws
		// IllegalArgumentException when no provider has that authority, and that case is ignored
		// silently.
		try{
			ContentValues values = new ContentValues();
			values.put("tag", "com.fenrovel.maniac/com.fenrovel.maniac.main"); 
			values.put("count", 0); 
			getContentResolver().insert(Uri.parse("content://com.teslacoilsw.notifier/unread_count"), values);
		}
		catch(IllegalArgumentException e){
		}
		catch(Exception e){
			e.printStackTrace();
		}
		loadData();
	}

	/**
	 * Can run more than once, from onCreate, from the refresh item and possibly from request
	 * callbacks, so it rebuilds adapters and listeners on each call.
	 */
	public final void loadData(){
		//Überprüfung, ob eingeloggt; wenn nicht, dann wird der Login-Dialog geladen
		if(!loggedIn){
			LoginDialogFragment loginDialog = new LoginDialogFragment();
			loginDialog.showLoginDialog(fragmentManager);
			Log.d("PMTEST", "HASNOLOGIN");
		}
		else{
			//Laden des Cookies
			cookie = prefs.getString(getString(R.string.USERNAME), "");
			//Debugmeldung des Cookies (Inhalt wird nicht ausgegeben)
			Log.d("***", "mCOOKIE");
			/*
			 * Überprüfung, ob noch kein Cookie gespeichert wurde und die Anzahl der
			 * Wiederholungen noch nicht erreicht wurde
			 */
			if(savedCookie.equals("") && retryCount < 3){
				// Example: while savedCookie stays empty, calls one to three each start a login
				// request and raise retryCount to 3; the fourth call goes to the else branch and
				// resets it to 0.
				Log.d("PMTEST", "HASNOCOOKIE");
				cookie = prefs.getString(getString(R.string.USERNAME), "");
				password = prefs.getString(getString(R.string.PASSWORDKEY), "");
				//Cookie wird geladen
				new ForumRequestTask(this, 0).execute(cookie, password);
				retryCount++;
				/*
				 * Sollte die Anzahl der
				 * Wiederholungen erreicht sein oder der Cookie wiederhergestellt worden sein,
				 * geht es weiter
				 */
			}
			else{
				retryCount = 0;

				//Datenbankabfrage

				String[] projection = new String[] {"date"};
				// Sorted by date descending, so the first row holds the newest date.
				Cursor mCursor = getContentResolver().query(mContentProvider.pmUri,
						projection, null, null, "date DESC");



				//Überprüfung, ob es mindestens eine Nachricht in der Datenbank gibt
				if ((mCursor != null) && (mCursor.getCount() > 0)){

					//lastDate speichern (neuestes Nachrichten-Datum)

					mCursor.moveToFirst();
					lastDate = mCursor.getInt(mCursor.getColumnIndexOrThrow("date"));
				}
				if (mCursor != null) {
					mCursor.close();
				}




				Log.d(Integer.toString(lastDate),"LASTDATE");
				// A sync and the progress bar are started here only when sync-on-start is off.
				if(!syncOnStart)
				{
					setProgressVisible(true);
					requestSync();
				}
			}
		}

		//Inflation der ListView-Adapter
		userAdapter = new AvatarListAdapter(this, userNames, userIds, userDates, textSize);	    
		// A new adapter is created on each call, bound to the same shared lists, so earlier list
		// contents stay visible until a loader refills them.
		userList.setAdapter(userAdapter);

		TypedValue mTypedValue2= new TypedValue();
		getTheme().resolveAttribute(R.attr.threadTitleGoodColor, mTypedValue2, true);
		// resolveAttribute with resolveRefs true puts the resolved color value in data; good and
		// bad colors are handed to the message adapter.
		int good =  mTypedValue2.data;
		TypedValue mTypedValue = new TypedValue();
		getTheme().resolveAttribute(R.attr.threadTitleBadColor, mTypedValue, true);
		int bad =  mTypedValue.data;

		//Adapter für Nachrichtenansicht (Discussion)
		messageAdapter = new ColoredListAdapter(this, messages, messageUserDates, messageTitles, messageInOut, textSize, good, bad);	    
		messageList.setAdapter(messageAdapter);



		//UserList Touch-Event
		userList.setOnItemClickListener(new ItemClickListener(NONE, this));

		ImageView sendBtn = (ImageView) findViewById(R.id.btnSend);
		EditText editText = (EditText) findViewById(R.id.txtPostId);
		TypedValue mTypedValue3= new TypedValue();
		getTheme().resolveAttribute(R.attr.threadTitleCommentColor, mTypedValue3, true);
		Log.d("COLOR DATA", Integer.toString(mTypedValue3.data) );
		Log.d("COLOR RESOURCEID", Integer.toString(mTypedValue3.resourceId) );
		// SRC_ATOP tints the send button's opaque pixels with the comment color; the watcher
		// receives this filter.
		PorterDuffColorFilter Grey=new PorterDuffColorFilter(mTypedValue3.data, PorterDuff.Mode.SRC_ATOP);
		// The watcher of an earlier call is replaced, so each keystroke runs one.
		editText.removeTextChangedListener(textWatcher);
		textWatcher = new SearchTextWatcher(this, editText, sendBtn, Grey);
		editText.addTextChangedListener(textWatcher);

		// setOnClickListener replaces any earlier listener. After it, initLoader for id 1 creates
		// the user loader on the first call and reuses the existing loader on later calls.
		sendBtn.setOnClickListener(new SendClickListener(this, editText, sendBtn));

		//CursorLoader initialisieren
		getLoaderManager().initLoader(1, null, this);		
	}

	@Override
	public void onCredentialsEntered(String mCookie, String pw) {
		// Credentials from the dialog start a login request directly, without the retry limit that
		// loadData applies.
		cookie = mCookie;
		password = pw;
		new ForumRequestTask(this, 0).execute(cookie, password);
	}


	/**
	 * Manual and expedited extras ask the sync framework to run this sync now for the account
	 * derived from cookie, rather than waiting for its schedule.
	 */
	private void requestSync(){
		Bundle settingsBundle = new Bundle();
		settingsBundle.putBoolean(
				ContentResolver.SYNC_EXTRAS_MANUAL, true);
		settingsBundle.putBoolean(
				ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
		ContentResolver.requestSync(
				GenericAccountService.getAccount(cookie),
				"com.fenrovel.maniac.provider",
				settingsBundle);	
	}


	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		// Id 0 (NONE) selects the chosen user's messages, oldest first; id 1 selects all rows,
		// newest first, for building the user list.
		switch (id) {
		case NONE:
			//Nachrichten des ausgewählten Users
			String[] messageProjection = new String[] {"message", "date", "beautydate", "title", "inout"};
			// selectedUser is read when the loader is created, so an existing loader 0 keeps the
			// user it was built with.
			cursorLoader = new CursorLoader(this, mContentProvider.pmUri,
					messageProjection, "user=?", new String[] {String.valueOf(selectedUser)}, "date");
			break;
		case 1:
			String[] userProjection = new String[] {"user", "user_id", "beautydate", "inout"};
			cursorLoader = new CursorLoader(this, mContentProvider.pmUri,
					userProjection, null, null, "date DESC");
			break;
		}
		return cursorLoader;
	}


	@SuppressWarnings({"unchecked", "rawtypes"})
	@Override
	public void onLoadFinished(Loader loader, Object data) {
		Cursor cursor = (Cursor) data;

		// Each case clears its lists before refilling them, so repeated deliveries never duplicate
		// entries.
		switch (loader.getId()) {
		case NONE:
			messages.clear();
			messageDates.clear();
			messageUserDates.clear();
			messageTitles.clear();
			messageInOut.clear();  
			// On an empty cursor moveToFirst returns false and isAfterLast is true, so the loop
			// does not run and the lists stay empty.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {	
				messages.add(cursor.getString(cursor.getColumnIndex("message")));
				messageDates.add(cursor.getInt(cursor.getColumnIndex("date")));
				messageUserDates.add(cursor.getString(cursor.getColumnIndexOrThrow("beautydate")));
				messageTitles.add(cursor.getString(cursor.getColumnIndexOrThrow("title")));
				messageInOut.add(cursor.getInt(cursor.getColumnIndexOrThrow("inout")));
				cursor.moveToNext();	
			}
			Log.d(Integer.toString(messages.size()),Integer.toString(messageDates.size()));
			Log.d(Integer.toString(messages.size()),"MESSAGELIST\u00a0SIZE");
			messageAdapter.notifyDataSetChanged();
			break;
		case 1:
			int userId;
			userNames.clear();
			userDates.clear();
			userIds.clear();		
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				userId = cursor.getInt(cursor.getColumnIndex("user_id"));
				String user = cursor.getString(cursor.getColumnIndexOrThrow("user"));
				// Rows arrive newest first, so the first row for a name sets its date. A later row
				// for the same name replaces only the id, and only when that id is non-zero.
				// Example: rows (anna, 0) then (anna, 42) leave one entry for anna with id 42.
				if(!userNames.contains(user))
				{
					userDates.add(cursor.getString(cursor.getColumnIndex("beautydate")));
					// ADD THE VALUES TO OUR ARRAYLISTS 
					int userIdIndex = cursor.getInt(cursor.getColumnIndex("user_id"));
					userIds.add(cursor.getInt(cursor.getColumnIndex("user_id")));
					userNames.add(user);
				}
				else
					if(userId != 0)
						userIds.set(userNames.indexOf(user), userId);
				// MOVE TO THE NEXT ROW IN THE CURSOR
				cursor.moveToNext();
			}
			Log.d(Integer.toString(userNames.size()),"USERLIST\u00a0SIZE");
			userAdapter.notifyDataSetChanged();

			// With no preselected user the first, newest partner becomes selected (indexOf of
			// element 0 is 0). Otherwise the adapter finds the preselected name's position.
			if(userNames.size() > 0){
				if(!hasSelectedUser){
					selectedUser = userNames.get(0);
					userList.setItemChecked(userNames.indexOf(userNames.get(0)), true);
				}
				else
					userList.setItemChecked(userAdapter.getPosition(selectedUser), true);
				// Loader 0 is started only once at least one partner exists.
				getLoaderManager().initLoader(0, null, this);
			}


			break;

		}

	}

	@Override
	public void onLoaderReset(Loader loader) {
		// Clearing through the adapters also empties the shared lists they were built on.
		messageAdapter.clear();
		userAdapter.clear();   
	}	



	//Starten der Nachricht
	public void sendMessage(String id, String cookie, String u) {
		// Sends only when both id and u are non-empty; a null id or u throws NullPointerException
		// at equals.
		Log.d(id, "USERID\u00a0SENDMESSAGE");
		Log.d("***", "COOKIE\u00a0SENDMESSAGE");
		Log.d(u, "MESSAGE\u00a0SENDMESSAGE");
		//Überprüfung, ob eine Nachricht eingegeben wurde
		if(!id.equals("") && !u.equals("")){
			new ForumRequestTask(this, 1).execute(id, cookie, u);
		}
	}	

	//Erzeugt aus den Schlüssel-Wert-Paaren einen URL-kodierten Query-String
	public static String buildQueryString(Pm pm, ArrayList<AbstractMap.SimpleEntry<String,String>> params) throws UnsupportedEncodingException {
		// Pairs are joined in list order with "&" and each key and value is encoded as UTF-8 form
		// data. Example: [("a","x y"),("b","1&2")] gives "a=x+y&b=1%262". An empty list gives "",
		// and a null key or value makes URLEncoder throw NullPointerException.
		StringBuilder result = new StringBuilder();
		boolean first = true;
		for (AbstractMap.SimpleEntry<String,String> pair : params) {
			if (first)
				first = false;
			else
				result.append("&");
			result.append(URLEncoder.encode(pair.getKey(), "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}
		return result.toString();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pm, menu);
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		int id = item.getItemId();
		switch(id)
		{
		// Refresh shows the login dialog when not logged in and otherwise reruns loadData.
		case R.id.refresh:
			if(!loggedIn){
				LoginDialogFragment loginDialog = new LoginDialogFragment();
				loginDialog.showLoginDialog(fragmentManager);
				Log.d("PMTEST", "HASNOLOGIN");
			}
			else
				loadData();
			return true;
		case android.R.id.home:
			// The home button toggles the sliding pane between open and closed.
			if (slidingPane.isOpen()) {
				slidingPane.closePane();
			} else {
				slidingPane.openPane();
			}
			return true;	
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	
	@Override
	public void onBackPressed() {
		
		// Each press creates a new Handler and posts a reset of the counter after 1000 ms.
		handler = new Handler();
		backPressCount++;
		handler.postDelayed(new Runnable() {
		    @Override 
		    public void run() {
		        // Zähler nach einer Sekunde zurücksetzen
		    	backPressCount = 0;
		    }
		}, 1000);
		
		// Example with a slideable, closed pane: the first press makes the count 1 and opens the
		// pane. If the pane is open or not slideable, or the count has reached 2, the activity
		// finishes.
		if(slidingPane.isSlideable() && !slidingPane.isOpen() && backPressCount < 2)
			slidingPane.openPane();
		else
			finish();
	}	

	@Override
	public void onResume() {	
		// The observer is invoked once with 0 before registering, so it runs even if no sync
		// status change arrives; it is then registered for pending and active sync changes.
		statusListener.onStatusChanged(0);
		final int mask = ContentResolver.SYNC_OBSERVER_TYPE_PENDING
				| ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE;
		statusListenerHandle = ContentResolver.addStatusChangeListener(mask, statusListener);
		super.onResume();
	}

	@Override
	public void onPause() {
		// The handle is cleared after removal so a second onPause does not remove it again.
		if (statusListenerHandle != null) {
			ContentResolver.removeStatusChangeListener(statusListenerHandle);
			statusListenerHandle = null;
		}
		super.onPause();		
	}	

	public final void setProgressVisible(Boolean showProgress){
		// Only VISIBLE and INVISIBLE are toggled; a bar in GONE state is left unchanged, and a
		// null argument fails when it is unboxed.
		if(showProgress && progressBar.getVisibility() == View.INVISIBLE) 
		{
			progressBar.setVisibility(View.VISIBLE);
		}
		else if(!showProgress && progressBar.getVisibility() == View.VISIBLE) 
		{
			progressBar.setVisibility(View.INVISIBLE);
		}
	}
}
