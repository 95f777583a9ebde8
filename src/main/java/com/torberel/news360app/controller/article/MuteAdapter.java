/*
 * Lists tags as rows, each with a name and a checkbox, and keeps each row's checked state in a map
 * keyed by list position instead of in the checkbox views. The constructor starts every position
 * unchecked. markAsChecked and toggleCell change the map. updateRow copies the map's state into a
 * row's views and recolors the name from the current color scheme.
 */
package com.torberel.news360app.controller.article;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.model.entity.profile.theme.Tag;
import com.torberel.news360app.tools.font.FontsManager;
import com.torberel.news360app.utils.ViewColorUtils;

import java.util.List;

public class MuteAdapter extends ArrayAdapter<Tag> {

    /**
     * Layout id inflated for each new row; it must contain views with the ids text and checkbox.
     */
    private int resource;

    LayoutInflater inflater;

    /**
     * Checked state for each position, with keys 0 to size-1; it is the source of truth because
     * row views are reused across positions.
     */
    private SparseArray<Boolean> checkList;

    public MuteAdapter(Context context, int resource, List<Tag> items) {
        super(context, resource, items);
        this.resource = resource;
        inflater = LayoutInflater.from(getContext());

        // Each key is added in ascending order, so a key and its internal index are the same;
        // toggleCell depends on this when it writes by index.
        checkList = new SparseArray<Boolean>();
        for (int i = 0; i < items.size(); i++) {
            checkList.put(i, false);
        }
    }

    public ColorSchemeManager getColorSchemeManager() {
        return ColorSchemeManager.getInstance(getContext());
    }

    protected MainColorScheme getMainColorScheme() {
        return getColorSchemeManager().getApplicationColorScheme().getMainColorScheme();
    }

    /**
     * MuteDialog reads this for each position to build its checked and unchecked tag lists.
     */
    public boolean isChecked(int position) {
        return checkList.get(position);
    }

    /**
     * Only sets the state to true and does not refresh a visible row, so it suits preselecting
     * rows before the list is shown.
     */
    public void markAsChecked(int position) {
        checkList.put(position, true);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MuteRowHolder holder;
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // child views are cached in a holder stored as the view's tag.
        if (convertView == null) {
            convertView = inflater.inflate(resource, null);
            holder = new MuteRowHolder();
            holder.textView = convertView.findViewById(R.id.text);
            holder.checkBox = convertView.findViewById(R.id.checkbox);
            // The checkbox ignores taps so they reach the list item click, where toggleCell flips
            // the stored state.
            holder.checkBox.setClickable(false);
            holder.textView.setTypeface(FontsManager.getInstance(getContext()).getDefaultTypeface(FontsManager.FontStyle.Regular));
            convertView.setTag(holder);
        } else {
            holder = (MuteRowHolder) convertView.getTag();
        }

        // Runs for both new and recycled rows, so a reused view never keeps the text or check mark
        // of its previous position.
        updateRow(position, holder);

        return convertView;
    }

    /**
     * view must be a row built by getView, because its tag is read as the holder.
     */
    public void toggleCell(int position, View view) {
        boolean isCheck = !checkList.get(position);
        // Writes by index, which equals the position key. Example: position 2 holding false
        // becomes true, and the row switches to the checked text color.
        checkList.setValueAt(position, isCheck);

        MuteRowHolder holder = (MuteRowHolder) view.getTag();
        updateRow(position, holder);
    }

    private void updateRow(int position, MuteRowHolder holder) {
        Tag tag = getItem(position);
        // The setters here and below run only when the value differs, which avoids needless view
        // updates.
        if (!holder.textView.getText().equals(tag.getName())) {
            holder.textView.setText(tag.getName());
        }

        boolean isChecked = checkList.get(position);
        if (holder.checkBox.isChecked() != isChecked) {
            holder.checkBox.setChecked(isChecked);
        }

        updateTextViewColor(isChecked, holder.textView);
        ViewColorUtils.updateCheckboxColor(holder.checkBox);
    }

    private void updateTextViewColor(boolean isChecked, TextView textView) {
        int color = isChecked ? getMainColorScheme().getMuteCheckedTextColor() : getMainColorScheme().getMuteUnchechedTextColor();
        textView.setTextColor(color);
    }

    private class MuteRowHolder {
        public TextView textView;
        public AppCompatCheckBox checkBox;
    }

}
