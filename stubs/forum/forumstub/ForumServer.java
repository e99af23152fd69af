/*
 * Stand-in for the forum server, for the tests and the start command: the real forum can't be
 * reached from here. It serves the pages the app requests (pxmboard.php, search/search.php,
 * profile images) from the in-memory data in ForumData, and the app's requests change that data.
 *
 * It listens with TLS on port 443 of the forum host's address in the hosts file (the pom's
 * forum.address, 127.0.0.1 by default), under the certificate for the forum host that the build
 * makes with keytool (-Dforum.keystore). The JVM reaches it unchanged through
 * -Djdk.net.hosts.file (forum host -> that address) and a trust store holding that certificate; the
 * pom's forum.args sets all three.
 *
 * ForumServer.start() starts it once per JVM with the seed data and returns it; reset() puts the
 * seed data back. Robolectric may load this class once per sandbox: the one server then lives in
 * the system properties and serves the data of the copy whose start() ran last.
 */
package forumstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import forumstub.ForumData.Board;
import forumstub.ForumData.Message;
import forumstub.ForumData.Pm;
import forumstub.ForumData.User;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ForumServer implements HttpHandler {
    private static final String SERVER_KEY = "forumstub.server";
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final Pattern SESSION = Pattern.compile("brdsid=([A-Za-z0-9]+)");
    private static final Pattern IMAGE = Pattern.compile("/forum/images/profile/(\\d+)/(\\d+)\\.jpg");
    private static ForumServer running;

    private ForumData data = new ForumData();
    /** While set, each connection closes with no answer, as on a network failure. */
    public volatile boolean offline;

    private ForumServer() {
    }

    /** Starts the server with the seed data, or returns the running one; it then serves this copy. */
    public static synchronized ForumServer start() throws Exception {
        if (running == null) {
            running = new ForumServer();
        }
        synchronized (System.getProperties()) {
            HttpsServer server = (HttpsServer) System.getProperties().get(SERVER_KEY);
            if (server == null) {
                server = create();
                System.getProperties().put(SERVER_KEY, server);
            } else {
                server.removeContext("/");
            }
            server.createContext("/", running);
        }
        return running;
    }

    private static HttpsServer create() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("forum.keystore", "target/forum.p12"))) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("maniac-forum.de"), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "forum-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return server;
    }

    /** Back to the seed data: boards, threads, users, PMs; sessions end. */
    public synchronized void reset() {
        data = new ForumData();
        offline = false;
    }

    /** The thread's messages in tree order (each followed by its replies); empty when none. */
    public synchronized List<Message> thread(int threadId) {
        Message root = data.threads.get(threadId);
        return root == null ? new ArrayList<>() : ForumData.tree(root);
    }

    public synchronized Message message(int id) {
        return data.messages.get(id);
    }

    /** The board's thread ids in the order of its thread list. */
    public synchronized List<Integer> threads(int boardId) {
        List<Integer> ids = new ArrayList<>();
        for (Message root : data.threadsOf(boardId)) {
            ids.add(root.threadId);
        }
        return ids;
    }

    /** The user's received messages, newest first. */
    public synchronized List<Pm> inbox(String nick) {
        return data.folder(data.user(nick), true);
    }

    /** The user's sent messages, newest first. */
    public synchronized List<Pm> outbox(String nick) {
        return data.folder(data.user(nick), false);
    }

    /** Another user writes a PM, as on the forum's own pages (dated now). */
    public synchronized Pm sendPm(String from, String to, String subject, String body) {
        return data.sendPm(data.user(from), data.user(to), subject, body);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (offline) {
            exchange.close();
            return;
        }
        try {
            Map<String, String> params = new HashMap<>();
            parse(exchange.getRequestURI().getRawQuery(), params);
            // Form fields override the query: privatemessageform's URL carries another mode.
            parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            String cookie = String.join(";", exchange.getRequestHeaders().getOrDefault("Cookie", List.of()));
            String path = exchange.getRequestURI().getPath();
            byte[] body;
            String type = "text/html; charset=UTF-8";
            synchronized (this) {
                if (path.startsWith("/forum/images/profile/")) {
                    body = image(path);
                    type = "image/jpeg";
                } else if (path.equals("/forum/search/search.php")) {
                    body = search(params).getBytes(StandardCharsets.UTF_8);
                } else if (path.equals("/forum/pxmboard.php")) {
                    body = page(params, session(cookie), exchange).getBytes(StandardCharsets.UTF_8);
                } else {
                    body = null;
                }
            }
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", type);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static void parse(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The logged-in user of the "brdsid=" cookie, or null. */
    private User session(String cookie) {
        Matcher matcher = SESSION.matcher(cookie);
        return matcher.find() ? data.sessions.get(matcher.group(1)) : null;
    }

    /** pxmboard.php by its mode; a login sets the session cookie on the exchange. */
    private String page(Map<String, String> p, User session, HttpExchange exchange) {
        String mode = p.getOrDefault("mode", "");
        switch (mode) {
            case "":
                return Pages.boardList(data);
            case "threadlist":
                return Pages.threadList(data, number(p.get("brdid")));
            case "thread":
                return Pages.threadTree(data.threads.get(number(p.get("thrdid"))));
            case "message": {
                Message m = data.messages.get(number(p.get("msgid")));
                return m == null ? Pages.note("Nachricht", "nachricht nicht gefunden") : Pages.message(m);
            }
            case "userprofile": {
                User user = data.users.get(number(p.get("usrid")));
                return user == null ? Pages.note("Profil", "benutzer unbekannt") : Pages.profile(data, user);
            }
            case "login": {
                User user = data.user(p.getOrDefault("nick", ""));
                String refusal = refusal(user, p.get("pass"));
                if (refusal != null) {
                    return refusal;
                }
                String id = UUID.randomUUID().toString().replace("-", "");
                data.sessions.put(id, user);
                exchange.getResponseHeaders().add("Set-Cookie", "brdsid=" + id + "; path=/");
                return Pages.loggedIn(user, id);
            }
            case "messagesave":
                return p.containsKey("preview_x") ? Pages.preview(p.getOrDefault("subject", ""), p.getOrDefault("body", "")) : save(p);
            default:
                return session == null ? Pages.notLoggedIn() : sessionPage(mode, p, session);
        }
    }

    /** The login page that refuses user with this password, or null when they may log in. */
    private static String refusal(User user, String password) {
        if (user == null) {
            return Pages.note("Login", "fehler 2: benutzer unbekannt");
        }
        if (!user.password.equals(password)) {
            return Pages.note("Login", "fehler 3: passwort falsch");
        }
        return user.termsAccepted ? null : Pages.terms();
    }

    /** A new message under msgid, or a new thread on brdid for msgid 0; nick and pass sign it. */
    private String save(Map<String, String> p) {
        User user = data.user(p.getOrDefault("nick", ""));
        String refusal = refusal(user, p.get("pass"));
        if (refusal != null) {
            return refusal;
        }
        int parentId = number(p.get("msgid"));
        Message parent = data.messages.get(parentId);
        Board board = data.boards.get(number(p.get("brdid")));
        if (parentId == 0 ? board == null : parent == null) {
            return Pages.note("Nachricht", "nachricht nicht gefunden");
        }
        Message m = data.post(board, parent, user, p.getOrDefault("subject", ""), p.getOrDefault("body", ""));
        if ("1".equals(p.get("notification"))) {
            m.notify.add(user);
        }
        return Pages.note("Nachricht gespeichert", "<a href=\"pxmboard.php?mode=message&brdid=" + m.board.id + "&msgid=" + m.id
                + "\">" + Pages.esc(m.subject) + "</a>");
    }

    /** The modes that need the session cookie. */
    private String sessionPage(String mode, Map<String, String> p, User user) {
        switch (mode) {
            case "messageeditsave": {
                Message m = data.messages.get(number(p.get("msgid")));
                if (m == null || m.author != user) {
                    return Pages.note("Bearbeiten", "nachricht nicht gefunden");
                }
                m.subject = p.getOrDefault("subject", m.subject);
                m.body = p.getOrDefault("body", m.body);
                return Pages.message(m);
            }
            case "messagenotification": {
                Message m = data.messages.get(number(p.get("msgid")));
                if (m == null) {
                    return Pages.note("Benachrichtigung", "nachricht nicht gefunden");
                }
                m.notify.add(user);
                return Pages.note("Benachrichtigung", "benachrichtigung aktiviert");
            }
            case "privatemessagelist":
                return Pages.pmList(data, user, !"outbox".equals(p.get("type")), Math.max(1, number(p.get("page"))));
            case "privatemessage": {
                boolean inbox = !"outbox".equals(p.get("type"));
                for (Pm pm : data.folder(user, inbox)) {
                    if (pm.id == number(p.get("msgid"))) {
                        return Pages.pm(pm, inbox);
                    }
                }
                return Pages.note("Private Nachricht", "nachricht nicht gefunden");
            }
            case "privatemessagesave": {
                User to = data.users.get(number(p.get("toid")));
                if (to == null) {
                    return Pages.note("Private Nachricht", "empf\u00e4nger unbekannt");
                }
                data.sendPm(user, to, p.getOrDefault("subject", ""), p.getOrDefault("body", ""));
                return Pages.note("Private Nachricht", "ihre nachricht wurde abgeschickt");
            }
            default:
                return Pages.note("Fehler", "unbekannter modus");
        }
    }

    /**
     * search/search.php: "phrase" in subjects (cbxSubject=1) and/or bodies (cbxBody=1, both when
     * neither is set), "autor" by nick, "board" -1 for all; either may be in double quotes.
     * Newest first.
     */
    private String search(Map<String, String> p) {
        String phrase = p.getOrDefault("phrase", "").replace("\"", "").trim().toLowerCase();
        String author = p.getOrDefault("autor", "").replace("\"", "").trim();
        boolean inSubject = "1".equals(p.get("cbxSubject"));
        boolean inBody = "1".equals(p.get("cbxBody"));
        int board = number(p.get("board"));
        List<Message> found = new ArrayList<>();
        for (Message m : data.messages.values()) {
            boolean phraseMatches = (inSubject || !inBody) && m.subject.toLowerCase().contains(phrase)
                    || (inBody || !inSubject) && m.body.toLowerCase().contains(phrase);
            if ((board == -1 || m.board.id == board) && (author.isEmpty() || m.author.nick.equalsIgnoreCase(author))
                    && phraseMatches && !(phrase.isEmpty() && author.isEmpty())) {
                found.add(m);
            }
        }
        found.sort((a, b) -> a.date.equals(b.date) ? b.id - a.id : b.date.compareTo(a.date));
        return Pages.search(found);
    }

    /** A small picture for each user at the path AvatarListAdapter builds; null (404) for others. */
    private byte[] image(String path) throws IOException {
        Matcher matcher = IMAGE.matcher(path);
        User user = matcher.matches() ? data.users.get(number(matcher.group(2))) : null;
        if (user == null || !path.equals("/forum/" + Pages.imagePath(user.id))) {
            return null;
        }
        BufferedImage picture = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                picture.setRGB(x, y, Color.HSBtoRGB(user.id / 50f, 0.6f, 0.9f));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture, "jpg", out);
        return out.toByteArray();
    }
}
