/*
 * One class serving several callback roles, chosen by kind. accept reports a throwable through
 * RxPlugins, run does nothing, apply returns its second argument, and the menu callbacks handle
 * nothing. For typeface loading, kind 4 reads weight and italic from FontInfo objects and every
 * other kind reads them from FontFileResourceEntry objects. findBestMatch uses those getters to
 * pick the entry closest to a requested style. The create methods then load that entry, with
 * streams copied into a temporary file that is deleted afterwards.
 */
package app.dialog;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

import app.database.RxPlugins;

import io.reactivex.exceptions.OnErrorNotImplementedException;

import androidx.core.content.res.FontResourcesParserCompat.FontFamilyFilesResourceEntry;
import androidx.core.content.res.FontResourcesParserCompat.FontFileResourceEntry;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.BiFunction;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;

import androidx.core.provider.FontsContractCompat.FontInfo;

import androidx.core.graphics.TypefaceCompat;
import androidx.core.graphics.TypefaceCompatUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FontCallback implements MenuPresenter.Callback, Action, Consumer, BiFunction {

    public final int kind;

    public FontCallback(int kind) {
        this.kind = kind;
    }

    /**
     * The object's type must match this callback's kind, or the cast throws ClassCastException.
     * This applies to isItalic as well.
     */
    public int getWeight(Object object) {
        switch (kind) {
            case 4: return ((FontInfo) object).getWeight();
            default: return ((FontFileResourceEntry) object).getWeight();
        }
    }

    public boolean isItalic(Object object) {
        switch (kind) {
            case 4: return ((FontInfo) object).isItalic();
            default: return ((FontFileResourceEntry) object).isItalic();
        }
    }

    @Override
    public void accept(Object t) {
        // Whatever the kind, the argument must be a Throwable. It is wrapped in
        // OnErrorNotImplementedException before being handed on.
        RxPlugins.onError(new OnErrorNotImplementedException((Throwable) t));
    }

    /**
     * Kind 2 is the empty action: running it does nothing.
     */
    @Override
    public void run() {
    }

    /**
     * Kind 0 combines the draft timer's tick with the body field and passes on the field.
     */
    @Override
    public Object apply(Object tick, Object field) {
        return field;
    }

    @Override
    public boolean onOpenSubMenu(MenuBuilder subMenu) {
        // Returning false tells the menu that the submenu was not handled here.
        return false;
    }

    @Override
    public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {

    }

    @Override
    public String toString() {
        switch (kind) {
            default: return super.toString();
            case 2: return "EmptyAction";
        }
    }

    public static Typeface createTypeface(Context context, InputStream stream) {
        // Without a temporary file nothing can be loaded, so the result is null.
        File tempFile = TypefaceCompatUtil.getTempFile(context);
        if (tempFile == null) {
            return null;
        }

        try {
            if (!TypefaceCompatUtil.copyToFile(tempFile, stream)) {
                return null;
            }
            return Typeface.createFromFile(tempFile.getPath());
        }
        catch (RuntimeException e) {
            return null;
        }
        finally {
            // The temporary file is deleted on every path, including after a successful load,
            // because the Typeface has already been created from it.
            tempFile.delete();
        }
    }

    public static Object findBestMatch(Object[] fonts, int style, FontCallback callback) {
        // The target is weight 700 if the bold bit is set, otherwise 400. Italic is wanted if the
        // italic bit is set. The score counts twice the weight gap plus 1 for an italic mismatch.
        // For example, with BOLD|ITALIC a non-italic weight-600 font scores 200+1=201 and an
        // italic weight-700 font scores 0. An empty array returns null, and ties keep the earlier
        // font.
        final int targetWeight = (style & Typeface.BOLD) == 0 ? 400 : 700;
        final boolean targetItalic = (style & Typeface.ITALIC) != 0;
        int bestScore = Integer.MAX_VALUE;

        Object best = null;

        for (Object font : fonts) {
            int score =
                    Math.abs(callback.getWeight(font) - targetWeight) * 2 +
                            (callback.isItalic(font) == targetItalic ? 0 : 1);

            if (best == null || bestScore > score) {
                best = font;
                bestScore = score;
            }
        }

        return best;
    }

    public Typeface createFromFontFamilyFilesResourceEntry(Context context, FontFamilyFilesResourceEntry fonts, Resources resources, int style) {
        // Kind 5 falls to the default branches, so the entries are read as FontFileResourceEntry.
        FontCallback callback = new FontCallback(5);

        FontFileResourceEntry match = (FontFileResourceEntry) findBestMatch(fonts.getEntries(), style, callback);

        if (match == null) {
            return null;
        }

        Typeface typeface = TypefaceCompat.createFromResourcesFontFile(context, resources, match.getResourceId(), match.getFileName(), style);


        return typeface;
    }

    public Typeface createFromFontInfo(Context context, FontInfo[] fonts, int style) {

        // An empty array returns null here. Any non-empty array yields a match, so match is never
        // null below.
        if (fonts.length < 1) {
            return null;
        }

        FontInfo match = (FontInfo) findBestMatch(fonts, style, new FontCallback(4));

        ContentResolver resolver = context.getContentResolver();

        InputStream stream = null;
        Typeface typeface = null;

        try {
            // An IOException while opening or reading leaves the typeface null. The stream is
            // closed quietly even when it was never opened.
            stream = resolver.openInputStream(match.getUri());
            typeface = createTypeface(context, stream);
        }
        catch (IOException e) {
            // ignore
        }
        finally {
            TypefaceCompatUtil.closeQuietly(stream);
        }

        return typeface;
    }

    public Typeface createFromResource(Context context, Resources resources, int id, String path, int style) {
        // A RuntimeException during the copy deletes the file and returns null. Any other
        // throwable deletes the file and is rethrown. The resource stream is closed in either
        // case.
        File tmpFile = TypefaceCompatUtil.getTempFile(context);
        if (tmpFile == null) {
            return null;
        }

        boolean filledFile;
        InputStream stream = null;

        try {
            stream = resources.openRawResource(id);
            filledFile = TypefaceCompatUtil.copyToFile(tmpFile, stream);
        }
        catch (RuntimeException e) {
            tmpFile.delete();
            return null;
        }
        catch (Throwable e) {
            tmpFile.delete();
            throw e;
        }
        finally {
            TypefaceCompatUtil.closeQuietly(stream);
        }

        try {
            // If the copy reported failure, null is returned without trying to load the font. The
            // finally block still removes the file.
            return filledFile ? Typeface.createFromFile(tmpFile.getPath()) : null;
        }
        catch (RuntimeException e) {
            return null;
        }
        finally {
            tmpFile.delete();
        }
    }
}
