/*
 * Maps a stored theme index to its style resource; screens call it before their views are made.
 */
package app.theme;

import com.fenrovel.maniac.R;

/**
 * The style of each stored theme index.
 */
public final class ThemeStyles {

	private ThemeStyles() {
	}

	/**
	 * The style of theme index 0 to 8; any other index gets the default theme 6.
	 */
	public static int styleOf(int theme) {
		switch (theme) {
			case 0: return R.style.AppTheme0;
			case 1: return R.style.AppTheme1;
			case 2: return R.style.AppTheme2;
			case 3: return R.style.AppTheme3;
			case 4: return R.style.AppTheme4;
			case 5: return R.style.AppTheme5;
			case 7: return R.style.AppTheme7;
			case 8: return R.style.AppTheme8;
			// Index 6 has no case of its own; it lands here along with every out-of-range value,
			// for example -1 or 9.
			default: return R.style.AppTheme6;
		}
	}
}
