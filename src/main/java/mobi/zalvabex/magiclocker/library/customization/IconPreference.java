package mobi.zalvabex.magiclocker.library.customization;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.view.View;
import android.widget.ImageView;

import mobi.zalvabex.magiclocker.lib.customization.R;

/**
 * A preference that shows an icon beside its title and summary; setIcon(Drawable) changes it.
 */
public class IconPreference extends Preference {
	
	public IconPreference(Context context, Drawable icon) {
		super(context);
		setLayoutResource(R.layout.icon_preference);
		setIcon(icon);
	}
	
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// The layout set in the constructor must contain this id, or findViewById gives null and
		// the next line throws.
		ImageView imageView = view.findViewById(R.id.shortcuticon);
		imageView.setImageDrawable(getIcon());
	}
}
