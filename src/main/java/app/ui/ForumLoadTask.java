/*
 * Runs one of two background jobs for MainActivity, picked by mode. Mode 0 takes a forum link and
 * parses board, thread and message ids out of it, or, for message links, out of the fetched page.
 * It stores those ids on the activity, and onPostExecute then refreshes the thread list or reports
 * E21. Any other mode takes a board id and a "messageId---userName" pair, fetches that message
 * page and pulls out the first usrid value. onPostExecute then opens the Pm screen or reports E12.
 * onPreExecute prepares the sub-thread fragment before mode 0 runs.
 */
package app.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.fenrovel.maniac.MainActivity;
import com.fenrovel.maniac.R;
import com.fenrovel.maniac.pm.Pm;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

/**
 * Raw AsyncTask, so the result is an Integer status in mode 0 and a String[] of {userId, userName}
 * in every other mode.
 */
public final class ForumLoadTask extends AsyncTask {
    /**
     * 0 resolves a link into ids; any other value looks up a user id, and 1 also skips
     * super.onCancelled.
     */
    public final int mode;
    public final MainActivity activity;

    public ForumLoadTask(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    /**
     * Mode 0 returns inside the switch; every other mode falls out of it into the user-id lookup
     * below.
     */
    @Override
    public final Object doInBackground(Object[] params) {
        String[] args;
        switch (mode) {
            case 0:
                args = Arrays.copyOf(params, params.length, String[].class);
                // Stays -1 when the link matches none of the three forms, which onPostExecute
                // reports as a network error.
                Integer thread = -1;
                // Search-result links fill all three ids straight from the URL and set the
                // activity's search flag.
                if (args[0].contains("SRESULT1")) {
                    activity.mSearch = true;
                    int thrdIndex = args[0].indexOf("&thrdid=");
                    int brdIndex = args[0].indexOf("brdid=");
                    int msgIndex = args[0].indexOf("&msgi");
                    Log.d(args[0], "intent\u00a0ALLBOARD");
                    // The board id is the text between "brdid=" and "&thrdid="; both boardId and
                    // tempBoardId get it.
                    activity.tempBoardId = activity.boardId = Integer.parseInt(args[0].substring(brdIndex + 6, thrdIndex));
                    activity.threadId = Integer.parseInt(args[0].substring(thrdIndex + 8, msgIndex));
                    // The message id starts 7 characters after "&msgi" (the length of "&msgid="),
                    // and the last 8 characters of the link are left out.
                    activity.messageId = Integer.parseInt(args[0].substring(msgIndex + 7, args[0].length() - 8));
                    Log.d("INTENT BOARD", Integer.toString(activity.boardId));
                    Log.d("INTENT THREAD", Integer.toString(activity.threadId));
                    Log.d("INTENT MESSAGE", Integer.toString(activity.messageId));
                    activity.lastBoardId = activity.boardId;
                    // 0 marks a search-result link; onPostExecute treats any status other than -1
                    // the same way.
                    thread = 0;
                } else {
                    // Example: "...mode=board&brdid=1&thrdid=20&msgid=345" gives threadId 20 from
                    // between "thrdid=" and "&msgi", boardId 1 from "brdid=" to the next "&", and
                    // messageId 345 from "msgid=" to the end.
                    if (args[0].contains("mode=board")) {
                        int thrdid = args[0].indexOf("thrdid=");
                        int msgid = args[0].indexOf("&msgi");
                        activity.threadId = Integer.parseInt(args[0].substring(thrdid + 7, msgid));

                        String s = args[0].substring(args[0].indexOf("brdid=") + 6);
                        int amp = s.indexOf("&");

                        activity.tempBoardId = activity.boardId = Integer.parseInt(s.substring(0, amp));
                        activity.messageId = Integer.parseInt(args[0].substring(args[0].indexOf("msgid=") + 6, args[0].length()));
                        activity.lastBoardId = activity.boardId;
                        // 2 marks a board link.
                        thread = 2;
                    } else if (args[0].contains("mode=message")) {
                        //intent from message to board and thread
                        URL oracle = null;

                        try {
                            // If the link is malformed, oracle stays null and the toString call
                            // below throws NullPointerException, which returns -1.
                            oracle = new URL(args[0].replace("https", "http"));
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }

                        BufferedReader in = null;
                        String inputLine;
                        try {
                            String finUrl = oracle.toString();

                            // Only the "/pxmboard.php..." tail is kept and appended to the fixed
                            // forum base URL, so the page is always fetched from that host.
                            if (finUrl.contains("/pxmboard.php")) {
                                finUrl = finUrl.substring(finUrl.indexOf("/pxmboard.php"));
                                try {
                                    URL myUrl = new URL("https://maniac-forum.de/forum" + finUrl);
                                    oracle = myUrl;
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                }
                            }

                            in = new BufferedReader(new InputStreamReader(MainActivity.openStream(activity, oracle), "UTF-8"));

                            while ((inputLine = in.readLine()) != null) {

                                // Lines holding this link markup carry the ids; each matching line
                                // overwrites the ids set by earlier ones, so the last match wins.
                                if (inputLine.contains("e(\"<a href=\\\"p")) {

                                    int brdid = inputLine.indexOf("&brdid=");
                                    int thrdi = inputLine.indexOf("&thrdid=");
                                    int msgid = inputLine.indexOf("&msgi");
                                    int frameb = inputLine.indexOf("\\\">Frame");

                                    // Board id sits between "&brdid=" and "&thrdid="; the message
                                    // id runs from 7 characters past "&msgi" up to the Frame link
                                    // text.
                                    activity.boardId = Integer.parseInt(inputLine.substring(brdid + 7, thrdi));
                                    activity.tempBoardId = Integer.parseInt(inputLine.substring(brdid + 7, thrdi));
                                    activity.threadId = Integer.parseInt(inputLine.substring(thrdi + 8, msgid));
                                    activity.messageId = Integer.parseInt(inputLine.substring(msgid + 7, frameb));
                                    Log.d("INTENT BOARD MESSAGE", Integer.toString(activity.boardId));
                                    Log.d("INTENT THREAD MESSAGE", Integer.toString(activity.threadId));
                                    Log.d("INTENT MESSAGE MESSAGE", Integer.toString(activity.messageId));
                                    activity.lastBoardId = activity.boardId;
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            return -1;
                        } catch (NullPointerException ne) {
                            return -1;
                        } finally {
                            if (in != null) {
                                try {
                                    in.close();
                                } catch (IOException ignored) {
                                }
                            }

                        }
                        // Message links return 1 even when no line matched; a failed read returns -1.
                        return 1;
                    }
                }

                return thread;
        }

        // User lookup: args[0] is the board id and args[1] is "messageId---userName".
        args = Arrays.copyOf(params, params.length, String[].class);
        String usrid = "";
        // Example: "345---someone" gives separator 3, msgId "345" and userName "someone"; a
        // missing "---" makes indexOf return -1 and substring throw.
        int separator = args[1].indexOf("---");
        String msgId = args[1].substring(0, separator);
        String userName = args[1].substring(separator + 3, args[1].length());
        Log.d("MUSERNAME", userName);
        URL oracle = null;

        try {
            // The message page for that board and message is where the author's usrid link is read
            // from.
            oracle = new URL("https://maniac-forum.de/forum/pxmboard.php?mode=message&brdid=" + args[0] + "&msgid=" + msgId);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }


        BufferedReader in = null;

        try {
            in = new BufferedReader(new InputStreamReader(MainActivity.openStream(activity, oracle), "UTF-8"));
            int searching = 1;

            String line;
            int usridIndex;
            // Reading stops early if the task is cancelled; otherwise it runs to the end of the
            // page even after the id is found.
            while ((line = in.readLine()) != null && !this.isCancelled()) {
                if (searching != 0) {
                    usridIndex = line.indexOf("usrid=");
                    // Requires "usrid=" past the first character of the line; only the first such
                    // line is used.
                    if (usridIndex > 0) {
                        line = line.substring(line.indexOf("usrid="));
                        // The id is the text after "usrid=" up to the first double quote in the
                        // rest of the line.
                        usrid = line.substring(6, line.indexOf("\""));
                        searching = 0;
                    }
                }
            }
        } catch (IOException e) {
            // A read error still returns whatever usrid was found so far, possibly "".
            e.printStackTrace();
        } catch (Exception ex) {
            // Any failure other than IOException returns no user id, which onPostExecute reports as E12.
            return new String[]{"", userName};
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignore) {
                }
            }

        }

        // An empty usrid tells onPostExecute to show the E12 error instead of opening the Pm
        // screen.
        args = new String[]{usrid, userName};
        return args;
    }

    @Override
    public final void onPostExecute(Object result) {
        switch (mode) {
            default:
                if (!this.isCancelled()) {
                    String[] user = (String[]) result;
                    // The user id and name are passed to Pm under the same keys used for them in
                    // preferences.
                    if (!user[0].equals("")) {
                        Intent intent = new Intent(activity, Pm.class);
                        intent.putExtra(activity.getString(R.string.pref_key_user_id), user[0]);
                        intent.putExtra(activity.getString(R.string.pref_key_user_name), user[1]);
                        activity.startActivity(intent);
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.error_loading_user) + " (E12)", Toast.LENGTH_LONG).show();
                    }
                }

                return;
            case 0:
                Integer thread = (Integer) result;
                int status = thread;
                // -1 covers a failed read, a null URL and an unrecognised link; any other status
                // reloads the thread list.
                if (status == -1) {
                    Toast.makeText(activity, activity.getString(R.string.network_error) + " (E21)", Toast.LENGTH_LONG).show();
                } else {
                    activity.refreshThreads();
                }
                super.onPostExecute(result);
                return;
        }
    }

    @Override
    public final void onPreExecute() {
        // For mode 0, the sub-thread fragment is looked up by its "SUBTHREAD" tag if the activity
        // has no reference yet; otherwise the existing one is flagged as attached.
        switch (mode) {
            case 0:
                super.onPreExecute();
                if (activity.subThreadFragment == null) {
                    activity.subThreadFragment = (ThreadListFragment) activity.fragmentManager.findFragmentByTag("SUBTHREAD");
                } else {
                    activity.subThreadFragment.attached = true;
                }
                break;
            default:
                super.onPreExecute();
        }
    }

    private void reset() {
        switch (mode) {
            case 0:
                break;
            default:

        }
    }

    @Override
    public void onCancelled() {
        // Mode 1 returns without calling super.onCancelled; every other mode calls it.
        switch (mode) {
            case 1:
                break;
            default:
                super.onCancelled();
        }
    }
}
