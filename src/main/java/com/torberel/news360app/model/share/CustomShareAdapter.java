/*
 * Feeds a list of share providers into a list view. Each row is inflated from share_dialog_row and
 * its label is styled once with the default regular typeface and the dialog text colour of the
 * current main colour scheme. The row is then bound to the provider's icon and label on every
 * call. The list is kept by reference, not copied, so later changes to it show up in getCount and
 * getView.
 */
package com.torberel.news360app.model.share;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.tools.font.FontsManager;

import java.util.List;

/**
 * Adapter for the list of share activities
 */
public class CustomShareAdapter extends BaseAdapter {

	private final Context context;
	private final List<ShareProvider> activities;

	public CustomShareAdapter(Context context, List<ShareProvider> activities) {
		this.context = context;
		this.activities = activities;
	}

	@Override
	public int getCount() {
		return this.activities.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end give null instead of throwing; a negative position still
		// reaches List.get.
		if (position < this.getCount())
			return this.activities.get(position);

		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Styling is applied only when a row is first inflated; a recycled row keeps the typeface
		// and colour it got then and only receives the new icon and label.
		if (convertView == null) {
			convertView = View.inflate(this.context, R.layout.share_dialog_row, null);

            initUI(convertView);
		}

		ShareProvider provider = this.activities.get(position);
		ImageView img = (ImageView) convertView.findViewById(R.id.img_share);
		TextView title = (TextView) convertView.findViewById(R.id.txt_share);

		img.setImageDrawable(provider.getIcon());
		title.setText(provider.getLabel());

		return convertView;
	}

    private void initUI(View convertView) {
        TextView text = (TextView) convertView.findViewById(R.id.txt_share);
        text.setTypeface(FontsManager.getInstance(convertView.getContext()).getDefaultTypeface(FontsManager.FontStyle.Regular));
        text.setTextColor(getMainColorScheme().getDialogTextColor());
    }

    private MainColorScheme getMainColorScheme() {
        return ColorSchemeManager.getInstance(context).getApplicationColorScheme().getMainColorScheme();
    }

}
