/*
 * Backs the share and feedback dialogs: each row shows the label at its position next to the icon
 * at the same index. Labels and icons arrive as separate arrays that callers fill in step, so
 * icons must be at least as long as values or getView throws ArrayIndexOutOfBoundsException.
 */
package com.ixvotec.settings;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvatix.sellinam.R;

public class AboutActivityShareListAdapter extends ArrayAdapter<String> {
	private final Context context;
	private final String[] values;
	Drawable[] icons;
	String[] apps;

	public AboutActivityShareListAdapter(Context context, String[] values, Drawable[] icons) {
		super(context, R.layout.share_menu_item, values);
		this.context = context;
		this.values = values;
		this.icons = icons;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; only a missing row is inflated, without a parent, from
		// the layout the superclass was given.
		if (convertView == null){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.share_menu_item, null);
		}
		TextView txtTitle = convertView.findViewById(R.id.menu_share_title);
		ImageView imgIcon = convertView.findViewById(R.id.menu_share_icon);

		String title = values[position];
		Drawable icon = icons[position];

		txtTitle.setText(title);
		imgIcon.setImageDrawable(icon);
		return convertView;
	}
}
