/*
 * Lets the user pick a topic for a newly placed home-screen widget. The host starts it with the
 * widget id. onCreate validates that id, styles the toolbar and shows a menu fragment whose clicks
 * come back through the MenuFragmentListener callbacks. Choosing a theme writes it to
 * WidgetPreferences under that id, refreshes the widget through the update manager chosen by the
 * subclass's receiver class, and returns RESULT_OK. Leaving any other way reports RESULT_CANCELED.
 */
package com.torberel.news360app.controller.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseActivity;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.controller.localsettings.LocalSettingsDialog;
import com.torberel.news360app.controller.menu.ListMenuFragment;
import com.torberel.news360app.controller.menu.MenuFragment;
import com.torberel.news360app.controller.menu.PhoneGridMenuFragment;
import com.torberel.news360app.controller.menu.TabletGridMenuFragment;
import com.torberel.news360app.model.appwidget.WidgetModel;
import com.torberel.news360app.model.appwidget.WidgetPreferences;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.entity.profile.theme.GeoCategory;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.tools.DeviceManager;
import com.torberel.news360app.view.toolbar.AppBarLayout;

public abstract class WidgetConfigActivityBase extends BaseActivity implements MenuFragment.MenuFragmentListener {

    protected static final String TAG = "WidgetConfigActivityBase";

    /**
     * Id of the widget being configured. It stays 0, which equals
     * AppWidgetManager.INVALID_APPWIDGET_ID, when the launching intent has no extras, so onCreate
     * rejects it.
     */
    protected int widgetID;
    /**
     * Either restored by the fragment manager after recreation or created in onCreate. The
     * location dialog refreshes its local cell.
     */
    protected MenuFragment menuFragment;

    /**
     * Must run after setToolbar in onCreate, because it writes the title through getToolbar().
     */
    protected void updateActionBarColor(){
        setActionBarNavigationIcon(0);
        setActionBarColor(getActionBarColor());

        String title = getString(R.string.select_topic);
        getToolbar().setTitle(createActionBarString(title, getActionBarTextColor()));
    }

    protected MainColorScheme getMainColorScheme() {
        return getColorSchemeManager().getApplicationColorScheme().getMainColorScheme();
    }

    protected int getActionBarColor(){
        return getMainColorScheme().getActionBarColor();
    }

    protected int getActionBarTextColor(){
        return getResources().getColor(R.color.actionbar_text_color);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else so that an early finish, from the id check below or from the
        // user leaving, reports setup as cancelled to the host.
        setResult(RESULT_CANCELED);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            widgetID = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // Without a valid id there is nothing to store preferences under, so the activity closes
        // with the cancelled result set above.
        if (widgetID == AppWidgetManager.INVALID_APPWIDGET_ID){
            Log.e(TAG, "widgetID is invalid");
            finish();
            return;
        }

        setContentView(R.layout.activity_appwidget_config);

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setAppBar(appBarLayout);
        setToolbar(toolbar);

        updateStatusBar();
        updateActionBarColor();

        // After a configuration change the fragment manager has already restored the fragment in
        // the container. Reusing it avoids adding a second menu on top.
        menuFragment = (MenuFragment) getSupportFragmentManager().findFragmentById(R.id.menu_fragment_container);
        if (menuFragment == null) {
            menuFragment = createMenuFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.menu_fragment_container, menuFragment)
                    .commit();
        }
    }

    /**
     * List mode takes priority over device type. Only in grid mode does the phone or tablet check
     * choose the layout.
     */
    private MenuFragment createMenuFragment() {
        if (GApp.instance.isListMode()) {
            return new ListMenuFragment();
        } else {
            return DeviceManager.getInstance(this).isSmartphone() ? new PhoneGridMenuFragment() : new TabletGridMenuFragment();
        }
    }

    /**
     * This screen shows a plain menu that is always visible, with no action buttons and no
     * editing. The edit, saved and explorer callbacks below therefore do nothing.
     */
    @Override
    public boolean isMenuButtonsDisplayed() {
        return false;
    }

    @Override
    public boolean isMenuVisible() {
        return true;
    }

    @Override
    public boolean isMenuEditSupported() {
        return false;
    }

    @Override
    public void onMenuEditModeFinished() {}

    @Override
    public void onMenuEditModeStarted() {}

    @Override
    public void onSavedClick() {}

    @Override
    public void onExplorerClick() {}

    public ProfileHolder getProfileHolder(){
        return GApp.getProfileHolder(this);
    }

    public Profile getProfile(){
        return GApp.getProfile(this);
    }

    /**
     * Example: picking a geo category while the profile has a location stores both the theme and
     * that location for this widget, while a non-geo theme stores only the theme. The widget is
     * redrawn only when a model already exists for the id and its theme id differs from the new
     * one, so an unchanged choice skips the update. Returning the id with RESULT_OK tells the host
     * to keep the widget.
     */
    @Override
    public void onThemeClick(Theme theme) {
        WidgetPreferences.setTheme(widgetID, theme);
        if(theme instanceof GeoCategory){
            if(getProfile().getLocation()!=null) {
                WidgetPreferences.setLocation(widgetID, getProfile().getLocation());
            }
        }

        WidgetUpdateManagerBase widgetsUpdateManager = GApp.instance.getWidgetsUpdateManager(getWidgetsReceiverClass());
        WidgetModel widgetModel = widgetsUpdateManager.getWidgetModel(widgetID);

        if(widgetModel!=null && widgetModel.getThemeID() != theme.getId()){
            //need update widget
            widgetsUpdateManager.onUpdate(this, new int[]{widgetID});
        }

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
        setResult(RESULT_OK, resultValue);

        finish();
    }

    /**
     * The listener is attached after show, before the dialog can be dismissed. A dismissal with no
     * selected location leaves the profile and the menu unchanged.
     */
    private void showLocalSettingsDialog(){
        final LocalSettingsDialog localSettingsDialog = LocalSettingsDialog.createDialog();
        localSettingsDialog.show(getSupportFragmentManager(), "LocalSettings");
        localSettingsDialog.setOnDismissListener(new LocalSettingsDialog.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(localSettingsDialog.getSelectedLocation() != null) {
                    getProfile().updateLocation(localSettingsDialog.getSelectedLocation());
                    menuFragment.updateLocalCell();
                }
            }
        });
    }

    /**
     * Every theme's settings click opens the location dialog; the theme argument is not used.
     */
    @Override
    public void onThemeSettingsClick(Theme theme) {
        showLocalSettingsDialog();
    }

    @Override
    public void onProfileRequest() {
        getProfileHolder().updateProfile();
    }

    /**
     * Sets RESULT_CANCELED with the widget id before the default handling finishes the activity,
     * so the host drops the unconfigured widget.
     */
    @Override
    public void onBackPressed() {
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
        setResult(RESULT_CANCELED, resultValue);
        super.onBackPressed();
    }

    /**
     * Picks the receiver class whose update manager onThemeClick asks for the widget model and the
     * refresh.
     */
    protected abstract Class<? extends WidgetReceiverBase> getWidgetsReceiverClass();
}
