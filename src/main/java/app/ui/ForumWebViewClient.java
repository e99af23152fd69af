/*
 * Web view client for PreviewFragment. It tells the fragment's listener when a page finishes
 * loading and sends every link the user follows to an outside viewer.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class ForumWebViewClient extends WebViewClient {

    public final PreviewFragment host;

    public ForumWebViewClient(final PreviewFragment host) {
        this.host = host;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Assumes host.listener is already set when the first page finishes loading.
        host.listener.onPageFinished();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // links open outside of the web view
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        host.startIntent(intent);
        // Returning true keeps the web view from loading the URL itself.
        return true;

    }
}
