/*
 * Builds, reuses and binds the cells that show a Theme: a name, an optional image with an overlay,
 * a social-network or soccer badge, a description, and subscribe, settings and delete buttons.
 * Cells come from the inherited reuse lookup or are created as image, text, dark-text or AP-text
 * variants according to flags that must be set before creation. Binding stores the Theme under the
 * data-binding tag, or shows a loading state for null, fills only the subviews the cell actually
 * has, then applies the application color scheme. A listener supplies every per-theme decision
 * (subscribed, loved, button visibility, network, large size, local news name) and loads images.
 * It also receives taps, after which the factory re-reads that state and fades the title and
 * overlay alpha. shouldReloadCell lets a caller refresh a cell in place when the bound theme has
 * not meaningfully changed.
 */
package com.torberel.news360app.controller.cellfactory.theme;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.cellfactory.CellFactory;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.theme.ThemeColorScheme;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.model.deprecated.social.SocialManager;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.model.entity.profile.theme.GeoCategory;
import com.torberel.news360app.model.entity.profile.theme.Home;
import com.torberel.news360app.model.entity.profile.theme.Source;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.entity.soccer.SoccerEntity;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.entity.soccer.SoccerSport;
import com.torberel.news360app.model.entity.soccer.SoccerTeam;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.font.FontsManager;
import com.torberel.news360app.ui.span.CustomTypefaceSpan;
import com.torberel.news360app.ui.view.image.AlignedImageView;
import com.torberel.news360app.view.theme.ApTextThemeCell;
import com.torberel.news360app.view.theme.DarkTextThemeCell;
import com.torberel.news360app.view.theme.HomeThemeCell;
import com.torberel.news360app.view.theme.ImageThemeCell;
import com.torberel.news360app.view.theme.TextThemeCell;
import com.torberel.news360app.view.theme.ThemeCell;

public class ThemeCellFactory extends CellFactory {

    /**
     * Variant flags are read only when a new cell is created, so changing them later affects only
     * cells built afterwards; useDarkCells wins over useApCells, and both matter only when
     * useTextCells is true.
     */
    private boolean useTextCells = false;
    private boolean useDarkCells = false;
    private boolean useApCells = false;

    /**
     * Inner padding, in pixels, around a logo drawn on its own background color in bindFrontImage.
     */
    private int logoPadding;

    /**
     * Some paths check this for null, but title size, GeoCategory names, network badges and image
     * loading call it directly, so a listener must be set before a non-null theme is bound.
     */
    ThemeCellFactoryListener listener;

    /**
     * Optional replacements for the Home theme's name and for the soccer sport name; the football
     * title is used only when both title and subtitle are set.
     */
    private String explicitHomeName;
    private String explicitFootballName;
    private String explicitFootballSubtitle;

    public ThemeCellFactory(Context context, int idBy) {
        super(context, idBy);

        // Converts 10 dp to pixels once, so the logo padding has the same physical size on every
        // screen density.
        this.logoPadding = (int) UIUtils.convertDipToPixels(10);
    }

    public View getThemeCell(Theme theme, boolean rounded) {
        // Gets a reused or new cell first, then binds it; a null theme leaves the cell in its
        // loading state.
        View cell = getThemeCell(rounded);
        bindThemeCell(cell, theme);
        return cell;
    }

    public View getThemeLoadingCell(boolean rounded) {
        return getThemeCell(null, rounded);
    }

    public View getHomeCell(Theme theme, boolean rounded) {
        // Uses the dedicated home layout only when the resource flag asks for it, otherwise the
        // regular theme cell; the theme is bound either way.
        return needHomeCell() ? getHomeCell(theme) : getThemeCell(theme, rounded);
    }

    private boolean isHomeCell(Theme theme) {
        // Must match the choice made in getHomeCell(Theme, boolean) so shouldReloadCell can tell
        // whether a cell of the right kind is already on screen.
        return needHomeCell() && theme instanceof Home;
    }

    public boolean needHomeCell() {
        return context.getResources().getBoolean(R.bool.show_home_cell_without_image);
    }

    private View getHomeCell(Theme home) {
        View cell = getHomeCell();
        bindThemeCell(cell, home);
        return cell;
    }

    public View getHomeCell() {
        // Home cells are pooled under their layout id, while regular cells use
        // theme_cell_reuse_id, so the two kinds are never swapped for each other.
        View cell = getReusedCell(R.layout.home_cell);

        if (cell == null) {
            cell = (HomeThemeCell) LayoutInflater.from(context).inflate(R.layout.home_cell, null);
            onViewCreated(cell, R.layout.home_cell);
        }

        return cell;
    }

    public View getThemeCell(boolean rounded) {
        // The rounded flag is applied only when a cell is newly created; a reused cell keeps the
        // rounding it was built with, whatever this call passes.
        View cell = getReusedCell(R.id.theme_cell_reuse_id);

        if (cell == null) {
            ThemeCell themeCell = createThemeCell();
            cell = themeCell;
            themeCell.setRounded(rounded);

            onViewCreated(cell, R.id.theme_cell_reuse_id);
        }

        return cell;
    }

    private ThemeCell createThemeCell() {
        return useTextCells ? createTextCell() : new ImageThemeCell(context);
    }

    private TextThemeCell createTextCell() {
        // Dark takes precedence over AP, and plain text cells are the fallback when neither flag
        // is set.
        return useDarkCells ? new DarkTextThemeCell(context) : useApCells ? new ApTextThemeCell(context) : new TextThemeCell(context);
    }

    public void bindThemeCell(View cell, Theme theme) {
        // The bound theme is kept on the view so later calls (overlay alpha, button refresh,
        // rebind checks) can recover it without the caller passing it again.
        cell.setTag(R.id.tag_data_binding, theme);
        bindHolder((ThemeCell) cell, theme);
    }

    private void bindHolder(final ThemeCell holder, final Theme theme) {
        // A null theme marks a placeholder: it shows the loading state and drops any click
        // listener left from an earlier binding of this reused cell.
        if (theme != null) {
            bindThemeHolder(holder, theme);
        } else {
            holder.setLoadingState(true);
            holder.setOnClickListener(null);
        }

        // Configuration update and colors run for both loaded and loading cells, so a placeholder
        // also picks up the current color scheme.
        holder.updateCellByConfigurationIfNeeded();

        updateThemeCellColors(holder);
    }

    private void bindThemeHolder(ThemeCell holder, Theme theme) {
        holder.setLoadingState(false);
        // Order matters: the title sets the name visibility that bindDescription reads, and button
        // visibility is set before updateSelectionIfNeeded, which treats a hidden subscribe button
        // as unselected.
        bindTitle(holder, theme);

        if (holder.getSoccerImage() != null) {
            bindSoccerImage(holder, theme);
        }

        if (holder.getNetworkImage() != null) {
            bindNetwork(holder, theme);
        }

        bindDescriptionIfNeeded(holder, theme);

        // The image is cleared and its load started before selection runs, so the overlay alpha
        // computed next sees the image without a bitmap and gives 0 unless the theme is subscribed
        // and has no image link.
        bindImageIfNeeded(holder, theme);

        updateButtonsVisibility(holder, theme);

        updateSelectionIfNeeded(holder, theme, false);

        bindButtons(holder, theme);
    }

    private void bindTitle(ThemeCell holder, Theme theme) {
        boolean isSource = theme instanceof Source;
        // A Source whose image is a logo shows the logo in place of its name, but only in cell
        // variants that have an image view.
        boolean isLogo = theme.getImage() != null && theme.getImage().getType() == Image.Type.LOGO;
        boolean logoAsImage = holder.getImage() != null && isSource && isLogo;

        CharSequence name = "";
        if (!logoAsImage) {
            name = getThemeName(theme);
            holder.getName().setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the name's space in the layout; the empty text is
            // still set below so no stale name remains.
            holder.getName().setVisibility(View.INVISIBLE);
        }

        holder.setName(name);

        setCellTextSize(holder, theme);
    }

    private CharSequence getThemeName(Theme theme) {
        CharSequence name = null;
        // Checked in order: explicit home name, the styled football title, then the listener's
        // local-news name; any null result falls back to the theme's own name.
        if (theme instanceof Home && explicitHomeName != null) {
            name = explicitHomeName;
        } else if (theme.getSoccerEntity() instanceof SoccerSport && explicitFootballName != null && explicitFootballSubtitle != null) {
            name = getSoccerSportName();
        } else if (theme instanceof GeoCategory) {
            name = listener.localNewsName(theme);
        }

        return name != null ? name : theme.getName();
    }

    private CharSequence getSoccerSportName() {
        String title = explicitFootballName;
        String subtitle = explicitFootballSubtitle;
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        // The title and subtitle are joined with a line break so the subtitle sits on its own line
        // beneath the title.
        spannableStringBuilder.append(title).append("\n").append(subtitle);

        FontsManager manager = FontsManager.getInstance(context);
        CustomTypefaceSpan customSpan = new CustomTypefaceSpan(manager.getDefaultTypeface(FontsManager.FontStyle.Italic));
        customSpan.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.theme_cell_name_size));

        // The span covers only the subtitle: for an 8-character title and 5-character subtitle the
        // text is 14 long, so italics and the name size apply to positions 9 to 14.
        spannableStringBuilder.setSpan(
                customSpan,
                spannableStringBuilder.length() - subtitle.length(),
                spannableStringBuilder.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        return spannableStringBuilder;
    }

    private void setCellTextSize(ThemeCell holder, Theme theme) {
        // Home themes and themes the listener marks large use the cell's larger home text size.
        if (theme instanceof Home || listener.isThemeLarge(theme)) {
            holder.setNameSizeResource(holder.getHomeTextSizeResource());
        } else {
            holder.setNameSizeResource(holder.getTextSizeResource());
        }
    }

    protected boolean needShowSoccerImage(ThemeCell holder, Theme theme) {
        SoccerEntity soccerEntity = theme.getSoccerEntity();
        // Only leagues and teams get the soccer badge; a soccer sport entity does not.
        boolean isSoccerEntity = soccerEntity instanceof SoccerLeague || soccerEntity instanceof SoccerTeam;

        return holder.getSoccerImage() != null && isSoccerEntity;
    }

    private void bindNetwork(ThemeCell holder, Theme theme) {
        SocialManager.ServiceType type = listener.getThemeNetwork(theme);
        boolean showSoccer = needShowSoccerImage(holder, theme);

        int networkImageResource = 0;
        // The soccer badge takes precedence, so the network icon is hidden whenever a soccer badge
        // is shown.
        boolean showNetwork = type != null && !showSoccer;

        if (showNetwork) {
            networkImageResource = getNetworkResource(holder, type);
        }

        // A zero resource, from an unlisted service type or a cell without that icon, hides the
        // badge just as a missing network does.
        if (networkImageResource != 0) {
            setNetworkImageVisibility(holder, View.VISIBLE);

            holder.getNetworkImage().setImageResource(networkImageResource);
        } else {
            setNetworkImageVisibility(holder, View.INVISIBLE);
        }
    }

    private void setNetworkImageVisibility(ThemeCell holder, int visible) {
        final ImageView networkImage = holder.getNetworkImage();

        // The holder is notified only on a real change, so repeated binds with the same state do
        // not trigger relayout work in the cell.
        if (networkImage.getVisibility() != visible) {
            networkImage.setVisibility(visible);
            holder.onNetworkImageVisibilityChanged();
        }
    }

    private int getNetworkResource(ThemeCell holder, SocialManager.ServiceType type) {
        switch (type) {
            case Facebook:
                return holder.getFacebookImageResource();
            case Twitter:
                return holder.getTwitterImageResource();
            case Google:
                return holder.getGoogleImageResource();
            case Evernote:
                return holder.getEvernoteImageResource();
            default:
                // Zero means no icon and makes bindNetwork hide the network image.
                return 0;
        }
    }

    private void bindSoccerImage(ThemeCell holder, Theme theme) {
        boolean showSoccerImage = needShowSoccerImage(holder, theme);
        setSoccerImageVisibility(holder, showSoccerImage ? View.VISIBLE : View.INVISIBLE);
    }

    private void setSoccerImageVisibility(ThemeCell holder, int visible) {
        final ImageView soccerImage = holder.getSoccerImage();

        // As with the network badge, the holder hears about the change only when visibility
        // actually flips.
        if (soccerImage.getVisibility() != visible) {
            soccerImage.setVisibility(visible);
            holder.onSoccerImageVisibilityChanged();
        }
    }

    private void bindDescriptionIfNeeded(ThemeCell holder, Theme theme) {
        if (holder.getDescription() != null) {
            bindDescription(holder, theme);
        }
    }

    private void bindDescription(ThemeCell holder, Theme theme) {
        // Without a listener the description is always blank.
        boolean isDescriptionVisible = listener != null ? listener.isThemeDescriptionVisible(theme) : false;
        String caption = theme.getCaption();

        boolean isTitleVisible = holder.getName().getVisibility() == View.VISIBLE;

        // Text is cleared rather than hidden, and a caption is shown only beside a visible title,
        // so a logo-only Source never shows a caption.
        if (caption == null || caption.isEmpty() || !isDescriptionVisible || !isTitleVisible) {
            holder.getDescription().setText("");
        } else {
            holder.getDescription().setText(caption);
        }
    }

    public void setSubscribeMargin(int margin, View cell) {
        ThemeCell holder = (ThemeCell) cell;
        // Sets the same value as both the right and top margin of the subscribe button, reusing
        // its current layout params object.
        ViewGroup.MarginLayoutParams itemLayoutParams = (ViewGroup.MarginLayoutParams) holder.getSubscribeButton().getLayoutParams();
        itemLayoutParams.rightMargin = margin;
        itemLayoutParams.topMargin = margin;
    }

    public void updateSelectionIfNeeded(View cell, Theme theme, boolean animated) {
        ThemeCell holder = (ThemeCell) cell;

        // Accepts a View so callers outside the factory can refresh selection; a null cell is
        // ignored.
        if (holder != null) {
            updateSelectionIfNeeded(holder, theme, animated);
        }
    }

    private void updateSelectionIfNeeded(ThemeCell holder, Theme theme, boolean animated) {
        if (holder.getSubscribeButton() != null) {
            updateSelection(holder, theme, animated);
        }
    }

    private void updateSelection(ThemeCell holder, Theme theme, boolean animated) {
        if (listener != null) {
            boolean subscribeButtonVisible = holder.getSubscribeButton().getVisibility() == View.VISIBLE;
            // A hidden subscribe button always reads as unselected and unactivated, whatever the
            // listener reports.
            boolean selected = subscribeButtonVisible && listener.isThemeSubscribed(theme);

            // Each state is written only when it differs, and it is mirrored onto the whole cell
            // so the cell's own drawables follow the button.
            if (holder.getSubscribeButton().isSelected() != selected) {
                holder.getSubscribeButton().setSelected(selected);
                holder.setSelected(selected);
            }

            boolean activated = subscribeButtonVisible && listener.isThemeLoved(theme);

            if (holder.getSubscribeButton().isActivated() != activated) {
                holder.getSubscribeButton().setActivated(activated);
                holder.setActivated(activated);
            }
        }

        // Runs even without a listener, so title and overlay alpha always match the button's
        // current selected state.
        updateAlphaIfNeeded(holder, false, animated);
    }

    private void jumpSubscribeDrawablesToCurrentStateIfNeeded(ThemeCell holder) {
        if (holder.getSubscribeButton() != null) {
            jumpSubscribeDrawablesToCurrentState(holder);
        }
    }

    private void jumpSubscribeDrawablesToCurrentState(ThemeCell holder) {
        // Only a button on screen is jumped, finishing any running drawable state transition at
        // once.
        if (holder.getSubscribeButton().isShown()) {
            holder.getSubscribeButton().jumpDrawablesToCurrentState();
        }
    }

    private void updateAlphaIfNeeded(ThemeCell holder, boolean withImage, final boolean animated) {
        if (holder.getImage() != null) {
            updateAlpha(holder, withImage, animated);
        }
    }

    private void updateAlpha(final ThemeCell holder, boolean withImage, boolean animated) {
        // Any running fade is stopped first so two animations never drive the same alpha values.
        cancelAnimation(holder);

        // Off-screen cells or non-animated calls take final alpha values at once; a false
        // getGlobalVisibleRect means the cell has no visible area.
        if (!animated || !holder.getGlobalVisibleRect(sRect)) {
            holder.getName().setAlpha(getTitleAlpha(holder));
            holder.getImageOverlay().setAlpha(getOverlayAlpha(holder));
            holder.getImage().setAlpha(1.0f);
        } else {
            AnimatorSet animation = new AnimatorSet();
            // A freshly loaded bitmap fades in from 0 alongside the title and overlay.
            if (withImage) {
                ObjectAnimator imageAlpha = ObjectAnimator.ofFloat(holder.getImage(), "alpha", 0.0f, 1.0f);
                animation.play(imageAlpha);
            }
            Animator titleAlpha = getTitleAlphaAnimator(holder);
            animation.play(titleAlpha);
            Animator overlayAlpha = getOverlayAnimator(holder);
            animation.play(overlayAlpha);

            animation.setDuration(300);
            // The animator set is stored on the cell so cancelAnimation, onRecycle and
            // shouldReloadCell can stop it later.
            holder.setTag(R.id.cell_animation, animation);

            animation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // When the fade finishes, cancelAnimation clears the tag and snaps alpha
                    // values to their final state.
                    cancelAnimation(holder);
                }
            });

            animation.start();
        }
    }

    private void cancelAnimation(ThemeCell holder) {
        AnimatorSet animation = (AnimatorSet) holder.getTag(R.id.cell_animation);

        // The tag is cleared before cancelling, so the end listener and the nested updateAlpha
        // find no animation and do not recurse; the values are then set to their targets without
        // animation.
        if (animation != null) {
            holder.setTag(R.id.cell_animation, null);
            animation.cancel();
            updateAlpha(holder, false, false);
        }
    }

    private ObjectAnimator getTitleAlphaAnimator(ThemeCell holder) {
        float titleAlpha = getTitleAlpha(holder);

        // Returns no animator when the title is already at its target alpha.
        return holder.getName().getAlpha() != titleAlpha ? ObjectAnimator.ofFloat(
                holder.getName(),
                "alpha",
                holder.getName().getAlpha(),
                titleAlpha
        ) : null;
    }

    private float getTitleAlpha(ThemeCell holder) {
        // A subscribed theme dims its title to 0.64; otherwise it is fully opaque.
        return holder.getSubscribeButton().isSelected() ? 0.64f : 1.0f;
    }

    private ObjectAnimator getOverlayAnimator(ThemeCell holder) {
        float overlayAlpha = getOverlayAlpha(holder);

        // Returns no animator when the overlay already has its target alpha.
        return holder.getImageOverlay().getAlpha() != overlayAlpha ? ObjectAnimator.ofFloat(
                holder.getImageOverlay(),
                "alpha",
                holder.getImageOverlay().getAlpha(),
                overlayAlpha
        ) : null;
    }

    // Overlay is darker for subscribed themes and lighter for rounded cells showing only an image
    private float getOverlayAlpha(ThemeCell holder) {
        // Loading cells get no overlay at all.
        boolean loaded = holder.getLoadingView().getVisibility() != View.VISIBLE;
        boolean tapped = holder.getSubscribeButton().isSelected();
        boolean hasBitmap = holder.getImage().getDrawable() != null;
        boolean hasTitle = holder.getName().getVisibility() == View.VISIBLE;
        boolean hasTitleOrSquare = !holder.isRounded() || hasTitle;
        // The theme is read back from the cell's binding tag, so a null tag counts as a theme with
        // no image link.
        Theme theme = (Theme) holder.getTag(R.id.tag_data_binding);
        boolean hasImageLink = theme != null && theme.getImage() != null;

        // Examples: subscribed square cell with a bitmap gives 0.4; subscribed rounded cell with
        // no title gives 0.2; unsubscribed rounded cell with a bitmap and no title gives 0.1, or
        // 0.2 with a title; no bitmap gives 0 unless subscribed with no image link.
        if (loaded) {
            return tapped && (hasBitmap || !hasImageLink) ?
                    (hasTitleOrSquare ? 0.4f : 0.2f) : (!hasBitmap ? 0 : (!hasTitleOrSquare ? 0.1f : 0.2f));
        } else {
            return 0;
        }
    }

    private void updateButtonsVisibility(ThemeCell holder, Theme theme) {
        if (listener != null) {
            // A visible delete button forces the subscribe and settings buttons to be hidden,
            // whatever the listener says about them.
            boolean deleteVisible = listener.isThemeDeleteVisible(theme);
            setVisibility(holder.getDeleteButton(), deleteVisible);

            boolean subscribeVisible = !deleteVisible && listener.isThemeSubscribeVisible(theme);
            // setVisibility uses GONE, so hidden buttons take no layout space, and views the cell
            // lacks are skipped.
            setVisibility(holder.getSubscribeButton(), subscribeVisible);

            boolean settingsVisible = !deleteVisible && listener.isThemeSettingsVisible(theme);
            setVisibility(holder.getSettingsButton(), settingsVisible);
        }
    }

    public void updateButtonsVisibility(ThemeCell holder) {
        // Uses the theme stored at bind time, letting callers refresh buttons after the listener's
        // answers change without rebinding.
        Theme theme = (Theme) holder.getTag(R.id.tag_data_binding);

        if (listener != null) {
            updateButtonsVisibility(holder, theme);
        }
    }

    public void updateViewColors(View cell) {
        if (cell instanceof ThemeCell)
            updateThemeCellColors((ThemeCell) cell);
    }

    public void updateThemeCellColors(ThemeCell cell) {
        // The scheme is fetched on every call, so cells pick up a color scheme change the next
        // time they are bound or refreshed.
        ThemeColorScheme colorScheme = getThemeColorScheme();
        updateBackgroundColor(cell.getBackgroundView(), colorScheme.getBackgroundColor());
        updateBackgroundColor(cell.getLoadingView(), colorScheme.getLoadingRowColor());
    }

    private void updateBackgroundColor(View backgroundView, int color) {
        if (backgroundView != null)
            backgroundView.setBackgroundColor(color);
    }

    private ColorSchemeManager getColorSchemeManager() {
        return ColorSchemeManager.getInstance(getContext());
    }

    private ThemeColorScheme getThemeColorScheme() {
        return getColorSchemeManager().getApplicationColorScheme().getThemeColorScheme();
    }

    private void bindImageIfNeeded(ThemeCell holder, Theme theme) {
        if (holder.getImage() != null) {
            bindImage(holder, theme);
        }
    }

    private void bindImage(final ThemeCell holder, final Theme theme) {
        Image image = theme.getImage();

        if (image != null) {
            // The image's hash code tags the view: an equal tag means this image is already shown
            // or loading, so nothing is reloaded.
            final Integer tagHashCode = image.hashCode();
            if (!tagHashCode.equals(holder.getImage().getTag())) {
                holder.getImage().setTag(tagHashCode);

                clearImageView(holder.getImage());

                loadImage(theme, new ImageCompletion() {
                    @Override
                    public void invoke(Bitmap bitmap, Exception e) {
                        // The callback checks the tag again, so a result that arrives after the
                        // cell was rebound to another image or recycled is dropped.
                        if (Integer.valueOf(image.hashCode()).equals(holder.getImage().getTag())) {
                            if (bitmap != null) {
                                setFrontImage(holder, bitmap, image);
                            } else {
                                clearImage(holder);
                                holder.getImage().setBackgroundColor(theme.getDefaultColor());
                                updateAlpha(holder, false, false);
                            }
                        }
                    }
                });
            }
        } else {
            // A theme without an image shows its default color with no overlay.
            clearImage(holder);
            holder.getImage().setBackgroundColor(theme.getDefaultColor());
            holder.getImageOverlay().setAlpha(0);
        }
    }

    private void setFrontImage(ThemeCell holder, Bitmap bitmap, Image image) {
        bindFrontImage(holder, bitmap, image);
        // Only a successful load animates, fading the bitmap in together with the title and
        // overlay.
        updateAlpha(holder, true, true);
    }

    private void bindFrontImage(ThemeCell holder, Bitmap bitmap, Image image) {
        int color = image.getBackground();
        boolean isLogo = image.getType() == Image.Type.LOGO;

        // Logos with a background color are fitted whole inside the padding on that color; all
        // other images fill the view, cropped.
        if (color != 0 && isLogo) {
            holder.getImage().setBackgroundColor(color);
            holder.getImage().setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.getImage().setPadding(logoPadding, logoPadding, logoPadding, logoPadding);
        } else {
            holder.getImage().setBackgroundColor(0);
            holder.getImage().setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.getImage().setPadding(0, 0, 0, 0);
        }

        holder.getImage().setImageBitmap(bitmap);
        // The face rectangles are passed on for the aligned image view's cropping.
        holder.getImage().setRects(image.getFaces());
    }

    private void clearImageView(AlignedImageView imageView) {
        // Restores the defaults that bindFrontImage may have changed for a logo, so a reused view
        // starts plain.
        imageView.setImageDrawable(null);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundColor(0);
        imageView.setPadding(0, 0, 0, 0);
        imageView.setRects(null);
    }

    private void loadImage(Theme theme, ImageCompletion completion) {
        listener.loadImage(theme, completion);
    }

    @Override
    public void onRecycle(View convertView) {
        // Stops fades, clears the image and its tag so any pending load result is ignored, then
        // resets transforms.
        if (convertView instanceof ThemeCell) {
            ThemeCell holder = (ThemeCell) convertView;
            cancelAnimation(holder);
            clearImage(holder);

            resetView(convertView);
        }
    }

    public void resetView(View cell) {
        // Undoes alpha and scale changes that other code may have applied to the whole cell.
        cell.setAlpha(1);
        cell.setScaleY(1);
        cell.setScaleX(1);
    }

    private void clearImage(ThemeCell holder) {
        if (holder != null && holder.getImage() != null) {
            holder.getImage().setAlpha(1);
            // A null tag matches no image hash, so an in-flight load for the old image is dropped
            // when it completes.
            holder.getImage().setTag(null);
            holder.getImageOverlay().setAlpha(0);
            clearImageView(holder.getImage());
        }
    }

    void setVisibility(View view, boolean visible) {
        if (view != null)
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void bindButtons(ThemeCell holder, Theme theme) {
        // Click listeners are attached on every bind because they capture the current theme.
        bindSubscribeButtonIfNeeded(holder, theme);
        bindSettingsButtonIfNeeded(holder, theme);
        bindDeleteButtonIfNeeded(holder, theme);

        bindClick(holder, theme);
        bindLongClickIfNeeded(holder, theme);
    }

    private void bindSubscribeButtonIfNeeded(ThemeCell holder, Theme theme) {
        if (holder.getSubscribeButton() != null) {
            bindSubscribeButton(holder, theme);
        }
    }

    private void bindSubscribeButton(final ThemeCell holder, final Theme theme) {
        holder.getSubscribeButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The factory calls the listener first, then re-reads subscribed and loved state
                // and animates the change.
                if (listener != null) {
                    listener.onThemeSubscribeClick(theme);
                    updateSelection(holder, theme, true);
                }
            }
        });
    }

    private void bindSettingsButtonIfNeeded(ThemeCell holder, Theme theme) {
        if (holder.getSettingsButton() != null) {
            bindSettingsButton(holder, theme);
        }
    }

    private void bindSettingsButton(ThemeCell holder, final Theme theme) {
        holder.getSettingsButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The gear spins before the listener is told, so the spin starts even if the
                    // listener opens another screen.
                    animateSettingsButton(view);
                    listener.onThemeSettingsClick(theme);
                }
            }
        });
    }

    private void bindDeleteButtonIfNeeded(ThemeCell holder, Theme theme) {
        if (holder.getDeleteButton() != null) {
            bindDeleteButton(holder, theme);
        }
    }

    private void bindDeleteButton(ThemeCell holder, final Theme theme) {
        holder.getDeleteButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onThemeDeleteClick(theme);
                }
            }
        });
    }

    private void bindClick(final ThemeCell holder, final Theme theme) {
        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Settles the subscribe drawables before the listener acts, then animates the
                    // selection that results from the tap.
                    jumpSubscribeDrawablesToCurrentStateIfNeeded(holder);
                    listener.onThemeClick(theme);
                    updateSelectionIfNeeded(holder, theme, true);
                }
            }
        });
    }

    private void bindLongClickIfNeeded(ThemeCell holder, Theme theme) {
        // The long-click listener is attached only when the listener accepts long clicks for this
        // theme.
        if (listener != null && listener.canHandleLongClick(theme)) {
            bindLongClick(holder, theme);
        }
    }

    private void bindLongClick(ThemeCell holder, final Theme theme) {
        holder.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (listener != null) {
                    listener.onThemeLongClick(theme);
                }
                // The event is always consumed, so a long press never also fires the normal click.
                return true;
            }
        });
    }

    private void animateSettingsButton(View view) {
        // One full turn in 500 ms, slowing toward the end.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", 0, 360);
        animator.setDuration(500);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    /**
     * Returns true when the caller must get a different cell; false means this cell was updated in
     * place.
     */
    public boolean shouldReloadCell(View cell, Theme theme) {
        if (isHomeCell(theme)) {
            // A home theme needs reloading only if the current cell is not a home cell.
            return !(cell instanceof HomeThemeCell);
        } else if (isLoadingView(cell)) {
            // A loading placeholder is filled in place with the arriving theme and never needs
            // reloading.
            if (theme != null) {
                bindThemeCell(cell, theme);
            }

            return false;
        } else if (theme != null && !needRebindTheme(cell, theme)) {
            ThemeCell holder = (ThemeCell) cell;
            // For an unchanged theme only running fades are stopped and selection and
            // configuration are refreshed, skipping the image reload.
            cancelAnimation(holder);
            updateSelectionIfNeeded(cell, theme, false);
            holder.updateCellByConfigurationIfNeeded();

            return false;
        }

        return true;
    }

    private boolean needRebindTheme(View cell, Theme theme) {
        return needRebindTheme((Theme) cell.getTag(R.id.tag_data_binding), theme);
    }

    public boolean needRebindTheme(Theme cachedTheme, Theme theme) {
        // Rebinds when the themes differ by equals, the image or name changed, or the theme is a
        // GeoCategory, which always rebinds.
        boolean equals = theme.equals(cachedTheme);
        boolean imageChanged = isImageChanged(theme.getImage(), cachedTheme.getImage());
        boolean nameChanged = isNameChanged(getThemeName(theme), getThemeName(cachedTheme));
        boolean isGeoCategory = theme instanceof GeoCategory;

        return !equals || imageChanged || nameChanged || isGeoCategory;
    }

    private boolean isImageChanged(Image newImage, Image oldImage) {
        // Two null images count as unchanged; a null on one side only counts as changed.
        boolean imagesAreNull = oldImage == null && newImage == null;
        boolean imagesAreEqual = oldImage != null && newImage != null && oldImage.equals(newImage);

        return !imagesAreNull && !imagesAreEqual;
    }

    private boolean isNameChanged(CharSequence firstName, CharSequence secondName) {
        // A null name on either side is never reported as a change.
        boolean isNullName = firstName == null || secondName == null;
        boolean namesAreEqual = firstName != null && firstName.equals(secondName);

        return !isNullName && !namesAreEqual;
    }

    public boolean isLoadingView(View cell) {
        View loadingView = ((ThemeCell) cell).getLoadingView();
        // A cell counts as loading while its loading view is visible; a cell without a loading
        // view never does.
        return loadingView != null && loadingView.getVisibility() == View.VISIBLE;
    }

    public void setListener(ThemeCellFactoryListener listener) {
        this.listener = listener;
    }

    public void setUseTextCells(boolean useTextCells) {
        this.useTextCells = useTextCells;
    }

    public void setUseApCells(boolean apUseCells) {
        this.useApCells = apUseCells;
    }

    public boolean isUseTextCells() {
        return useTextCells;
    }

    public void setUseDarkCells(boolean darkThemeCells) {
        this.useDarkCells = darkThemeCells;
    }

    public void setExplicitHomeName(String name) {
        // An empty name leaves the earlier value in place.
        if (!name.isEmpty()) {
            explicitHomeName = name;
        }
    }

    public void setExplicitFootballTitle(String name) {
        if (!name.isEmpty()) {
            explicitFootballName = name;
        }
    }

    public void setExplicitFootballSubtitle(String subtitle) {
        if (!subtitle.isEmpty()) {
            explicitFootballSubtitle = subtitle;
        }
    }

    /**
     * Callbacks through which the host supplies all per-theme state and image loading, and
     * receives clicks.
     */
    public interface ThemeCellFactoryListener {
        void onThemeClick(Theme theme);

        void onThemeLongClick(Theme theme);

        void onThemeSettingsClick(Theme theme);

        void onThemeSubscribeClick(Theme theme);

        void onThemeDeleteClick(Theme theme);

        /**
         * The completion should be invoked with a bitmap, or with null to show the theme's default
         * color.
         */
        void loadImage(Theme theme, ImageCompletion completion);

        boolean isThemeSubscribed(Theme theme);

        boolean isThemeLoved(Theme theme);

        boolean isThemeSubscribeVisible(Theme theme);

        boolean isThemeSettingsVisible(Theme theme);

        boolean isThemeDeleteVisible(Theme theme);

        boolean canHandleLongClick(Theme theme);

        SocialManager.ServiceType getThemeNetwork(Theme theme);

        boolean isThemeDescriptionVisible(Theme theme);

        boolean isThemeLarge(Theme theme);

        String localNewsName(Theme theme);
    }

    @Override
    public void loadNewsImage(NewsImage newsImage) {

    }
}
