/*
 * Holds the activity that hosts the user info screen and opens the HTTP GET streams that
 * UserInfoTask reads. The host is set on attach and cleared on detach, so code running later must
 * check it for null before touching the UI.
 */
package app.forum;

import fragment.AppFragment;

import android.app.Activity;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class UserInfoFragment extends AppFragment {



	
public UserInfoHost host;

/**
 * Uses a 6000 ms connect timeout and a 4000 ms read timeout; an IOException from connecting or
 * reading goes to the caller, and a null url fails with a NullPointerException.
 */
public static InputStream openStream(UserInfoFragment fragment, URL url)
		 throws IOException {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setReadTimeout(4000);
		connection.setConnectTimeout(6000);
		connection.setRequestMethod("GET");
		connection.setDoInput(true);
		connection.connect();
		return connection.getInputStream();
	}

	@Override
	public final void onAttach(Activity activity) {
		called = true;
		// The cast throws ClassCastException if the activity does not implement UserInfoHost.
		host = (UserInfoHost) activity;
		}

	@Override
	public final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		retainInstance = true;
		}

	@Override
	public final void onDetach() {
		called = true;
		// Cleared here so a task that finishes after detach skips its UI update instead of using a
		// stale activity.
		host = null;
		}


		}
