/*
 * Runs as an Rx mapping step from a URL to a message's HTML. apply streams the page line by line,
 * starts copying at the bg2 row and stops after its closing row. Each copied line passes through
 * mapImages, and the spoiler icon is pointed at the bundled asset. The three settings fields are
 * fixed at construction, so a change in them needs a new mapper.
 */
package app.ui;

import com.fenrovel.maniac.MainActivity;

import io.reactivex.functions.Function;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads a message page (the URL from MessageUrlLoader) and returns the message's body: the lines
 * from the row "<tr class=\"bg2\">" to its "</tr>", joined as they are. Images that may be shown
 * become previews previewWidth px wide in an "img-wraper" block that links to the full image; the
 * others, and GIFs when GIFs are off, become plain links.
 */
public final class ItemMapper implements Function {
	/**
	 * Captures the src value of an img tag; a tag must sit on one line with src double-quoted, or
	 * it is left as it is.
	 */
	private static final Pattern IMAGE = Pattern.compile("<img[^>]*\\ssrc=\"([^\"]*)\"[^>]*>");

	public final MainActivity activity;
	public final boolean imagesEnabled;
	public final boolean gifsEnabled;
	public final int previewWidth;

	public ItemMapper(MainActivity activity, boolean imagesEnabled, boolean gifsEnabled, int previewWidth) {
		this.activity = activity;
		this.imagesEnabled = imagesEnabled;
		this.gifsEnabled = gifsEnabled;
		this.previewWidth = previewWidth;
	}

	@Override
	public Object apply(Object url) throws IOException {
		StringBuilder content = new StringBuilder();
		// The page is decoded as UTF-8 whatever charset it declares.
		BufferedReader reader = new BufferedReader(new InputStreamReader(MainActivity.openStream(activity, (URL) url), "UTF-8"));
		try {
			boolean inRow = false;
			String line;
			while ((line = reader.readLine()) != null) {
				// Matched after trimming, so indentation is ignored, but an extra attribute on the
				// row keeps it from counting.
				if (line.trim().equals("<tr class=\"bg2\">")) {
					inRow = true;
				}
				// The start line itself is copied too, since inRow was set just before this check.
				if (inRow) {
					line = mapImages(line);
					if (line.contains("images/spoiler.png")) {
						// The size attributes are removed only when written exactly this way.
						line = line.replace("images/spoiler.png", "file:///android_asset/images/spoiler.png").replace("width=\"17\" height=\"15\"", "");
					}
					content.append(line);
					// If the end row never appears, copying goes on to the end of the page.
					if (line.trim().equals("</tr>")) {
						break;
					}
				}
			}
		} finally {
			// Closed in finally so the stream is released even when reading throws.
			reader.close();
		}
		return content.toString();
	}

	private String mapImages(String line) {
		Matcher matcher = IMAGE.matcher(line);
		StringBuffer mapped = new StringBuffer();
		while (matcher.find()) {
			String src = matcher.group(1);
			// The spoiler icon is the forum's own and stays as it is.
			if (src.equals("images/spoiler.png")) {
				matcher.appendReplacement(mapped, Matcher.quoteReplacement(matcher.group()));
				continue;
			}
			// For example, with images on and GIFs off, "a.GIF" becomes a link, since the check
			// ignores case; with images off, every image becomes a link.
			boolean shown = imagesEnabled && (gifsEnabled || !src.toLowerCase().endsWith(".gif"));
			String replacement = shown
					? "<div class=\"img-wraper\"><a href=\"" + src + "\"><img src=\"" + src + "\" width=\"" + previewWidth + "\"></a></div>"
					: "[<a href=\"" + src + "\">" + src + "</a>]";
			// quoteReplacement keeps '$' and '\' in URLs from being read as group references.
			matcher.appendReplacement(mapped, Matcher.quoteReplacement(replacement));
		}
		// Appends the text after the last tag, or the whole line when no tag matched.
		matcher.appendTail(mapped);
		return mapped.toString();
	}
}
