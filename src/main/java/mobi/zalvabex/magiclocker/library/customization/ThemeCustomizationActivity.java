package mobi.zalvabex.magiclocker.library.customization;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;

import mobi.zalvabex.magiclocker.lib.customization.R;

/**
 * Base of the customization screens that MagicLocker opens for an installed theme. The theme's
 * file name comes in the intent extra and is the selection of every provider query and update.
 */
public class ThemeCustomizationActivity extends PreferenceActivity {
	
	protected ContentResolver contentResolver;
	
	protected String themeFileName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		contentResolver = getContentResolver();
		// Null when the extra is absent; every query and update then passes a null selection.
		themeFileName = getIntent().getStringExtra("magiclocker.cc.extra_themefilename");
	}
	
	protected Uri getCustomizationProviderUri(String table) {
		return Uri.withAppendedPath(CustomizationConstants.CONTENT_URI, table);
	}
	
	/**
	 * Queries a table for this theme, as ThemeDetailInformation does; selectionArgs narrow it
	 * further, such as to one list setting's options.
	 */
	protected Cursor getContentCursor(String table, String[] selectionArgs) {
		// managedQuery ties the cursor to this activity's lifecycle, so callers leave closing it
		// to the activity.
		return managedQuery(getCustomizationProviderUri(table), null, themeFileName, selectionArgs, null);
	}
	
	/**
	 * Shows the ad layout below the preferences. It is a plain placeholder: no ad service is used.
	 */
	protected void showAdOnCreate() {
		View adLayout = getLayoutInflater().inflate(R.layout.adlayout, null);
		// With isSelectable false, the footer takes no clicks or focus as a list row would.
		getListView().addFooterView(adLayout, null, false);
	}
}
