package com.fenrovel.maniac.reply;

import com.fenrovel.maniac.R;

import fragment.FragmentManagerImpl;
import fragment.AppFragment;
import fragment.FragmentAdder;

import app.ui.PreviewListener;

import app.dialog.CredentialsListener;
import dialog.DialogCallback;
import app.dialog.LoginDialogFragment;
import app.dialog.PostTask;
import app.dialog.ReplyFragment;
import app.dialog.ReplyHost;
import app.dialog.ReplyTask;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import app.theme.ThemeStyles;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import app.base.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Activity shown while the user composes a reply or a new thread
 */
public class Reply extends BaseActivity implements CredentialsListener, DialogCallback, PreviewListener, ReplyHost {

    // constants
    public static final int DEFAULT_VALUE = 0;
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.prefs = getSharedPreferences(getString(R.string.THEME_PREFERENCES), MODE_PRIVATE);

        // text_message_size preference
        textSize = Integer.parseInt(prefs.getString("pref_textsize_message", "14"));
        useSignature = prefs.getBoolean("pref_signature", true);
        
        // set theme
        theme = this.prefs.getInt("TESTING_MODE_THEME", -1);
        // A TESTING_MODE_THEME of -1 means unset, and the selected theme (default 6) is used
        // instead.
        if(theme == -1){
            theme = this.prefs.getInt("SELECTED_THEME", 6);
        }
        // setTheme must come before super.onCreate and setContentView so that the inflated layout
        // uses it.
        this.setTheme(ThemeStyles.styleOf(theme));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reply_layout);
        // init components
        loggedIn = this.prefs.getBoolean(getString(R.string.LOGGED_IN), false);
            mailNotification = this.prefs.getBoolean("pref_mail_notification", true);
        progressBar = (ProgressBar) findViewById(R.id.loading_spinner);
        // setup action bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // display up navigation
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if(!loggedIn)
            // show the login dialog
            new LoginDialogFragment().showLoginDialog(getSupportFragmentManager());
        else {
            // Credentials are read only when logged in. Otherwise they stay "" until
            // onCredentialsEntered sets them.
            this.username = this.prefs.getString(getString(R.string.USERNAME), "");
            this.password = this.prefs.getString(getString(R.string.PASSWORD), "");
        }
        // extracting the values from the intent
        Bundle extras = getIntent().getExtras();
        // Without extras, threadId and subject stay null, boardId is 0 and mode is 0, so the
        // switch below runs no case.
        if (extras != null) {
            // get intent values
            this.threadId = extras.getString(getString(R.string.THREAD_ID), "0");
            this.boardId = extras.getInt(getString(R.string.BOARD_ID), 1);
            Log.d(Integer.toString(this.boardId), "BOARD\u00a0TO\u00a0POST\u00a0TO");
            this.originalMessage = extras.getString(getString(R.string.TEXT_MESSAGE), "error loading message");
            Log.d("COMPOSE_", "GETMESSAGE " + this.originalMessage);
            this.subject = extras.getString(getString(R.string.THREAD_SUBJECT), "Re:");
            this.mode = extras.getInt(getString(R.string.COMPOSE_MODE), 1);
        }

        fragmentManager = getSupportFragmentManager();

        // Modes 1 and 2 both run task type 1 on the original message; mode 2 also changes the
        // title.
        switch (mode) {
            case 1:
                // compose message for reply
                sendTask = new ReplyTask(this, 1);
                sendTask.execute(new String[]{originalMessage});
                break;
            case 2:
                // setup up navigation
                getSupportActionBar().setTitle(getString(R.string.ACTION_REVOKE_REPLY));
                sendTask = new ReplyTask(this, 1);
                sendTask.execute(new String[]{originalMessage});
                break;
            // case new thread
            case 3:
                // setup up navigation
                getSupportActionBar().setTitle(getString(R.string.ACTION_POST_NEW));
                // This task is not stored in sendTask, so onDestroy does not cancel it.
                new ReplyTask(this, 0).execute(new String[]{this.username, this.password});
        }
        // pass the theme in the args bundle
        Bundle args = new Bundle();
        args.putInt(getString(R.string.THEME_POS), theme);
        // check if the compose worker is already running
        if (!(fragmentManager.findFragmentByTag("WORKERCOMPOSE") != null)) {
            // create new compose worker instance
            composeWorker = new ReplyFragment();
            composeWorker.setArguments(args);

            FragmentManagerImpl fragmentManager = this.fragmentManager;
            FragmentAdder ft = new FragmentAdder(fragmentManager);
            // add the worker to the activity and assign a tag
            ft.add(DEFAULT_VALUE, composeWorker, "WORKERCOMPOSE", 1);
            ft.commit(false);

        } else {
            // worker already exists => get existing
            this.composeWorker = (ReplyFragment) fragmentManager.findFragmentByTag("WORKERCOMPOSE");
        }

    }

    /**
     * Callback invoked when an item in the options menu
     * has been selected by the user
     *
     * @param item the menu item, the user has selected
     * @return true if an binded action has been executed
     * otherwise the parent class is called
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // up navigation
            case android.R.id.home:
                finish();
                return true;
            // invoked, if the user hits the done item in menu
            case R.id.compose_done:
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                    // A visible progress bar marks a post in flight and blocks a second submit.
                    // Without a network, the tap is consumed and nothing is sent.
                    if (progressBar.getVisibility() != View.VISIBLE) {
                        showProgress(true);
                        // this.body here already carries the signature added in sendMessage. Mail
                        // notification is passed as "1" or "0".
                        new PostTask(composeWorker, 0).execute(new String[]{Integer.toString(boardId), this.threadId, this.subject, this.body, this.username, password, (mailNotification ? "1" : "0")});
                        Log.d("SUBJECT", this.subject);
                    }
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Callback fired when the activity is about to be
     * destroyed; cancels a running task
     */
    @Override
    public final void onDestroy() {
        // Only an unfinished task is cancelled and cleared.
        if (this.sendTask != null) {
            if (this.sendTask.getStatus() != AsyncTask.Status.FINISHED) {
                this.sendTask.cancel(true);
                this.sendTask = null;
            }
        }
        super.onDestroy();
    }

    /**
     * Callback fired when the activity is displayed
     * to the user again
     */
    @Override
    public final void onResume() {
        super.onResume();
        // restore progressbar
        showProgress(false);
    }

    /**
     * Callback fired if the user hits OK in the
     * login dialog; tests the entered credentials
     *
     * @param username The username entered by the user
     * @param password The password entered by the user
     */
    @Override
    public final void onCredentialsEntered(String username, String password) {
        // The fields are set before the check task runs, so later posts use the entered
        // credentials.
        this.username = username;
        this.password = password;
        new ReplyTask(this, 2).execute(new String[]{username, password});
    }

    /**
     * Preview listener callback, nothing to do here
     */
    @Override
    public final void onDoubleTap() {}

    /**
     * Preview listener callback, nothing to do here
     */
    @Override
    public final void onPageFinished() {}

    /**
     * Generates a web compatible query from
     * a list of entries
     *
     * @param reply   the activity building the query
     * @param entries the entries to build a query from
     * @return The generated query string
     * @throws UnsupportedEncodingException will never be thrown
     */
    public static String buildQuery(Reply reply, List<AbstractMap.SimpleEntry<String, String>> entries) throws UnsupportedEncodingException {
        // Pairs are joined with "&" and each key and value is UTF-8 URL-encoded. For example,
        // ("a","b c") and ("d","e") give "a=b+c&d=e". An empty list gives "".
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (AbstractMap.SimpleEntry<String, String> item : entries) {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(item.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(item.getValue(), "UTF-8"));
        }
        return result.toString();
    }

    /**
     * Replaces each occurrence of word that stands alone (between whitespace or the ends of the
     * body) with markup; an occurrence inside a longer word or already marked up stays as it is.
     */
    public static String markUp(String body, String word, String markup) {
        return body.replaceAll("(?<!\\S)" + Pattern.quote(word) + "(?!\\S)", Matcher.quoteReplacement(markup));
    }

    /**
     * Sends the composed message, or asks for the
     * login credentials if the user is not logged in
     */
    public final void sendMessage(String body, String subject) {
        // Mode 3 skips the login and progress checks and rewrites URLs before posting.
        if (mode == 3) {
            // filter embedded links and convert to BB code
            String[] terms = body.split("\\s");
            for (String term : terms) {
                try {
                    URL url = new URL(term);
                    String newLink;
                    if (term.endsWith(".jpg") || term.endsWith(".png") || term.endsWith(".gif") || term.endsWith(".jpeg")) {
                        newLink = "[img:" + url + "]";
                    } else {
                        newLink = "[" + url + "]";
                    }
                    // every occurrence of the term standing alone in the body is rewritten.
                    body = markUp(body, term, newLink);
                } catch (MalformedURLException e) {
                    // ignore exception, not a valid url
                }
            }
            // request performs the new thread task itself
            Log.d("EDIT", "cookie present: " + (cookie != null && !cookie.isEmpty()));
            new PostTask(composeWorker, 1).execute(new String[]{cookie, Integer.toString(boardId), threadId, subject, body});
        } else if (!loggedIn) {
            // ask the user for his login credentials
            new LoginDialogFragment().showLoginDialog(fragmentManager);
        } else if (progressBar.getVisibility() != View.VISIBLE) {
            // A body that is empty or only whitespace gets " (nt)" appended to the subject unless
            // the subject already ends in one of the listed markers. For example, "Hello" becomes
            // "Hello (nt)", while "Hello n/t" stays unchanged. A null body or subject skips this
            // step.
            if (body != null && body.trim().equals("")) {
                if (subject != null) {
                    // set the title to nt (no text) if no text has been entered
                    if (!subject.trim().endsWith("(nt)")
                            && !subject.trim().endsWith(" nt")
                            && !subject.trim().endsWith(".nt")
                            && !subject.trim().endsWith("n.t.")
                            && !subject.trim().endsWith("n/t")
                            && !subject.trim().endsWith("-nt")
                            && !subject.trim().endsWith("-nt-")
                            && !subject.trim().endsWith("\\nt")
                            && !subject.trim().endsWith("/nt")
                            ) {
                        subject += " (nt)";
                    }
                }
            }

            // the stored body gets the signature, the task below gets the plain body
            if (useSignature && body != null) {
                this.body = body + "\n" + "----------------------" + "\n" + "Gesendet mit M! v." + getString(R.string.VERSION_KEY);
            } else {
                this.body = body;
            }

            this.subject = subject;

            showProgress(true);
            // The subject passed here may carry the added " (nt)".
            new PostTask(composeWorker, 2).execute(new String[]{Integer.toString(boardId), this.threadId, this.subject, body});
        }
    }

    public boolean useSignature, loggedIn, mailNotification;
    public ReplyFragment composeWorker;
    public SharedPreferences prefs;
    public FragmentManagerImpl fragmentManager;
    public ProgressBar progressBar;
    /**
     * This task is replaced in onCreate for modes 1 and 2.
     */
    public ReplyTask sendTask = new ReplyTask(this, 1);
    public String cookie = "", threadId, username = "", password = "",
            originalMessage, subject, body;
    public int mode, boardId, textSize, theme;

    /**
     * Helper method to show a fragment with proper name
     * in backstack safely
     *
     * @param f         the fragment to instantiate
     * @param name      the name of the fragment to be used for the backstack
     * @param backstack add this fragment to backstack
     */
    public final void showFragment(AppFragment f, String name, boolean backstack) {
        FragmentManagerImpl fragmentManager = this.fragmentManager;
        FragmentAdder transaction = new FragmentAdder(fragmentManager);
        transaction.replace(R.id.reply_container, f, name);
        if(backstack) {
            if (!transaction.allowBackStack)
                throw new IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.");
            transaction.addToBackStack = true;
            // The back stack entry has no name.
            transaction.backStackName = null;
        }
        transaction.commit(false);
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
        getMenuInflater().inflate(R.menu.reply_menu, menu);
        return true;
    }

    /**
     * Hides or shows the progress bar
     *
     * @param showProgress true if the progress bar
     *                     should be set to visible otherwise
     *                     set it to invisible
     */
    public final void showProgress(Boolean showProgress) {
        // A null argument throws NullPointerException on unboxing. Hiding uses INVISIBLE, so the
        // bar keeps its layout space.
        if (showProgress && progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        } else if (!showProgress && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }
}
