// Stand-in, for the start example and the tests only: the lock screen app's customization provider.
package lockscreenapp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

import mobi.zalvabex.magiclocker.library.customization.CustomizationConstants;

/**
 * The lock screen app holds this provider and this app only calls it. Backed by an in-memory
 * SQLite database: the first path segment under CONTENT_URI names the table, and
 * the selection is the theme file name. Default icon files are served from iconDir().
 */
public class CustomizationProviderStub extends ContentProvider {
	
	public static final String AUTHORITY = CustomizationConstants.CONTENT_URI.getAuthority();
	
	private SQLiteDatabase db;
	
	public static File iconDir(Context context) {
		File dir = new File(context.getFilesDir(), "shortcut_default_icon");
		dir.mkdirs();
		return dir;
	}
	
	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE more (theme TEXT, name TEXT, title TEXT, type TEXT, current_value, option_type TEXT, \"group\" TEXT)");
		db.execSQL("CREATE TABLE list_options (theme TEXT, name TEXT, list_setting_option_title TEXT, list_setting_option_value TEXT)");
		db.execSQL("CREATE TABLE shortcut (theme TEXT, name TEXT, label TEXT, default_label TEXT, default_imagename TEXT, app_classname TEXT, app_pakcagename TEXT, is_app INTEGER)");
		db.execSQL("CREATE TABLE theme_details (theme TEXT, theme_name TEXT, theme_author TEXT, theme_version TEXT, theme_description TEXT)");
		return true;
	}
	
	/** selectionArgs, when given, hold the setting name, as for a list's options. */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (selectionArgs != null && selectionArgs.length > 0) {
			return db.query(table(uri), projection, "theme = ? AND name = ?", new String[] {selection, selectionArgs[0]}, null, null, "rowid");
		}
		return db.query(table(uri), projection, "theme = ?", new String[] {selection}, null, null, "rowid");
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// "group" is an SQL keyword, and insert does not quote column names.
		if (values.containsKey("group")) {
			values.put("\"group\"", values.getAsString("group"));
			values.remove("group");
		}
		db.insert(table(uri), null, values);
		return uri;
	}
	
	/** Updates the row of the theme named by the selection and the setting named in the values. */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(table(uri), values, "theme = ? AND name = ?", new String[] {selection, values.getAsString("name")});
	}
	
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File icon = new File(iconDir(getContext()), uri.getLastPathSegment());
		if (!icon.isFile()) {
			throw new FileNotFoundException(uri.toString());
		}
		return ParcelFileDescriptor.open(icon, ParcelFileDescriptor.MODE_READ_ONLY);
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
	
	@Override
	public String getType(Uri uri) {
		return null;
	}
	
	private static String table(Uri uri) {
		return uri.getPathSegments().get(0);
	}
}
