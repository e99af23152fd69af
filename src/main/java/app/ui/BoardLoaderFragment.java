/*
 * Loads forum boards: it starts ForumTask in mode 3 for a board id or in mode 2 for a thread and
 * board pair, opens HTTP GET streams and form-encodes key/value pairs. onAttach has to run before
 * openStream is used, because it sets the timeout, the host and the content resolver from the
 * attaching context and arguments. onDetach clears the host again, so code reaching the host
 * afterwards finds null.
 */
package app.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import fragment.AppFragment;

import com.fenrovel.maniac.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.ArrayList;

// Retained fragment that starts the board loading tasks
public final class BoardLoaderFragment extends AppFragment {
	public ArrayList pageKeys;
	public ArrayList pageValues;
	public ActivityHost host;
	/**
	 * Set in onAttach from the fragment arguments, falling back to 5000; openStream uses it for
	 * reads and adds 2000 for connecting.
	 */
	public int timeout; // timeout in milliseconds
	public ContentResolver resolver;

	/**
	 * Static, so the caller passes the fragment whose timeout applies; with the default 5000 the
	 * read timeout is 5000 ms and the connect timeout 7000 ms. Connection and read failures
	 * surface as IOException, and the returned stream is the caller's to close.
	 */
	public static InputStream openStream(final BoardLoaderFragment boardLoaderFragment, final URL url) throws IOException {
		final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setReadTimeout(boardLoaderFragment.timeout);
		connection.setConnectTimeout(boardLoaderFragment.timeout + 2000);
		connection.setRequestMethod("GET");
		connection.setDoInput(true);
		connection.connect();
		return connection.getInputStream();
	}

	public void loadBoard(String boardId) {
		// The board id travels as the single String parameter; the log line is written right after
		// execute is called.
		new ForumTask(this, 3).execute(new String[]{boardId});
		Log.d("LOAD_BOARD", boardId);
		return;
	}

	public void startTaskWithIds(int threadId, int boardId) {
		// Thread id first, then board id, boxed into one Integer array.
		new ForumTask(this, 2).execute(new Integer[]{threadId, boardId});
	}

	/**
	 * Joins the entries as key=value pairs separated by &, each side URL-encoded as UTF-8; for
	 * example (a, "x y") and (b, "1") give a=x+y&b=1. An empty list gives an empty string, and a
	 * null key or value makes URLEncoder throw NullPointerException.
	 */
	public static String encodeParams(final BoardLoaderFragment boardLoaderFragment, final ArrayList keysAndValues) throws UnsupportedEncodingException {
		// Lets the loop put & before every pair except the first.
		boolean first = true;
		final StringBuilder stringBuilder = new StringBuilder();
		for (final AbstractMap.SimpleEntry<String, String> simpleEntry : (ArrayList<AbstractMap.SimpleEntry<String, String>>) keysAndValues) {
			if (first) {
				first = false;
			} else {
				stringBuilder.append("&");
			}
			stringBuilder.append(URLEncoder.encode(simpleEntry.getKey(), "UTF-8"));
			stringBuilder.append("=");
			stringBuilder.append(URLEncoder.encode(simpleEntry.getValue(), "UTF-8"));
		}
		return stringBuilder.toString();
	}

	@Override
	public void onAttach(final Context context) {
		super.onAttach(context);
		// The attaching context must implement ActivityHost, or this cast throws
		// ClassCastException.
		this.host = (ActivityHost) context;
		this.resolver = context.getContentResolver();
		final Bundle arguments = this.arguments;
		arguments.getInt(this.getString(R.string.PREF_THREAD_ID), 47512);
		arguments.getInt(this.getString(R.string.PREF_BOARD_ID), 1);
		this.timeout = arguments.getInt(this.getString(R.string.PREF_TIMEOUT), 5000);
		arguments.getInt("tempBoard", 1);
		arguments.getBoolean(this.getString(R.string.PREF_IS_ONLINE), true);
	}

	@Override
	public void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
		this.retainInstance = true;
	}

	@Override
	public void onDetach() {
		this.called = true;
		// Dropping the host on detach means code that uses it later must check for null.
		this.host = null;
	}
}
