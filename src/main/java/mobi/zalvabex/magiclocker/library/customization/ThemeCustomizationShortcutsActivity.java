/*
 * Shows each shortcut slot from the provider's "shortcut" table as an IconPreference. A slot's
 * icon is either the chosen app's activity icon or a default image read from the provider. Tapping
 * a slot stores its key in currentConfiguringShortcutName. A background thread then builds the
 * chooser list and posts to a Handler, which shows it in an AlertDialog. The dialog reports the
 * choice to onClick, which updates the preference's title and icon and writes the selection to the
 * provider. shortcutItemsMap, keyed by slot name, carries each slot's defaults and cached default
 * icon between these steps.
 */
package mobi.zalvabex.magiclocker.library.customization;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import mobi.zalvabex.magiclocker.lib.customization.R;

public class ThemeCustomizationShortcutsActivity extends ThemeCustomizationActivity implements DialogInterface.OnClickListener {
	/**
	 * The only message code the loader thread sends to handlerAllInstalledAppLoaded.
	 */
	private static final int HANDLE_MSG_INSTALLED_APP_LOAD = 0;
	
	private ProgressDialog progressDialog;
	
	private PackageManager packageManager;
	
	/**
	 * Matches activities that can be started from a launcher; used to enumerate the apps offered
	 * in the chooser.
	 */
	private static final Intent launcherIntent = new Intent(Intent.ACTION_MAIN)
	.addCategory(Intent.CATEGORY_LAUNCHER);
	
	private ShortcutsListAdapter shortcutsListAdapter;
	/**
	 * Shared by the loader thread, the adapter and onClick. After the first load, index 0 holds
	 * the "default" entry and the rest are apps sorted by label.
	 */
	private List<AppShortcutItem> shortcutsListForAdapter = new ArrayList<ThemeCustomizationShortcutsActivity.AppShortcutItem>();
	
	/**
	 * Set on each tap and read later by the loader thread and by onClick, so only one slot is
	 * being configured at a time.
	 */
	private String currentConfiguringShortcutName;
	private HashMap<String, ShortcutItem> shortcutItemsMap = new HashMap<String, ShortcutItem>();
	
	private Preference.OnPreferenceClickListener onShortcutPreferenceClickListener = new Preference.OnPreferenceClickListener() {
		
		@Override
		public boolean onPreferenceClick(Preference preference) {
			currentConfiguringShortcutName = preference.getKey();
			
			progressDialog.setTitle(R.string.loading_installed_app);
			progressDialog.setMessage(getString(R.string.loading));
			progressDialog.show();
			// load all installed app info in the background
			new Thread(){
				public void run() {
					
					// The slot's label and default image name come from the map filled in
					// onCreate.
					ShortcutItem shortcutItem = shortcutItemsMap.get(currentConfiguringShortcutName);
					AppShortcutItem resetAppShortcutItem = new AppShortcutItem();
					resetAppShortcutItem.label = shortcutItem.shortcutDefaultLabel + getText(R.string.theme_customization_shortcut_default);
					resetAppShortcutItem.icon = shortcutItem.shortcutDefaultIcon;
					
					// The default icon is loaded lazily and cached on the ShortcutItem, so later
					// taps skip the provider read.
					if(resetAppShortcutItem.icon == null) {
						shortcutItem.shortcutDefaultIcon = getShortcutDefaultIcon(shortcutItem.shortcutDefaultImageName);
						resetAppShortcutItem.icon = shortcutItem.shortcutDefaultIcon;
					}
					
					// Only the first tap queries the package manager; later taps reuse the same
					// app list. The sort uses String.compareTo, which is case-sensitive, so "Zoo"
					// sorts before "alarm". The reset entry is inserted after sorting so it stays
					// at index 0.
					if(shortcutsListForAdapter.size() == 0) {
						loadAllInstalledApp(shortcutsListForAdapter);
						
						Collections.sort(shortcutsListForAdapter,new Comparator<AppShortcutItem>() {

							@Override
							public int compare(AppShortcutItem object1, AppShortcutItem object2) {
								return object1.label.compareTo(object2.label);
							}
						});
						
						shortcutsListForAdapter.add(0, resetAppShortcutItem);
					}
					else{
						// Later taps replace index 0, so the default entry always shows the
						// defaults of the slot being configured.
						shortcutsListForAdapter.set(0, resetAppShortcutItem);
					}
					
					// The adapter is created once over the same list object, so it sees the
					// replacement made at index 0.
					if(shortcutsListAdapter == null) {
						shortcutsListAdapter = new ShortcutsListAdapter(ThemeCustomizationShortcutsActivity.this, shortcutsListForAdapter);					
					}
					
					// The dialog must be built off this worker thread. The Handler was created
					// while the activity was being constructed, so handleMessage runs on that
					// thread.
					handlerAllInstalledAppLoaded.sendMessage(handlerAllInstalledAppLoaded.obtainMessage(HANDLE_MSG_INSTALLED_APP_LOAD));
				};
			}.start();
			
			return true;
		}
	};
	
	private Handler handlerAllInstalledAppLoaded = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			progressDialog.dismiss();
			
			switch (msg.what) {
			case HANDLE_MSG_INSTALLED_APP_LOAD:
				
				// Passing the activity as the click listener routes the chosen row's index to
				// onClick.
				new AlertDialog.Builder(ThemeCustomizationShortcutsActivity.this)
					.setTitle(R.string.theme_customization_shortcut_chooser)
					.setAdapter(shortcutsListAdapter, ThemeCustomizationShortcutsActivity.this)
					.create().show();
						
				break;
			default:
					break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.customization_shortcuts);
		
		setTitle(R.string.customization_shortcut_title);
		showAdOnCreate();
		
		progressDialog = new ProgressDialog(this);
		
		shortcutItemsMap.clear();
		
		PreferenceScreen prefScreen = this.getPreferenceScreen();
		
		packageManager = getPackageManager();
		
		Cursor cur = getContentCursor("shortcut", null);
		
		if(cur != null && cur.moveToFirst()) {
			do{
				ShortcutItem shortcutItem = new ShortcutItem();
				shortcutItem.shortcutName = cur.getString(cur.getColumnIndex("name"));
				shortcutItem.shortcutLabel = cur.getString(cur.getColumnIndex("label"));
				shortcutItem.shortcutDefaultLabel = cur.getString(cur.getColumnIndex("default_label"));
				shortcutItem.shortcutDefaultImageName = cur.getString(cur.getColumnIndex("default_imagename"));
				shortcutItem.shortcutSelectedAppClassName = cur.getString(cur.getColumnIndex("app_classname"));
				shortcutItem.shortcutSelectedAppPackageName = cur.getString(cur.getColumnIndex("app_pakcagename"));
				
				// Any positive "is_app" value means the slot points at an app rather than at its
				// default image.
				boolean isAppShortcut = cur.getInt(cur.getColumnIndex("is_app"))>0 ? true:false;
				
				Drawable icon = null;
				
				if(isAppShortcut) {
					
					try {
						icon = packageManager.getActivityIcon(new ComponentName(shortcutItem.shortcutSelectedAppPackageName, shortcutItem.shortcutSelectedAppClassName));
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
				else {
					icon = getShortcutDefaultIcon(shortcutItem.shortcutDefaultImageName);
					shortcutItem.shortcutDefaultIcon = icon;
				}
					
				shortcutItemsMap.put(shortcutItem.shortcutName, shortcutItem);
				
				IconPreference prefShortcut = new IconPreference(this, icon);
				prefShortcut.setKey(shortcutItem.shortcutName);
				prefShortcut.setTitle(shortcutItem.shortcutLabel);
				prefShortcut.setSummary(R.string.theme_customization_shortcut_summary);
				
				prefShortcut.setOnPreferenceClickListener(onShortcutPreferenceClickListener);
				
				prefScreen.addPreference(prefShortcut);
				
			}while(cur.moveToNext());
		}
		else {
			Preference prefShortcutChooserPlaceHolder = new Preference(this);
			prefShortcutChooserPlaceHolder.setTitle(R.string.theme_customization_section_shortcut_placeholder);
			prefShortcutChooserPlaceHolder.setSummary(R.string.theme_customization_section_shortcut_placeholder_desc);
			prefShortcutChooserPlaceHolder.setEnabled(false);
			
			prefScreen.addPreference(prefShortcutChooserPlaceHolder);
		}
	}

	/**
	 * Builds CONTENT_URI plus the shortcut-icon path prefix plus the image name, then decodes the
	 * stream opened through the content resolver. Returns null for a null or empty name, or when
	 * opening or closing the stream throws IOException.
	 */
	private Drawable getShortcutDefaultIcon(String defaultImageName) {
		Drawable drawable = null;
		if(defaultImageName == null || defaultImageName.length() == 0)
			return drawable;
		
		StringBuffer encodedPath = new StringBuffer();
		
		encodedPath.append(CustomizationConstants.getShortcutDefaultIconEncodedPath());
		encodedPath.append(defaultImageName);
		
		Uri defaultImageUri = Uri.withAppendedPath(CustomizationConstants.CONTENT_URI, encodedPath.toString());
		try {
			InputStream iconStream = getContentResolver().openInputStream(defaultImageUri);
			drawable = Drawable.createFromStream(iconStream, null);
			if (iconStream != null)
				iconStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return drawable;
	}
	
	/**
	 * Clears the list, then adds one item per launcher activity, with its label, package, class
	 * name and icon taken from the package manager.
	 */
	private void loadAllInstalledApp(List<AppShortcutItem> allInstalledApp) {
		allInstalledApp.clear();
		
		List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(launcherIntent, 0);
		
		for (ResolveInfo info : resolveInfos) {
			AppShortcutItem si = new AppShortcutItem();
			si.label = info.activityInfo.loadLabel(packageManager).toString();
			si.packageName = info.activityInfo.packageName;
			
			si.className = info.activityInfo.name;
			
			si.icon = info.loadIcon(packageManager);
			allInstalledApp.add(si);
		}
	}
	
	/**
	 * Called with the index of the row picked in the chooser dialog; index 0 is the reset entry
	 * placed there by the loader thread.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		Uri providerUri = getCustomizationProviderUri("shortcut");
		
		ContentValues values = new ContentValues();
		
		Preference pref = this.findPreference(currentConfiguringShortcutName);
		
		if(which == 0) {
			
			// A reset writes only is_app=false and the slot name. The slot's title and icon go
			// back to its default label and image.
			ShortcutItem shortcutItem = shortcutItemsMap.get(currentConfiguringShortcutName);
			pref.setTitle(shortcutItem.shortcutDefaultLabel);
			if(shortcutItem.shortcutDefaultIcon == null) {
				shortcutItem.shortcutDefaultIcon = getShortcutDefaultIcon(shortcutItem.shortcutDefaultImageName);
			}
			
			pref.setIcon(shortcutItem.shortcutDefaultIcon);
			
			values.put("is_app", false);
			values.put("name", currentConfiguringShortcutName);
		}
		else{
			// Any other row names an app. Its package, class and label are stored, and the
			// preference shows the app's label and icon.
			AppShortcutItem shortcutInfo = (AppShortcutItem) shortcutsListAdapter.getItem(which);
			
			pref.setTitle(shortcutInfo.label);
			pref.setIcon(shortcutInfo.icon);
			
			values.put("is_app", true);
			values.put("app_pakcagename", shortcutInfo.packageName);
			values.put("app_classname", shortcutInfo.className);
			values.put("name", currentConfiguringShortcutName);
			values.put("label", shortcutInfo.label);
		}
		
		contentResolver.update(providerUri, values, themeFileName, null);
	}
	
	/**
	 * One row of the "shortcut" table. shortcutDefaultIcon starts null and is filled the first
	 * time the default image is needed.
	 */
	public static class ShortcutItem{
		public String shortcutName;
		public String shortcutLabel;
		
		public String shortcutDefaultLabel;
		public String shortcutDefaultImageName;
		public Drawable shortcutDefaultIcon = null;
		
		public String shortcutSelectedAppClassName;
		public String shortcutSelectedAppPackageName;
	}
	
	/**
	 * One row of the chooser list, either an installed launcher activity or the per-slot reset
	 * entry.
	 */
	public static class AppShortcutItem {
		public String label;
		public String packageName;
		public String className;
		public Drawable icon;
	}

}
