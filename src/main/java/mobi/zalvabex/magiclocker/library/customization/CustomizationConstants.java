package mobi.zalvabex.magiclocker.library.customization;

import android.net.Uri;

/**
 * Where MagicLocker's customization provider is reached: one path a table under CONTENT_URI, and
 * the shortcuts' default icon files under their own path.
 */
public class CustomizationConstants {
	
	public static final Uri CONTENT_URI = Uri.parse("content://mobi.zalvabex.magiclocker.customization");
	
	/**
	 * Ends in a slash so that a default icon's file name appended to it forms one more path
	 * segment under CONTENT_URI.
	 */
	private static final String SHORTCUT_DEFAULT_ICON_PATH = "shortcut_default_icon/";
	
	/**
	 * The path, already encoded, that a default icon's file name is appended to under CONTENT_URI.
	 */
	public static String getShortcutDefaultIconEncodedPath() {
		return SHORTCUT_DEFAULT_ICON_PATH;
	}
}
