package com.fenrovel.maniac.search;

import com.fenrovel.maniac.R;

import fragment.FragmentManagerImpl;
import fragment.FragmentAdder;

import app.ui.PreviewListener;
import app.ui.PreviewFragment;

import app.adapter.SearchResultAdapter;

import app.listeners.SearchTask;

import app.ui.search.DispatchRunnable;
import app.ui.search.QueryFragment;
import finder.SearchBarListener;
import app.ui.search.SearchCallback;
import app.ui.search.SearchResultsFragment;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.SearchRecentSuggestions;
import app.theme.ThemeStyles;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import app.base.BaseActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Activity that runs searches and shows their results
 */
public class search extends BaseActivity implements SearchCallback, SearchBarListener, PreviewListener {    

    /**
     * Constants
     */
    public static final int DEFAULT_VALUE = 0;
    
    /**
     * Preview listener callback, nothing to do here
     */
    @Override
    public final void onDoubleTap() {
    }

    /**
     * Preview listener callback, hides the progress bar
     */
    @Override
    public final void onPageFinished() {
        showProgress(false);
    }

    public SlidingPaneLayout slidingPane;
    public SearchResultAdapter adapter;
    public Spinner rangeSpinner;
    public SearchResultsFragment userFragment;
    public PreviewFragment messageFragment;
    public ProgressBar progressBar;
    public SearchTask searchTask;
    public String query = "";
    public ArrayList<String> links = null, names = null;
    public QueryFragment userWorker;
    public int selectedPosition = 0, theme, textSize;
    public RadioGroup scopeGroup;
    public boolean showSuggestions, justify, imgNoBorder;
    public FragmentManagerImpl fragmentManager;

    /**
     * A network that is still connecting also counts as available.
     */
    public final boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Called when search is requested
     *
     * @return true, the search is started here
     */
    @Override
    public final boolean onSearchRequested() {
        startSearch(null, false, new Bundle(), false);
        return true;
    }

    /**
     * Called when a new intent, e.g. a search, is delivered
     *
     * @param intent this intent may contain
     *               the search query
     */
    @Override
    public final void onNewIntent(Intent intent) {
        // handle search intents
        setIntent(intent);
        handleSearchIntent(intent);
    }

    /**
     * Runs the search carried by a search intent
     *
     * @param intent the intent holding the search query
     */
    public final void handleSearchIntent(Intent intent) {
        // Only ACTION_SEARCH intents are handled. A null or empty query is ignored.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            // get the query from the intent
            String query = intent.getStringExtra(SearchManager.QUERY);
            if (query != null) {
                if (!query.equals("")) {
                    // save the query for eventual displaying in SuggestionProvider
                    SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this, "com.fenrovel.maniac.mSuggestionsContentProvider",
                            SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
                    suggestions.saveRecentQuery(query, null);
                    if (!isNetworkAvailable()) {
                        Toast.makeText(this, getString(R.string.NETWORK_ERROR), Toast.LENGTH_LONG).show();
                    } else {
                        // If no scope button is checked, no case matches and the selection stays
                        // empty before the board number is added.
                        int mode = this.scopeGroup.getCheckedRadioButtonId();
                        int boardIndex = this.rangeSpinner.getSelectedItemPosition();
                        String selection = "";
                        switch (mode) {
                            case R.id.options_message:
                                selection = "011";
                                break;
                            case R.id.options_subjects:
                                selection = "001";
                                break;
                            case R.id.options_both:
                                selection = "100";
                                break;
                            default:
                                break;
                        }

                        // A recreated screen finds its retained worker by tag.
                        if (this.userWorker == null) {
                            this.userWorker = (QueryFragment) fragmentManager.findFragmentByTag("WORKERUSER");
                        }
                            // The spinner position picks a number that is appended to the scope
                            // code. For example, subjects at position 3 gives "001" + "26" =
                            // "00126". Any position outside 0..6 returns without searching.
                            switch (boardIndex) {
                                case 1:
                                    selection += Integer.toString(1);
                                    break;
                                case 2:
                                    selection += Integer.toString(6);
                                    break;
                                case 3:
                                    selection += Integer.toString(26);
                                    break;
                                case 4:
                                    selection += Integer.toString(8);
                                    break;
                                case 5:
                                    selection += Integer.toString(2);
                                    break;
                                case 6:
                                    selection += Integer.toString(4);
                                    break;
                                case 0:
                                    selection += "0";
                                    break;
                                default:
                                    return;
                            }
                            this.userWorker.runSearchTask(query, selection);
                    }
                }
            }
        }
    }

    /**
     * Hides or shows the progress bar
     *
     * @param showProgress true if the progress bar
     *                     should be set to visible otherwise
     *                     set it to gone
     */
    public final void showProgress(Boolean showProgress) {
        // The progress bar is looked up here on first use if it has not been assigned yet.
        if(this.progressBar == null)
            this.progressBar = (ProgressBar) findViewById(R.id.loading_spinner);
        // Hiding uses GONE, so the bar gives up its layout space.
        if (showProgress && progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        } else if (!showProgress && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Creates a stream to a webresource
     *
     * @param activity the calling activity
     * @param url      the url address to
     *                 load the stream from
     * @return The opened stream
     * @throws IOException stream couldn't be opened
     */
    public static InputStream openStream(search activity, URL url) throws IOException {
        // The caller owns the returned stream and must close it. Reads time out after 4500 ms and
        // connecting after 6000 ms, and either one surfaces as an IOException.
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setReadTimeout(4500);
        conn.setConnectTimeout(6000);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        // Starts the query
        conn.connect();
        // For an HTTP error status, getInputStream throws an IOException instead of returning a
        // stream.
        return conn.getInputStream();
    }

    /**
     * Stops the message fragment from parsing
     */
    public final void stopPreview() {
        // stop parser
        if (this.messageFragment.webView != null) {
            this.messageFragment.webView.stopLoading();
            this.messageFragment.webView.loadData("", "text/html", "utf-8");
        }
    }

    /**
     * Opens a search result: either returns it to the
     * calling activity or loads its preview
     *
     * @param result    the position of the result in the list
     * @param confirmed true to return the result to the caller
     */
    public final void openResult(int result, boolean confirmed) {
        if (confirmed) {
            String intentLink = links.get(result);
            // only if there is a valid link
            if (!intentLink.equals("")) {
                // split the link in its numeric values

                Log.d("intent\u00a0Link", intentLink);
                int threadIndex = intentLink.indexOf("&thrdid=");
                int boardIndex = intentLink.indexOf("&brdid=");
                int messageIndex = intentLink.indexOf("&msgid=");

                // The markers are fixed lengths: "&brdid=" is 7 characters, "&thrdid=" is 8 and
                // "&msgid=" is 7. The link must hold them in the order brdid, thrdid, msgid, with
                // the message id running to the end of the link. For
                // "...&brdid=6&thrdid=123&msgid=456" this gives board 6, thread 123 and message
                // 456. If a marker is missing or out of order, substring or parseInt throws.
                int boardId = Integer.parseInt(intentLink.substring(boardIndex + 7, threadIndex));
                int threadId = Integer.parseInt(intentLink.substring(threadIndex + 8, messageIndex));
                int messageId = Integer.parseInt(intentLink.substring(messageIndex + 7, intentLink.length()));
                // create return intent
                Intent intent = new Intent();
                intent.putExtra("mBoardId", boardId);
                intent.putExtra("mThreadId", threadId);
                intent.putExtra("mMessageId", messageId);
                this.setResult(RESULT_OK, intent);

            }
            // The activity finishes even for an empty link. In that case no result was set, so the
            // caller receives RESULT_CANCELED.
            finish();
        } else {
            // only if there is a valid link
            if (!links.get(result).equals("")) {
                // display message preview fragment
                if (this.searchTask != null) {
                    if (this.searchTask.getStatus() != AsyncTask.Status.FINISHED) {
                        this.searchTask.cancel(true);
                        this.searchTask = null;
                    }
                }

                if (this.messageFragment == null) {
                    this.messageFragment = (PreviewFragment) fragmentManager.findFragmentByTag("MESSAGE");
                }
                this.messageFragment.webView.stopLoading();

                if (this.userFragment == null) {
                    this.userFragment = (SearchResultsFragment) fragmentManager.findFragmentByTag("USERSEARCH");
                }

                if (isNetworkAvailable()) {
                    this.searchTask = new SearchTask(2, this);
                    this.searchTask.execute(new String[]{links.get(result), names.get(result)});
                    // selectedPosition changes only when a preview task was started. Without a
                    // network, the previous selection stays.
                    selectedPosition = result;
                }

            }
        }
    }

    /**
     * Sets up the theme, the fragments and the workers
     * and runs a search passed with the intent
     *
     * @param savedInstanceState passed from the previous instance
     *                           of the activity
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // determine if to show search suggestions or not
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.theme = getSharedPreferences(getString(R.string.THEME_PREFERENCES), MODE_PRIVATE).getInt("SELECTED_THEME", 6);
        // parseInt throws NumberFormatException if the stored preference is not a number. The
        // default is "2".
        this.textSize = Integer.parseInt(prefs.getString("pref_textsize", "2"));
        this.showSuggestions = prefs.getBoolean("pref_show_search_suggestions", false);
        this.justify = prefs.getBoolean("pref_justify", false);
        this.imgNoBorder = prefs.getBoolean("pref_img_no_border", false);
        int msgtextSize = Integer.parseInt(prefs.getString("pref_textsize_message", "14"));

        this.fragmentManager = getSupportFragmentManager();
        // get the query from the intent
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.query = extras.getString(getString(R.string.SEARCH_QUERY_INTENT), "");
        }
        Log.d("SEARCH_THEME", Integer.toString(this.theme));
        // setTheme comes before super.onCreate and setContentView so that the inflated layout uses
        // the selected theme.
        setTheme(ThemeStyles.styleOf(this.theme));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_layout);

        this.slidingPane = (SlidingPaneLayout) findViewById(R.id.sliding_pane);


        // set slide panel attributes
        this.slidingPane.setShadowResourceLeft(R.drawable.details_shadow);
        this.slidingPane.setParallaxDistance(40);
        this.slidingPane.setSliderFadeColor(getResources().getColor(android.R.color.transparent));

        boolean online = this.isNetworkAvailable();

        // get result fragment from cache
        if (!(this.fragmentManager.findFragmentByTag("USERSEARCH") != null)) {
            this.userFragment = new SearchResultsFragment();
            // show fragment
            FragmentManagerImpl fragmentManager = this.fragmentManager;
            FragmentAdder ft = new FragmentAdder(fragmentManager);
            ft.replace(R.id.user_list_container, this.userFragment, "USERSEARCH");
            ft.commit(false);
        } else {
            this.userFragment = (SearchResultsFragment) this.fragmentManager.findFragmentByTag("USERSEARCH");
        }

        // extras for workers
        Bundle args = new Bundle();
        args.putInt(getString(R.string.THEME_POS), theme);
        args.putInt(getString(R.string.TEXT_SIZE), this.textSize);
        args.putInt("textSizeMessage", msgtextSize);
        args.putBoolean(getString(R.string.IS_ONLINE), online);

        // get the message fragment from cache
        if (!(fragmentManager.findFragmentByTag("MESSAGESEARCH") != null)) {
            this.messageFragment = new PreviewFragment();
            this.messageFragment.setArguments(args);

            // show fragment
            PreviewFragment f = this.messageFragment;
            FragmentManagerImpl fragmentManager = this.fragmentManager;
            FragmentAdder ft = new FragmentAdder(fragmentManager);
            ft.replace(R.id.message_container, f, "MESSAGESEARCH");
            ft.commit(false);
        } else {
            this.messageFragment = (PreviewFragment) fragmentManager.findFragmentByTag("MESSAGESEARCH");
            this.messageFragment.skipLoad = online;
        }

        // query was sent with the search intent and connection available
        if (!this.query.equals("") && this.isNetworkAvailable()) {
            // The query is put into args before the worker is created, so only a newly added
            // worker receives it.
            args.putString(getString(R.string.SEARCH_QUERY_INTENT), query);
            // get query worker for task
            if (fragmentManager.findFragmentByTag("WORKERUSER") != null) {
                ((QueryFragment) fragmentManager.findFragmentByTag("WORKERUSER")).runSearchTask(query, "1000");
            } else {
                // start the new search task with the all the attributes
                this.userWorker = new QueryFragment();
                this.userWorker.setArguments(args);

                FragmentManagerImpl fragmentManager = this.fragmentManager;
                FragmentAdder ft = new FragmentAdder(fragmentManager);
                ft.add(DEFAULT_VALUE, this.userWorker, "WORKERUSER", 1);
                ft.commit(false);
            }
        } else if (!(fragmentManager.findFragmentByTag("WORKERUSER") != null)) {
            // just start an empty worker
            this.userWorker = new QueryFragment();

            FragmentManagerImpl fragmentManager = this.fragmentManager;
            FragmentAdder ft = new FragmentAdder(fragmentManager);
            ft.add(DEFAULT_VALUE, this.userWorker, "WORKERUSER", 1);
            ft.commit(false);
        }

        // The bar starts out GONE and is shown again only through showProgress.
        this.progressBar = (ProgressBar) findViewById(R.id.loading_spinner);
        this.progressBar.setVisibility(View.GONE);

        // setup action bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // display up navigation
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // init components
        this.rangeSpinner = (Spinner) findViewById(R.id.range_spinner);
        this.scopeGroup = (RadioGroup) findViewById(R.id.search_options);
        // This must run after rangeSpinner and scopeGroup are assigned, because handleSearchIntent
        // reads both.
        handleSearchIntent(getIntent());
    }

    /**
     * Initialize the contents of the Activity's standard options menu.
     *
     * @param menu The options menu in which you place your items.
     * @return You must return true for the menu to be displayed;
     * if you return false it will not be shown.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search, menu);

        // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);

        // no suggestions should be shown
        if (!showSuggestions) {
            searchView.setSuggestionsAdapter(null);
            if (query.equals("")) {
                new Handler().postDelayed(
                        new DispatchRunnable(this, searchView, 0),
                        600);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Callback fired if an item in the options menu is clicked by the user
     *
     * @param item the clicked menu item
     * @return false to allow normal menu processing to proceed,
     * true to consume it here.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; go home
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
