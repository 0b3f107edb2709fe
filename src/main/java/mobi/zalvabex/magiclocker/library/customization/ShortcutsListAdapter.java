/*
 * Turns a list of AppShortcutItem entries into chooser rows. Each row shows the entry's icon and
 * label. getView reuses a recycled row when it gets one and inflates shortcuts_list_item only when
 * it does not, then fills the icon and text from the item at that position.
 */
package mobi.zalvabex.magiclocker.library.customization;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mobi.zalvabex.magiclocker.lib.customization.R;

/**
 * The shortcut chooser's rows: each entry's icon and label.
 */
public class ShortcutsListAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	/**
	 * The caller's list is kept as given, not copied here, so getCount and getView read it as it
	 * stands at each call.
	 */
	private List<ThemeCustomizationShortcutsActivity.AppShortcutItem> items;
	
	public ShortcutsListAdapter(Context context, List<ThemeCustomizationShortcutsActivity.AppShortcutItem> items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids stay valid only while the list's order and size do
		// not change.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// Passing the parent with false gives the row the parent's layout params without
			// attaching it; the list view attaches rows itself.
			view = inflater.inflate(R.layout.shortcuts_list_item, parent, false);
		}
		ThemeCustomizationShortcutsActivity.AppShortcutItem item = items.get(position);
		((ImageView) view.findViewById(R.id.shortcut_icon)).setImageDrawable(item.icon);
		((TextView) view.findViewById(R.id.shortcut_text)).setText(item.label);
		return view;
	}
}
