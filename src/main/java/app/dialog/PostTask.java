/*
 * Sends a reply, saves an edit, or fetches a server-rendered preview for the reply screen, as an
 * AsyncTask whose work is chosen by taskType. doInBackground runs one of three POST requests to
 * the forum script and returns an Integer, null or an HTML string. onPostExecute then reads the
 * host from the shared ReplyFragment and finishes the Reply activity, asks for a new login, or
 * shows a PreviewFragment. onPreExecute shows the progress indicator only for the preview type.
 * The host can be null when the fragment is detached, and each callback then skips its UI work.
 */
package app.dialog;

import app.base.BaseActivity;
import app.ui.PreviewFragment;
import fragment.AppFragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

import com.fenrovel.maniac.R;
import com.fenrovel.maniac.reply.Reply;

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

public final class PostTask extends AsyncTask {

    // 0 = post a message, 1 = save an edited message, anything else = load a preview
    public final int taskType;
    /**
     * Fragment whose host receives the results; the host is read again in each callback, not
     * cached, because it is cleared on detach.
     */
    public final ReplyFragment fragment;

    public PostTask(ReplyFragment replyFragment, int type) {
        taskType = type;
        this.fragment = replyFragment;
    }

    /**
     * Expects a String array: board id, message id, subject, body, nick, password, and a
     * notification flag. Returns the new message id, or -1 (no answer or I/O failure), -2 or -3,
     * which onPostExecute maps to the unknown-user and wrong-password errors.
     */
    private Object postMessage(Object... args) {
        BufferedReader bufferedReader = null;
        ReplyFragment replyFragment = this.fragment;
        String[] params = (String[]) args;
        URL url = null;
        try {
            url = new URL("https://maniac-forum.de/forum/pxmboard.php");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Each whitespace-separated word that parses as a URL is turned into forum link markup in
        // the body. Image endings are case-sensitive, so "x.png" becomes [img:...] while "x.PNG"
        // becomes a plain [...] link. Words that are not URLs throw and are left as they are.
        for (String word : params[3].split("\\s")) {
            try {
                URL link = new URL(word);
                if (word.endsWith(".jpg") || word.endsWith(".png") || word.endsWith(".gif") || word.endsWith(".jpeg")) {
                    params[3] = Reply.markUp(params[3], word, "[img:" + link + "]");
                } else {
                    params[3] = Reply.markUp(params[3], word, "[" + link + "]");
                }
            } catch (MalformedURLException ignored) {
            }
        }
        // Stays -1 unless a response line matches one of the markers below.
        int result = -1;
        try {
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setReadTimeout(4500);
            httpURLConnection.setConnectTimeout(6000);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            ArrayList arrayList = new ArrayList();
            Log.d("PARAMS 0", params[0]);
            Log.d("PARAMS 1", params[1]);
            Log.d("PARAMS 2", params[2]);
            Log.d("PARAMS 3", params[3]);
            Log.d("PARAMS 4", params[4]);
            Log.d("PARAMS 6", params[6]);
            arrayList.add(new AbstractMap.SimpleEntry("mode", "messagesave"));
            arrayList.add(new AbstractMap.SimpleEntry("brdid", params[0]));
            arrayList.add(new AbstractMap.SimpleEntry("msgid", params[1]));
            arrayList.add(new AbstractMap.SimpleEntry("subject", params[2]));
            arrayList.add(new AbstractMap.SimpleEntry("body", params[3]));
            arrayList.add(new AbstractMap.SimpleEntry("nick", params[4]));
            arrayList.add(new AbstractMap.SimpleEntry("pass", params[5]));
            // The notification field is sent only when the flag is exactly "1"; otherwise it is
            // left out of the form.
            if (params[6].equals("1")) {
                arrayList.add(new AbstractMap.SimpleEntry("notification", params[6]));
            }
            // The form body is written and closed before the response is opened, so the whole
            // request is sent first.
            OutputStream outputStream = httpURLConnection.getOutputStream();
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            bufferedWriter.write(ReplyFragment.encode(replyFragment, arrayList));
            bufferedWriter.flush();
            bufferedWriter.close();
            outputStream.close();
            httpURLConnection.connect();
            bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8"));
            // Reads line by line and stops at the first line that holds either a message id or an
            // error marker.
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                int msgIdIndex = readLine.indexOf("&msgid=");
                if (msgIdIndex > 0) {
                    String idPart = readLine.substring(msgIdIndex);
                    // "&msgid=" is 7 characters, so the id runs from there to the next quote: for
                    // href="x?a=1&msgid=4711" the substring is "4711" and result becomes 4711. A
                    // non-numeric id throws NumberFormatException, which the Throwable branch
                    // rethrows.
                    result = Integer.parseInt(idPart.substring(7, idPart.indexOf("\"")));
                    break;
                } else if (readLine.contains("fehler 3")) {
                    result = -3;
                    break;
                } else if (readLine.contains("fehler 2")) {
                    result = -2;
                    break;
                }
            }
            try {
                bufferedReader.close();
            } catch (IOException ignored) {
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ignored) {
                }
            }
        } catch (Throwable throwable) {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ignored) {
                }
            }
            throw throwable;
        }
        return result;
    }

    /**
     * Uses the first four parameters (board id, message id, subject, body) and sends preview_x
     * instead of login data. Returns a complete HTML page for the preview WebView, or null when
     * the fragment has no activity.
     */
    private Object loadPreview(Object... args) {
        String body;
        BufferedReader bufferedReader = null;
        ReplyFragment replyFragment = this.fragment;
        String[] params = (String[]) args;
        URL url = null;
        try {
            url = new URL("https://maniac-forum.de/forum/pxmboard.php");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Same link markup as in postMessage, so the preview matches what would be posted.
        for (String word : params[3].split("\\s")) {
            try {
                URL link = new URL(word);
                if (word.endsWith(".jpg") || word.endsWith(".png") || word.endsWith(".gif") || word.endsWith(".jpeg")) {
                    params[3] = Reply.markUp(params[3], word, "[img:" + link + "]");
                } else {
                    params[3] = Reply.markUp(params[3], word, "[" + link + "]");
                }
            } catch (MalformedURLException ignored) {
            }
        }
        String collected = "";
        try {
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setReadTimeout(4500);
            httpURLConnection.setConnectTimeout(6000);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            ArrayList arrayList = new ArrayList();
            arrayList.add(new AbstractMap.SimpleEntry("mode", "messagesave"));
            arrayList.add(new AbstractMap.SimpleEntry("brdid", params[0]));
            arrayList.add(new AbstractMap.SimpleEntry("msgid", params[1]));
            arrayList.add(new AbstractMap.SimpleEntry("subject", params[2]));
            arrayList.add(new AbstractMap.SimpleEntry("body", params[3]));
            arrayList.add(new AbstractMap.SimpleEntry("preview_x", "preview"));
            OutputStream outputStream = httpURLConnection.getOutputStream();
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            bufferedWriter.write(ReplyFragment.encode(replyFragment, arrayList));
            bufferedWriter.flush();
            bufferedWriter.close();
            outputStream.close();
            httpURLConnection.connect();
            bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8"));
            // Collects every section from a "bg2" row up to and including the next "bg1" row
            boolean inMessage = false;
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                Log.d("EORKERFRAG_", "LINE " + readLine);
                // Lines are trimmed before comparing, so only indentation may differ; the opening
                // row itself is kept in the output.
                if (readLine.trim().equals("<tr class=\"bg2\">")) {
                    Log.d(readLine, "LINE");
                    inMessage = true;
                }
                if (inMessage) {
                    // The spoiler icon is pointed at the bundled asset and its fixed size is
                    // dropped, so it loads offline and scales with the page.
                    if (readLine.contains("images/spoiler.png")) {
                        readLine = readLine.replace("images/spoiler.png", "file:///android_asset/spoiler.png").replace("width=\"17\" height=\"15\"", "");
                    }
                    // Lines are joined with no separator, so the newlines of the server HTML are
                    // lost.
                    collected = collected + readLine;
                    // The closing "bg1" row is still appended before collection stops; a later
                    // "bg2" row starts collecting again.
                    if (readLine.trim().equals("<tr class=\"bg1\">")) {
                        inMessage = false;
                    }
                }
            }
            body = collected;
            try {
                bufferedReader.close();
            } catch (IOException ignored) {
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On a read failure the preview is built from whatever was collected so far, which may
            // be empty.
            body = collected;
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ignored) {
                }
            }
        } catch (Throwable throwable) {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ignored) {
                }
            }
            throw throwable;
        }
        // The user may have left the screen meanwhile; the result is then dropped.
        BaseActivity activity = replyFragment.getActivity();
        if (activity == null) {
            return null;
        }
        TypedValue typedValue = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.messageTextColor, typedValue, true);
        // The mask drops the alpha byte and formats six hex digits: a resolved color 0xFF336699
        // becomes "#336699".
        String textColor = String.format("#%06X", Integer.valueOf(typedValue.data & 0xffffff));
        activity.getTheme().resolveAttribute(R.attr.messageLinkColor, typedValue, true);
        String linkColor = String.format("#%06X", Integer.valueOf(typedValue.data & 0xffffff));
        activity.getTheme().resolveAttribute(R.attr.messageQuoteColor, typedValue, true);
        String quoteColor = String.format("#%06X", Integer.valueOf(typedValue.data & 0xffffff));
        StringBuilder sb = new StringBuilder();
        // Images are scaled to the screen width, and the Roboto font comes from the app assets
        // with Verdana and sans-serif as fallbacks.
        sb.append("<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1, user-scalable=0\"><style type=\"text/css\">\nimg {max-width: 100%;}body {margin: 0px;}\n.parent {\n    margin: 3px 8px ;\n}@font-face {\n    font-family: roboto;\n    src: url('file:///android_asset/fonts/Roboto-Regular.ttf');\n}div { font-family: roboto, Verdana, sans-serif;}a {word-wrap: break-word; -webkit-tap-highlight-color: rgba(0, 0, 0, 0);}</style></head><body text =\"");
        sb.append(textColor);
        sb.append("\" link=\"");
        sb.append(linkColor);
        sb.append("\" vlink=\"");
        sb.append(linkColor);
        sb.append("\"><div class=\"parent\"><p><b>");
        // The subject is HTML-escaped; the body is inserted as the server rendered it.
        sb.append(TextUtils.htmlEncode(params[2]));
        sb.append("</b></p>");
        // The server's Courier and grey quote fonts are recolored with the theme text and quote
        // colors, and the extra breaks at the end of the cell are removed.
        sb.append(body.replace("<br><font face=\"Courier New\">", "<font color=\"" + textColor + "\">").replace("<font color=\"808080\">", "<font color=\"" + quoteColor + "\">").replace("\t\t</font><br><br></td>", "</font></td>"));
        sb.append("</div>");
        // spoiler() toggles the element right after the clicked node between hidden and inline.
        sb.append("<script lang=\"javascript\" type=\"text/javascript\">\nfunction spoiler(obj) {\n   if (obj.nextSibling.style.display === 'none') {\n       obj.nextSibling.style.display = 'inline';\n   }\n   else {\n       obj.nextSibling.style.display = 'none';\n   }\n}</script></body></html>");
        return sb.toString();
    }

    @Override
    public final Object doInBackground(Object... args) {
        // Any type other than 0 and 1 loads a preview; the arguments are cast to String[], so
        // callers must pass a String array.
        switch (this.taskType) {
            case 0:
                return postMessage(args);
            case 1:
                return editMessage(args);
            default:
                return loadPreview(args);
        }
    }

    @Override
    public final void onPostExecute(Object obj) {
        ReplyHost replyHost;
        switch (this.taskType) {
            case 0: {
                // postMessage always returns an Integer, so num is null only if a caller hands in
                // something else.
                Integer num = (Integer) obj;
                replyHost = this.fragment.host;
                if (replyHost != null && num != null) {
                    int result = num;
                    Reply reply = (Reply) replyHost;
                    // A server or network failure keeps the screen open with the draft, and only
                    // the progress is hidden.
                    if (result == -1) {
                        Toast.makeText(reply.getApplication(), "FEHLER: Serverprobleme?", Toast.LENGTH_LONG).show();
                        reply.showProgress(Boolean.FALSE);
                        return;
                    }
                    LoginDialogFragment loginDialogFragment;
                    // Both login errors clear the stored logged-in flag and then open a fresh
                    // login dialog below.
                    if (result == -2) {
                        reply.loggedIn = false;
                        SharedPreferences.Editor editor = reply.prefs.edit();
                        editor.putBoolean(reply.getString(R.string.LOGGED_IN), false);
                        editor.apply();
                        Toast.makeText(reply.getApplication(), "FEHLER:\u00a0Username unbekannt", Toast.LENGTH_LONG).show();
                        loginDialogFragment = new LoginDialogFragment();
                    } else {
                        // The draft saved under composing_<composeId> is removed. The message id
                        // is then returned to the caller with RESULT_OK.
                        if (result != -3) {
                            // The draft key is built from threadId.
                            reply.prefs.edit().remove("composing_" + reply.threadId).apply();
                            Intent intent = new Intent();
                            intent.putExtra(reply.getString(R.string.PREF_RETURNED_MESSAGE_ID), result);
                            reply.setResult(Activity.RESULT_OK, intent);
                            reply.finish();
                            return;
                        }
                        reply.loggedIn = false;
                        SharedPreferences.Editor editor = reply.prefs.edit();
                        editor.putBoolean(reply.getString(R.string.LOGGED_IN), false);
                        editor.apply();
                        Toast.makeText(reply.getApplication(), "FEHLER:\u00a0Passwort falsch", Toast.LENGTH_LONG).show();
                        loginDialogFragment = new LoginDialogFragment();
                    }
                    loginDialogFragment.showLoginDialog(reply.getSupportFragmentManager());
                    reply.showProgress(Boolean.FALSE);
                }
                return;
            }
            case 1: {
                // editMessage returns -1 when the request failed, and the screen stays open.
                // Otherwise the edit is reported with id 0, whatever the server answered.
                replyHost = this.fragment.host;
                if (replyHost != null) {
                    Reply reply = (Reply) replyHost;
                    if (obj != null) {
                        Toast.makeText(reply.getApplication(), "FEHLER: Serverprobleme?", Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent();
                    intent.putExtra(reply.getString(R.string.PREF_RETURNED_MESSAGE_ID), 0);
                    reply.setResult(Activity.RESULT_OK, intent);
                    reply.finish();
                }
                return;
            }
            default: {
                String html = (String) obj;
                replyHost = this.fragment.host;
                if (replyHost != null) {
                    Reply reply = (Reply) replyHost;
                    // Connectivity is checked only after the download, so an empty preview while
                    // offline shows the no-connection message instead.
                    NetworkInfo activeNetworkInfo = ((ConnectivityManager) reply.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                    if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
                        // A second preview is not stacked while one tagged "PREVIEW" is already
                        // shown.
                        if (reply.fragmentManager.findFragmentByTag("PREVIEW") == null) {
                            Bundle bundle = new Bundle();
                            bundle.putString(reply.getString(R.string.ARG_KEY_CONTENT), html);
                            bundle.putInt(reply.getString(R.string.ARG_KEY_COLOR), reply.theme);
                            bundle.putInt("textSizeMessage", reply.textSize);
                            AppFragment previewFragment = new PreviewFragment();
                            previewFragment.setArguments(bundle);
                            reply.showFragment(previewFragment, "PREVIEW", true);
                        }
                    } else {
                        Toast.makeText(reply.getApplication(), reply.getString(R.string.common_no_connect), Toast.LENGTH_LONG).show();
                    }
                    // Progress is hidden in both branches, pairing with onPreExecute, which showed
                    // it for type 2.
                    reply.showProgress(Boolean.FALSE);
                }
                return;
            }
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        switch (this.taskType) {
            // Progress appears here only for exactly type 2, although doInBackground treats every
            // type other than 0 and 1 as a preview.
            case 2: {
                ReplyHost replyHost = this.fragment.host;
                if (replyHost != null) {
                    ((Reply) replyHost).showProgress(Boolean.TRUE);
                }
                return;
            }
            default:
                return;
        }
    }

    /**
     * Here the arguments are shifted by one: a Cookie header value, then board id, message id,
     * subject and body. The response is read only for logging. The result is -1 when the request
     * fails, else null.
     */
    private Object editMessage(Object... args) {
        // Stays null on success; the boxed -1 set on an IOException is the only non-null result.
        Object result = null;
        ReplyFragment replyFragment = this.fragment;
        String[] params = (String[]) args;
        URL url = null;
        try {
            url = new URL("https://maniac-forum.de/forum/pxmboard.php");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        BufferedReader bufferedReader = null;
        try {
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            // The read timeout here is 4000 ms, against 4500 ms in the other two requests.
            httpURLConnection.setReadTimeout(4000);
            httpURLConnection.setConnectTimeout(6000);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            // The session is passed as a Cookie header taken from the first parameter instead of a
            // nick and password in the form.
            httpURLConnection.addRequestProperty("Cookie", params[0]);
            ArrayList arrayList = new ArrayList();
            arrayList.add(new AbstractMap.SimpleEntry("mode", "messageeditsave"));
            arrayList.add(new AbstractMap.SimpleEntry("brdid", params[1]));
            arrayList.add(new AbstractMap.SimpleEntry("msgid", params[2]));
            arrayList.add(new AbstractMap.SimpleEntry("subject", params[3]));
            arrayList.add(new AbstractMap.SimpleEntry("body", params[4]));
            arrayList.add(new AbstractMap.SimpleEntry("submit", "abschicken"));
            OutputStream outputStream = httpURLConnection.getOutputStream();
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            bufferedWriter.write(ReplyFragment.encode(replyFragment, arrayList));
            bufferedWriter.flush();
            bufferedWriter.close();
            outputStream.close();
            httpURLConnection.connect();
            bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8"));
            // The body is drained only for logging; nothing in it changes the result.
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                Log.d("LINE POST\u00a0EDIT", readLine);
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = -1;
        } catch (Throwable throwable) {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ignored) {
                }
            }
            throw throwable;
        }
        // The reader is closed here after both a normal end and an IOException.
        if (bufferedReader != null) {
            try {
                bufferedReader.close();
            } catch (IOException ignored) {
            }
        }
        return result;
    }
}
