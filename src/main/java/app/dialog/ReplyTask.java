/*
 * Runs the reply screen's background work as an AsyncTask with three paths chosen by mode. Mode 1
 * turns quoted HTML into plain lines prefixed with ">", adds "Re:" to the subject and opens
 * ComposeFragment. Mode 0 posts the login form and extracts a session id or an error, then stores
 * the session. When the host is in mode 3, it either strips buttons, spoilers and images from the
 * original message before opening ComposeFragment, or sends the user to the terms page. Any other
 * mode logs in, saves the credentials and registers the sync account, or shows the login dialog
 * again on failure.
 */
package app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.widget.Toast;

import app.util.DelayedAction;

import app.base.TagWrapper;

import com.fenrovel.maniac.R;
import com.fenrovel.maniac.reply.Reply;

import app.database.RxPlugins;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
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
 * The String params depend on mode: the quoted HTML for mode 1, and nick then password for the
 * login paths. The single String result is interpreted per mode in onPostExecute.
 */
public final class ReplyTask extends AsyncTask<String, Integer, String>{


    /**
     * Host activity that this task reads and writes directly. Its subject is rewritten in
     * doInBackground, and its prefs, credentials, cookie, loggedIn and fragment manager are used
     * afterwards.
     */
    public final Reply reply;
    /**
     * Selects the path in all three callbacks: 1 builds a quoted reply, 0 logs in for a session
     * id, and any other value performs a plain login.
     */
    public final int mode;

    public ReplyTask(Reply act, int mode) {
        this.mode = mode;
        reply = act;
    }


    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // Only the quote and session-login paths show progress; the plain login runs without it.
        switch (mode) {
            case 1:
            case 0:
                reply.showProgress(Boolean.TRUE);
                break;
        }
    }


    @Override
    public final String doInBackground(String... params) {
        String err = "";
        URL url = null;
        switch (mode) {
            case 1:
                StringBuilder quote = new StringBuilder();
                Log.d("COMPOSE_0", "params[0] " + params[0]);
                // fromHtml strips the markup down to plain text, and each resulting line then gets
                // a leading ">" and a trailing newline. For example, text with the lines a and b
                // becomes ">a" and ">b", each followed by a newline.
                String quoteHtml = Html.fromHtml(params[0]).toString();
                // getBytes and InputStreamReader both use the platform default charset, so the
                // text survives the round trip unchanged.
                InputStream is = new ByteArrayInputStream(quoteHtml.getBytes());
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String line;
                if (!isCancelled()) {

                    try {
                        while ((line = reader.readLine()) != null) {
                            // U+FFFC is the placeholder fromHtml leaves for images, and it becomes
                            // a space before the line is trimmed.
                            quote.append(">").append(line.replace('\uFFFC', ' ').trim()).append("\n");

                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            reader.close();
                        } catch (IOException ignored) {
                        }
                    }

                }
                Log.d(reply.subject, "MTITLE");
                // An empty subject stays empty. Otherwise a subject without "Re:" gets the prefix,
                // and so does one that contains "Re:" anywhere but its start. For example, "Hallo"
                // becomes "Re:Hallo", "Aw Re: x" becomes "Re:Aw Re: x", and "Re: x" is left as it
                // is. Containing "Re:" guarantees that the trimmed subject has at least three
                // characters for substring(0, 3).
                if (!reply.subject.equals("")) {
                    // make reply title
                    if (!reply.subject.contains("Re:")) {
                        reply.subject = "Re:" + reply.subject.trim();
                    } else if (!reply.subject.trim().substring(0, 3).equals("Re:")) {
                        reply.subject = "Re:" + reply.subject.trim();
                    }
                }
                // The quoted text is the result, and no network request is made on this path.
                err = quote.toString();
                break;
            case 0:
                if (!isCancelled()) {
                    BufferedReader br = null;
                    // Without a session id or a known error in the answer, or when the request
                    // fails, the login counts as failed.
                    err = "FEHLER: Serverprobleme?";
                    try {
                        // The form is posted to the forum's login page.
                        url = new URL("https://maniac-forum.de/forum/pxmboard.php?mode=login");
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    try {
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        // Timeouts are in milliseconds: four seconds to read and six to connect. A
                        // timeout is an IOException, which leaves the default error message in
                        // place.
                        conn.setReadTimeout(4000);
                        conn.setConnectTimeout(6000);
                        conn.setRequestMethod("POST");
                        conn.setDoInput(true);
                        conn.setDoOutput(true);

                        List<AbstractMap.SimpleEntry<String, String>> av = new ArrayList<>();

                        av.add(new AbstractMap.SimpleEntry<>("mode", "login"));
                        av.add(new AbstractMap.SimpleEntry<>("brdid", ""));
                        av.add(new AbstractMap.SimpleEntry<>("nick", params[0]));
                        av.add(new AbstractMap.SimpleEntry<>("pass", params[1]));

                        OutputStream os = conn.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                        // The string Reply.buildQuery builds from the four pairs is written as the
                        // UTF-8 request body, with brdid sent empty.
                        writer.write(Reply.buildQuery(reply, av));

                        writer.flush();
                        writer.close();
                        os.close();
                        conn.connect();
                        // The response is read line by line, stopping at the first line that
                        // decides the outcome.
                        br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                        String tmp;
                        Log.d("COOKIE", "start ");

                        while ((tmp = br.readLine()) != null) {
                            // A link to the terms page means the terms are not yet accepted.
                            // onPostExecute finds this error by the word Nutzungsbedienungen.
                            if (tmp.contains("pxmboard.php?mode=terms")) {
                                err = "FEHLER: Nutzungsbedienungen nicht akzeptiert";
                                break;
                            } else if (isCancelled()) {
                                break;
                            }
                            int beg;
                            // The session id runs from brdsid= to the next </div> on the same
                            // line. For example, <div>brdsid=abc</div> yields "brdsid=abc", which
                            // onPostExecute recognizes by its prefix.
                            if ((beg = tmp.indexOf("brdsid=")) > 0) {
                                err = tmp.substring(beg);
                                err = err.substring(0, err.indexOf("</div>"));
                                break;
                            } else if (tmp.contains("fehler 2")) {
                                err = "FEHLER:\u00A0Username unbekannt";
                                break;
                            } else if (tmp.contains("fehler 3")) {
                                err = "FEHLER:\u00A0Passwort falsch";
                                break;
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (NullPointerException ex) {
                        err = "Fehler";
                    } finally {
                        if (br != null) {
                            try {
                                br.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                }
                break;
            default:
                // Sends the same login request as mode 0 with a half-second longer read timeout,
                // but success is assumed unless an error line is found.
                if (!isCancelled()) {
                    BufferedReader br = null;
                    try {
                        url = new URL("https://maniac-forum.de/forum/pxmboard.php?mode=login");
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    try {
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setReadTimeout(4500);
                        conn.setConnectTimeout(6000);
                        conn.setRequestMethod("POST");
                        conn.setDoInput(true);
                        conn.setDoOutput(true);

                        List<AbstractMap.SimpleEntry<String, String>> av = new ArrayList<>();

                        av.add(new AbstractMap.SimpleEntry<>("mode", "login"));
                        av.add(new AbstractMap.SimpleEntry<>("brdid", ""));
                        av.add(new AbstractMap.SimpleEntry<>("nick", params[0]));
                        av.add(new AbstractMap.SimpleEntry<>("pass", params[1]));
                        OutputStream os = conn.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                        writer.write(Reply.buildQuery(reply, av));

                        writer.flush();
                        writer.close();
                        os.close();
                        conn.connect();

                        br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                        String tmp;
                        while ((tmp = br.readLine()) != null) {
                            if (isCancelled()) {
                                err = "";
                                break;
                            } else if (tmp.contains("fehler 2:")) {
                                err = "FEHLER:\u00A0Username unbekannt";
                                break;
                            } else if (tmp.contains("fehler 3:")) {
                                err = "FEHLER:\u00A0Passwort falsch";
                                break;
                            }
                        }
                        // Success means no error marker was found: a page without "fehler 2:" or
                        // "fehler 3:" gives "Erfolgreich eingeloggt", the exact string
                        // onPostExecute compares against. An IOException skips this line and
                        // leaves the result empty.
                        err = err.equals("") ? "Erfolgreich eingeloggt" : err;
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (NullPointerException ex) {
                        err = "Fehler";
                    } finally {
                        if (br != null) {
                            try {
                                br.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                }
                break;
        }
        return err;
    }


    @Override
    public final void onPostExecute(String result) {
        switch (mode) {
            case 1:
                // This runs only if no fragment tagged COMPOSE exists yet, so a second result does
                // not stack another compose fragment. Progress is hidden inside that check.
                if (!isCancelled()) {
                    Log.d("COMPOSE_", "ONPOST " + result);
                    if (reply.fragmentManager.findFragmentByTag("COMPOSE") == null) {
                        Bundle args = new Bundle();
                        // The message and subject keys come from string resources, while the theme
                        // and thread-id keys are literals, so the reading side must use the same
                        // keys.
                        args.putString(reply.getString(R.string.message_to_compose_fragment), result);
                        args.putString(reply.getString(R.string.subject_to_compose_fragment), reply.subject.trim());
                        args.putInt("pref_theme_new", reply.theme);
                        args.putString("mMessageID", reply.threadId);
                        ComposeFragment fragment = new ComposeFragment();
                        fragment.setArguments(args);
                        reply.showFragment(fragment, "COMPOSE", false);
                        reply.showProgress(Boolean.FALSE);
                    }
                }
                break;
            case 0:
                super.onPostExecute(result);
                if (!isCancelled()) {
                    // A result starting with brdsid= is a session id; anything else is an error
                    // message shown as a toast.
                    if (result.startsWith("brdsid=")) {
                        // Credentials and the sync account are stored only on the first successful
                        // login. Passing false adds the account without an immediate sync.
                        if (!reply.loggedIn) {
                            reply.loggedIn = true;
                            RxPlugins.updateUser(reply.getApplication(), false, reply.username);
                            SharedPreferences.Editor ed = reply.prefs.edit();
                            ed.putString(reply.getString(R.string.LOGINNAME), reply.username);
                            ed.putString(reply.getString(R.string.PASSWORD), reply.password);
                            ed.putBoolean(reply.getString(R.string.LOGINSTATUS), true);
                            ed.apply();
                        }
                        Log.d("EDIT", "GOTCOOKIE");
                        SharedPreferences.Editor ed = reply.prefs.edit();
                        ed.putString(reply.getString(R.string.SESSION), result);
                        // commit writes the session synchronously, unlike apply above, before the
                        // cookie is set on the host.
                        ed.commit();
                        reply.cookie = result;
                        // Clearing the result marks success for the mode 3 check below, which
                        // tests isEmpty.
                        result = "";
                    } else Toast.makeText(reply.getApplication(), result, Toast.LENGTH_LONG).show();
                    // Only when the host is in mode 3 is the original message prepared for the
                    // compose screen. On failure, the terms case is handled instead.
                    if (reply.mode == 3) {
                        if (result.isEmpty()) {
                            Bundle args = new Bundle();
                            String messageKey = reply.getString(R.string.message_to_compose_fragment);
                            // remove buttons
                            String temp = reply.originalMessage;
                            StringBuilder builder = new StringBuilder();
                            int k = 0;
                            // k ends 9 characters past each </button>, the length of that tag. For
                            // example, "a<button type=x>b</button>c" becomes "ac".
                            int i = temp.indexOf("<button type=");
                            while (i != -1) {
                                builder.append(temp.substring(k, i));
                                k = temp.indexOf("</button>", i) + 9;
                                i = temp.indexOf("<button type=", k);
                            }
                            builder.append(temp.substring(k, temp.length()));
                            temp = builder.toString();
                            // wrap hidden spoilers in [h:...]
                            builder = new StringBuilder();
                            int j = 0;
                            // Each hidden spoiler span is copied whole, up to just past its
                            // </span>, and enclosed in [h: and ]. fromHtml later drops the span
                            // tags, so the reader sees [h:text].
                            int l = temp.indexOf("<span class=\"spoiler\" style=\"display:none;\">");
                            while (l != -1) {
                                builder.append(temp.substring(j, l));
                                j = temp.indexOf("</span>", l) + 7;
                                String spoiler = temp.substring(l, j);
                                builder.append("[h:").append(spoiler).append("]");
                                l = temp.indexOf("<span class=\"spoiler\" style=\"display:none;\">", j);
                            }
                            builder.append(temp.substring(j, temp.length()));
                            temp = builder.toString();
                            Log.d("HTML", temp);
                            Log.d("START\u00A0BENCH", "IMAGESTRING");
                            // replace images by their source links
                            builder = new StringBuilder();
                            int m = 0;
                            int n = temp.indexOf("<img ");
                            while (n != -1) {
                                String substring = temp.substring(m, n);
                                // m moves just past the tag's closing >, so the whole img tag is
                                // cut out and replaced.
                                m = temp.indexOf(">", n) + 1;
                                String imgTag = temp.substring(n, m);
                                Log.d("\u00A0SUBSTRING BEFORE", imgTag);
                                String imgString = "";
                                //handle img links
                                if (imgTag.contains(" src =")) imgTag = imgTag.replace(" src =", " src=");

                                // " src =" has already been normalized, so this single search also
                                // finds that spacing.
                                int src = imgTag.indexOf(" src=");
                                if (src != -1) {
                                    // For src="a.png" starting at s, the opening quote is at s +
                                    // 5. So o = s + 6 is the link's first character, and p is the
                                    // closing quote found from s + 10 on.
                                    int o = imgTag.indexOf("\"", src + 5) + 1;
                                    int p = imgTag.indexOf("\"", src + 10);
                                    String url = imgTag.substring(o, p);
                                    // The link is set on its own line between <br> tags. An img
                                    // without src is dropped without a trace.
                                    imgString = TagWrapper.wrap("<br>", url, "<br>");
                                }


                                builder.append(substring).append(imgString);

                                n = temp.indexOf("<img ", m);

                            }
                            builder.append(temp.substring(m, temp.length()));

                            temp = builder.toString();

                            // The square brackets around links are removed, so only the anchor
                            // remains before fromHtml flattens it.
                            temp = temp.replace("</a>]", "</a>");
                            temp = temp.replace("[<a ", "<a ");

                            // Converts the cleaned markup into the plain text that is handed to
                            // ComposeFragment as the message.
                            Spanned spannedText = Html.fromHtml(temp);

                            args.putString(messageKey, spannedText.toString());
                            args.putString(reply.getString(R.string.subject_to_compose_fragment), reply.subject.trim());
                            args.putInt(reply.getString(R.string.mode_to_compose_fragment), reply.mode);
                            args.putInt("pref_theme_new", reply.theme);
                            // As in mode 1, an existing COMPOSE fragment is not replaced.
                            if (reply.fragmentManager.findFragmentByTag("COMPOSE") == null) {
                                ComposeFragment fragment = new ComposeFragment();
                                fragment.setArguments(args);
                                reply.showFragment(fragment, "COMPOSE", false);
                            }
                        } else {
                            // Only the terms error opens a browser; other login errors were
                            // already shown as a toast.
                            if (result.contains("Nutzungsbedienungen")) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("https://maniac-forum.de/forum/pxmboard.php?mode=terms"));
                                PackageManager packm = reply.getPackageManager();
                                // Collects every activity that can view the terms page except the
                                // app's own package, so the link does not lead back into this app.
                                List resInfo = packm.queryIntentActivities(intent, 0);
                                List intentList = new ArrayList();
                                for (Object aResInfo : resInfo) {
                                    ResolveInfo resolveInfo = (ResolveInfo) aResInfo;
                                    String packageName = resolveInfo.activityInfo.packageName;
                                    if (!"com.fenrovel.maniac".equals(packageName)) {
                                        Intent intentt = new Intent(Intent.ACTION_VIEW);
                                        intentt.setData(Uri.parse("https://maniac-forum.de/forum/pxmboard.php?mode=terms"));
                                        intentt.setPackage(packageName);
                                        intentList.add(intentt);
                                    }
                                }
                                if (intentList.size() > 0) {
                                    // The first intent becomes the chooser's target and the rest
                                    // are offered as initial intents, under the title "Open file
                                    // with".
                                    intent = Intent.createChooser((Intent) intentList.remove(0), "Open file with");
                                    intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, (Parcelable[]) intentList.toArray(new Parcelable[intentList.size()]));
                                    reply.startActivity(intent);
                                } else Toast.makeText(reply, "No app found", Toast.LENGTH_SHORT).show();
                                intent = new Intent();
                                // Marks the host's result as canceled with RETURN_STATUS 0 for
                                // whoever started it.
                                intent.putExtra(reply.getString(R.string.RETURN_STATUS), 0);
                                reply.setResult(Activity.RESULT_CANCELED, intent);
                                Handler handler = new Handler();
                                // DelayedAction, given 20 and this task, runs one second later on
                                // the looper of the UI thread that calls onPostExecute.
                                handler.postDelayed(new DelayedAction(20, this), 1000);
                            }
                        }
                        // Progress is hidden here only when the host is in mode 3.
                        reply.showProgress(Boolean.FALSE);
                    }
                }
                break;
            default:
                super.onPostExecute(result);
                if (!isCancelled()) {
                    // The result is compared with the exact success string from doInBackground, so
                    // both must change together.
                    if (result.equals("Erfolgreich eingeloggt")) {
                        Log.d(result, "LOG\u00A0IN");
                        reply.loggedIn = true;
                        SharedPreferences.Editor ed = reply.prefs.edit();
                        ed.putString(reply.getString(R.string.LOGINNAME), reply.username);
                        ed.putString(reply.getString(R.string.PASSWORD), reply.password);
                        ed.putBoolean(reply.getString(R.string.LOGINSTATUS), true);
                        // commit is used, so the credentials and login status are written before
                        // updateUser asks for an immediate sync.
                        ed.commit();
                        RxPlugins.updateUser(reply.getApplication(), true, reply.username);
                    } else {
                        // Any other result, including an empty one, marks the user as logged out
                        // in prefs and shows the login dialog again.
                        reply.loggedIn = false;
                        SharedPreferences.Editor ed = reply.prefs.edit();
                        ed.putBoolean(reply.getString(R.string.LOGINSTATUS), false);
                        ed.commit();
                        new LoginDialogFragment().showLoginDialog(reply.getSupportFragmentManager());
                    }
                    // The result text is shown as a toast in both outcomes.
                    Toast.makeText(reply.getApplication(), result, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }


}
