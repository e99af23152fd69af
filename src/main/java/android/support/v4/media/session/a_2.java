package android.support.v4.media.session;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.fenrovel.maniac.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Static helpers: the theme style of a theme index, drawables, and temporary files.
 */
public class a_2 {

	/**
	 * The style of theme index 0 to 8; any other index gets the default theme 6.
	 */
	public static int v(int theme) {
		switch (theme) {
			case 0: return R.style.AppTheme0;
			case 1: return R.style.AppTheme1;
			case 2: return R.style.AppTheme2;
			case 3: return R.style.AppTheme3;
			case 4: return R.style.AppTheme4;
			case 5: return R.style.AppTheme5;
			case 7: return R.style.AppTheme7;
			case 8: return R.style.AppTheme8;
			default: return R.style.AppTheme6;
		}
	}

	public static Drawable s(Resources resources, int id, Resources.Theme theme) {
		return resources.getDrawable(id, theme);
	}

	/**
	 * A new empty file in the cache directory, or null when none can be made.
	 */
	public static File t(Context context) {
		try {
			return File.createTempFile(".font" + android.os.Process.myPid() + "-", null, context.getCacheDir());
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Copies the stream into the file; false when that fails.
	 */
	public static boolean l(File file, InputStream stream) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(file, false);
			byte[] buffer = new byte[1024];
			int read;
			while ((read = stream.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			f(out);
		}
	}

	public static void f(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException ignored) {
			}
		}
	}

	/**
	 * Does nothing here; a subclass runs its own step.
	 */
	public void a() {
	}
}
