/*
 * Abstract base for the menu screens. It links the fragment to the shared profile holder and color
 * scheme manager, loads theme images, shows load errors and a one-time edit hint, and runs a wave
 * zoom animation over the visible cells. An ImageLoader lives from onCreate to onDestroy, while
 * the profile and color listeners are added in onViewCreated and removed in onDestroyView.
 * Subclasses must assign the error views and snackbar, provide an edit_hint HintView, and
 * implement the hooks for hint margins, error display, cell lists and post-animation reset. Theme
 * cell callbacks mostly return fixed defaults and forward clicks to a MenuFragmentListener.
 */
package com.torberel.news360app.controller.menu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.application.SettingsManager;
import com.torberel.news360app.controller.cellfactory.theme.ThemeCellFactory;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.controller.headline.gridstrategy.HeadlinesGridStrategy;
import com.torberel.news360app.managers.BusinessApp;
import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.deprecated.social.SocialManager;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.entity.profile.theme.GeoCategory;
import com.torberel.news360app.model.entity.profile.theme.Home;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.model.loader.ImageLoader;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.statistics.N360StatisticsDispatcher;
import com.torberel.news360app.tools.DeviceManager;
import com.torberel.news360app.tools.Size;
import com.torberel.news360app.tools.font.FontsManager;
import com.torberel.news360app.ui.animation.wave.WaveAnimationBuilder;
import com.torberel.news360app.ui.animation.wave.WaveZoomAnimationBuilder;
import com.torberel.news360app.ui.animation.wave.WaveZoomInAnimationBuilder;
import com.torberel.news360app.ui.animation.wave.WaveZoomOutAnimationBuilder;
import com.torberel.news360app.utils.ExclusiveActionManager;
import com.torberel.news360app.view.error.ConnectionErrorView;
import com.torberel.news360app.view.error.ServerErrorView;
import com.torberel.news360app.view.hint.HintView;
import com.torberel.news360app.view.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

public abstract class MenuFragment extends BaseFragment implements ThemeCellFactory.ThemeCellFactoryListener, ColorSchemeManager.ColorSchemeManagerListener, ProfileHolder.StateListener{

    /**
     * Milliseconds passed to View.postDelayed before the edit hint may appear.
     */
    protected static final int HINT_DELAY = 200;
    /**
     * Passed to HintView.show as the time the edit hint stays up.
     */
    protected static final int HINT_DURATION = 4000;

    /**
     * Implemented by the host; isMenuVisible gates the edit hint, and onProfileRequest is what the
     * try-again buttons trigger.
     */
    public interface MenuFragmentListener {

        boolean isMenuVisible();

        boolean isMenuEditSupported();

        boolean isMenuButtonsDisplayed();

        void onProfileRequest();

        void onThemeSettingsClick(Theme theme);

        void onThemeClick(Theme theme);

        void onMenuEditModeStarted();

        void onMenuEditModeFinished();

        void onExplorerClick();

        void onSavedClick();

    }

    protected ImageLoader imageLoader;

    protected ConnectionErrorView connectionErrorView;
    protected ServerErrorView serverErrorView;

    protected MenuFragmentListener listener;

    protected View exploreCell;
    protected View savedCell;

    protected HintView editMenuHint;

    protected Snackbar snackbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate rather than with the view, so one loader serves every view the
        // fragment creates until onDestroy.
        imageLoader = new ImageLoader();

        // Uses the host activity as listener only if it implements the interface; otherwise
        // listener stays null until setListener is called.
        if (getActivity() instanceof MenuFragmentListener) {
            setListener((MenuFragmentListener) getActivity());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The subclass layout must hold a HintView with id edit_hint, or this line throws; it
        // stays hidden until showEditHint.
        editMenuHint = (HintView) view.findViewById(R.id.edit_hint);
        editMenuHint.setVisibility(View.INVISIBLE);

        // Added here and removed in onDestroyView, tying profile and color callbacks to the view's
        // lifetime.
        getProfileHolder().addStateListener(this);

        getColorManager().addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The null check and reset make a second destroy call harmless and leave no loader to use
        // afterwards.
        if (imageLoader != null) {
            imageLoader.destroy();
            imageLoader = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        hideSnackbar();
    }

    public void hideSnackbar() {
        // Needs snackbar assigned by the subclass before onPause, as it is used without a null
        // check.
        snackbar.hide(true, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        getProfileHolder().removeStateListener(this);

        getColorManager().removeListener(this);
    }

    /**
     * Must run after the subclass has assigned both error views; both share one try-again handler
     * and start hidden.
     */
    protected void initErrorViews(){
        HeadlinesGridStrategy strategy = new HeadlinesGridStrategy(getActivity());
        serverErrorView.setDescription(strategy.getServerErrorString());
        connectionErrorView.setDescription(strategy.getConnectionErrorString());

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This check protects onTryAgainPressed, whose default body calls the listener
                // without checking it.
                if (getListener() != null) {
                    onTryAgainPressed();
                }
            }
        };

        serverErrorView.setOnTryAgainClick(onClickListener);
        connectionErrorView.setOnTryAgainClick(onClickListener);

        serverErrorView.setVisibility(View.INVISIBLE);
        connectionErrorView.setVisibility(View.INVISIBLE);
    }

    protected void onTryAgainPressed(){
        getListener().onProfileRequest();
    }

    protected void hideErrors() {
        connectionErrorView.setVisibility(View.INVISIBLE);
        serverErrorView.setVisibility(View.INVISIBLE);
    }

    /**
     * Errors show only when no profile is loaded and the holder recorded an error; with a profile
     * loaded, a stored error just leaves both views hidden. Exactly one view becomes visible, the
     * matching error type goes to statistics, and then onErrorShown lets the subclass react.
     */
    protected void checkForCategoriesLoadErrors(){
        hideErrors();

        if ( getProfile() == null && getProfileHolder().getLastError() != null){
            if (GApp.instance.isConnectionError(getProfileHolder().getLastError())){
                connectionErrorView.setVisibility(View.VISIBLE);
                N360StatisticsDispatcher.getProxy(getActivity()).showError(N360Statistics.ErrorType.ErrorTypeConnection);
            } else {
                serverErrorView.setVisibility(View.VISIBLE);
                N360StatisticsDispatcher.getProxy(getActivity()).showError(N360Statistics.ErrorType.ErrorTypeServer);
            }
            onErrorShown();
        }
    }

    /**
     * The explore and saved cells may be absent, hence the null checks; onShowMenu and onHideMenu
     * turn their clickability on and off.
     */
    private void setGridButtonsClickable(boolean clickable) {
        if (exploreCell != null) {
            exploreCell.setClickable(clickable);
        }
        if (savedCell != null) {
            savedCell.setClickable(clickable);
        }
    }

    public void onShowMenu() {
        setGridButtonsClickable(true);
    }

    public void onHideMenu() {
        setGridButtonsClickable(false);
    }

    public void showMenuHintAfterDelay(){
        final View view = getView();
        // Checked before posting and again when the runnable fires HINT_DELAY later, since by then
        // the view may be gone, the menu hidden or the hint already shown.
        if (view != null && canShowMenuHint() && shouldShowMenuHint()) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getView() != null && canShowMenuHint() && shouldShowMenuHint()) {
                        showMenuHint();
                    }
                }
            }, HINT_DELAY);
        }
    }

    private boolean canShowMenuHint(){
        // Without a listener the menu counts as not visible, so no hint is shown.
        return getListener() != null ? getListener().isMenuVisible() : false;
    }

    protected boolean shouldShowMenuHint(){
        return shouldShowEditHint();
    }

    protected boolean shouldShowEditHint(){
        // True only if the hint is not on screen, a profile is loaded and the MENU_EDIT count is
        // zero; showEditHint raises the count, so after one display this returns false.
        return !editMenuHint.isShown() && getProfile() != null && (getSettings().getHintDisplayCount(SettingsManager.HintType.MENU_EDIT) == 0);
    }

    protected void showMenuHint() {
        if (shouldShowEditHint()) {
            showEditHint();
        }
    }

    private void showEditHint(){
        TextView editHintText = (TextView) editMenuHint.findViewById(R.id.text);
        FontsManager fontsManager = FontsManager.getInstance(GApp.instance);
        editHintText.setTypeface(fontsManager.getDefaultTypeface());

        // The subclass gives margins as a Size: its height becomes the top margin and its width
        // the left margin, and requestLayout applies them. The hint's parent must use
        // MarginLayoutParams for the cast to succeed.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) editMenuHint.getLayoutParams();

        Size size = getEditMenuHintMargins();
        marginLayoutParams.topMargin = size.getHeight();
        marginLayoutParams.leftMargin = size.getWidth();

        editMenuHint.requestLayout();

        editMenuHint.show(HINT_DURATION );
        // The hint is counted as shown as soon as it starts, not when it ends.
        disableMenuEditHint();
    }

    protected void disableMenuEditHint() {
        getSettings().incrementHintDisplayCount(SettingsManager.HintType.MENU_EDIT);
    }

    protected abstract Size getEditMenuHintMargins();

    protected abstract void onErrorShown();

    protected ColorSchemeManager getColorManager() {
        return ColorSchemeManager.getInstance(getActivity());
    }

    protected MainColorScheme getMainColorScheme() {
        return getColorManager().getApplicationColorScheme().getMainColorScheme();
    }

    protected ProfileHolder getProfileHolder() {
        return BusinessApp.getProfileHolder(getActivity());
    }

    // region Data support

    protected Profile getProfile() {
        return getProfileHolder().getProfile();
    }

    protected int getAllThemesCount() {
        return getProfileHolder().getAllThemesCount();
    }

    protected Theme getProfileTheme(int index) {
        return getProfileHolder().getProfileTheme(index);
    }

    /**
     * Passes the index difference as the offset: moving a theme from index 2 onto index 5 gives
     * +3, from 5 onto 2 gives -3. If either theme has a negative index, that is, it is not found,
     * the profile is left unchanged.
     */
    protected void reorderProfileThemes(Theme movedTheme, Theme targetTheme) {
        int movedThemeIndex = getProfileHolder().getProfileThemeIndex(movedTheme);
        int targetThemeIndex = getProfileHolder().getProfileThemeIndex(targetTheme);

        if (movedThemeIndex >= 0 && targetThemeIndex >= 0) {
            getProfile().updateTheme(movedTheme, (targetThemeIndex - movedThemeIndex));
        }
    }

    protected MenuFragmentListener getListener() {
        return listener;
    }

    protected void setListener(MenuFragmentListener listener) {
        this.listener = listener;
    }


    public abstract void updateLocalCell();

    /**
     * One row per list from getVisibleMutableCellsList, each row an array of that list's views,
     * the shape buildAnimatorSet takes.
     */
    protected View[][] getVisibleCells() {
        List<View[]>  resultList = getVisibleCellsList();
        return resultList.toArray(new View[resultList.size()][]);
    }

    protected List<View[]> getVisibleCellsList(){
        List<View[]> resultList = new ArrayList<>();

        for (List<View> views : getVisibleMutableCellsList()) {
            resultList.add(views.toArray(new View[views.size()]));
        }

        return resultList;
    }

    protected abstract List<List<View>>  getVisibleMutableCellsList();

    /**
     * Non-null only while a zoom animation runs, which is what isAnimatingZooming reports.
     */
    protected Animator cellAnimation;

    public void animateZoom(boolean isZoomIn, boolean reversed, Animator.AnimatorListener completion) {

        // A call made while an animation runs is ignored, and its completion is never called. When
        // there are no visible cells, no animator is built and completion is likewise not called.
        if (cellAnimation == null) {
            cellAnimation = getCellZoomAnimator(isZoomIn, reversed);

            if (cellAnimation != null) {
                cellAnimation.addListener(new AnimatorListenerAdapter() {
                    // Set on cancel because Android animators still deliver onAnimationEnd after a
                    // cancel; this flag makes that end skip completion.onAnimationEnd.
                    boolean isCancelled = false;

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        cellAnimation = null;

                        if (!isCancelled && completion != null) {
                            completion.onAnimationEnd(animation);
                        }

                        // Runs after both a normal end and a cancel, so the cells are reset either
                        // way.
                        resetCellsAfterAnimation();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);

                        isCancelled = true;

                        if (completion != null){
                            completion.onAnimationCancel(animation);
                        }
                    }
                });
                cellAnimation.start();
            }
        }
    }

    public abstract void resetCellsAfterAnimation();

    public boolean isAnimatingZooming() {
        return cellAnimation != null;
    }

    public void cancelZoomAnimation() {

        if (cellAnimation != null) {
            // Cancelling reaches the listener added in animateZoom, which informs completion of
            // the cancel and resets the cells.
            cellAnimation.cancel();
            cellAnimation = null;
        }
    }

    private Animator getCellZoomAnimator(boolean zoomIn, boolean reversed) {
        AnimatorSet resultAnimatorSet = null;
        View[][] visibleCellsOnPages = getVisibleCells();

        // An empty list of visible cells yields null, which animateZoom treats as nothing to run.
        if (visibleCellsOnPages.length > 0) {
            WaveAnimationBuilder animationBuilder = createWaveZoomAnimation(zoomIn);
            animationBuilder.setReversed(reversed);
            resultAnimatorSet = animationBuilder.buildAnimatorSet(visibleCellsOnPages, 200);
        }

        return resultAnimatorSet;
    }

    protected WaveZoomAnimationBuilder createWaveZoomAnimation(boolean zoomIn) {
        return zoomIn ? new WaveZoomInAnimationBuilder(0.5f, 0.1f, 0.5f, 0.0f) : new WaveZoomOutAnimationBuilder(0.5f, 0.1f, 0.5f, 0.0f);
    }

    @Override
    public void loadImage(Theme theme, ImageCompletion completion) {
        // Home themes, and any theme on a non-smartphone, get MEDIUM images; a regular theme on a
        // phone gets SMALL, and the same theme on a tablet gets MEDIUM.
        boolean isHome = theme instanceof Home;
        boolean isTablet = !DeviceManager.getInstance(getContext()).isSmartphone();

        ImageCommand.ImageSize size = ImageCommand.ImageSize.SMALL;
        if (isHome || isTablet) {
            size = ImageCommand.ImageSize.MEDIUM;
        }

        loadImage(theme.getImage(), size, completion);
    }

    protected void loadImage(Image image, ImageCommand.ImageSize imageSize, ImageCompletion completion){
        ImageCommand imageCommand = new ImageCommand(image, imageSize);
        // Uses the loader created in onCreate, which is null after onDestroy.
        imageLoader.loadImage(imageCommand, completion);
    }

    @Override
    public String localNewsName(Theme theme) {
        ProfileHolder profileHolder = getProfileHolder();
        // The local news name is looked up by the theme's name, not by the theme object.
        return profileHolder.getLocalNewsName(theme.getName());
    }

    @Override
    public void onThemeSettingsClick(Theme theme) {
        if (getListener() != null){
            getListener().onThemeSettingsClick(theme);
        }
    }

    @Override
    public void onThemeClick(final Theme theme) {
        ExclusiveActionManager.handleExclusiveAction(new Runnable() {
            @Override
            public void run() {
                // Theme and listener are checked when the runnable runs, not when the click
                // arrives.
                if (theme != null && getListener() != null) {
                    getListener().onThemeClick(theme);
                }
            }
        });
    }

    @Override
    public boolean canHandleLongClick(Theme theme) {
        return false;
    }

    @Override
    public void onThemeDeleteClick(final Theme theme) {

    }

    @Override
    public void onThemeLongClick(final Theme theme) {

    }

    @Override
    public void onThemeSubscribeClick(final Theme theme) {

    }

    @Override
    public boolean isThemeSubscribeVisible(Theme theme) {
        return false;
    }

    @Override
    public SocialManager.ServiceType getThemeNetwork(Theme theme) {
        return null;
    }

    @Override
    public boolean isThemeSubscribed(Theme theme) {
        return false;
    }

    @Override
    public boolean isThemeSettingsVisible(Theme theme) {
        // Only GeoCategory themes show a settings control. Every other callback here reports false
        // or null, turning off delete, subscribe, description, large and loved states and
        // long-click handling.
        return theme instanceof GeoCategory;
    }

    @Override
    public boolean isThemeDeleteVisible(Theme theme) {
        return false;
    }

    @Override
    public boolean isThemeDescriptionVisible(Theme theme){
        return false;
    }

    @Override
    public boolean isThemeLarge(Theme theme){
        return false;
    }

    @Override
    public boolean isThemeLoved(Theme theme) {
        return false;
    }
}
