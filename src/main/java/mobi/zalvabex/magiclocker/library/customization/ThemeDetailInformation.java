/*
 * Shows a theme's name, author, version and description in a single TextView. It reads the theme
 * file name from the launching intent's extras and queries the provider's "theme_details" path
 * with that name as the selection. Each field is printed on its own line after a localized label.
 */
package mobi.zalvabex.magiclocker.library.customization;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import mobi.zalvabex.magiclocker.lib.customization.R;

public class ThemeDetailInformation extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.theme_information);
		
		Intent intent = this.getIntent();
		
		// Throws IllegalArgumentException when the extra is absent.
		String themeFileName = (String) intent.getExtras().get("magiclocker.cc.extra_themefilename");
		
		if(themeFileName == null)
			throw new IllegalArgumentException();
		
		Uri themeDetailsUri = Uri.withAppendedPath(CustomizationConstants.CONTENT_URI, "theme_details");
		
		// managedQuery ties the cursor to this activity's lifecycle.
		Cursor cursor = managedQuery(themeDetailsUri, null, themeFileName, null, null);
		
		// With no matching row, the TextView keeps whatever the layout defines.
		if(cursor.moveToFirst()) {
			String themeName = cursor.getString(cursor.getColumnIndex("theme_name"));
			String author = cursor.getString(cursor.getColumnIndex("theme_author"));
			String version = cursor.getString(cursor.getColumnIndex("theme_version"));
			String desc = cursor.getString(cursor.getColumnIndex("theme_description"));
			
			StringBuffer strBuf = new StringBuffer();
			
			strBuf.append(getString(R.string.theme_details_themename)).append(themeName).append("\n");
			strBuf.append(getString(R.string.theme_details_author)).append(author).append("\n");
			strBuf.append(getString(R.string.theme_details_version)).append(version).append("\n");
			strBuf.append(getString(R.string.theme_details_description)).append(desc).append("\n");
			
			((TextView) findViewById(R.id.theme_details)).setText(strBuf);
		}
	}
	
}
