/*
 * Copies private messages from a web forum into the app's content provider, then announces new
 * incoming ones. onPerformSync reads the login settings and calls syncMessages. That method logs
 * in with a form POST, reads the newest stored date, and pages through the inbox and then the
 * outbox with loadMessageList. loadMessageList scrapes each list row's id, title, sender and date,
 * and fetches the message body through loadMessage. Eight instance lists hold one entry per
 * message at the same index, and a skipped row is rolled back from all of them together. When the
 * lists agree in size, every row is inserted in one batch; if any row came from the inbox, a
 * notification and a badge count follow, depending on preferences.
 */
package app.messagesync;

import androidx.core.app.NavUtils;
import androidx.core.app.NotificationCompat;
import compat.NotificationStyle;

import android.accounts.Account;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.util.SparseArray;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.fenrovel.maniac.R;
import com.fenrovel.maniac.database.mContentProvider;
import com.fenrovel.maniac.pm.Pm;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import notifications.NotificationBuilder;
import notifications.NotificationBuilderCompat;
import notifications.NotificationUtils;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import android.util.Pair;

/**
 * All sync state lives in instance fields, so one call to syncMessages, and any re-login it
 * triggers from loadMessageList, shares the same lists, credentials and cookie jar.
 */
public final class PmSyncAdapter extends AbstractThreadedSyncAdapter
{
    /**
     * Holds the forum session cookies: SetCookieCache keeps them in memory and
     * SharedPrefsCookiePersistor stores them, so they outlive this object. syncMessages judges a
     * login by whether this jar holds any cookie for the login URL.
     */
    public final PersistentCookieJar cookieJar;

    /**
     * The only HTTP client here; it is built around cookieJar, so list and message requests carry
     * whatever cookies the login stored.
     */
    public final OkHttpClient httpClient;
    public final ContentResolver resolver;

    /**
     * Set by onPerformSync from preferences and sent by syncMessages in the login form, so they
     * must be assigned before syncMessages runs.
     */
    public String userName;
    public String password;
    /**
     * Assigned in onPerformSync; syncMessages reads the notification, vibration and badge settings
     * from it, so it must be set before a sync reaches that point.
     */
    public SharedPreferences prefs;

    /**
     * Parallel lists: index i of each list describes the same message. loadMessageList must add to
     * or remove from all of them together, and syncMessages only stores rows when the id, sender
     * and message lists have equal sizes.
     */
    public final ArrayList<String> titles = new ArrayList<>();
    public final ArrayList<String> senders = new ArrayList<>();
    public final ArrayList<Long> timestamps = new ArrayList<>();
    public final ArrayList<String> dateTexts = new ArrayList<>();
    public final ArrayList<CharSequence> messages = new ArrayList<>();
    public final ArrayList<Integer> messageIds = new ArrayList<>();
    public final ArrayList<Integer> senderIds = new ArrayList<>();
    public final ArrayList<Integer> folders = new ArrayList<>();

    /**
     * Date value of the newest row already in the provider, or 0 when it is empty. loadMessageList
     * stops reading a folder at the first row whose timestamp is not greater than this.
     */
    public long lastDate;
    /**
     * Reset to 0 at the start of each sync, which limits the re-login that loadMessageList can
     * start to one per sync.
     */
    public int loginRetries;

    public PmSyncAdapter(Context context)
    {
        // autoInitialize is true and allowParallelSyncs is false, so only one sync of this adapter
        // runs at a time while it reuses its shared instance lists.
        super(context, true, false);

        resolver = context.getContentResolver();
        cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(context));
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.cookieJar(cookieJar);
        httpClient = clientBuilder.build();
    }

    /**
     * Fetches one message page and returns a Pair of the rendered body (a Spanned, or null) and
     * the sender id. The id is -1 when no "usrid=" appears before the body or the request fails,
     * and 0 for a found outbox message; loadMessageList drops any entry with a null body or an id
     * of -1.
     */
    public final Pair loadMessage(int folder, int msgID)
    {
        int userID = -1;
        CharSequence message = null;
        // Folder 0 means inbox; any other value requests the outbox page.
        String folderID = folder == 0 ? "inbox" : "outbox";

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url("https://maniac-forum.de/forum/pxmboard.php?mode=privatemessage&type=" + folderID + "&msgid=" + msgID);
        Request request = requestBuilder.build();

        try
        {
            // execute() is a blocking call, which is why it runs on the sync adapter's own thread.
            okhttp3.Response response = httpClient.newCall(request).execute();
            if(response.code() == 200)
            {
                String body = response.body().string();
                StringBuilder messageHtml = new StringBuilder();
                boolean insideNode = false;

                for(String line : body.split("\n"))
                {
                    // The sender id is only searched for in lines before the message cell starts,
                    // and indexOf must be above 0, so a match at the very start of a line is
                    // ignored.
                    if(!insideNode)
                    {
                        int userIDpos = line.indexOf("usrid=");
                        if(userIDpos > 0)
                        {
                            // Only inbox messages carry the sender's id
                            if(folder == 0)
                            {
                                line = line.substring(userIDpos + 6);
                                // Example: a line containing usrid=123" parses to 123, reading
                                // from just after the six characters of "usrid=" up to the next
                                // quote.
                                userID = Integer.parseInt(line.substring(0, line.indexOf("\"")));
                            }
                            else
                            {
                                // Outbox pages get id 0 instead of a parsed value, so the caller's
                                // -1 check still accepts them.
                                userID = 0;
                            }
                        }
                    }

                    // The opening cell line itself is appended too, because the append below runs
                    // on the same pass that sets the flag.
                    if(!insideNode && line.contains("<td colspan=\"2\" id="))
                        insideNode = true;

                    if(insideNode)
                    {
                        messageHtml.append(line);

                        // The closing line must equal two tabs plus </td> exactly; it is appended
                        // before the loop stops. If it never appears, every line after the opening
                        // cell is collected.
                        if(line.equals("\t\t</td>"))
                            break;
                    }
                }

                String msgText;

                try
                {
                    msgText = new String(messageHtml.toString().getBytes("UTF-8"), "UTF-8");
                }
                catch(UnsupportedEncodingException e)
                {
                    msgText = "";
                    e.printStackTrace();
                }

                // Html.fromHtml turns the collected cell markup into a styled Spanned; the caller
                // later casts the result to Spanned.
                message = Html.fromHtml(msgText);
            }
            else
                response.close();
        }

        catch(IOException e)
        {
            e.printStackTrace();
        }

        Log.d("SYNC_PAIR", request.url().toString());
        Log.d("SYNC_PAIR", message != null ? message.toString() : "NULL");
        Log.d("SYNC_PAIR", Integer.toString(userID));

        // Raw Pair: first is the CharSequence body and second is the boxed int id, read back by
        // casts in loadMessageList.
        return new Pair(message, userID);
    }

    /**
     * Reads one list page of a folder and appends each new message to the shared lists. Returns
     * msgPage + 1 when a "next" link was seen and messageIds is not empty, and otherwise 99, the
     * value that ends the paging loop in syncMessages.
     */
    public final int loadMessageList(String folder, Integer msgPage)
    {
        // An alias of messageIds, which collects entries across every page and both folders of
        // this sync, not only this page.
        final ArrayList<Integer> idList = messageIds;
        // Stays 99 on a non-200 response, an IOException or a page without a next link.
        int newNextPage = 99;

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url("https://maniac-forum.de/forum/pxmboard.php?mode=privatemessagelist&type=" + folder + "&page=" + Integer.toString(msgPage));
        Request request = requestBuilder.build();

        boolean usernameNode = false;
        boolean senderNode   = false;
        boolean nextPage     = false;

        try
        {
            okhttp3.Response response = httpClient.newCall(request).execute();
            if(response.code() == 200)
            {
                String body = response.body().string();
                Log.d("SNYC_MESSAGE_PAGE", body);

                for(String line : body.split("\n"))
                {
                    // Session expired: log in again once, otherwise give up
                    if(line.equals("\t<td id=\"norm\">Sie sind nicht angemeldet</td>"))
                    {
                        // The first expired session in a sync logs in again; the second one
                        // returns 99 at once and ends paging for this folder.
                        if(loginRetries < 1)
                        {
                            loginRetries++;
                            // syncMessages logs in, clears and refills every shared list, and then
                            // this loop goes on with the remaining lines of the current page.
                            syncMessages();
                        }
                        else
                        {
                            return 99;
                        }
                    }

                    // The list rows begin at the first line equal to the bg2 row marker; the flag
                    // drops again on a bg1 row line, which is still handled in the block below.
                    if(!usernameNode && line.equals("<tr class=\"bg2\">"))
                    {
                        usernameNode = true;
                    }

                    if(usernameNode)
                    {
                        if(line.equals("<tr class=\"bg1\">"))
                        {
                            usernameNode = false;
                        }

                        // The value starts six characters after "msgid", skipping "msgid=".
                        // Example: msgid=42">Hello</a></td> gives idPart 42">Hello</a></td>, id
                        // 42, and a title from index 4 (quote at 2, plus 2) up to the closing
                        // tags, which is "Hello".
                        int msgIdIndex = line.indexOf("msgid");
                        if(msgIdIndex > 0)
                        {
                            String idPart = line.substring(msgIdIndex + 6);
                            int msgEnd = idPart.indexOf("\"");
                            idList.add(Integer.parseInt(idPart.substring(0, msgEnd)));

                            String msgTitle;
                            int titleEnd = idPart.indexOf("</a></td>");
                            int titleStart = idPart.indexOf("\"") + 2;

                            if(titleEnd > 0)
                            {
                                msgTitle = idPart.substring(titleStart, titleEnd);
                            }
                            else
                            {
                                // When the closing tags are not on this line, the title is taken
                                // to the end of the line.
                                msgTitle = idPart.substring(titleStart, idPart.length());
                            }

                            titles.add(msgTitle);
                        }

                        // A sender name is the first later line containing no '<' after a line
                        // that starts with a span tag.
                        if(line.startsWith("<span class="))
                        {
                            senderNode = true;
                        }

                        if(senderNode && !line.contains("<"))
                        {
                            senderNode = false;
                            senders.add(line);
                        }

                        // The 14 characters after the first "> are read as a fixed layout: chars
                        // 0-1, 3-4 and 6-7 as two-digit parts, and chars 9-10 and 12-13 as the
                        // time.
                        if(line.startsWith("</td><td align="))
                        {
                            String dateString = line.substring(line.indexOf("\">") + 2, line.indexOf("\">") + 16);
                            String day = dateString.substring(6, 8);
                            String month = dateString.substring(3, 5);
                            String year = dateString.substring(0, 2);
                            String time = dateString.substring(9, 11) + dateString.substring(12, 14);
                            // Sortable number built from the date parts and the time
                            long timestamp = Long.parseLong(day + month + year + time);
                            int intMonth = Integer.parseInt(dateString.substring(3, 5));

                            // Each case appends chars 0-1, a German month abbreviation, "20"
                            // followed by chars 6-7, and then chars 9-13.
                            switch(intMonth)
                            {
                                case 1:
                                    dateTexts.add(year + " Jan 20" + day + " " + dateString.substring(9, 14));
                                    break;

                                case 2:
                                    dateTexts.add(year + " Feb 20" + day + " " + dateString.substring(9, 14));
                                    break;

                                case 3:
                                    dateTexts.add(year + " M\u00e4r 20" + day + " " + dateString.substring(9, 14));
                                    break;

                                case 4:
                                    dateTexts.add(year + " Apr 20" + day + " " + dateString.substring(9, 14));
                                    break;

                                case 5:
                                    dateTexts.add(year + " Mai 20" + day + " " + dateString.substring(9, 14));
                                    break;

                                case 6:
                                    dateTexts.add(year + " Jun 20" + day + " " + dateString.substring(9, 14));
                                    break;

                                case 7:
                                    dateTexts.add(year + " Jul 20" + day + " " + dateString.substring(9, 14));
                                    break;

                                case 8:
                                    dateTexts.add(year + " Aug 20" + day + " " + dateString.substring(9, 14));
                                    break;

                                case 9:
                                    dateTexts.add(year + " Sep 20" + day + " " + dateString.substring(9, 14));
                                    break;

                                case 10:
                                    dateTexts.add(year + " Okt 20" + day + " " + dateString.substring(9, 14));
                                    break;

                                case 11:
                                    dateTexts.add(year + " Nov 20" + day + " " + dateString.substring(9, 14));
                                    break;

                                case 12:
                                    dateTexts.add(year + " Dez 20" + day + " " + dateString.substring(9, 14));
                                    break;

                            }

                            // Already synced: drop this message and stop reading
                            if(lastDate >= timestamp)
                            {
                                // Only the four lists filled so far for this row are rolled back;
                                // timestamps and folders get their entries only after this check.
                                int lastIndex = idList.size() - 1;
                                idList.remove(lastIndex);
                                titles.remove(lastIndex);
                                senders.remove(lastIndex);
                                dateTexts.remove(lastIndex);
                                Log.d("lastdate > initdate", "DATE\u00a0TEST RETURN\u00a0NULL" + folder);
                                // break ends the line loop, so a next link later on the page is
                                // never seen, and the method returns 99 unless that link was
                                // already found.
                                break;
                            }

                            // The folder is added before loadMessage is called, because that call
                            // reads the folder and the id from the last entries of the lists.
                            timestamps.add(timestamp);
                            int folderPos = folder.equals("inbox") ? 0 : 1;
                            folders.add(folderPos);

                            Log.d("lastdate < initdate", "DATE\u00a0TEST NORMAL" + folder);
                            Pair messageUserPair = loadMessage(folders.get(folders.size() -1), idList.get(idList.size() -1));
                            Spanned message = (Spanned) messageUserPair.first;
                            Integer userID  = (Integer) messageUserPair.second;

                            // Both values are needed to keep the row; outbox rows pass with id 0,
                            // while a failed fetch or a missing sender id drops the row.
                            if(message != null && userID != -1)
                            {
                                messages.add(message);
                                senderIds.add(userID);
                            }
                            else
                            {
                                // Rolls back all six lists that already hold an entry for this
                                // row, so every list keeps the same length.
                                int lastIndex = idList.size() - 1;
                                idList.remove(lastIndex);
                                titles.remove(lastIndex);
                                senders.remove(lastIndex);
                                dateTexts.remove(lastIndex);
                                timestamps.remove(timestamps.size() - 1);
                                folders.remove(folders.size() - 1);
                            }
                        }
                    }

                    // The next link only counts when it appears outside the message rows.
                    if(!usernameNode && !nextPage && line.contains("\">next</a>"))
                        nextPage = true;
                }
            }
            else
                response.close();
        }

        catch(IOException e)
        {
            e.printStackTrace();
        }

        // The size check uses the shared list, so ids gathered from earlier pages or the inbox
        // also count here.
        if(idList.size() > 0  && nextPage)
        {
            newNextPage = msgPage + 1;
        }

        return newNextPage;
    }

    /**
     * Runs one full sync: log in, find the newest stored date, page both folders into the shared
     * lists, insert them as one batch, then notify about inbox rows. It is also re-entered from
     * loadMessageList when a session has expired.
     */
    public final void syncMessages()
    {
        int newMsgCount = 0;
        String notificationMsgSender = "";
        String notificationMsgSubject = "";
        String notificationMsgText = "";

        ContentResolver resolver = this.resolver;
        Log.d("SESSIONCOOKIE\u00a0EMPTY", "GETCOOKIE");

        // Login form fields; the board id is sent empty, and the nick and password come from the
        // fields set by onPerformSync.
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("mode", "login");
        formBuilder.add("brdid", "");
        formBuilder.add("nick", userName);
        formBuilder.add("pass", password);
        FormBody body = formBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url("https://maniac-forum.de/forum/pxmboard.php?mode=login");
        requestBuilder.method("POST", body);
        Request request = requestBuilder.build();

        try
        {
            // The response body is read only for logging; an IOException is printed and the cookie
            // check below still decides whether to go on.
            okhttp3.Response loginResponse = httpClient.newCall(request).execute();
            String bodyLogin = loginResponse.body().string();
            Log.d("SNYC_COOKIE", bodyLogin);
        }

        catch(IOException e)
        {
            e.printStackTrace();
        }

        // Any stored cookie that matches the login URL counts as success, whatever the response
        // contained; with no cookie the sync ends quietly.
        String successString = cookieJar.loadForRequest(request.url()).size() == 0 ? "ERROR" : "SUCCESS";

        if(successString.equals("ERROR"))
            return;

        String[] projection = { "date" };
        // Sorting by date descending makes the first row the newest stored message; an empty or
        // null result leaves lastDate at 0, so every listed row counts as new.
        Cursor cursor = resolver.query(mContentProvider.pmUri, projection, null, null, "date DESC");

        if(cursor!= null && cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            long date = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
            Log.d(Long.toString(date), "LASTDATE GET\u00a0LAST\u00a0DATE");
            lastDate = date;
        }

        else
        {
            Log.d(Integer.toString(0), "LASTDATE GET\u00a0LAST\u00a0DATE");
            lastDate = 0;
        }

        if (cursor != null)
            cursor.close();

        // The lists are instance fields reused across syncs, so they are emptied before paging
        // starts.
        titles.clear();
        senders.clear();
        messageIds.clear();
        messages.clear();
        timestamps.clear();
        dateTexts.clear();
        folders.clear();
        senderIds.clear();

        // Pages start at 1 and advance while loadMessageList returns a page number below 99.
        int nextPage = 1;

        // Each folder is read page by page until loadMessageList returns the stop value 99.
        while(nextPage < 99)
        {
            nextPage = loadMessageList("inbox", nextPage);
        }

        // The outbox is read after the inbox with the same lastDate, so the inbox rows come first
        // in the lists.
        nextPage = 1;

        while(nextPage < 99)
        {
            nextPage = loadMessageList("outbox", nextPage);
        }

        Log.d("SYNC_MESSAGES", Integer.toString(messages.size()));

        int MessageListSize = messageIds.size();

        Log.d(Integer.toString(MessageListSize), "IDLISTSIZE");
        Log.d(Integer.toString(folders.size()), "IDLISTSIZE");
        Log.d(Integer.toString(senders.size()), "IDLISTSIZE");
        Log.d(Integer.toString(senderIds.size()), "IDLISTSIZE");
        Log.d(Integer.toString(timestamps.size()), "IDLISTSIZE");
        Log.d(Integer.toString(dateTexts.size()), "IDLISTSIZE");
        Log.d(Integer.toString(messages.size()), "IDLISTSIZE");

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Rows are stored only when the id, sender and message lists agree in size; otherwise
        // nothing is inserted or notified.
        if(MessageListSize > 0 && MessageListSize == senders.size() && MessageListSize == messages.size())
        {
            int i = 0;

            while (i < MessageListSize)
            {
                ContentValues values = new ContentValues();

                int messageFolder = folders.get(i);
                values.put("inout", messageFolder);
                values.put("title", titles.get(i));
                values.put("user", senders.get(i));
                values.put("user_id", senderIds.get(i));
                // The forum's message id becomes the row id.
                values.put("_id", messageIds.get(i));
                values.put("date", timestamps.get(i));
                values.put("beautydate", dateTexts.get(i));
                // The body is stored as plain text through toString(), so the styling from
                // fromHtml is not kept.
                values.put("message", messages.get(i).toString());

                operations.add(ContentProviderOperation
                        .newInsert(mContentProvider.pmUri)
                        .withValues(values)
                        .build());

                // Only inbox rows count as new. The first of them in list order, the newest one on
                // inbox page 1, supplies the sender, subject and text for a single-message
                // notification.
                if(messageFolder == 0)
                {
                    newMsgCount++;
                    if(newMsgCount == 1)
                    {
                        notificationMsgSender = senders.get(i);
                        notificationMsgSubject = titles.get(i);
                        notificationMsgText = messages.get(i).toString();
                    }
                }

               i++;
            }

            try
            {
                // A failed batch is logged and ends the sync, so no notification or count is shown
                // for rows that were not stored.
                resolver.applyBatch("com.fenrovel.maniac.provider", operations);
            }

            catch(RemoteException | OperationApplicationException e)
            {
                e.printStackTrace();
                return;
            }

            // The notification and the badge only follow when at least one stored row came from
            // the inbox.
            if(newMsgCount > 0)
            {
                Log.d(Integer.toString(newMsgCount), "NEW MESSAGE SIZE");

                // Notifications are on unless the preference is set to false.
                if(prefs.getBoolean(getContext().getString(R.string.notification), true))
                {
                    final boolean vibration = prefs.getBoolean(getContext().getString(R.string.notification_vibration), true);
                    final Intent intent = new Intent(getContext(), Pm.class);

                    // Back stack of the parent activities of Pm, followed by Pm itself
                    final Context context = getContext();
                    final ArrayList<Intent> stackIntents = new ArrayList<>();
                    ComponentName component = new ComponentName(context, Pm.class);
                    // The list is empty here, so insertIndex is 0 and each parent found is put at
                    // the front, giving the order root activity, ..., parent of Pm.
                    final int insertIndex = stackIntents.size();

                    try
                    {
                        while(true)
                        {
                            // NavUtils reads the parent activity declared in the manifest metadata
                            // and returns null at the root, which ends the walk.
                            Intent parentIntent = NavUtils.getParentActivityIntent(context, component);
                            if(parentIntent == null)
                                break;

                            stackIntents.add(insertIndex, parentIntent);
                            component = parentIntent.getComponent();
                        }
                    }

                    catch(PackageManager.NameNotFoundException e)
                    {
                        Log.e("TaskStackBuilder", "Bad ComponentName while traversing activity parent metadata");
                        // A bad parent component is rethrown unchecked, which aborts this sync
                        // call.
                        throw new IllegalArgumentException(e);
                    }

                    // Pm goes last, so it is the activity shown on top when the notification is
                    // tapped.
                    stackIntents.add(intent);

                    if(stackIntents.isEmpty())
                        throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");

                    final Intent[] intents = stackIntents.toArray(new Intent[stackIntents.size()]);
                    // Only the first intent gets the task flags: start a new task, clear any
                    // existing one, and return to the home screen when backing out of its root.
                    intents[0] = new Intent(intents[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent on
                    // each sync and updates it; FLAG_IMMUTABLE keeps other apps from changing its
                    // intents.
                    final PendingIntent pendingIntent = PendingIntent.getActivities(context, 0, intents, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE, null);

                    // Example: one new message gives the new-PM string plus the sender's name, and
                    // three give "3 " followed by the plural string.
                    final String notificationTitle = newMsgCount == 1 ? getContext().getString(R.string.notification_new_pm) + " " + notificationMsgSender : Integer.toString(newMsgCount) + " " + getContext().getString(R.string.notification_new_pm2);
                    // A single message shows its subject; several show a fixed text.
                    final String notificationMsg = newMsgCount == 1 ? notificationMsgSubject : "M! PM";

                    final NotificationBuilder builder;

                    // The two branches build the same notification and differ only in the defaults
                    // and flags set at the end.
                    if(vibration)
                    {
                        builder = new NotificationBuilder(getContext());
                        Notification platformNotification = builder.notification;
                        platformNotification.icon = R.drawable.status;
                        builder.contentTitle = NotificationBuilder.limitText(notificationTitle);
                        builder.contentText = NotificationBuilder.limitText(notificationMsg);
                        NotificationStyle bigTextStyle = new NotificationStyle(7, false);
                        bigTextStyle.content = NotificationBuilder.limitText(notificationMsgText);
                        if(builder.style != bigTextStyle)
                        {
                            builder.style = bigTextStyle;
                            bigTextStyle.setBuilder(builder);
                        }
                        // flags holds the original value, so the later assignment replaces the
                        // earlier one; the result is the original flags plus show-lights and
                        // auto-cancel.
                        int flags = platformNotification.flags;
                        platformNotification.flags = flags | Notification.FLAG_AUTO_CANCEL;
                        // DEFAULT_ALL asks for the default sound, vibration and lights.
                        platformNotification.defaults = Notification.DEFAULT_ALL;
                        platformNotification.flags = flags | Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
                    }
                    else
                    {
                        builder = new NotificationBuilder(getContext());
                        Notification platformNotification = builder.notification;
                        platformNotification.icon = R.drawable.status;
                        builder.contentTitle = NotificationBuilder.limitText(notificationTitle);
                        builder.contentText = NotificationBuilder.limitText(notificationMsg);
                        NotificationStyle bigTextStyle = new NotificationStyle(7, false);
                        bigTextStyle.content = NotificationBuilder.limitText(notificationMsgText);
                        if(builder.style != bigTextStyle)
                        {
                            builder.style = bigTextStyle;
                            bigTextStyle.setBuilder(builder);
                        }
                        // Auto-cancel removes the notification when it is tapped.
                        platformNotification.flags |= Notification.FLAG_AUTO_CANCEL;
                    }

                    // Tapping opens the back stack built above.
                    builder.contentIntent = pendingIntent;

                    final NotificationManager mNotificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);

                    // The compat wrapper carries the app builder's values over to a platform
                    // Notification.Builder; its style is read back to decide on a big-text style.
                    NotificationBuilderCompat compatBuilder = new NotificationBuilderCompat(builder);
                    NotificationBuilder sourceBuilder = compatBuilder.builder;
                    NotificationStyle style = sourceBuilder.style;
                    Notification.Builder platformBuilder = compatBuilder.platformBuilder;

                    if(style != null)
                    {
                        // Constructing BigTextStyle with the builder attaches it to that builder,
                        // so the expanded notification shows the full message text.
                        new Notification.BigTextStyle(platformBuilder).setBigContentTitle(null).bigText(style.content);
                    }

                    // The nested checks reduce to these ranges: below 19 extras are merged after
                    // build, 19 sets extras including action extras, 20 to 23 sets extras only,
                    // and 24 or later builds directly.
                    int sdk = Build.VERSION.SDK_INT;
                    Notification notification;

                    // Older platforms need the extras copied in by hand
                    if(sdk < 26 && sdk < 24)
                    {
                        Bundle extras = compatBuilder.extras;

                        if(sdk < 21 && sdk < 20)
                        {
                            ArrayList actionExtras = compatBuilder.actionExtras;

                            if(sdk < 19)
                            {
                                // Below API 19 the notification is built first, and only the
                                // extras keys it does not already hold are copied in, so values
                                // set during build are kept.
                                notification = platformBuilder.build();
                                Bundle notificationExtras = NotificationCompat.getExtras(notification);
                                Bundle missingExtras = new Bundle(extras);

                                for(String key : extras.keySet())
                                {
                                    if(notificationExtras.containsKey(key))
                                        missingExtras.remove(key);
                                }

                                notificationExtras.putAll(missingExtras);
                                SparseArray actionExtrasMap = NotificationUtils.buildActionExtras(actionExtras);

                                if(actionExtrasMap != null)
                                {
                                    NotificationCompat.getExtras(notification)
                                            .putSparseParcelableArray("android.support.actionExtras", actionExtrasMap);
                                }
                            }
                            else
                            {
                                // For API 19 the action extras go into the bundle before setExtras
                                // and build.
                                SparseArray actionExtrasMap = NotificationUtils.buildActionExtras(actionExtras);

                                if(actionExtrasMap != null)
                                    extras.putSparseParcelableArray("android.support.actionExtras", actionExtrasMap);

                                platformBuilder.setExtras(extras);
                                notification = platformBuilder.build();
                            }
                        }
                        else
                        {
                            // For API 20 to 23 the bundle is set on the platform builder before
                            // building.
                            platformBuilder.setExtras(extras);
                            notification = platformBuilder.build();
                        }
                    }
                    else
                    {
                        notification = platformBuilder.build();
                    }

                    if(style != null)
                        NotificationCompat.getExtras(notification);

                    // A fixed id means each sync's notification replaces the previous one instead
                    // of adding another.
                    mNotificationManager.notify(479415, notification);
                }

                // Badge counts are on unless the preference is false.
                if(prefs.getBoolean("COUNT_BADGES", true))
                {
                    try
                    {
                        ContentValues values = new ContentValues();
                        values.put("tag", "com.fenrovel.maniac/com.fenrovel.maniac.main");
                        values.put("count", newMsgCount);
                        // The count goes to an external unread-count provider; when none is
                        // installed, the resolver's IllegalArgumentException is ignored, and any
                        // other error is only printed.
                        resolver.insert(Uri.parse("content://com.teslacoilsw.notifier/unread_count"), values);
                    }

                    catch(IllegalArgumentException ignored) {}

                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Entry point called by the sync framework on its worker thread. It loads preferences and
     * credentials, then runs syncMessages only when the start preference is set; the account,
     * authority and provider arguments are not used.
     */
    @Override
    public final void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, @SuppressWarnings("unused") SyncResult syncResult)
    {
        // MODE_MULTI_PROCESS makes the file be reread, so settings written by another process of
        // the app are seen.
        prefs = getContext().getSharedPreferences(getContext().getString(R.string.preference_file_key), Context.MODE_MULTI_PROCESS);
        // Clearing the counter here lets each sync attempt one re-login in loadMessageList.
        loginRetries = 0;

        // With this preference false or missing, the sync does nothing.
        final boolean quiteStart = prefs.getBoolean(getContext().getString(R.string.quite_start), false);
        if(quiteStart)
        {
            prefs.getString(getContext().getString(R.string.id_number), "");
            // Missing credentials default to empty strings, which are still sent in the login
            // form.
            userName = prefs.getString(getContext().getString(R.string.login_name), "");
            password = prefs.getString(getContext().getString(R.string.login_password), "");

            Log.d("StartSync", "TRUE");
            syncMessages();
        }
    }
}
