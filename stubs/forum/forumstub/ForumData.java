/*
 * Stand-in for the forum server's data (see ForumServer): boards, threads as reply trees, users,
 * sessions and private messages, all in memory and seeded with a few of each. Requests change it
 * through the methods below; nothing is stored on disk.
 */
package forumstub;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ForumData {

    public static final class User {
        public final int id;
        public final String nick;
        public final String password;
        public final boolean termsAccepted;

        User(int id, String nick, String password, boolean termsAccepted) {
            this.id = id;
            this.nick = nick;
            this.password = password;
            this.termsAccepted = termsAccepted;
        }
    }

    public static final class Board {
        public final int id;
        public final String name;

        Board(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** One message; a thread is its root message and the replies under it. */
    public static final class Message {
        public final int id;
        public final int threadId;
        public final Board board;
        public final Message parent;
        public final User author;
        public final LocalDateTime date;
        public String subject;
        public String body;
        public final List<Message> replies = new ArrayList<>();
        /** Users who asked to be told of replies (messagenotification, or notification=1 when posting). */
        public final Set<User> notify = new HashSet<>();

        Message(int id, int threadId, Board board, Message parent, User author, String subject, String body, LocalDateTime date) {
            this.id = id;
            this.threadId = threadId;
            this.board = board;
            this.parent = parent;
            this.author = author;
            this.subject = subject;
            this.body = body;
            this.date = date;
        }
    }

    public static final class Pm {
        public final int id;
        public final User from;
        public final User to;
        public final String subject;
        public final String body;
        public final LocalDateTime date;

        Pm(int id, User from, User to, String subject, String body, LocalDateTime date) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.subject = subject;
            this.body = body;
            this.date = date;
        }
    }

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Board> boards = new LinkedHashMap<>();
    /** Thread id to its root message. */
    final Map<Integer, Message> threads = new LinkedHashMap<>();
    final Map<Integer, Message> messages = new HashMap<>();
    /** Newest last. */
    final List<Pm> pms = new ArrayList<>();
    final Map<String, User> sessions = new HashMap<>();
    private int nextThreadId = 47530;
    private int nextMessageId = 525740;
    private int nextPmId = 4;

    /** The seed: ids of 5 (threads) and 6 digits (messages), as the app's parsers expect. */
    ForumData() {
        User tester = user(17, "Tester", "test123", true);
        User retro = user(42, "Retrofan", "amiga500", true);
        user(123, "Neuling", "neu123", false);

        Board smalltalk = board(1, "Smalltalk");
        Board forSale = board(2, "For Sale");
        Board retroTech = board(4, "Retro'n'Tech");
        board(6, "OT");
        Board movies = board(26, "Filme & Serien");
        board(8, "Online-Gaming");

        Message welcome = add(47512, 525689, smalltalk, null, tester, "Willkommen im Smalltalk",
                "Hallo zusammen,\nhier wird \u00fcber alles geredet.", at(3, 10, 0));
        Message thanks = add(47512, 525690, smalltalk, welcome, retro, "Re: Willkommen im Smalltalk",
                ">hier wird \u00fcber alles geredet.\nDanke, sch\u00f6n hier!", at(3, 11, 5));
        Message question = add(47512, 525691, smalltalk, thanks, tester, "Re: Willkommen im Smalltalk",
                "Gern. Seit wann bist du dabei?", at(3, 12, 30));
        add(47512, 525692, smalltalk, question, retro, "Re: Willkommen im Smalltalk",
                "Seit dem ersten Tag, siehe [https://example.org/c64]", at(3, 14, 2));
        add(47512, 525693, smalltalk, welcome, retro, "Regeln?",
                "Gibt es hier Regeln?", at(4, 9, 45));

        Message music = add(47515, 525700, smalltalk, null, retro, "Was h\u00f6rt ihr gerade?",
                "Bei mir l\u00e4uft Chiptune.", at(6, 20, 15));
        add(47515, 525701, smalltalk, music, tester, "Re: Was h\u00f6rt ihr gerade?",
                "Radio.", at(6, 21, 0));
        add(47518, 525710, smalltalk, null, tester, "Kaffee oder Tee?", "Was trinkt ihr?", at(8, 7, 30));

        add(47520, 525720, forSale, null, retro, "Biete: Amiga 500", "Mit Netzteil, 80 Euro.", at(5, 18, 0));
        Message psu = add(47522, 525725, retroTech, null, retro, "C64 Netzteil defekt",
                "Das Netzteil wird hei\u00df. Tauschen?", at(7, 16, 40));
        add(47522, 525726, retroTech, psu, tester, "Re: C64 Netzteil defekt", "Ja, unbedingt.", at(7, 17, 10));
        add(47525, 525730, movies, null, tester, "Lieblingsserie 2021", "Was schaut ihr?", at(9, 22, 5));

        pms.add(new Pm(1, retro, tester, "Treffen am Samstag?", "Kommst du am Samstag mit?", at(10, 18, 30)));
        pms.add(new Pm(2, tester, retro, "Re: Treffen am Samstag?", "Ja, gern.", at(10, 19, 2)));
        pms.add(new Pm(3, retro, tester, "Netzteil", "Ich habe noch ein C64-Netzteil \u00fcbrig.", at(11, 9, 15)));
    }

    private static LocalDateTime at(int day, int hour, int minute) {
        return LocalDateTime.of(2021, 5, day, hour, minute);
    }

    private User user(int id, String nick, String password, boolean termsAccepted) {
        User user = new User(id, nick, password, termsAccepted);
        users.put(id, user);
        return user;
    }

    private Board board(int id, String name) {
        Board board = new Board(id, name);
        boards.put(id, board);
        return board;
    }

    private Message add(int threadId, int id, Board board, Message parent, User author, String subject, String body, LocalDateTime date) {
        Message message = new Message(id, threadId, board, parent, author, subject, body, date);
        messages.put(id, message);
        if (parent == null) {
            threads.put(threadId, message);
        } else {
            parent.replies.add(message);
        }
        return message;
    }

    User user(String nick) {
        for (User user : users.values()) {
            if (user.nick.equalsIgnoreCase(nick)) {
                return user;
            }
        }
        return null;
    }

    /** A reply under parent, or a new thread on board when parent is null. */
    Message post(Board board, Message parent, User author, String subject, String body) {
        int threadId = parent == null ? nextThreadId++ : parent.threadId;
        Board home = parent == null ? board : parent.board;
        return add(threadId, nextMessageId++, home, parent, author, subject, body, now());
    }

    Pm sendPm(User from, User to, String subject, String body) {
        Pm pm = new Pm(nextPmId++, from, to, subject, body, now());
        pms.add(pm);
        return pm;
    }

    static LocalDateTime now() {
        return LocalDateTime.now().withSecond(0).withNano(0);
    }

    /** The thread's messages in tree order: each message followed by its replies. */
    static List<Message> tree(Message root) {
        List<Message> list = new ArrayList<>();
        list.add(root);
        for (Message reply : root.replies) {
            list.addAll(tree(reply));
        }
        return list;
    }

    /** Root messages of the board's threads, the one with the newest message first. */
    List<Message> threadsOf(int boardId) {
        List<Message> roots = new ArrayList<>();
        for (Message root : threads.values()) {
            if (root.board.id == boardId) {
                roots.add(root);
            }
        }
        roots.sort((a, b) -> latest(b).compareTo(latest(a)));
        return roots;
    }

    private static LocalDateTime latest(Message root) {
        LocalDateTime latest = root.date;
        for (Message message : tree(root)) {
            if (message.date.isAfter(latest)) {
                latest = message.date;
            }
        }
        return latest;
    }

    /** The user's received (inbox) or sent (outbox) messages, newest first. */
    List<Pm> folder(User user, boolean inbox) {
        List<Pm> list = new ArrayList<>();
        for (Pm pm : pms) {
            if ((inbox ? pm.to : pm.from) == user) {
                list.add(0, pm);
            }
        }
        return list;
    }
}
