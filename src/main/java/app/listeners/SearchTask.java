/*
 * Runs one of three background network jobs, chosen by kind: resolving a user name to a numeric
 * user id, running a phrase or author search, or fetching one message page and wrapping it in
 * themed HTML. doInBackground does the HTTP work off the main thread and returns a plain value: a
 * user id string, three parallel result lists, or an HTML string. onPostExecute then casts target
 * back to the matching fragment or activity on the main thread and shows that value. onPreExecute
 * turns on the progress indicator for search and message jobs, and onPostExecute hides it again.
 * target must match kind, or the casts fail.
 */
package app.listeners;

import app.adapter.SearchResultAdapter;
import app.dialog.CredentialsListener;
import app.ui.ScrollClickListener;
import app.ui.search.QueryFragment;
import app.ui.search.SearchCallback;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrovel.maniac.R;
import com.fenrovel.maniac.database.mContentProvider;
import com.fenrovel.maniac.pm.Pm;
import com.fenrovel.maniac.search.search;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.AbstractMap;
import java.util.ArrayList;

/**
 * Raw AsyncTask: parameters, progress and result are all Object, so each stage casts params,
 * target and the result according to kind; a mismatched pair throws ClassCastException.
 */
public final class SearchTask extends AsyncTask {
    // 0: look up a user id by name, 1: run a forum search, otherwise: load a message page
    public final int kind;
    /**
     * Receiver of the results: a UserLookupFragment for kind 0, a QueryFragment for kind 1 and the
     * search activity otherwise; it is read on both the worker and the main thread.
     */
    public final Object target;

    /**
     * Each instance runs once, since an AsyncTask can be executed only once; a retry builds a new
     * instance with the same kind and target.
     */
    public SearchTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Posts the search form and scrapes the single response line starting with "Query retrieved"
     * into three parallel lists, so names[i], values[i] and links[i] describe one hit. params
     * holds the search text in [0] and a flag string in [1]. The lists hold either the hits, one
     * "no results" row, one error row, or nothing when an IOException occurs or no such line
     * arrives.
     */
    private final Object runSearchQuery(Object[] params) {
        String[] query = (String[]) params;
        QueryFragment queryFragment = (QueryFragment) target;
        // Filled here and copied into the fragment's lists, which the adapter shows, on the main thread.
        ArrayList names = new ArrayList();
        ArrayList links = new ArrayList();
        ArrayList values = new ArrayList();
        // query[1]: first char selects phrase or author, then body flag, subject flag and board id
        String board = query[1].substring(3, query[1].length());
        String phrase;
        String author;
        // A '0' as the first flag sends the text as a quoted phrase; any other value sends it
        // quoted as the author and leaves the phrase empty.
        if (query[1].substring(0, 1).equals("0")) {
            phrase = "\"" + query[0] + "\"";
            author = "";
        } else {
            author = "\"" + query[0] + "\"";
            phrase = "";
        }
        // Board 0 is sent as -1, the same board value the user lookup uses for its search.
        if (board.equals("0")) {
            board = "-1";
        }
        URL url;
        try {
            url = new URL("https://maniac-forum.de/forum/search/search.php");
        } catch (MalformedURLException e) {
            e.printStackTrace();
            url = null;
        }
        BufferedReader bufferedReader = null;
        try {
            // Timeouts are in milliseconds: 6 s to connect and 4.5 s per read; a timeout surfaces
            // as an IOException and leaves the lists as filled so far.
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(4500);
            connection.setConnectTimeout(6000);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            // The fields are joined by QueryFragment.buildQueryString and written as the UTF-8
            // request body; the writer is flushed and closed before getInputStream sends the
            // request and reads the response.
            ArrayList postParams = new ArrayList();
            postParams.add(new AbstractMap.SimpleEntry("phrase", phrase));
            postParams.add(new AbstractMap.SimpleEntry("autor", author));
            postParams.add(new AbstractMap.SimpleEntry("cbxBody", query[1].substring(1, 2)));
            postParams.add(new AbstractMap.SimpleEntry("cbxSubject", query[1].substring(2, 3)));
            postParams.add(new AbstractMap.SimpleEntry("board", board));
            postParams.add(new AbstractMap.SimpleEntry("suche", "durchsuchen"));
            OutputStream outputStream = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            writer.write(QueryFragment.buildQueryString(queryFragment, postParams));
            writer.flush();
            writer.close();
            outputStream.close();
            connection.connect();
            bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            // Reads line by line and checks for cancellation between lines, so a cancelled task
            // stops at the next line with what it has collected.
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                if (isCancelled()) {
                    break;
                }
                if (line.startsWith("Query retrieved")) {
                    // Index 16 is the first character after "Query retrieved " (16 characters),
                    // where the hit count starts. A leading 0 means no hits and yields one
                    // placeholder row whose empty link marks it as not openable in onPostExecute.
                    if (line.substring(16, 17).equals("0")) {
                        names.add(queryFragment.getString(R.string.no_search_results));
                        values.add("Continue?");
                        links.add("");
                        break;
                    }
                    // All hits sit on this one line after "Matches:<br>" (12 characters),
                    // separated by <br>. The closing body markup is stripped first so it doesn't
                    // end up in the last hit.
                    String[] matches = line.substring(line.indexOf("Matches:<br>") + 12).replace("<br>    </body>", "").split("<br>");
                    for (String match : matches) {
                        // In each hit the link starts 9 characters after the index of "<a href="
                        // (8 characters plus the opening quote) and ends one before " target=\"",
                        // which drops the closing quote. The title starts 15 characters into the
                        // target attribute and runs to "</a>". The text from 12 past "</a>" to
                        // three before the end becomes the value, with " , " turned into " - ".
                        int linkStart = match.indexOf("<a href=") + 9;
                        int targetStart = match.indexOf(" target=\"");
                        links.add(match.substring(linkStart, targetStart - 1));
                        int linkEnd = match.indexOf("</a>");
                        names.add(match.substring(targetStart + 15, linkEnd));
                        values.add(match.substring(linkEnd + 12, match.length() - 3).replace(" , ", " - "));
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            // Any NullPointerException during the request or parsing replaces whatever was
            // collected with a single error row, which keeps the three lists aligned.
            names.clear();
            values.clear();
            links.clear();
            names.add("SEARCH\u00a0ERROR");
            values.add("-");
            links.add("");
        } finally {
            // The reader is closed on every path; errors from close are ignored.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
        }
        // Order matters: onPostExecute reads index 0 as names, 1 as values and 2 as links.
        return new ArrayList[]{names, values, links};
    }

    private final void emptyUserLookupStep() {
    }

    private final void emptySearchStep() {
    }

    private final void emptyMessageStep() {
    }

    @Override // android.os.AsyncTask
    public final Object doInBackground(Object[] params) {
        // Runs on the worker thread. params is cast to String[] in every branch, so execute must
        // be called with a String array.
        switch (this.kind) {
            case 0: {
                String[] names = (String[]) params;
                UserLookupFragment paramFragment = (UserLookupFragment) target;
                // Both fields are cleared first so a value from an earlier run can't leak into
                // this one.
                paramFragment.messageLink = "";
                paramFragment.userId = "";
                URL url;
                try {
                    url = new URL("https://maniac-forum.de/forum/search/search.php");
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    url = null;
                }
                String boardId = "";
                String messageId = "";
                BufferedReader bufferedReader = null;
                // find a message written by the user
                try {
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setReadTimeout(4500);
                    connection.setConnectTimeout(6000);
                    connection.setRequestMethod("POST");
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    ArrayList postParams = new ArrayList();
                    // Only the author field is filled, with body and subject flags 0 and all
                    // boards (-1), so any message written under that name matches. Here names[0]
                    // is sent unquoted, unlike in the search kind.
                    postParams.add(new AbstractMap.SimpleEntry("phrase", ""));
                    postParams.add(new AbstractMap.SimpleEntry("autor", names[0]));
                    postParams.add(new AbstractMap.SimpleEntry("cbxBody", "0"));
                    postParams.add(new AbstractMap.SimpleEntry("cbxSubject", "0"));
                    postParams.add(new AbstractMap.SimpleEntry("board", "-1"));
                    postParams.add(new AbstractMap.SimpleEntry("suche", "durchsuchen"));
                    OutputStream outputStream = connection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                    writer.write(UserLookupFragment.buildQuery(paramFragment, postParams));
                    writer.flush();
                    writer.close();
                    outputStream.close();
                    connection.connect();
                    bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                    while (true) {
                        String line = bufferedReader.readLine();
                        if (line == null || isCancelled()) {
                            break;
                        }
                        // Only the first hit's link is used: its brdid and msgid values are cut
                        // out to rebuild the message address. For a link ending
                        // "brdid=2&msgid=123", boardId is "2" and messageId "123"; brdid must be
                        // followed by '&', and msgid must run to the end of the link.
                        if (line.startsWith("Query retrieved")) {
                            if (line.substring(16, 17).equals("0")) {
                                // No hits returns null, which onPostExecute reports as a failed
                                // lookup.
                                return null;
                            }
                            String matches = line.substring(line.indexOf("Matches:<br>") + 12).replace("<br>    </body>", "");
                            paramFragment.messageLink = matches.substring(matches.indexOf("<a href=") + 9, matches.indexOf(" target=\"") - 1);
                            int boardStart = paramFragment.messageLink.indexOf("brdid=") + 6;
                            String afterBoard = paramFragment.messageLink.substring(boardStart);
                            boardId = afterBoard.substring(0, afterBoard.indexOf("&"));
                            int messageStart = paramFragment.messageLink.indexOf("msgid=") + 6;
                            String link = paramFragment.messageLink;
                            messageId = link.substring(messageStart, link.length());
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    // retry a limited number of times
                    int attempts = paramFragment.retries;
                    // retries lives on the fragment, so it counts across task instances; it is
                    // raised only while below 2, so at most two further lookups are started before
                    // this one gives up with null.
                    if (attempts < 2) {
                        paramFragment.retries = attempts + 1;
                        new SearchTask(0, paramFragment).execute(new String[]{names[0]});
                    }
                    return null;
                } finally {
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (IOException e) {
                        }
                    }
                }
                Log.d("https://maniac-forum.de/forum/pxmboard.php?mode=message&brdid=" + boardId + "&msgid=" + messageId,
                        "LINK\u00a0SEARCH\u00a0ID");
                try {
                    // If no "Query retrieved" line was read, boardId and messageId are still empty
                    // and this address carries empty ids.
                    url = new URL("https://maniac-forum.de/forum/pxmboard.php?mode=message&brdid=" + boardId
                            + "&msgid=" + messageId);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                // read the user id from the message page
                bufferedReader = null;
                try {
                    bufferedReader = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"));
                    boolean searching = true;
                    while (true) {
                        String line = bufferedReader.readLine();
                        if (line == null) {
                            break;
                        }
                        if (isCancelled()) {
                            break;
                        }
                        // Only the first line with "usrid=" past position 0 is used. The id is the
                        // text after those 6 characters up to the next double quote, and clearing
                        // searching makes later lines be read and skipped.
                        if (searching && line.indexOf("usrid=") > 0) {
                            String userPart = line.substring(line.indexOf("usrid="));
                            paramFragment.userId = userPart.substring(6, userPart.indexOf("\""));
                            Log.d(paramFragment.userId, "GOT\u00a0userID");
                            searching = false;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    // Any non-IO exception, for example a usrid= with no closing quote, returns
                    // null instead of a partial id.
                    Log.d("mWorkerFragmentGetUserIDFromName", "CONNECTION\u00a0Timeout");
                    return null;
                } finally {
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (IOException e) {
                        }
                    }
                }
                Log.d(paramFragment.userId, "USERID\u00a0BEFORE\u00a0RETURN");
                // Returns "" when the page had no usrid=; onPostExecute treats "" the same as
                // null.
                return paramFragment.userId;
            }
            case 1:
                return runSearchQuery(params);
            default: {
                // links[0] is a message address in which brdid is followed by '&' and msgid comes
                // last; both are parsed as integers before any request is made.
                String[] links = (String[]) params;
                search searchActivity = (search) target;
                int boardStart = links[0].indexOf("brdid=") + 6;
                String boardPart = links[0].substring(boardStart);
                int boardId = Integer.parseInt(boardPart.substring(0, boardPart.indexOf("&")));
                int messageId = Integer.parseInt(links[0].substring(links[0].indexOf("msgid=") + 6, links[0].length()));
                StringBuilder content = new StringBuilder();
                URL url = null;
                try {
                    url = new URL("https://maniac-forum.de/forum/pxmboard.php?mode=message&brdid=" + boardId + "&msgid=" + messageId);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                BufferedReader bufferedReader = null;
                try {
                    // The stream is opened through search.openStream with the activity rather than
                    // directly from the URL.
                    bufferedReader = new BufferedReader(new InputStreamReader(search.openStream(searchActivity, url), "UTF-8"));
                    // Keeps only table rows opened by a line that trims to <tr class="bg2">, from
                    // that line through the next line that trims to </tr>, both included;
                    // everything else on the page is dropped.
                    boolean inRow = false;
                    while (true) {
                        String line = bufferedReader.readLine();
                        if (line == null) {
                            break;
                        }
                        if (isCancelled()) {
                            // A cancelled task returns null; AsyncTask then calls onCancelled
                            // instead of onPostExecute.
                            return null;
                        }
                        if (line.trim().equals("<tr class=\"bg2\">")) {
                            inRow = true;
                        }
                        if (inRow) {
                            // Spoiler icons are pointed at the bundled asset copy, because the
                            // page is later loaded with no base URL, and their fixed width and
                            // height are removed.
                            if (line.contains("images/spoiler.png")) {
                                line = line.replace("images/spoiler.png", "file:///android_asset/images/spoiler.png").replace("width=\"17\" height=\"15\"", "");
                            }
                            // Lines are joined without line breaks.
                            content.append(line);
                            if (line.trim().equals("</tr>")) {
                                inRow = false;
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Failures return the text of toast_loading_error; onPostExecute compares the
                    // result with that same string to tell an error from a page.
                    return searchActivity.getString(R.string.toast_loading_error);
                } catch (Exception e) {
                    return searchActivity.getString(R.string.toast_loading_error);
                } finally {
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (IOException e) {
                        }
                    }
                }
                String justifyStyle = searchActivity.justify ? "style=\"text-align:justify\"" : "";
                String body = content.toString();
                TypedValue typedValue = new TypedValue();
                searchActivity.getTheme().resolveAttribute(R.attr.messageTextColor, typedValue, true);
                // For a color attribute typedValue.data is ARGB. Masking with 16777215 (0xFFFFFF)
                // drops the alpha byte, and %06X prints six hex digits, so 0xFFFFFFFF becomes
                // "#FFFFFF". The same TypedValue is reused for each attribute.
                String textColor = String.format("#%06X", Integer.valueOf(16777215 & typedValue.data));
                searchActivity.getTheme().resolveAttribute(R.attr.messageLinkColor, typedValue, true);
                String linkColor = String.format("#%06X", Integer.valueOf(16777215 & typedValue.data));
                searchActivity.getTheme().resolveAttribute(R.attr.messageQuoteColor, typedValue, true);
                String quoteColor = String.format("#%06X", Integer.valueOf(16777215 & typedValue.data));
                String imgStyle;
                String wrapperStyle = "";
                // With imgNoBorder, images are centred as blocks and the wrapper class gets -8px
                // side margins, which cancel the 8px side margin of .parent.
                if (searchActivity.imgNoBorder) {
                    imgStyle = "img {max-width: 100%;  height: auto; display: block;\n    margin-left: auto;\n    margin-right: auto;}\n";
                    wrapperStyle = ".img-wraper{margin: 0px -8px;}\n";
                } else {
                    imgStyle = "img {max-width: 100%;}";
                }
                StringBuilder html = new StringBuilder();
                // The viewport meta fixes the page to the device width and disables zoom.
                html.append("<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1, user-scalable=0\"><style type=\"text/css\">\n");
                html.append(imgStyle);
                html.append("body {margin: 0px;}\n");
                html.append(".parent {\n    margin: 3px 8px ;\n}");
                html.append(wrapperStyle);
                html.append("@font-face {\n");
                html.append("    font-family: roboto;\n");
                html.append("    src: url('file:///android_asset/fonts/Roboto-Regular.ttf');\n}");
                html.append("div { font-family: roboto, Verdana, sans-serif;}");
                // The tap highlight is fully transparent: the 0 appended next is the alpha of this
                // rgba value.
                html.append("a {word-wrap: break-word; -webkit-tap-highlight-color: rgba(0, 0, 0, ");
                html.append(0);
                html.append(");}</style></head><body text =\"");
                html.append(textColor);
                html.append("\" link=\"");
                html.append(linkColor);
                html.append("\" vlink=\"");
                html.append(linkColor);
                html.append("\"");
                // Justification is added to the body only when the activity's justify flag is set;
                // otherwise justifyStyle is empty and nothing is added.
                boolean justify = searchActivity.justify;
                html.append(!justify ? justifyStyle : "style=\"text-align:justify\"");
                html.append("><div class=\"");
                html.append("parent");
                html.append("\"><p>");
                // Three rewrites fit the page's inline styling to the theme: Courier New blocks
                // lose their leading <br> and get the theme text color, 808080 quote text gets the
                // quote color, and the trailing breaks at the end of a cell are removed.
                html.append(body.replace("<br><font face=\"Courier New\">", "<font color=\"" + textColor + "\">").replace("<font color=\"808080\">", "<font color=\"" + quoteColor + "\">").replace("\t\t</font><br><br></td>", "</font></td>"));
                html.append("</p></div>");
                // spoiler(obj) toggles the element right after the clicked one between hidden and
                // inline.
                html.append("<script lang=\"javascript\" type=\"text/javascript\">\n");
                html.append("function spoiler(obj) {\n");
                html.append("   if (obj.nextSibling.style.display === 'none') {\n");
                html.append("       obj.nextSibling.style.display = 'inline';\n");
                html.append("   }\n");
                html.append("   else {\n");
                html.append("       obj.nextSibling.style.display = 'none';\n");
                html.append("   }\n}");
                html.append("</script></body></html>");
                return html.toString();
            }
        }
    }

    @Override // android.os.AsyncTask
    public void onCancelled() {
        // Calls the base implementation only for message-page tasks; user lookups and searches do
        // nothing on cancel.
        if (this.kind != 0 && this.kind != 1) {
            super.onCancelled();
        }
    }

    @Override // android.os.AsyncTask
    public final void onPostExecute(Object obj) {
        // Runs on the main thread with the value returned by doInBackground.
        switch (this.kind) {
            case 0: {
                // userId is null when no message by that name was found or the lookup failed, and
                // "" when no id was found on the page.
                String userId = (String) obj;
                CredentialsListener listener = ((UserLookupFragment) target).host;
                // host receives the result and is cast to Pm; when it is null the result is
                // dropped.
                if (listener != null) {
                    Pm pm = (Pm) listener;
                    Log.d(userId, "ONPOSTEXECUTEUSERID");
                    // On success the name-to-id pair is stored through the content provider, then
                    // the pending message is sent with the saved cookie and text and the post id
                    // field is cleared. Progress is hidden on both outcomes.
                    if (userId != null && !userId.equals("")) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("user", pm.selectedUser);
                        contentValues.put("_id", userId);
                        pm.getContentResolver().insert(mContentProvider.pmUsersUri, contentValues);
                        pm.sendMessage(userId, pm.savedCookie, pm.userInput);
                        ((EditText) pm.findViewById(R.id.txtPostId)).setText("");
                    } else {
                        Toast.makeText(pm, pm.getString(R.string.error_loading_user), Toast.LENGTH_LONG).show();
                    }
                    pm.setProgressVisible(Boolean.FALSE);
                }
                return;
            }
            case 1: {
                QueryFragment queryFragment = (QueryFragment) target;
                ArrayList[] found = (ArrayList[]) obj;
                // Copies into the fragment's own lists instead of replacing them, so anything
                // holding those lists, such as the adapter, sees the new rows.
                queryFragment.names.clear();
                queryFragment.names.addAll(found[0]);
                queryFragment.values.clear();
                queryFragment.values.addAll(found[1]);
                queryFragment.links.clear();
                queryFragment.links.addAll(found[2]);
                // Without a listener the results stay in the fragment and nothing is shown.
                if (queryFragment.listener == null) {
                    return;
                }
                Log.d("RESULT FROM SEARCH", "TRUE");
                SearchCallback searchCallback = queryFragment.listener;
                ArrayList names = queryFragment.names;
                ArrayList values = queryFragment.values;
                ArrayList links = queryFragment.links;
                search searchActivity = (search) searchCallback;
                // Both lists are empty only when no result line was read, for example after an
                // IOException; that case falls to the error row below.
                if (names.size() >= 1 && values.size() >= 1) {
                    TypedValue typedValue = new TypedValue();
                    searchActivity.getTheme().resolveAttribute(R.attr.searchTitleColor, typedValue, true);
                    searchActivity.links = links;
                    searchActivity.names = names;
                    Log.d("FIRST TITLE", (String) names.get(0));
                    Log.d("MTHEME SEARCH", Integer.toString(searchActivity.theme));
                    int theme = searchActivity.theme;
                    // Only themes other than 0, 1 and 2 have an open_result button to manage. A
                    // single row with an empty link is the no-results or error row, so the button
                    // is hidden and the preview stopped. Otherwise a click goes to
                    // ScrollClickListener with the names and 2.
                    if (theme != 0 && theme != 1 && theme != 2) {
                        ImageView imageView = (ImageView) searchActivity.findViewById(R.id.open_result);
                        if (links.size() == 1 && ((String) links.get(0)).equals("")) {
                            imageView.setVisibility(View.GONE);
                            searchActivity.stopPreview();
                        } else {
                            imageView.setVisibility(View.VISIBLE);
                            imageView.setOnClickListener(new ScrollClickListener(searchActivity, names, 2));
                        }
                    }
                    try {
                        SearchResultAdapter adapter = searchActivity.adapter;
                        // The first search creates the adapter on the fragment's names and values
                        // with the resolved searchTitleColor and text size. Later searches reuse
                        // it: the RecyclerView is unfrozen and the same adapter is swapped back in
                        // to redraw the refilled lists.
                        if (adapter == null) {
                            SearchResultAdapter newAdapter = searchActivity.adapter = new SearchResultAdapter(names, values, typedValue.data, searchActivity.textSize);
                            searchActivity.userFragment.recyclerView.setAdapter(newAdapter);
                        } else {
                            // swap in the existing adapter and refresh the list
                            RecyclerView recyclerView = searchActivity.userFragment.recyclerView;
                            recyclerView.setLayoutFrozen(false);
                            recyclerView.swapAdapter(adapter, false);
                            recyclerView.requestLayout();
                        }
                    } catch (IndexOutOfBoundsException e) {
                        // If setting up the list throws IndexOutOfBoundsException, the lists are
                        // reset to the error row and the preview is stopped.
                        names.clear();
                        values.clear();
                        links.clear();
                        names.add("SEARCH\u00a0ERROR");
                        values.add("-");
                        links.add("");
                        searchActivity.stopPreview();
                        int currentTheme = searchActivity.theme;
                        if (currentTheme != 0 && currentTheme != 1 && currentTheme != 2) {
                            ((ImageView) searchActivity.findViewById(R.id.open_result)).setVisibility(View.GONE);
                        }
                    }
                } else {
                    names.clear();
                    values.clear();
                    links.clear();
                    names.add("SEARCH\u00a0ERROR");
                    values.add("-");
                    links.add("");
                    // The shown list is these lists: it lists the error line in place of the last results.
                    if (searchActivity.adapter != null) searchActivity.adapter.notifyDataSetChanged();
                    searchActivity.stopPreview();
                    if (searchActivity.theme == 3) {
                        ((ImageView) searchActivity.findViewById(R.id.open_result)).setVisibility(View.GONE);
                    }
                }
                // Progress is hidden on every path that reaches here; on layouts where the pane
                // slides, an open pane is closed.
                searchActivity.showProgress(Boolean.FALSE);
                if (searchActivity.slidingPane.isSlideable() && searchActivity.slidingPane.isOpen()) {
                    searchActivity.slidingPane.closePane();
                }
                return;
            }
            default: {
                String html = (String) obj;
                // The result is ignored once the task has been cancelled.
                if (!isCancelled()) {
                    search searchActivity = (search) target;
                    // Equality with toast_loading_error is the error signal from doInBackground.
                    // The page is loaded with no base URL, which is why the asset paths were made
                    // absolute earlier.
                    if (!html.equals(searchActivity.getString(R.string.toast_loading_error))) {
                        searchActivity.messageFragment.webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                    } else {
                        // On error a toast with code E23 is shown and progress hidden; on success
                        // progress is not hidden here.
                        Toast.makeText(searchActivity.getBaseContext(), searchActivity.getString(R.string.toast_no_internet) + " (E23)", Toast.LENGTH_LONG).show();
                        searchActivity.showProgress(Boolean.FALSE);
                    }
                }
                return;
            }
        }
    }

    @Override // android.os.AsyncTask
    public final void onPreExecute() {
        // Runs on the main thread before doInBackground. User lookups show nothing, searches show
        // progress only when a listener is attached, and message loads always do.
        switch (this.kind) {
            case 0:
                return;
            case 1:
                SearchCallback searchCallback = ((QueryFragment) target).listener;
                if (searchCallback != null) {
                    ((search) searchCallback).showProgress(Boolean.TRUE);
                }
                return;
            default:
                super.onPreExecute();
                ((search) target).showProgress(Boolean.TRUE);
                return;
        }
    }
}
