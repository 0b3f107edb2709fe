/*
 * start() reads system properties, may install the lock screen app, then prints either the
 * installer or one customization screen, for which it first fills the provider with rows. The
 * static helpers are shared with CustomizationTest and InstallerTest, so the rows and values laid
 * here are the ones those tests assert.
 */
package mobi.zalvabex.magiclocker.theme.free.dani.mlhighfivefree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import lockscreenapp.CustomizationProviderStub;
import mobi.zalvabex.magiclocker.library.customization.CustomizationConstants;
import mobi.zalvabex.magiclocker.library.customization.ThemeCustomizationMoreActivity;
import mobi.zalvabex.magiclocker.library.customization.ThemeCustomizationShortcutsActivity;
import mobi.zalvabex.magiclocker.library.customization.ThemeDetailInformation;
import mobi.zalvabex.magiclocker.library.theme.ThemeHandler;
import mobi.zalvabex.magiclocker.library.theme.ThemeInstallActivity;

/**
 * The README's start: does the lock screen app's and the launcher's part under Robolectric, opens
 * one screen and prints what it shows. System properties:
 * -Dscreen=installer (default), more, shortcuts or details;
 * -Dmagiclocker.versionCode=N: the lock screen app is installed with that versionCode (absent: not installed);
 * -Dpress=install: on the installer, press Install and print what follows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	
	/**
	 * Used both as the intent extra and as the theme column of every row inserted here. It is also
	 * the file name under which the shipped theme is copied.
	 */
	public static final String THEME_FILE_NAME = "mlhighfivefree.ml";
	
	@Test
	public void start() throws Exception {
		String versionCode = System.getProperty("magiclocker.versionCode");
		if (versionCode != null) {
			// A non-numeric property makes parseInt throw and fails the run.
			installLockScreenApp(Integer.parseInt(versionCode));
		}
		String screen = System.getProperty("screen", "installer");
		if (screen.equals("installer")) {
			showInstaller("install".equals(System.getProperty("press")));
		} else {
			// The provider is registered only for customization screens; the installer does not
			// need it.
			layShippedThemeRows(Robolectric.setupContentProvider(CustomizationProviderStub.class, CustomizationProviderStub.AUTHORITY).getContext());
			// Any screen name other than "more" or "shortcuts" opens the details screen.
			Class<? extends Activity> screenClass = screen.equals("more") ? ThemeCustomizationMoreActivity.class
					: screen.equals("shortcuts") ? ThemeCustomizationShortcutsActivity.class : ThemeDetailInformation.class;
			Activity activity = Robolectric.buildActivity(screenClass, customizationIntent(THEME_FILE_NAME)).setup().get();
			System.out.println("== " + activity.getTitle());
			// Preference screens are printed as a tree; the details screen is printed as its text.
			if (activity instanceof PreferenceActivity) {
				printPreferences(((PreferenceActivity) activity).getPreferenceScreen(), "");
			} else {
				System.out.println(((TextView) activity.findViewById(R.id.theme_details)).getText());
			}
		}
	}
	
	/** Makes the lock screen app installed, with that versionCode, in Robolectric's package manager. */
	public static void installLockScreenApp(int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = ThemeHandler.PACKAGE_NAME_MAGICLOCKER;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		info.setLongVersionCode(versionCode);
		Context context = org.robolectric.RuntimeEnvironment.getApplication();
		// After this, the package manager reports the package as installed with that version.
		shadowOf(context.getPackageManager()).installPackage(info);
	}
	
	/** The intent with which the lock screen app opens a customization screen. */
	public static Intent customizationIntent(String themeFileName) {
		// The same extra key that ThemeCustomizationActivity reads in onCreate.
		return new Intent().putExtra("magiclocker.cc.extra_themefilename", themeFileName);
	}
	
	private static void showInstaller(boolean pressInstall) {
		Activity activity = Robolectric.buildActivity(ThemeInstallActivity.class).setup().get();
		System.out.println("== " + ((TextView) activity.findViewById(R.id.theme_title)).getText());
		System.out.println(((TextView) activity.findViewById(R.id.theme_desc)).getText());
		System.out.println("Install enabled: " + activity.findViewById(R.id.install_btn).isEnabled());
		System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		if (pressInstall) {
			activity.findViewById(R.id.install_btn).performClick();
			// After the press there is either a started intent, when the install is handed off, or
			// a dialog, when the lock screen app is missing or too old.
			Intent started = shadowOf(activity).getNextStartedActivity();
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			if (started != null) {
				System.out.println("Started: " + started.getComponent().flattenToShortString() + " " + started.getExtras());
				System.out.println("Launcher entry state: " + activity.getPackageManager().getComponentEnabledSetting(activity.getComponentName()));
			} else if (dialog != null) {
				System.out.println("Dialog: " + shadowOf(dialog).getMessage());
			}
		}
	}
	
	/** Lays the shipped theme's rows in the provider stand-in, and its one default icon file. */
	public static void layShippedThemeRows(Context providerContext) throws Exception {
		ContentResolver resolver = providerContext.getContentResolver();
		// Boolean values go in as Booleans; insert puts every other value as a String.
		insert(resolver, "more", "name", "show_seconds", "title", "Show seconds", "type", "boolean", "current_value", true);
		insert(resolver, "more", "name", "greeting", "title", "Greeting", "type", "text", "current_value", "High five!");
		// The group makes the screen nest this setting in a category; option_type goes with its
		// list_options rows.
		insert(resolver, "more", "name", "clock_style", "title", "Clock style", "type", "list", "current_value", "digital",
				"option_type", "string", "group", "Clock");
		// The options are tied to the setting by its name and inserted in the order they should
		// appear.
		insert(resolver, "list_options", "name", "clock_style", "list_setting_option_title", "Analog", "list_setting_option_value", "analog");
		insert(resolver, "list_options", "name", "clock_style", "list_setting_option_title", "Digital", "list_setting_option_value", "digital");
		insert(resolver, "shortcut", "name", "left", "label", "Phone", "default_label", "Phone", "default_imagename", "phone.png", "is_app", false);
		insert(resolver, "shortcut", "name", "right", "label", "Messages", "default_label", "Messages", "default_imagename", "", "is_app", false);
		insert(resolver, "theme_details", "theme_name", "High Five", "theme_author", "Dani", "theme_version", "1.0",
				"theme_description", "A free lock screen theme.");
		// Copies the app icon in as phone.png under iconDir, the file that the left shortcut's
		// default_imagename names.
		InputStream icon = providerContext.getResources().openRawResource(R.drawable.icon);
		FileOutputStream out = new FileOutputStream(new java.io.File(CustomizationProviderStub.iconDir(providerContext), "phone.png"));
		byte[] buffer = new byte[1024];
		// read returns -1 at end of stream, so the loop stops there.
		for (int len; (len = icon.read(buffer)) > 0; ) {
			out.write(buffer, 0, len);
		}
		out.close();
		icon.close();
	}
	
	/** Inserts one row of the shipped theme: the table, then column and value pairs. */
	public static void insert(ContentResolver resolver, String table, Object... columnsAndValues) {
		ContentValues values = new ContentValues();
		// Every row gets the theme column first. A pair naming "theme" would overwrite it.
		values.put("theme", THEME_FILE_NAME);
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			Object value = columnsAndValues[i + 1];
			if (value instanceof Boolean) {
				values.put((String) columnsAndValues[i], (Boolean) value);
			} else {
				// Any value that is neither Boolean nor String fails this cast.
				values.put((String) columnsAndValues[i], (String) value);
			}
		}
		// The table name is appended to CONTENT_URI, as getCustomizationProviderUri does.
		resolver.insert(Uri.withAppendedPath(CustomizationConstants.CONTENT_URI, table), values);
	}
	
	private static void printPreferences(PreferenceGroup group, String indent) {
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference pref = group.getPreference(i);
			// Adds the checked state, text or value for the three setting types; other preferences
			// get nothing.
			String state = pref instanceof CheckBoxPreference ? " checked=" + ((CheckBoxPreference) pref).isChecked()
					: pref instanceof EditTextPreference ? " text=" + ((EditTextPreference) pref).getText()
					: pref instanceof ListPreference ? " value=" + ((ListPreference) pref).getValue() : "";
			System.out.println(indent + pref.getClass().getSimpleName() + ": " + pref.getTitle() + " | " + pref.getSummary()
					+ state + (pref.isEnabled() ? "" : " (disabled)") + (pref.getIcon() != null ? " [icon]" : ""));
			// Groups are printed recursively, two spaces deeper, so a category's children appear
			// under it.
			if (pref instanceof PreferenceGroup) {
				printPreferences((PreferenceGroup) pref, indent + "  ");
			}
		}
	}
}
