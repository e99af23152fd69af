/*
 * Looks up a forum user by name in the background. onAttach records the activity as the
 * CredentialsListener host and reads the name from the arguments, and onCreate then starts a
 * SearchTask on that name when it is not empty. Android calls onAttach before onCreate, so the
 * name is always in place when the task is built. The host is cleared on detach, so anything
 * reading it must allow for null. buildQuery is a static helper that turns key-value pairs into a
 * URL-encoded query string.
 */
package app.listeners;

import fragment.AppFragment;

import app.dialog.CredentialsListener;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

import com.fenrovel.maniac.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.ArrayList;

/**
 * Retained across configuration changes, so a running search is not restarted when the activity is
 * recreated.
 */
public final class UserLookupFragment extends AppFragment {

    /**
     * Starts as "" so the empty check in onCreate still works when there are no arguments.
     */
    public String userName = "";
    public String messageLink;
    public String userId;
    public CredentialsListener host;
    public int retries = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        retainInstance = true;

        // The task is built on every create but executed only for a non-empty name.
        SearchTask searchTask = new SearchTask(0, this);

        // onAttach has already copied the url argument by now; with no url argument the field
        // stays "" and no search is started.
        if (!userName.equals("")) {
            searchTask.execute(new String[] {userName});
        }
    }

    @Override
    public final void onDetach() {
        // Neither override here calls super, so called is set directly.
        called = true;
        // Cleared so the retained fragment holds no reference to an activity that is going away.
        host = null;
    }

    @Override
    public final void onAttach(Activity activity) {
        called = true;
        // Throws ClassCastException if the activity does not implement CredentialsListener.
        host = (CredentialsListener) activity;

        Bundle args = arguments;

        if (args != null) {
            // The key is the text of R.string.url, not a literal; a missing key gives "", and a
            // reattach overwrites any earlier name.
            userName = args.getString(getString(R.string.url), "");
        }
    }

    /**
     * Joins the pairs as key=value separated by '&', URL-encoding both sides as UTF-8. For
     * example, ("q","a b") and ("n","1") give "q=a+b&n=1". An empty list gives "".
     */
    public static String buildQuery(UserLookupFragment p, ArrayList<AbstractMap.SimpleEntry<String, String>> array) throws UnsupportedEncodingException {
        // Throws NullPointerException when p is null.
        p.getClass();
        StringBuilder result = new StringBuilder();
        // Cleared after the first pair, so '&' goes only between pairs and never before the first.
        boolean first = true;

        for (AbstractMap.SimpleEntry<String, String> pair : array) {
            if (first)
                first = false;
            else
                result.append("&");

            // Form-style encoding turns a space into '+'; a null key or value throws
            // NullPointerException.
            result.append(URLEncoder.encode(pair.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }

        return result.toString();
    }

}
