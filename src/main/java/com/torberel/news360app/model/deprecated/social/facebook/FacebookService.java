/*
 * Signs the user in and out of Facebook through the Facebook SDK. authorize either reports success
 * at once when the SDK already holds an unexpired token, or stores the completion and starts a
 * login. The login result then reaches onActivityResult, which passes it to the callback manager,
 * whose registered callback invokes and clears the stored completion. Credentials are not kept
 * here but read from the SDK's current token on each call.
 */
package com.torberel.news360app.model.deprecated.social.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.torberel.news360app.model.deprecated.R;
import com.torberel.news360app.model.deprecated.social.Credentials;
import com.torberel.news360app.model.deprecated.social.Service;
import com.torberel.news360app.model.deprecated.social.SocialManager;
import com.torberel.news360app.tools.DeveloperLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FacebookService extends Service
{
    /**
     * Transient, so it is null after deserialization; both authorize and onActivityResult create
     * it on demand.
     */
    private transient CallbackManager callbackManager;

    /**
     * Read permissions that are always requested; getPermissions appends the resource-defined
     * extras to a copy of this fixed list.
     */
    private static final List<String> BASE_PERMISSIONS = Arrays.asList("user_likes", "user_hometown", "email", "public_profile", "user_posts");

    /**
     * Pending sign-in completion; each callback branch invokes it once and sets it back to null,
     * so a later result with no pending request does nothing.
     */
    private transient AuthorizationCompletion authCompletion;

    private static final long serialVersionUID = -3699602648328852802L;

    public FacebookService(int marker)
    {
        super(marker);
    }

    @Override
    public boolean isMatchesToRequestCode(int requestCode)
    {
        // The SDK starts its login screen under its own request code offset, so only that exact
        // code is routed here, independent of marker.
        final int facebookMarker = FacebookSdk.getCallbackRequestCodeOffset();
        return requestCode == facebookMarker;
    }

    @Override
    public SocialManager.ServiceType getType()
    {
        return SocialManager.ServiceType.Facebook;
    }

    @Override
    public Credentials getCredentials()
    {
        // Built fresh from the SDK token on each call, with an empty secret; an absent or expired
        // token yields null.
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && !accessToken.isExpired() ? new Credentials(accessToken.getToken(), "") : null;
    }

    private List<String> getPermissions(Context context)
    {
        List<String> permissions = new ArrayList<>(BASE_PERMISSIONS);
        // Entries that appear in both lists are not removed.
        permissions.addAll(Arrays.asList(context.getResources().getStringArray(R.array.facebook_extended_permissions)));
        return permissions;
    }

    @Override
    public void authorize(Activity activity, AuthorizationCompletion completion)
    {
        DeveloperLog.d("FacebookService", "authorize called");

        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean needAuth = accessToken == null || accessToken.isExpired();
        // With a valid token the completion is called directly without a null check, so callers
        // must pass a non-null one.
        if (!needAuth)
        {
            completion.invoke(this, null);
        }
        else
        {
            if (callbackManager == null)
            {
                createCallbackManager();
            }

            authCompletion = completion;

            LoginManager.getInstance().logInWithReadPermissions(activity, getPermissions(activity));
        }
    }

    @Override
    public void deauthorize(Activity activity, DeauthorizationCompletion completion)
    {
        // Logging out in the SDK clears the current token that getCredentials reads; completion
        // must be non-null here as well.
        LoginManager.getInstance().logOut();

        completion.invoke(this, null);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        DeveloperLog.d("FacebookService", "onActivityResult called, requestCode: " + requestCode);
        // callbackManager may be null after deserialization, so it is created here when missing.
        if (callbackManager == null)
        {
            createCallbackManager();
        }
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getOAuthVersion()
    {
        return "2";
    }

    private void createCallbackManager()
    {
        // Each new manager gets this callback registered with the shared login manager, which is
        // how login results reach authCompletion.
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager,
            new FacebookCallback<LoginResult>()
            {

                @Override
                public void onSuccess(LoginResult loginResult)
                {
                    if (authCompletion != null)
                    {
                        authCompletion.invoke(FacebookService.this, null);
                        authCompletion = null;
                    }
                }

                @Override
                public void onCancel()
                {
                    if (authCompletion != null)
                    {
                        authCompletion.invoke(FacebookService.this, new FacebookOperationCanceledException());
                        authCompletion = null;
                    }
                }

                @Override
                public void onError(FacebookException exception)
                {
                    if (authCompletion != null)
                    {
                        authCompletion.invoke(FacebookService.this, exception);
                        authCompletion = null;
                    }
                }
            }
        );
    }
}
