/*
 * Copies the theme packages bundled in this app's "theme" asset folder (names ending ".ml") to the
 * app's external files directory and keeps the result in public fields for the caller to read
 * after handleTheme returns. With several themes, the copied paths are joined by ";" and the theme
 * information comes from a separate metadata asset. With one theme, the information is read from
 * the copied file itself. copyTheme and copy do the per-file work, and a static helper shows a
 * dialog that offers the store page.
 */
package mobi.zalvabex.magiclocker.library.theme;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ThemeHandler {
		
	/**
	 * Opened with ACTION_VIEW by the positive button of redirectToMarket.
	 */
	private static String MARKET_URL = "market://details?id=mobi.zalvabex.magiclocker";
	public static String PACKAGE_NAME_MAGICLOCKER="mobi.zalvabex.magiclocker";
	public static String INSTALL_CLASS_LOCALLOCKER="mobi.zalvabex.magiclocker.view.Setting";

	/**
	 * Intent extra keys that the installer activity uses when it launches the main app.
	 */
	public static String  EXTERNAL_INSTALLER_THEME_PATH = "mobi.zalvabex.magiclocker.extra_installer_theme_path";
	public static String EXTERNAL_INSTALLER_PACKAGE_NAME="mobi.zalvabex.magiclocker.extra_installer_package_name";
	
	private static String ASSET_THEME_PATH="theme";
	private static String MULTI_THEMES_METADATA="multiThemes_metadata.xml";
	
	/**
	 * Null until handleTheme finds at least one theme and reads its information; the caller treats
	 * null as an invalid installer.
	 */
	public ThemeInstallInformation themeInformation = null;
	/**
	 * Either one absolute path or several joined by ";", for example "/x/a.ml;/x/b.ml".
	 */
	public String themeFilePath = null;
	
	/**
	 * Set only when external storage is unavailable; other failures only print a stack trace.
	 */
	public String errorStr = null;
	
	private Context context = null;
	
	public ThemeHandler (Context context) {
		this.context = context;
	}
	
	public void handleTheme() {
		try {
			// Only names ending in ".ml" count, so a folder holding "a.ml" and "readme.txt" takes
			// the single-theme branch.
			String[] allThemes = context.getResources().getAssets().list(ASSET_THEME_PATH);
			List<String> themeNames = new ArrayList<String>();
			for (String theme : allThemes) {
				if (theme.endsWith(".ml")) {
					themeNames.add(theme);
				}
			}
			if (themeNames.size() > 1) {
				InputStream multiThemeMetadata = context.getResources().getAssets().open(MULTI_THEMES_METADATA);
				if (multiThemeMetadata == null) {
					throw new IllegalArgumentException("Please put a multiThemes_metadata.xml file into asset folder. And provide those contents like the theme metadata.xml.");
				}
				// Read from the metadata rather than the copied files, so this is set even if
				// every copy below fails.
				themeInformation  = ThemeFileReader.getMultiThemeInformation(multiThemeMetadata);
				if (themeInformation == null) {
					throw new IllegalArgumentException("Can't read multiThemes_metadata.xml file content");
				}
				StringBuffer sb = new StringBuffer();
				for (int i = 0;i<(themeNames.size()); ++i) {
					File outputThemeFile = copyTheme(themeNames.get(i));
					if (outputThemeFile != null) {
						// A separator goes only between paths, so a failed first copy leaves no
						// leading ";".
						if (sb.length() != 0) {
							sb.append(";");
						}
						sb.append(outputThemeFile.getAbsolutePath());
					}
				}
				// Becomes an empty string when no copy succeeds.
				this.themeFilePath = sb.toString();
			//Only one theme
			} else if (themeNames.size() == 1) {
				File outputThemeFile = copyTheme(themeNames.get(0));
				if (outputThemeFile != null) {
					this.themeFilePath = outputThemeFile.getAbsolutePath();
					themeInformation = ThemeFileReader.getThemeInformation(outputThemeFile);
				}
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the copied file, or null when the asset can't be opened, storage is missing or the
	 * write fails.
	 */
	private File copyTheme(String theme) {
		InputStream themeInputStream = null;
		try {
			themeInputStream = context.getAssets().open(ASSET_THEME_PATH + "/"+theme);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		// getExternalFilesDir returns null when shared storage is not currently available.
		File externalFilePath = context.getExternalFilesDir(null);
		if (externalFilePath == null) {
			//Unable to write file to SDCARD;
			errorStr = context.getString(R.string.msg_sd_not_available);
			return null;
		}
		File outputThemeFile = new File(externalFilePath,theme);
		//Overwrite the target file;
		if (outputThemeFile.exists()) {
			outputThemeFile.delete();
		}
		OutputStream os = null;
		
		try {
			try {
				os = new FileOutputStream(outputThemeFile);
				copy(themeInputStream,os);
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		} finally {
			if (themeInputStream != null) {
				try {
					themeInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return outputThemeFile;
	}
	
	/**
	 * Reads in 1024-byte chunks until read returns a non-positive count; 2500 bytes go out as
	 * 1024, 1024 and 452. The caller closes the streams.
	 */
	private void copy(InputStream in,OutputStream os) throws IOException {
		byte[] buffer = new byte[1024];
		int len;
		
		while (true) {
			len = in.read(buffer);
			if (len > 0) {
				os.write(buffer,0,len);
			} else {
				break;
			}
		}
	}
	
    /**
     * Any dialog button dismisses the dialog first; only Download then opens the store page, and
     * the dialog can also be cancelled with Back.
     */
    public static void redirectToMarket(final Activity activity,String msg){
    	AlertDialog dlg = new AlertDialog.Builder(activity)
        .setTitle(R.string.app_name)
        .setIcon(R.drawable.icon)
        .setMessage(msg)
        .setPositiveButton(R.string.download, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_VIEW);
		    	intent.setData(Uri.parse(MARKET_URL));
				activity.startActivity(intent);
			}})
        .setNegativeButton(R.string.cancel,  new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}})
       .setCancelable(true)
       .create();
       dlg.show();

    }
}
