/*
 * Builds, reuses and binds the cells of a headline feed, in both list and grid modes: headline
 * cards with a long-press action panel, loading placeholders, error screens, advertisement slots
 * and action promo cards with their soccer, topic and account views. Each builder asks the base
 * factory for a reused view by layout id, inflates one and attaches a view holder only on a miss,
 * then binds data and colors onto the holder. State travels on view tags (the holder, the bound
 * headline or card, the cell type and a running image fade), and the shouldReload checks read
 * these tags to decide whether a cell can be refreshed in place. User actions and data access such
 * as saved and liked state, image loading and navigation go to the HeadlineCellFactoryListener,
 * and callbacks generally skip the call when no listener is set. The list mode flag, set before
 * cells are built, selects holder classes, title sizes, action panel shapes and pager behaviour.
 */
package com.torberel.news360app.controller.cellfactory.headline;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.application.SettingsManager;
import com.torberel.news360app.controller.cellfactory.CellFactory;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoAddTopicsViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoConnectAccountsViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoCreateAccountViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoEditionViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoGridAddTopicsViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoGridCompetitionViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoGridConnectAccountsViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoGridCreateAccountViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoGridEditionViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoGridIntroViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoGridSavedViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoGridSoccerMatchViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoGridSoccerWidgetViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoGridTutorialViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoGridWelcomeViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoIntroViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoListAddTopicsViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoListCompetitionViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoListConnectAccountsViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoListCreateAccountViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoListEditionViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoListIntroViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoListSavedViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoListSoccerMatchViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoListSoccerWidgetViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoListWelcomeViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoPaginationViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoSavedViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoSoccerHintViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoSoccerIntroViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoSoccerMatchViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoSoccerScheduleViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoSoccerWidgetViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoWelcomeViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.SoccerMatchCellViewHolder;
import com.torberel.news360app.controller.cellfactory.theme.ThemeCellFactory;
import com.torberel.news360app.controller.cellfactory.theme.ThemeCellFactoryListenerAdapter;
import com.torberel.news360app.controller.colorscheme.ApplicationColorScheme;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.article.ArticleColorScheme;
import com.torberel.news360app.controller.colorscheme.headline.HeadlineColorScheme;
import com.torberel.news360app.controller.headline.AdvertisementHolder;
import com.torberel.news360app.controller.headline.gridstrategy.HeadlinesGridStrategy;
import com.torberel.news360app.controller.headline.gridstrategy.SavedGridStrategy;
import com.torberel.news360app.controller.helper.ProfileHelper;
import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.deprecated.model.actionpromo.ActionPromoCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.AddTopicsCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.BaseSoccerWidgetCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.ConnectAccountsCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.EditionsCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.SavedCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.SoccerMatchCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.SoccerScheduleCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.SoccerWidgetCard;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.model.deprecated.social.Service;
import com.torberel.news360app.model.deprecated.social.SocialManager;
import com.torberel.news360app.model.deprecated.storage.AppStorage;
import com.torberel.news360app.model.entity.Edition;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.entity.profile.theme.Tag;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.model.headline.builder.HeadlineLayoutPage;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.model.loader.ImageBinder;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.statistics.N360StatisticsDispatcher;
import com.torberel.news360app.tools.DateTools;
import com.torberel.news360app.tools.DeviceManager;
import com.torberel.news360app.tools.Size;
import com.torberel.news360app.tools.StringUtil;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.font.FontsManager;
import com.torberel.news360app.ui.drawable.GradientPaintDrawable;
import com.torberel.news360app.ui.span.CustomTypefaceSpan;
import com.torberel.news360app.utils.ViewColorUtils;
import com.torberel.news360app.view.error.ConnectionErrorView;
import com.torberel.news360app.view.error.EmptyErrorView;
import com.torberel.news360app.view.error.ErrorView;
import com.torberel.news360app.view.error.ServerErrorView;
import com.torberel.news360app.view.error.UnauthorizedSavedEmptyErrorView;
import com.torberel.news360app.view.headline.ActionPanel;
import com.torberel.news360app.view.pageindicator.PageIndicatorView;
import com.torberel.news360app.view.viewpager.SizeTrackingViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements ImageBinder.Listener so the edition image binder and the soccer match binder can send
 * their image requests back through loadImage and loadNewsImage to the listener.
 */
public class HeadlineCellFactory extends CellFactory implements ImageBinder.Listener {

    /**
     * Duration in milliseconds of each action button pop, of the action container fade and of each
     * half of the error view cross-fade; the 100 ms stagger between action buttons is added on top
     * of it.
     */
    public static final int ACTION_ANIMATION_DURATION = 150;
    /**
     * Receiver of user actions and data requests; while it is null most handlers do nothing and
     * new cells are inflated without a parent.
     */
    private HeadlineCellFactoryListener listener;
    private ProfileHelper profileHelper;
    /**
     * Binds the edition image in updateEditionsCellState; it is created with this factory as its
     * listener, so its loads go through loadImage.
     */
    private ImageBinder imageBinder = new ImageBinder(this);
    /**
     * When set, new holders use list classes, titles use fixed dip sizes, tags depend on a
     * resource flag, the action panel shape follows setListActionPanel, soccer pagers accept
     * swipes and grid-only remeasuring is skipped. A holder keeps the class chosen when it was
     * created.
     */
    private boolean isListMode;

    /**
     * Passes the context and the final inflation height to the base factory, then prepares the
     * profile helper that the add topics cards use to read and toggle theme subscriptions.
     */
    public HeadlineCellFactory(Context context, int finalInflationViewHeight) {
        super(context, finalInflationViewHeight);
        initProfileHelper();
    }

    public void setListMode(boolean listMode) {
        isListMode = listMode;
    }

    public boolean isListMode() {
        return isListMode;
    }

    /**
     * The helper needs a context and a statistics place from its listener; the place reported here
     * marks theme toggles as coming from action promo cards.
     */
    private void initProfileHelper() {
        profileHelper = new ProfileHelper();
        profileHelper.setListener(new ProfileHelper.ListenerAdapter() {
            @Override
            public Context getContext() {
                return HeadlineCellFactory.this.getContext();
            }

            @Override
            public N360Statistics.ThemePlace getStatisticsPlace() {
                return N360Statistics.ThemePlace.ThemePlaceActionPromo;
            }
        });
    }

    /**
     * Inflating against the listener's parent lets the layout's own root layout params take
     * effect; without a listener the view is inflated with no parent.
     */
    private View inflateWithParent(int layoutId) {
        return inflate(layoutId, listener != null ? listener.getParent() : null);
    }

    @Override
    public void onRecycle(View cell) {
        // Loading cells carry no cell type tag, so they stop at the null check and need no
        // cleanup; headline and advertisement cells release their per-bind state, and any other
        // type is left as it is.
        HeadlineLayoutPage.CellType cellType = (HeadlineLayoutPage.CellType) cell.getTag(R.id.headline_grid_cell_type);
        if (cellType == null) {
            return;
        }

        if (HeadlineLayoutPage.isHeadlineCellType(cellType)) {
            onHeadlineCellRecycle(cell);
        } else if (HeadlineLayoutPage.isAdvertisementCellType(cellType)) {
            onAdvertisementCellRecycle(cell);
        }
    }

    /**
     * Resets a headline cell for reuse: the image alpha returns to 1 without animation, cancelling
     * a running fade-in, the action panel is hidden without its exit animation, and the image
     * bitmap and image tag are cleared so the next bind starts from an empty picture.
     */
    private void onHeadlineCellRecycle(View cell) {
        HeadlineViewHolder holder = (HeadlineViewHolder) cell.getTag(R.id.cell_holder);

        updateCellAlpha(holder, false);
        holder.actionContainer.setVisibility(View.INVISIBLE);

        if (holder.image != null) {
            holder.image.setImageDrawable(null);
            holder.image.setTag(null);
        }
    }

    /**
     * Releases the ad view from this holder on recycle, so the cell holds no ad until
     * bindAdvertisementHolder attaches one again.
     */
    private void onAdvertisementCellRecycle(View cell) {
        AdvertisementViewHolder holder = (AdvertisementViewHolder) cell.getTag(R.id.cell_holder);
        holder.detachPublisherAdView();
    }

    /**
     * Tolerates null views, such as a layout without an image overlay, and skips the write when
     * the alpha already matches.
     */
    private void setViewAlpha(View view, float alpha) {
        if (view != null && view.getAlpha() != alpha) {
            view.setAlpha(alpha);
        }
    }

    public ProfileHolder getProfileHolder() {
        return GApp.getProfileHolder(context);
    }

    public Profile getProfile() {
        return getProfileHolder().getProfile();
    }

    // region cell inflation
    public int getLoadingCellLayoutId(Size size, HeadlineLayoutPage.CellType cellType) {
        // A cell one unit wide always gets the plain loading layout; wider cells go through the
        // tablet rules. For example a 1x2 Large cell gets headline_loading_cell, while a 2x2 Large
        // cell gets the vertical loading layout.
        return size.getWidth() == 1
                ? R.layout.headline_loading_cell
                : getTabletLoadingLayoutId(size, cellType);
    }

    private int getTabletLoadingLayoutId(Size size, HeadlineLayoutPage.CellType cellType) {
        // Only two shapes get special layouts: height 3 with LargeHorizontal and height 2 with
        // Large. A 2x3 LargeHorizontal cell gets the horizontal layout, while a 2x3 Large cell
        // matches neither rule and falls back to the plain one.
        return size.getHeight() == 3 && cellType == HeadlineLayoutPage.CellType.LargeHorizontal
                ? R.layout.headline_loading_horizontal_cell
                : (size.getHeight() == 2 && cellType == HeadlineLayoutPage.CellType.Large
                    ? R.layout.headline_loading_vertical_cell
                    : R.layout.headline_loading_cell);
    }

    /**
     * Binds a holder obtained from getListHolder. The headline is stored on the root so the
     * long-press panel and getHolderHeadline can find it later, and the image container is shown
     * or removed before the content bind. Unlike getHeadlineCell, size is passed as null, so the
     * listener's setImageParams receives no size for list cells.
     */
    public View bindListHolder(HeadlineViewHolder holder, Headline headline, HeadlineLayoutPage.CellType cellType) {
        holder.root.setTag(R.id.tag_data_binding, headline);
        boolean showImage = !isTextOnlyHeadline(headline);
        updateListImageVisible(holder, showImage);
        bindHeadlineViewHolder(holder, headline, cellType, null);
        bindActionPanelListenersIfNeeded(holder, headline);
        updateHeadlineViewColors(holder);
        updateHeadlineViewLightly(holder, headline, cellType);
        return holder.root;
    }

    protected void updateViewVisibility(View view, int visibility) {
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /**
     * In list mode the image sits in its own container, the image view's parent, and text-only
     * headlines remove that whole container with GONE so the title gets the freed width; the title
     * is marked for relayout only when the visibility actually changes, since only then does its
     * available width change.
     */
    protected void updateListImageVisible(HeadlineViewHolder holder, boolean visible) {
        View parentContainer = (View) holder.image.getParent();
        int visibility = visible ? View.VISIBLE : View.GONE;
        if (visibility != parentContainer.getVisibility()) {
            updateViewVisibility(parentContainer, visibility);
            forceLayoutTitle(holder);
        }
    }

    /**
     * Grid path: picks the layout from cell type, size and the text-only rule, takes a reused or
     * new holder, binds content and action buttons, then tags the cell type. That tag is what
     * onRecycle, isLoadingCell and the action panel stub listener later read, and the colors and
     * light update run after it is set.
     */
    public View getHeadlineCell(HeadlineLayoutPage.CellType cellType, Size size, Headline headline) {
        int layoutId = getHeadlineLayoutId(cellType, size, headline);
        HeadlineViewHolder holder = getHeadlineViewHolder(layoutId, headline);

        bindHeadlineViewHolder(holder, headline, cellType, size);
        bindActionPanelListenersIfNeeded(holder, headline);

        holder.root.setTag(R.id.headline_grid_cell_type, cellType);

        updateHeadlineViewColors(holder);
        updateHeadlineViewLightly(holder, headline, cellType);
        return holder.root;
    }

    /**
     * The part of binding cheap enough to repeat on a kept cell: action panel shape and saved or
     * liked state, any configuration-driven layout change inside the holder, and the title size.
     * shouldReloadHeadlineCell calls it directly for cells that stay bound to the same headline.
     */
    private void updateHeadlineViewLightly(HeadlineViewHolder holder, Headline headline, HeadlineLayoutPage.CellType cellType) {
        updateHeadlineActionPanel(holder, headline, cellType);
        holder.updateLayoutByConfigurationIfNeeded();
        applyTitleSize(holder, cellType);
    }

    private void applyTitleSize(HeadlineViewHolder holder, HeadlineLayoutPage.CellType cellType) {
        // Both size sources already return pixels, so COMPLEX_UNIT_PX keeps setTextSize from
        // scaling the value a second time.
        float titleSize = getCellTitleSize(holder, cellType);
        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
    }

    protected float getCellTitleSize(HeadlineViewHolder holder, HeadlineLayoutPage.CellType cellType) {
        // List mode sizes by cell type and ignores the holder; grid mode ignores the cell type and
        // reads the density setting and screen size from the title's context.
        return isListMode()
                ? getHeadlineListTitleSize(cellType)
                : getHeadlineGridTitleSize(holder.title.getContext());
    }

    private float getHeadlineListTitleSize(HeadlineLayoutPage.CellType cellType) {
        // Large list cells use 18dp and every other type 16dp, converted to pixels; at a screen
        // density of 2 that gives 36px and 32px.
        return UIUtils.convertDipToPixels(isLargeCell(cellType) ? 18 : 16);
    }

    public static float getHeadlineGridTitleSize(Context context) {
        // Only low content density together with a large screen layout picks the low-density
        // dimension; small, normal and xlarge screens, or any other density setting, use the
        // regular title size.
        SettingsManager.ContentDensityMode contentDensityMode = SettingsManager.getInstance(context).getContentDensityMode();
        int screenLayoutSizeParam = UIUtils.getScreenLayoutSizeParam(context);

        boolean isLowContentDensity = contentDensityMode == SettingsManager.ContentDensityMode.LOW;
        boolean isLargeScreen = screenLayoutSizeParam == Configuration.SCREENLAYOUT_SIZE_LARGE;

        int titleSizeId = isLowContentDensity && isLargeScreen
                ? R.dimen.headline_cell_title_low_density_textsize
                : R.dimen.headline_cell_title_textsize;
        return context.getResources().getDimensionPixelSize(titleSizeId);
    }

    public HeadlineViewHolder getListHolder(HeadlineLayoutPage.CellType cellType) {
        // Returns a holder with no headline bound: getHeadlineViewHolder stores a null data tag
        // until bindListHolder sets one. The cell type tag is set here because bindListHolder does
        // not set it.
        int layoutId = getHeadlineListLayoutId(cellType);
        HeadlineViewHolder holder = getHeadlineViewHolder(layoutId, null);
        holder.root.setTag(R.id.headline_grid_cell_type, cellType);
        return holder;
    }

    protected int getHeadlineListLayoutId(HeadlineLayoutPage.CellType cellType) {
        return isLargeCell(cellType)
                ? R.layout.headline_list_cell_large
                : R.layout.headline_list_cell;
    }

    private boolean isLargeCell(HeadlineLayoutPage.CellType cellType) {
        return cellType == HeadlineLayoutPage.CellType.Large;
    }

    private HeadlineViewHolder getHeadlineViewHolder(int layoutId, Headline headline) {
        // On a cache hit the holder is read back from the cell's tag; on a miss the cell is
        // inflated, its text views get hardware layers once, and the holder is stored on the root
        // for later hits and for the update methods that take only a root. Either way the action
        // panel starts hidden and the data tag is replaced, so a reused cell does not open with
        // the previous headline's panel or binding.
        View cell = getReusedCell(layoutId);

        final HeadlineViewHolder holder = cell != null
                ? (HeadlineViewHolder) cell.getTag(R.id.cell_holder)
                : new HeadlineViewHolder(inflateWithParent(layoutId));

        if (cell == null) {
            applyHardwareLayer(holder);
            holder.root.setTag(R.id.cell_holder, holder);
        }

        holder.actionContainer.setVisibility(View.INVISIBLE);
        holder.root.setTag(R.id.tag_data_binding, headline);
        return holder;
    }
    // endregion

    // region data binding
    private boolean canShowTags() {
        // Tags always show in grid mode; list mode asks the show_tags_in_list resource flag, which
        // can vary with resource qualifiers.
        return !isListMode || canShowTagsInList();
    }

    private boolean canShowTagsInList() {
        Resources resources = getContext().getResources();
        return resources.getBoolean(R.bool.show_tags_in_list);
    }

    public Headline getHolderHeadline(HeadlineViewHolder holder) {
        return (Headline) holder.root.getTag(R.id.tag_data_binding);
    }

    private void applyHardwareLayer(HeadlineViewHolder holder) {
        // Hardware layers are set once, when a cell is first inflated; textContainer exists only
        // in some layouts, while textLayer is used without a check and must be present in every
        // headline layout.
        if(holder.textContainer != null){
            holder.textContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        holder.textLayer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    /// region actionpanel
    private void updateHeadlineActionPanel(HeadlineViewHolder holder, Headline headline, HeadlineLayoutPage.CellType cellType){
        // Nothing to update until the action panel stub has been inflated by a first long press;
        // the stub listener applies the shape itself at that moment.
        if(holder.actionPanel != null){
            updateActionPanelType(holder, cellType);
            updateActionPanelStates(holder, headline);
        }
    }

    private void updateActionPanelType(HeadlineViewHolder holder, HeadlineLayoutPage.CellType cellType) {
        // List mode decides only by whether the cell is Large; grid mode decides by cell type,
        // screen layout size and orientation.
        if(isListMode){
            setListActionPanel(holder, cellType);
        } else {
            updateActionPanelForCellType(holder, cellType);
        }
    }

    private void setListActionPanel(HeadlineViewHolder holder, HeadlineLayoutPage.CellType cellType) {
        // Large list cells get the cube panel with buttons sized to their content; other list
        // cells get the line panel with square buttons of 32dp plus the button padding on both
        // sides. At density 2 with a padding of 8px that is 64 + 16 = 80px.
        int size;
        if(cellType == HeadlineLayoutPage.CellType.Large){
            setCubeActionPanel(holder);
            size = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            setLongActionPanel(holder);
            float offset = UIUtils.convertDipToPixels(32);
            Resources resources = getContext().getResources();
            int padding = resources.getDimensionPixelOffset(R.dimen.action_panel_button_padding);
            size = (int)offset + padding*2;
        }
        setActionPanelButtonSize(holder, size);
    }

    private void setActionPanelButtonSize(HeadlineViewHolder holder, int size){
        // Applies one size to all four action buttons; WRAP_CONTENT lets each button take its
        // content size.
        View[] actionViews = new View[]{holder.save, holder.like, holder.dislike, holder.share};
        for(View view : actionViews){
            setViewSize(view, size);
        }
    }

    private void setViewSize(View button, int size){
        // The measured-width check skips a relayout when the button already has the requested
        // size; WRAP_CONTENT is negative and never equals a measured width, so a wrap request
        // always writes the params again.
        if(button.getMeasuredWidth() != size){
            ViewGroup.LayoutParams params = button.getLayoutParams();
            params.height = size;
            params.width = size;
            button.requestLayout();
        }
    }

    private FrameLayout.LayoutParams getActionLayout(int size) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
        lp.gravity = Gravity.CENTER;
        return lp;
    }

    private void updateActionPanelForCellType(HeadlineViewHolder holder, HeadlineLayoutPage.CellType cellType) {
        // The Large case breaks only inside its if: on a normal-size screen in portrait it gets
        // the phone cube panel, otherwise it falls through to the line panel like the other large
        // variants. Normal and any type not listed get the plain cube panel.
        switch (cellType){
            case Large:
                if(UIUtils.isNormalLayout(context) && !UIUtils.isLandscape(holder.root.getContext())){
                    setPhoneCubeActionPanel(holder);
                    break;
                }
            case LargeTextHorizontal:
            case LargeTextVertical:
            case LargeHorizontal:
            case LargeVertical:
            case LargeText:
                setLongActionPanel(holder);
                break;
            default:
                setCubeActionPanel(holder);
        }
    }

    private void setPhoneCubeActionPanel(HeadlineViewHolder holder) {
        // Phone cube variant: shows the top action container and backs the panel with the gradient
        // from getLongActionsOverlayDrawable instead of a flat color.
        holder.actionPanel.setType(ActionPanel.Type.CUBE);
        holder.topActionContainerView.setVisibility(View.VISIBLE);
        holder.actionContainer.setBackgroundDrawable(getLongActionsOverlayDrawable());
    }

    private void setCubeActionPanel(HeadlineViewHolder holder) {
        // Cube panel with the top container removed, on the flat, nearly opaque panel color.
        holder.actionPanel.setType(ActionPanel.Type.CUBE);
        holder.topActionContainerView.setVisibility(View.GONE);
        holder.actionContainer.setBackgroundColor(getActionPanelColor());
    }

    private void setLongActionPanel(HeadlineViewHolder holder) {
        // Line panel; it also removes the top container, so the top row shown by the phone cube
        // variant does not remain on a reused cell.
        holder.actionPanel.setType(ActionPanel.Type.LINE);
        updateViewVisibility(holder.topActionContainerView, View.GONE);
        holder.actionContainer.setBackgroundColor(getActionPanelColor());
    }

    private int getActionPanelColor() {
        // The base overlay color with alpha 244 of 255, about 96 percent opaque.
        int color = ContextCompat.getColor(getContext(), R.color.action_panel_overlay_base);
        return ColorUtils.setAlphaComponent(color, 244);
    }

    public Drawable getLongActionsOverlayDrawable() {
        // Three stops of the same base color: alpha 194 at the start, 183 at the midpoint and 0 at
        // the end, so the overlay is densest at its first edge and fully transparent at its last.
        int baseColor = ContextCompat.getColor(getContext(), R.color.action_panel_overlay_base);
        int gradientTransparent = ColorUtils.setAlphaComponent(baseColor, 0);
        int semiTransparent = ColorUtils.setAlphaComponent(baseColor, 183);
        int gradientBlackTransparent = ColorUtils.setAlphaComponent(baseColor, 194);

        int[] colors = new int[]{gradientBlackTransparent, semiTransparent, gradientTransparent};
        float[] positions = new float[]{0.0f, 0.5f, 1.0f};
        return new GradientPaintDrawable(colors, positions);

    }

    public void updateActionPanelStates(View root, Headline headline) {
        // Form for callers holding only the cell root; the root must carry a HeadlineViewHolder in
        // its cell_holder tag.
        updateActionPanelStates((HeadlineViewHolder) root.getTag(R.id.cell_holder), headline);
    }

    public void updateActionPanelStates(final HeadlineViewHolder holder, Headline headline) {
        // Asks the listener for saved and liked state; the results may arrive later, so each
        // completion writes into the holder captured here. jumpDrawablesToCurrentState makes the
        // buttons show the new state at once instead of animating into it. Without a listener the
        // buttons keep their current selection.
        if (listener != null) {
            listener.checkStorySavedState(headline, new AppStorage.SavedStateCompletion() {
                @Override
                public void invoke(boolean savedLocally, boolean savedInProfile) {
                    holder.save.setSelected(savedLocally || savedInProfile);
                    holder.save.jumpDrawablesToCurrentState();
                }
            });

            listener.checkStoryLikedState(headline, new AppStorage.LikedStateCompletion() {
                @Override
                public void invoke(boolean liked, boolean disliked) {
                    holder.like.setSelected(liked);
                    holder.dislike.setSelected(disliked);

                    holder.like.jumpDrawablesToCurrentState();
                    holder.dislike.jumpDrawablesToCurrentState();
                }
            });
        }
    }

    private void inflateActionPanelIfNeeded(final HeadlineViewHolder holder) {
        // The panel lives in a ViewStub and is inflated only on first use. The inflate listener
        // runs inside inflate(), so when showActionPanel continues the holder already has its
        // panel views, the shape chosen from the cell type tag, click listeners for the headline
        // in the data tag, and a manual measure and layout of the action container, which appeared
        // outside a layout pass. bindActionPanelListenersIfNeeded skipped these buttons at bind
        // time because actionPanel was still null.
        if (holder.actionPanel == null) {
            holder.actionPanelStub.setOnInflateListener(new ViewStub.OnInflateListener() {
                @Override
                public void onInflate(ViewStub stub, View inflated) {
                    holder.onActionPanelInflated(inflated);

                    HeadlineLayoutPage.CellType cellType = (HeadlineLayoutPage.CellType) holder.root.getTag(R.id.headline_grid_cell_type);
                    updateActionPanelType(holder, cellType);

                    Headline headline = (Headline) holder.root.getTag(R.id.tag_data_binding);
                    bindActionPanelListenersIfNeeded(holder, headline);
                    manualMeasureCell(holder.actionContainer);
                }
            });
            holder.actionPanelStub.inflate();
        }
    }

    private void showActionPanel(final HeadlineViewHolder holder) {
        // Long-press entry. A tap on the open container clears its own click listener and hides
        // the panel, and the background's pressed state is cleared so the card does not stay
        // highlighted. viewTop records where the item stood when the panel opened; the scroll
        // listener added after the reveal compares against it. onActionPanelShown fires right
        // away, before the animation ends.
        inflateActionPanelIfNeeded(holder);

        holder.actionContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.actionContainer.setOnClickListener(null);
                hideActionPanelIfNeeded(holder, ACTION_ANIMATION_DURATION);
            }
        });

        holder.background.setPressed(false);
        final int viewTop = holder.itemView.getTop();
        showActionPanel(holder, new Runnable() {
            @Override
            public void run() {
                // Registered only after the reveal completes, so scrolling during the animation
                // cannot close the panel; once a drag leads to a hide, the listener removes itself
                // from the observer.
                holder.actionContainer.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        if (listener != null && listener.isScrollDragging()
                                && needHideActionPanel(holder, viewTop)) {
                            hideActionPanelIfNeeded(holder, ACTION_ANIMATION_DURATION);
                            holder.actionContainer.getViewTreeObserver().removeOnScrollChangedListener(this);
                        }
                    }
                });
            }
        });

        if (listener != null) {
            listener.onActionPanelShown(holder.root);
        }
    }

    private boolean needHideActionPanel(HeadlineViewHolder holder, int viewTop) {
        // Returns true when the panel is already hidden, so a scroll listener left from an earlier
        // show removes itself on the next drag; otherwise the listener decides, and
        // onScrollChanged has already checked that the listener is set.
        return isActionPanelVisible(holder)
                ? listener.needHideActionPanel(holder.itemView, viewTop)
                : true;
    }

    private void showActionPanel(final HeadlineViewHolder holder, final Runnable completion) {
        // Two-phase reveal: the container and all four buttons start at alpha 0, the container
        // fades in over 150 ms, and only then do the buttons pop in 100 ms apart in the order
        // share, save, like, dislike. With 150 ms per button the last one starts 300 ms and ends
        // 450 ms after the fade, about 600 ms after the call, when completion runs. Saved and
        // liked state are requested first so the buttons can appear with the right selection.
        holder.actionContainer.setVisibility(View.VISIBLE);

        setViewAlpha(holder.actionContainer, 0f);
        setViewAlpha(holder.save, 0f);
        setViewAlpha(holder.share, 0f);
        setViewAlpha(holder.like, 0f);
        setViewAlpha(holder.dislike, 0f);

        Headline headline = (Headline) holder.root.getTag(R.id.tag_data_binding);
        updateActionPanelStates(holder, headline);

        ObjectAnimator container = ObjectAnimator.ofFloat(holder.actionContainer, "alpha", 0f, 1f);
        container.setDuration(ACTION_ANIMATION_DURATION);
        container.setInterpolator(new AccelerateDecelerateInterpolator());
        container.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {

                AnimatorSet set = new AnimatorSet();
                int startDelay = 0;
                for (View view : new View[]{holder.share, holder.save, holder.like, holder.dislike}) {
                    Animator action = getActionShowAnimator(view, startDelay, ACTION_ANIMATION_DURATION);
                    set.play(action);
                    startDelay += 1 * 100;
                }

                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if (completion != null) {
                            completion.run();
                        }
                    }
                });

                set.start();
            }

        });

        container.start();
    }

    private Animator getActionShowAnimator(final View view, int startDelay, int duration) {
        // One button's pop-in: from alpha 0, scale 0.6 and a 60 degree rotation to alpha 1, scale
        // 1 and no rotation, all four together over the given duration after the given delay.
        // Alpha is zeroed immediately, so the button stays hidden while it waits for its delay.
        AnimatorSet set = new AnimatorSet();
        setViewAlpha(view, 0f);

        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.6f, 1);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.6f, 1);
        ObjectAnimator rotation = ObjectAnimator.ofFloat(view, "rotation", 60, 0);

        set.play(alpha).with(scaleX).with(scaleY).with(rotation);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.setDuration(duration);
        set.setStartDelay(startDelay);

        return set;
    }

    public void hideActionPanelIfNeeded(View root) {
        // Root-only form; cells whose holder is not a HeadlineViewHolder are ignored.
        Object holder = root.getTag(R.id.cell_holder);
        if(holder instanceof HeadlineViewHolder){
            hideActionPanelIfNeeded((HeadlineViewHolder) holder, ACTION_ANIMATION_DURATION);
        }
    }

    public boolean isActionPanelVisible(View root) {
        // False for any cell whose holder is not a HeadlineViewHolder, so ad, loading and promo
        // cells never report an open panel.
        Object holder = root.getTag(R.id.cell_holder);
        return holder instanceof HeadlineViewHolder
                && isActionPanelVisible((HeadlineViewHolder) holder);
    }

    private boolean isActionPanelVisible(HeadlineViewHolder holder) {
        // INVISIBLE marks a closed panel: the hide animation, recycling and getHeadlineViewHolder
        // all set INVISIBLE, so the container keeps its space in layout whether open or closed.
        return holder.actionContainer.getVisibility() == View.VISIBLE;
    }

    private void hideActionPanelIfNeeded(HeadlineViewHolder holder, int activityDuration) {
        // The parameter is the per-button duration passed on to hideActionPanel; a container that
        // is already INVISIBLE is left as it is.
        if (isActionPanelVisible(holder)) {
            hideActionPanel(holder, activityDuration);
        }
    }

    private void hideActionPanel(final HeadlineViewHolder holder, int activityDuration) {
        // Reverse of the reveal: the buttons shrink away in the order share, save, like, dislike,
        // 100 ms apart, and the container fade is scheduled in the same set. After the loop
        // initialDelay is 400, so with a 150 ms duration the container delay is (400 - 100) + 150
        // - 30 = 420 ms: the last button runs from 300 to 450 ms and the container fades from 420
        // to 570 ms before turning INVISIBLE.
        AnimatorSet set = new AnimatorSet();
        int initialDelay = 0;
        for (View view : new View[]{holder.share, holder.save, holder.like, holder.dislike}) {
            AnimatorSet action = getActionHideAnimator(view, initialDelay, activityDuration);
            set.play(action);
            initialDelay += 1 * 100;
        }

        ObjectAnimator hideContainer = ObjectAnimator.ofFloat(holder.actionContainer, "alpha", 1f, 0f);
        hideContainer.setDuration(ACTION_ANIMATION_DURATION);
        hideContainer.setInterpolator(new AccelerateDecelerateInterpolator());
        hideContainer.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                holder.actionContainer.setVisibility(View.INVISIBLE);
            }
        });
        // the container fades out shortly before the last action animation ends
        hideContainer.setStartDelay((long) ((initialDelay - 100) + activityDuration - 100 * 0.3f));
        set.play(hideContainer);
        set.start();
    }

    private AnimatorSet getActionHideAnimator(final View view, int startDelay, int duration) {
        // One button's shrink: alpha 1 to 0, scale 1 to 0.6 and rotation 0 to 60, together. The
        // end listener also runs when the animation is cancelled, and pins alpha at 0 so no
        // half-faded button is left behind.
        AnimatorSet result = new AnimatorSet();

        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1, 0.6f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1, 0.6f);
        ObjectAnimator rotation = ObjectAnimator.ofFloat(view, "rotation", 0, 60);

        result.play(alpha).with(scaleX).with(scaleY).with(rotation);
        result.setInterpolator(new AccelerateDecelerateInterpolator());
        result.setDuration(duration);
        result.setStartDelay(startDelay);
        result.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setViewAlpha(view, 0f);
            }
        });
        return result;
    }

    private void bindActionPanelListenersIfNeeded(final HeadlineViewHolder holder, final Headline headline) {

        if (holder.actionPanel != null) {
            holder.like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onLikeClicked(holder, headline);
                }
            });

            holder.dislike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onDislikeClicked(holder, headline);
                }
            });

            holder.save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSaveClicked(holder, headline);
                }
            });

            holder.share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onShareClicked(holder, headline);
                }
            });
        }
    }

    private void onShareClicked(final HeadlineViewHolder holder, final Headline headline) {
        // Sharing changes no button state, so no completion is passed.
        if (listener != null) {
            listener.onShareStoryClick(headline);
        }
    }

    private void onLikeClicked(final HeadlineViewHolder holder, final Headline headline) {
        // Drawables jump to their current state before the request, and the completion then
        // selects both buttons from the liked and disliked pair the listener reports, so whatever
        // the listener decides about the opposite button is shown too.
        holder.like.jumpDrawablesToCurrentState();
        holder.dislike.jumpDrawablesToCurrentState();
        if (listener != null) {
            listener.onLikeStoryClick(headline, new AppStorage.LikedStateCompletion() {
                @Override
                public void invoke(boolean liked, boolean disliked) {
                    holder.like.setSelected(liked);
                    holder.dislike.setSelected(disliked);
                }
            });
        }
    }

    private void onDislikeClicked(final HeadlineViewHolder holder, final Headline headline) {
        // Same flow as onLikeClicked through onDislikeStoryClick; both buttons follow the reported
        // pair.
        holder.like.jumpDrawablesToCurrentState();
        holder.dislike.jumpDrawablesToCurrentState();
        if (listener != null) {
            listener.onDislikeStoryClick(headline, new AppStorage.LikedStateCompletion() {
                @Override
                public void invoke(boolean liked, boolean disliked) {
                    holder.like.setSelected(liked);
                    holder.dislike.setSelected(disliked);
                }
            });
        }
    }

    private void onSaveClicked(final HeadlineViewHolder holder, final Headline headline) {
        // The button is selected when the story is saved either locally or in the profile, the
        // same rule updateActionPanelStates applies.
        holder.save.jumpDrawablesToCurrentState();
        if (listener != null) {
            listener.onSaveStoryClick(headline, new AppStorage.SavedStateCompletion() {
                @Override
                public void invoke(boolean savedLocally, boolean savedInProfile) {
                    holder.save.setSelected(savedLocally || savedInProfile);
                }
            });
        }
    }

    private void bindActionView(ImageView img, Drawable background, View.OnClickListener listener) {
        img.setImageDrawable(background);
        img.setOnClickListener(listener);
    }
    // endregion
    // endregion

    // region Binding
    public boolean isTextOnlyHeadline(Headline headline) {
        // A headline is shown without an image when it has no image or an invalid one, when the
        // image quality setting is text only, or in list mode while headline editing is on. For
        // example, a list in edit mode shows every headline as text, even those with valid images.
        // The settings instance comes from the application object rather than this factory's
        // context.
        boolean isTextOnly = headline.getImage() == null || !headline.getImage().isValid();
        SettingsManager settings = SettingsManager.getInstance(GApp.instance);
        isTextOnly |= settings.getImageQuality() == com.torberel.news360app.settings.SettingsManager.ImageQuality.TEXT_ONLY;
        isTextOnly |= isListMode() && isHeadlineEditEnabled();
        return isTextOnly;
    }

    private int getHeadlineLayoutId(HeadlineLayoutPage.CellType cellType, Size size, Headline headline) {
        // Text-only headlines always use the text-only layout. Otherwise Normal, Large,
        // LargeVertical and LargeHorizontal use the image-only layout, and LargeText uses the long
        // layout when wider than one unit in portrait and the tall layout otherwise, so a 2-wide
        // LargeText cell in landscape is tall. Types not listed keep the text-only layout.
        // shouldReloadHeadlineCell compares this result with the layout stored on a cell.
        boolean isTextOnly = isTextOnlyHeadline(headline);
        int resId = R.layout.headline_cell_text_only;

        if (!isTextOnly) {
            switch (cellType) {
                case Normal:
                    resId = R.layout.headline_cell_image_only;
                    break;
                case Large:
                case LargeVertical:
                case LargeHorizontal:
                    resId = R.layout.headline_cell_image_only;
                    break;
                case LargeText:
                    resId = size.getWidth() > 1 && !UIUtils.isLandscape(getContext())
                            ? R.layout.headline_cell_long
                            : R.layout.headline_cell_tall;
                    break;
                case LargeTextVertical:
                    resId = R.layout.headline_cell_tall;
                    break;
                case LargeTextHorizontal:
                    resId = R.layout.headline_cell_long;
                    break;
            }
        }

        return resId;
    }

    private boolean isTitleOnImage(View root) {
        // In grid mode the title sits over the picture in every layout except text-only and long,
        // which leaves image-only and tall; list cells never overlay. The layout id is read from
        // the cell_layout_id tag, which a grid cell's root must carry.
        if (isListMode) {
            return false;
        }
        int layoutId = (Integer) root.getTag(R.id.cell_layout_id);
        return layoutId != R.layout.headline_cell_text_only
                && layoutId != R.layout.headline_cell_long;
    }

    public void updateViewColors(View root) {
        // Lets callers repaint any cell by its root; the holder type decides which color routine
        // runs, and error and action promo cells are not handled here.
        Object holder = root.getTag(R.id.cell_holder);
        if (holder instanceof HeadlineViewHolder) {
            updateHeadlineViewColors((HeadlineViewHolder) holder);
        } else if (holder instanceof LoadingViewHolder) {
            updateLoadingColors((LoadingViewHolder) holder);
        } else if (holder instanceof AdvertisementViewHolder) {
            updateAdvertisementColors((AdvertisementViewHolder) holder);
        }
    }

    public void updateHeadlineViewColors(HeadlineViewHolder holder) {
        // The title uses the scheme's title color only when it sits on an image and the ordinary
        // text color otherwise. The card background is the text background drawable for list cells
        // and layouts without an image view, and the scheme's background drawable otherwise. Time
        // and more-sources text use the article time color off the image and a fixed resource
        // color on it, the source span in the time text is recolored to match, and list cells also
        // get the list placeholder behind the image.
        Resources resources = getContext().getResources();
        int titleColor = getHeadlineColorScheme().getTitleColor();
        int defaultTextColor = getHeadlineColorScheme().getTextColor();
        int defaultTitleColor = defaultTextColor;
        Drawable placeholder = getHeadlineColorScheme().getBackgroundDrawable();

        boolean titleOnImage = isTitleOnImage(holder.root);

        if (titleOnImage) {
            defaultTitleColor = titleColor;
        }

        if (holder.textContainer != null) {
            int textBgColor = getHeadlineColorScheme().getTextBackgroundColor();
            holder.textContainer.setBackgroundColor(textBgColor);
        }

        if (holder.background != null) {
            if (needTextColors(holder.root)) {
                holder.background.setBackgroundDrawable(getHeadlineColorScheme().getTextBackgroundDrawable());
            } else {
                holder.background.setBackgroundDrawable(placeholder);
            }
        }

        if (holder.title != null) {
            updateTextColor(holder.title, defaultTitleColor);
        }

        if (holder.text != null) {
            updateTextColor(holder.text, defaultTextColor);
        }

        updateHeadlineSourceColorIfNeeded(holder);
        if (!isTitleOnImage(holder.root)) {
            updateTextColor(holder.time, getArticleColorScheme().getTimeColor());
            updateTextColor(holder.more, getArticleColorScheme().getTimeColor());
        } else {
            updateTextColor(holder.time, resources.getColor(R.color.headline_bottom_text));
            updateTextColor(holder.more, resources.getColor(R.color.headline_bottom_text));
        }

        if (isListMode()) {
            View imageContainer = (View) holder.image.getParent();
            Drawable listImagePlaceholderDrawable = getHeadlineColorScheme().getListImagePlaceholderDrawable();
            imageContainer.setBackgroundDrawable(listImagePlaceholderDrawable);
        }
    }

    private void updateTextColor(TextView textView, int color) {
        // Compares with the default color so a rebind with the same color leaves the view
        // untouched; a null color list always gets the new color.
        ColorStateList colors = textView.getTextColors();
        if(colors == null || (colors != null && colors.getDefaultColor() != color)){
            textView.setTextColor(color);
        }
    }

    private boolean needTextColors(View root) {
        // Text colors are needed wherever no picture sits behind the text: every list cell and any
        // grid layout without an image view.
        HeadlineViewHolder holder = (HeadlineViewHolder) root.getTag(R.id.cell_holder);
        return isListMode || holder.image == null;
    }

    protected HeadlineColorScheme getHeadlineColorScheme() {
        return getApplicationColorScheme().getHeadlineColorScheme();
    }

    protected ArticleColorScheme getArticleColorScheme() {
        return getApplicationColorScheme().getArticleColorScheme();
    }

    private ApplicationColorScheme getApplicationColorScheme() {
        return ColorSchemeManager.getInstance(getContext()).getApplicationColorScheme();
    }

    public boolean shouldReloadHeadlineCell(View cell, Headline headline, HeadlineLayoutPage.CellType cellType, Size size) {
        // A null headline always asks for a reload. Otherwise the cell is kept when it is bound to
        // an equal headline and would get the same layout id; a kept cell gets its image alpha
        // restored and the light update, so panel state, layout and title size still follow
        // current settings. For example, switching image quality to text only changes the layout
        // id and forces a reload even for the same headline.
        boolean shouldReload = true;
        if (headline != null) {
            int layoutId = ((Integer) cell.getTag(R.id.cell_layout_id));
            Headline headlineBound = (Headline) cell.getTag(R.id.tag_data_binding);
            shouldReload = !headline.equals(headlineBound)
                    || layoutId != getHeadlineLayoutId(cellType, size, headline);

            if (!shouldReload) {
                HeadlineViewHolder holder = (HeadlineViewHolder) cell.getTag(R.id.cell_holder);
                updateCellAlpha(holder, false);
                updateHeadlineViewLightly(holder, headline, cellType);
            }
        }
        return shouldReload;
    }

    public boolean shouldReloadErrorCell(View cell, HeadlinesGridStrategy.ErrorType errorType) {
        // An error cell is kept only when its stored layout already matches the layout for the
        // requested error type.
        int layoutId = ((Integer) cell.getTag(R.id.cell_layout_id));
        return getErrorLayoutId(errorType) != layoutId;
    }

    public boolean shouldReloadAdvertisementCell(View cell) {
        // Any cell tagged with an advertisement cell type can serve as is; the ad itself is
        // attached later by bindAdvertisementHolder.
        return !isAdvertisementCell(cell);
    }

    private boolean isAdvertisementCell(View cell) {
        HeadlineLayoutPage.CellType cellType = (HeadlineLayoutPage.CellType) cell.getTag(R.id.headline_grid_cell_type);
        return HeadlineLayoutPage.isAdvertisementCellType(cellType);
    }

    public boolean shouldReloadActionPromoCell(View cell, ActionPromoCard card) {
        // Identity check on the cell's plain tag, which bindActionPromoCell sets last. A cell
        // already showing the same card object is refreshed in place by updating its layout and
        // binding the card again, and false is returned; an equal but distinct card object forces
        // a reload.
        boolean shouldReload = false;
        if (cell.getTag() != card) {
            shouldReload = true;
        } else {
            updateActionPromoCell(cell);

            bindActionPromoCell(cell, card);
        }
        return shouldReload;
    }

    public boolean shouldReloadLoadingCell(View cell, HeadlineLayoutPage.CellType cellType, Size size) {
        // A cell is reused as a loading cell only when it has no cell type tag and its layout
        // matches the one getLoadingCellLayoutId picks for this size and type.
        return !isLoadingCell(cell)
                || ((Integer) cell.getTag(R.id.cell_layout_id)) != getLoadingCellLayoutId(size, cellType);
    }

    private boolean isLoadingCell(View cell) {
        // Loading cells are the only cells built here without a cell type tag; the headline,
        // error, advertisement and action promo paths all set one.
        return cell.getTag(R.id.headline_grid_cell_type) == null;
    }

    void openArticle(Headline headline, HeadlineViewHolder holder) {
        // Called from the tap and fling gestures; does nothing without a listener.
        if (listener != null) {
            listener.openArticle(headline, holder);
        }
    }

    void bindHeadlineViewHolder(final HeadlineViewHolder holder, final Headline headline, HeadlineLayoutPage.CellType cellType, Size size) {
        // Full content bind shared by the grid and list paths: gesture detector and remove button
        // are rebound to this headline, then fonts, title, preview text and time line are set, the
        // promo label or first tag is chosen, the image overlay is hidden and alpha reset, and
        // finally the image load starts unless the headline is text only. The overlay is hidden
        // before the load so the completion can reveal it only on success.
        bindGestureDetector(holder, headline);

        applyTypefaces(holder);
        bindHeadlineTitle(holder, headline);

        if (holder.text != null) {
            // The preview text gets an unlimited line count before its text is set, lifting any
            // line limit left on a reused view.
            String text = headline.getPreviewText();
            holder.text.setMaxLines(Integer.MAX_VALUE);
            holder.text.setText(text);
        }

        boolean isEditEnabled = isHeadlineEditEnabled();
        // The remove button shows only while the listener reports edit mode, and its click is
        // rebound each time so it removes the headline now bound.
        if(holder.removeButton != null){
            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onHeadlineRemoveClick(headline);
                    }
                }
            });
            updateViewVisibility(holder.removeButton, isEditEnabled ? View.VISIBLE : View.GONE);
        }

        bindHeadlineBottomInfo(holder, headline);
        String promoText;
        // Promoted headlines show the promo label instead of tags, hiding the tag view but keeping
        // its space; the label names the promoter when getPromotedBy is non-empty and uses the
        // generic promoted text otherwise.
        if(headline.isPromoted()){
            updateViewVisibility(holder.promo, View.VISIBLE);
            updateViewVisibility(holder.tags, View.INVISIBLE);
            if (StringUtil.isNullOrEmpty(headline.getPromotedBy())) {
                promoText = GApp.instance.getString(R.string.clusters_promoted_text);
            } else {
                promoText = String.format(Locale.US, GApp.instance.getString(R.string.clusters_promoted_by_text), headline.getPromotedBy());
            }
            holder.promo.setText(promoText);
        } else {
            updateViewVisibility(holder.promo, View.INVISIBLE);

            // At most the first tag is shown; an empty tag list, or tags not allowed in the
            // current mode, clears the tag view and hides it while keeping its space.
            List<Tag> tags = headline.getElements();
            if(tags.size() > 0 && canShowTags()) {
                updateViewVisibility(holder.tags, View.VISIBLE);
                if(holder.tags != null){
                    holder.tags.setTags(tags.subList(0, 1));
                }
            } else {
                holder.tags.setTags(new ArrayList<Tag>());
                updateViewVisibility(holder.tags, View.INVISIBLE);
            }
        }

        if(holder.tags.getVisibility() == View.INVISIBLE && holder.promo.getVisibility() == View.INVISIBLE){
            // When neither promo nor tag is visible, the row is removed with GONE unless a grid
            // cell is in edit mode, where it stays INVISIBLE and keeps its height. For example, a
            // grid cell without tags in edit mode keeps the empty row, while the same headline in
            // list mode loses it.
            boolean expandBottom = !isEditEnabled || isListMode;
            updateViewVisibility(holder.tagsContainer, expandBottom ? View.GONE : View.INVISIBLE);
        } else {
            updateViewVisibility(holder.tagsContainer, View.VISIBLE);
        }

        // Removes the gradient of a previously bound image; addGradient adds one only to an empty
        // background, so without this step a reused cell would keep the old gradient.
        holder.textLayer.setBackgroundDrawable(null);

        if (holder.imageOverlay != null) {
            updateViewVisibility(holder.imageOverlay, View.INVISIBLE);
        }
        updateCellAlpha(holder, false);

        // The image parameters for this cell type and size go to the listener before the load
        // starts; size is null for list cells.
        if (listener != null && !isTextOnlyHeadline(headline)) {
            listener.setImageParams(headline.getImage(), cellType, size);

            bindNewsImage(holder.image, headline.getImage(), new ImageCompletion() {
                @Override
                public void invoke(Bitmap image, Exception error) {
                    // A failed load leaves the cell with no gradient, the overlay hidden and the
                    // image view empty. On success the gradient is added beneath an overlaid
                    // title, the overlay is shown and onImageLoaded sets the bitmap and face
                    // rectangles.
                    if (error == null) {
                        if (isTitleOnImage(holder.root)) {
                            addGradient(holder.textLayer);
                        }

                        if (holder.imageOverlay != null) {
                            holder.imageOverlay.setVisibility(View.VISIBLE);
                        }

                        onImageLoaded(holder, image, headline.getImage().getFaces());
                    }
                }
            });
        }
    }

    private void bindHeadlineBottomInfo(HeadlineViewHolder holder, Headline headline) {
        // Without a named source the time line is just the relative date. With one it becomes a
        // spannable of the time plus the source template, and the more-sources label gets a
        // leading space and the count when that count is non-zero; a count of 0 leaves it empty,
        // clearing text from a previously bound headline.
        String time = DateTools.createRelativeDateShort(headline.getPublishDate());
        boolean hasSource = headline.getSource() != null && !StringUtil.isNullOrEmpty(headline.getSource().getName());

        String moreText = "";

        if (hasSource) {
            SpannableStringBuilder source = getTimeText(headline, time);

            if (headline.getMoreSourcesCount() != 0) {
                moreText = " " + getContext().getResources().getString(R.string.grid_more_sources_template, headline.getMoreSourcesCount());
            }
            holder.time.setText(source, TextView.BufferType.SPANNABLE);
            holder.more.setText(moreText);
        } else {
            holder.time.setText(time);
            holder.more.setText("");
        }
    }

    private SpannableStringBuilder getTimeText(Headline headline, String time) {
        // The span starts at the full length minus the source name's length, so it covers exactly
        // the name whenever the formatted template ends with it. For the time 5m, a source named
        // Herald and a template producing from Herald, the text is 5m from Herald, 14 characters,
        // and the span covers 8 to 14.
        SpannableStringBuilder source = new SpannableStringBuilder(time);

        String sourceName = headline.getSource().getName();
        source.append(" " + getContext().getResources().getString(R.string.from_source_short_template, sourceName));

        int color = getHeadlineColorScheme().getSourceColor();
        int offset = source.length() - sourceName.length();
        source.setSpan(getSourceSpan(color), offset, source.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return source;
    }

    private Object getSourceSpan(int color) {
        // Semi-bold default typeface and color in one span; updateHeadlineSourceColor later finds
        // the span by its CustomTypefaceSpan class.
        Typeface semiBold = FontsManager.getInstance(getContext()).getDefaultTypeface(FontsManager.FontStyle.SemiBold);
        return new CustomTypefaceSpan(semiBold, color);
    }

    protected boolean isHeadlineEditEnabled(){
        // False without a listener, so a factory with no listener shows no remove buttons and
        // never applies the edit-mode text-only rule.
        return listener != null && listener.isHeadlineEditEnabled();
    }

    private void updateHeadlineSourceColorIfNeeded(HeadlineViewHolder holder) {
        // Only the time text built by getTimeText is spannable; a plain time string carries no
        // source to recolor. Over images the headline scheme's source color is used, elsewhere the
        // default color of the article scheme's source color list.
        CharSequence sourceSequence = holder.time.getText();
        if (sourceSequence instanceof Spannable) {
            int color = isTitleOnImage(holder.root) ? getHeadlineColorScheme().getSourceColor() : getArticleColorScheme().getSourceColor().getDefaultColor();
            updateHeadlineSourceColor((Spannable) sourceSequence, color);
        }
    }

    private void updateHeadlineSourceColor(Spannable source, int color) {
        // Only the first CustomTypefaceSpan is considered; a differing color is applied by
        // replacing that span with a new one over the same start and end.
        CustomTypefaceSpan[] spans = source.getSpans(0, source.length(), CustomTypefaceSpan.class);
        CustomTypefaceSpan span = spans.length > 0 ? spans[0] : null;
        if (span != null && span.getColor() != color) {
            int spanStart = source.getSpanStart(span);
            int spanEnd = source.getSpanEnd(span);
            source.removeSpan(span);
            source.setSpan(getSourceSpan(color), spanStart, spanEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }

    private void bindGestureDetector(final HeadlineViewHolder holder, final Headline headline) {
        // A new detector is built on every bind so its callbacks capture the current headline and
        // holder. The touch listener returns false, so the root still handles the events itself
        // and keeps its own click and pressed-state behaviour alongside the detector.
        final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
             @Override
             public boolean onSingleTapUp(MotionEvent e) {
                 openArticle(headline, holder);
                 return true;
             }

            // e1 is the down event and e2 the event that ended the fling, so e1 minus e2 in y is
            // positive for an upward movement and must exceed 20dp, 40px at density 2. Every fling
            // is reported as consumed, whether or not it opened the article.
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // an upward swipe opens the article
                if (e1.getY() - e2.getY() > UIUtils.convertDipToPixels(20)) {
                    openArticle(headline, holder);
                }

                return true;
            }

            // A long press always runs the reveal from alpha 0, even when the panel is already
            // open.
            @Override
            public void onLongPress(MotionEvent e) {
                showActionPanel(holder);
            }
        };

        final GestureDetectorCompat detector = new GestureDetectorCompat(holder.root.getContext(), gestureListener);

        holder.root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                detector.onTouchEvent(motionEvent);
                return false;
            }
        });
    }

    private void bindHeadlineTitle(HeadlineViewHolder holder, Headline headline) {
        // Titles over an image get a shadow of radius 3 offset 1 down in the shadow color; other
        // titles get radius 0 and a transparent color, which clears a shadow left from an earlier
        // bind of the same view.
        holder.title.setText(headline.getTitle());

        forceLayoutTitle(holder);

        float dy = 0;
        float radius = 0;
        int color = Color.TRANSPARENT;
        if (isTitleOnImage(holder.root)) {
            dy = 1;
            radius = 3;
            color = getContext().getResources().getColor(R.color.headline_text_shadow);
        }

        holder.title.setShadowLayer(radius, 0, dy, color);
    }

    protected void forceLayoutTitle(HeadlineViewHolder holder) {
        // Overridable hook; forceLayout only marks the title as needing layout on the next pass
        // and does not request one by itself.
        holder.title.forceLayout();
    }

    public void onImageLoaded(HeadlineViewHolder holder, Bitmap image, List<? extends RectF> rects) {
        // A null bitmap keeps the current drawable. The fade-in runs only if part of the root is
        // on screen, tested with getGlobalVisibleRect into the shared sRect; cells loaded while
        // off screen simply get alpha 1.
        if (image != null) {
            holder.image.setImageBitmap(image);
            holder.image.setRects(rects);
        }

        updateCellAlpha(holder, holder.root.getGlobalVisibleRect(sRect));
    }

    private void updateCellAlpha(HeadlineViewHolder holder, boolean needAnimation) {
        // Any running fade on this cell is cancelled first. With animation, the set stored in the
        // cell_animation tag is reused or created once, given a one-shot end listener and started
        // from alpha 0; without it, image and overlay jump to alpha 1. cancelAnimation calls back
        // here with false only while the stored set still has listeners, and it removes them
        // first, so the nested call finds none and stops.
        cancelAnimation(holder.root);
        if (needAnimation) {
            AnimatorSet animatorSet = (AnimatorSet) holder.root.getTag(R.id.cell_animation);
            if (animatorSet == null) {
                animatorSet = createShowImageAnimatorSet(holder);
            } else {
                animatorSet.cancel();
            }

            addShowImageAnimatorListener(holder, animatorSet);
            animatorSet.start();
        } else {
            setViewAlpha(holder.image, 1f);
            setViewAlpha(holder.imageOverlay, 1f);
        }
    }

    private AnimatorSet createShowImageAnimatorSet(HeadlineViewHolder holder) {
        // Fades whichever of image and overlay exist from 0 to 1 over 300 ms, and stores the set
        // on the root so later calls cancel and restart the same instance rather than stacking
        // animations.
        AnimatorSet animatorSet = new AnimatorSet();

        if (holder.image != null) {
            ObjectAnimator image = ObjectAnimator.ofFloat(holder.image, "alpha", 0f, 1f);
            animatorSet.play(image);
        }

        if (holder.imageOverlay != null) {
            ObjectAnimator overlay = ObjectAnimator.ofFloat(holder.imageOverlay, "alpha", 0f, 1f);
            animatorSet.play(overlay);
        }

        animatorSet.setDuration(300);

        holder.root.setTag(R.id.cell_animation, animatorSet);

        return animatorSet;
    }

    private void addShowImageAnimatorListener(final HeadlineViewHolder holder, final AnimatorSet animatorSet) {
        // The listener removes itself when the fade ends and then calls cancelAnimation; with no
        // listener left on the set that call does nothing, and the finished set stays stored for
        // the next fade.
        animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animatorSet.removeListener(this);
                    cancelAnimation(holder.root);
                }
            });
    }

    private void cancelAnimation(View root) {
        // A stored set with no listeners counts as idle, already finished or cancelled. Otherwise
        // it is cancelled, stripped of its listeners and the cell is set back to full alpha.
        AnimatorSet animatorSet = (AnimatorSet) root.getTag(R.id.cell_animation);
        if (animatorSet != null && animatorSet.getListeners() != null) {
            animatorSet.cancel();
            animatorSet.removeAllListeners();
            updateCellAlpha((HeadlineViewHolder) root.getTag(R.id.cell_holder), false);
        }
    }

    private void addGradient(View textLayer) {
        // Paints a black gradient behind an overlaid title, from partly opaque at the start
        // through lighter at one third to transparent at the end. An existing background means the
        // gradient is already there, so it is never added twice; bindHeadlineViewHolder clears it
        // on each bind.
        if (textLayer == null || textLayer.getBackground() != null) {
            return;
        }

        int[] colors = new int[]{0x88000000, 0x44000000, 0x00000000};
        float[] positions = new float[]{0f, 0.33f, 1f};
        GradientPaintDrawable drawable = new GradientPaintDrawable(colors, positions);
        textLayer.setBackgroundDrawable(drawable);
    }

    private void applyTypefaces(HeadlineViewHolder holder) {
        // Fonts come from the FontsManager on every bind; tags and preview text are optional
        // views, while title, time and more are used without checks and must exist in every
        // headline layout.
        FontsManager fontsManager = FontsManager.getInstance(context);

        holder.title.setTypeface(getTitleTypeface(fontsManager, holder.title.getContext()));

        if (holder.tags != null) {
            holder.tags.setExplicitTypeface(fontsManager.getDefaultTypeface());
        }

        holder.time.setTypeface(fontsManager.getDefaultTypeface());
        holder.more.setTypeface(fontsManager.getDefaultTypeface());

        if (holder.text != null) {
            holder.text.setTypeface(fontsManager.getDefaultTextTypeface());
        }
    }

    private Typeface getTitleTypeface(FontsManager fontsManager, Context context) {
        // The title style is an integer resource, one for normal-size screens and another for
        // other sizes, mapped to a font style by FontStyle.fromTypeValue.
        int res = UIUtils.isNormalLayout(context)
                ? R.integer.headline_title_style
                : R.integer.headline_title_large_style;

        int style = context.getResources().getInteger(res);
        return fontsManager.getDefaultTypeface(FontsManager.FontStyle.fromTypeValue(style));
    }

    @Override
    public void loadNewsImage(NewsImage newsImage) {
        // Image binder callback, forwarded without a null check, so a listener must be set before
        // any binder asks for a news image.
        listener.loadNewsImage(newsImage);
    }

    // endregion

    // region loading cell
    public View getLoadingCell() {
        // Plain loading placeholder with no size; the sized overload picks a tablet shape where
        // one applies.
        return getLoadingCell(R.layout.headline_loading_cell);
    }

    public View getLoadingCell(Size size, HeadlineLayoutPage.CellType cellType) {
        return getLoadingCell(getLoadingCellLayoutId(size, cellType));
    }

    public View getLoadingCell(int layoutId) {
        // Loading cells get a holder and colors but no cell type tag, which is how isLoadingCell
        // recognises them later.
        LoadingViewHolder holder = getLoadingViewHolder(layoutId, null);
        bindLoadingHolder(holder);
        return holder.root;
    }

    public LoadingViewHolder getListLoadingHolder(ViewGroup parent) {
        // List variant, inflated against the given parent rather than the listener's.
        LoadingViewHolder holder = getLoadingViewHolder(R.layout.headline_list_loading_cell, parent);
        updateLoadingColors(holder);
        return holder;
    }

    private LoadingViewHolder getLoadingViewHolder(int layoutId, ViewGroup parent) {
        // Same reuse pattern as getHeadlineViewHolder: a cached cell yields its stored holder and
        // a new one is inflated and tagged. No data tag is set, since loading cells carry no
        // content.
        View convertView = getReusedCell(layoutId);
        LoadingViewHolder holder = convertView != null
                ? (LoadingViewHolder) convertView.getTag(R.id.cell_holder)
                : new LoadingViewHolder(inflate(layoutId, parent));

        if (convertView == null) {
            holder.root.setTag(R.id.cell_holder, holder);
        }

        return holder;
    }

    public void bindLoadingHolder(LoadingViewHolder holder) {
        updateLoadingColors(holder);
    }

    private void updateLoadingColors(LoadingViewHolder holder) {
        // Repaints whichever parts the layout has: the background, the three placeholder rows,
        // where the first row's presence is taken to mean all three exist, and the progress bar.
        if (holder.background != null) {
            holder.background.setBackgroundDrawable(getHeadlineColorScheme().getBackgroundDrawable());
        }

        if (holder.firstRow != null) {
            holder.firstRow.updateColors();
            holder.secondRow.updateColors();
            holder.thirdRow.updateColors();
        }

        if (holder.progressBar != null) {
            ViewColorUtils.updateProgressBarColor(holder.progressBar);
        }
    }
    // endregion

    // region error cell
    public View getErrorCell(HeadlinesGridStrategy.ErrorType errorType, HeadlinesGridStrategy strategy) {
        // Reuses or inflates the layout for the error type, binds its texts and buttons, and
        // reports connection and server errors to statistics each time the cell is fetched;
        // empty-result errors are not reported.
        int layoutId = getErrorLayoutId(errorType);
        View cell = getReusedCell(layoutId);
        if (cell == null) {
            cell = inflateWithParent(layoutId);
        }

        bindErrorCell(cell, strategy);

        switch (errorType) {
            case CONNECTION_ERROR:
                N360StatisticsDispatcher.getProxy(context).showError(N360Statistics.ErrorType.ErrorTypeConnection);
                break;
            case SERVER_ERROR:
                N360StatisticsDispatcher.getProxy(context).showError(N360Statistics.ErrorType.ErrorTypeServer);
                break;
            default:
                break;
        }
        return cell;
    }

    private void bindErrorCell(View cell, HeadlinesGridStrategy strategy) {
        // The Error cell type tag keeps isLoadingCell from treating the view as a loading
        // placeholder.
        bindErrorView(cell, strategy);
        cell.setTag(R.id.headline_grid_cell_type, HeadlineLayoutPage.CellType.Error);
    }

    public void bindErrorView(View errorView, HeadlinesGridStrategy strategy) {
        // Configures the error view by its concrete class: server and connection errors get their
        // strategy description and a retry button, empty results get a description that depends on
        // saved-list syncing, a back-to-home button whose visibility the strategy decides and, for
        // the unauthorized saved variant, a sign-in button. Each branch ends with applyErrorLayout
        // after its setters.
        View.OnClickListener retryListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onErrorRetryClick();
                }
            }
        };

        View.OnClickListener backToHomeListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onBackToHomeClick();
                }
            }
        };

        View.OnClickListener signInListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSignInPressed();
                }
            }
        };

        if (errorView instanceof ServerErrorView) {
            ServerErrorView serverErrorView = (ServerErrorView) errorView;
            serverErrorView.setDescription(strategy.getServerErrorString());
            serverErrorView.setOnTryAgainClick(retryListener);
            serverErrorView.applyErrorLayout();
        } else if (errorView instanceof ConnectionErrorView) {
            ConnectionErrorView connectionErrorView = (ConnectionErrorView) errorView;
            connectionErrorView.setDescription(strategy.getConnectionErrorString());
            connectionErrorView.setOnTryAgainClick(retryListener);
            connectionErrorView.applyErrorLayout();
        } else if (errorView instanceof EmptyErrorView) {
            EmptyErrorView emptyErrorView = (EmptyErrorView) errorView;
            emptyErrorView.setDescription(strategy.getEmptyResultErrorString(isEmptyErrorViewSyncing(strategy)));
            emptyErrorView.setOnBackToHomeClick(backToHomeListener);
            emptyErrorView.setNeedShowBackToHomeButton(strategy.needShowBackToHomeButtonForEmptyResult());
            if (emptyErrorView instanceof UnauthorizedSavedEmptyErrorView) {
                ((UnauthorizedSavedEmptyErrorView) emptyErrorView).setOnSignInClick(signInListener);
            }
            emptyErrorView.applyErrorLayout();
        }
    }

    private boolean isEmptyErrorViewSyncing(HeadlinesGridStrategy strategy) {
        // Only the saved grid has a syncing variant of the empty message, and only while the
        // application reports a save handler load in progress.
        return strategy instanceof SavedGridStrategy && GApp.instance.getCurrentSaveHandlerLoading();
    }

    public boolean needUpdateErrorView(View errorView, HeadlinesGridStrategy strategy) {
        // Only empty-result views are refreshed in place: their current description is compared
        // with the text the strategy would give now, so a change in syncing state, which can
        // change that text, triggers an update.
        boolean needUpdate = false;
        if (errorView instanceof EmptyErrorView) {
            EmptyErrorView emptyErrorView = (EmptyErrorView) errorView;
            boolean isSyncing = isEmptyErrorViewSyncing(strategy);
            needUpdate = !emptyErrorView.getDescription().equals(strategy.getEmptyResultErrorString(isSyncing));
        }
        return needUpdate;
    }

    public void updateErrorView(final View errorView, final HeadlinesGridStrategy strategy) {
        // Cross-fades the content of an existing error view: it fades out over 150 ms, is rebound
        // while invisible, then fades back in over 150 ms and is pinned at alpha 1. The view must
        // be an ErrorView, since getErrorContentView returns null for anything else.
        final View contentView = getErrorContentView(errorView);
        contentView.clearAnimation();

        ObjectAnimator hide = ObjectAnimator.ofFloat(contentView, "alpha", 1f, 0f);
        hide.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                bindErrorView(errorView, strategy);

                ObjectAnimator show = ObjectAnimator.ofFloat(contentView, "alpha", 0f, 1f);
                show.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setViewAlpha(contentView, 1f);
                    }
                });
                show.setInterpolator(new AccelerateDecelerateInterpolator());
                show.setDuration(ACTION_ANIMATION_DURATION);
                show.start();
            }
        });
        hide.setInterpolator(new AccelerateDecelerateInterpolator());
        hide.setDuration(ACTION_ANIMATION_DURATION);
        hide.start();
    }

    private View getErrorContentView(View errorView) {
        return errorView instanceof ErrorView ? ((ErrorView) errorView).getContentView() : null;
    }

    public int getErrorLayoutId(HeadlinesGridStrategy.ErrorType errorType) {
        // Maps each error type to its layout; any other type yields 0.
        int layoutId;
        switch (errorType) {
            case CONNECTION_ERROR:
                layoutId = R.layout.connection_error;
                break;
            case SERVER_ERROR:
                layoutId = R.layout.server_error;
                break;
            case EMPTY_CONTENT_ERROR:
                layoutId = R.layout.empty_result;
                break;
            case UNAUTHORIZED_SAVED_EMPTY_CONTENT_ERROR:
                layoutId = R.layout.unauthorized_saved_empty_result;
                break;
            default:
                layoutId = 0;
                break;
        }
        return layoutId;
    }
    // endregion

    // region advertisement
    public View getAdvertisementView(HeadlineLayoutPage.CellType cellType, PublisherAdView adView) {
        // Gets a holder for the cell type and attaches the ad to it in one call.
        AdvertisementViewHolder holder = getAdvertisementHolder(cellType);
        bindAdvertisementHolder(holder, adView);
        return holder.itemView;
    }

    public AdvertisementViewHolder getAdvertisementHolder(HeadlineLayoutPage.CellType cellType) {
        // The holder class is chosen once, at inflation, from the list mode then in force; the
        // cell type tag is rewritten on every call because the same cell can serve different ad
        // cell types.
        View cell = getReusedCell(R.layout.advertisement_cell);
        AdvertisementViewHolder holder;
        if (cell == null) {
            cell = inflateWithParent(R.layout.advertisement_cell);
            holder = prepareAdvertisementCell(cell);
            cell.setTag(R.id.cell_holder, holder);
        } else {
            holder = (AdvertisementViewHolder) cell.getTag(R.id.cell_holder);
        }
        cell.setTag(R.id.headline_grid_cell_type, cellType);
        return holder;
    }

    private AdvertisementViewHolder prepareAdvertisementCell(View cell) {
        return isListMode()
                ? new ListAdvertisementViewHolder(cell)
                : new GridAdvertisementViewHolder(cell);
    }

    private void specifyAdListener(final AdvertisementViewHolder holder, final PublisherAdView adView) {
        // Replaces the ad view's listener on every bind, so load events reach the holder it was
        // last attached to.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                onAdvertisementLoaded(holder, adView);
            }
        });
    }

    private void onAdvertisementLoaded(AdvertisementViewHolder holder, PublisherAdView adView) {
        // Grid cells are laid out again in place once their ad loads. The identity check ignores a
        // late load from an ad view that is no longer attached to this holder.
        if (!isListMode() && adView == holder.adView) {
            manualMeasureCell(holder.itemView);
        }
    }

    private void manualMeasureCell(View cell) {
        // Measures the view at exactly its current measured width and height and lays it out at
        // its current bounds, so its children are laid out again without a layout request up the
        // hierarchy. The view itself keeps its size.
        cell.forceLayout();
        cell.measure(View.MeasureSpec.makeMeasureSpec(cell.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(cell.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
        cell.layout(cell.getLeft(), cell.getTop(), cell.getRight(), cell.getBottom());
    }

    public void bindAdvertisementHolder(AdvertisementViewHolder holder, PublisherAdView adView) {
        // Attaches the ad, routes its load callback to this holder, then applies colors and swipe
        // interception.
        holder.attachPublisherAdView(adView);
        specifyAdListener(holder, adView);
        updateAdvertisementColors(holder);
        updateAdvertisementTouchInterception(holder, adView);
    }

    private void updateAdvertisementTouchInterception(AdvertisementViewHolder holder, PublisherAdView adView) {
        // Only grid cells whose ad allows swiping get touch interception in their container; list
        // cells never intercept.
        boolean interceptingEnabled = !isListMode() && AdvertisementHolder.isSwipeEnabled(adView);
        holder.adContainer.setInterceptingEnabled(interceptingEnabled);
    }

    private void updateAdvertisementColors(AdvertisementViewHolder holder) {
        // Grid ads get the headline card background; both modes get the advertisement title color
        // and border drawable.
        if (!isListMode()) {
            Drawable background = getHeadlineColorScheme().getBackgroundDrawable();
            holder.itemView.setBackgroundDrawable(background);
        }

        int titleColor = getHeadlineColorScheme().getAdvertisementTitleColor();
        holder.title.setTextColor(titleColor);

        Drawable border = getHeadlineColorScheme().getAdvertisementBorderDrawable();
        holder.adContainer.setBackgroundDrawable(border);
    }
    // endregion

    // region action promo
    public ActionPromoViewHolder getActionPromoCell(ActionPromoCard card, HeadlineLayoutPage.CellType cellType) {
        // Each card type has its own builder, which reuses or inflates the cell, attaches a holder
        // and refreshes its layout; a few builders also bind card data. An unknown type produces
        // no cell and a null holder. Card data for the remaining types is bound in
        // bindActionPromoCell.
        View cell;
        switch (card.getCardType()) {
            case ConnectAccounts:
                cell = getConnectAccountsCell(card);
                break;
            case CreateAccount:
                cell = getCreateAccountCell(card);
                break;
            case Editions:
                cell = getEditionsCell((EditionsCard) card);
                break;
            case AddTopics:
                cell = getAddTopicsCell((AddTopicsCard) card);
                break;
            case SoccerWidget:
                cell = getSoccerWidgetCell();
                break;
            case SoccerSchedule:
                cell = getSoccerScheduleCell();
                break;
            case SoccerMatch:
                cell = getSoccerMatchCell();
                break;
            case Welcome:
                cell = getWelcomeCell();
                break;
            case Intro:
                cell = getIntroCell();
                break;
            case Tutorial:
                cell = getTutorialCell();
                break;
            case Saved:
                cell = getSavedCell();
                break;
            case Competition:
                cell = getCompetitionCell();
                break;
            case SoccerIntro:
                cell = getSoccerIntroCell();
                break;
            case SoccerHint:
                cell = getSoccerHintCell();
                break;
            default:
                cell = null;
                break;
        }

        ActionPromoViewHolder holder = null;
        if (cell != null) {
            cell.setTag(R.id.headline_grid_cell_type, cellType);
            holder = (ActionPromoViewHolder) cell.getTag(R.id.cell_holder);
        }
        return holder;
    }

    public ActionPromoCard getHolderCard(ActionPromoViewHolder holder) {
        // The card is the plain view tag, set at the end of bindActionPromoCell; it is null before
        // the first bind.
        return (ActionPromoCard) holder.itemView.getTag();
    }

    public void bindActionPromoCell(View cell, ActionPromoCard card) {
        // Only connect accounts, saved, the three soccer types and welcome need data binding here;
        // the others are set up by their builders. The card becomes the plain tag last, because
        // the soccer binders compare getHolderCard with the new card to reset the pager to page 0
        // when the card changed.
        switch (card.getCardType()) {
            case ConnectAccounts:
                updateConnectAccountsCellState(cell, (ConnectAccountsCard) card);
                break;
            case Saved:
                bindSavedCell(cell, (SavedCard) card);
                break;
            case SoccerWidget:
                bindSoccerWidgetCell(cell, (SoccerWidgetCard) card);
                break;
            case SoccerSchedule:
                bindSoccerScheduleCell(cell, (SoccerScheduleCard) card);
                break;
            case SoccerMatch:
                bindSoccerMatchCell(cell, (SoccerMatchCard) card);
                break;
            case Welcome:
                bindWelcomeCell(cell, card);
                break;
            default:
                break;
        }
        cell.setTag(card);
    }

    /**
     * Lets the holder adapt its layout to the current configuration; each action promo builder
     * calls it, whether the cell was reused or new.
     */
    private void updateActionPromoCell(View cell) {
        ((ActionPromoViewHolder) cell.getTag(R.id.cell_holder)).updateLayout();
    }

    private void resetRootViewBg(View cell, int rootId) {
        // Strips padding and background from the given child so the card fills the cell edge to
        // edge.
        View root = cell.findViewById(rootId);
        root.setPadding(0, 0, 0, 0);
        root.setBackgroundDrawable(null);
    }

    protected void prepareActionPromoCellBackground(View cell) {
        // Only smartphones strip the root's padding and background; other devices keep the card
        // frame from the layout.
        if (DeviceManager.getInstance(getContext()).isSmartphone()) {
            resetRootViewBg(cell, R.id.root);
        }
    }

    protected void bindSetupHomeFeedButtonListener(View button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSetupHomeFeedPressed();
                }
            }
        });
    }

    protected void bindSignInButtonListener(View button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSignInPressed();
                }
            }
        });
    }
    // endregion

    // region connect accounts cell
    private View getConnectAccountsCell(final ActionPromoCard card) {
        // The explore button is rebound on every call so it reports the current card even on a
        // reused cell; button states are set later in updateConnectAccountsCellState, reached
        // through bindActionPromoCell.
        int layoutId = getConnectAccountCellLayoutId();
        View cell = getReusedCell(layoutId);
        if (cell == null) {
            cell = inflateWithParent(layoutId);
            cell.setTag(R.id.cell_holder, prepareConnectAccountsCell(cell));
        }
        updateActionPromoCell(cell);

        cell.findViewById(R.id.explorer_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onExplorePressed(card);
                }
            }
        });
        return cell;
    }

    protected ActionPromoViewHolder prepareConnectAccountsCell(View cell) {
        return createConnectAccountsViewHolder(cell);
    }

    private ActionPromoConnectAccountsViewHolder createConnectAccountsViewHolder(View cell) {
        return isListMode()
                ? new ActionPromoListConnectAccountsViewHolder(cell)
                : new ActionPromoGridConnectAccountsViewHolder(cell);
    }

    public void updateConnectAccountsCellState(View cell, ConnectAccountsCard card) {
        // The initial state holds while no service has been authorized through this card: initial
        // title, both descriptions visible and no explore button. After the first connection the
        // final title shows, the descriptions turn INVISIBLE and the explore button appears. The
        // holder can drop the first description entirely with GONE in either state.
        boolean isInitialState = card.getAuthorizedServices().size() == 0;

        ActionPromoConnectAccountsViewHolder holder = (ActionPromoConnectAccountsViewHolder) cell.getTag(R.id.cell_holder);
        boolean hideDescription1 = holder.shouldHideDescription1();

        holder.title.setText(isInitialState ? R.string.ap_connect_initial_title : R.string.ap_connect_final_title);
        holder.description1.setVisibility(hideDescription1
                ? View.GONE
                : (isInitialState ? View.VISIBLE : View.INVISIBLE));
        holder.description2.setVisibility(isInitialState ? View.VISIBLE : View.INVISIBLE);
        holder.exploreButton.setVisibility(isInitialState ? View.INVISIBLE : View.VISIBLE);

        bindConnectAccountsButtons(cell, card);
    }

    protected void bindConnectAccountsButtons(View cell, final ConnectAccountsCard card) {
        // Buttons are collected in id order, skipping ids the layout lacks, and paired by index
        // with the visible services; surplus buttons are removed with GONE. A button stays visible
        // but disabled once its service has been authorized through this card. For example, with
        // three visible services and four buttons, buttons 1 to 3 show the services in list order
        // and button4 is GONE.
        List<View> buttons = new ArrayList<>();
        addButtonIfExists(buttons, cell, R.id.button1);
        addButtonIfExists(buttons, cell, R.id.button2);
        addButtonIfExists(buttons, cell, R.id.button3);
        addButtonIfExists(buttons, cell, R.id.button4);

        List<SocialManager.ServiceType> services = getActionPromoVisibleServices(card);
        for (int i = 0; i < buttons.size(); i++) {
            View button = buttons.get(i);
            if (services.size() > i) {
                final SocialManager.ServiceType serviceType = services.get(i);
                updateConnectButtonMargins(button);
                button.setVisibility(View.VISIBLE);
                button.setEnabled(!card.getAuthorizedServices().contains(serviceType));
                button.setBackgroundDrawable(ContextCompat.getDrawable(cell.getContext(), getConnectButtonBg(serviceType)));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onConnectAccount(card, serviceType);
                        }
                    }
                });
            } else {
                button.setVisibility(View.GONE);
            }
        }
    }

    private void addButtonIfExists(List<View> buttons, View cell, int buttonId) {
        // Layouts may define fewer than four buttons; missing ids are skipped.
        View button = cell.findViewById(buttonId);
        if (button != null) {
            buttons.add(button);
        }
    }

    private int getConnectButtonBg(SocialManager.ServiceType serviceType) {
        // Background drawable per service type; any other type gets 0.
        int resId;
        switch (serviceType) {
            case Facebook:
                resId = R.drawable.ap_facebook;
                break;
            case Twitter:
                resId = R.drawable.ap_twitter;
                break;
            case Google:
                resId = R.drawable.ap_google;
                break;
            case Evernote:
                resId = R.drawable.ap_evernote;
                break;
            default:
                resId = 0;
                break;
        }
        return resId;
    }

    private void updateConnectButtonMargins(View button) {
        // Writes both horizontal margins into the button's existing params, which must be margin
        // layout params.
        int margin = getContext().getResources().getDimensionPixelSize(R.dimen.ap_connect_button_horizontal_margin);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
        params.leftMargin = margin;
        params.rightMargin = margin;
    }

    protected List<SocialManager.ServiceType> getActionPromoConnectList() {
        // The list order is the button order; the last service is added only when the
        // evernote_enabled resource flag is set.
        List<SocialManager.ServiceType> services = new ArrayList<>();
        services.add(SocialManager.ServiceType.Facebook);
        services.add(SocialManager.ServiceType.Twitter);
        services.add(SocialManager.ServiceType.Google);
        if (getContext().getResources().getBoolean(R.bool.evernote_enabled)) {
            services.add(SocialManager.ServiceType.Evernote);
        }
        return services;
    }

    private List<SocialManager.ServiceType> getActionPromoVisibleServices(ConnectAccountsCard card) {
        // Walking backwards keeps the remaining indexes valid while entries are removed. A service
        // authorized through this card stays in the list and is shown disabled by
        // bindConnectAccountsButtons. For example, if the second service is connected in the
        // profile and the third was authorized through this card, the result keeps the first and
        // third.
        List<SocialManager.ServiceType> services = getActionPromoConnectList();
        List<SocialManager.ServiceType> connectedAccounts = getActionPromoConnectedAccounts();
        List<SocialManager.ServiceType> authorizedServices = card.getAuthorizedServices();

        // accounts connected outside of this card are not offered again
        for (int i = services.size() - 1; i >= 0; i--) {
            SocialManager.ServiceType serviceType = services.get(i);
            if (connectedAccounts.contains(serviceType) && !authorizedServices.contains(serviceType)) {
                services.remove(i);
            }
        }
        return services;
    }

    public List<SocialManager.ServiceType> getActionPromoConnectedAccounts() {
        // A service counts as connected when the social manager has it authorized, it is in the
        // promo list and it allows personalization; an authorized service without personalization
        // is still offered.
        List<SocialManager.ServiceType> connectList = getActionPromoConnectList();
        List<SocialManager.ServiceType> connected = new ArrayList<>();
        for (Service service : SocialManager.getInstance(context).getAuthorizedServices()) {
            if (connectList.contains(service.getType()) && service.isPersonalizationAllowed()) {
                connected.add(service.getType());
            }
        }
        return connected;
    }
    // endregion

    // region create account cell
    private View getCreateAccountCell(ActionPromoCard card) {
        // Sign-in buttons are bound only when the cell is first inflated, with the card passed at
        // that time; a reused cell only has its layout refreshed.
        int layoutId = getCreateAccountCellLayoutId();
        View cell = getReusedCell(layoutId);
        if (cell == null) {
            cell = inflateWithParent(layoutId);
            cell.setTag(R.id.cell_holder, prepareCreateAccountCell(cell, card));
        }
        updateActionPromoCell(cell);
        return cell;
    }

    protected ActionPromoViewHolder prepareCreateAccountCell(View cell, ActionPromoCard card) {
        // Binds one button per sign-in method, each reporting the card and its method to
        // onCreateAccount.
        ActionPromoCreateAccountViewHolder holder = createCreateAccountViewHolder(cell);
        bindCreateAccountButton(holder.facebookButton, card, com.torberel.news360app.settings.SettingsManager.SignIn.FACEBOOK);
        bindCreateAccountButton(holder.twitterButton, card, com.torberel.news360app.settings.SettingsManager.SignIn.TWITTER);
        bindCreateAccountButton(holder.googleButton, card, com.torberel.news360app.settings.SettingsManager.SignIn.GOOGLE_ID);
        bindCreateAccountButton(holder.mailButton, card, com.torberel.news360app.settings.SettingsManager.SignIn.MAIL);
        return holder;
    }

    private ActionPromoCreateAccountViewHolder createCreateAccountViewHolder(View cell) {
        return isListMode()
                ? new ActionPromoListCreateAccountViewHolder(cell)
                : new ActionPromoGridCreateAccountViewHolder(cell);
    }

    protected void bindCreateAccountButton(View button, final ActionPromoCard card,
            final com.torberel.news360app.settings.SettingsManager.SignIn signIn) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCreateAccount(card, signIn);
                }
            }
        });
    }
    // endregion

    // region add topics cell
    protected ActionPromoViewHolder prepareAddTopicsCell(View cell, AddTopicsCard card) {
        // Builds the list or grid holder, a fresh topics adapter and the find-more click for the
        // given card.
        ActionPromoAddTopicsViewHolder holder = createAddTopicsViewHolder(cell);
        applyAddTopicsAdapter(holder.recyclerView, card);
        bindAddTopicsLoadMoreListener(card, holder.findMoreButton);
        return holder;
    }

    private ActionPromoAddTopicsViewHolder createAddTopicsViewHolder(View cell) {
        return isListMode()
                ? new ActionPromoListAddTopicsViewHolder(cell)
                : new ActionPromoGridAddTopicsViewHolder(cell);
    }

    private View getAddTopicsCell(AddTopicsCard card) {
        int layoutId = getAddTopicsCellLayoutId();
        View cell = getReusedCell(layoutId);
        if (cell == null) {
            cell = inflateWithParent(layoutId);
            // The adapter and listeners are created on first inflate with this card's themes;
            // a reused cell gets them again for the current card.
            cell.setTag(R.id.cell_holder, prepareAddTopicsCell(cell, card));
        } else {
            ActionPromoAddTopicsViewHolder holder = (ActionPromoAddTopicsViewHolder) cell.getTag(R.id.cell_holder);
            applyAddTopicsAdapter(holder.recyclerView, card);
            bindAddTopicsLoadMoreListener(card, holder.findMoreButton);
        }
        updateActionPromoCell(cell);
        return cell;
    }

    protected void applyAddTopicsAdapter(RecyclerView recyclerView, AddTopicsCard card) {
        // A new adapter, and with it a new ThemeCellFactory bound to this card, replaces the old
        // one on each call, so theme clicks report the card now shown.
        AddTopicsAdapter adapter = new AddTopicsAdapter(getContext(), createThemesFactory(card));
        adapter.setThemes(card.getElements());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    protected void bindAddTopicsLoadMoreListener(final ActionPromoCard card, TextView button) {
        // The find-more button reports the card to onExplorePressed, the same call the connect
        // accounts and welcome cards use.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onExplorePressed(card);
                }
            }
        });
    }

    public List<Theme> addTopicsViewVisibleThemes(AddTopicsCard card, View cell) {
        // Counts the RecyclerView's attached children as the visible themes and takes that many
        // from the start of the card's list. For example, 10 themes with 4 child views give themes
        // 0 to 3, and 2 themes with 4 child views give both.
        RecyclerView recyclerView = (RecyclerView) cell.findViewById(R.id.recycler_view);
        List<Theme> themes = card.getElements();
        return themes.subList(0, Math.min(themes.size(), recyclerView.getChildCount()));
    }

    private ThemeCellFactory createThemesFactory(final AddTopicsCard card) {
        // The nested factory uses text cells and promo cells, reads subscribed and loved state
        // from the profile helper and always shows the subscribe control. A subscribe click and a
        // plain theme click both go to onThemeClick with this card.
        ThemeCellFactory factory = new ThemeCellFactory(context, 0);
        factory.setUseTextCells(true);
        factory.setUseApCells(true);
        factory.setListener(new ThemeCellFactoryListenerAdapter() {
            @Override
            public void onThemeSubscribeClick(Theme theme) {
                HeadlineCellFactory.this.onThemeClick(theme, card);
            }

            @Override
            public void onThemeClick(Theme theme) {
                HeadlineCellFactory.this.onThemeClick(theme, card);
            }

            @Override
            public boolean isThemeSubscribed(Theme theme) {
                return profileHelper.isThemeSubscribed(theme);
            }

            @Override
            public boolean isThemeLoved(Theme theme) {
                return profileHelper.isThemeLoved(theme);
            }

            @Override
            public SocialManager.ServiceType getThemeNetwork(Theme theme) {
                return HeadlineCellFactory.this.getThemeNetwork(theme);
            }

            @Override
            public boolean isThemeSubscribeVisible(Theme theme) {
                return true;
            }
        });
        return factory;
    }

    private void onThemeClick(Theme theme, AddTopicsCard card) {
        // The theme is toggled in the profile helper first, then the listener is told which card
        // the click came from; the toggle happens even without a listener.
        profileHelper.toggleTheme(theme);
        if (listener != null) {
            listener.onThemeClick(card);
        }
    }

    private SocialManager.ServiceType getThemeNetwork(Theme theme) {
        // Null without a listener.
        return listener != null ? listener.getThemeNetwork(theme) : null;
    }
    // endregion

    // region soccer widget cell
    private View getSoccerWidgetCell() {
        // Adapter and pagination listeners are created only on inflation; matches and page sizes
        // are bound in bindSoccerWidgetCell.
        View cell = getReusedCell(R.layout.action_promo_modern_soccer_widget);
        if (cell == null) {
            cell = inflateWithParent(R.layout.action_promo_modern_soccer_widget);
            cell.setTag(R.id.cell_holder, prepareSoccerWidgetCell(cell));
        }
        updateActionPromoCell(cell);
        return cell;
    }

    private View getSoccerScheduleCell() {
        View cell = getReusedCell(R.layout.action_promo_modern_soccer_schedule);
        if (cell == null) {
            cell = inflateWithParent(R.layout.action_promo_modern_soccer_schedule);
            cell.setTag(R.id.cell_holder, prepareSoccerScheduleCell(cell));
        }
        updateActionPromoCell(cell);
        return cell;
    }

    private ActionPromoViewHolder prepareSoccerWidgetCell(View cell) {
        // Page changes from the back and next buttons report the card tagged on the cell at click
        // time through getHolderCard, so one set of listeners serves every card a reused cell
        // shows.
        final ActionPromoSoccerWidgetViewHolder holder;
        if (isListMode) {
            holder = new ActionPromoListSoccerWidgetViewHolder(cell);
        } else {
            holder = new ActionPromoGridSoccerWidgetViewHolder(cell);
        }
        createSoccerWidgetAdapter(holder);
        initPaginationHolderListeners(holder.getPaginationHolder(), new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSoccerWidgetPageChanged((SoccerWidgetCard) getHolderCard(holder));
                }
            }
        });
        return holder;
    }

    private ActionPromoViewHolder prepareSoccerScheduleCell(View cell) {
        // The footer click reads the card at click time, so the listener created at inflation
        // stays correct when the cell is rebound to another schedule card.
        final ActionPromoSoccerScheduleViewHolder holder = new ActionPromoSoccerScheduleViewHolder(cell);
        holder.getFooterButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSoccerWidgetOpenFootballPressed((SoccerScheduleCard) getHolderCard(holder));
                }
            }
        });
        return holder;
    }

    private void createSoccerWidgetAdapter(final ActionPromoSoccerWidgetViewHolder holder) {
        // Match presses report the card read at press time through getHolderCard, together with
        // the pressed match.
        ViewPager viewPager = holder.getPaginationHolder().getViewPager();
        SoccerWidgetAdapter adapter = new SoccerWidgetAdapter();
        adapter.setListener(new SoccerWidgetAdapter.Listener() {
            @Override
            public void soccerCellPressed(SoccerMatch match) {
                if (listener != null) {
                    listener.onSoccerMatchPressed((SoccerWidgetCard) getHolderCard(holder), match);
                }
            }
        });
        viewPager.setAdapter(adapter);
    }

    public List<SoccerMatch> soccerWidgetViewVisibleMatches(SoccerWidgetCard card, View cell) {
        // Returns the matches the adapter places on the pager's current page.
        SizeTrackingViewPager viewPager = ((ActionPromoSoccerWidgetViewHolder) cell.getTag(R.id.cell_holder))
                .getPaginationHolder().getViewPager();
        return ((SoccerWidgetAdapter) viewPager.getAdapter()).getMatches(viewPager.getCurrentItem());
    }

    @SuppressWarnings("unchecked")
    public List<SoccerMatch> soccerScheduleViewVisibleMatches(SoccerScheduleCard card, View cell) {
        // Flattens the league groups that bindSoccerScheduleCell stored on the cell, in display
        // order; the cell must have been bound first, since the groups tag is iterated without a
        // check.
        List<SoccerScheduleDataBuilder.Group> groups = (List<SoccerScheduleDataBuilder.Group>) cell.getTag(R.id.cell_soccer_schedule_groups);
        List<SoccerMatch> matches = new ArrayList<>();
        for (SoccerScheduleDataBuilder.Group group : groups) {
            matches.addAll(group.matches);
        }
        return matches;
    }

    private void bindSoccerScheduleCell(View cell, SoccerScheduleCard card) {
        // Rebuilds the schedule on each bind: old rows are removed, then for each group from
        // SoccerScheduleDataBuilder a league header and its match rows are added. The footer shows
        // only once the profile is initialized and the soccer home is enabled. Both binders share
        // one placeholder drawable; match images load through this factory and league images
        // through the listener. The groups are kept on the cell for
        // soccerScheduleViewVisibleMatches.
        ActionPromoSoccerScheduleViewHolder holder = (ActionPromoSoccerScheduleViewHolder) cell.getTag(R.id.cell_holder);
        holder.setFooterVisibility(!GApp.instance.needToInitializeProfile() && GApp.isSoccerHomeEnabled(getContext()));
        holder.removeCells();

        SoccerMatchCellBinder matchBinder = new SoccerMatchCellBinder();
        Drawable placeholder = ContextCompat.getDrawable(cell.getContext(), R.drawable.soccer_image_placeholder_dark);
        matchBinder.setExplicitPlaceholder(placeholder);
        matchBinder.setListener(this);

        SoccerLeagueCellBinder leagueBinder = new SoccerLeagueCellBinder();
        leagueBinder.setExplicitPlaceholder(placeholder);
        leagueBinder.setListener(createLeagueCellBinderListener(card));

        List<SoccerScheduleDataBuilder.Group> groups = new SoccerScheduleDataBuilder().build(card.getMatches(), 5);
        for (SoccerScheduleDataBuilder.Group group : groups) {
            leagueBinder.bind(holder.addLeagueCell(), group.league, true);
            for (SoccerMatch match : group.matches) {
                bindMatchCell(matchBinder, holder.addMatchCell(), match, card);
            }
        }
        cell.setTag(R.id.cell_soccer_schedule_groups, groups);
    }

    private SoccerLeagueCellBinder.Listener createLeagueCellBinderListener(final SoccerScheduleCard card) {
        // League presses and image loads go straight to the listener without a null check, so a
        // listener must be set while schedule cells are shown.
        return new SoccerLeagueCellBinder.Listener() {
            @Override
            public void onSoccerLeaguePressed(SoccerLeague league) {
                listener.onSoccerLeaguePressed(card, league);
            }

            @Override
            public void loadImage(Image image, ImageCommand.ImageSize size, ImageCompletion completion) {
                listener.loadImage(image, size, completion);
            }
        };
    }

    private void bindMatchCell(SoccerMatchCellBinder binder, SoccerMatchCellViewHolder holder, final SoccerMatch match,
            final BaseSoccerWidgetCard card) {
        // Each match row is rebound to its match and card on every schedule bind.
        binder.bindSoccerCell(holder, match);
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSoccerMatchPressed(card, match);
            }
        });
    }

    private void bindSoccerWidgetCell(final View cell, final SoccerWidgetCard card) {
        // A different card resets the pager to page 0, while the same card keeps its page. In list
        // mode a page holds at most 4 matches and the pager is that count times the minimum row
        // height tall, so 3 matches with 100px rows give 300px. In grid mode the per-page count
        // comes from the pager's height, recomputed whenever that height changes, and the cell is
        // then remeasured in place.
        final ActionPromoSoccerWidgetViewHolder holder = (ActionPromoSoccerWidgetViewHolder) cell.getTag(R.id.cell_holder);
        SizeTrackingViewPager viewPager = holder.getPaginationHolder().getViewPager();
        SoccerWidgetAdapter adapter = (SoccerWidgetAdapter) viewPager.getAdapter();

        if (getHolderCard(holder) != card) {
            viewPager.setCurrentItem(0);
        }

        adapter.setMatches(card.getMatches());
        adapter.updatePageLayouts(viewPager);

        if (isListMode) {
            updateMaxCellCount(holder, card, 4);
            viewPager.getLayoutParams().height = getSoccerCellSize() * adapter.getMaxCellCount();
        } else {
            viewPager.setListener(new SizeTrackingViewPager.OnSizeChangedListener() {
                @Override
                public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
                    // First tries the single-page height from getPagerHeight(true); if that many
                    // rows cannot hold every match, the paged height from getPagerHeight(false) is
                    // used instead. With a 600px single-page height, 100px rows and 8 matches, 6
                    // rows are not enough, so a paged height of, for example, 520px gives 5 per
                    // page.
                    if (height != oldHeight) {
                        int cellCount = getGridSupposedSoccerCellCount(holder, true);
                        if (cellCount < card.getMatches().size()) {
                            cellCount = getGridSupposedSoccerCellCount(holder, false);
                        }
                        updateMaxCellCount(holder, card, cellCount);
                        manualMeasureCell(cell);
                    }
                }
            });
        }
    }

    private int getGridSupposedSoccerCellCount(ActionPromoSoccerWidgetViewHolder holder, boolean singlePage) {
        // Integer division: 550px at 100px per row gives 5 rows, and the remaining 50px stay
        // empty.
        return holder.getPaginationHolder().getPagerHeight(singlePage) / getSoccerCellSize();
    }

    private int getSoccerCellSize() {
        return getContext().getResources().getDimensionPixelSize(R.dimen.ap_soccer_match_cell_min_height);
    }

    private void updateMaxCellCount(ActionPromoSoccerWidgetViewHolder holder, SoccerWidgetCard card, int maxCellCount) {
        // The per-page cap never exceeds the number of matches, so 2 matches with a cap of 5 give
        // 2; the page indicator, paging visibility and buttons are then refreshed for the
        // resulting page count.
        ActionPromoPaginationViewHolder paginationHolder = holder.getPaginationHolder();
        ((SoccerWidgetAdapter) paginationHolder.getViewPager().getAdapter())
                .setMaxCellCount(Math.min(card.getMatches().size(), maxCellCount));
        updateSoccerCardPagination(paginationHolder);
    }
    // endregion

    // region soccer match cell
    private View getSoccerMatchCell() {
        View cell = getReusedCell(R.layout.action_promo_modern_soccer_match);
        if (cell == null) {
            cell = inflateWithParent(R.layout.action_promo_modern_soccer_match);
            cell.setTag(R.id.cell_holder, prepareSoccerMatchCell(cell));
        }
        updateActionPromoCell(cell);
        return cell;
    }

    private ActionPromoViewHolder prepareSoccerMatchCell(View cell) {
        // Unlike the widget, page changes on this card report nothing to the listener.
        ActionPromoSoccerMatchViewHolder holder;
        if (isListMode) {
            holder = new ActionPromoListSoccerMatchViewHolder(cell);
        } else {
            holder = new ActionPromoGridSoccerMatchViewHolder(cell);
        }
        createSoccerMatchAdapter(holder);
        initPaginationHolderListeners(holder.getPaginationHolder(), null);
        return holder;
    }

    private void createSoccerMatchAdapter(ActionPromoSoccerMatchViewHolder holder) {
        ViewPager viewPager = holder.getPaginationHolder().getViewPager();
        viewPager.setAdapter(new SoccerMatchAdapter(viewPager.getContext()));
    }

    private void bindSoccerMatchCell(final View cell, SoccerMatchCard card) {
        // The header shows the league name and the match row is rebound with a fresh binder. In
        // list mode the pager is as tall as adapter.getFirstEventsHeight(5), which also becomes
        // the adapter's available height. In grid mode, whenever the pager height changes, the
        // single-page height is used unless the adapter expects more than one page at that height,
        // in which case the paged height is used, and the cell is remeasured.
        final ActionPromoSoccerMatchViewHolder holder = (ActionPromoSoccerMatchViewHolder) cell.getTag(R.id.cell_holder);
        final ActionPromoPaginationViewHolder paginationHolder = holder.getPaginationHolder();
        SizeTrackingViewPager viewPager = paginationHolder.getViewPager();
        final SoccerMatchAdapter adapter = (SoccerMatchAdapter) viewPager.getAdapter();
        SoccerMatch match = card.getMatch();

        if (getHolderCard(holder) != card) {
            viewPager.setCurrentItem(0);
        }

        holder.getHeader().setText(match.getLeague().getName());
        SoccerMatchCellViewHolder matchInfo = holder.getMatchInfo();
        new SoccerMatchCellBinder().bindSoccerCell(matchInfo, match);

        adapter.setMatch(match);
        adapter.updatePageLayouts(viewPager);

        if (isListMode) {
            int eventsHeight = adapter.getFirstEventsHeight(5);
            updateAvailableHeight(holder, eventsHeight);
            viewPager.getLayoutParams().height = eventsHeight;
        } else {
            viewPager.setListener(new SizeTrackingViewPager.OnSizeChangedListener() {
                @Override
                public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
                    if (height != oldHeight) {
                        int pagerHeight = paginationHolder.getPagerHeight(true);
                        int availableHeight = adapter.getSupposedPageCount(pagerHeight) > 1
                                ? paginationHolder.getPagerHeight(false)
                                : pagerHeight;
                        updateAvailableHeight(holder, availableHeight);
                        manualMeasureCell(cell);
                    }
                }
            });
        }
    }

    private void updateAvailableHeight(ActionPromoSoccerMatchViewHolder holder, int availableHeight) {
        // Sets the height the adapter may fill per page, then refreshes indicator and buttons for
        // the page count that follows from it.
        ActionPromoPaginationViewHolder paginationHolder = holder.getPaginationHolder();
        ((SoccerMatchAdapter) paginationHolder.getViewPager().getAdapter()).setAvailableHeight(availableHeight);
        updateSoccerCardPagination(paginationHolder);
    }
    // endregion

    // region soccer pagination
    private void initPaginationHolderListeners(final ActionPromoPaginationViewHolder holder, final Runnable onPageChanged) {
        // Swiping is enabled only in list mode, so grid cards page only through the back and next
        // buttons. A button click moves one page with animation and then runs onPageChanged when
        // given; the page change listener keeps the indicator and button states in step for both
        // button and swipe changes.
        final SizeTrackingViewPager pager = holder.getViewPager();
        pager.setTouchEnabled(isListMode);

        holder.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currentItem = pager.getCurrentItem();
                setCurrentSoccerPage(currentItem - 1, holder);
                if (onPageChanged != null) {
                    onPageChanged.run();
                }
            }
        });

        holder.getNextButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currentItem = pager.getCurrentItem();
                setCurrentSoccerPage(currentItem + 1, holder);
                if (onPageChanged != null) {
                    onPageChanged.run();
                }
            }
        });

        final PageIndicatorView pageIndicator = holder.getPageIndicator();
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pageIndicator.setSelectedPage(position);
                updateSoccerCardPaginationButtons(holder);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        });
    }

    protected void setCurrentSoccerPage(int page, ActionPromoPaginationViewHolder holder) {
        // ViewPager clamps the target into the valid range, so a step past either end stays on the
        // edge page; grid cards are remeasured after the change.
        ViewPager viewPager = holder.getViewPager();
        viewPager.setCurrentItem(page, true);
        remeasureSoccerPagerIfNeeded(viewPager);
        updateSoccerCardPaginationButtons(holder);
    }

    private void updateSoccerCardPagination(ActionPromoPaginationViewHolder holder) {
        // Paging controls are made visible only with more than one page; with a single page both
        // buttons end up disabled, since page 0 is both first and last.
        int count = holder.getViewPager().getAdapter().getCount();
        holder.getPageIndicator().setPageCount(count);
        holder.setPagingVisibility(count > 1);
        updateSoccerCardPaginationButtons(holder);
    }

    private void updateSoccerCardPaginationButtons(ActionPromoPaginationViewHolder holder) {
        // Back is enabled off the first page and next off the last; with 3 pages, page 1 enables
        // both and page 2 only back.
        ViewPager viewPager = holder.getViewPager();
        int count = viewPager.getAdapter().getCount();
        int currentItem = viewPager.getCurrentItem();
        setSoccerCardPaginationButtonEnabled(holder.getBackButton(), currentItem != 0);
        setSoccerCardPaginationButtonEnabled(holder.getNextButton(), currentItem != count - 1);
    }

    private void setSoccerCardPaginationButtonEnabled(View button, boolean enabled) {
        // Disabled buttons are also dimmed to 40 percent opacity.
        button.setAlpha(enabled ? 1f : 0.4f);
        button.setEnabled(enabled);
    }

    private void remeasureSoccerPagerIfNeeded(ViewPager pager) {
        // List pagers are skipped, since their height is set from their content at bind time.
        if (!isListMode) {
            manualMeasureCell(pager);
        }
    }
    // endregion

    // region welcome cell
    private View getWelcomeCell() {
        int layoutId = getWelcomeCellLayoutId();
        View cell = getReusedCell(layoutId);
        if (cell == null) {
            cell = inflateWithParent(layoutId);
            cell.setTag(R.id.cell_holder, prepareWelcomeCell(cell));
        }
        updateActionPromoCell(cell);
        return cell;
    }

    private ActionPromoViewHolder prepareWelcomeCell(View cell) {
        return isListMode()
                ? new ActionPromoListWelcomeViewHolder(cell)
                : new ActionPromoGridWelcomeViewHolder(cell);
    }

    private void bindWelcomeCell(View cell, final ActionPromoCard card) {
        // The soccer button and its spacer show when the soccer intro card is supported and either
        // the profile has a soccer home with soccer themes, or the soccer home is turned off. With
        // the home off the button goes to explore with this card, otherwise it opens football. For
        // example, with intro support, the home enabled and no soccer themes, the plain subtitle
        // shows and the button is GONE.
        ActionPromoWelcomeViewHolder holder = (ActionPromoWelcomeViewHolder) cell.getTag(R.id.cell_holder);
        Context context = getContext();

        boolean soccerIntroSupported = GApp.isSoccerIntroCardSupported(context);
        final boolean isHomeHidden = soccerIntroSupported && !GApp.isSoccerHomeEnabled(context);

        boolean showSoccer = false;
        if (soccerIntroSupported) {
            Profile profile = getProfile();
            showSoccer = (profile != null && profile.hasSoccerHome() && profile.containsAnySoccerThemes())
                    || isHomeHidden;
        }

        holder.subTitle.setText(showSoccer ? R.string.ap_welcome_subtitle_soccer : R.string.ap_welcome_subtitle);
        holder.buttonTopSpacer.setVisibility(showSoccer ? View.VISIBLE : View.GONE);
        holder.button.setVisibility(showSoccer ? View.VISIBLE : View.GONE);
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    if (isHomeHidden) {
                        listener.onExplorePressed(card);
                    } else {
                        listener.onWelcomeOpenFootballPressed();
                    }
                }
            }
        });
    }
    // endregion

    // region competition cell
    protected View getCompetitionCell() {
        View cell = getReusedCell(R.layout.action_promo_modern_competition);
        if (cell == null) {
            cell = inflateWithParent(R.layout.action_promo_modern_competition);
            cell.setTag(R.id.cell_holder, prepareCompetitionCell(cell));
        }
        updateActionPromoCell(cell);
        return cell;
    }

    protected ActionPromoViewHolder prepareCompetitionCell(View cell) {
        // The whole card view is clickable and reports a competition press.
        ActionPromoViewHolder holder;
        if (isListMode) {
            holder = new ActionPromoListCompetitionViewHolder(cell);
        } else {
            holder = new ActionPromoGridCompetitionViewHolder(cell);
        }
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCompetitionPressed();
                }
            }
        });
        return holder;
    }
    // endregion

    // region soccer intro cell
    private View getSoccerIntroCell() {
        View cell = getReusedCell(R.layout.action_promo_modern_soccer_intro);
        if (cell == null) {
            cell = inflateWithParent(R.layout.action_promo_modern_soccer_intro);
            cell.setTag(R.id.cell_holder, prepareSoccerIntroCell(cell));
        }
        updateActionPromoCell(cell);
        return cell;
    }

    private ActionPromoViewHolder prepareSoccerIntroCell(View cell) {
        // The set-up button reports onSetupSoccerPressed; nothing on this card depends on card
        // data.
        ActionPromoSoccerIntroViewHolder holder = new ActionPromoSoccerIntroViewHolder(cell);
        holder.setupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSetupSoccerPressed();
                }
            }
        });
        return holder;
    }
    // endregion

    // region soccer hint cell
    private View getSoccerHintCell() {
        View cell = getReusedCell(R.layout.action_promo_modern_soccer_hint);
        if (cell == null) {
            cell = inflateWithParent(R.layout.action_promo_modern_soccer_hint);
            cell.setTag(R.id.cell_holder, prepareSoccerHintCell(cell));
        }
        updateActionPromoCell(cell);
        return cell;
    }

    private ActionPromoViewHolder prepareSoccerHintCell(View cell) {
        // The only action is the hint button, reporting onSoccerHintPressed.
        ActionPromoSoccerHintViewHolder holder = new ActionPromoSoccerHintViewHolder(cell);
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSoccerHintPressed();
                }
            }
        });
        return holder;
    }
    // endregion

    // region saved cell
    private View getSavedCell() {
        View cell = getReusedCell(R.layout.action_promo_modern_saved);
        if (cell == null) {
            cell = inflateWithParent(R.layout.action_promo_modern_saved);
            cell.setTag(R.id.cell_holder, prepareSavedCell(cell));
        }
        updateActionPromoCell(cell);
        return cell;
    }

    private ActionPromoViewHolder prepareSavedCell(View cell) {
        // Saved cards use the same sign-in listener as the intro card.
        ActionPromoSavedViewHolder holder;
        if (isListMode) {
            holder = new ActionPromoListSavedViewHolder(cell);
        } else {
            holder = new ActionPromoGridSavedViewHolder(cell);
        }
        bindSignInButtonListener(holder.signInButton);
        return holder;
    }

    private void bindSavedCell(View cell, SavedCard card) {
        ActionPromoSavedViewHolder holder = (ActionPromoSavedViewHolder) cell.getTag(R.id.cell_holder);
        // On the saved screen the text is ap_saved_sync with the ap_tutorial_more hint; elsewhere
        // it is the first-save or next-save text, chosen by isFirstSave, with the ap_swipe_to_skip
        // hint.
        int textResId = card.isSavedScreen()
                ? R.string.ap_saved_sync
                : (card.isFirstSave() ? R.string.ap_saved_first_action : R.string.ap_saved_next_action);
        holder.textView.setText(textResId);
        int swipeTextResId = card.isSavedScreen() ? R.string.ap_tutorial_more : R.string.ap_swipe_to_skip;
        holder.swipeHolder.textView.setText(swipeTextResId);
    }
    // endregion

    // region intro cell
    private View getIntroCell() {
        int layoutId = getIntroCellLayoutId();
        View cell = getReusedCell(layoutId);
        if (cell == null) {
            cell = inflateWithParent(layoutId);
            cell.setTag(R.id.cell_holder, prepareIntroCell(cell));
        }
        updateActionPromoCell(cell);
        return cell;
    }

    protected ActionPromoViewHolder prepareIntroCell(View cell) {
        // Intro cards bind both the set-up-home-feed and the sign-in button.
        ActionPromoIntroViewHolder holder = createIntroViewHolder(cell);
        bindSetupHomeFeedButtonListener(holder.setupButton);
        bindSignInButtonListener(holder.signInButton);
        return holder;
    }

    private ActionPromoIntroViewHolder createIntroViewHolder(View cell) {
        return isListMode()
                ? new ActionPromoListIntroViewHolder(cell)
                : new ActionPromoGridIntroViewHolder(cell);
    }
    // endregion

    // region tutorial cell
    private View getTutorialCell() {
        int layoutId = getTutorialCellLayoutId();
        View cell = getReusedCell(layoutId);
        if (cell == null) {
            cell = inflateWithParent(layoutId);
            cell.setTag(R.id.cell_holder, prepareTutorialCell(cell));
        }
        updateActionPromoCell(cell);
        return cell;
    }

    protected ActionPromoViewHolder prepareTutorialCell(View cell) {
        // Tutorial cards use the grid holder in both modes and bind no listeners.
        return new ActionPromoGridTutorialViewHolder(cell);
    }
    // endregion

    // region editions cell
    private View getEditionsCell(final EditionsCard card) {
        // Besides building the cell, this builder binds the card's state directly and rebinds the
        // change edition click on every call to the card now shown.
        View cell = getReusedCell(R.layout.action_promo_modern_editions);
        if (cell == null) {
            cell = inflateWithParent(R.layout.action_promo_modern_editions);
            cell.setTag(R.id.cell_holder, prepareEditionCell(cell));
        }
        updateActionPromoCell(cell);
        updateEditionsCellState(cell, card);

        cell.findViewById(R.id.change_edition_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onChangeEditionPressed(card);
                }
            }
        });
        return cell;
    }

    private ActionPromoViewHolder prepareEditionCell(View cell) {
        return createEditionViewHolder(cell);
    }

    private ActionPromoEditionViewHolder createEditionViewHolder(View cell) {
        return isListMode()
                ? new ActionPromoListEditionViewHolder(cell)
                : new ActionPromoGridEditionViewHolder(cell);
    }
    // endregion

    // region slider
    private int getSliderLayoutId() {
        return R.layout.grid_headline_slider;
    }
    // endregion

    // region welcome
    private int getWelcomeCellLayoutId() {
        return R.layout.action_promo_modern_welcome;
    }
    // endregion

    // region add topics
    protected int getAddTopicsCellLayoutId() {
        return R.layout.action_promo_modern_add_topics;
    }
    // endregion

    // region connect accounts
    protected int getConnectAccountCellLayoutId() {
        return R.layout.action_promo_modern_connect_accounts;
    }
    // endregion

    // region create account
    protected int getCreateAccountCellLayoutId() {
        return R.layout.action_promo_modern_create_account;
    }


    // region action promo intro
    protected int getIntroCellLayoutId() {
        return R.layout.action_promo_modern_intro;
    }
    // endregion

    protected int getTutorialCellLayoutId() {
        return R.layout.action_promo_modern_tutorial;
    }
    // endregion

    // region editions cell state
    public void updateEditionsCellState(View view, EditionsCard card) {
        // The title is the initial or final template filled with the profile's edition name; once
        // the card reports isUpdated, the change button is hidden and the final subtitle shown. A
        // profile with an edition is required. The edition image is bound at small size through
        // imageBinder.
        ActionPromoEditionViewHolder holder = (ActionPromoEditionViewHolder) view.getTag(R.id.cell_holder);

        boolean isFinalState = card.isUpdated();
        Edition edition = getProfile().getEdition();

        int titleStringResId = isFinalState
                ? (R.string.ap_ediitons_final_title)
                : (R.string.ap_ediitons_initial_title);
        String titleString = view.getResources().getString(titleStringResId, edition.getName());

        holder.title.setText(titleString);
        holder.changeEditionButton.setVisibility(isFinalState ? View.INVISIBLE : View.VISIBLE);
        holder.finalSubtitle.setVisibility(isFinalState ? View.VISIBLE : View.INVISIBLE);

        imageBinder.bind(holder.image, null, edition.getImage(), ImageCommand.ImageSize.SMALL);
    }
    // endregion

    @Override
    public void loadImage(Image image, ImageCommand.ImageSize size, ImageCompletion imageCompletion) {
        // Without a listener the request is dropped and the completion never runs.
        if (listener != null) {
            listener.loadImage(image, size, imageCompletion);
        }
    }

    public void setActionPaddings(View cell, int top, int bottom) {
        // Changes only the top and bottom padding of the action container, keeping its horizontal
        // padding; cells of other kinds are ignored.
        Object holder = cell.getTag(R.id.cell_holder);
        if (holder instanceof HeadlineViewHolder) {
            View container = ((HeadlineViewHolder) holder).actionContainer;
            container.setPadding(container.getPaddingLeft(), top, container.getPaddingRight(), bottom);
        }
    }

    public void setMargins(View cell, int top, int bottom) {
        // Headline cells take the bottom margin on the preview text, or on the bottom container
        // when there is none, and the top margin on the text layer, or on that same bottom view.
        // Loading cells take only the bottom margin, on their content. Other cells are left alone,
        // and layout is requested after each change.
        Object holder = cell.getTag(R.id.cell_holder);
        boolean isHeadline = holder instanceof HeadlineViewHolder;
        boolean isLoading = holder instanceof LoadingViewHolder;

        View topView = null;
        View bottomView = null;
        if (isHeadline) {
            HeadlineViewHolder h = (HeadlineViewHolder) holder;
            bottomView = h.text != null ? h.text : h.bottomContainer;
            topView = h.textLayer != null ? h.textLayer : bottomView;
        } else if (isLoading) {
            bottomView = ((LoadingViewHolder) holder).content;
        }

        if (topView != null) {
            ((ViewGroup.MarginLayoutParams) topView.getLayoutParams()).topMargin = top;
            topView.requestLayout();
        }

        if (bottomView != null) {
            ((ViewGroup.MarginLayoutParams) bottomView.getLayoutParams()).bottomMargin = bottom;
            bottomView.requestLayout();
        }
    }

    public void updateRemoveButtonTopMargin(View cell, int extra) {
        // The top margin becomes the base dimension plus the extra offset, so an extra of 0
        // restores the default; cells without a remove button are ignored.
        Object holder = cell.getTag(R.id.cell_holder);

        if (holder instanceof HeadlineViewHolder) {
            View btn = ((HeadlineViewHolder) holder).removeButton;
            if(btn != null){
                int offset = getContext().getResources().getDimensionPixelOffset(R.dimen.headline_delete_button_margin);
                ((ViewGroup.MarginLayoutParams) btn.getLayoutParams()).topMargin = offset + extra;
                btn.requestLayout();
            }
        }
    }

    public int getRemoveButtonTopMargin(View cell) {
        // Returns 0 for cells that are not headlines or have no remove button.
        Object holder = cell.getTag(R.id.cell_holder);

        if (holder instanceof HeadlineViewHolder) {
            View btn = ((HeadlineViewHolder) holder).removeButton;
            if(btn != null){
                return ((ViewGroup.MarginLayoutParams) btn.getLayoutParams()).topMargin;
            }
        }

        return 0;
    }

    public View getRemoveButton(View cell) {
        Object holder = cell.getTag(R.id.cell_holder);
        return (holder instanceof HeadlineViewHolder) ? ((HeadlineViewHolder) holder).removeButton : null;
    }

    public void setListener(HeadlineCellFactoryListener listener) {
        // Can be replaced at any time; click handlers read this field when they fire, so they
        // always use the latest listener.
        this.listener = listener;
    }

    /**
     * Everything the factory delegates: saved and liked state lookups, image loading, scroll
     * state, the inflation parent, and the navigation and account actions triggered from cells.
     */
    public interface HeadlineCellFactoryListener {
        /**
         * The completion may run later; the factory uses it to select the like and dislike
         * buttons.
         */
        void checkStoryLikedState(Headline headline, AppStorage.LikedStateCompletion completion);

        void checkStorySavedState(Headline headline, AppStorage.SavedStateCompletion completion);

        /**
         * Parent passed to inflate for new cells.
         */
        ViewGroup getParent();

        SocialManager.ServiceType getThemeNetwork(Theme theme);

        boolean isHeadlineEditEnabled();

        /**
         * Checked on each scroll change while an action panel is open; the panel closes only
         * during a drag.
         */
        boolean isScrollDragging();

        void loadImage(Image image, ImageCommand.ImageSize size, ImageCompletion completion);

        void loadNewsImage(NewsImage newsImage);

        /**
         * Given the cell and its top when the panel opened, decides whether the scroll has moved
         * it far enough to close the panel.
         */
        boolean needHideActionPanel(View cell, int viewTop);

        void onActionPanelShown(View cell);

        void onBackToHomeClick();

        void onChangeEditionPressed(EditionsCard card);

        void onCompetitionPressed();

        void onConnectAccount(ConnectAccountsCard card, SocialManager.ServiceType serviceType);

        void onCreateAccount(ActionPromoCard card, com.torberel.news360app.settings.SettingsManager.SignIn signIn);

        void onDislikeStoryClick(Headline headline, AppStorage.LikedStateCompletion completion);

        void onErrorRetryClick();

        void onExplorePressed(ActionPromoCard card);

        void onHeadlineRemoveClick(Headline headline);

        void onLikeStoryClick(Headline headline, AppStorage.LikedStateCompletion completion);

        void onSaveStoryClick(Headline headline, AppStorage.SavedStateCompletion completion);

        void onSetupHomeFeedPressed();

        void onSetupSoccerPressed();

        void onShareStoryClick(Headline headline);

        void onSignInPressed();

        void onSoccerHintPressed();

        void onSoccerLeaguePressed(SoccerScheduleCard card, SoccerLeague league);

        void onSoccerMatchPressed(BaseSoccerWidgetCard card, SoccerMatch match);

        void onSoccerWidgetOpenFootballPressed(SoccerScheduleCard card);

        void onSoccerWidgetPageChanged(SoccerWidgetCard card);

        void onThemeClick(AddTopicsCard card);

        void onWelcomeOpenFootballPressed();

        void openArticle(Headline headline, HeadlineViewHolder holder);

        /**
         * Called before each headline image load with the cell type and size; size is null for
         * list cells.
         */
        void setImageParams(NewsImage image, HeadlineLayoutPage.CellType cellType, Size size);
    }
}
