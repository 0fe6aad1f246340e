/*
 * Backs a list of share targets: each row shows the name from the values array and the icon from
 * the icons array at the same position. Rows come from the share menu item layout. The two arrays
 * are matched by index, so icons must be at least as long as values.
 */
package com.ixvotec.articles;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvatix.sellinam.R;

public class ArticlesShareListAdapter extends ArrayAdapter<String> {
    Drawable icons[];
    String apps[];

    private final Context context;
    private final String[] values;

    /**
     * The row count comes from values alone, through the superclass.
     */
    public ArticlesShareListAdapter(Context context, String[] values, Drawable[] icons) {
        super(context, R.layout.share_menu_item, values);
        this.context = context;
        this.values = values;

        this.icons = icons;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;

        // A recycled row passed in by the list is reused. Only a fresh row is inflated, and it is
        // inflated without a parent.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            row = inflater.inflate(R.layout.share_menu_item, null);
        }

        TextView shareAppName = row.findViewById(R.id.menu_share_title);
        ImageView shareAppIcon = row.findViewById(R.id.menu_share_icon);

        String appName = values[position];
        Drawable appIcon = icons[position];

        shareAppName.setText(appName);
        shareAppIcon.setImageDrawable(appIcon);

        return row;
    }

}
