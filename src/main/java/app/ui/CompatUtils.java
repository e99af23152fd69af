/*
 * Static one-line wrappers around newer platform calls for storage permission checks, static
 * layout builders, the UI mode service, permission requests, drawable layout direction and media
 * URIs; each method forwards its arguments to a single framework call.
 */
package app.ui;

import android.app.UiModeManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaDescription;
import android.net.Uri;
import android.text.StaticLayout;
import android.text.TextPaint;

import app.base.BaseActivity;

public abstract class CompatUtils {
    public static int checkStoragePermission(Context context) {
        return context.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static StaticLayout.Builder createStaticLayoutBuilder(CharSequence charSequence, int end, TextPaint paint, int width) {
        return StaticLayout.Builder.obtain(charSequence, 0, end, paint, width);
    }

    public static Object getUiModeManager(Context context) {
        // Returned as Object, so callers must cast it to UiModeManager themselves.
        return context.getSystemService(UiModeManager.class);
    }

    /**
     * The request code comes first here but second in the forwarded requestPermissions call.
     */
    public static void requestPermissionsCompat(int requestCode, BaseActivity activity, String[] permissions) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static void setLayoutDirection(Drawable drawable, int direction) {
        drawable.setLayoutDirection(direction);
    }

    public static void setMediaUri(MediaDescription.Builder builder, Uri uri) {
        builder.setMediaUri(uri);
    }
}
