/*
 * Supplies a RecyclerView with up to three header rows (progress, social, hint), then one row per
 * theme, then an optional loading row. Positions come from three flags, hideProgressHeader,
 * hideSocialHeader and needLoadingCell, plus the theme list. The same position arithmetic is used
 * by getItemCount, getItemViewType and getThemeIndex, so a change to one must be matched in the
 * others. Theme rows are created and bound through the shared ThemeCellFactory, and header colors
 * are read from the application color scheme at bind time. Social button state is not stored here:
 * each bind asks the listener, and each click is sent back to it.
 */
package com.torberel.news360app.controller.intro;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.cellfactory.theme.ThemeCellFactory;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.model.deprecated.social.SocialManager;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.tools.Constants;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.font.FontsManager;
import com.torberel.news360app.utils.ViewColorUtils;
import com.torberel.news360app.view.theme.ThemeCell;

import java.util.ArrayList;
import java.util.List;

public class IntroAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes, returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    protected static final int PROGRESS_HEADER_CELL_TYPE = 0;
    protected static final int SOCIAL_HEADER_CELL_TYPE = 1;
    protected static final int HINT_HEADER_CELL_TYPE = 2;
    protected static final int LOADING_CELL_TYPE = 3;
    protected static final int THEME_CELL_TYPE = 4;

    private ThemeCellFactory cellFactory;

    private Context context;
    private List<Theme> themes;
    /**
     * With these defaults and no themes, the adapter shows two rows: the social header at 0 and
     * the hint header at 1.
     */
    private boolean needLoadingCell = false;
    private boolean hideProgressHeader = true;
    private boolean hideSocialHeader = false;

    /**
     * May be null; every use checks for that, so with no listener the social buttons are never
     * updated and clicks are ignored.
     */
    public PersonalizedIntroAdapterListener listener;

    public IntroAdapter(Context context, ThemeCellFactory cellFactory) {
        this.context = context;
        themes = new ArrayList<>();

        this.cellFactory = cellFactory;
    }

    public void setListener(PersonalizedIntroAdapterListener listener) {
        this.listener = listener;
    }

    public void setNeedLoadingCell(boolean needLoadingCell) {
        this.needLoadingCell = needLoadingCell;
    }

    public boolean needLoadingCell() {
        return needLoadingCell;
    }

    /**
     * Keeps the given list rather than copying it, so later changes to that list change
     * getItemCount; this setter sends no change notification.
     */
    public void setThemes(List<Theme> themes) {
        this.themes = themes;
    }

    public void setHideProgressHeader(boolean hideProgressHeader) {
        this.hideProgressHeader = hideProgressHeader;
    }

    public boolean needHideProgressHeader() {
        return hideProgressHeader;
    }

    public void setHideSocialHeader(boolean hideSocialHeader) {
        this.hideSocialHeader = hideSocialHeader;
    }

    public List<Theme> getThemes() {
        return themes;
    }

    public ThemeCellFactory getCellFactory() {
        return cellFactory;
    }

    @Override
    public int getItemCount() {
        // Example: both headers shown (3 header rows), 5 themes and a loading cell gives 3 + 5 + 1
        // = 9 rows, with the loading cell at position 8.
        return getHeadersCount() + themes.size() + (needLoadingCell ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run top to bottom and the first match wins. With both optional headers
        // hidden, getSocialIndex is -1, the hint header takes position 0 and themes start at 1.
        // Because the loading check comes before the theme default, a loading cell with an empty
        // theme list sits at position getHeadersCount().
        return isProgressHeader(position) ? PROGRESS_HEADER_CELL_TYPE :
                isSocialHeader(position) ? SOCIAL_HEADER_CELL_TYPE :
                        isHintHeader(position) ? HINT_HEADER_CELL_TYPE :
                                isLoadingCell(position) ? LOADING_CELL_TYPE :
                                        THEME_CELL_TYPE;
    }

    private boolean isProgressHeader(int position) {
        return !hideProgressHeader && position == 0;
    }

    private boolean isSocialHeader(int position) {
        return position == getSocialIndex();
    }

    public int getSocialIndex() {
        // -1 matches no real position, so isSocialHeader is false for every row when the social
        // header is hidden; otherwise it sits right after the progress header, if that is shown.
        return !hideSocialHeader ? (hideProgressHeader ? 0 : 1) : -1;
    }

    private boolean isHintHeader(int position) {
        // The hint index equals the number of optional headers shown before it, so it is 0, 1 or
        // 2.
        return position == (!hideProgressHeader ? 1 : 0) + (!hideSocialHeader ? 1 : 0);
    }

    private boolean isLoadingCell(int position) {
        return needLoadingCell && position == getItemCount() - 1;
    }

    public int getHeadersCount() {
        // The constant 1 counts the hint header, which is always present.
        return (!hideProgressHeader ? 1 : 0) + 1 + (!hideSocialHeader ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int type) {
        RecyclerView.ViewHolder viewHolder;

        if (type == PROGRESS_HEADER_CELL_TYPE) {
            View view = LayoutInflater.from(context).inflate(R.layout.personalized_intro_progress_header, parent, false);
            viewHolder = new ProgressHeaderHolder(view);
        } else if (type == SOCIAL_HEADER_CELL_TYPE) {
            View view = LayoutInflater.from(context).inflate(R.layout.personalized_intro_social_header, parent, false);
            SocialHeaderHolder socialHeaderHolder = new SocialHeaderHolder(view);
            // Click listeners are attached once, at creation; they read the listener field when
            // clicked, so a listener set later still receives clicks.
            bindSocialButtonListeners(socialHeaderHolder);
            updateSocialButtonLoaders(socialHeaderHolder);

            viewHolder = socialHeaderHolder;
        } else if (type == HINT_HEADER_CELL_TYPE) {
            View view = LayoutInflater.from(context).inflate(R.layout.personalized_intro_hint_header, parent, false);
            viewHolder = new HintHeaderHolder(view);
        } else if (type == LOADING_CELL_TYPE) {
            View view = LayoutInflater.from(context).inflate(R.layout.personalized_intro_loading_cell, parent, false);
            viewHolder = new LoadingHolder(view);

            // In image mode the loading cell gets the same size as the theme cells; in text mode
            // it keeps the layout parameters from inflation.
            if (!isTextCells()) {
                setCellSize(view);
            }
        } else {
            viewHolder = createThemeViewHolder();
            // Theme cells get their size, margins and click behaviour once, at creation; binding
            // only changes their content.
            prepareThemeCell(viewHolder.itemView);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = holder.getItemViewType();

        if (viewType == PROGRESS_HEADER_CELL_TYPE) {
            ProgressHeaderHolder progressHolder = (ProgressHeaderHolder) holder;
            updateProgressHeaderColors(progressHolder);
        } else if (viewType == THEME_CELL_TYPE) {
            // Example: with three header rows, position 4 maps to themes index 1.
            int index = getThemeIndex(position);
            Theme theme = themes.get(index);
            cellFactory.bindThemeCell(holder.itemView, theme);
        } else if (viewType == SOCIAL_HEADER_CELL_TYPE) {
            SocialHeaderHolder headerHolder = (SocialHeaderHolder) holder;
            bindSocialHeader(headerHolder);
        } else if (viewType == HINT_HEADER_CELL_TYPE) {
            HintHeaderHolder hintHolder = (HintHeaderHolder) holder;
            updateHintColors(hintHolder);
        } else if (viewType == LOADING_CELL_TYPE) {
            LoadingHolder loadingHolder = (LoadingHolder) holder;
            updateLoadingColors(loadingHolder);
        }
    }

    private void bindSocialHeader(SocialHeaderHolder holder) {
        bindSocialButtons(holder);
        updateSocialHeaderColors(holder);
        updateSocialButtonMargins(holder);
    }

    public void bindSocialButtons(SocialHeaderHolder headerHolder) {
        updateSocialButton(headerHolder, SocialManager.ServiceType.Facebook);
        updateSocialButton(headerHolder, SocialManager.ServiceType.Twitter);
        updateSocialButton(headerHolder, SocialManager.ServiceType.Google);
        updateSocialButton(headerHolder, SocialManager.ServiceType.Evernote);
    }

    private void updateSocialButton(SocialHeaderHolder headerHolder, SocialManager.ServiceType type) {
        if (listener != null) {
            boolean connecting = listener.isSocialButtonConnecting(type);
            boolean connected = listener.isSocialButtonConnected(type);

            // Connecting is checked first, so a service reported as both connecting and connected
            // shows its loader.
            if (connecting)
                headerHolder.setLoading(type);
            else if (connected)
                headerHolder.setConnected(type);
            else
                headerHolder.resetView(type);
        }
    }

    private void updateSocialButtonMargins(SocialHeaderHolder headerHolder) {
        Resources res = context.getResources();
        // Only the second, third and fourth buttons get a left margin, which spaces them from the
        // button before; the first button is left unchanged.
        int margin = res.getDimensionPixelSize(R.dimen.intro_social_buttons_margin);

        updateSocialButtonMarginLeft(headerHolder.twitterButton, margin);
        updateSocialButtonMarginLeft(headerHolder.googleButton, margin);
        updateSocialButtonMarginLeft(headerHolder.evernoteButton, margin);
    }

    private void updateSocialButtonMarginLeft(View view, int margin) {
        ViewGroup.MarginLayoutParams layout = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layout.leftMargin = margin;
    }

    private void bindSocialButtonListeners(SocialHeaderHolder socialHeaderHolder) {
        bindSocialButtonListener(socialHeaderHolder.facebookButton, SocialManager.ServiceType.Facebook);
        bindSocialButtonListener(socialHeaderHolder.twitterButton, SocialManager.ServiceType.Twitter);
        bindSocialButtonListener(socialHeaderHolder.googleButton, SocialManager.ServiceType.Google);
        bindSocialButtonListener(socialHeaderHolder.evernoteButton, SocialManager.ServiceType.Evernote);
    }

    private void updateSocialButtonLoaders(SocialHeaderHolder headerHolder) {
        // Loader colors come from a fixed resource and are set once, at holder creation, not on
        // each bind.
        int color = ContextCompat.getColor(headerHolder.rootView.getContext(), R.color.social_loader);

        ViewColorUtils.updateProgressBarColor(headerHolder.twitterLoader, color);
        ViewColorUtils.updateProgressBarColor(headerHolder.facebookLoader, color);
        ViewColorUtils.updateProgressBarColor(headerHolder.evernoteLoader, color);
        ViewColorUtils.updateProgressBarColor(headerHolder.googleLoader, color);
    }

    private void bindSocialButtonListener(View button, final SocialManager.ServiceType serviceType) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSocialButtonPressed(serviceType);
                }
            }
        });
    }

    private void updateProgressHeaderColors(ProgressHeaderHolder headerHolder) {
        int textColor = getMainColorScheme().getExplorerTextColor();
        headerHolder.title.setTextColor(textColor);
    }

    private void updateSocialHeaderColors(SocialHeaderHolder headerHolder) {
        int textColor = getMainColorScheme().getExplorerTextColor();

        headerHolder.title.setTextColor(textColor);
        headerHolder.subtitle.setTextColor(textColor);
    }

    private void updateHintColors(HintHeaderHolder hintHolder) {
        int textColor = getMainColorScheme().getExplorerTextColor();
        hintHolder.title.setTextColor(textColor);
        hintHolder.setLoveDrawable(getMainColorScheme().getExplorerLoveDrawable());
    }

    private void updateLoadingColors(LoadingHolder loadingHolder) {
        ViewColorUtils.updateProgressBarColor(loadingHolder.progressBar);
    }

    private ColorSchemeManager getColorSchemeManager() {
        return ColorSchemeManager.getInstance(context);
    }

    private MainColorScheme getMainColorScheme() {
        return getColorSchemeManager().getApplicationColorScheme().getMainColorScheme();
    }

    private int getThemeIndex(int position) {
        return position - getHeadersCount();
    }

    public void setUseDarkCells(boolean useDarkCells) {
        cellFactory.setUseDarkCells(useDarkCells);
    }

    private ThemeHolder createThemeViewHolder() {
        // The cast is needed because refreshForeground in prepareThemeCell works on a ThemeCell.
        ThemeCell cell = (ThemeCell) cellFactory.getThemeCell(true);
        return new ThemeHolder(cell);
    }

    private void prepareThemeCell(View cell) {
        // setCellSize replaces the layout parameters, so it must run before setCellMargins, which
        // edits them; in the other order the margins would be lost. RecyclerView.LayoutParams is a
        // MarginLayoutParams, so that cast holds.
        setCellSize(cell);
        setCellMargins(cell);
        cell.setClickable(true);
        cell.setFocusable(true);

        refreshForeground((ThemeCell) cell);
    }

    private void refreshForeground(ThemeCell themeCell) {
        // Re-set the foreground drawable so it is laid out and drawn again.
        Drawable drawable = themeCell.getForeground();
        themeCell.setForeground(null);
        themeCell.setForeground(drawable);
    }

    private boolean isTextCells() {
        return cellFactory.isUseTextCells();
    }

    private void setCellMargins(View view) {
        // Text and image cells use different margin resources; the chosen value is applied to all
        // four sides.
        int marginRes = isTextCells() ? R.dimen.intro_text_cell_margin :
                R.dimen.intro_image_cell_margin;

        Resources resources = view.getResources();
        int margin = resources.getDimensionPixelSize(marginRes);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(margin, margin, margin, margin);
    }

    private void setCellSize(View view) {
        if (isTextCells()) {
            setTextCellSize(view);
        } else {
            setImageCellSize(view);
        }
    }

    private void setTextCellSize(View view) {
        // Text cells wrap their content in both directions.
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(new RecyclerView.LayoutParams(width, height));
    }

    private void setImageCellSize(View view) {
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Image cells fill the row width and are 164 dp tall, converted to pixels for the current
        // screen.
        int height = (int) UIUtils.convertDipToPixels(164);
        view.setLayoutParams(new RecyclerView.LayoutParams(width, height));
    }

    // region Holders

    public class LoadingHolder extends RecyclerView.ViewHolder {

        /**
         * Colored on every bind through updateLoadingColors.
         */
        public ProgressBar progressBar;

        public LoadingHolder(View itemView) {
            super(itemView);

            progressBar = (ProgressBar) itemView.findViewById(R.id.loader);
        }
    }

    public class ThemeHolder extends RecyclerView.ViewHolder {

        public View root;

        public ThemeHolder(View itemView) {
            super(itemView);

            // Looked up by id inside the cell; may be null if the cell has no view with that id.
            root = itemView.findViewById(R.id.root);
        }
    }

    public static class ProgressHeaderHolder extends RecyclerView.ViewHolder {

        public TextView title;

        public ProgressHeaderHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.title);

            applyTypeface();
        }

        private void applyTypeface() {
            // The title uses the italic default typeface; its color is set later, on bind.
            Typeface typeface = FontsManager.getInstance(itemView.getContext()).getDefaultTypeface(FontsManager.FontStyle.Italic);
            title.setTypeface(typeface);
        }
    }

    /**
     * Holds the views of the social header: a button and a loader for each of the four service
     * types. The three private state methods combine loader visibility, selection and enabled
     * state.
     */
    public static class SocialHeaderHolder extends RecyclerView.ViewHolder {

        public View rootView;

        public TextView title;
        public TextView subtitle;

        public View facebookButton;
        public ProgressBar facebookLoader;

        public View twitterButton;
        public ProgressBar twitterLoader;

        public View googleButton;
        public ProgressBar googleLoader;

        public View evernoteButton;
        public ProgressBar evernoteLoader;

        public SocialHeaderHolder(View itemView) {
            super(itemView);

            rootView = itemView;

            title = (TextView) itemView.findViewById(R.id.title);
            subtitle = (TextView) itemView.findViewById(R.id.subtitle);

            facebookButton = itemView.findViewById(R.id.facebook_button);
            facebookLoader = (ProgressBar) itemView.findViewById(R.id.facebook_loader);

            twitterButton = itemView.findViewById(R.id.twitter_button);
            twitterLoader = (ProgressBar) itemView.findViewById(R.id.twitter_loader);

            googleButton = itemView.findViewById(R.id.google_button);
            googleLoader = (ProgressBar) itemView.findViewById(R.id.google_loader);

            evernoteButton = itemView.findViewById(R.id.evernote_button);
            evernoteLoader = (ProgressBar) itemView.findViewById(R.id.evernote_loader);

            initialize();
        }

        /**
         * Idle state: loader hidden, button unselected and enabled so it can be pressed.
         */
        private void resetView(SocialManager.ServiceType type) {
            setLoaderVisibility(type, false);
            setViewSelected(type, false);
            setViewEnabled(type, true);
        }

        /**
         * Connecting state: loader shown over a selected button, still enabled.
         */
        private void setLoading(SocialManager.ServiceType type) {
            setLoaderVisibility(type, true);
            setViewSelected(type, true);
            setViewEnabled(type, true);
        }

        /**
         * Connected state: no loader, and the button is disabled so it cannot be pressed again.
         */
        private void setConnected(SocialManager.ServiceType type) {
            setLoaderVisibility(type, false);
            setViewSelected(type, false);
            setViewEnabled(type, false);
        }

        private void setLoaderVisibility(SocialManager.ServiceType type, boolean isVisible) {
            // INVISIBLE rather than GONE keeps the loader's space, so the button row does not
            // shift when a loader appears.
            int visibility = isVisible ? View.VISIBLE : View.INVISIBLE;
            View loader = getLoaderView(type);
            loader.setVisibility(visibility);
        }

        private void setViewSelected(SocialManager.ServiceType type, boolean isSelected) {
            View button = getButtonView(type);
            button.setSelected(isSelected);
        }

        private void setViewEnabled(SocialManager.ServiceType type, boolean isEnabled) {
            View button = getButtonView(type);
            button.setEnabled(isEnabled);
        }

        /**
         * Only the four handled service types map to a view; any other value returns null.
         */
        private View getButtonView(SocialManager.ServiceType type) {
            View buttonView = null;
            switch (type) {
                case Facebook:
                    buttonView = facebookButton;
                    break;
                case Twitter:
                    buttonView = twitterButton;
                    break;
                case Google:
                    buttonView = googleButton;
                    break;
                case Evernote:
                    buttonView = evernoteButton;
            }
            return buttonView;
        }

        private View getLoaderView(SocialManager.ServiceType type) {
            View loaderView = null;
            switch (type) {
                case Facebook:
                    loaderView = facebookLoader;
                    break;
                case Twitter:
                    loaderView = twitterLoader;
                    break;
                case Google:
                    loaderView = googleLoader;
                    break;
                case Evernote:
                    loaderView = evernoteLoader;
            }
            return loaderView;
        }

        private void initialize() {
            applyTypeface();
            hideEvernoteIfNeeded();
        }

        private void applyTypeface() {
            TextView titleText = (TextView) rootView.findViewById(R.id.title);
            TextView subtitleText = (TextView) rootView.findViewById(R.id.subtitle);

            Typeface typeface = FontsManager.getInstance(rootView.getContext()).getDefaultTypeface();
            titleText.setTypeface(typeface);
            subtitleText.setTypeface(typeface);
        }

        private void hideEvernoteIfNeeded() {
            Resources res = rootView.getContext().getResources();
            // When the resource flag is false the Evernote button is set to GONE and takes no
            // space; its loader is not hidden here.
            int visibility = res.getBoolean(R.bool.evernote_enabled) ? View.VISIBLE : View.GONE;
            evernoteButton.setVisibility(visibility);
        }
    }

    public static class HintHeaderHolder extends RecyclerView.ViewHolder {

        public View rootView;

        public TextView title;

        public HintHeaderHolder(View itemView) {
            super(itemView);

            rootView = itemView;
            title = (TextView) itemView.findViewById(R.id.title);

            initialize();
        }

        private void initialize() {
            applyTypeface();
        }

        private void applyTypeface() {
            TextView titleText = (TextView) rootView.findViewById(R.id.title);
            Typeface typeface = FontsManager.getInstance(rootView.getContext()).getDefaultTypeface();
            titleText.setTypeface(typeface);
        }

        /**
         * Appends " -" to the title and covers the final dash with an image span, so the icon
         * draws in its place. Example: a 10-character title gives a 12-character string, and the
         * span covers index 11 to 12.
         */
        private void setLoveDrawable(Drawable loveDrawable) {
            TextView title = (TextView) rootView.findViewById(R.id.title);

            String titleString = title.getResources().getString(R.string.personalized_intro_hint_header_title);
            Drawable drawable = applyInsetIfNeeded(loveDrawable);

            SpannableStringBuilder sb = new SpannableStringBuilder();
            sb.append(titleString).append(" -");

            int start = sb.length() - 1;
            int end = sb.length();
            sb.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), start, end, 0);

            title.setText(sb);
        }

        /**
         * An ImageSpan needs explicit bounds. When Constants.SUPPORT_LOLLIPOP is false, a 6 dp
         * bottom inset is added and the height grows by the same amount, which lifts the icon
         * above the bottom alignment line. Example: at 2 pixels per dp the inset is 12 px, so a 24
         * px icon gets bounds 36 px tall.
         */
        private Drawable applyInsetIfNeeded(Drawable drawable) {
            int height = drawable.getIntrinsicHeight();

            if (!Constants.SUPPORT_LOLLIPOP) {
                int dip = 6;
                int insetPx = (int) UIUtils.convertDipToPixels(dip);
                height += insetPx;
                drawable = new InsetDrawable(drawable, 0, 0, 0, insetPx);
            }

            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), height);
            return drawable;
        }
    }

    // endregion

    // region Listener

    public interface PersonalizedIntroAdapterListener {

        /**
         * Asked on every social header bind; true shows the loader for that service.
         */
        boolean isSocialButtonConnecting(SocialManager.ServiceType type);

        /**
         * Consulted only when the service is not connecting; true disables its button.
         */
        boolean isSocialButtonConnected(SocialManager.ServiceType type);

        /**
         * Called when a social button is clicked; disabled buttons do not deliver clicks.
         */
        void onSocialButtonPressed(SocialManager.ServiceType type);
    }

    // endregion
}
