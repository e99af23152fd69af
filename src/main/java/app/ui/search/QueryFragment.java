/*
 * Fragment that searches for a query handed in through its arguments. onAttach keeps the activity
 * as the SearchCallback and reads the query from the arguments under a string-resource key.
 * onCreate then sets retainInstance and starts a SearchTask with the query and page "1000", unless
 * the query is empty. runSearchTask starts another task for any query and page.
 */
package app.ui.search;

import fragment.AppFragment;

import app.listeners.SearchTask;

import android.app.Activity;
import android.os.Bundle;

import com.fenrovel.maniac.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;

public final class QueryFragment extends AppFragment {
	public SearchCallback listener;

	public final ArrayList names = new ArrayList();
	public final ArrayList values = new ArrayList();
	public final ArrayList links = new ArrayList();

	public String query;

	public QueryFragment() {
		query = "";
	}

	public void runSearchTask(String query, String page) {
		SearchTask task = new SearchTask(1, this);
		task.execute(new String[]{query, page});
	}

	@Override
	public void onAttach(Activity activity) {
		called = true;
		// The cast throws ClassCastException if the activity does not implement SearchCallback.
		listener = (SearchCallback) activity;
		Bundle args = arguments;
		if(args != null) {
			// A missing key yields an empty query, which onCreate treats as no search.
			query = args.getString(getString(R.string.SEARCH_QUERY_INTENT), "");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		retainInstance = true;
		SearchTask searchTask = new SearchTask(1, this);
		String query = this.query;
		if(!query.equals("")) {
			searchTask.execute(new String[]{query, "1000"});
		}
	}

	@Override
	public void onDetach() {
		called = true;
		listener = null;
	}

	/**
	 * Joins pairs as key=value separated by "&", URL-encoding each side as UTF-8. For example,
	 * pairs (q, "a b") and (p, "2") give "q=a+b&p=2". An empty list gives an empty string.
	 */
	public static String buildQueryString(QueryFragment fragment, ArrayList pairs) throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		boolean first = true;
		Iterator it = pairs.iterator();
		while (it.hasNext()) {
			AbstractMap.SimpleEntry pair = (AbstractMap.SimpleEntry) it.next();
			if (first) {
				first = false;
			} else {
				result.append("&");
			}
			result.append(URLEncoder.encode((String) pair.getKey(), "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode((String) pair.getValue(), "UTF-8"));
		}

		return result.toString();
	}
}
