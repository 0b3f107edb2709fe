/*
 * Builds a settings screen from the rows of the provider's "more" table, turning each row into a
 * checkbox, text or list preference, according to its "type" column. Rows with a non-empty "group"
 * go into a category of that name. All other rows are added directly to the screen. Every edit is
 * written back through the inherited contentResolver as a name/type/current_value update, with
 * themeFileName as the selection. When there are no rows, a single disabled placeholder is shown
 * instead.
 */
package mobi.zalvabex.magiclocker.library.customization;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import mobi.zalvabex.magiclocker.lib.customization.R;

public class ThemeCustomizationMoreActivity extends ThemeCustomizationActivity {
	
	/**
	 * One listener shared by every generated preference. Returning true lets the preference accept
	 * and display the new value.
	 */
	private Preference.OnPreferenceChangeListener onMoreCustomizationChange = new Preference.OnPreferenceChangeListener() {
		
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			
			ContentValues values = new ContentValues();
			values.put("name", preference.getKey());
			
			// CheckBoxPreference delivers a Boolean and EditTextPreference a String. Anything else
			// is recorded as "list", which among the types built in onCreate can only be a
			// ListPreference, whose value is a String.
			if(preference instanceof CheckBoxPreference) {
				values.put("type", "boolean");
				values.put("current_value", (Boolean)newValue);
			} else if (preference instanceof EditTextPreference) {
				values.put("type", "text");
				values.put("current_value", (String)newValue);
			} else {
				values.put("type", "list");
				values.put("current_value", (String)newValue);
			}
			
			Uri providerUri = getCustomizationProviderUri("more");
			
			// The preference key, set from the row's "name", is what identifies the row in this
			// update. The theme file name is passed as the selection string, with no selection
			// arguments.
			contentResolver.update(providerUri, values, themeFileName, null);
			
			return true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.customization_more);
		
		setTitle(R.string.customization_more_title);
		showAdOnCreate();
		
		PreferenceScreen morePrefCategory = this.getPreferenceScreen();
		// Removes everything the XML resource put on the screen, so it shows only provider rows or
		// the placeholder.
		morePrefCategory.removeAll();
		
		Cursor cur = getContentCursor("more", null);
		
		if(cur != null && cur.moveToFirst()) {
			do{
				String themeSettingName = cur.getString(cur.getColumnIndex("name"));
				
				Preference themePreference = null;
				
				String type = cur.getString(cur.getColumnIndex("type"));
				
				if(type.equalsIgnoreCase("boolean")) {
					themePreference = new CheckBoxPreference(this);
					
					// Booleans are stored as integers, and any non-zero value counts as checked;
					// for example, 1 or 2 gives true and 0 gives false.
					boolean isSet = cur.getInt(cur.getColumnIndex("current_value")) == 0 ? false : true;
					((CheckBoxPreference) themePreference).setChecked(isSet);
					
				} else if (type.equalsIgnoreCase("text")) {
					themePreference = new EditTextPreference(this);
					
					String text = cur.getString(cur.getColumnIndex("current_value"));
					((EditTextPreference)themePreference).setText(text);
					
				} else if (type.equalsIgnoreCase("list")) {
					themePreference = new ListPreference(this);
					
					// The setting's name is passed as the only selection argument, so that
					// setting's list options are fetched.
					Cursor curOptions = getContentCursor("list_options", new String[]{themeSettingName});
					
					if(curOptions.moveToFirst()) {
						
						// Both arrays are sized from the same count and filled at the same index
						// i, so entries[i] is the title shown for entryValues[i]. With three
						// options, i runs 0, 1, 2.
						String[] entries = new String[curOptions.getCount()];
						String[] entryValues = new String[curOptions.getCount()];
						
						int i = 0;
						do {
							entries[i] = curOptions.getString(curOptions.getColumnIndex("list_setting_option_title"));
							entryValues[i] = curOptions.getString(curOptions.getColumnIndex("list_setting_option_value"));
							
							i++;
						}while(curOptions.moveToNext());
						
						((ListPreference)themePreference).setEntries(entries);
						((ListPreference)themePreference).setEntryValues(entryValues);
						
						String optionType = cur.getString(cur.getColumnIndex("option_type"));
						String currentValue = cur.getString(cur.getColumnIndex("current_value"));
						
						((ListPreference) themePreference).setValue(currentValue);
					}
				}
				
				// The key is what the change listener stores as "name", tying each later update to
				// this row.
				themePreference.setKey(themeSettingName);
				themePreference.setTitle(cur.getString(cur.getColumnIndex("title")));
				themePreference.setSummary(cur.getString(cur.getColumnIndex("title")));
				
				themePreference.setOnPreferenceChangeListener(onMoreCustomizationChange);
				// findPreference looks the group name up by key. The first row of a group creates
				// the category, keyed and titled with that name, and later rows with the same
				// group reuse it. Categories therefore appear in the order their groups first
				// occur.
				String preGroup = cur.getString(cur.getColumnIndex("group"));
				if(preGroup != null && preGroup.length() != 0) {
					PreferenceCategory cp = (PreferenceCategory) this.findPreference(preGroup);
					if(cp == null) {
						cp = new PreferenceCategory(this);
						cp.setKey(preGroup);
						cp.setTitle(preGroup);
						morePrefCategory.addPreference(cp);
					}

					cp.addPreference(themePreference);
				}
				else {
					morePrefCategory.addPreference(themePreference);
				}
				
			}while(cur.moveToNext());
		}
		else{
			// Reached when the cursor is null or has no rows.
			Preference prefMoreCusPlaceHolder = new Preference(this);
			prefMoreCusPlaceHolder.setTitle(R.string.theme_customization_section_more_placeholder_title);
			prefMoreCusPlaceHolder.setEnabled(false);
			
			morePrefCategory.addPreference(prefMoreCusPlaceHolder);
		}
	}
}
