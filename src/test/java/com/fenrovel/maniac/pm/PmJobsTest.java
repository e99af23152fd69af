/*
 * Runs each PM job from its real start against the forum: the conversation list, sync with
 * notifications, sending, login and its errors, and opening a PM from the main screen. setUp gives
 * each test a fresh forum and puts the device in touch mode. open stores a login, makes the sync
 * account, starts Pm and waits for a session cookie. Because no sync runs on its own here, sync
 * binds SyncService directly and runs its adapter for one account. State shared across steps lives
 * in the app's preferences, the content provider's tables and the forum's inboxes, so the order of
 * calls in each test matters.
 */
package com.fenrovel.maniac.pm;

import static com.fenrovel.maniac.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.IBinder;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import app.database.RxPlugins;
import app.dialog.LoginDialogFragment;

import com.fenrovel.maniac.AppTestSupport;
import com.fenrovel.maniac.R;
import com.fenrovel.maniac.database.mContentProvider;
import com.fenrovel.maniac.sync.GenericAccountService;
import com.fenrovel.maniac.sync.SyncService;

import forumstub.ForumServer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The PM jobs, each from its real start against the forum stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PmJobsTest {
    /**
     * The account is built for the same name the logins use, so equality checks against
     * AccountManager hold.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final Account tester = GenericAccountService.getAccount("Tester");
    private ForumServer forum;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own forum, so inboxes and offline state do not carry over.
        forum = AppTestSupport.forum();
        // A finger on the screen: a focused text field does not close the user pane.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    /** The screen, opened by the logged-in Tester, once it has its session. */
    private Pm open(Intent intent) {
        // The login must be stored before the activity starts, so Pm finds it and does not show
        // its login dialog.
        AppTestSupport.storeLogin("Tester", "test123");
        // A login also sets up the user's sync account.
        RxPlugins.updateUser(app, false, "Tester");
        Pm pm = Robolectric.buildActivity(Pm.class, intent).setup().get();
        // A non-empty cookie shows the login request has come back.
        waitFor(() -> !pm.savedCookie.isEmpty());
        return pm;
    }

    /** Android runs the requested sync: it binds the app's sync service and starts its adapter. */
    static void sync(Account account) throws Exception {
        // Each test is a new process to Android, but Robolectric keeps the adapter of the last.
        Field adapter = SyncService.class.getDeclaredField("syncAdapter");
        // The field is private and static, so it is cleared through reflection on the class, with
        // null as the target.
        adapter.setAccessible(true);
        adapter.set(null, null);
        // onBind is called with the SyncAdapter action, which is the same intent the platform
        // would bind with.
        IBinder binder = Robolectric.buildService(SyncService.class).create().get()
                .onBind(new Intent("android.content.SyncAdapter"));
        SyncStatusShadow.runSync(binder, account, RxPlugins.AUTHORITY);
    }

    /** Types the credentials into the login dialog and taps its "Log in" button. */
    private static void logIn(Pm pm, String user, String password) {
        // The dialog must already be showing, which Pm only does while no session is held.
        LoginDialogFragment login = (LoginDialogFragment) pm.fragmentManager.findFragmentByTag("Login");
        assertTrue(login.dialog.isShowing());
        login.usernameField.setText(user);
        login.passwordField.setText(password);
        // The positive button is "Log in". The idle then runs the work its click posts.
        login.dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString().trim();
    }

    private static int background(View row, int id) {
        // The cast assumes the field's background is a plain colour, and throws otherwise.
        return ((ColorDrawable) row.findViewById(id).getBackground()).getColor();
    }

    private int stored(Uri uri) {
        // try-with-resources closes the cursor after counting.
        try (Cursor rows = app.getContentResolver().query(uri, null, null, null, null)) {
            return rows.getCount();
        }
    }

    @Test
    public void conversations() throws Exception {
        Pm pm = open(new Intent(app, Pm.class));
        sync(tester);
        // The three stored messages all come from one conversation partner.
        waitFor(() -> pm.messages.size() == 3 && pm.userList.getChildCount() == 1);
        View user = pm.userList.getChildAt(0);
        assertEquals("Retrofan", text(user, R.id.nameView));
        assertEquals("11 Mai", text(user, R.id.dateView));
        ImageView avatar = user.findViewById(R.id.avatarView);
        // Picasso fits the stand-in's picture into the view, in place of the bigger placeholder.
        waitFor(() -> {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            return ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == avatar.getWidth();
        });
        assertTrue(pm.slidingPane.isOpen());

        // A click on the first user opens that conversation and starts closing the pane.
        pm.userList.performItemClick(user, 0, 42);
        // Robolectric draws no frames; the pane slides on each one.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        // Forty frames of 16 ms give about 640 ms of slide, and each draw of the decor view moves
        // the pane one step.
        for (int frame = 0; frame < 40; frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            pm.getWindow().getDecorView().draw(canvas);
        }
        assertFalse(pm.slidingPane.isOpen());
        assertEquals("PM - Retrofan", pm.getSupportActionBar().toolbar.getTitle().toString());
        waitFor(() -> pm.messageList.getChildCount() == 3);
        View in = pm.messageList.getChildAt(0);
        View out = pm.messageList.getChildAt(1);
        assertEquals("Kommst du am Samstag mit?", text(in, R.id.firstTitle));
        assertEquals("10 Mai 2021 18:30", text(in, R.id.firstValue));
        // An incoming message fills only the first column and leaves the second title empty.
        assertEquals("", text(in, R.id.secondTitle));
        assertEquals("Ja, gern.", text(out, R.id.secondTitle));
        assertEquals(pm.messageAdapter.firstColor, background(in, R.id.firstTitle));
        assertEquals(pm.messageAdapter.secondColor, background(out, R.id.secondTitle));
        // Incoming and outgoing rows must differ in colour, or the two sides could not be told
        // apart.
        assertTrue(pm.messageAdapter.firstColor != pm.messageAdapter.secondColor);
    }

    @Test
    public void syncStoresNewMessagesAndNotifies() throws Exception {
        Pm pm = open(new Intent(app, Pm.class));
        // Right after login a sync is pending and the progress bar shows until it runs.
        assertTrue(pm.savedCookie.startsWith("brdsid="));
        assertTrue(ContentResolver.isSyncPending(tester, RxPlugins.AUTHORITY));
        assertEquals(View.VISIBLE, pm.progressBar.getVisibility());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);

        sync(tester);
        // The idle brings the sync's result to the screen, which hides the bar.
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, pm.progressBar.getVisibility());
        assertEquals(3, stored(mContentProvider.pmUri));
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        // The first sync stores three PMs but posts one summary counting two new ones.
        assertEquals("2 new PMs", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        // The last saved intent is the one the tap opens, and it targets Pm.
        Intent[] tap = shadowOf(posted.get(0).contentIntent).getSavedIntents();
        assertEquals(Pm.class.getName(), tap[tap.length - 1].getComponent().getClassName());

        // Clearing the notifications means the check below sees only what the second sync posts.
        notifications.cancelAll();
        forum.sendPm("Retrofan", "Tester", "Joystick", "Suchst du noch einen Joystick?");
        sync(tester);
        assertEquals(4, stored(mContentProvider.pmUri));
        posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        // A single new PM posts its own notification with the sender in the title and the subject
        // as its text.
        assertEquals("New PM from Retrofan", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Joystick", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        waitFor(() -> pm.messages.size() == 4);
    }

    @Test
    public void sendFindsTheRecipientAndTheListReloadsWithTheMessage() throws Exception {
        Pm pm = open(new Intent(app, Pm.class));
        sync(tester);
        waitFor(() -> pm.messages.size() == 3);
        EditText input = pm.findViewById(R.id.txtPostId);
        View send = pm.findViewById(R.id.btnSend);

        // Text that is only one letter with spaces is not sent: the bar stays hidden and the input
        // keeps the text.
        input.setText(" a ");
        send.performClick();
        assertEquals(View.INVISIBLE, pm.progressBar.getVisibility());
        assertEquals(" a ", input.getText().toString());

        input.setText("Hallo Retrofan, bis Samstag!");
        send.performClick();
        // The inbox keeps newest first, so the new message is at index 0; the input clears once
        // the send succeeds.
        waitFor(() -> forum.inbox("Retrofan").size() == 2 && input.getText().length() == 0);
        assertEquals("Hallo Retrofan, bis Samstag!", forum.inbox("Retrofan").get(0).body);
        // The subject is taken from the typed text as well.
        assertEquals("Hallo Retrofan, bis Samstag!", forum.inbox("Retrofan").get(0).subject);
        // The send stores the recipient as one row, which the next send reads.
        assertEquals(1, stored(mContentProvider.pmUsersUri));
        // A successful send asks for a sync, which brings the sent message into the list.
        waitFor(() -> ContentResolver.isSyncPending(tester, RxPlugins.AUTHORITY));
        sync(tester);
        waitFor(() -> pm.messages.size() == 4);
        assertTrue(pm.messages.get(3).contains("Hallo Retrofan, bis Samstag!"));
        // The sent message is the fourth one and is marked 1 in messageInOut.
        assertEquals(1, (int) pm.messageInOut.get(3));

        // Now the id comes from the stored row.
        input.setText("Noch etwas.");
        send.performClick();
        waitFor(() -> forum.inbox("Retrofan").size() == 3);
        assertEquals("Noch etwas.", forum.inbox("Retrofan").get(0).body);
    }

    @Test
    public void sendToAUserWhoNeverPostedSaysTheIdIsNotFound() throws Exception {
        // This sender has a PM in the inbox but no posts, so no user id can be found for them.
        forum.sendPm("Neuling", "Tester", "Hallo", "Bist du da?");
        Pm pm = open(new Intent(app, Pm.class));
        sync(tester);
        waitFor(() -> "Neuling".equals(pm.selectedUser) && pm.messages.size() == 1);
        EditText input = pm.findViewById(R.id.txtPostId);
        input.setText("Hallo Neuling");
        pm.findViewById(R.id.btnSend).performClick();
        waitFor(() -> app.getString(R.string.error_loading_user).equals(ShadowToast.getTextOfLatestToast()));
        // After the error the bar is hidden again and the text is kept for another try.
        assertEquals(View.INVISIBLE, pm.progressBar.getVisibility());
        assertEquals("Hallo Neuling", input.getText().toString());
    }

    @Test
    public void loginStoresTheSharedStateAndLoadsTheList() throws Exception {
        // No login is stored, so the Login dialog is showing when logIn looks for it.
        Pm pm = Robolectric.buildActivity(Pm.class, new Intent(app, Pm.class)).setup().get();
        logIn(pm, "Tester", "test123");
        waitFor(() -> !pm.savedCookie.isEmpty());

        SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.PREFERENCES_FILE), Context.MODE_PRIVATE);
        // A successful login stores the enabled flag, the user name and the password, and adds one
        // sync account.
        assertTrue(prefs.getBoolean(app.getString(R.string.PF_ENABLED), false));
        assertEquals("Tester", prefs.getString(app.getString(R.string.PREF_USERNAME), ""));
        assertEquals("test123", prefs.getString(app.getString(R.string.PREF_PASSWORD), ""));
        assertEquals(tester, AccountManager.get(app).getAccountsByType(GenericAccountService.ACCOUNT_TYPE)[0]);
        assertTrue(ContentResolver.isSyncPending(tester, RxPlugins.AUTHORITY));
        sync(tester);
        waitFor(() -> pm.userNames.size() == 1 && pm.messages.size() == 3);
    }

    @Test
    public void loginRefusedSaysWhyAndTermsNotAcceptedOfferTheTermsPage() throws Exception {
        Pm pm = Robolectric.buildActivity(Pm.class, new Intent(app, Pm.class)).setup().get();
        logIn(pm, "Tester", "falsch");
        // The toast repeats the forum's error text, with a non-breaking space after the colon, and
        // must match exactly.
        waitFor(() -> "FEHLER:\u00a0Passwort falsch".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pm.loggedIn);
        // Refresh after a failed login shows the login dialog again, which the next logIn asserts.
        pm.onOptionsItemSelected(pm.getSupportActionBar().toolbar.getMenu().findItem(R.id.refresh));
        ShadowLooper.idleMainLooper();

        // No answer from the forum is no login either.
        forum.offline = true;
        logIn(pm, "Tester", "test123");
        waitFor(() -> "FEHLER:\u00a0Login fehlgeschlagen".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pm.loggedIn);
        forum.offline = false;
        pm.onOptionsItemSelected(pm.getSupportActionBar().toolbar.getMenu().findItem(R.id.refresh));
        ShadowLooper.idleMainLooper();

        Intent terms = new Intent(Intent.ACTION_VIEW, Uri.parse("https://maniac-forum.de/forum/pxmboard.php?mode=terms"));
        // A browser is registered for the terms intent, so the app finds an app to show the terms.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(terms, browser);
        // This user has not accepted the terms, so the app starts a chooser-style intent instead
        // of logging in.
        logIn(pm, "Neuling", "neu123");
        waitFor(() -> shadowOf(pm).peekNextStartedActivity() != null);
        // The offered intent is the terms page, aimed at the registered browser's package.
        Intent offered = shadowOf(pm).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(terms.getData(), offered.getData());
        assertEquals("org.example.browser", offered.getPackage());
        // A second later the screen finishes with RESULT_CANCELED.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertTrue(pm.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pm).getResultCode());
    }

    @Test
    public void pmToAuthorFromTheMainScreen() throws Exception {
        // The intent the main screen's "PM to author" sends (ForumLoadTask): the author's id and name.
        Pm pm = open(new Intent(app, Pm.class).putExtra(app.getString(R.string.pref_key_user_id), "42")
                .putExtra(app.getString(R.string.pref_key_user_name), "Retrofan"));
        // Opened with a user's id and name, Pm titles itself after that user and keeps the pane
        // closed.
        assertEquals("PM - Retrofan", pm.getSupportActionBar().toolbar.getTitle().toString());
        assertFalse(pm.slidingPane.isOpen());
        EditText input = pm.findViewById(R.id.txtPostId);
        input.setText("Hallo Autor");
        pm.findViewById(R.id.btnSend).performClick();
        // The send goes straight to that user's inbox without a stored user row.
        waitFor(() -> forum.inbox("Retrofan").size() == 2);
        assertEquals("Hallo Autor", forum.inbox("Retrofan").get(0).body);
    }
}
