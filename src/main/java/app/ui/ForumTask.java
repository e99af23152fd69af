/*
 * Runs the forum's network jobs off the UI thread as one AsyncTask, and taskType picks the branch
 * in doInBackground, onPreExecute, onPostExecute and onCancelled: login, board list, messages of
 * one thread, thread list of a board, and a message notification request. Each fetching branch
 * calls pxmboard.php over HTTP and scrapes the HTML line by line using fixed string markers and
 * character offsets. Results reach the UI thread either as the return value or through the
 * pageKeys and pageValues lists stored on the client BoardLoaderFragment. The thread and message
 * branches also replace the rows behind the content provider's threads and subthreads URIs. A
 * login that returns a session cookie starts a new notification task carrying that cookie.
 */
package app.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import fragments.LoaderManager;
import loaders.TabLoader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.parser.BoardParser;
import app.model.Record;

import com.fenrovel.maniac.MainActivity;
import com.fenrovel.maniac.R;
import com.fenrovel.maniac.database.mContentProvider;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This is a raw AsyncTask, so execute arguments arrive as the Object[] params array and each
 * branch casts it. Callers must therefore pass an array whose runtime type is String[], or
 * Integer[] for type 2. Separate varargs values would build a plain Object[], and the cast would
 * throw.
 */
public final class ForumTask extends AsyncTask {
    /**
     * Branch selector: 0 is login, 1 the board list, 2 the messages of a thread, 3 the thread list
     * of a board. Any other value sends the message notification request.
     */
    public final int taskType;
    /**
     * Supplies the timeout, the host activity, the ContentResolver and the pageKeys/pageValues
     * lists that the background work fills and onPostExecute reads.
     */
    public final BoardLoaderFragment client;

    public ForumTask(BoardLoaderFragment client, int taskType) {
        this.taskType = taskType;
        this.client = client;
    }


    @Override
    public final Object doInBackground(Object[] params) {
        switch (taskType) {
            case 0:
                // Expects the nick at index 0 and the password at index 1.
                String[] loginParams = (String[]) params;
                BoardLoaderFragment loader = this.client;
                boolean cancelled = this.isCancelled();
                String response = "";
                BufferedReader reader = null;
                // When the task is already cancelled, no request is made and the empty string is
                // returned. onPostExecute ignores it because it lacks the cookie prefix.
                if (!cancelled) {
                    URL url = null;

                    try {
                        url = new URL("https://maniac-forum.de/forum/pxmboard.php?mode=login");
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }

                    try {
                        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                        // The connect timeout is the read timeout plus 2000 ms. For example, a
                        // timeout of 8000 gives 8000 ms to read and 10000 ms to connect.
                        connection.setReadTimeout(loader.timeout);
                        connection.setConnectTimeout(loader.timeout + 2000);
                        connection.setRequestMethod("POST");
                        connection.setDoInput(true);
                        connection.setDoOutput(true);
                        // Raw-typed key/value entries that encodeParams turns into the POST body;
                        // brdid is sent empty.
                        ArrayList formFields = new ArrayList();
                        formFields.add(new AbstractMap.SimpleEntry("mode", "login"));
                        formFields.add(new AbstractMap.SimpleEntry("brdid", ""));
                        formFields.add(new AbstractMap.SimpleEntry("nick", loginParams[0]));
                        formFields.add(new AbstractMap.SimpleEntry("pass", loginParams[1]));
                        // The body must be written and its stream closed before getInputStream,
                        // which sends the request and reads the reply.
                        OutputStream outputStream = connection.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                        writer.write(BoardLoaderFragment.encodeParams(loader, formFields));
                        writer.flush();
                        writer.close();
                        outputStream.close();
                        connection.connect();
                        reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));

                        while(true) {
                            String line = reader.readLine();
                            // Cancelling stops reading at the next line; response keeps whatever
                            // was found so far, which is empty if nothing matched.
                            if (line == null || this.isCancelled()) {
                                break;
                            }

                            // The marker must sit past the first character of the line. The cookie
                            // runs from the marker to the next double quote, so a line ending in
                            // value="brdsid=abc"> gives "brdsid=abc".
                            int cookieStart = line.indexOf("brdsid=");
                            if (cookieStart > 0) {
                                String cookie = line.substring(cookieStart);
                                response = cookie.substring(0, cookie.indexOf("\""));

                                break;
                            }

                            if (line.contains("fehler 2:")) {
                                // onPostExecute sends the follow-up notification only for a
                                // "brdsid=" cookie. These messages use a non-breaking space after
                                // the colon.
                                response =  "FEHLER:\u00a0Username unbekannt";
                                break;
                            }

                            // Each line is tested for the cookie, then the unknown-user text, then
                            // this one, so a line holding several markers yields the first in that
                            // order.
                            if (line.contains("fehler 3:")) {
                                response = "FEHLER:\u00a0Passwort falsch";
                                break;
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        // Any NullPointerException raised in the request yields "Fehler", which
                        // onPostExecute treats like every other reply without a cookie.
                        response = "Fehler";
                    } finally {
                        // The reader is closed on every exit path; errors from close are dropped
                        // because the reply has already been read.
                        if(reader != null) {
                            try {
                                reader.close();
                            } catch (IOException e) { }
                        }
                    }
                }

                return response;
            case 1:
                String[] stringParams = (String[])params;
                URL url = null;

                try {
                    url = new URL("https://maniac-forum.de/forum/pxmboard.php");
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                ArrayList<Record> list = new ArrayList<>();
                BufferedReader bufferedReader = null;

                try {
                    // openStream on the client performs the GET. A SocketTimeoutException from it
                    // or from reading becomes the "TIMEOUT" result that onPostExecute checks for.
                    bufferedReader = new BufferedReader(new InputStreamReader(BoardLoaderFragment.openStream(this.client, url), "UTF-8"));

                    while(true) {
                        String lineString = bufferedReader.readLine();
                        if (lineString == null) {
                            break;
                        }

                        // Cancelling returns null, and onPostExecute skips null.
                        if (this.isCancelled()) {
                            return null;
                        }

                        // The marker is 39 characters long, so foundPos + 39 is the first
                        // character of the board id, and the length test requires at least one
                        // character there. For example, <a
                        // href="pxmboard.php?mode=board&brdid=6">Talk</a> yields number 6 and
                        // label "Talk".
                        int foundPos = lineString.indexOf("<a href=\"pxmboard.php?mode=board&brdid=");
                        if (foundPos != -1 && lineString.length() > foundPos + 39) {
                            lineString = lineString.substring(foundPos + 39);
                            foundPos = lineString.indexOf("\">");
                            if (foundPos != -1) {
                                Record record = new Record();

                                // The record is added even when parsing throws. That exception
                                // then ends the loop through the empty catch below, and the boards
                                // gathered so far are still returned.
                                try {
                                    record.number = Integer.parseInt(lineString.substring(0, foundPos));
                                    // Html.fromHtml decodes entities and tags in the label text.
                                    record.label = Html.fromHtml(lineString.substring(foundPos + 2, lineString.indexOf("</a>"))).toString();
                                } finally {
                                    list.add(record);
                                }
                            }
                        }
                    }
                } catch (SocketTimeoutException e) {
                    e.printStackTrace();
                    return "TIMEOUT";
                } catch (Exception e) {
                } finally {
                    if(bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (IOException e) { }
                    }
                }

                // An empty list gives null rather than empty JSON, so onPostExecute leaves the
                // stored board list and the spinner untouched.
                return 0 != list.size() ? BoardParser.toJson(list) : null;
            case 2:
                return loadThreadMessages(params);
            case 3:
                return loadThreadList(params);
            default:
                // Expects the cookie, board id and message id in that order, as built by the login
                // branch of onPostExecute.
                String[] notificationParams = (String[]) params;
                BufferedReader notificationReader = null;
                URL notificationUrl = null;

                try {
                    notificationUrl = new URL("https://maniac-forum.de/forum/pxmboard.php");
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                try {
                    HttpURLConnection connection = (HttpURLConnection) notificationUrl.openConnection();
                    // Fixed timeouts of 4000 ms to read and 6000 ms to connect, independent of the
                    // client's timeout value.
                    connection.setReadTimeout(4000);
                    connection.setConnectTimeout(6000);
                    connection.setRequestMethod("POST");
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    // The login cookie goes in the Cookie header, so the request runs under that
                    // session.
                    connection.addRequestProperty("Cookie", notificationParams[0]);
                    ArrayList formFields = new ArrayList();
                    formFields.add(new AbstractMap.SimpleEntry("mode", "messagenotification"));
                    formFields.add(new AbstractMap.SimpleEntry("brdid", notificationParams[1]));
                    formFields.add(new AbstractMap.SimpleEntry("msgid", notificationParams[2]));
                    OutputStream outputStream = connection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                    writer.write(BoardLoaderFragment.encodeParams(this.client, formFields));
                    writer.flush();
                    writer.close();
                    outputStream.close();
                    connection.connect();
                    notificationReader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));

                    // The reply is only logged line by line. This branch returns null, and
                    // onPostExecute passes that to the superclass.
                    while (true) {
                        String line = notificationReader.readLine();
                        if (line == null) {
                            break;
                        }
                        Log.d("LINE SET NOTIFICATION", line);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (notificationReader != null) {
                        try {
                            notificationReader.close();
                        } catch (IOException e) { }
                    }
                }

                return null;
        }
    }

    @Override
    public void onCancelled() {
        // Called on the UI thread instead of onPostExecute once the task is cancelled. Types 2 and
        // 3 bypass the superclass callback, and type 2 only logs.
        switch(taskType) {
            case 2:
                Log.d("onCancelledLoadSub", "TRUE");
                break;
            case 3:
                break;
            default:
                super.onCancelled();
        }
    }

    @Override
    public void onPostExecute(Object result) {
        String[] stringResult = null;
        Spinner spinner = null;
        ArrayAdapter spinnerAdapter = null;
        BoardLoaderFragment loader = this.client;
        // Runs on the UI thread with the value doInBackground returned; each case casts it to the
        // type its branch returns.
        switch(taskType) {
            case 0:
                String loginResult = (String) result;
                super.onPostExecute(loginResult);
                // Only a reply starting with "brdsid=" counts as a login; error texts, "Fehler"
                // and the empty string stop here.
                if (!this.isCancelled() && loginResult != null && loginResult.startsWith("brdsid=")) {
                    Log.d("GOT COOKIE FOR NOT", "TRUE");
                    MainActivity activity = (MainActivity) loader.host;
                    BoardLoaderFragment fragment = activity.workerFragment;
                    // The notification task gets the cookie plus the board and message ids kept in
                    // the activity's tempBoardId and messageId. It runs on the activity's
                    // workerFragment, not on this client.
                    stringResult = new String[] {loginResult, Integer.toString(activity.tempBoardId), Integer.toString(activity.messageId)};
                    new ForumTask(fragment, 4).execute(stringResult);
                }
                break;
            case 1:
                String list = (String) result;
                // Null means the fetch was empty or cancelled, and nothing changes.
                if (loader.host != null && list != null) {
                    if (list.equals("TIMEOUT")) {
                        ((MainActivity)loader.host).onLoadError(1);
                    } else {
                        MainActivity activity = (MainActivity) loader.host;
                        // The JSON is saved to preferences before parsing, so the board list is
                        // stored even though the spinner is rebuilt below.
                        activity.prefs.edit().putString("MSETTINGS_BOARDLISTJSON_2", list).apply();
                        List boardList = BoardParser.fromJson(list);
                        ArrayList boardIds = activity.boardIds;
                        // boardIds and boardNames belong to the activity and are cleared and
                        // refilled in place, which keeps them index-aligned: spinner position i is
                        // board boardIds.get(i).
                        boardIds.clear();
                        ArrayList boardNames = activity.boardNames;
                        boardNames.clear();
                        Iterator iterator = boardList.iterator();
                        while(iterator.hasNext()) {
                            Record boardListRecord = (Record)iterator.next();
                            boardIds.add(boardListRecord.number);
                            boardNames.add(boardListRecord.label);
                            Log.d("BOARDS_", "ID: " + boardListRecord.number);
                            Log.d("BOARDS_", "LB: " + boardListRecord.label);
                        }

                        // The adapter wraps boardNames itself, and the spinner is looked up again
                        // from the layout before the new adapter is set.
                        spinnerAdapter = new ArrayAdapter(activity, R.layout.support_simple_spinner_dropdown_item, boardNames);
                        Toolbar toolbar = activity.findViewById(R.id.my_awesome_toolbar);
                        activity.setSupportActionBar(toolbar);
                        activity.boardSpinner = activity.findViewById(R.id.spinner);
                        spinner = activity.boardSpinner;
                        spinner.setAdapter(spinnerAdapter);
                        Spinner boardSpinner = activity.boardSpinner;
                        // tempBoardId is boxed, so indexOf searches for the board id value and the
                        // spinner moves to that board's position.
                        int boardSpinnerSelection = activity.tempBoardId;
                        boardSpinner.setSelection(boardIds.indexOf(boardSpinnerSelection));
                    }
                }
                break;
            case 2:
                // loadThreadMessages returns 1, null or -99999.
                Integer resultCode = (Integer)result;
                if (loader.host != null) {
                    // Null, from a read error, and 1 are handled alike. Only -99999, returned on
                    // socket timeout, reports load error 3.
                    if (resultCode == null || resultCode != -99999) {
                        // If no rows were parsed, nothing is refreshed and the progress indicator
                        // is left as it was.
                        if (loader.pageValues != null && loader.pageValues.size() > 0) {
                            ActivityHost activity = loader.host;
                            MainActivity mainActivity = (MainActivity) activity;
                            mainActivity.setProgressVisible(false);
                            SlidingPaneLayout slidingPaneLayout = mainActivity.slidingPane;
                            // && binds tighter than ||, so this reads (pane present and not slideable) or
                            // not active or selection pending.
                            if (slidingPaneLayout != null && !slidingPaneLayout.isSlideable() || !mainActivity.isActive || mainActivity.selectionPending) {
                                // Clearing selectionPending means a pending selection triggers
                                // this reload only once.
                                mainActivity.selectionPending = false;
                                // Loader 1, which onPreExecute started for this task type, is
                                // reloaded after the subthreads rows have been replaced.
                                if (LoaderManager.getInstance(mainActivity).getLoader(1) != null) {
                                    LoaderManager.getInstance(mainActivity).getLoader(1).reload();
                                }
                                ThreadListFragment threadLoader = mainActivity.subThreadFragment;
                                if(threadLoader != null) {
                                    SwipeRefreshLayout refreshView = threadLoader.swipeRefresh;
                                    if(refreshView != null) {
                                        refreshView.setRefreshing(false);
                                    }
                                }
                            }
                        }
                    } else {
                        ((MainActivity) loader.host).onLoadError(3);
                    }
                }
                break;
            case 3:
                // loadThreadList returns 1, -1, -99999, or null when cancelled.
                Integer returnCode = (Integer)result;
                if(returnCode != null) {
                    // -99999 comes from a socket timeout and reports load error 2 without touching
                    // the loaders.
                    if(returnCode == -99999 && loader.host != null) {
                        ((MainActivity) loader.host).onLoadError(2);
                        return;
                    }

                    // A -1 result returns before the database write, yet pageKeys may already hold
                    // rows, so the reload still runs then. Loader 0 is fetched without a null
                    // check, so it must exist whenever this type finishes with rows.
                    if (loader.pageKeys.size() > 0 && loader.host != null) {
                        MainActivity activity = (MainActivity) loader.host;
                        Log.d("ONPOST", "TRUE");
                        LoaderManager.getInstance(activity).getLoader(0).reload();
                        // Ends the refreshing state that onPreExecute turned on for this type.
                        activity.setRefreshing(false);
                    }
                }
                break;
            default:
                // Type 4 and any other unlisted type.
                super.onPostExecute(result);
        }
        return;
    }

    @Override
    public void onPreExecute() {
        switch (this.taskType) {
            case 2:
                ActivityHost host = this.client.host;
                if (host != null) {
                    MainActivity act = (MainActivity) host;
                    if (LoaderManager.getInstance(act).getLoader(1) != null) {
                        // Resets stopped and starts loader 1 before the messages load; case 2 of
                        // onPostExecute reloads this same loader afterwards.
                        TabLoader loader = LoaderManager.getInstance(act).getLoader(1);
                        loader.stopped = false;
                        loader.start();
                    }
                }

                break;
            case 3:
                host = this.client.host;
                if (host != null) {
                    MainActivity act = (MainActivity) host;
                    // Matched by setRefreshing(false) in onPostExecute when rows were parsed.
                    act.setRefreshing(true);
                }

                break;
            default:
                super.onPreExecute();
        }
    }

    /**
     * Scrapes the thread list page of the board whose id string is params[0], builds one 11-key
     * row per thread in page order, and replaces the threads table with them. Returns 1 after
     * reading, -99999 on socket timeout, -1 on any other exception, and null when cancelled.
     */
    private final Object loadThreadList(Object[] params) {
        String[] boardParams = (String[]) params;
        ArrayList<ContentValues> listThreadData = new ArrayList();
        BoardLoaderFragment loader = this.client;
        // pageKeys is replaced before any network work, so onPostExecute sees only this run's
        // rows, even after an error.
        loader.pageKeys = listThreadData;
        ContentValues innerLoaderList = new ContentValues(11);
        BufferedReader bufferedReader = null;
        URL url = null;
        // The id is put into the URL and later parsed with Integer.parseInt, so it must be a
        // decimal number. Otherwise the parse throws inside the try and the method returns -1.
        String boardIdString = boardParams[0];

        try {
            url = new URL("https://maniac-forum.de/forum/pxmboard.php?mode=threadlist&brdid=" + boardIdString);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        Log.d("FORSALE\u00a0BUG URL", url.toString());
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(BoardLoaderFragment.openStream(loader, url), "UTF-8"));
            String titleString = "";
            String messageIdString = "";
            String repliesString = "";
            boolean threadDataStart = false;
            int titleComplete = 0;
            int sortOrder = 0;

            while(true) {
                String lineString = bufferedReader.readLine();
                if (lineString == null) {
                    break;
                }

                Log.d("FORSALE\u00a0BUG LINE", lineString);
                if (this.isCancelled()) {
                    return null;
                }

                // The non-short-circuit | still evaluates startsWith on every line. Once a line
                // starting with <p style="font appears, the flag stays true, and lines before it
                // are ignored.
                if (threadDataStart | lineString.startsWith("<p style=\"font")) {
                    threadDataStart = true;
                }

                if (threadDataStart) {
                    int titleIndex = lineString.indexOf("\"><fo");
                    int respIndex = lineString.indexOf("/a> - <");
                    // "Antworten: " is 11 characters, so substring(11) starts at the reply count.
                    // The count ends before the next "</", or else before " )"; for example,
                    // "Antworten: 12</span>" gives "12".
                    int rawLineIndex = lineString.indexOf("Antworten: ");

                    if (rawLineIndex > 0) {
                        String rawLine = lineString.substring(rawLineIndex);
                        int rawLineStart = rawLine.indexOf("</");
                        if (rawLineStart > 0) {
                            repliesString = rawLine.substring(11, rawLineStart);
                        } else {
                            repliesString = rawLine.substring(11, rawLine.indexOf(" )"));
                        }
                    }

                    if (titleIndex > 0) {
                        //HTML_Taginhalt anschauen, in thread start und endindex angeben
                        int threadStartIndex = titleIndex - 9;
                        int threadEndIndex = titleIndex - 3;
                        // The six characters before threadEndIndex hold the thread id; any "("
                        // among them is removed so parseInt can read it.
                        messageIdString = lineString.substring(threadStartIndex, threadEndIndex).replace("(", "");
                        Log.d("FORSALE_", "ID: " + messageIdString);

                        if (respIndex > 0) {
                            // The title starts 17 characters past the marker. When the closing
                            // marker is on the same line, the title ends 8 characters before it;
                            // otherwise the rest of the line is kept and titleComplete stays 0
                            // until a later line supplies the end.
                            String rawTitle = lineString.substring(titleIndex + 17, respIndex - 8);
                            // Only &amp;, &quot; and &gt; are decoded; other entities stay as
                            // written.
                            titleString = rawTitle.replace("&amp;", "&").replace("&quot;", "\"").replace("&gt;", ">");
                            Log.d("FORSALE_", "TITLE: " + rawTitle);
                            titleComplete = 1;
                        } else {
                            titleString = lineString.substring(titleIndex + 17).replace("&amp;", "&").replace("&quot;", "\"").replace("&gt;", ">");
                        }
                    } else if (respIndex > 0) {
                        // The title continues from the previous line
                        titleString = titleString + lineString.substring(0, respIndex - 1).replace("&amp;", "&").replace("&quot;", "\"").replace("&gt;", ">");
                        titleComplete = 1;
                    }

                    // A row is built only on a line carrying the reply count after a complete
                    // title. It uses the latest id and count seen, so both must appear before or
                    // on that line.
                    if (rawLineIndex > 0 && titleComplete != 0) {
                        Log.d("FORSALE_", "REPLIESNRSTART: " + rawLineIndex);
                        innerLoaderList.put("threadid", Integer.parseInt(messageIdString));
                        innerLoaderList.put("boardid", Integer.parseInt(boardIdString));
                        // Fields the list page does not provide are set to 0 or "", so every row
                        // has the same 11 keys.
                        innerLoaderList.put("lastmsgtstmp", 0);
                        innerLoaderList.put("m_id", 0);
                        innerLoaderList.put("m_body", "");
                        innerLoaderList.put("m_timestamp", 0);
                        innerLoaderList.put("m_usernickname", "");
                        innerLoaderList.put("m_subject", titleString);
                        innerLoaderList.put("nrofreplies", Integer.parseInt(repliesString));
                        // Keeps the page position: the first thread gets 0, the second 1, and so
                        // on.
                        innerLoaderList.put("tempsortorder", sortOrder);
                        innerLoaderList.put("hidden_favorite", 0);
                    }
                }

                // All 11 keys are put together, so size 11 marks a finished row. A new
                // ContentValues is then started because the stored object stays in pageKeys.
                if (innerLoaderList.size() == 11) {
                    ++sortOrder;
                    loader.pageKeys.add(innerLoaderList);
                    Log.d("FORSALE_", "CONTENTVALUES SIZE: " + loader.pageKeys.size());
                    innerLoaderList = new ContentValues(11);
                    titleComplete = 0;
                }
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            return -99999;
        } catch (Exception e) {
            return -1;
        } finally {
            if(bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) { }
            }
        }

        Log.d("FORSALE_", "CONTENTVALUELIST_SIZE: " + loader.pageKeys.size());
        // The threads table is cleared only when this run found rows, so an empty page keeps the
        // previous list; otherwise delete and bulkInsert replace it wholesale.
        if (loader.pageKeys.size() > 0) {
            ContentResolver resolver = loader.resolver;
            Uri threadsUri = mContentProvider.threadsUri;
            resolver.delete(threadsUri, null, null);
            Log.d("DELETE THREADS", "TRUE");
            resolver = loader.resolver;
            ArrayList dataList = loader.pageKeys;
            ContentValues[] dataValuesArray = (ContentValues[]) dataList.toArray(new ContentValues[dataList.size()]);
            StringBuilder logBuilder = new StringBuilder();
            logBuilder.append("");
            logBuilder.append(resolver.bulkInsert(threadsUri, dataValuesArray));
            Log.d("NUM Threads INSERTED", logBuilder.toString());
        }

        return 1;
    }



    /**
     * Scrapes the reply tree of one thread; params must be an Integer[] holding the thread id at 0
     * and the board id at 1. Each message becomes a 7-key row whose nickname and subject are
     * indented three spaces per nesting level, and the rows replace the subthreads table. Returns
     * 1, -99999 on socket timeout, or null on any other exception.
     */
    private final Object loadThreadMessages(Object[] params) {
        Integer[] threadIds = (Integer[])params;
        Log.d("LOAD SUB", "START");
        ArrayList pageValues = new ArrayList();
        BoardLoaderFragment loader = this.client;
        // pageValues is replaced up front, so onPostExecute reads only this run's rows.
        loader.pageValues = pageValues;
        StringBuilder content = new StringBuilder();
        URL url = null;

        try {
            url = new URL("https://maniac-forum.de/forum/pxmboard.php?mode=thread&brdid=" + threadIds[1] + "&thrdid=" + threadIds[0]);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // Collects one message's fields across several lines and is handed off once all seven keys
        // are present.
        ContentValues values = new ContentValues(7);
        BufferedReader bufferedReader = null;

        // Breaking out of this block ends reading normally, closing the reader in finally and
        // going on to store rows. A cancellation therefore still writes the rows gathered so far.
        reading: {
            try {
                bufferedReader = new BufferedReader(new InputStreamReader(BoardLoaderFragment.openStream(loader, url), "UTF-8"));
                boolean messageFoundInLine = false;
                String indent = "";
                String messageId = "";
                String subject = "";
                // Nesting depth of the reply tree
                int level = -1;

                while(true) {
                    String line = bufferedReader.readLine();
                    if (line == null || this.isCancelled()) {
                        break reading;
                    }

                    // Only a line that is exactly "<ul>" opens a level, so the first one moves
                    // level from -1 to 0 for top-level messages.
                    if (line.equals("<ul>")) {
                        ++level;
                    }

                    if (line.indexOf("<li type=") > 0) {
                        // Replacing "</ul>" with "</ul" drops one character per match, so the
                        // length difference counts closing tags: two "</ul>" before "<li type="
                        // lower level by 2.
                        level -= line.length() - line.replace("</ul>", "</ul").length();
                    }

                    int messageStartIndex = line.indexOf("><fo");
                    if (messageStartIndex > 0) {
                        Log.d("ContentValues", "line " + line);
                        int messageEndIndex = line.indexOf("</font><");
                        if (messageEndIndex == -1) {
                            // Without a closing font tag, the subject runs to the end of the line.
                            messageEndIndex = line.length();
                        }

                        subject = line.substring(messageStartIndex + 16, messageEndIndex).replace("&amp;", "&").replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">");
                        // The id is the seven characters ending one before the marker, with every
                        // "p" removed; for example, "p123456" becomes "123456".
                        messageId = line.substring(messageStartIndex - 8, messageStartIndex - 1).replace("p", "");
                        if (level > 0) {
                            // Reuses messageStartIndex as the loop counter, since only the indent
                            // is needed from here on; level 2 adds six spaces.
                            for(messageStartIndex = 0; messageStartIndex < level; ++messageStartIndex) {
                                content.append("   ");
                            }
                        }

                        indent = content.toString();
                        messageFoundInLine = true;
                    }

                    // The first later line without '<' is taken as the author's nickname and
                    // completes the text fields. The builder is emptied so the next message starts
                    // a fresh indent.
                    if (level > -1 && messageFoundInLine && !line.contains("<")) {
                        Log.d("SUBS_MESSAGE_ID", messageId);
                        values.put("threadid", threadIds[0]);
                        values.put("m_usernickname", indent + line);
                        values.put("_id", Integer.parseInt(messageId));
                        values.put("m_subject", indent + subject);
                        // Parent id and highlight are always 0, so the tree shape survives only as
                        // indentation.
                        values.put("m_parentid", 0);
                        values.put("m_userhighlight", 0);
                        content.setLength(0);
                        messageFoundInLine = false;
                    }

                    if (line.startsWith("</b> -")) {
                        // Characters 7 to 20 of such a line, 14 characters, are stored as the
                        // timestamp string.
                        values.put("m_tstmp", line.substring(7, 21));
                    }

                    // Keys may arrive in any order, and ContentValues overwrites a repeated key,
                    // so size 7 means every field is present.
                    if (values.size() == 7) {
                        loader.pageValues.add(values);
                        values = new ContentValues(7);
                    }
                }
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                Log.d("mWorkerFragment", "CONNECTION\u00a0Timeout");

                return -99999;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if(bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) { }
                }
            }
        }

        ContentResolver resolver;
        ArrayList results;
        Uri uri;
        // As with threads, the table is wiped and refilled only when rows were found.
        if (loader.pageValues.size() > 0) {
            resolver = loader.resolver;
            Uri threadPostsUri = mContentProvider.subthreadsUri;
            resolver.delete(threadPostsUri, null, null);
            Log.d("DELETE", "STOP");
            resolver = loader.resolver;
            results = loader.pageValues;
            uri = threadPostsUri;
            int insertedCount = resolver.bulkInsert(uri, (ContentValues[])results.toArray(new ContentValues[results.size()]));
            StringBuilder logBuilder = new StringBuilder();
            logBuilder.append("");
            logBuilder.append(insertedCount);
            Log.d("NUM INSERTED", logBuilder.toString());
        }

        return 1;
    }

    private final void doNothing() {
    }
}
