/*
 * Maps a message id to the forum URL for that message on boardId, logging the id first.
 */
package app.ui;

import android.util.Log;

import io.reactivex.functions.Function;

import java.net.MalformedURLException;
import java.net.URL;

public final class MessageUrlLoader implements Function {
    public int boardId;

    public MessageUrlLoader() {
    }

    @Override
    public Object apply(Object msgId) throws MalformedURLException {
        // The cast requires an Integer input; anything else throws before a URL is built.
        Log.d("MAIN_LOADMESSAGE", Integer.toString((int) msgId));
        return new URL("https://maniac-forum.de/forum/pxmboard.php?mode=message&brdid=" +
                boardId + "&msgid=" + msgId);

    }

    public MessageUrlLoader(int boardId) {
        this.boardId = boardId;
    }
}
