/*
 * Tests that start Reply with the extras MainActivity puts in its intent and drive it as a user
 * would: toolbar items through the menu, text through the compose fragment's fields, and login
 * through the latest alert dialog. Most tests post or edit against the forum server from
 * AppTestSupport.forum() and then read the stored message back, so they check what reached the
 * server rather than what the screen shows. Fragments are looked up by the tags COMPOSE and
 * PREVIEW and are waited for, because they appear some time after the activity starts. Scheduler
 * hooks set by one test are reset after every test.
 */
package com.fenrovel.maniac.reply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.view.Menu;
import android.widget.EditText;

import app.dialog.ComposeFragment;
import app.dialog.ReplyTask;
import app.ui.PreviewFragment;

import com.fenrovel.maniac.AppTestSupport;
import com.fenrovel.maniac.MainActivity;
import com.fenrovel.maniac.R;
import com.fenrovel.maniac.sync.GenericAccountService;

import forumstub.ForumData;
import forumstub.ForumServer;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The reply screen's jobs, each from the intent MainActivity sends, against the forum stand-in;
 * then the rules they rest on: quote building, the "(nt)" rule, link and image markup, the edit
 * conversion, refused posts.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplyTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void resetRx() {
        // Undoes the scheduler handlers draftSavedAndRestored installs, so later tests run on the
        // usual computation and io schedulers.
        RxJavaPlugins.reset();
    }

    /** The intent MainActivity's reply, new and reply-last items send. */
    private Intent intent(int flag, int board, String messageId, String subject, String html) {
        // flag picks the job: 1 is a reply and 3 an edit in these tests, while the new-thread test
        // takes its intent from MainActivity instead. html is the message's HTML, which Reply
        // turns into the quote when replying or into the editable text when editing.
        return new Intent(context, Reply.class)
                .putExtra(context.getString(R.string.PREF_BOARD_ID), board)
                .putExtra(context.getString(R.string.PREF_MESSAGE_ID), messageId)
                .putExtra(context.getString(R.string.PREF_MESSAGE_SUBJECT), subject)
                .putExtra(context.getString(R.string.PREF_DRAFT_MESSAGE), html)
                .putExtra(context.getString(R.string.PREF_REPLY_FLAG), flag);
    }

    /**
     * setup runs the lifecycle up to resume, so the work Reply starts at launch, such as login and
     * adding the compose fragment, has begun on return.
     */
    private static Reply start(Intent intent) {
        return Robolectric.buildActivity(Reply.class, intent).setup().get();
    }

    /**
     * A reply to message 525692 on board 1; its HTML has one <br>, so the quote becomes two quoted
     * lines.
     */
    private Reply replyTo525692() {
        return start(intent(1, 1, "525692", "Re: Willkommen im Smalltalk", "Seit dem ersten Tag,<br>siehe hier"));
    }

    private static ComposeFragment compose(Reply reply) {
        // The compose fragment is added after the activity starts, not during setup, so this polls
        // until the tag is found.
        AppTestSupport.waitFor(() -> reply.fragmentManager.findFragmentByTag("COMPOSE") != null);
        return (ComposeFragment) reply.fragmentManager.findFragmentByTag("COMPOSE");
    }

    /** Taps a toolbar menu item as the user does. */
    private static void tap(Reply reply, int id) {
        // Goes through the toolbar menu rather than calling the handler, and first requires the
        // item to be visible, so a hidden item fails the test.
        Menu menu = reply.getSupportActionBar().toolbar.getMenu();
        assertTrue(menu.findItem(id).isVisible());
        assertTrue(menu.performIdentifierAction(id, 0));
    }

    private static PreviewFragment preview(Reply reply) {
        tap(reply, R.id.menu_preview);
        AppTestSupport.waitFor(() -> reply.fragmentManager.findFragmentByTag("PREVIEW") != null);
        return (PreviewFragment) reply.fragmentManager.findFragmentByTag("PREVIEW");
    }

    /** Preview, then Done; the id the caller gets back. */
    private int post(Reply reply) {
        // Preview comes first and then Done, as a user does it; the new message's id is read from
        // PREF_RETURNED_MESSAGE_ID, with 0 if the extra is missing.
        preview(reply);
        tap(reply, R.id.compose_done);
        AppTestSupport.waitFor(reply::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reply).getResultCode());
        return shadowOf(reply).getResultIntent().getIntExtra(context.getString(R.string.PREF_RETURNED_MESSAGE_ID), 0);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(context.getString(R.string.PREFERENCES_FILE), Context.MODE_PRIVATE);
    }

    private static AlertDialog login(String user, String password) {
        // Takes the latest dialog Robolectric has seen, so a login dialog must be open when this
        // is called. Returning the dialog lets the caller wait until a different one replaces it.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.txt_username)).setText(user);
        ((EditText) dialog.findViewById(R.id.txt_password)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void replyWithQuote() throws Exception {
        ForumServer forum = AppTestSupport.forum();
        AppTestSupport.storeLogin("Tester", "test123");
        Reply reply = replyTo525692();
        ComposeFragment compose = compose(reply);
        assertEquals("Re: Willkommen im Smalltalk", compose.subjectField.getText().toString());
        // The quote is filled in at start: each line between <br> tags gets a leading ">" and ends
        // with a newline.
        assertEquals(">Seit dem ersten Tag,\n>siehe hier\n", compose.bodyField.getText().toString());
        // The quote item toggles. The first tap removes the filled-in quote; the second inserts it
        // again, followed by a blank line.
        tap(reply, R.id.menu_quote);
        assertEquals("", compose.bodyField.getText().toString());
        tap(reply, R.id.menu_quote);
        assertEquals(">Seit dem ersten Tag,\n>siehe hier\n\n", compose.bodyField.getText().toString());
        compose.bodyField.setText("Meine Antwort");
        // A draft stored under composing_ plus the message id; a successful post must remove it.
        prefs().edit().putString("composing_525692", "Meine Antwort").commit();
        ForumData.Message posted = forum.message(post(reply));
        assertEquals(525692, posted.parent.id);
        assertEquals("Re: Willkommen im Smalltalk", posted.subject);
        // The stored body is the typed text followed by a dashed line and a signature line; the
        // test pins that exact text.
        assertEquals("Meine Antwort\n----------------------\nGesendet mit M! v.1.0", posted.body);
        assertFalse(prefs().contains("composing_525692"));
    }

    @Test
    public void newThreadFromMainMenu() throws Exception {
        ForumServer forum = AppTestSupport.forum();
        AppTestSupport.storeLogin("Tester", "test123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu item starts Reply; getNextStartedActivity returns that intent, and start() then
        // launches it.
        main.onOptionsItemSelected(main.getSupportActionBar().toolbar.getMenu().findItem(R.id.new_item));
        Reply reply = start(shadowOf(main).getNextStartedActivity());
        assertEquals("New thread", reply.getSupportActionBar().toolbar.getTitle().toString());
        ComposeFragment compose = compose(reply);
        compose.subjectField.setText("Neues Thema");
        compose.bodyField.setText("Erster Beitrag");
        ForumData.Message posted = forum.message(post(reply));
        assertNull(posted.parent);
        assertEquals(1, posted.board.id);
        // A post without a parent opens a new thread, which comes first in board 1's thread list.
        assertEquals(posted.threadId, (int) forum.threads(1).get(0));
        assertEquals("Neues Thema", posted.subject);
    }

    @Test
    public void editLastMessage() throws Exception {
        ForumServer forum = AppTestSupport.forum();
        AppTestSupport.storeLogin("Tester", "test123");
        String html = "Ja, unbedingt.<br><button type=\"button\" onclick=\"spoiler(this)\"><img src=\"images/spoiler.png\""
                + " width=\"17\" height=\"15\"></button><span class=\"spoiler\" style=\"display:none;\">geheim</span><br>"
                + "[<a href=\"https://example.org/c64\" target=\"_blank\">https://example.org/c64</a>]<br>"
                + "<img src=\"https://example.org/psu.jpg\"><br>";
        Reply reply = start(intent(3, 4, "525726", "Re: C64 Netzteil defekt", html));
        assertEquals("Edit message", reply.getSupportActionBar().toolbar.getTitle().toString());
        ComposeFragment compose = compose(reply);
        // Edit conversion of the HTML: the spoiler button and hidden span become [h:...], and a
        // bracketed link and an image each become their bare address, each followed by newlines.
        assertEquals("Ja, unbedingt.\n[h:geheim]\nhttps://example.org/c64\n\nhttps://example.org/psu.jpg\n\n",
                compose.bodyField.getText().toString());
        compose.bodyField.append("https://example.org/c64");
        // menu_feedback saves the edit straight away, without going through the preview.
        tap(reply, R.id.menu_feedback);
        AppTestSupport.waitFor(reply::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reply).getResultCode());
        // Saving runs the conversion the other way: bare addresses become [address] links,
        // including the one appended, and the image address becomes [img:...], so the server holds
        // markup again.
        assertEquals("Ja, unbedingt.\n[h:geheim]\n[https://example.org/c64]\n\n[img:https://example.org/psu.jpg]\n\n"
                + "[https://example.org/c64]", forum.message(525726).body);
    }

    @Test
    public void editNotSavedWhenForumUnreachable() throws Exception {
        ForumServer forum = AppTestSupport.forum();
        AppTestSupport.storeLogin("Tester", "test123");
        Reply reply = start(intent(3, 4, "525726", "Re: C64 Netzteil defekt", "Ja."));
        compose(reply).bodyField.setText("Nein.");
        // The server is offline only for the save and comes back before the checks, so the stored
        // message can still be read.
        forum.offline = true;
        tap(reply, R.id.menu_feedback);
        AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        forum.offline = false;
        assertEquals("FEHLER: Serverprobleme?", ShadowToast.getTextOfLatestToast());
        assertFalse(reply.isFinishing());
        // The server's text stays as it was, neither the intent's "Ja." nor the typed "Nein.",
        // because the failed save wrote nothing.
        assertEquals("Ja, unbedingt.", forum.message(525726).body);
    }

    @Test
    public void editLoginFailures() throws Exception {
        ForumServer forum = AppTestSupport.forum();
        AppTestSupport.storeLogin("Tester", "test123");
        // Offline before start: the login Reply runs at launch for an edit fails, so no compose
        // fragment appears and the cookie stays empty.
        forum.offline = true;
        Reply reply = start(intent(3, 4, "525726", "Re: C64 Netzteil defekt", "Ja."));
        AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        forum.offline = false;
        assertEquals("FEHLER: Serverprobleme?", ShadowToast.getTextOfLatestToast());
        assertNull(reply.fragmentManager.findFragmentByTag("COMPOSE"));
        assertEquals("", reply.cookie);
        reply.loggedIn = false;
        // Feeds a plain failure text straight to onPostExecute on the test thread; it must leave
        // loggedIn false and the cookie empty.
        new ReplyTask(reply, 0).onPostExecute("Fehler");
        assertFalse(reply.loggedIn);
        assertEquals("", reply.cookie);
    }

    @Test
    public void editWithoutAcceptedTermsOffersTermsAndCloses() throws Exception {
        AppTestSupport.forum();
        // This user's edit leads to the terms page, not the compose screen, as the checks below
        // expect.
        AppTestSupport.storeLogin("Neuling", "neu123");
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("https://maniac-forum.de/forum/pxmboard.php?mode=terms"));
        // A browser is registered as able to open the terms address, so the chooser has a target
        // and its offered intent can name that package.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(browse, browser);
        Reply reply = start(intent(3, 1, "525726", "Re: C64 Netzteil defekt", "Ja."));
        AppTestSupport.waitFor(() -> shadowOf(reply).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(reply).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent offered = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(browse.getData(), offered.getData());
        assertEquals("org.example.browser", offered.getPackage());
        // Reply finishes only once main-looper work runs, so one second of it is run before the
        // checks.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertTrue(reply.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(reply).getResultCode());
        assertNull(reply.fragmentManager.findFragmentByTag("COMPOSE"));
    }

    @Test
    public void previewAboveComposeAndBack() throws Exception {
        AppTestSupport.forum();
        AppTestSupport.storeLogin("Tester", "test123");
        Reply reply = start(intent(1, 4, "525725", "C64 Netzteil defekt", "Das Netzteil wird hei&szlig;."));
        ComposeFragment compose = compose(reply);
        compose.bodyField.setText("Neues kaufen.");
        PreviewFragment preview = preview(reply);
        // The HTML the preview loaded into its web view.
        String page = shadowOf(preview.webView).getLastLoadDataWithBaseURL().data;
        // The preview subject is "Re:" with no space before the original subject, the same rule
        // quoteAndReSubject checks.
        assertTrue(page, page.contains("<p><b>Re:C64 Netzteil defekt</b></p>"));
        assertTrue(page, page.contains("Neues kaufen.<br>"));
        assertEquals(Color.WHITE, shadowOf(preview.webView).getBackgroundColor());
        // Back removes only the preview: the compose fragment is shown again with its text, and
        // the activity stays open.
        reply.onBackPressed();
        assertNull(reply.fragmentManager.findFragmentByTag("PREVIEW"));
        assertTrue(compose(reply).bodyField.isShown());
        assertEquals("Neues kaufen.", compose(reply).bodyField.getText().toString());
        assertFalse(reply.isFinishing());
    }

    @Test
    public void logIn() throws Exception {
        AppTestSupport.forum();
        // No login is stored, so starting the reply opens the login dialog.
        Reply reply = replyTo525692();
        login("Tester", "test123");
        AppTestSupport.waitFor(() -> reply.loggedIn);
        // A good login is stored in the preferences together with user name and password.
        assertTrue(prefs().getBoolean(context.getString(R.string.LOGGED_IN), false));
        assertEquals("Tester", prefs().getString(context.getString(R.string.USERNAME), null));
        assertEquals("test123", prefs().getString(context.getString(R.string.PASSWORD), null));
        Account account = GenericAccountService.getAccount("Tester");
        assertEquals(List.of(account), List.of(android.accounts.AccountManager.get(context)
                .getAccountsByType(GenericAccountService.ACCOUNT_TYPE)));
        // Login also adds exactly one account of the app's type and sets it syncable with
        // automatic sync for the provider authority.
        assertEquals(1, ContentResolver.getIsSyncable(account, "com.fenrovel.maniac.provider"));
        assertTrue(ContentResolver.getSyncAutomatically(account, "com.fenrovel.maniac.provider"));
    }

    @Test
    public void logInRefused() throws Exception {
        AppTestSupport.forum();
        Reply reply = replyTo525692();
        // An empty password is not sent: the user name stays empty and the dialog simply closes.
        AlertDialog empty = login("Tester", "");
        assertEquals("", reply.username);
        AppTestSupport.waitFor(() -> !empty.isShowing());
        compose(reply);
        // Asking for the preview without a login opens a new login dialog instead of the preview.
        tap(reply, R.id.menu_preview);
        AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != empty);
        AlertDialog first = login("Tester", "falsch");
        AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
        // Login error toasts have a no-break space after the colon, unlike the server-problem
        // toast.
        assertEquals("FEHLER:\u00a0Passwort falsch", ShadowToast.getTextOfLatestToast());
        AlertDialog second = login("Niemand", "test123");
        AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != second);
        assertEquals("FEHLER:\u00a0Username unbekannt", ShadowToast.getTextOfLatestToast());
        assertFalse(reply.loggedIn);
        assertFalse(prefs().getBoolean(context.getString(R.string.LOGGED_IN), false));
        // After two refused logins nothing is stored as logged in and the preview never opened.
        assertNull(reply.fragmentManager.findFragmentByTag("PREVIEW"));
    }

    @Test
    public void draftSavedAndRestored() throws Exception {
        AppTestSupport.storeLogin("Tester", "test123");
        // The computation scheduler is replaced by a TestScheduler, so the draft timer fires only
        // when the clock is advanced; io work runs inline through trampoline.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        Intent intent = intent(1, 1, "525693", "Regeln?", "Gibt es hier Regeln?");
        ActivityController<Reply> first = Robolectric.buildActivity(Reply.class, intent).setup();
        compose(first.get()).bodyField.setText("Halb geschrieben");
        // Ten seconds of virtual time let the timer save the typed text under composing_525693.
        clock.advanceTimeBy(10, TimeUnit.SECONDS);
        AppTestSupport.waitFor(() -> prefs().contains("composing_525693"));
        assertEquals("Halb geschrieben", prefs().getString("composing_525693", null));
        // The first activity is destroyed, and a new one with the same intent shows the saved
        // draft instead of the quote.
        first.pause().stop().destroy();
        assertEquals("Halb geschrieben", compose(start(intent)).bodyField.getText().toString());
    }

    @Test
    public void spoilerTags() throws Exception {
        AppTestSupport.storeLogin("Tester", "test123");
        Reply reply = replyTo525692();
        EditText body = compose(reply).bodyField;
        body.setText("Film endet gut");
        // Cursor at index 5, after "Film ": "[h:" is inserted there and the cursor moves past it
        // to 5 + 3 = 8.
        body.setSelection(5);
        tap(reply, R.id.menu_kyo_open_tag);
        assertEquals("Film [h:endet gut", body.getText().toString());
        assertEquals(8, body.getSelectionStart());
        // While a tag is open, the open item is hidden; closing appends "]" at the cursor and
        // shows the open item again.
        assertFalse(reply.getSupportActionBar().toolbar.getMenu().findItem(R.id.menu_kyo_open_tag).isVisible());
        body.setSelection(body.length());
        tap(reply, R.id.menu_kyo_close_tag);
        assertEquals("Film [h:endet gut]", body.getText().toString());
        assertTrue(reply.getSupportActionBar().toolbar.getMenu().findItem(R.id.menu_kyo_open_tag).isVisible());
    }

    // The rules the jobs rest on

    @Test
    public void quoteAndReSubject() {
        // Built without setup, so no lifecycle runs; with flag 1, doInBackground is called
        // directly and returns the quote.
        Reply reply = Robolectric.buildActivity(Reply.class).get();
        reply.subject = "Frage";
        // Leading and trailing spaces go, the text is split at <br>, and the img tag is dropped,
        // so "Bild:" stands on its own quoted line.
        assertEquals(">Zeile eins\n>Bild:\n>zwei\n",
                new ReplyTask(reply, 1).doInBackground("  Zeile eins <br>Bild: <img src=\"a.png\"><br>zwei"));
        assertEquals("Re:Frage", reply.subject);
        // A subject starting with "Re:" is kept as it is; any other, even one starting with "AW:",
        // gets "Re:" in front; an empty subject stays empty.
        String[][] subjects = {{"Re: Frage", "Re: Frage"}, {"AW: Re: Frage", "Re:AW: Re: Frage"}, {"", ""}};
        for (String[] subject : subjects) {
            reply.subject = subject[0];
            new ReplyTask(reply, 1).doInBackground("");
            assertEquals(subject[1], reply.subject);
        }
    }

    @Test
    public void quoteWithoutArguments() {
        // Started without extras, so there is nothing to quote, and the quote item leaves the
        // typed body unchanged.
        Reply reply = Robolectric.buildActivity(Reply.class).setup().get();
        reply.showFragment(new ComposeFragment(), "COMPOSE", false);
        EditText body = compose(reply).bodyField;
        body.setText("Text");
        tap(reply, R.id.menu_quote);
        assertEquals("Text", body.getText().toString());
    }

    /**
     * Sets subject and body, opens the preview, reads its HTML, then goes back so the next call
     * starts from compose again.
     */
    private String previewPage(Reply reply, String subject, String body) {
        ComposeFragment compose = compose(reply);
        compose.subjectField.setText(subject);
        compose.bodyField.setText(body);
        String page = shadowOf(preview(reply).webView).getLastLoadDataWithBaseURL().data;
        reply.onBackPressed();
        return page;
    }

    @Test
    public void noTextSubject() throws Exception {
        AppTestSupport.forum();
        AppTestSupport.storeLogin("Tester", "test123");
        Reply reply = replyTo525692();
        // A body of only whitespace adds " (nt)" to the subject, while a subject already holding
        // "n/t" with an empty body is left as it is.
        assertTrue(previewPage(reply, "Danke", " \n").contains("<p><b>Danke (nt)</b></p>"));
        assertTrue(previewPage(reply, "Danke n/t", "").contains("<p><b>Danke n/t</b></p>"));
    }

    @Test
    public void linkAndImageMarkup() throws Exception {
        AppTestSupport.forum();
        AppTestSupport.storeLogin("Tester", "test123");
        String page = previewPage(replyTo525692(), "Links",
                "Seite https://example.org/c64 Bild https://example.org/c64.png oder https://example.org/c64");
        // Bare addresses become bracketed links that open in a new window, and both occurrences of
        // the same address are converted; the one ending in .png becomes an img tag.
        assertTrue(page, page.contains("Seite [<a href=\"https://example.org/c64\" target=\"_blank\">https://example.org/c64</a>]"
                + " Bild <img src=\"https://example.org/c64.png\"> oder [<a href=\"https://example.org/c64\" target=\"_blank\">https://example.org/c64</a>]<br>"));
    }

    @Test
    public void editConversionOfImageTags() throws Exception {
        AppTestSupport.forum();
        AppTestSupport.storeLogin("Tester", "test123");
        Reply reply = start(intent(3, 4, "525726", "Re: C64 Netzteil defekt",
                "Bild <img src =\"https://example.org/a.gif\" border=\"0\"> Leer <img alt=\"x\"> Ende"));
        // An img with a space before = still yields its address on its own line, while an img
        // without src is dropped together with one following space.
        assertEquals("Bild \nhttps://example.org/a.gif\nLeer Ende", compose(reply).bodyField.getText().toString());
    }

    @Test
    public void postRefused() throws Exception {
        ForumServer forum = AppTestSupport.forum();
        // This user's post is refused: the server-problem toast appears, the screen stays open,
        // and the thread keeps its 5 messages.
        AppTestSupport.storeLogin("Neuling", "neu123");
        Reply reply = replyTo525692();
        compose(reply).bodyField.setText("Hallo");
        preview(reply);
        tap(reply, R.id.compose_done);
        AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("FEHLER: Serverprobleme?", ShadowToast.getTextOfLatestToast());
        assertFalse(reply.isFinishing());
        assertEquals(5, forum.thread(47512).size());
        // A wrong stored password: the post fails with the password toast, the login flag is
        // cleared, and a login dialog opens.
        AppTestSupport.storeLogin("Tester", "alt");
        Reply stale = replyTo525692();
        compose(stale).bodyField.setText("Hallo");
        preview(stale);
        tap(stale, R.id.compose_done);
        AppTestSupport.waitFor(() -> !stale.loggedIn);
        assertEquals("FEHLER:\u00a0Passwort falsch", ShadowToast.getTextOfLatestToast());
        // The default true means this check only passes if false was actually written.
        assertFalse(prefs().getBoolean(context.getString(R.string.LOGGED_IN), true));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(stale.isFinishing());
        assertEquals(5, forum.thread(47512).size());
    }
}
