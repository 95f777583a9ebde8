/*
 * Wraps one activity found by a PackageManager intent query, together with the intent used to find
 * it, as a share target. Label and icon are loaded once in the constructor, and the icon also
 * seeds a per-size cache that getIcon(int) fills with scaled copies. The share id is the
 * activity's package name, so several activities from one package report the same id.
 */
package com.torberel.news360app.model.share;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.torberel.news360app.controller.application.GApp;

public class ExternalShareProvider implements ShareProvider {

    public final ResolveInfo resolveInfo;
    public final Intent intent;

    private final String label;
    private final Drawable icon;
	/**
	 * Cache keyed by pixel size; the original icon sits under its intrinsic width.
	 */
	private final SparseArray<Drawable> icons = new SparseArray<Drawable>();

	public ExternalShareProvider(ResolveInfo resolveInfo, Intent intent) {
        this.resolveInfo = resolveInfo;
		this.intent = intent;

        // A null ResolveInfo leaves label and icon null, and getShareId then returns null.
        if (resolveInfo != null) {
            PackageManager pm = GApp.instance.getApplicationContext().getPackageManager();

            String label = resolveInfo.loadLabel(pm).toString();
            if (label == null)
                label = getActivityName(resolveInfo);

            this.label = label;

            this.icon = resolveInfo.loadIcon(pm);
        } else {
            this.label = null;
            this.icon = null;
        }

		if (icon != null) {
			this.icons.put(this.icon.getIntrinsicWidth(), this.icon);
		}
	}

	private String getActivityName(ResolveInfo resolveInfo) {
		PackageManager pm = GApp.instance.getApplicationContext()
				.getPackageManager();

		String result = null;

		if (resolveInfo.activityInfo.applicationInfo != null) {
			result = resolveInfo.activityInfo.applicationInfo.loadLabel(pm)
					.toString();
		}

		return result;
	}

    @Override
    public String getShareId() {
        return resolveInfo != null ? resolveInfo.activityInfo.packageName : null;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public Drawable getIcon() {
        return icon;
    }

	/**
	 * Returns the cached icon for size if present; otherwise scales a bitmap icon to size by size
	 * pixels with filtering and caches it. With a 96 px icon, getIcon(96) gives the original and
	 * getIcon(48) builds and stores a 48 by 48 copy. For a non-bitmap icon only its intrinsic
	 * width is found; other sizes give null.
	 */
	public Drawable getIcon(int size) {
		Drawable result = this.icons.get(size);
		
		if (result == null && this.icon instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable)this.icon).getBitmap();
			
			result = new BitmapDrawable(Bitmap.createScaledBitmap(bitmap, 
					size, size, true));
			
			this.icons.put(size, result);
		}
		
		return result;
	}

    @Override
    public boolean isTellFriends() {
        // Entries from the SEND query count as tell-friends; those from the VIEW query, or with no
        // intent, do not.
        return intent != null && !"android.intent.action.VIEW".equals(intent.getAction());
    }
}
