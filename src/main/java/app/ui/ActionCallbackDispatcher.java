package app.ui;

import static android.os.Process.THREAD_PRIORITY_BACKGROUND;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.fenrovel.maniac.MainActivity;

import okhttp3.RealCall;

import support.actionmode.ActionMode2;
import support.actionmode.ActionModeCallback;
import support.actionmode.ActionModeWrapper;

import app.base.TagWrapper;

import collections.SimpleMap;
import fonts.BlockingTaskRunner;
import fonts.FontTask;
import fonts.FontThreadCallback;
import functions.Mapper;
import httpsupport.HttpUtil;
import httpsupport.NamedThreadFactory;
import menuitems.ExtendedMenuItem;
import menus.ActionMenu;
import menus.MenuItemWrapper;
import menus.MenuWrapper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public final class ActionCallbackDispatcher implements Mapper, ActionModeCallback {
    public final Object holder;
    public Object context;
    public Object target;
    public Object queue;

    // Mapper
    @Override
    public Object apply(Object textInput) {
        String text = ((String) textInput)
                .replace("<br><font face=\"Courier New\">", "")
                .replace("<font color=\"808080\">", "<font color=\"#848484\">")
                .replace("\t\t</font><br><br></td>", "</font></td>");
        MainActivity main = (MainActivity) holder;
        main.draftText = text;
        String subject = main.messageSubject;
        String cssCode = main.extraCss;
        boolean justify = main.justifyText;
        boolean removeBorder = main.imagesNoBorder;
        String cleanedText = ((String) textInput)
                .replace("<br><font face=\"Courier New\">", "")
                .replace("<font color=\"808080\">", "<font color=\"#848484\">")
                .replace("\t\t</font><br><br></td>", "</font></td>");
        String imgAttribute = "img {max-width: 100%;}";
        String imagesNoBorders = "";
        if (removeBorder) {// Images without borders in text
            imgAttribute = "img {max-width: 100%; " +
                    " height: auto; display: block;\n" +
                    "    margin-left: auto;\n" +
                    "    margin-right: auto;}\n";
            imagesNoBorders = ".img-wraper{margin: 0px -8px;}\n";
        }
        String textBoxforMessages = justify ?
                "style=\"text-align:justify\"" : "";
        String fontcolor = (String) target;
        String linkColor = (String) context;
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1, " +
                "maximum-scale=1, user-scalable=0\"><style type=\"text/css\">\n" +
                imgAttribute +
                "body {margin: 0px;}\n" +
                ".parent {\n" +
                "    margin: 3px 8px ;\n" +
                "}" + imagesNoBorders +
                "@font-face {\n" +
                "    font-family: roboto;\n" +
                "    src: url('file:///android_asset/fonts/Roboto-Regular.ttf');\n" +
                "}" +
                "div { font-family: roboto, Verdana, sans-serif;" + cssCode + "}" +
                "a {word-wrap: break-word; -webkit-tap-highlight-color: rgba(0, 0, 0, 0);}</style></head>" +
                "<body text =\"" + fontcolor + "\" link=\"" + linkColor + "\" vlink=\""
                + linkColor + "\"" +
                textBoxforMessages + ">" +
                "<div class=\"parent\"><p><b>" + TextUtils.htmlEncode(String.valueOf(subject)) + "</b></p>" +
                cleanedText
                        .replace("<br><font face=\"Courier New\">",
                                "<font color=\"" + fontcolor + "\">")
                        .replace("<font color=\"808080\">",
                                "<font color=\"" + queue + "\">")
                        .replace("\t\t</font><br><br></td>",
                                "</font></td>") + "</div>" +
                "<script lang=\"javascript\" type=\"text/javascript\">\n" +
                "function spoiler(obj) {\n" +
                "   if (obj.nextSibling.style.display === 'none') {\n" +
                "       obj.nextSibling.style.display = 'inline';\n" +
                "   }\n" +
                "   else {\n" +
                "       obj.nextSibling.style.display = 'none';\n" +
                "   }\n" +
                "}" +
                "</script>" +
                "</body></html>";
    }

    // support.actionmode.ActionModeCallback
    public ActionModeWrapper getActionModeWrapper(ActionMode2 mode) {
        ArrayList<ActionModeWrapper> callbackWrappers = (ArrayList) queue;
        int count = callbackWrappers.size();
        for (int i = 0;i < count;i++) {
            ActionModeWrapper wrapper = (ActionModeWrapper) callbackWrappers.get(i);
            if (wrapper != null && wrapper.wrappedMode == mode)
                return wrapper;
        }
        ActionModeWrapper wrapper = new ActionModeWrapper((Context) context, mode);
        callbackWrappers.add(wrapper);
        return wrapper;
    }

    @Override
    public boolean onActionItemClicked2(ActionMode2 mode, MenuItem item) {
        return ((ActionMode.Callback)target).onActionItemClicked( getActionModeWrapper(mode),
                new MenuItemWrapper((Context)context, (ExtendedMenuItem) item));
    }

    @Override
    public boolean onCreateActionMode2(ActionMode2 mode, ActionMenu menu) {
        ActionModeWrapper amWrapper = getActionModeWrapper(mode);
        SimpleMap<Menu, Menu> menus = (SimpleMap<Menu, Menu>) holder;
        Menu wrapperMenu = menus.get(menu);
        if (wrapperMenu == null) {
            wrapperMenu = new MenuWrapper((Context) context, menu);
            menus.put(menu, wrapperMenu);
        }

        return ((ActionMode.Callback)target).onCreateActionMode(amWrapper, wrapperMenu);
    }

    @Override
    public void onDestroyActionMode2(ActionMode2 mode) {
        ((ActionMode.Callback) target).onDestroyActionMode(getActionModeWrapper(mode));

    }

    @Override
    public boolean onPrepareActionMode2(ActionMode2 mode, ActionMenu menu) {
        ActionModeWrapper amWrapper = getActionModeWrapper(mode);
        SimpleMap<Menu, Menu> menus = (SimpleMap<Menu, Menu>) holder;
        Menu wrapperMenu = menus.get(menu);
        if (wrapperMenu == null) {
            wrapperMenu = new MenuWrapper((Context) context, menu);
            menus.put(menu, wrapperMenu);
        }

        return ((ActionMode.Callback)target).onPrepareActionMode(amWrapper, wrapperMenu);
    }

    // okhttp3.Dispatcher
    public synchronized void enqueue(RealCall call) {
        ((ArrayDeque) holder).add(call);
    }

    public synchronized void ensureExecutor() {
        if ((ThreadPoolExecutor)target == null) {
            // read only for its class initialisation
            byte[] emptyBytes = HttpUtil.emptyByteArray;
            target = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L,
                    TimeUnit.SECONDS,
                    new SynchronousQueue<>(),
                    new NamedThreadFactory("OkHttp Dispatcher",
                            false));
        }
    }

    public void finished(RealCall call) {
        boolean removeSuccess;
        ArrayDeque deque = (ArrayDeque) holder;
        synchronized (this) {
            removeSuccess = deque.remove(call);
        }
        if (!removeSuccess) throw new AssertionError("Call wasn't in-flight!");
        promoteCalls();
    }

    public void promoteCalls() {
        List<RealCall> executableCalls = new ArrayList<>();
        synchronized (this) {
            Iterator deque = ((ArrayDeque)context).iterator();
            if (deque.hasNext()) {
                TagWrapper.verify(deque.next());
                // a ready call that could be promoted fails with a NullPointerException
                if (((ArrayDeque)queue).size() < 64) throw null;
            }
            runningCallCount();
        }
        if (executableCalls.size() > 0) {
            TagWrapper.verify(executableCalls.get(0));
            ensureExecutor();
            throw null;
        }

    }

    public synchronized int runningCallCount() {
        return ((ArrayDeque) queue).size() + ((ArrayDeque) holder).size();
    }

    // font thread
    public void shutdownHandler() {
        synchronized (target) {
            if (!((Handler)queue).hasMessages(1)) {
                ((HandlerThread)context).quit();
                context = null;
                queue = null;
            }
        }
    }

    public void postFontTask(Runnable task) {
        synchronized (target) {
            if ((HandlerThread)context == null) {
                context = new HandlerThread("fonts", THREAD_PRIORITY_BACKGROUND);
                ((HandlerThread)context).start();
                queue = new Handler(((HandlerThread)context).getLooper(), (FontThreadCallback) holder);
            }
            Handler handler = (Handler) queue;
            handler.removeMessages(0);
            handler.sendMessage(
                    handler.obtainMessage(1, task)
            );
        }
    }

    public Object awaitResult(FontTask runnable,
                                           int timeoutMs) throws InterruptedException {
        Object result;
        Condition lockCondition;
        ReentrantLock lock;
        AtomicReference<Object> output;
        AtomicBoolean tim_out;
        lock = new ReentrantLock();
        lockCondition = lock.newCondition();
        output = new AtomicReference<>();
        tim_out = new AtomicBoolean(true);
        postFontTask(
                new BlockingTaskRunner(
                        output,
                        runnable,
                        lock,
                        tim_out,
                        lockCondition
                )
        );
        lock.lock();
        try {
            if (tim_out.get()) {
                long nanos = TimeUnit.MILLISECONDS.toNanos(timeoutMs);
                do {
                    try {
                        nanos = lockCondition.awaitNanos(nanos);
                    } catch (InterruptedException ex) {
                        // continue
                    }
                    if (!tim_out.get()) {
                        result = output.get();
                        return result;
                    }
                } while(nanos > 0);
                throw new InterruptedException( "timeout");
            }
            else
                return output.get();
        }
        finally {
            lock.unlock();
        }
    }

    //constructors
    public ActionCallbackDispatcher(Context context, ActionMode.Callback callback) {
        this.context = context;
        this.target = callback;
        this.queue = new ArrayList<ActionModeWrapper>();
        this.holder = new SimpleMap<Menu, Menu>();
    }

    public ActionCallbackDispatcher(int kind) {
        switch (kind) {
            case 3: this.target = new Object();
                    this.holder = new FontThreadCallback(this);
                    break;
            default: this.context = new ArrayDeque<>();
                     this.queue = new ArrayDeque<>();
                     this.holder = new ArrayDeque<RealCall>();
        }
    }

    public ActionCallbackDispatcher(MainActivity activity, String subject, String cssCode,
                                    String fontColor) {
        this.holder = activity;
        this.target = subject;
        this.context = cssCode;
        this.queue = fontColor;
    }
}
