/*
 * Base RecyclerView adapter for the title drop-down menu, where each row is a title whose color
 * marks selection. Subclasses provide titles, the selected state and click handling. This class
 * inflates the rows, colors them and adds extra bottom padding to the last row. After each item
 * click it notifies an optional Listener, so the owner can react, for example by closing the menu.
 */
package com.torberel.news360app.controller.main;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.tools.UIUtils;

public abstract class MainTitleMenuAdapter extends RecyclerView.Adapter {

    protected Context context;
    private Listener listener;

    public MainTitleMenuAdapter(Context context) {
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private Context getContext() {
        return context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(getContext()).inflate(getLayoutRes(i), parent, false);
        // The view type is stored on the holder so onViewHolderCreated overrides can tell row
        // kinds apart.
        MenuViewHolder viewHolder = new MenuViewHolder(view, i);

        onViewHolderCreated(viewHolder);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final MenuViewHolder holder = (MenuViewHolder) viewHolder;

        holder.title.setText(getTitle(position));

        // Selected rows take the accent color; others use getTextColor, which subclasses may
        // override per position.
        final int textColor = isSelected(position) ? ContextCompat.getColor(getContext(), R.color.accent_color) : getTextColor(position);
        holder.title.setTextColor(textColor);

        setAdditionalPaddings(holder, position);

        // onItemClick runs before the Listener, so the subclass has handled the choice before the
        // owner reacts.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick(position);
                if (listener != null) {
                    listener.onAfterClick();
                }
            }
        });
    }

    protected void onViewHolderCreated(MenuViewHolder viewHolder) {
    }

    protected int getLayoutRes(int viewType) {
        return R.layout.main_title_menu_item;
    }

    protected abstract String getTitle(int position);

    protected abstract boolean isSelected(int position);

    protected abstract void onItemClick(final int position);

    public int getTextColor(int position) {
        return getMainColorScheme().getPopupMenuTextColor();
    }

    private void setAdditionalPaddings(MenuViewHolder holder, int position) {
        // 11 dp converted to pixels, given only to the last row: with 5 items, position 4 gets the
        // extra space and positions 0 to 3 get 0.
        int additionalSpace = (int) UIUtils.convertDipToPixels(11);

        // Writing 0 for the other rows matters because holders are recycled; a holder that once
        // showed the last row would otherwise keep its padding.
        int bottomPadding = (position == getItemCount() - 1) ? additionalSpace : 0;

        View content = holder.getContent();
        content.setPadding(
                content.getPaddingLeft(),
                content.getPaddingTop(),
                content.getPaddingRight(),
                bottomPadding
        );
    }

    public ColorSchemeManager getColorSchemeManager() {
        return ColorSchemeManager.getInstance(getContext());
    }

    protected MainColorScheme getMainColorScheme() {
        return getColorSchemeManager().getApplicationColorScheme().getMainColorScheme();
    }


    public static class MenuViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public View content;
        public int viewType;

        public MenuViewHolder(View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;

            content = itemView.findViewById(R.id.content);
            title = (TextView) itemView.findViewById(R.id.title);
        }

        public View getContent() {
            // Layouts without an R.id.content view fall back to padding the title itself.
            return content != null ? content : title;
        }
    }

    public static interface Listener {
        void onAfterClick();
    }
}
