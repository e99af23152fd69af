/*
 * Stand-in for the forum server's pages (see ForumServer): every page is rendered from ForumData
 * in the markup the app's parsers read. Where a parser reads fixed offsets or whole lines, the
 * comment names the parser and what it reads.
 */
package forumstub;

import forumstub.ForumData.Board;
import forumstub.ForumData.Message;
import forumstub.ForumData.Pm;
import forumstub.ForumData.User;

import java.time.format.DateTimeFormatter;
import java.util.List;

/**
 * Builds each forum page as one string: every public method assembles its markup and passes it to
 * page, which adds the shared head, title and body tags. esc escapes user text and replaces the
 * ampersand first, so the entities it adds later are not escaped again. The message, preview and
 * private message pages all use body, which turns each input line into one HTML line ending in a
 * line break. threadTree walks the replies recursively through branch and keeps the number of
 * levels still to close in a one-element array, so the closing tags land on the next item line or
 * at the end of the tree. pmList takes one page of the folder, PM_PAGE entries long, and clamps
 * both ends to the folder size, so a page past the end holds only the header row.
 */
final class Pages {
    /** 14 characters, as the reply tree and the PM list are read. */
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd.MM.yy HH:mm");
    /** PMs on one list page. */
    static final int PM_PAGE = 2;

    private Pages() {
    }

    static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String page(String title, String content) {
        return "<html>\n<head><title>maniac-forum: " + esc(title) + "</title></head>\n<body>\n" + content + "</body>\n</html>\n";
    }

    /**
     * A page with one line of text. PmSyncAdapter knows the session has ended by the exact line
     * "\t<td id=\"norm\">Sie sind nicht angemeldet</td>"; ForumRequestTask looks for "ihre
     * nachricht wurde abgeschickt" past the line start; the login readers look for "fehler 2:"
     * and "fehler 3:"; PostTask for the new message's "&msgid=" link.
     */
    static String note(String title, String html) {
        return page(title, "<table>\n<tr class=\"bg1\">\n\t<td id=\"norm\">" + html + "</td>\n</tr>\n</table>\n");
    }

    static String notLoggedIn() {
        return note("Login", "Sie sind nicht angemeldet");
    }

    /** PostTask and ForumRequestTask take a login page with this link as terms not accepted. */
    static String terms() {
        return note("Login", "Bitte akzeptiere zuerst die <a href=\"pxmboard.php?mode=terms\">Nutzungsbedingungen</a>");
    }

    /**
     * ForumTask reads the session from "brdsid=" up to the next quote, PostTask and
     * ForumRequestTask up to "</div>"; both need the match past the line start. The session ends
     * at "</div>", and a quote follows later on the line.
     */
    static String loggedIn(User user, String session) {
        return page("Login", "<table>\n<tr class=\"bg1\">\n\t<td id=\"norm\">Willkommen, " + esc(user.nick) + "</td>\n</tr>\n</table>\n"
                + "<div id=\"session\">brdsid=" + session + "</div><a href=\"pxmboard.php\">weiter</a>\n");
    }

    /** ForumTask type 1: the id after the 39-character link prefix up to "\">", the name up to "</a>". */
    static String boardList(ForumData data) {
        StringBuilder s = new StringBuilder("<table>\n");
        for (Board board : data.boards.values()) {
            s.append("<tr class=\"bg2\"><td><a href=\"pxmboard.php?mode=board&brdid=").append(board.id).append("\">")
                    .append(esc(board.name)).append("</a></td></tr>\n");
        }
        return page("Boards", s.append("</table>\n").toString());
    }

    /**
     * ForumTask type 3, from the line starting "<p style=\"font": per thread one line where the id
     * is the six characters ending three before "\"><fo" ("ld(47512,0)", the '(' dropped), the
     * title runs from 17 after that match to 8 before "/a> - <", and the reply count follows
     * "Antworten: " up to the next "</".
     */
    static String threadList(ForumData data, int boardId) {
        StringBuilder s = new StringBuilder("<p style=\"font-size: 11px\">\n");
        for (Message root : data.threadsOf(boardId)) {
            s.append("<a href=\"pxmboard.php?mode=thread&brdid=").append(boardId).append("&thrdid=").append(root.threadId)
                    .append("\" target=\"middle\" onclick=\"ld(").append(root.threadId).append(",0)\"><font size=\"2\">")
                    .append(esc(root.subject)).append("</font></a> - <font size=\"2\">").append(esc(root.author.nick))
                    .append(" am ").append(DATE.format(root.date)).append(" (<font color=\"#808080\">Antworten: ")
                    .append(ForumData.tree(root).size() - 1).append("</font>)</font><br>\n");
        }
        Board board = data.boards.get(boardId);
        return page(board == null ? "Board" : board.name, s.append("</p>\n").toString());
    }

    /** The reply tree of the thread with this root, or an empty page. */
    static String threadTree(Message root) {
        StringBuilder s = new StringBuilder();
        if (root != null) {
            int[] closings = {0};
            branch(s, List.of(root), closings);
            s.append("</ul>\n".repeat(closings[0]));
        }
        return page(root == null ? "Thread" : root.subject, s.toString());
    }

    /**
     * ForumTask type 2: a line "<ul>" opens a level; closings count only as "</ul>" on the next
     * "<li type=" line. The subject line has the id in the seven characters before the quote of
     * "\"><fo" ('p' dropped) and the subject from 16 after "><fo" to "</font><"; the nick is the
     * next line without markup (so no empty lines after a subject; one follows the first "<ul>"),
     * and "</b> - " starts the 14-character date.
     */
    private static void branch(StringBuilder s, List<Message> messages, int[] closings) {
        s.append(s.length() == 0 ? "<ul>\n\n" : "<ul>\n");
        for (Message m : messages) {
            s.append("</ul>".repeat(closings[0])).append("<li type=\"square\"><a href=\"pxmboard.php?mode=message&brdid=")
                    .append(m.board.id).append("&msgid=").append(m.id).append("\" target=\"bottom\" id=\"p").append(m.id)
                    .append("\"><font size=\"2\">").append(esc(m.subject)).append("</font></a> - <b>\n")
                    .append(esc(m.author.nick)).append("\n</b> - ").append(DATE.format(m.date)).append("</li>\n");
            closings[0] = 0;
            if (!m.replies.isEmpty()) {
                branch(s, m.replies, closings);
            }
        }
        closings[0]++;
    }

    /**
     * ForumLoadTask mode 0 reads board, thread and message ids from the escaped link before
     * "\\\">Frame"; the first "usrid=" link is the author's (ForumLoadTask mode 1, UserInfoTask,
     * SearchTask); the body is the "bg2" row.
     */
    static String message(Message m) {
        return page(m.subject, "<script type=\"text/javascript\">\n"
                + "if (top == self) document.write(\"<a href=\\\"pxmboard.php?mode=board&brdid=" + m.board.id + "&thrdid="
                + m.threadId + "&msgid=" + m.id + "\\\">Frame</a>\");\n"
                + "</script>\n<table>\n<tr class=\"bg1\">\n<td><b>" + esc(m.subject) + "</b></td>\n</tr>\n<tr class=\"bg1\">\n"
                + "<td>von: <a href=\"pxmboard.php?mode=userprofile&usrid=" + m.author.id + "\" target=\"_blank\">"
                + esc(m.author.nick) + "</a> - " + DATE.format(m.date) + "</td>\n</tr>\n"
                + bodyRow(m.body)
                + "<tr class=\"bg1\">\n<td><a href=\"pxmboard.php?mode=thread&brdid=" + m.board.id + "&thrdid=" + m.threadId
                + "\">Thread</a></td>\n</tr>\n</table>\n");
    }

    /** messagesave with preview_x: PostTask keeps the lines from "bg2" through the next "bg1" row. */
    static String preview(String subject, String body) {
        return page("Vorschau", "<table>\n<tr class=\"bg1\">\n<td><b>" + esc(subject) + "</b></td>\n</tr>\n"
                + bodyRow(body) + "<tr class=\"bg1\">\n<td>Vorschau</td>\n</tr>\n</table>\n");
    }

    /**
     * SearchTask and the main screen join the lines from "<tr class=\"bg2\">" to "</tr>" (trimmed),
     * PostTask's preview to the next "<tr class=\"bg1\">"; their replacements expect the
     * "<br><font face=\"Courier New\">" opening, "808080" quotes and the "\t\t</font><br><br></td>" line.
     */
    private static String bodyRow(String body) {
        return "<tr class=\"bg2\">\n<td colspan=\"2\" id=\"norm\">\n<br><font face=\"Courier New\">" + body(body)
                + "\n\t\t</font><br><br></td>\n</tr>\n";
    }

    /** Message text on one line: [url] and [img:url] as links and images, "&gt;" lines as quotes. */
    private static String body(String text) {
        StringBuilder s = new StringBuilder();
        for (String line : text.split("\r?\n", -1)) {
            String html = esc(line).replaceAll("\\[img:(https?://[^\\]\\s]+)\\]", "<img src=\"$1\">")
                    .replaceAll("\\[(https?://[^\\]\\s]+)\\]", "[<a href=\"$1\" target=\"_blank\">$1</a>]");
            s.append(line.startsWith(">") ? "<font color=\"808080\">" + html + "</font>" : html).append("<br>");
        }
        return s.toString();
    }

    /**
     * SearchTask: one line starting "Query retrieved " and the count, then after "Matches:<br>"
     * the results split at "<br>": the link between "<a href=\"" and the quote before " target=\"",
     * the subject from 15 after " target=\"" to "</a>", then 8 characters skipped and
     * "nick , date" up to the last 3 characters. The line ends "<br>    </body>".
     */
    static String search(List<Message> found) {
        StringBuilder s = new StringBuilder("Query retrieved " + found.size() + " rows. Matches:<br>");
        for (Message m : found) {
            s.append("<a href=\"../pxmboard.php?mode=board&brdid=").append(m.board.id).append("&thrdid=").append(m.threadId)
                    .append("&msgid=").append(m.id).append("\" target=\"_top\">").append(esc(m.subject)).append("</a> &nbsp;(")
                    .append(esc(m.author.nick)).append(" , ").append(DATE.format(m.date)).append(")  <br>");
        }
        return "<html>\n<head><title>maniac-forum: Suche</title></head>\n<body>\n" + s + "    </body>\n</html>\n";
    }

    /** UserInfoTask shows the page as it is; the image path is the one AvatarListAdapter loads. */
    static String profile(ForumData data, User user) {
        int posts = 0;
        for (Message m : data.messages.values()) {
            posts += m.author == user ? 1 : 0;
        }
        return page(user.nick, "<table>\n<tr class=\"bg1\">\n<td colspan=\"2\"><b>" + esc(user.nick) + "</b></td>\n</tr>\n"
                + "<tr class=\"bg2\">\n<td>Benutzer-ID</td><td>" + user.id + "</td>\n</tr>\n"
                + "<tr class=\"bg2\">\n<td>Beitr\u00e4ge</td><td>" + posts + "</td>\n</tr>\n"
                + "<tr class=\"bg2\">\n<td colspan=\"2\"><img src=\"/forum/" + imagePath(user.id) + "\"></td>\n</tr>\n</table>\n");
    }

    static String imagePath(int userId) {
        return "images/profile/" + (userId > 99 ? userId / 100 + "00" : "0") + "/" + userId + ".jpg";
    }

    /**
     * PmSyncAdapter, from the exact line "<tr class=\"bg2\">": the id after "msgid=" up to the
     * quote and the subject from two characters on to "</a></td>"; the name is the first line
     * without markup after a line starting "<span class="; the date is the 14 characters after the
     * first "\">" of the line starting "</td><td align=". Newest first, PM_PAGE a page; a page with
     * more after it ends with a "bg1" row holding the "next" link.
     */
    static String pmList(ForumData data, User user, boolean inbox, int page) {
        String type = inbox ? "inbox" : "outbox";
        StringBuilder s = new StringBuilder("<table>\n<tr class=\"bg1\">\n<td>Betreff</td><td>" + (inbox ? "von" : "an")
                + "</td><td>Datum</td>\n</tr>\n");
        List<Pm> folder = data.folder(user, inbox);
        for (Pm pm : folder.subList(Math.min(folder.size(), (page - 1) * PM_PAGE), Math.min(folder.size(), page * PM_PAGE))) {
            s.append("<tr class=\"bg2\">\n<td><a href=\"pxmboard.php?mode=privatemessage&type=").append(type).append("&msgid=")
                    .append(pm.id).append("\">").append(esc(pm.subject)).append("</a></td><td>\n<span class=\"nick\">\n")
                    .append(esc((inbox ? pm.from : pm.to).nick)).append("\n</span>\n</td><td align=\"right\">")
                    .append(DATE.format(pm.date)).append("</td>\n</tr>\n");
        }
        if (folder.size() > page * PM_PAGE) {
            s.append("<tr class=\"bg1\">\n<td colspan=\"3\"><a href=\"pxmboard.php?mode=privatemessagelist&type=").append(type)
                    .append("&page=").append(page + 1).append("\">next</a></td>\n</tr>\n");
        }
        return page(type, s.append("</table>\n").toString());
    }

    /**
     * PmSyncAdapter: a "usrid=" link before the text (the sender's in the inbox), then the text
     * from the line holding "<td colspan=\"2\" id=" to the line "\t\t</td>".
     */
    static String pm(Pm pm, boolean inbox) {
        User other = inbox ? pm.from : pm.to;
        return page(pm.subject, "<table>\n<tr class=\"bg1\">\n<td><b>" + esc(pm.subject) + "</b></td><td>" + DATE.format(pm.date)
                + "</td>\n</tr>\n<tr class=\"bg1\">\n<td>" + (inbox ? "von" : "an") + ": <a href=\"pxmboard.php?mode=userprofile&usrid="
                + other.id + "\" target=\"_blank\">" + esc(other.nick) + "</a></td><td></td>\n</tr>\n"
                + "<tr class=\"bg2\">\n<td colspan=\"2\" id=\"norm\">\n<br><font face=\"Courier New\">" + body(pm.body)
                + "</font>\n\t\t</td>\n</tr>\n</table>\n");
    }
}
