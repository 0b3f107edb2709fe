/*
 * Installer screen: on creation it runs ThemeHandler and shows the theme title and description, or
 * an error with the install button disabled. Pressing install checks the installed main app's
 * version against the theme's minimum. It then either offers the store page or starts the main
 * app's settings screen with the theme path and this package name. After that it disables its own
 * component to remove its launcher icon.
 */
package mobi.zalvabex.magiclocker.library.theme;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class ThemeInstallActivity extends Activity implements View.OnClickListener{
	
	private PackageManager packageManager;
	
	private ThemeHandler themeHandler = null;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.installer);
        packageManager = getPackageManager();
  
        themeHandler = new ThemeHandler(this);
        // Runs synchronously on the UI thread, so asset copying finishes before the views are
        // filled.
        themeHandler.handleTheme();
        Button btnInstall = findViewById(R.id.install_btn);
        btnInstall.setOnClickListener(this);
        
        TextView theme_title = findViewById(R.id.theme_title);
        
        TextView theme_desc = findViewById(R.id.theme_desc);
        // The button is disabled whenever this is null, so onClick is reached only with theme
        // information present.
        if (themeHandler.themeInformation != null) {
        	theme_title.setText(themeHandler.themeInformation.getTitle());
        	theme_desc.setText(themeHandler.themeInformation.formatThemeInformation());
        } else {
        	theme_title.setText(R.string.invalid_theme_installer);
        	// The storage error is preferred over the generic invalid-theme text.
        	if (themeHandler.errorStr != null) {
        		theme_desc.setText(themeHandler.errorStr);
        	} else {
        		theme_desc.setText(R.string.invalid_theme_desc);
        	}
        	btnInstall.setEnabled(false);
        }
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    
    @Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shown on every resume, not only the first.
		Toast.makeText(this, R.string.msg_install_this_theme, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onClick(View view) {
		try {
            // Throws NameNotFoundException when the main app is not installed, which the catch
            // below turns into the store dialog.
            PackageInfo pi = packageManager.getPackageInfo(ThemeHandler.PACKAGE_NAME_MAGICLOCKER,PackageManager.GET_ACTIVITIES);
            // For example, versionCode 10 with a minimum of 12 leads to the store dialog.
            if (pi.versionCode < themeHandler.themeInformation.getMinMagicLockerVer()) {
            	ThemeHandler.redirectToMarket(this, getString(R.string.msg_magiclocker_low_version));
            } else {
            	Intent intent = new Intent();
            	intent.setClassName(ThemeHandler.PACKAGE_NAME_MAGICLOCKER,ThemeHandler.INSTALL_CLASS_LOCALLOCKER);
			    intent.putExtra(ThemeHandler.EXTERNAL_INSTALLER_THEME_PATH, themeHandler.themeFilePath);
			    intent.putExtra(ThemeHandler.EXTERNAL_INSTALLER_PACKAGE_NAME, getPackageName());
			    startActivity(intent);
			    // Runs only after the main app has been started.
			    hideInstallerIconFromLauncher();
			    
            }
        } catch (Exception e) {
            e.printStackTrace();
            ThemeHandler.redirectToMarket(this, getString(R.string.msg_magiclocker_no_install));
        }
	}
	
	private void hideInstallerIconFromLauncher() {
		   //Hide launcher icon;
		   ComponentName componentName = new ComponentName(this,getClass());
		   // Passing 0 rather than DONT_KILL_APP lets the system stop this app's process after the
		   // change.
		   packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
	}
}
