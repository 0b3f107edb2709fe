/*
 * Robolectric tests of the theme installer. They cover the shipped theme's screen, asset packs
 * holding several themes, theme files with missing or bad metadata, storage that is not available,
 * and the Install button, whose outcome depends on whether the lock screen app is installed and on
 * its versionCode. The zip and contextWithAssets helpers build assets in memory, so ThemeHandler
 * can be run on packs that are not shipped.
 */
package mobi.zalvabex.magiclocker.theme.free.dani.mlhighfivefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import mobi.zalvabex.magiclocker.library.theme.ThemeFileReader;
import mobi.zalvabex.magiclocker.library.theme.ThemeHandler;
import mobi.zalvabex.magiclocker.library.theme.ThemeInstallActivity;

@RunWith(RobolectricTestRunner.class)
public class InstallerTest {
	
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	
	/**
	 * The version code is passed as a string so a test can give a non-numeric value.
	 */
	private static String metadata(String title, String versionCode) {
		return "<metadata><title>" + title + "</title><author>Dani</author><version>2.0</version>"
				+ "<magiclockerVersionCode>" + versionCode + "</magiclockerVersionCode><description>Two themes</description></metadata>";
	}
	
	/**
	 * The arguments come in pairs: entry name, then content. ISO-8859-1 maps each char to one
	 * byte, so a zip that was turned into a String the same way is written back byte for byte.
	 */
	private static byte[] zip(String... namesAndContents) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		for (int i = 0; i < namesAndContents.length; i += 2) {
			zip.putNextEntry(new ZipEntry(namesAndContents[i]));
			zip.write(namesAndContents[i + 1].getBytes("ISO-8859-1"));
		}
		zip.close();
		return bytes.toByteArray();
	}
	
	/** A context whose assets are the given "assets/..." entries, as another app's would be. */
	private Context contextWithAssets(String... namesAndContents) throws Exception {
		// The zip goes to a file because addAssetPath takes a path.
		File apk = temp.newFile("assets.zip");
		FileOutputStream out = new FileOutputStream(apk);
		out.write(zip(namesAndContents));
		out.close();
		final AssetManager assets = new AssetManager();
		assets.addAssetPath(apk.getAbsolutePath());
		Resources base = RuntimeEnvironment.getApplication().getResources();
		// Builds resources on the new assets, using the app's display metrics and configuration.
		final Resources resources = new Resources(assets, base.getDisplayMetrics(), base.getConfiguration());
		// Only resources and assets are overridden. Everything else, getExternalFilesDir included,
		// comes from the application, so copied themes land in the app's directory.
		return new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public Resources getResources() {
				return resources;
			}
			
			@Override
			public AssetManager getAssets() {
				return assets;
			}
		};
	}
	
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
	
	@Test
	public void showsTheShippedThemeAndAsksToInstallIt() {
		Activity activity = Robolectric.buildActivity(ThemeInstallActivity.class).setup().get();
		
		assertEquals("High Five", text(activity, R.id.theme_title));
		// Author and version, a blank line, then the description, as formatThemeInformation joins
		// them.
		assertEquals("Author: Dani\nVersion: 1.0\n\nA free lock screen theme: give it a high five to unlock.", text(activity, R.id.theme_desc));
		assertTrue(activity.findViewById(R.id.install_btn).isEnabled());
		assertEquals(activity.getString(R.string.msg_install_this_theme), ShadowToast.getTextOfLatestToast());
		// Opening the installer has copied the shipped theme under its file name into the external
		// files directory.
		assertTrue(new File(activity.getExternalFilesDir(null), "mlhighfivefree.ml").isFile());
	}
	
	@Test
	public void severalThemesTakeTheMultiThemeInformationAndJoinTheirPaths() throws Exception {
		// Two .ml files and one .txt under theme/. The pack's title comes from
		// multiThemes_metadata.xml.
		Context context = contextWithAssets("assets/theme/a.ml", "x", "assets/theme/b.ml", "y", "assets/theme/notes.txt", "z",
				"assets/multiThemes_metadata.xml", metadata("Pack", "7"));
		ThemeHandler handler = new ThemeHandler(context);
		handler.handleTheme();
		
		File dir = context.getExternalFilesDir(null);
		assertEquals("Pack", handler.themeInformation.getTitle());
		// Only a.ml and b.ml are joined, with ";"; notes.txt is left out.
		assertEquals(new File(dir, "a.ml") + ";" + new File(dir, "b.ml"), handler.themeFilePath);
		
		// A first copy that fails leaves no leading separator.
		new File(dir, "a.ml").delete();
		// A non-empty directory at a.ml's path keeps the copy from writing a file there; deleting
		// the file alone would not.
		new File(dir, "a.ml/keep").mkdirs();
		handler.handleTheme();
		assertEquals(new File(dir, "b.ml").getAbsolutePath(), handler.themeFilePath);
	}
	
	@Test
	public void aThemeWithoutMetadataIsInvalid() throws Exception {
		// The theme is a zip with no metadata.xml. It gives no information, yet no error text is
		// set.
		ThemeHandler handler = new ThemeHandler(contextWithAssets("assets/theme/broken.ml", new String(zip("readme.txt", "no metadata"), "ISO-8859-1")));
		handler.handleTheme();
		
		assertNull(handler.themeInformation);
		assertNull(handler.errorStr);
	}
	
	@Test
	public void unreadableMetadataGivesNoInformation() throws Exception {
		File notAZip = temp.newFile("plain.ml");
		// An empty file is not a zip, so opening it fails and null comes back.
		assertNull(ThemeFileReader.getThemeInformation(notAZip));
		// "new" is not a number, so parsing fails and null comes back.
		assertNull(ThemeFileReader.getMultiThemeInformation(new ByteArrayInputStream(metadata("Bad", "new").getBytes())));
	}
	
	@Test
	public void anUnusableThemeOrNoStorageShowsWhyAndDisablesInstall() {
		Context app = RuntimeEnvironment.getApplication();
		// A directory at the copy's target path makes the shipped theme's copy fail.
		new File(app.getExternalFilesDir(null), "mlhighfivefree.ml/keep").mkdirs();
		assertInvalid(app.getString(R.string.invalid_theme_desc));
		
		// With storage not mounted, the reason shown changes to storage not being available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
		assertInvalid(app.getString(R.string.msg_sd_not_available));
	}
	
	private static void assertInvalid(String expectedText) {
		Activity activity = Robolectric.buildActivity(ThemeInstallActivity.class).setup().get();
		assertEquals(activity.getString(R.string.invalid_theme_installer), text(activity, R.id.theme_title));
		assertEquals(expectedText, text(activity, R.id.theme_desc));
		// In both cases Install is disabled.
		assertFalse(activity.findViewById(R.id.install_btn).isEnabled());
	}
	
	@Test
	public void installHandsTheThemeToTheLockScreenAppAndHidesTheInstaller() {
		// Version 20 passes the check; 19, in the test below, is refused as too low.
		StartExample.installLockScreenApp(20);
		Activity activity = Robolectric.buildActivity(ThemeInstallActivity.class).setup().get();
		activity.findViewById(R.id.install_btn).performClick();
		
		Intent started = shadowOf(activity).getNextStartedActivity();
		// The install is handed to an explicit component of the lock screen app.
		assertEquals(new ComponentName(ThemeHandler.PACKAGE_NAME_MAGICLOCKER, ThemeHandler.INSTALL_CLASS_LOCALLOCKER), started.getComponent());
		assertEquals(new File(activity.getExternalFilesDir(null), "mlhighfivefree.ml").getAbsolutePath(),
				started.getStringExtra(ThemeHandler.EXTERNAL_INSTALLER_THEME_PATH));
		assertEquals(activity.getPackageName(), started.getStringExtra(ThemeHandler.EXTERNAL_INSTALLER_PACKAGE_NAME));
		// After handing off, the installer disables its own component.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				activity.getPackageManager().getComponentEnabledSetting(activity.getComponentName()));
	}
	
	private AlertDialog pressInstall(Activity activity) {
		activity.findViewById(R.id.install_btn).performClick();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}
	
	@Test
	public void aMissingOrOldLockScreenAppOffersTheMarket() {
		// With no lock screen app installed, the dialog says it is not installed.
		Activity activity = Robolectric.buildActivity(ThemeInstallActivity.class).setup().get();
		AlertDialog dialog = pressInstall(activity);
		assertEquals(activity.getString(R.string.msg_magiclocker_no_install), shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs what the button click posted, so the market intent is
		// started before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=mobi.zalvabex.magiclocker", market.getDataString());
		
		StartExample.installLockScreenApp(19);
		dialog = pressInstall(activity);
		assertEquals(activity.getString(R.string.msg_magiclocker_low_version), shadowOf(dialog).getMessage());
		// The negative button only dismisses the dialog; nothing is started.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
