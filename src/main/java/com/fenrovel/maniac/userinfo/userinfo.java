/*
 * Sets the theme, inflates the profile layout and keeps its web view and progress bar in fields.
 * On a first start it adds a worker fragment under the tag WORKER, shows the progress bar and
 * starts the lookup task on the board and title extras. When a worker already exists, nothing is
 * restarted.
 */
package com.fenrovel.maniac.userinfo;

import android.content.SharedPreferences;
import android.os.Bundle;
import app.theme.ThemeStyles;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import app.base.BaseActivity;
import app.forum.UserInfoFragment;
import app.forum.UserInfoHost;
import app.forum.UserInfoTask;

import com.fenrovel.maniac.R;

import fragment.FragmentManagerImpl;
import fragment.FragmentAdder;

/**
 * Shows the forum profile of a message's author. The extras are "board" (the board id) and
 * "title" ("msgid---name"); a retained UserInfoFragment runs the lookup, so a recreated screen
 * still gets the result.
 */
public class userinfo extends BaseActivity implements UserInfoHost {
    public WebView webView;
    public ProgressBar progressBar;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        SharedPreferences prefs = getSharedPreferences(getString(R.string.PREFERENCES_FILE), MODE_PRIVATE);
        setTheme(ThemeStyles.styleOf(prefs.getInt("SELECTED_THEME", 6)));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userinfo_layout);
        webView = (WebView) findViewById(R.id.userinfo_webview);
        progressBar = (ProgressBar) findViewById(R.id.userinfo_progress);

        FragmentManagerImpl fragmentManager = getSupportFragmentManager();
        // The tag check keeps a recreated screen from adding a second worker and starting a second
        // task.
        if (fragmentManager.findFragmentByTag("WORKER") == null) {
            UserInfoFragment worker = new UserInfoFragment();
            FragmentAdder ft = new FragmentAdder(fragmentManager);
            // Container id 0 means the worker has no view of its own.
            ft.add(0, worker, "WORKER", 1);
            ft.commit(false);
            // Shown before the task starts, so the bar is up for the whole lookup.
            setLoading(Boolean.TRUE);
            // The task casts its arguments to String[], so they are passed as one.
            new UserInfoTask(worker, 0).execute(new String[]{getIntent().getStringExtra("board"), getIntent().getStringExtra("title")});
        }
    }

    /**
     * Takes a Boolean, so a null argument throws NullPointerException on unboxing; false sets
     * INVISIBLE rather than GONE, so the layout does not shift.
     */
    public void setLoading(Boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
    }
}
