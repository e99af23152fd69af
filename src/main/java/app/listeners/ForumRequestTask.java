/*
 * Performs one of two form POSTs to the forum on a background thread and handles the outcome on
 * the UI thread, with the same mode value choosing the branch in both phases. In mode 0,
 * doInBackground sends a nick and password and scans the reply for either a session fragment or a
 * known refusal. Any other mode posts a private message with a given cookie and scans for the
 * confirmation text. onPostExecute reads the returned string: it stores the session and reloads,
 * shows the error and possibly opens the terms page, or reloads after a sent message. The pm
 * object supplies the timeouts and preferences, and receives every result.
 */
package app.listeners;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import app.util.DelayedAction;
import app.database.RxPlugins;

import com.fenrovel.maniac.R;
import com.fenrovel.maniac.pm.Pm;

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
import java.util.List;

/**
 * Mode 0 logs in to the forum; any other mode sends a private message.
 */
public final class ForumRequestTask extends AsyncTask<String, Integer, String> {

    /**
     * Read by both doInBackground and onPostExecute; because it is final, both phases always take
     * the same branch for one task.
     */
    public final int mode;
    /**
     * Supplies the timeout, the query-string building, the preferences and the UI calls for both
     * phases.
     */
    public final Pm pm;

    public ForumRequestTask(Pm pm, int mode) {
        this.mode = mode;
        this.pm = pm;
    }

    /**
     * In mode 0, params are nick then password. Otherwise they are recipient id, Cookie header
     * value, then message text.
     */
    @Override
    public final String doInBackground(String... params) {
        BufferedReader reader = null;
        URL url;
        String line;
        switch (this.mode) {
            case 0:
                StringBuilder str = new StringBuilder();
                // Fallback text for when no session and no refusal was read.
                String msg = "FEHLER:\u00a0Login fehlgeschlagen";
                // A task cancelled before it starts skips the network entirely and returns an
                // empty string.
                if (!isCancelled()) {
                    try {
                        url = new URL("https://maniac-forum.de/forum/pxmboard.php?mode=login");
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        url = null;
                    }
                    try {
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setReadTimeout(pm.timeoutTime);
                        // The connect timeout is always 2000 ms longer than the read timeout, so a
                        // timeoutTime of 5000 gives 5000 ms to read and 7000 ms to connect.
                        connection.setConnectTimeout(pm.timeoutTime + 2000);
                        connection.setRequestMethod("POST");
                        connection.setDoInput(true);
                        connection.setDoOutput(true);
                        ArrayList loginForm = new ArrayList();
                        loginForm.add(new AbstractMap.SimpleEntry("mode", "login"));
                        loginForm.add(new AbstractMap.SimpleEntry("brdid", ""));
                        loginForm.add(new AbstractMap.SimpleEntry("nick", params[0]));
                        loginForm.add(new AbstractMap.SimpleEntry("pass", params[1]));
                        OutputStream os = connection.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                        // The whole form body is written and the stream closed before connect()
                        // and getInputStream(), so the response is read only after the request is
                        // complete.
                        writer.write(Pm.buildQueryString(pm, loginForm));
                        writer.flush();
                        writer.close();
                        os.close();
                        connection.connect();
                        reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                        // Reads line by line and stops at the first decisive line. A terms link is
                        // checked first, then a session, then the two error codes; if nothing
                        // matches, str stays empty.
                        while (true) {
                            line = reader.readLine();
                            if (line == null) {
                                break;
                            } else if (isCancelled()) {
                                break;
                            } else {
                                if (line.contains("pxmboard.php?mode=terms")) {
                                    str.append("FEHLER: Nutzungsbedienungen nicht akzeptiert");
                                    break;
                                }
                                // The session is kept from "brdsid=" up to the next "</div>", so a
                                // line such as <div>brdsid=ab12</div> yields "brdsid=ab12".
                                int brdsid = line.indexOf("brdsid=");
                                if (brdsid > 0) {
                                    String sub = line.substring(brdsid);
                                    str.append(sub.substring(0, sub.indexOf("</div>")));
                                    break;
                                } else if (line.contains("fehler 2:")) {
                                    str.append("FEHLER:\u00a0Username unbekannt");
                                    break;
                                } else if (line.contains("fehler 3:")) {
                                    str.append("FEHLER:\u00a0Passwort falsch");
                                    break;
                                }
                            }
                        }
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    } catch (NullPointerException ex) {
                        // Reached when the URL parse failed and url is null, which returns the
                        // login failure text.
                        return msg;
                    } finally {
                        // Runs on every exit, including the early returns, so the reader is always
                        // closed once it has been opened.
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (IOException ex) {
                                // ignored, the result is returned as it is
                            }
                        }
                    }
                } else {
                    return "";
                }
                // No session and no refusal read (e.g. a network error) is a failed login.
                return str.length() > 0 ? str.toString() : msg;
            // The recipient id goes both into the query string and into the form.
            default:
                StringBuilder reply = new StringBuilder();
                String failure = "Fehler";
                if (!isCancelled()) {
                    try {
                        url = new URL("https://maniac-forum.de/forum/pxmboard.php?mode=privatemessageform&toid=" + params[0]);
                    } catch (MalformedURLException e3) {
                        e3.printStackTrace();
                        url = null;
                    }
                    // Subjects longer than 32 characters are cut to 32 plus "...", so a
                    // 40-character text becomes 35 characters. Newlines are removed afterwards,
                    // which can shorten it further. The body is always sent in full.
                    String subject = params[2].length() > 32 ? params[2].substring(0, 32) + "..." : params[2];
                    try {
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setReadTimeout(pm.timeoutTime);
                        connection.setConnectTimeout(pm.timeoutTime + 2000);
                        connection.setRequestMethod("POST");
                        connection.setDoInput(true);
                        connection.setDoOutput(true);
                        // The caller's cookie string is sent unchanged as the Cookie header.
                        connection.addRequestProperty("Cookie", params[1]);
                        ArrayList messageForm = new ArrayList();
                        messageForm.add(new AbstractMap.SimpleEntry("mode", "privatemessagesave"));
                        messageForm.add(new AbstractMap.SimpleEntry("toid", params[0]));
                        messageForm.add(new AbstractMap.SimpleEntry("subject", subject.replace("\n", "")));
                        messageForm.add(new AbstractMap.SimpleEntry("body", params[2]));
                        OutputStream os = connection.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                        writer.write(Pm.buildQueryString(pm, messageForm));
                        writer.flush();
                        writer.close();
                        os.close();
                        connection.connect();
                        reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                        while (true) {
                            line = reader.readLine();
                            if (line == null) {
                                break;
                            } else if (isCancelled()) {
                                break;
                            } else {
                                // Only the confirmation text marks success; any other page leaves
                                // reply empty.
                                if (line.indexOf("ihre nachricht wurde abgeschickt") > 0) {
                                    reply.append("SUCCESS");
                                    break;
                                }
                            }
                        }
                    } catch (IOException e4) {
                        e4.printStackTrace();
                    } catch (NullPointerException ex4) {
                        return failure;
                    } finally {
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (IOException ex5) {
                                // ignored, the result is returned as it is
                            }
                        }
                    }
                } else {
                    return "";
                }
                // Gives "SUCCESS" or an empty string; "Fehler" comes only from the null-url path.
                return reply.toString();
        }
    }

    /**
     * Runs on the UI thread with the string from doInBackground.
     */
    @Override
    public final void onPostExecute(String result) {
        Pm pm = this.pm;
        int mode = this.mode;
        super.onPostExecute(result);
        switch (mode) {
            case 0:
                if (isCancelled()) {
                    return;
                }
                // Any result containing "FEHLER" counts as a failed login; every other result is
                // taken as the session fragment.
                if (result.contains("FEHLER")) {
                    Toast.makeText(pm.getApplication(), result, Toast.LENGTH_LONG).show();
                    // For the terms refusal, one VIEW intent is built for each app that handles
                    // the terms URL, leaving out this app's own package so the link does not open
                    // back into it.
                    if (result.contains("Nutzungsbedienungen")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://maniac-forum.de/forum/pxmboard.php?mode=terms"));
                        List<ResolveInfo> resolveInfoList = pm.getPackageManager().queryIntentActivities(intent, 0);
                        ArrayList<Intent> targetedShareIntents = new ArrayList<>();
                        for (ResolveInfo resolveInfo : resolveInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            if (!"com.fenrovel.maniac".equals(packageName)) {
                                Intent packageIntent = new Intent(Intent.ACTION_VIEW);
                                packageIntent.setData(Uri.parse("https://maniac-forum.de/forum/pxmboard.php?mode=terms"));
                                packageIntent.setPackage(packageName);
                                targetedShareIntents.add(packageIntent);
                            }
                        }
                        if (targetedShareIntents.size() > 0) {
                            // The first intent becomes the chooser's main target and the rest go
                            // in EXTRA_INITIAL_INTENTS; with three matching browsers, that is one
                            // main target and two extras.
                            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Open file with");
                            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[0]));
                            pm.startActivity(chooserIntent);
                        } else {
                            Toast.makeText(pm, "No app found", Toast.LENGTH_SHORT).show();
                        }
                        // Marks the activity result as cancelled, with an extra keyed by
                        // R.string.gone, and then schedules a DelayedAction on this task after
                        // 1000 ms.
                        Intent data = new Intent();
                        data.putExtra(pm.getString(R.string.gone), 0);
                        pm.setResult(Activity.RESULT_CANCELED, data);
                        new Handler().postDelayed(new DelayedAction(19, this), 1000);
                    }
                } else {
                    // The loggedIn guard means the cookie, password and logged-in flag are saved
                    // only on the first successful login, not on later ones.
                    if (!pm.loggedIn) {
                        pm.loggedIn = true;
                        RxPlugins.updateUser(pm.getApplication(), false, pm.cookie);
                        SharedPreferences.Editor editor = pm.prefs.edit();
                        editor.putString(pm.getString(R.string.cookie), pm.cookie);
                        editor.putString(pm.getString(R.string.password), pm.password);
                        editor.putBoolean(pm.getString(R.string.logged_in), true);
                        editor.commit();
                    }
                    Log.d("PMTEST", "GOTCOOKIE");
                    // The new session is written to preferences and to pm.savedCookie before
                    // pm.loadData() is called.
                    SharedPreferences.Editor editor2 = pm.prefs.edit();
                    editor2.putString(pm.getString(R.string.saved_cookie), result);
                    editor2.commit();
                    pm.savedCookie = result;
                    pm.loadData();
                    return;
                }
                return;
            default:
                // The result itself is used as the log tag.
                Log.d(result, "POST\u00a0RESULT");
                if (!isCancelled()) {
                    // Anything other than "SUCCESS" hides the progress indicator and shows the
                    // result, which is either an empty string or "Fehler".
                    if (result.equals("SUCCESS")) {
                        pm.loadData();
                        return;
                    }
                    pm.setProgressVisible(Boolean.FALSE);
                    Toast.makeText(pm.getApplication(), result, Toast.LENGTH_LONG).show();
                    return;
                }
                return;
        }
    }
}
