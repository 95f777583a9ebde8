/*
 * Shows a title, a separator and two buttons, setup home feed and sign in, over the area it
 * covers. Once the view exists, onViewCreated sets fonts, wires both buttons to a
 * MenuBlockerFragmentListener, makes the root catch clicks, and then sizes text, paddings and
 * buttons from dimension resources. The listener is taken from the host activity when it
 * implements the interface, or set through setListener. onConfigurationChanged repeats the sizing
 * so new resource values apply, and getDimension picks small-screen variants of two paddings.
 */
package com.torberel.news360app.controller.menu;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.tools.DeviceManager;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.font.FontsManager;

public class MenuBlockerFragment extends BaseFragment {

    public static final String MENU_BLOCKER_FRAGMENT_TAG = "menuBlockerFragmentTag";

    /**
     * Read at click time, so a listener set later still gets presses; while it is null, button
     * presses do nothing.
     */
    private MenuBlockerFragmentListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters on the root of fragment_menu_blocker
        // are not resolved against container.
        return inflater.inflate(R.layout.fragment_menu_blocker, null);
    }

    private TextView getTitleView(){
        return (TextView) getChildView(R.id.title);
    }
    private TextView getSeparatorView(){
        return (TextView) getChildView(R.id.separator_text);
    }
    private TextView getSetupButton(){
        return (TextView) getChildView(R.id.setup_button);
    }
    private TextView getSignInButton(){
        return (TextView) getChildView(R.id.sign_in_button);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeTypeFaces();
        initializeButtonListeners();
        initializeTouchListener();
        // Runs after the view exists, so a host activity that implements the listener replaces any
        // listener passed earlier through setListener.
        initializeListener();

        // Sizing runs last, once all views are found and wired.
        updateLayoutByConfiguration();
    }

    private void initializeTypeFaces() {
        TextView title = getTitleView();
        TextView separator = getSeparatorView();

        FontsManager fontsManager = FontsManager.getInstance(getContext());
        title.setTypeface(fontsManager.getDefaultTypeface());
        separator.setTypeface(fontsManager.getDefaultTypeface());
    }

    private void initializeButtonListeners() {
        bindIntroCellSetupHomeFeedButton();
        bindIntroCellSignInButton();
    }

    private void bindIntroCellSetupHomeFeedButton() {
        View button = getView().findViewById(R.id.setup_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSetupHomeFeedPressed();
                }
            }
        });
    }

    private void bindIntroCellSignInButton() {
        View button = getView().findViewById(R.id.sign_in_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSignInPressed();
                }
            }
        });
    }

    /**
     * An empty click listener makes the root clickable, so taps that miss both buttons are
     * consumed here and go no further.
     */
    private void initializeTouchListener() {
        // add touch listener to block all touches by blocker
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void initializeListener() {
        if (getActivity() instanceof MenuBlockerFragmentListener) {
            setListener((MenuBlockerFragmentListener) getActivity());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayoutByConfiguration();
    }

    private void updateLayoutByConfiguration(){
        Resources resources = getResources();
        updateTitleByConfiguration(resources);
        updateSetupByConfiguration(resources);
        updateSeparatorByConfiguration(resources);
        updateSignInByConfiguration(resources);

        updateTopPadding();
    }

    private void updateTopPadding(){
        DeviceManager deviceManager = DeviceManager.getInstance(getContext());

        // Translucent top padding is applied only on smartphones outside list mode; in every other
        // case this leaves the view's padding as it is.
        if (deviceManager.isSmartphone() && ! GApp.instance.isListMode()) {
            setTranslucentTopPadding(getView());
        }
    }

    private void updateTitleByConfiguration(Resources resources){
        TextView title = getTitleView();
        // getDimension returns pixels, so setTextSize below is told COMPLEX_UNIT_PX to avoid
        // scaling the value a second time.
        float textSize = resources.getDimension(R.dimen.menu_blocker_title_size);
        int bottomPadding = getDimension(R.dimen.menu_blocker_title_bottom_padding, R.dimen.menu_blocker_title_bottom_padding_small);
        int padding = resources.getDimensionPixelSize(R.dimen.menu_blocker_horizontal_padding);

        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // Keeps the current top padding; both sides get the shared horizontal padding and the
        // bottom gets the size-dependent one.
        title.setPadding(padding, title.getPaddingTop(), padding, bottomPadding);
    }

    private void updateSetupByConfiguration(Resources resources){
        TextView setup = getSetupButton();
        float textSize = resources.getDimension(R.dimen.menu_blocker_text_size);
        int width = resources.getDimensionPixelSize(R.dimen.menu_blocker_button_width);
        int height = resources.getDimensionPixelSize(R.dimen.menu_blocker_button_height);

        setup.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // Layout params are edited in place; setup and sign-in read the same width, height and
        // text size resources, so the two buttons match.
        setup.getLayoutParams().width = width;
        setup.getLayoutParams().height = height;
    }

    private void updateSeparatorByConfiguration(Resources resources){
        TextView separator = getSeparatorView();
        float textSize = resources.getDimension(R.dimen.menu_blocker_separator_size);
        int padding = getDimension(R.dimen.menu_blocker_text_vertical_padding, R.dimen.menu_blocker_text_vertical_padding_small);

        separator.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // Top and bottom get the same size-dependent value, while left and right paddings are
        // kept.
        separator.setPadding(separator.getPaddingLeft(), padding, separator.getPaddingRight(), padding);
    }

    private void updateSignInByConfiguration(Resources resources){
        TextView signIn = getSignInButton();
        float textSize = resources.getDimension(R.dimen.menu_blocker_text_size);
        int width = resources.getDimensionPixelSize(R.dimen.menu_blocker_button_width);
        int height = resources.getDimensionPixelSize(R.dimen.menu_blocker_button_height);

        signIn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        signIn.getLayoutParams().width = width;
        signIn.getLayoutParams().height = height;
    }

    public void setListener(MenuBlockerFragmentListener listener) {
        this.listener = listener;
    }

    public interface MenuBlockerFragmentListener {

        void onSignInPressed();

        void onSetupHomeFeedPressed();
    }

    /**
     * Returns the pixel size of idSmall only when the screen layout size is
     * SCREENLAYOUT_SIZE_SMALL and the window height is also below 300 dip converted to pixels;
     * otherwise it returns idLarge. For example, a small-layout screen whose window is under that
     * height gets the small padding, while a normal-layout screen of the same height still gets
     * the large one.
     */
    private int getDimension(int idLarge, int idSmall){
        Resources resources = getResources();
        boolean isSmallWindow = UIUtils.getScreenLayoutSizeParam(getContext()) == Configuration.SCREENLAYOUT_SIZE_SMALL;
        boolean isLowWindowHeight = UIUtils.getWindowHeight(getContext()) < UIUtils.convertDipToPixels(300);

        boolean isSmallWindowLowHeight = isSmallWindow && isLowWindowHeight;
        int id = isSmallWindowLowHeight ? idSmall : idLarge;
        return resources.getDimensionPixelSize(id);
    }
}
