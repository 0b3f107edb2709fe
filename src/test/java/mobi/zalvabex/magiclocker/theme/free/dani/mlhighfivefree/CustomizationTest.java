/*
 * Robolectric tests of the customization screens. Before each test a provider is registered and
 * filled with the shipped theme's rows. Each test opens a screen with the intent the lock screen
 * app sends, checks what the preferences or views show, and fires change or click listeners
 * directly. It then reads the provider's row back to see what was written. The shortcut test also
 * registers launcher apps and waits for the chooser, which is loaded in the background.
 */
package mobi.zalvabex.magiclocker.theme.free.dani.mlhighfivefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import lockscreenapp.CustomizationProviderStub;
import mobi.zalvabex.magiclocker.library.customization.CustomizationConstants;
import mobi.zalvabex.magiclocker.library.customization.ThemeCustomizationMoreActivity;
import mobi.zalvabex.magiclocker.library.customization.ThemeCustomizationShortcutsActivity;
import mobi.zalvabex.magiclocker.library.customization.ThemeDetailInformation;
import mobi.zalvabex.magiclocker.library.customization.ThemeCustomizationShortcutsActivity.AppShortcutItem;

@RunWith(RobolectricTestRunner.class)
public class CustomizationTest {
	
	private Context providerContext;
	
	@Before
	public void layRows() throws Exception {
		// Registers CustomizationProviderStub under its authority. The returned context is the one
		// that row() and layShippedThemeRows query and fill.
		providerContext = Robolectric.setupContentProvider(CustomizationProviderStub.class, CustomizationProviderStub.AUTHORITY).getContext();
		StartExample.layShippedThemeRows(providerContext);
	}
	
	private static PreferenceScreen open(Class<? extends PreferenceActivity> screen, String themeFileName) {
		// setup() drives the activity through creation and resume, so onCreate has read the extra
		// and built the screen before it is returned.
		return Robolectric.buildActivity(screen, StartExample.customizationIntent(themeFileName)).setup().get().getPreferenceScreen();
	}
	
	/** The provider's row of that table and name for the shipped theme. */
	private ContentValues row(String table, String name) {
		// As in getContentCursor, the selection is the theme file name; the selection argument
		// picks the row by its name.
		Cursor cursor = providerContext.getContentResolver().query(Uri.withAppendedPath(CustomizationConstants.CONTENT_URI, table),
				null, StartExample.THEME_FILE_NAME, new String[] {name}, null);
		// Fails the test if the provider has no such row.
		assertTrue(cursor.moveToFirst());
		ContentValues values = new ContentValues();
		// Copies the current row out so the cursor can be closed before the values are checked.
		DatabaseUtils.cursorRowToContentValues(cursor, values);
		cursor.close();
		return values;
	}
	
	private static void change(Preference preference, Object newValue) {
		// Calls the listener directly instead of going through the UI. A true result means the
		// change was accepted.
		assertTrue(preference.getOnPreferenceChangeListener().onPreferenceChange(preference, newValue));
	}
	
	@Test
	public void moreSettingsShowEachRowAndWriteChangesBack() {
		PreferenceScreen screen = open(ThemeCustomizationMoreActivity.class, StartExample.THEME_FILE_NAME);
		
		CheckBoxPreference seconds = (CheckBoxPreference) screen.findPreference("show_seconds");
		EditTextPreference greeting = (EditTextPreference) screen.findPreference("greeting");
		PreferenceCategory clock = (PreferenceCategory) screen.findPreference("Clock");
		// A list setting whose row has group "Clock" sits inside the category of that name, as its
		// first child.
		ListPreference style = (ListPreference) clock.getPreference(0);
		assertTrue(seconds.isChecked());
		assertEquals("High five!", greeting.getText());
		assertEquals("Clock style", style.getTitle());
		// The value comes from the row's current_value "digital". The entries come from the
		// list_options rows in the order they were inserted, so Analog is first.
		assertEquals("digital", style.getValue());
		assertEquals("Analog", style.getEntries()[0]);
		assertEquals("analog", style.getEntryValues()[0]);
		
		change(seconds, false);
		change(greeting, "Hi");
		change(style, "analog");
		// The unchecked box is stored as "0".
		assertEquals("0", row("more", "show_seconds").getAsString("current_value"));
		assertEquals("Hi", row("more", "greeting").getAsString("current_value"));
		assertEquals("analog", row("more", "clock_style").getAsString("current_value"));
	}
	
	@Test
	public void aThemeWithoutRowsShowsThePlaceholders() {
		// layShippedThemeRows only lays rows for THEME_FILE_NAME, so "other.ml" has none on either
		// screen.
		PreferenceScreen more = open(ThemeCustomizationMoreActivity.class, "other.ml");
		PreferenceScreen shortcuts = open(ThemeCustomizationShortcutsActivity.class, "other.ml");
		
		for (PreferenceScreen screen : new PreferenceScreen[] {more, shortcuts}) {
			// With no rows, each screen holds exactly one disabled placeholder preference.
			assertEquals(1, screen.getPreferenceCount());
			assertFalse(screen.getPreference(0).isEnabled());
		}
		assertEquals(more.getContext().getString(R.string.theme_customization_section_more_placeholder_title), more.getPreference(0).getTitle());
		assertEquals(more.getContext().getString(R.string.theme_customization_section_shortcut_placeholder), shortcuts.getPreference(0).getTitle());
	}
	
	private static void addLauncherApp(Context context, String packageName, String label) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".Main";
		info.activityInfo.nonLocalizedLabel = label;
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = packageName;
		// Registers the activity for the MAIN/LAUNCHER intent, so a package manager query for
		// launcher apps returns it.
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
	}
	
	/** Taps the shortcut, waits for the apps to load in the background, and gives the chooser. */
	private static AlertDialog tap(Preference shortcut) throws InterruptedException {
		assertTrue(shortcut.getOnPreferenceClickListener().onPreferenceClick(shortcut));
		Dialog progress = ShadowDialog.getLatestDialog();
		// Polls for up to 500 × 10 ms = 5 s until a newer dialog replaces the progress dialog.
		// Each pass idles the main looper so results posted from the background run.
		for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == progress; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The progress dialog must be dismissed by the time the chooser shows.
		assertFalse(progress.isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}
	
	private static String label(ListAdapter adapter, int position) {
		return ((AppShortcutItem) adapter.getItem(position)).label;
	}
	
	@Test
	public void shortcutsOfferTheDefaultThenLauncherAppsAndSaveTheChoice() throws Exception {
		addLauncherApp(providerContext, "com.example.zebra", "Zebra");
		addLauncherApp(providerContext, "com.example.alpha", "Alpha");
		ThemeCustomizationShortcutsActivity activity = Robolectric.buildActivity(ThemeCustomizationShortcutsActivity.class,
				StartExample.customizationIntent(StartExample.THEME_FILE_NAME)).setup().get();
		PreferenceScreen screen = activity.getPreferenceScreen();
		Preference left = screen.findPreference("left");
		Preference right = screen.findPreference("right");
		assertEquals("Phone", left.getTitle());
		assertEquals("Messages", right.getTitle());
		// The left row names phone.png, whose file layShippedThemeRows writes; the right row names
		// no such file.
		assertNotNull(left.getIcon());
		assertNull(right.getIcon());
		
		AlertDialog chooser = tap(left);
		ListAdapter apps = chooser.getListView().getAdapter();
		// Position 0 is the default entry, labelled with the row's default label followed by the
		// shortcut_default string.
		assertEquals("Phone" + activity.getString(R.string.theme_customization_shortcut_default), label(apps, 0));
		// Starts at i = 2, so only the app entries from index 1 on are checked for non-decreasing
		// label order; the default at 0 is left out.
		for (int i = 2; i < apps.getCount(); i++) {
			assertTrue(label(apps, i - 1).compareTo(label(apps, i)) <= 0);
		}
		// Alpha comes first even though Zebra was registered first, which shows the apps are
		// sorted.
		assertEquals("Alpha", label(apps, 1));
		// Picking item 1 chooses Alpha; the title and the provider row must follow.
		shadowOf(chooser).clickOnItem(1);
		
		assertEquals("Alpha", left.getTitle());
		ContentValues saved = row("shortcut", "left");
		// A chosen app is stored with is_app "1" and the package and class names from its
		// ResolveInfo.
		assertEquals("1", saved.getAsString("is_app"));
		assertEquals("com.example.alpha", saved.getAsString("app_pakcagename"));
		assertEquals("com.example.alpha.Main", saved.getAsString("app_classname"));
		assertEquals("Alpha", saved.getAsString("label"));
		
		chooser = tap(right);
		assertEquals("Messages" + activity.getString(R.string.theme_customization_shortcut_default), label(chooser.getListView().getAdapter(), 0));
		// Picking the default puts back the default label and stores is_app as "0".
		shadowOf(chooser).clickOnItem(0);
		assertEquals("Messages", right.getTitle());
		assertEquals("0", row("shortcut", "right").getAsString("is_app"));
	}
	
	@Test
	public void themeDetailsShowTheDetailsRow() {
		Activity activity = Robolectric.buildActivity(ThemeDetailInformation.class,
				StartExample.customizationIntent(StartExample.THEME_FILE_NAME)).setup().get();
		
		// Each theme_details column becomes one labelled line, and every line, the last included,
		// ends with a newline.
		assertEquals("Name: High Five\nAuthor: Dani\nVersion: 1.0\nDescription: A free lock screen theme.\n",
				((TextView) activity.findViewById(R.id.theme_details)).getText().toString());
	}
}
