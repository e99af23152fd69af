/*
 * Shows a preview of HTML content in a WebView. onAttach reads the color mode, text size, skip
 * flag and content from the arguments and requires the activity to implement PreviewListener.
 * onViewCreated then sets up the WebView, colors it by mode, and loads an optional header page
 * followed by the content. Long-pressing an image stores its address in selectedLink for the menu
 * actions and for a later download once storage permission is granted. Scroll position and WebView
 * state are saved in onSaveInstanceState and restored in onViewCreated.
 */
package app.ui;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;

import app.R;
import fragment.AppFragment;
import fragment.FragmentHost;

public final class PreviewFragment extends AppFragment {

	public WebView webView;

	public boolean skipLoad;
	public int textColorMode;
	public int textSize;
	public String content;
	public String selectedLink;
	public PreviewListener listener;

	/**
	 * Called when the Fragment is attached to the current Activity.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// Handle the parameters of the Fragment's arguments
		Bundle args = arguments;
		// Arguments are read here, before onViewCreated uses them; missing content defaults to
		// "ERROR", which later suppresses the menu and the content load, and text size defaults to
		// 14.
		this.textColorMode = args.getInt(getString(R.string.ARG_KEY_COLOR), 0);
		this.skipLoad = args.getBoolean(getString(R.string.ARG_KEY_LOAD), false);
		this.content = args.getString(getString(R.string.ARG_KEY_CONTENT), "ERROR");
		this.textSize = args.getInt("textSizeMessage", 14);

		// Make sure the parent Activity implements the OnMessageLoadedListener interface before continuing
		try {
			// When the activity does not implement PreviewListener, the cast fails with a message
			// naming the context, so attaching stops at once.
			listener = (PreviewListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement OnMessageLoadedListener");
		}
	}

	/**
	 * Called immediately after onCreateView with the Fragments root View
	 * and a Bundle that contains the previously saved state of the Fragment.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Enable the options menu once there is content to show
		if (!content.equals("ERROR") && !hasMenu) {
			// Checking hasMenu first means the host's menu is invalidated only once; invalidation
			// runs only while the fragment is added and not hidden, so the host rebuilds its menu.
			hasMenu = true;
			FragmentHost host = this.hostCallbacks;
			if (host != null && added && !hidden) {
				host.activity.getDelegate().invalidateOptionsMenu();
			}
		}

		// Obtain the WebView instance
		webView = (WebView) view.findViewById(R.id.webViewPreview);

		// Restore the previously saved state
		if (savedInstanceState != null) {
			// Restore WebView bundle and y-Scroll position
			webView.restoreState(savedInstanceState);
			// The offset saved under SCROLLY in onSaveInstanceState is applied after restoreState,
			// or 0 when the key is missing.
			webView.setScrollY(savedInstanceState.getInt("SCROLLY", 0));
		}

		// Set WebView functionalities
		WebSettings webViewSettings;
		webViewSettings = webView.getSettings();
		webViewSettings.setJavaScriptEnabled(true);
		webViewSettings.setDefaultFontSize(textSize);

		// Background by mode: 0 eclipse, 4 and 5 twilight, 8 moonlight, 2 and 7 transparent, and
		// 1, 3 and 6 white; any other mode leaves the WebView's own background.
		switch (textColorMode) {
			case 0:
				webView.setBackgroundColor(getResources().getColor(R.color.eclipse_background));
				break;
			case 4:
			case 5:
				webView.setBackgroundColor(getResources().getColor(R.color.twilight_background));
				break;
			case 8:
				webView.setBackgroundColor(getResources().getColor(R.color.moonlight_background));
				break;
			case 7:
				webView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				break;
			case 2:
				webView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				break;
			case 1:
			case 3:
			case 6:
				webView.setBackgroundColor(getResources().getColor(android.R.color.white));
				break;
		}

		if (!skipLoad) {
			String beginPageSource;

			// Only modes 1 and 3 get the light header page; every other mode gets the dark one.
			if (textColorMode == 1 || textColorMode == 3) {
				// Colors for light themes
				beginPageSource = "<html><head>" +
					"<meta content='width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0' name='viewport' />" +
					"<style type=\"text/css\">\n" +
					"img { width: 100%;}\n" +
					"</style>" +
					"</head><body link=\"#d70900\" vlink=\"#C0C0C0\"><CENTER>\n" +
					"<font size=\"5\" color=\"#2F2F2F\">" +

					getString(R.string.app_name) + " (E30)</font></CENTER></body>";
			}
			else {
				// Colors for dark themes
				beginPageSource = "<html><head>" +
					"<meta content='width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0' name='viewport' />" +
					"<style type=\"text/css\">\n" +
					"img { width: 100%;}\n" +
					"</style>" +
					"</head><body bgcolor=\"#303738\" link=\"#ff5f4e\" vlink=\"#C0C0C0\"><CENTER>\n" +
					"<font size=\"5\" color=\"#FFFFFF\">" +

					getString(R.string.app_name) + " (E30)</font></CENTER></body>";
			}

			webView.loadDataWithBaseURL(null, beginPageSource, "text/html", "utf-8", null);
		}

		Log.d("PREVIEW_TEXT_", content);
		// Content is loaded after any restored state and after the header, so the page shown comes
		// from the arguments; "ERROR" skips it and leaves the header or restored page.
		if (!content.equals("ERROR")) {
			webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
		}

		webView.setWebViewClient(new ForumWebViewClient(this));
		webView.setOnTouchListener(new TapListener(this));
		// Registering this fragment makes long presses on the WebView call onCreateContextMenu
		// below.
		webView.setOnCreateContextMenuListener(this);
	}

	/**
	 * Creates a Menu containing actions specific to the webView or the fragment.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Only image hits, plain or inside a link, add menu items; other hit types and a null
		// result add none.
		if (v instanceof WebView) {
			WebView.HitTestResult result = ((WebView) v).getHitTestResult();
			MenuItem.OnMenuItemClickListener listener = new ItemClickListener(this);

			if (result != null) {
				switch (result.getType()) {
					case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
					case WebView.HitTestResult.IMAGE_TYPE:
						selectedLink = result.getExtra();
						menu.setHeaderTitle(selectedLink);
						// Item ids 1 to 4 let the one shared ItemClickListener tell the actions
						// apart.
						menu.add(0, 2, 0, getString(R.string.MNU_OPEN_IN_TAB))
							.setOnMenuItemClickListener(listener);
						menu.add(0, 4, 0, getString(R.string.MNU_COPY_URL))
							.setOnMenuItemClickListener(listener);
						menu.add(0, 3, 0, getString(R.string.MNU_DOWNLOAD))
							.setOnMenuItemClickListener(listener);
						menu.add(0, 1, 0, getString(R.string.MNU_SHARE))
							.setOnMenuItemClickListener(listener);
						break;
				}
			}
		}
	}

	/**
	 * Inflates the options menu of the fragment.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_preview, menu);
	}

	/**
	 * Inflates the fragment's layout.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_preview, container, false);
	}

	/* ----- LISTENERS ----- */

	/**
	 * Saves the current Fragments State including its View hierarchy.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The scroll position goes under SCROLLY next to the WebView's own state; webView is
		// assigned only in onViewCreated, so saving needs the view to exist.
		outState.putInt("SCROLLY", webView.getScrollY());
		webView.saveState(outState);
	}

	/**
	 * Default callback when the user is confronted with a permission request dialog.
	 *
	 * @param requestCode the request code passed with the permission request.
	 * @param permissions The requested permission. Use with Manifest.permission.
	 * @param grantResults The grant results for the corresponding permissions which is either
	 *                     PackageManager.PERMISSION_GRANTED or PackageManager.PERMISSION_DENIED.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.v("EXTERNAL_STORAGE", "Permission got granted 0");
		// Only request code 1 leads to a download, of the image last chosen in the context menu; a
		// denied or cancelled request downloads nothing.
		if (requestCode == 1) {
			Log.v("EXTERNAL_STORAGE", "Permission got granted");
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Log.v("EXTERNAL_STORAGE", "Permission is granted 2");
				// Permission is granted
				if (selectedLink != null) {
					downloadFile(selectedLink);
				}
			}
		}
	}

	/* ----- METHODS ----- */

	/**
	 * Enqueues a download of the given URL into the public downloads directory.
	 */
	public void downloadFile(String url) {
		// Create the downloads folder in the external storage directory
		File direct = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);

		if (!direct.exists()) {
			direct.mkdirs();
		}

		DownloadManager manager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
		Uri downloadUri = Uri.parse(url);
		DownloadManager.Request request = new DownloadManager.Request(downloadUri);
		// For example, a URL ending in /pics/cat.jpg gets the title and file name cat.jpg. Wi-Fi
		// or mobile data may be used, and the notification stays after completion.
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
				.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
				.setTitle(downloadUri.getLastPathSegment())
				.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downloadUri.getLastPathSegment());
		manager.enqueue(request);
	}

}
