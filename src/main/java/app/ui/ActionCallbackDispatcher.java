/*
 * Turns a message's raw HTML string into a complete HTML page for display, acting as an RxJava
 * mapping Function. The constructor fixes the activity and three color strings. Each apply call
 * reads the subject, extra CSS and two layout flags from that activity. It also writes a stripped
 * copy of the input into the activity's draftText, so every call changes shared activity state as
 * well as returning the page.
 */
package app.ui;

import android.text.TextUtils;

import com.fenrovel.maniac.MainActivity;

import io.reactivex.functions.Function;

public final class ActionCallbackDispatcher implements Function {
    /**
     * Kept as Object and cast to MainActivity inside apply; the constructor only ever stores a
     * MainActivity here.
     */
    public final Object holder;
    public final String fontColor;
    public final String linkColor;
    public final String quoteColor;

    // Mapper
    @Override
    public Object apply(Object textInput) {
        // Draft copy: drops the monospace opening tag, maps grey quote tags to a fixed grey and
        // collapses the trailing breaks before the cell close. This version goes only into
        // draftText and never into the returned page.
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
        // The page body starts again from the unmodified input. The replacements below swap in the
        // configured font and quote colors instead of dropping the monospace tag.
        String cleanedText = (String) textInput;
        String imgAttribute = "img {max-width: 100%;}";
        String imagesNoBorders = "";
        // When set, images become centered blocks with auto height, and .img-wraper gets a
        // negative 8px side margin that offsets the 8px side margin of .parent.
        if (removeBorder) {// Images without borders in text
            imgAttribute = "img {max-width: 100%; " +
                    " height: auto; display: block;\n" +
                    "    margin-left: auto;\n" +
                    "    margin-right: auto;}\n";
            imagesNoBorders = ".img-wraper{margin: 0px -8px;}\n";
        }
        // Empty when not justifying, so the body tag then gets no style attribute at all.
        String textBoxforMessages = justify ?
                "style=\"text-align:justify\"" : "";
        // The subject is HTML-escaped because it is plain text, while the message body is inserted
        // as raw HTML; String.valueOf turns a null subject into the text null. The embedded
        // spoiler function toggles the clicked element's next sibling between inline and hidden.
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
                "<body text =\"" + fontColor + "\" link=\"" + linkColor + "\" vlink=\""
                + linkColor + "\"" +
                textBoxforMessages + ">" +
                "<div class=\"parent\"><p><b>" + TextUtils.htmlEncode(String.valueOf(subject)) + "</b></p>" +
                cleanedText
                        .replace("<br><font face=\"Courier New\">",
                                "<font color=\"" + fontColor + "\">")
                        .replace("<font color=\"808080\">",
                                "<font color=\"" + quoteColor + "\">")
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

    //constructors
    public ActionCallbackDispatcher(MainActivity activity, String fontColor, String linkColor,
                                    String quoteColor) {
        this.holder = activity;
        this.fontColor = fontColor;
        this.linkColor = linkColor;
        this.quoteColor = quoteColor;
    }
}
