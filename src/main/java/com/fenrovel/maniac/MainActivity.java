/*
 * Runs the main screen of a message board reader: a sliding pane lists the threads of one board
 * beside the reply tree of the open thread and a web view showing the selected message. onCreate
 * restores the theme, the board list, the display settings and the last board, thread and message
 * ids, then builds the pane, the thread list, the board spinner and the floating buttons for the
 * chosen theme. onResume creates the fragments tagged MESSAGE, WORKER and SUBTHREAD, or takes them
 * back after recreation, and starts loaders 0, 1 and 2; their cursors come back through
 * onLoadFinished, which refills the row lists read by the adapters. Picking a message goes through
 * onMessageAction, which loads and renders it on an io thread and hands the result to a
 * PreviewSubscriber on the main thread. The board, thread and message ids are state shared by all
 * of these and are saved to the private preferences in onStop and before the restart that follows
 * the settings screen.
 */
package com.fenrovel.maniac;

import app.adapter.SelectableListAdapter;

import app.base.BaseActivity;

import fragment.FragmentManagerImpl;
import fragment.AppFragment;
import fragments.LoaderManager;
import fragment.FragmentAdder;

import layouts.PaneLayoutParams;

import lists.SwipeScrollListener;
import lists.ThreadItemAnimator;

import loaders.TabLoader;

import app.model.Record;

import panes.PaneListener;

import app.parser.BoardParser;

import app.recycler.ClickItemTouchListener;
import app.recycler.DividerDecoration;
import app.recycler.SwipeToHideTouchListener;

import app.database.RxPlugins;

import app.ui.ActionCallbackDispatcher;
import app.ui.ActionClickListener;
import app.ui.ActivityHost;
import app.ui.BoardLoaderFragment;
import app.ui.BoardRunnable;
import app.ui.ForumLoadTask;
import app.ui.ForumTask;
import app.ui.ItemMapper;
import app.ui.ItemSelectListener;
import app.ui.LongClickListener;
import app.ui.MessageUrlLoader;
import app.ui.PreviewFragment;
import app.ui.PreviewListener;
import app.ui.PreviewSubscriber;
import app.ui.ScrollClickListener;
import app.ui.TabClickListener;
import app.ui.ThreadActionListener;
import app.ui.ThreadListFragment;
import app.ui.ThreadPaneListener;
import app.adapter.ThreadListAdapter;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.fenrovel.maniac.database.mContentProvider;
import com.fenrovel.maniac.pm.Pm;
import com.fenrovel.maniac.reply.Reply;
import com.fenrovel.maniac.search.search;
import com.fenrovel.maniac.userinfo.userinfo;
import com.fenrovel.maniac.widgets.CustomSwipeToRefresh;

import io.reactivex.internal.operators.flowable.FlowableJust;
import io.reactivex.internal.operators.flowable.FlowableMap;
import io.reactivex.internal.operators.flowable.FlowableObserveOn;
import io.reactivex.internal.operators.flowable.FlowableSubscribeOn;
import io.reactivex.internal.subscriptions.SubscriptionHelper;
import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Implements the pane, thread action, host and preview callback interfaces so fragments and
 * listeners can call back into it; most state is in public fields because helper objects are
 * handed this activity.
 */
public class MainActivity extends BaseActivity implements PaneListener, ThreadActionListener, ActivityHost, PreviewListener {

    /**
     * tempBoardId is the board listed in the pane (spinner, new topic, board reload, hidden-thread
     * filter), while boardId is the board of the open message (reply, share, user info, message
     * download); they differ after picking a thread on another board until a refresh. fabMode
     * stays -1 when no floating button group is shown.
     */
    public int boardId, tempBoardId, threadId, messageId, textSize, textSizeMessage, timeoutMillis, fabMode, theme, cacheSize;
    /**
     * boardIds and boardNames are parallel: index i of one belongs to index i of the other, and
     * that index is also the spinner position.
     */
    public final ArrayList<Integer> boardIds = new ArrayList<>();
    public final ArrayList<String> boardNames = new ArrayList<>();
    /**
     * Parallel lists for the rows of the thread pane, rebuilt together by loader 0, so one
     * position reads the id, title and reply count of the same row.
     */
    public final ArrayList<Integer> threadIdList = new ArrayList<>();
    public final ArrayList<String> threadTitleList = new ArrayList<>();
    public final ArrayList<Integer> replyCounts = new ArrayList<>();
    public final ArrayList<Integer> threadTimestamps = new ArrayList<>();
    /**
     * Posts the delayed BoardRunnable jobs from onCreate and onBackPressed.
     */
    public static final Handler mainHandler = new Handler();
    public final boolean isActive = true;
    public BoardLoaderFragment workerFragment;
    public PreviewFragment messageFragment;
    public ThreadListFragment subThreadFragment;
    public FragmentManagerImpl fragmentManager;
    public ProgressBar progressBar;
    /**
     * Thread id to the reply count last stored for it, filled from loader 2 and shared with the
     * pane adapter.
     */
    public final SparseIntArray replyCountMap = new SparseIntArray();

    public int lastBoardId;
    public String messageSubject;
    public SharedPreferences prefs;
    public boolean isLoading = false;
    public boolean imagesEnabled, justifyText, newReplyNumbers, showTwoRowPane, gifsEnabled, imagesWifiOnly;
    public boolean youtubeEmbed, imagesNoBorder;
    public String lineHeight;
    // The line height preference as a CSS declaration for the message's text; "" when unset.
    public String extraCss;
    // Set when the activity was opened from a search result link.
    public boolean mSearch;
    public RecyclerView recyclerView;
    public SelectableListAdapter listAdapter;
    public SlidingPaneLayout slidingPane;
    public CustomSwipeToRefresh refreshLayout;

    public int pendingIndex = 0;
    public int pendingOffset = 0;

    /**
     * Changed only through setFullScreen; the options menu and onBackPressed read it.
     */
    public boolean fullScreen = false;
    /**
     * True when the open message is the user's own and has no reply under it; the menu then shows
     * reply_last and moves reply_item to the overflow.
     */
    public boolean replyVisible = false;
    /**
     * When set, the next onResume skips starting the loaders once and clears the flag.
     */
    public boolean returnedFromSearch = false;
    /**
     * Consumed by loader 1 in onLoadFinished to open the first message of a newly picked thread.
     */
    public boolean pendingRefresh = false;
    public boolean selectionPending = false;
    public Spinner boardSpinner;

    /**
     * Subscriber of the message currently being loaded; replaced on each new message after the old
     * one is disposed.
     */
    public PreviewSubscriber threadLoadTask;

    /**
     * Counted in onBackPressed; fewer than two presses may only open the pane, more finish the
     * activity.
     */
    public int backPressCount = 0;

    /**
     * Passed to Reply as the draft when replying to the open message.
     */
    public String draftText = "";

    /**
     * Stores replyCounts[position] as the count for the thread in the reply-count table, inserting
     * a row with tempBoardId when none exists for thread_id and updating nrofreplies otherwise.
     * position must be a valid pane row. Example: thread 47 at row 3 with 12 replies first gets a
     * new row (47, board, 12); a later call when it has 15 replies updates that row to 15.
     */
    public final void saveReplyCount(int position, int threadId) {
        // threadId is an int, so the concatenated clause holds only digits between the quotes.
        String whereClause = "thread_id= '" + threadId + "'";

        ContentResolver resolver = getContentResolver();
        Cursor threadCursor = resolver.query(
                mContentProvider.threadReplyCountsUri, null, whereClause, null, null);
        ContentValues values = new ContentValues();

        if (threadCursor.getCount() == 0) {
            values.put("thread_id", threadId);
            values.put("board_id", tempBoardId);
            values.put("nrofreplies", replyCounts.get(position));
            getContentResolver().insert(mContentProvider.threadReplyCountsUri, values);
        } else {
            values.put("nrofreplies", replyCounts.get(position));
            getContentResolver().update(mContentProvider.threadReplyCountsUri, values, whereClause, null);
        }

        Log.d("PANE ITEM TID", Integer.toString(threadId));
        Log.d("PANE ITEM BID", Integer.toString(tempBoardId));
        Log.d("PANE ITEM NOR", Integer.toString(replyCounts.get(position)));

        // Closed only after the write, since the cursor count chose between insert and update.
        threadCursor.close();
    }

    /**
     * Called when a message is opened and when a reply returns its new id; loader 1 reads these
     * rows by thread_id to show messages as read.
     */
    public final void ensureThreadRecord(int messageId, int threadId) {
        // Looks the message up in the click history and inserts it there if missing, with a
        // thread timestamp of 0.
        String messageQuery = "_id MATCH '" + messageId + "'";
        Cursor messageCursor = getContentResolver().query(mContentProvider.messageClickHistoryUri, null, messageQuery, null, null);
        if (messageCursor.getCount() == 0) {
            ContentValues messageValues = new ContentValues(3);
            messageValues.put("_id", messageId);
            messageValues.put("thread_id", threadId);
            messageValues.put("thread_timestamp", 0);
            getContentResolver().insert(mContentProvider.messageClickHistoryUri, messageValues);
        }
        messageCursor.close();
    }

    /**
     * Swaps whatever is in the container for fragment under tag, so later lookups by tag find the
     * new one.
     */
    public final void addFragment(int container, AppFragment fragment, String tag) {
        FragmentAdder fragmentTransaction = new FragmentAdder(fragmentManager);
        fragmentTransaction.replace(container, fragment, tag);
        fragmentTransaction.commit(false);
    }

    /**
     * Order matters: the theme is read and applied before super.onCreate and setContentView so the
     * inflated views and resolved attributes use it, and the board lists are filled before the
     * spinner adapter is built from them.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        // With saved state the activity is being recreated; the delayed BoardRunnable and the
        // incoming link are then skipped.
        boolean hasSavedInstanceState = savedInstanceState != null;

        // Load user preferences
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Two stores are used: the default preferences for the settings screen keys (pref_...),
        // and the private file for app state such as ids, theme and login.
        prefs = getSharedPreferences(getString(R.string.PREFERENCES_FILE), MODE_PRIVATE);

        // LOAD THEME
        int testingTheme = prefs.getInt("TESTING_MODE_THEME", -1);
        // TESTING_MODE_THEME overrides the chosen theme when it is not -1; onStop writes -1 back,
        // so an override lasts only until the activity stops.
        int loadTheme = testingTheme == -1 ? prefs.getInt("SELECTED_THEME", 6) : testingTheme;
        theme = loadTheme;

        // Without a stored board list JSON, six fixed boards are used; otherwise each parsed
        // Record gives an id and a label, in stored order.
        String boardPref = prefs.getString("MSETTINGS_BOARDLISTJSON_2", null);
        if (boardPref == null) {
            boardIds.add(1); boardNames.add("Smalltalk");
            boardIds.add(2); boardNames.add("For Sale");
            boardIds.add(4); boardNames.add("Retro'n'Tech");
            boardIds.add(6); boardNames.add("OT");
            boardIds.add(26); boardNames.add("Filme & Serien");
            boardIds.add(8); boardNames.add("Online-Gaming");
        } else {
            for (Record b : (ArrayList<Record>) BoardParser.fromJson(boardPref)) {
                boardIds.add(b.number);
                boardNames.add(b.label);
            }
        }

        // Scheduled only on a fresh start, 2000 ms after onCreate.
        if (savedInstanceState == null)
        mainHandler.postDelayed(new BoardRunnable(this, 0), 2000);

        setTheme(app.theme.ThemeStyles.styleOf(theme));
        super.onCreate(savedInstanceState);

        // Set main layout
        setContentView(R.layout.activity_main);

        // Read display settings
        imagesEnabled = sharedPref.getBoolean("pref_images", true);
        justifyText = sharedPref.getBoolean("pref_justify", false);
        newReplyNumbers = sharedPref.getBoolean("pref_new_replynr", false);
        // These preference strings are parsed with Integer.parseInt, so a stored value that is not
        // a whole number throws here.
        textSize = Integer.parseInt(sharedPref.getString("pref_textsize", "2"));
        textSizeMessage = Integer.parseInt(sharedPref.getString("pref_textsize_message", "14"));
        // The default is a single space, which trims to empty, so extraCss stays "". Example:
        // "1.5" gives "line-height: 1.5;".
        lineHeight = sharedPref.getString("pref_lineheight", " ");
        extraCss = lineHeight.trim().isEmpty() ? "" : "line-height: " + lineHeight.trim() + ";";
        showTwoRowPane = sharedPref.getBoolean("pref_show_2_row_pane", false);
        gifsEnabled = sharedPref.getBoolean("pref_gifs", true);
        imagesWifiOnly = sharedPref.getBoolean("pref_img_wifi_only", false);
        sharedPref.getBoolean("pref_gif_wifi_only", true);
        imagesNoBorder = sharedPref.getBoolean("pref_img_no_border", true);
        timeoutMillis = Integer.parseInt(sharedPref.getString("pref_timeout_time", "5000"));
        youtubeEmbed = sharedPref.getBoolean("pref_youtube_embed", false);
        cacheSize = Integer.parseInt(sharedPref.getString("pref_cache_size", "1000"));
        boolean openWithPane = sharedPref.getBoolean("pref_open_with_pane", true);

        // Theme-specific toolbar and floating buttons
        fabMode = -1;

        // Themes 0 and 2 show the toolbar layout, theme 1 leaves it as laid out, and every other
        // theme may show one floating button group chosen by pref_fab_function 0 to 4; other
        // values show none.
        switch (theme) {
            case 0:
                findViewById(R.id.tool_bar_layout).setVisibility(View.VISIBLE);
                break;
            case 1:
                break;
            case 2:
                findViewById(R.id.tool_bar_layout).setVisibility(View.VISIBLE);
                break;
            default:
                if (sharedPref.getBoolean("pref_fab_enable", true)) {
                    fabMode = Integer.parseInt(sharedPref.getString("pref_fab_function", "0"));
                    switch (fabMode) {
                        case 0: findViewById(R.id.multiple_actions_down).setVisibility(View.VISIBLE);
                            break;
                        case 1: findViewById(R.id.scroll_up_button).setVisibility(View.VISIBLE);
                            findViewById(R.id.scroll_down_button).setVisibility(View.VISIBLE);
                            break;
                        case 2: findViewById(R.id.reload_fab).setVisibility(View.VISIBLE);
                            break;
                        case 3: findViewById(R.id.fab).setVisibility(View.VISIBLE);
                            break;
                        case 4: findViewById(R.id.board_button).setVisibility(View.VISIBLE);
                            break;
                    }
                }
                break;
        }
        Log.d("MATERIAL MODE", Integer.toString(fabMode));

        // Get the full display width
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int widthPixels = metrics.widthPixels;

        // Pane width fractions kept as strings because the pane size preferences are stored as
        // strings and parsed below.
        String screenSizeCheckPortMin = "0.33";
        String screenSizeCheckPortMax = "0.9";
        String screenSizeCheckLandMin = "0.26";
        String screenSizeCheckLandMax = "0.6";

        // Set the pane width depending on user preferences and screen size
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        int mPaneSize;
        int currentOrientation = getResources().getConfiguration().orientation;

        // Defaults depend on width in dp. Example: landscape 1920 px at density 2 is 960 dp, over
        // 700, so "0.26" gives 499 px; portrait 1080 px at density 3 is 360 dp, not over 600, so
        // "0.9" gives about 972 px.
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            String defaultSize = dpWidth > 700 ? screenSizeCheckLandMin : screenSizeCheckLandMax;
            float sizeFactor = Float.parseFloat(sharedPref.getString("pref_pane_size_landscape", defaultSize));
            mPaneSize = (int) (widthPixels * sizeFactor);
        } else {
            // The leading space is harmless because Float.parseFloat ignores surrounding
            // whitespace.
            String defaultSize = dpWidth > 600 ? " " + screenSizeCheckPortMin : screenSizeCheckPortMax;
            float sizeFactor = Float.parseFloat(sharedPref.getString("pref_pane_size_portrait", defaultSize));
            mPaneSize = (int) (widthPixels * sizeFactor);
        }

        // Gives the pane container the computed width in pixels.
        findViewById(R.id.swipe_container).setLayoutParams(new PaneLayoutParams(mPaneSize));

        progressBar = (ProgressBar) findViewById(R.id.toolbar_progress_bar);

        fragmentManager = getSupportFragmentManager();

        Log.d(Boolean.toString(hasSavedInstanceState), "hasSavedInstanceState");

        // Create the threads pane
        slidingPane = (SlidingPaneLayout) findViewById(R.id.pane);
        // Theme 8 gets no pane shadow
        if (theme != 8) slidingPane.setShadowResourceLeft(R.drawable.shadow);
        slidingPane.setParallaxDistance(60);
        slidingPane.setSliderFadeColor(getResources().getColor(android.R.color.transparent));
        // The pane starts open unless pref_open_with_pane is off.
        if (openWithPane) slidingPane.openPane();

        // Create recyclerview
        recyclerView = (RecyclerView) findViewById(R.id.recyclerviewtest);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new ThreadItemAnimator());
        recyclerView.setHasFixedSize(true);

        if (sharedPref.getBoolean("pref_seperator_line", false))
            recyclerView.addItemDecoration(new DividerDecoration((Context) this));

        // Swipe and tap gestures on the pane list each report to their own ThreadPaneListener on
        // this activity; the scroll listener is given the swipe listener.
        SwipeToHideTouchListener swipeToHideTouchListener =
                new SwipeToHideTouchListener(recyclerView, new ThreadPaneListener(this));
        recyclerView.setOnTouchListener(swipeToHideTouchListener);
        recyclerView.addOnScrollListener(new SwipeScrollListener(swipeToHideTouchListener, 1));

        ClickItemTouchListener touchListener =
                new ClickItemTouchListener(recyclerView, new ThreadPaneListener(this));
        recyclerView.addOnItemTouchListener(touchListener);

        // Listen for swipes
        refreshLayout = (CustomSwipeToRefresh) findViewById(R.id.swipe_container);
        refreshLayout.setSize(0);
        TypedValue ringColor = new TypedValue();
        // The refresh ring takes its single colour from the theme's mRingColor attribute.
        getTheme().resolveAttribute(R.attr.mRingColor, ringColor, true);
        refreshLayout.setColorSchemeColors(new int[]{ringColor.data});
        refreshLayout.setOnRefreshListener(new ThreadPaneListener(this));

        // Get the actionbar height for swipe-to-refresh spinner positioning
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());

        // Show the toolbar if the theme asks for it
        TypedValue tabBackground = new TypedValue();
        getTheme().resolveAttribute(R.attr.mTabBackground, tabBackground, true);
        // A theme can force the toolbar visible by setting mTabBackground to 1, on top of the
        // theme switch above.
        if (tabBackground.data == 1) findViewById(R.id.tool_bar_layout).setVisibility(View.VISIBLE);

        // The refresh ring starts one action bar height above the container and ends at its top.
        // Example: 56 dp at density 3 gives a start of -168 px.
        refreshLayout.setProgressViewOffset(false, -actionBarHeight, 0);

        // Logged-in users: start sync with the stored user name
        if (prefs.getBoolean(getString(R.string.PF_ENABLED), false)) {
            // Only with PF_ENABLED set; the stored user name and the sync-on-start setting are
            // passed along.
            RxPlugins.start(this, sharedPref.getBoolean("pref_sync_on_start", false),
                    prefs.getString(getString(R.string.PREF_USERNAME), ""));
        }

        // Check if launched from intent
        Intent sCreateIntent = getIntent();
        Uri sCreateUri = sCreateIntent.getData();

        // A link is handled only on a fresh start: ForumLoadTask gets the URI string, and the ids
        // are not read from preferences in that path, so they keep their default 0 unless the task
        // sets them.
        if (sCreateUri != null && !hasSavedInstanceState) {
            String incomingData = sCreateUri.toString();
            Log.d("FROM INTENT", incomingData);
            new ForumLoadTask(this, 0).execute(incomingData);

        } else {
            // Restores the ids saved by onStop or before the settings restart.
            threadId = prefs.getInt(getString(R.string.PREF_THREAD_ID), 47512);
            messageId = prefs.getInt(getString(R.string.PREF_MESSAGE_ID), 525689);
            boardId = prefs.getInt(getString(R.string.PREF_BOARD_ID), 1);
            tempBoardId = prefs.getInt(getString(R.string.PREF_TEMP_BOARD_ID), 1);
            // The board the pane was last loaded with; 0 until a board has been loaded.
            lastBoardId = prefs.getInt(getString(R.string.PREF_LAST_BOARD_ID), 0);
        }

        Log.d("LOADING TEST ONCREATE", Boolean.toString(hasSavedInstanceState == false));

        // Spinner or click listener on items
        ItemSelectListener onItemSelectedListener = new ItemSelectListener(0, this);
        ArrayAdapter<String> spinnerArrayAdapter =
                new ArrayAdapter<>(this, R.layout.toolbar_spinner_item, boardNames);

        // Initialize toolbar and spinner
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(myToolbar);
        boardSpinner = (Spinner) findViewById(R.id.spinner);
        boardSpinner.setAdapter(spinnerArrayAdapter);
        boardSpinner.setOnItemSelectedListener(onItemSelectedListener);
        // The spinner position is looked up by board id because positions follow the order of
        // boardIds.
        boardSpinner.setSelection(boardIds.indexOf(tempBoardId));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        // Themes 0 to 2 have no floating buttons, so there is nothing left to wire.
        if (theme == 0 || theme == 1 || theme == 2) return;

        // Each case wires the views made visible for the same fabMode earlier; the number given to
        // each listener picks its action.
        switch (fabMode) {
            case 0: // CLASSIC TAP ACTIONS
                final FloatingActionsMenu actionsMenu = (FloatingActionsMenu) findViewById(R.id.multiple_actions_down);
                final View previousFab = (ImageView) findViewById(R.id.previous_fab);
                final View nextFab = (ImageView) findViewById(R.id.next_fab);
                final View refreshFab = (ImageView) findViewById(R.id.refresh_fab);
                final View refreshFab2 = (ImageView) findViewById(R.id.refresh_fab2);
                final View settingsFab = (ImageView) findViewById(R.id.settings_fab);
                final View settingsFab2 = (ImageView) findViewById(R.id.settings_fab2);
                previousFab.setOnClickListener(new TabClickListener(this, actionsMenu, 2));
                nextFab.setOnClickListener(new TabClickListener(this, actionsMenu, 3));
                refreshFab.setOnClickListener(new TabClickListener(this, actionsMenu, 4));
                refreshFab2.setOnClickListener(new TabClickListener(this, actionsMenu, 5));
                settingsFab.setOnClickListener(new TabClickListener(this, actionsMenu, 0));
                settingsFab2.setOnClickListener(new TabClickListener(this, actionsMenu, 1));
                break;
            case 1: // SCROLL UP AND DOWN
                final View mScrollUpFab = (ImageView) findViewById(R.id.scroll_up_button);
                final View mScrollDownFab = (ImageView) findViewById(R.id.scroll_down_button);
                mScrollUpFab.setOnClickListener(new ScrollClickListener(this, mScrollUpFab, 0));
                mScrollDownFab.setOnClickListener(new ScrollClickListener(this, mScrollDownFab, 1));
                // The scroll-down button also has a long-click action.
                mScrollDownFab.setOnLongClickListener(new LongClickListener(0, this));
                break;
            case 2: // RELOAD THREADS
                final View reload_fab = (ImageView) findViewById(R.id.reload_fab);
                final View reload_fab2 = (ImageView) findViewById(R.id.reload_material);
                reload_fab.setOnClickListener(new ActionClickListener(this, 0));
                reload_fab2.setOnClickListener(new ActionClickListener(this, 1));
                break;
            case 3:
                final View fabButton = (ImageView) findViewById(R.id.fab);
                final View fabButton2 = (ImageView) findViewById(R.id.fab2);
                fabButton.setOnClickListener(new ActionClickListener(this, 2));
                fabButton2.setOnClickListener(new ActionClickListener(this, 3));
                break;
            case 4: // CHANGE BOARD
                final View boardSwitchButton = (ImageView) findViewById(R.id.board_button);
                boardSwitchButton.setOnClickListener(new ActionClickListener(this, 4));
                break;
            default:
                break;
        }

    }

    // Set up fragments and (re)start loaders
    @Override
    public final void onResume() {
        super.onResume();

        boolean isOnline = isOnline();

        // Current state for fragments created now; a fragment found again by tag keeps the
        // arguments it was created with.
        Bundle fromMain = new Bundle();
        fromMain.putInt(getString(R.string.PREF_BOARD_ID), boardId);
        fromMain.putInt("tempBoard", tempBoardId);
        fromMain.putInt(getString(R.string.PREF_THREAD_ID), threadId);
        fromMain.putInt(getString(R.string.PREF_THEME_ID), theme);
        fromMain.putInt(getString(R.string.PREF_TEXT_SIZE), textSize);
        fromMain.putInt("textSizeMessage", textSizeMessage);
        fromMain.putInt(getString(R.string.PREF_TIMEOUT), timeoutMillis);
        fromMain.putBoolean(getString(R.string.PREF_IS_ONLINE), isOnline);

        // Fragments survive recreation under their tags, so each is created only when its tag is
        // missing and otherwise taken back into the field.
        if (fragmentManager.findFragmentByTag("MESSAGE") == null) {
            messageFragment = new PreviewFragment();
            messageFragment.setArguments(fromMain);
            addFragment(R.id.threadMessageFragment, messageFragment, "MESSAGE");
        } else {
            messageFragment = (PreviewFragment) fragmentManager.findFragmentByTag("MESSAGE");
            messageFragment.skipLoad = isOnline;
        }

        if (fragmentManager.findFragmentByTag("WORKER") == null) {
            workerFragment = new BoardLoaderFragment();
            workerFragment.setArguments(fromMain);
            FragmentAdder fragmentTransaction = new FragmentAdder(fragmentManager);
            // The worker fragment is added, not swapped in, with container id 0.
            fragmentTransaction.add(0, workerFragment, "WORKER", 1);
            fragmentTransaction.commit(false);
        } else {
            workerFragment = (BoardLoaderFragment) fragmentManager.findFragmentByTag("WORKER");
            if (!isOnline) setProgressVisible(false);
        }

        if (fragmentManager.findFragmentByTag("SUBTHREAD") == null) {
            fromMain.putInt(getString(R.string.PREF_TEXT_SIZE), textSize);
            subThreadFragment = new ThreadListFragment();
            subThreadFragment.setArguments(fromMain);
            addFragment(R.id.threadPreviewFragment, subThreadFragment, "SUBTHREAD");
        } else {
            subThreadFragment = (ThreadListFragment) fragmentManager.findFragmentByTag("SUBTHREAD");
        }

        // Loader ids 0, 1 and 2 match the cases of createThreadLoader and onLoadFinished.
        if (!returnedFromSearch) {
            Log.d("INTENT", "AFTER SEARCH");
            LoaderManager.getInstance(this).initLoader(0, this);
            LoaderManager.getInstance(this).initLoader(1, this);
            LoaderManager.getInstance(this).initLoader(2, this);
        } else {
            returnedFromSearch = false;
        }
    }

    /**
     * True only when a connectivity manager exists and its active network is connected or
     * connecting; a missing manager or no active network gives false. Replies, search, refresh and
     * message loading all check it first.
     */
    public final boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        boolean online = false;
        if (cm != null) {
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                online = true;
            }
        }
        return online;
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Exactly one of the two reply items sits on the action bar at a time.
        if (replyVisible) {
            menu.findItem(R.id.reply_last).setVisible(true);
            menu.findItem(R.id.reply_item).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        } else {
            menu.findItem(R.id.reply_last).setVisible(false);
            menu.findItem(R.id.reply_item).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        // Exactly one of the enter and exit full screen items is visible, matching fullScreen.
        if (!fullScreen) {
            menu.findItem(R.id.full_screen_item).setVisible(true);
            menu.findItem(R.id.exit_screen_item).setVisible(false);
        } else {
            menu.findItem(R.id.full_screen_item).setVisible(false);
            menu.findItem(R.id.exit_screen_item).setVisible(true);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Request codes line up with onActivityResult: 0 settings, 1 reply, 2 new topic, 3
            // reply to own message, 5 search; the reply flag passed to Reply equals the request
            // code. The message id goes as a String.
            case R.id.reply_last:
                if (isOnline()) {
                    Intent NewReply = new Intent(this, Reply.class);
                    NewReply.putExtra(getString(R.string.PREF_BOARD_ID), boardId);
                    NewReply.putExtra(getString(R.string.PREF_MESSAGE_ID), Integer.toString(messageId));
                    NewReply.putExtra(getString(R.string.PREF_MESSAGE_SUBJECT), messageSubject);
                    NewReply.putExtra(getString(R.string.PREF_DRAFT_MESSAGE), draftText);
                    NewReply.putExtra(getString(R.string.PREF_REPLY_FLAG), 3);
                    startActivityForResult(NewReply, 3);
                } else {
                    Toast.makeText(this, getString(R.string.toast_no_internet) + " (E25)", Toast.LENGTH_LONG).show();
                }
                return true;
            case R.id.reply_item:
                if (isOnline()) {
                    Intent lastReply = new Intent(this, Reply.class);
                    lastReply.putExtra(getString(R.string.PREF_BOARD_ID), boardId);
                    lastReply.putExtra(getString(R.string.PREF_MESSAGE_ID), Integer.toString(messageId));
                    lastReply.putExtra(getString(R.string.PREF_MESSAGE_SUBJECT), messageSubject);
                    lastReply.putExtra(getString(R.string.PREF_DRAFT_MESSAGE), draftText);
                    lastReply.putExtra(getString(R.string.PREF_REPLY_FLAG), 1);
                    startActivityForResult(lastReply, 1);
                } else {
                    Toast.makeText(this, getString(R.string.toast_no_internet) + " (E24)", Toast.LENGTH_LONG).show();
                }

                return true;
            case R.id.new_item:
                if (isOnline()) {
                    // A new topic goes to the listed board tempBoardId, with message id "0" and an
                    // empty subject and draft.
                    Intent lastReply = new Intent(this, Reply.class);
                    lastReply.putExtra(getString(R.string.PREF_BOARD_ID), tempBoardId);
                    lastReply.putExtra(getString(R.string.PREF_MESSAGE_ID), "0");
                    lastReply.putExtra(getString(R.string.PREF_MESSAGE_SUBJECT), "");
                    lastReply.putExtra(getString(R.string.PREF_DRAFT_MESSAGE), "");
                    lastReply.putExtra(getString(R.string.PREF_REPLY_FLAG), 2);
                    startActivityForResult(lastReply, 2);
                } else {
                    Toast.makeText(this, getString(R.string.toast_no_internet) + " (E25)", Toast.LENGTH_LONG).show();
                }

                return true;
            case R.id.refresh_threads_item:
                refreshThreads();
                return true;
            case R.id.search_item:
                if (isOnline()) {
                    Intent searchIt = new Intent(this, search.class);
                    startActivityForResult(searchIt, 5);

                } else {
                    Toast.makeText(this, getString(R.string.toast_no_internet) + " (E26)", Toast.LENGTH_LONG).show();
                }
                return true;
            case R.id.full_screen_item:
                if (!fullScreen) setFullScreen(true);
                return true;
            case R.id.exit_screen_item:
                if (fullScreen) setFullScreen(false);
                return true;
            case R.id.menu_settings:
                Intent settingsIntent = new Intent(MainActivity.this, SettingsActivity.class);
                startActivityForResult(settingsIntent, 0);
                return true;
            case R.id.reple_pm_item:
                // Started without a result, so nothing refreshes on return.
                Intent pmIntent = new Intent(MainActivity.this, Pm.class);
                startActivity(pmIntent);
                return true;
            case android.R.id.home:
                // The home button toggles the pane.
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
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("RESULT REQUEST CODE", Integer.toString(requestCode));

        switch (requestCode) {
            // Saves the ids with commit, which writes before returning, then restarts the activity
            // so onCreate reads them back together with the changed settings.
            case 0: // if coming back from settings
                SharedPreferences.Editor edit = prefs.edit();
                edit.putInt(getString(R.string.PREF_THREAD_ID), threadId);
                edit.putInt(getString(R.string.PREF_MESSAGE_ID), messageId);
                edit.putInt(getString(R.string.PREF_LAST_BOARD_ID), lastBoardId);
                edit.putInt(getString(R.string.PREF_TEMP_BOARD_ID), tempBoardId);
                edit.putInt(getString(R.string.PREF_BOARD_ID), boardId);
                edit.commit();
                Intent intent = getIntent();
                finish();
                startActivity(intent);
                break;
            case 1:
            case 2:
                // Both reply and new topic end here; with RESULT_OK the returned intent must be
                // present, since its extra is read without a null check.
                if (resultCode == RESULT_OK) { // after replying to a topic or creating new topic
                    Log.d("NOT TEST", "OK");

                    // When mail notification is on, ForumTask runs on the worker fragment with the
                    // stored user name and password.
                    if (prefs.getBoolean("pref_mail_notification", false)) {
                        BoardLoaderFragment workerFragment = this.workerFragment;
                        String mUsername = prefs.getString(getString(R.string.PREF_USERNAME), "");
                        String mPassword = prefs.getString(getString(R.string.PREF_PASSWORD), "");
                        new ForumTask(workerFragment, 0).execute(new String[]{mUsername, mPassword});
                    }

                    // 0 means no id came back; otherwise the new message is recorded for the open
                    // thread so it shows as read after the refresh.
                    int returnedID = data.getIntExtra(getString(R.string.PREF_RETURNED_MESSAGE_ID), 0);
                    if (returnedID != 0) ensureThreadRecord(returnedID, threadId);
                    refreshThreads();
                }
                break;
            case 3:
                if (resultCode == RESULT_OK) {
                    refreshThreads();
                }
                break;
            case 5: // back from thread search
                if (resultCode == RESULT_OK) {
                    // A search hit moves both boards to the found board and sets thread and
                    // message; a missing extra gives 0. refreshThreads then loads that board.
                    tempBoardId = boardId = data.getIntExtra("mBoardId", 0);
                    threadId = data.getIntExtra("mThreadId", 0);
                    messageId = data.getIntExtra("mMessageId", 0);

                    refreshThreads();
                }
                break;
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("NEEDSTOGOBACK", 0);

    }

    @Override
    public final void onStop() {
        super.onStop();

        Log.d("PANE CLICK TEMPBOARD", Integer.toString(tempBoardId));
        Log.d("PANE CLICK BOARD", Integer.toString(boardId));

        // The same ids as the settings path, written with apply; onCreate reads them back on the
        // next start.
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(getString(R.string.PREF_THREAD_ID), threadId);
        edit.putInt(getString(R.string.PREF_MESSAGE_ID), messageId);
        edit.putInt(getString(R.string.PREF_LAST_BOARD_ID), lastBoardId);
        edit.putInt(getString(R.string.PREF_TEMP_BOARD_ID), tempBoardId);
        edit.putInt(getString(R.string.PREF_BOARD_ID), boardId);
        // Ends any theme override set through TESTING_MODE_THEME.
        edit.putInt("TESTING_MODE_THEME", -1);
        edit.apply();
    }

    // Opens a GET connection using the configured timeout
    public static InputStream openStream(MainActivity activity, URL url) throws IOException {
        // The read timeout is timeoutMillis and the connect timeout 2000 ms longer; with the
        // default 5000 that is 5000 and 7000 ms. getInputStream throws IOException on connection
        // failure or an error status, and the caller owns and must close the returned stream.
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setReadTimeout(activity.timeoutMillis);
        connection.setConnectTimeout(activity.timeoutMillis + 2000);
        connection.setRequestMethod("GET");
        connection.setDoInput(true);
        connection.connect();
        return connection.getInputStream();
    }

    @Override
    public final void onDestroy() {

        // The preview's web view is destroyed here only when video embedding is on.
        if (youtubeEmbed && messageFragment != null) {
            messageFragment.webView.destroy();
        }

        super.onDestroy();
    }

    /**
     * Full screen hides the toolbar and the reply list so the message fills the screen. Leaving it
     * shows the toolbar for themes 0 and 2 and makes it INVISIBLE, still taking space, for all
     * others. In fab mode 3 the two fabs swap so that only one shows. The menu is rebuilt to swap
     * the full screen items.
     */
    public final void setFullScreen(boolean onoff) {
        // Get views to be opened / closed on fullscreen
        View toolbar = findViewById(R.id.tool_bar_layout);
        View tab;
        tab = (FrameLayout) findViewById(R.id.threadPreviewFragment);

        Log.d("MTHEME", Integer.toString(theme));
        if (onoff) {
            toolbar.setVisibility(View.GONE);
            tab.setVisibility(View.GONE);
            if (theme != 0 && theme != 1 && theme != 2
            && fabMode == 3) {
                findViewById(R.id.fab).setVisibility(View.GONE);
                findViewById(R.id.fab2).setVisibility(View.VISIBLE);
            }
            fullScreen = true;
        } else {
            if (theme != 0 && theme != 2) {
                toolbar.setVisibility(View.INVISIBLE);
            } else {
                toolbar.setVisibility(View.VISIBLE);
                Log.d("THEME = BLACK", "TRUE");
            }
            tab.setVisibility(View.VISIBLE);
            if (theme != 0 && theme != 1 && theme != 2
            && fabMode == 3) {
                findViewById(R.id.fab).setVisibility(View.VISIBLE);
                findViewById(R.id.fab2).setVisibility(View.GONE);
            }
            fullScreen = false;
        }

        invalidateOptionsMenu();
    }

    /**
     * Changes only between VISIBLE and INVISIBLE; a bar in any other state is left alone.
     */
    public final void setProgressVisible(boolean visible) {
        if (visible && progressBar.getVisibility() == View.INVISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        } else if (!visible && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stopping also stops the reply list's own refresh ring, so subThreadFragment must exist by
     * then.
     */
    public final void setRefreshing(boolean refreshing) {
        if (refreshLayout != null) {
            if (refreshing) {
                refreshLayout.setRefreshing(true);
            } else {
                refreshLayout.setRefreshing(false);
                subThreadFragment.swipeRefresh.setRefreshing(false);
            }
        }
    }

    /**
     * Id 1 loads the reply list of the open thread, id 2 all stored reply counts, and any other id
     * the thread rows ordered by tempsortorder; onLoadFinished reads exactly these column names.
     */
    public final TabLoader createThreadLoader(int id) {
        String[] projection;
        String sortOrder;
        Uri mStateUri;

        switch (id) {
            case 1:
                projection = new String[]{
                        "_id",
                        "m_subject",
                        "threadid",
                        "m_tstmp",
                        "m_usernickname"
                };

                sortOrder = null;

                Log.d("SUBS", "ONLOADSTARTED");
                return new TabLoader(this, mContentProvider.subthreadsUri, projection, sortOrder);

            case 2:
                projection = null;
                sortOrder = null;

                return new TabLoader(this, mContentProvider.threadReplyCountsUri, projection, sortOrder);
            default:
                mStateUri = mContentProvider.threadsUri;
                projection = new String[]{
                        "threadid",
                        "m_subject",
                        "nrofreplies"
                };

                sortOrder = "tempsortorder";
                Log.d("ADAPTER", "ONLOADSTARTED");
                return new TabLoader(this, mStateUri, projection, sortOrder);
        }
    }

    /**
     * Loader 0 fills the thread pane (leaving out the threads hidden on this board), 1 the reply
     * list of the open thread and 2 the read reply counts that tell new replies apart.
     */
    @Override
    public final void onLoadFinished(TabLoader loader, Cursor data) {
        // The loader id is found by looking the loader up among the manager's loaders.
        LoaderManager loaderManager = LoaderManager.getInstance(this);
        int id = loaderManager.loaders.keyAt(loaderManager.loaders.indexOfValue(loader));
        // Rewinds so each moveToNext loop below starts at the first row, even if the cursor was
        // read before.
        data.moveToPosition(-1);
        TypedValue typedValue = new TypedValue();
        switch (id) {
            case 1:
                if (subThreadFragment == null)
                    subThreadFragment = (ThreadListFragment) fragmentManager.findFragmentByTag("SUBTHREAD");
                if (subThreadFragment == null) return;
                // The four reply lists are cleared and refilled in place so index i still means
                // the same message in all of them.
                subThreadFragment.names.clear();
                subThreadFragment.usernames.clear();
                subThreadFragment.subtitles.clear();
                subThreadFragment.ids.clear();
                while (data.moveToNext()) {
                    subThreadFragment.ids.add(data.getInt(data.getColumnIndex("_id")));
                    subThreadFragment.names.add(data.getString(data.getColumnIndex("m_subject")));
                    subThreadFragment.usernames.add(data.getString(data.getColumnIndex("m_usernickname")));
                    subThreadFragment.subtitles.add(data.getString(data.getColumnIndex("m_tstmp")));
                }
                // Messages opened before are the read ones, shown in the comment colour.
                ArrayList<Integer> readMessageIds = new ArrayList<>();
                Cursor history = getContentResolver().query(mContentProvider.messageClickHistoryUri,
                        new String[]{"_id"}, "thread_id MATCH ?", new String[]{Integer.toString(threadId)}, null);
                if (history != null) {
                    while (history.moveToNext()) readMessageIds.add(history.getInt(0));
                    history.close();
                }
                // The first delivery builds the adapter with theme colours; later ones only
                // replace its read message ids and redraw.
                if (subThreadFragment.adapter == null) {
                    getTheme().resolveAttribute(R.attr.messageTextColor, typedValue, true);
                    int normalColor = typedValue.data;
                    getTheme().resolveAttribute(R.attr.threadTitleCommentColor, typedValue, true);
                    int readColor = typedValue.data;
                    getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
                    // The user's own messages get a faint accent background.
                    subThreadFragment.adapter = new ThreadListAdapter(subThreadFragment, subThreadFragment.names,
                            subThreadFragment.ids, subThreadFragment.usernames, subThreadFragment.subtitles, readMessageIds,
                            normalColor, ColorStateList.valueOf(readColor), textSize, false, subThreadFragment.userName,
                            new ColorDrawable(0x30000000 | (0xFFFFFF & typedValue.data)));
                } else {
                    subThreadFragment.adapter.readMessageIds.clear();
                    subThreadFragment.adapter.readMessageIds.addAll(readMessageIds);
                    subThreadFragment.adapter.notifyDataSetChanged();
                }
                // Attaches the adapter only when the list view exists and holds another adapter.
                if (subThreadFragment.recyclerView != null && subThreadFragment.recyclerView.getAdapter() != subThreadFragment.adapter)
                    subThreadFragment.recyclerView.setAdapter(subThreadFragment.adapter);
                // A thread just picked in the pane opens on its first message once its replies are
                // in; otherwise the current message stays selected.
                int selectedId = messageId;
                // Only when the first row already belongs to threadId. Example: thread 900 was
                // picked and the first row has threadid 900 and _id 5001, so 5001 is selected and
                // the flag cleared; if the rows still belong to the old thread the flag waits for
                // the next delivery.
                if (pendingRefresh && data.moveToFirst() && data.getInt(data.getColumnIndex("threadid")) == threadId) {
                    pendingRefresh = false;
                    selectedId = data.getInt(data.getColumnIndex("_id"));
                }
                // Selects only on a change, so a reload keeps the current selection.
                if (subThreadFragment.currentId != selectedId) subThreadFragment.selectThread(selectedId);
                break;
            case 2:
                // Rebuilt from scratch so counts of deleted rows do not linger; the pane adapter
                // is redrawn to compare them.
                replyCountMap.clear();
                while (data.moveToNext()) {
                    replyCountMap.put(data.getInt(data.getColumnIndex("thread_id")),
                            data.getInt(data.getColumnIndex("nrofreplies")));
                }
                if (listAdapter != null) listAdapter.notifyDataSetChanged();
                break;
            default:
                // Threads swiped away on this board are stored with fav_hidden 2.
                HashSet<Integer> hiddenIds = new HashSet<>();
                // All hidden rows are read and filtered here by the pane's board and fav_hidden 2;
                // indexes 0 to 2 follow the projection order.
                Cursor hidden = getContentResolver().query(mContentProvider.favHiddenUri,
                        new String[]{"thread_id", "board_id", "fav_hidden"}, null, null, null);
                if (hidden != null) {
                    while (hidden.moveToNext()) {
                        if (hidden.getInt(1) == tempBoardId && hidden.getInt(2) == 2) hiddenIds.add(hidden.getInt(0));
                    }
                    hidden.close();
                }
                // Cleared and refilled in step so a row position indexes all three lists alike, as
                // saveReplyCount expects.
                threadIdList.clear();
                threadTitleList.clear();
                replyCounts.clear();
                while (data.moveToNext()) {
                    int threadRowId = data.getInt(data.getColumnIndex("threadid"));
                    if (hiddenIds.contains(threadRowId)) continue;
                    threadIdList.add(threadRowId);
                    threadTitleList.add(data.getString(data.getColumnIndex("m_subject")));
                    replyCounts.add(data.getInt(data.getColumnIndex("nrofreplies")));
                }
                // The first delivery builds the adapter with the new-reply and comment colours
                // from the theme and the shared replyCountMap.
                if (listAdapter == null) {
                    getTheme().resolveAttribute(R.attr.threadTitleGoodColor, typedValue, true);
                    int newColor = typedValue.data;
                    getTheme().resolveAttribute(R.attr.threadTitleCommentColor, typedValue, true);
                    listAdapter = new SelectableListAdapter(threadTitleList, threadIdList, replyCounts, replyCountMap,
                            textSize, newReplyNumbers, R.layout.row_layout_pane, newColor, typedValue.data);
                    recyclerView.setAdapter(listAdapter);
                } else {
                    listAdapter.notifyDataSetChanged();
                }
                // Highlights the open thread in the pane.
                listAdapter.setSelectedKey(threadId);
                break;
        }
    }

    /**
     * The fab of fab mode 3 goes into full screen, and fab2, which replaces it there, comes back.
     */
    public final void onFullScreenClick(boolean enter) {
        setFullScreen(enter);
    }

    /**
     * Does nothing offline, without a toast. Otherwise the thread and reply loaders are marked not
     * loaded and reloaded, the progress bar is shown, and the worker reloads board tempBoardId and
     * starts its task for the open thread. lastBoardId and the spinner then follow tempBoardId.
     */
    public final void refreshThreads() {
        if (isOnline()) {
            if (LoaderManager.getInstance(this).getLoader(0) != null)  {
                TabLoader threadsLoader = LoaderManager.getInstance(this).getLoader(0);
                threadsLoader.contentLoaded = false;
                threadsLoader.reload();
            }
            if (LoaderManager.getInstance(this).getLoader(1) != null) {
                TabLoader subthreadsLoader = LoaderManager.getInstance(this).getLoader(1);
                subthreadsLoader.contentLoaded = false;
                subthreadsLoader.reload();
            }

            setProgressVisible(true);
            Log.d("MAIN_", "LOAD_THREADS_REFRESH");

            if (workerFragment != null && boardSpinner != null) {
                workerFragment.loadBoard(Integer.toString(tempBoardId));
                workerFragment.startTaskWithIds(threadId, tempBoardId);
                lastBoardId = tempBoardId;
                boardSpinner.setSelection(boardIds.indexOf(tempBoardId));
                selectionPending = true;
            }
        }
    }

    public final void onMessageAction(String text, int idOrAction, final int row) {

        // Negative values of idOrAction are action codes; any other value is taken as the
        // id of the message to show.
        switch (idOrAction) {
            case -1: // search
                // Stops the preview's loading before leaving for search; the search text goes to
                // search and its result comes back under request code 5.
                messageFragment.webView.stopLoading();
                Intent searchIt = new Intent(MainActivity.this, search.class);
                searchIt.putExtra(getString(R.string.search_string), text);
                startActivityForResult(searchIt, 5);
                break;
            // text is the message id placed in the shared text; the subject is the trimmed title
            // at row.
            case -2: // share
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // row indexes the thread list rows here too, so it must be a valid row
                // for the share subject.
                intent.putExtra(Intent.EXTRA_SUBJECT, subThreadFragment.names.get(row).trim());
                intent.putExtra(Intent.EXTRA_TEXT, "https://maniac-forum.de/forum/pxmboard.php?mode=message&brdid=" + boardId +"&msgid=" + text);
                startActivity(Intent.createChooser(intent, subThreadFragment.names.get(row).trim()));
                break;
            case -3:
                // ForumLoadTask(1) gets the message's board and text.
                new ForumLoadTask(this, 1).execute(Integer.toString(boardId), text);
                break;
            case -4: // user info
                // text is passed as the title extra of the user info screen.
                Intent userInfoIntent = new Intent(this, userinfo.class);
                userInfoIntent.putExtra("board", Integer.toString(boardId));
                userInfoIntent.putExtra("title", text);
                startActivity(userInfoIntent);
                break;
            default: // show selected topic message
                Log.d("mCurrentMsgID STEP 1", Integer.toString(messageId));
                // row is the index in the thread list; -1 means no row, and then
                // nothing happens.
                if (row != -1) {
                    // messageId and the subject are set before loading so replies target the new
                    // message even while it still loads.
                    messageId = idOrAction;
                    Log.d("mCurrentMsgID STEP 2", Integer.toString(idOrAction));

                    this.messageSubject = text;

                    // A missing preview fragment is created again; an existing one stops its
                    // current page first.
                    if (fragmentManager.findFragmentByTag("MESSAGE") == null) {
                        messageFragment = new PreviewFragment();
                        addFragment(R.id.threadMessageFragment, messageFragment, "MESSAGE");
                    } else {
                        messageFragment = (PreviewFragment) fragmentManager.findFragmentByTag("MESSAGE");
                        messageFragment.webView.stopLoading();
                    }

                    if (subThreadFragment == null)
                        subThreadFragment = (ThreadListFragment) fragmentManager.findFragmentByTag("SUBTHREAD");

                    if (isOnline()) {
                        // The message is marked read in the adapter and the history right away,
                        // before its text arrives.
                        if (!subThreadFragment.adapter.readMessageIds.contains(messageId)) {
                            subThreadFragment.adapter.readMessageIds.add(messageId);
                            subThreadFragment.adapter.notifyItemChanged(row);
                        }

                        ensureThreadRecord(idOrAction, threadId);

                        // A load that was not already cancelled is disposed first so an older
                        // message cannot arrive after this one.
                        if (threadLoadTask != null && threadLoadTask.upstream.get() != SubscriptionHelper.CANCELLED)
                            threadLoadTask.dispose(); // Cancel current load

                        threadLoadTask = new PreviewSubscriber(this);

                        final int mCurrentMessageId = messageId;
                        final int messageBoardId = boardId;

                        setProgressVisible(true);

                        // Images need the images setting and, when wifi-only is on, a connected
                        // wifi network; GIFs also need the GIF setting. Example: images on,
                        // wifi-only on, mobile data only gives false for both.
                        final boolean finalImagesEnabled = imagesEnabled &&
                                (!imagesWifiOnly ||
                                        (((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
                                                .getNetworkInfo(ConnectivityManager.TYPE_WIFI)).isConnected());
                        final boolean finalGifsEnabled = imagesEnabled && gifsEnabled &&
                                (!imagesWifiOnly ||
                                        (((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
                                                .getNetworkInfo(ConnectivityManager.TYPE_WIFI)).isConnected());

                        // A third of the content width plus 20 px. Example: 1080 gives 380; before
                        // the first layout the width is 0 and this gives 20.
                        int previewWidth = (this.findViewById(android.R.id.content).getMeasuredWidth() / 3 + 20);

                        int colorPrimaryDark, colorAccent, colorPrimary;
                        TypedValue typedValue = new TypedValue();
                        getTheme().resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
                        colorPrimaryDark = typedValue.data;
                        // Theme colours become #RRGGBB text without alpha. Example: 0xFF3F51B5
                        // gives "#3F51B5".
                        String colorPrimaryDarkHex = String.format("#%06X", (0xFFFFFF & colorPrimaryDark));

                        getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
                        colorPrimary = typedValue.data;
                        String colorPrimaryHex = String.format("#%06X", (0xFFFFFF & colorPrimary));

                        getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
                        colorAccent = typedValue.data;
                        String colorAccentHex = String.format("#%06X", (0xFFFFFF & colorAccent));

                        // A new message starts at the top of the web view.
                        if (messageFragment.webView.getScrollY() != 0) {
                            messageFragment.webView.setScrollY(0);
                            messageFragment.webView.scrollTo(0, 0);
                        }

                        // Load, prepare and render the message, then deliver it to threadLoadTask
                        FlowableJust messageIdSource = new FlowableJust(mCurrentMessageId);
                        FlowableMap loadedMessage = new FlowableMap(messageIdSource, new MessageUrlLoader(messageBoardId));
                        FlowableMap mappedItems = new FlowableMap(loadedMessage,
                                new ItemMapper(this, finalImagesEnabled, finalGifsEnabled, previewWidth));
                        FlowableMap renderedMessage = new FlowableMap(mappedItems,
                                new ActionCallbackDispatcher(this, colorPrimaryDarkHex, colorPrimaryHex, colorAccentHex));
                        Scheduler backgroundScheduler = Schedulers.io();
                        ObjectHelper.requireNonNull(backgroundScheduler, "scheduler is null");
                        FlowableSubscribeOn scheduledMessage = new FlowableSubscribeOn(renderedMessage, backgroundScheduler, true);
                        Scheduler resultScheduler = AndroidSchedulers.mainThread();
                        if (resultScheduler == null) {
                            throw new NullPointerException("scheduler == null");
                        }
                        int bufferSize = Flowable.bufferSize();
                        if (bufferSize <= 0) {
                            throw new IllegalArgumentException("bufferSize > 0 required but it was " + bufferSize);
                        }
                        new FlowableObserveOn(scheduledMessage, resultScheduler, false, bufferSize).subscribe(threadLoadTask);
                    } else {
                        Toast.makeText(this, getString(R.string.toast_no_internet) + " (E22)", Toast.LENGTH_LONG).show();
                    }

                    // The open message counts as the user's own when the user is logged in and its
                    // trimmed author contains the stored user name.
                    String compareString = subThreadFragment.usernames.get(row);
                    compareString = compareString.trim();
                    if (prefs.getBoolean(getString(R.string.PF_ENABLED), false) &&
                            compareString.contains(prefs.getString(getString(R.string.PREF_USERNAME), ""))) {
                        // Titles carry leading spaces for their depth, and indexOf of the trimmed
                        // title counts them. Example: "   Re: a" is depth 3 and a next row "
                        // Re: b" depth 6, so the message already has a reply and reply_last stays
                        // hidden.
                        if (subThreadFragment.names.size() > row + 1) {
                            int currentLevel = subThreadFragment.names.get(row).indexOf(subThreadFragment.names.get(row).trim());
                            int nextLevel = subThreadFragment.names.get(row + 1).indexOf(subThreadFragment.names.get(row + 1).trim());
                            if (nextLevel > currentLevel) {
                                Log.d("MATERIAL MODE", "STEP 4");
                                replyVisible = false;
                                invalidateOptionsMenu();
                            } else {
                                // An own message with no reply under it shows reply_last, and in
                                // fab mode 2 the second reload button; the return skips the reset
                                // below.
                                replyVisible = true;
                                invalidateOptionsMenu();
                                if (theme != 0 && theme != 1 && theme != 2
                                        && fabMode == 2) {
                                    findViewById(R.id.reload_fab).setVisibility(View.INVISIBLE);
                                    findViewById(R.id.reload_material).setVisibility(View.VISIBLE);
                                }
                                return;
                            }
                        } else {
                            replyVisible = true;
                            invalidateOptionsMenu();
                            if (theme != 0 && theme != 1 && theme != 2
                                    && fabMode == 2) {
                                findViewById(R.id.reload_fab).setVisibility(View.INVISIBLE);
                                findViewById(R.id.reload_material).setVisibility(View.VISIBLE);
                            }
                            return;
                        }
                    } else {
                        Log.d("MATERIAL MODE", "STEP 5");
                        replyVisible = false;
                        invalidateOptionsMenu();
                        if (theme != 0 && theme != 1 && theme != 2
                                && fabMode == 2) {
                            Log.d("MATERIAL MODE", "STEP 6");
                        }
                    }

                    // Every path that does not end in the early returns puts the plain reload
                    // button back in fab mode 2.
                    if (theme != 0 && theme != 1 && theme != 2
                            && fabMode == 2) {
                        findViewById(R.id.reload_fab).setVisibility(View.VISIBLE);
                        findViewById(R.id.reload_material).setVisibility(View.INVISIBLE);
                    }
                }
                break;
        }
    }

    @Override
    public final void onDoubleTap() {
        // A double tap on the message (TapListener) flips full screen, so two in a row return to
        // the starting state.
        setFullScreen(!fullScreen);
    }

    @Override
    public final void onPageFinished() {
        // The preview finished rendering, so the bar shown when the load began is hidden.
        setProgressVisible(false);
    }

    /**
     * Id 2 stops the refresh rings and id 3 hides the progress bar; any id, known or not, shows
     * the toast.
     */
    public final void onLoadError(final int id) {
        switch (id) {
            case 2:
                setRefreshing(false);
                break;
            case 3:
                setProgressVisible(false);
                break;
        }
        Toast.makeText(this, getString(R.string.toast_loading_error) + " (E408)", Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onBackPressed() {
        // In full screen with the pane closed, back only leaves full screen.
        if (fullScreen && !slidingPane.isOpen()) {
            setFullScreen(false);

        } else {
            // Each other press is counted and BoardRunnable(1) is posted 800 ms later. With a
            // slideable pane that is closed, the first press opens it; once the pane is open, or
            // when the count reaches 2, the activity finishes.
            backPressCount++;
            mainHandler.postDelayed(new BoardRunnable(this, 1), 800);

            if (slidingPane.isSlideable() && !slidingPane.isOpen() && backPressCount < 2) {
                slidingPane.openPane();
            } else {
                finish();
            }
        }

    }

}
