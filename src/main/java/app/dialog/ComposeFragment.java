/*
 * Runs a message compose screen with subject and body fields. onAttach must run first: it creates
 * the disposable set and reads subject, quote text, message id and mode from the arguments.
 * onViewCreated then fills the fields, optionally restores a stored draft, and starts a ten-second
 * stream that hands the body field to a consumer built from this fragment on the main thread. The
 * options menu sends the message through the host, toggles quoted text, and inserts alternating
 * "[h:" and "]" tags at the cursor. onDestroy disposes the stream.
 */
package app.dialog;

import fragment.AppFragment;
import app.util.RefreshListener;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.base.TagWrapper;
import app.ui.PreviewListener;

import io.reactivex.internal.functions.ObjectHelper;

import com.fenrovel.maniac.R;
import com.fenrovel.maniac.reply.Reply;

import io.reactivex.disposables.CompositeDisposable;

import io.reactivex.internal.operators.flowable.FlowableInternalHelper;
import io.reactivex.internal.operators.flowable.FlowableObserveOn;
import io.reactivex.internal.operators.flowable.FlowableSubscribeOn;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;

import org.reactivestreams.Publisher;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.Flowable;
import io.reactivex.Scheduler;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

public final class ComposeFragment extends AppFragment {

    public PreviewListener listener;
    public EditText subjectField;
    public EditText bodyField;
    public String subject;
    public CompositeDisposable disposables;

    public String errorMessage;
    public String messageId;
    public Menu menu;
    public boolean quoteToggled = false;

    public int mode;

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // The fragment is flagged as having an options menu only once. The host activity is asked
        // to rebuild its menu only while the fragment is added and not hidden.
        if (!hasMenu) {
            hasMenu = true;

            if (hostCallbacks != null && added && !hidden) {
                hostCallbacks.activity.getDelegate().invalidateOptionsMenu();
            }
        }

        subjectField = (EditText) view.findViewById(R.id.txt_subject);
        bodyField = (EditText) view.findViewById(R.id.txt_body);

        View kyoFormattingOptions = view.findViewById(R.id.kyo_formatting_options);

        TypedValue typedValue = new TypedValue();
        // The formatting options stay at their layout visibility unless the resolved theme
        // attribute's data is exactly 1.
        getActivity().getTheme().resolveAttribute(R.attr.theme, typedValue, true);
        if (typedValue.data == 1) {
            kyoFormattingOptions.setVisibility(View.VISIBLE);
        }

        subjectField.setText(subject);


        // Mode 3 shows the error text in the body. Otherwise a draft stored under "composing_" +
        // messageId is restored, and without a draft the body starts quoted. A null messageId leaves
        // the body as laid out.
        if (mode == 3) {
            bodyField.setText(errorMessage);
        }
        else if (messageId != null) {
            SharedPreferences pref = requireContext().getSharedPreferences(getString(R.string.app_identity_container), Activity.MODE_PRIVATE);
            // The draft lookup uses the private preferences file named by a string resource, so
            // whatever writes the draft must use the same file name and key prefix.
            String composingMail = pref.getString("composing_" + messageId, errorMessage);
            bodyField.setText(composingMail);
        }

        // Combines a ten-second timer with the body field; results are delivered on the main thread.
        TimeUnit unit = TimeUnit.SECONDS;
        Scheduler timerScheduler = Schedulers.computation();
        ObjectHelper.requireNonNull(unit, "unit is null");
        ObjectHelper.requireNonNull(timerScheduler, "scheduler is null");
        // Both the initial delay and the period are 10 seconds, so the first tick comes ten
        // seconds after this call. The ticks run on the computation scheduler. Math.max would
        // clamp a negative value to zero.
        io.reactivex.internal.operators.flowable.FlowableInterval ticks = new io.reactivex.internal.operators.flowable.FlowableInterval(
                Math.max(0L, 10L), Math.max(0L, 10L), unit, timerScheduler);

        EditText text = bodyField;
        ObjectHelper.requireNonNull(text, "item is null");
        // The EditText object itself is emitted once, not its text. Every combined item is
        // therefore the same field, and its content is read only when the consumer handles it.
        io.reactivex.internal.operators.flowable.FlowableJust bodySource = new io.reactivex.internal.operators.flowable.FlowableJust(text);

        FontCallback callback = new FontCallback(0);
        // The FontCallback of kind 0 returns its second argument, so each emission is the body
        // field. Because the single-item source emits at once, the first combined item appears on
        // the first timer tick.
        RefreshListener combiner = new RefreshListener(15, callback);
        Publisher[] sources = {ticks, bodySource};

        int bufferSize = Flowable.bufferSize();
        if (bufferSize <= 0) {
            throw new IllegalArgumentException(TagWrapper.concat("bufferSize > 0 required but it was ", bufferSize));
        }

        io.reactivex.internal.operators.flowable.FlowableCombineLatest combined = new io.reactivex.internal.operators.flowable.FlowableCombineLatest(
                sources, combiner, bufferSize, false);

        CompositeDisposable compositeDisposable = disposables;

        Scheduler backgroundScheduler = Schedulers.io();
        ObjectHelper.requireNonNull(backgroundScheduler, "scheduler is null");
        // Subscription happens on the io scheduler. Passing true there also makes requests from
        // downstream go through that scheduler.
        FlowableSubscribeOn subscribedOn = new FlowableSubscribeOn(combined, backgroundScheduler, true);

        Scheduler mainScheduler = AndroidSchedulers.mainThread();
        if (mainScheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        if (bufferSize <= 0) {
            throw new IllegalArgumentException(TagWrapper.concat("bufferSize > 0 required but it was ", bufferSize));
        }

        // Items are moved to the Android main thread, where touching the EditText is allowed.
        Flowable observed = new FlowableObserveOn(subscribedOn, mainScheduler, false, bufferSize);

        RefreshListener consumer = new RefreshListener(5, this);
        // The subscriber requests an unbounded number of items. Completion runs an empty action.
        // Errors go to the missing-error-handler function, not to handling in this class.
        io.reactivex.internal.subscribers.LambdaSubscriber subscriber = new io.reactivex.internal.subscribers.LambdaSubscriber(consumer,
                Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, FlowableInternalHelper.RequestMax.INSTANCE);
        observed.subscribe(subscriber);
        // Registering the subscriber in disposables ties its lifetime to onDestroy. disposables is
        // created in onAttach, so it is null if onAttach has not run.
        compositeDisposable.add(subscriber);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        disposables = new CompositeDisposable();

        Bundle args = arguments;

        if (args != null) {
            // With no arguments, subject, errorMessage and messageId stay null and mode stays 0.
            // onViewCreated then neither fills the body nor hides the menu items that mode 3
            // hides.
            subject = args.getString(getString(R.string.subject), "Re: ");
            errorMessage = args.getString(getString(R.string.errorMessage), "Fehler beim Laden der Nachricht");
            messageId = args.getString("mMessageID", null);
            mode = args.getInt(getString(R.string.mode), 1);
        }

        try {
            // The host context must implement PreviewListener. Otherwise attaching fails with a
            // ClassCastException carrying the context's description.
            listener = (PreviewListener) context;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnPreviewPressedListener");
        }
    }

    @Override
    public final void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_message_compose, menu);
        // The menu is kept so that onOptionsItemSelected can swap the visibility of the tag items
        // later.
        this.menu = menu;

        // Mode 3 hides preview and quote and shows only feedback. Feedback and preview both lead
        // to the same send path.
        if (this.mode == 3) {
            this.menu.findItem(R.id.menu_preview).setVisible(false);
            this.menu.findItem(R.id.menu_quote).setVisible(false);
            this.menu.findItem(R.id.menu_feedback).setVisible(true);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        String body;
        ByteArrayInputStream byteArrInputStream;
        BufferedReader bufReader;
        StringBuilder stringBuilder;

        String lineRead;
        switch (item.getItemId()) {
            case R.id.menu_feedback:
            // The listener must also be a Reply, or this cast throws. Line breaks are removed from
            // the subject before sending.
            case R.id.menu_preview:
                ((Reply) listener).sendMessage(
                        bodyField.getText().toString(),
                        subjectField.getText().toString().replace("\n", "")
                );
                return true;
            case R.id.menu_quote:
                Log.d("COMPOSE_0", Integer.toString(item.getItemId()));
                body = bodyField.getText().toString();
                Log.d("COMPOSE_", bodyField.getText().toString());

                // Quote removal drops every line whose first character is '>' and keeps the rest,
                // trimmed as a whole. For example, "> a\n> b\nhello" becomes "hello". A line such
                // as " > x" is kept because its first character is a space.
                if (quoteToggled || body.trim().startsWith(">")) {
                    byteArrInputStream = new ByteArrayInputStream(body.getBytes());
                    bufReader = new BufferedReader(new InputStreamReader(byteArrInputStream));
                    stringBuilder = new StringBuilder();

                    try {
                        while ((lineRead = bufReader.readLine()) != null) {
                            if (!lineRead.startsWith(">")) {
                                stringBuilder.append(lineRead + "\n");
                            }
                        }
                    }
                    catch (IOException exception) {
                       exception.printStackTrace();
                    }
                    finally {
                        try {
                            bufReader.close();
                        }
                        catch (IOException exception) {
                            // ignore
                        }
                    }

                    body = stringBuilder.toString().trim();

                    bodyField.setText(body);
                    bodyField.setSelection(body.length());

                    quoteToggled = false;
                }
                else {
                    // errorMessage serves as the quoted text here. If it is empty or missing (no
                    // arguments) nothing is inserted, but the flag still flips.
                    if (errorMessage != null && errorMessage.length() > 0) {
                        // The quote text is placed above the current body, separated by one line
                        // break, and the cursor moves to the end.
                        bodyField.setText(errorMessage + "\n" + body);
                        bodyField.setSelection(bodyField.length());
                    }

                    quoteToggled = true;
                }

                return true;
            case R.id.menu_kyo_close_tag:
                // "]" is inserted at the selection start and the caret is placed just after it.
                // For example, body "abc" with the cursor at 1 becomes "a]bc" with the caret at 2.
                int closeStart = bodyField.getSelectionStart();
                body = bodyField.getText().toString();

                if (body != null) {
                    bodyField.setText(body.substring(0, closeStart) + "]" + body.substring(closeStart, body.length()));
                    bodyField.setSelection(closeStart + 1);
                }

                // After a close tag, only the open-tag item is offered, so the two tags alternate.
                // This relies on menu having been set by onCreateOptionsMenu.
                menu.findItem(R.id.menu_kyo_close_tag).setVisible(false);
                menu.findItem(R.id.menu_kyo_open_tag).setVisible(true);

                return true;
            case R.id.menu_kyo_open_tag:
                int openStart = bodyField.getSelectionStart();
                body = bodyField.getText().toString();

                if (body != null) {
                    // "[h:" is inserted at the cursor and the caret moves past its three
                    // characters. For example, "abc" with the cursor at 3 becomes "abc[h:" with
                    // the caret at 6.
                    bodyField.setText(body.substring(0, openStart) + "[h:" + body.substring(openStart, body.length()));
                    bodyField.setSelection(openStart + 3);
                }

                menu.findItem(R.id.menu_kyo_open_tag).setVisible(false);
                menu.findItem(R.id.menu_kyo_close_tag).setVisible(true);

                return true;
            default:
                return false;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false, so the inflated view is returned unattached for the fragment
        // machinery to place.
        return inflater.inflate(R.layout.compose_layout, container, false);
    }

    @Override
    public final void onDestroy() {
        Log.d("SAVING_MESSAGE", "DESTROY");
        // Disposing stops the ten-second stream so it no longer touches this fragment's views. The
        // isDisposed check skips a repeated dispose.
        if (!disposables.isDisposed()) disposables.dispose();

        super.onDestroy();
    }
}
