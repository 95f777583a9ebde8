/*
 * Shows the signed-in account's name and avatar on a settings screen and lets the user sign out.
 * onViewCreated creates a UserDataHolder and an ImageLoader, fills in the name and avatar from the
 * profile that GApp holds, applies colors, and then subscribes to color scheme changes until
 * onDestroyView unsubscribes. Tapping the sign-out row shows the loader and calls
 * UserDataHolder.signOut. Its callback either notifies the listener and pops the back stack, or
 * shows an error toast. Configuration changes reapply margins read from dimension resources.
 */
package com.torberel.news360app.controller.settings.profile;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.model.command.binary.UserPicCommand;
import com.torberel.news360app.model.deprecated.model.user.UserDataHolder;
import com.torberel.news360app.model.deprecated.model.user.UserSignOut;
import com.torberel.news360app.model.entity.User;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.model.loader.ImageLoader;
import com.torberel.news360app.tools.StringUtil;
import com.torberel.news360app.view.FragmentViewContainer;
import com.torberel.news360app.view.settings.SettingsRowView;
import com.torberel.news360app.view.snackbar.SnackbarToast;

public class ProfileSettingsFragment extends BaseFragment implements ColorSchemeManager.ColorSchemeManagerListener{

    /**
     * Called only after a sign-out that returned no error, just before the fragment pops the back
     * stack.
     */
    public interface ProfileSettingsFragmentListener{
        void onSignOutCompleted();
    }

    /**
     * Takes its background and foreground colors from the current main color scheme.
     */
    protected FragmentViewContainer rootView;

    protected TextView accountNameTextView;
    protected SettingsRowView signOutContainer;
    protected ImageView accountAvatarImageView;
    protected View bottomDivider;
    protected View loaderContainer;
    protected View content;
    protected View accountAvatarFrame;

    private UserDataHolder userDataHolder;
    private ProfileSettingsFragmentListener listener;
    private ImageLoader imageLoader;

    public ColorSchemeManager getColorSchemeManager(){
        return ColorSchemeManager.getInstance(getActivity());
    }

    private MainColorScheme getMainColorScheme(){
        return getColorSchemeManager().getApplicationColorScheme().getMainColorScheme();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An activity that does not implement the interface leaves the current listener unchanged,
        // so a listener passed to setListener is kept.
        restoreListener(activity);
    }

    private void restoreListener(Activity activity){
        if(activity instanceof ProfileSettingsFragmentListener){
            this.listener = (ProfileSettingsFragmentListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.fragment_profile, null);
        // Every view field is assigned here, so the later steps in onViewCreated can use them
        // without lookups.
        findViews(viewRoot);
        return viewRoot;
    }

    private void findViews(View view){
        accountNameTextView = (TextView) view.findViewById(R.id.account_name_text_view);
        signOutContainer = (SettingsRowView) view.findViewById(R.id.account_sign_out_container);
        accountAvatarImageView = (ImageView) view.findViewById(R.id.account_avatar_image_view);
        rootView = (FragmentViewContainer) view.findViewById(R.id.root);
        bottomDivider = view.findViewById(R.id.bottom_divider);
        loaderContainer = view.findViewById(R.id.loader_view);
        content = view.findViewById(R.id.content);
        accountAvatarFrame = view.findViewById(R.id.account_avatar_frame);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Setting a click listener, even a null one, makes the view clickable. Touches on the root
        // and on the loader overlay are then consumed instead of reaching the views underneath.
        view.setOnClickListener(null);
        loaderContainer.setOnClickListener(null);

        userDataHolder = new UserDataHolder(GApp.instance);
        imageLoader = new ImageLoader();

        // Order matters: the avatar is set before updateColorScheme, which repaints the default
        // avatar when there is none. The scheme listener is registered last, once all views are
        // ready.
        showDivider();
        initListeners();
        updateAccountName();
        updateAvatar();
	    updateColorScheme();

        getColorSchemeManager().addListener(this);
    }

    private void showDivider(){
        signOutContainer.getDivider().setVisibility(View.VISIBLE);
    }

    private void setLoaderVisibility(boolean isVisible) {
        // INVISIBLE rather than GONE, so the loader keeps its layout space while hidden.
        loaderContainer.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Pairs with addListener in onViewCreated, so later scheme changes no longer touch views
		// from a destroyed layout.
		getColorSchemeManager().removeListener(this);
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayoutByConfiguration();
    }

    private void updateLayoutByConfiguration() {
        updateContentLayout();
        updateAvatarLayout();
        updateAccountNameLayout();
    }

    private void updateContentLayout(){
        int margin = getResources().getDimensionPixelOffset(R.dimen.settings_row_margin);
        // The layout params object is changed in place. The cast requires the parent layout to
        // supply MarginLayoutParams.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) content.getLayoutParams();
        layoutParams.leftMargin = margin;
        layoutParams.rightMargin = margin;
    }

    private void updateAvatarLayout(){
        int topMargin = getResources().getDimensionPixelOffset(R.dimen.settings_profile_avatar_top_margin);
        int bottomMargin = getResources().getDimensionPixelOffset(R.dimen.settings_profile_avatar_bottom_margin);

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) accountAvatarFrame.getLayoutParams();

        layoutParams.topMargin = topMargin;
        layoutParams.bottomMargin = bottomMargin;
    }

    private void updateAccountNameLayout(){
        int bottomMargin = getResources().getDimensionPixelOffset(R.dimen.settings_profile_account_name_bottom_margin);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) accountNameTextView.getLayoutParams();
        layoutParams.bottomMargin = bottomMargin;
    }

    public ProfileHolder getProfileHolder(){
        return GApp.getProfileHolder(getActivity());
    }

    public Profile getProfile(){
        return getProfileHolder().getProfile();
    }

    public User getUser(){
        // Returns null when there is no profile, so callers must handle both a missing profile and
        // a missing user.
        return getProfile() == null ? null : getProfile().getUser();
    }

    /**
     * A user without an avatar, or no user at all, gets the scheme's large default drawable
     * instead of a network load.
     */
    private void updateAvatar(){
        Image avatar = getAvatar();

        if(avatar != null){
            loadAvatarImage(avatar);
        }else{
            applyDefaultAvatar();
        }
    }

    private Image getAvatar(){
        User user = getUser();
        return user != null ? user.getAvatar() : null;
    }

    private void applyDefaultAvatar(){
        Drawable drawable = getMainColorScheme().getBigAvatarDrawable();
        accountAvatarImageView.setImageDrawable(drawable);
    }

    private void loadAvatarImage(Image image){
        UserPicCommand command = new UserPicCommand(image);
        // On error the scheme's default avatar replaces whatever was shown; on success the loaded
        // bitmap is set directly.
        imageLoader.loadImage(command, new ImageCompletion() {
            @Override
            public void invoke(Bitmap bitmap, Exception error) {
                if (error == null) {
                    accountAvatarImageView.setImageBitmap(bitmap);
                } else {
                    applyDefaultAvatar();
                }
            }
        });
    }

    private void initListeners() {
        signOutContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signOut();
            }
        });
    }

    private void signOut(){
        // The loader is shown before the request starts, and onUserSignedOut hides it again
        // whether the call succeeds or fails.
        setLoaderVisibility(true);
        userDataHolder.signOut(new UserDataHolder.UserSignOutCallback() {
            @Override
            public void onUserSignOutLoad(UserSignOut response, Exception error) {
                onUserSignedOut(response, error);
            }
        });
    }

    /**
     * Fallback chain: full name, then short name, then the settings_profile string. For example, a
     * full name of "" and a name of "ann" gives "ann", and a null user gives the string resource.
     */
    private String getUserName(User user){
        String userName = null;
        if(user != null){
            userName = user.getFullName();
            if(StringUtil.isNullOrEmpty(userName)){
                userName = user.getName();
            }
        }

        if(StringUtil.isNullOrEmpty(userName)){
            userName = getString(R.string.settings_profile);
        }
        return userName;
    }

    private void updateAccountName(){
        String userName = getUserName(getUser());
        accountNameTextView.setText(userName);
    }

    /**
     * Called from the sign-out callback. The fragment manager is null-checked because the fragment
     * may already be detached when the response arrives.
     */
    public void onUserSignedOut(UserSignOut response, Exception error){
        setLoaderVisibility(false);
        if(error == null){
            if(listener != null){
                listener.onSignOutCompleted();
            }
            if(getFragmentManager() != null){
                getFragmentManager().popBackStack();
            }
        }else{
            new SnackbarToast(getActivity(), R.string.signin_mail_error, Toast.LENGTH_LONG).show();
        }
    }

	@Override
	public void onColorSchemeChanged() {
		updateColorScheme();
	}

	/**
	 * Only the default avatar depends on the scheme, so a bitmap loaded from the network is left
	 * untouched.
	 */
	private void updateColorScheme(){
		updateBackgroundColor();
		updateDividerColors();
		updateTextColor();

		if(getAvatar() == null){
			applyDefaultAvatar();
		}
	}

    private void updateBackgroundColor(){
        int foregroundColor = getMainColorScheme().getFragmentContainerForegroundColor();
        int backgroundColor = getMainColorScheme().getFragmentContainerBackgroundColor();
        rootView.setColors(backgroundColor, foregroundColor);
    }

    private void updateDividerColors(){
        int dividerColor = getMainColorScheme().getSettingsDividerColor();
        bottomDivider.setBackgroundColor(dividerColor);
        signOutContainer.updateColors();
    }

    private void updateTextColor(){
        int textColor = getMainColorScheme().getSettingsTextColor();
        accountNameTextView.setTextColor(textColor);
    }

    /**
     * Overrides any listener picked up from the activity in onAttach.
     */
    public void setListener(ProfileSettingsFragmentListener listener) {
        this.listener = listener;
    }
}
