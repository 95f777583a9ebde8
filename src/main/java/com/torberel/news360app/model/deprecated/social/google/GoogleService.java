/*
 * Signs the user in to Google, through Google Play Services on most builds and through the
 * inherited web OAuth2 flow on the Amazon store build. The Play Services path checks availability,
 * lets the user pick an account, then fetches a token for that account on a worker thread. Each
 * step that needs the user starts an activity whose request code carries this instance's marker in
 * its second byte, and onActivityResult resumes the flow from the low byte. The web path builds
 * the authorization URL, checks the returned state and code, then exchanges the code through a
 * loader.
 */
package com.torberel.news360app.model.deprecated.social.google;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.torberel.news360app.model.deprecated.model.base.ActionCancelledException;
import com.torberel.news360app.model.deprecated.social.Credentials;
import com.torberel.news360app.model.deprecated.social.OAuth2SocialService;
import com.torberel.news360app.model.deprecated.social.SocialManager;
import com.torberel.news360app.network.loader.Loader;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.tools.thread.ThreadManager;

import java.util.Locale;
import java.util.Map;

public class GoogleService extends OAuth2SocialService
{
    /**
     * Client id and secret for the web flow; this class reads them but never assigns them, and
     * they go unencoded into the authorization URL and the token request.
     */
    public static String CONSUMER_KEY_WEBAUTH;
    public static String CLIENT_SECRET_WEBAUTH;
    public static final String CALLBACK_URL = "http://localhost";
    private static final String OAUTH2_PREFIX = "oauth2:";
    private static final String SCOPE_CONTENT = "email profile";
    /**
     * GoogleAuthUtil takes the scope with the oauth2: prefix, giving oauth2:email profile; the web
     * URL uses the bare scope instead.
     */
    public static final String SCOPE = OAUTH2_PREFIX + SCOPE_CONTENT;

    /**
     * Base request codes that occupy the low byte; generateInstanceRequestCode adds the marker
     * above them.
     */
    public static final int REQUEST_CODE_GOOGLE_PLAY_SERVICES = 1;
    public static final int REQUEST_CODE_ACCOUNT_PICKER = 2;
    public static final int REQUEST_CODE_AUTHORIZATION = 3;

    /**
     * Transient and created on demand by ensureLoader, so a deserialized instance gets a new one.
     */
    private transient Loader loader;
    /**
     * Authorization code from the web flow, set by handleAuthorizationResponse and sent by
     * retrieveAccessToken.
     */
    private String code;
    /**
     * Account name the user picked; while it is set, later sign-ins skip the picker, and it is
     * cleared when the user declines the consent screen.
     */
    private String selectedUser;

    private static final long serialVersionUID = -5378753199449169069L;

    public GoogleService(int marker)
    {
        super(marker);
    }

    @Override
    protected String getCallbackUrl() {
        return CALLBACK_URL;
    }

    @Override
    public boolean isMatchesToRequestCode(int requestCode)
    {
        // Reads the second byte back out of a code built by generateInstanceRequestCode: for
        // marker 5 and code 1282, (1282 >> 8) & 255 is 5.
        final int googleMarker = (requestCode >> 8) & 255;
        return  googleMarker == marker;
    }

    @Override
    public SocialManager.ServiceType getType()
    {
        return SocialManager.ServiceType.Google;
    }

    public String getCode()
    {
        return code;
    }

    private void ensureLoader()
    {
        if(loader == null)
        {
            loader = new Loader();
        }
    }

    @Override
    public void authorize(Activity activity, AuthorizationCompletion completion)
    {
        Log.d("GoogleService", "authorize called");

        // The Amazon store build goes straight to the inherited web flow.
        if(GlobalDefs.MARKET == GlobalDefs.Market.AmazonAppStore)
        {
            super.authorize(activity, completion);
        }
        else
        {
            // Stored before the check because the availability dialog and later activity results
            // finish the sign-in asynchronously.
            this.completion = completion;

            // When the check fails a dialog is already showing, and its result or cancellation
            // continues the flow.
            if (checkGooglePlayServicesAvailable(activity))
            {
                haveGooglePlayServices(activity);
            }
        }
    }

    @Override
    public void deauthorize(final Activity activity, final DeauthorizationCompletion completion)
    {
        // The cached token is cleared from Play Services first; credentials are dropped and the
        // completion invoked only after that, on the main thread whenever a clear was needed.
        clearTokenIfNeeded(activity, new Runnable()
        {
            @Override
            public void run()
            {
                credentials = null;

                if(completion != null)
                {
                    completion.invoke(GoogleService.this, null);
                }
            }
        });
    }

    private void clearTokenIfNeeded(final Context context, final Runnable completion)
    {
        // Without a token nothing is cleared and the completion runs synchronously on the caller's
        // thread.
        if(credentials != null && credentials.token != null)
        {
            clearToken(context, credentials.token, completion);
        }
        else
        {
            completion.run();
        }
    }

    private void clearToken(final Context context, final String token, final Runnable completion)
    {
        // GoogleAuthUtil.clearToken blocks, so it runs on a new thread; any failure is only
        // printed, and the completion is still posted to the main thread.
        Thread thread = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    GoogleAuthUtil.clearToken(context, token);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }

                ThreadManager.getMainHandler().post(completion);
            }
        };

        thread.start();
    }

    private int generateInstanceRequestCode(int requestCode)
    {
        // Puts the marker into bits 8 and up: marker 5 with REQUEST_CODE_ACCOUNT_PICKER gives 2 |
        // 1280 = 1282.
        return requestCode | (marker << 8);
    }

    @Override
    public void shutdown()
    {
        // Destroys the loader if one was created; ensureLoader builds a new one if the web flow
        // runs again.
        super.shutdown();

        if(loader != null)
        {
            loader.destroy();
            loader = null;
        }
    }

    @Override
    protected String getAuthorizationUrl()
    {
        // The request id goes in as state and is compared when the response returns; only the
        // space in the scope is encoded, giving email%20profile, and the callback address is
        // inserted as is.
        return String.format(Locale.US, "https://accounts.google.com/o/oauth2/auth?response_type=code&client_id=%s&state=%s&redirect_uri=%s&scope=%s", CONSUMER_KEY_WEBAUTH, getRequestId(), getCallbackUrl(), SCOPE_CONTENT.replace(" ", "%20"));
    }

    @Override
    protected Exception handleAuthorizationResponse(Map<String, String> response) {
        Exception exception = null;
        String state = response.get("state");
        if (getRequestId().equals(state))
        {
            code = response.get("code");
            if(code == null)
            {
                exception = new Exception("Google: invalid authorization response (code)");
            }
        }
        else
        {
            exception = new Exception("Google: invalid authorization response (state)");
        }

        return exception;
    }

    @Override
    protected void retrieveAccessToken(Context context)
    {
        ensureLoader();
        // The code from handleAuthorizationResponse is exchanged for tokens; a loader error goes
        // to onAuthorizationError, otherwise the credentials the command parsed go to
        // onAuthorizationSuccess.
        final GoogleAccessTokenRequest command = new GoogleAccessTokenRequest(code, GoogleAccessTokenRequest.Type.Authorization);
        loader.post(command, new Loader.LoaderCompletion()
        {
            @Override
            public void invoke(byte[] data, Exception exception)
            {
                if(exception != null)
                {
                    GoogleService.this.onAuthorizationError(exception);
                }
                else
                {
                    onAuthorizationSuccess(command.getCredentials());
                }
            }
        });
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        Log.d("GoogleService", "onActivityResult called, requestCode: " + requestCode);

        // Only the low byte identifies the step, since the marker occupies the byte above it.
        switch (requestCode & 255)
        {
            case REQUEST_CODE_GOOGLE_PLAY_SERVICES:
                if (resultCode == Activity.RESULT_OK)
                {
                    haveGooglePlayServices(activity);
                }
                else
                {
                    // If the Play Services dialog did not report success, availability is checked
                    // again, which shows the dialog anew while the error is still recoverable.
                    if(checkGooglePlayServicesAvailable(activity))
                    {
                        haveGooglePlayServices(activity);
                    }
                }

                break;
            case REQUEST_CODE_ACCOUNT_PICKER:
                if (resultCode == Activity.RESULT_CANCELED)
                {
                    // Cancelling the account picker ends the sign-in with
                    // ActionCancelledException.
                    if(completion != null) {
                        completion.invoke(this, new ActionCancelledException());
                        completion = null;
                    }
                }
                else if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null)
                {
                    // A result without an account name keeps the previous selection, so the picker
                    // opens again if none was set before.
                    String user = data.getExtras().getString(AccountManager.KEY_ACCOUNT_NAME);
                    if (user != null)
                    {
                        selectedUser = user;
                    }
                    haveGooglePlayServices(activity);
                }
                // Any other result code leaves the sign-in pending.
                break;
            case REQUEST_CODE_AUTHORIZATION:
                if (resultCode == Activity.RESULT_OK)
                {
                    // The user accepted the consent screen, so the token fetch is retried for the
                    // same account.
                    processLoginComplete(activity);
                }
                else
                {
                    // Declining consent forgets the account and reopens the picker instead of
                    // failing the sign-in.
                    selectedUser = null;
                    chooseAccount(activity);
                }
                break;
        }
    }

    private boolean checkGooglePlayServicesAvailable(Activity activity)
    {
        // Returns false only for an error the user can resolve, after showing its dialog; success
        // and unrecoverable errors both return true and let the flow continue.
        final int connectionStatusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (GooglePlayServicesUtil.isUserRecoverableError(connectionStatusCode))
        {
            showGooglePlayServicesAvailabilityErrorDialog(activity, connectionStatusCode);

            return false;
        }

        return true;
    }

    private void showGooglePlayServicesAvailabilityErrorDialog(Activity activity, final int connectionStatusCode)
    {
        // The dialog's result comes back under this instance's request code, so onActivityResult
        // resumes at the Play Services step.
        final Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
                connectionStatusCode,
                activity,
                generateInstanceRequestCode(REQUEST_CODE_GOOGLE_PLAY_SERVICES)
        );

        // Dismissing the dialog ends the sign-in with ActionCancelledException.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                if(GoogleService.this.completion != null)
                {
                    GoogleService.this.completion.invoke(GoogleService.this, new ActionCancelledException());
                    GoogleService.this.completion = null;
                }
            }
        });
        dialog.show();
    }

    private void haveGooglePlayServices(Activity activity)
    {
        // check if there is already an account selected
        if (selectedUser == null)
        {
            // ask user to choose account
            chooseAccount(activity);
        }
        else
        {
            // fetch the auth token
            processLoginComplete(activity);
        }
    }

    private void chooseAccount(Activity activity)
    {
        // Limits the picker to Google accounts; the true argument makes it prompt even when only
        // one account exists.
        Intent accountPickerIntent = AccountPicker.newChooseAccountIntent(
                null,
                null,
                new String[]
                        {
                                "com.google"
                        },
                true,
                null,
                null,
                null,
                null);

        int requestCode = generateInstanceRequestCode(REQUEST_CODE_ACCOUNT_PICKER);
        activity.startActivityForResult(accountPickerIntent, requestCode);
    }

    /**
     * Runs on a new thread because GoogleAuthUtil.getToken blocks. Success stores the token with
     * an empty secret and posts the completion to the main thread. A Play Services error shows its
     * dialog, and a consent request starts its screen under REQUEST_CODE_AUTHORIZATION, whose
     * result re-enters this method or the picker. Any other failure invokes the completion with
     * the error directly on this worker thread.
     */
    private void processLoginComplete(final Activity activity)
    {
        Thread thread = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    credentials = new Credentials(GoogleAuthUtil.getToken(activity, selectedUser, SCOPE), "");
                    ThreadManager.getMainHandler().post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if(completion != null)
                            {
                                completion.invoke(GoogleService.this, null);
                                completion = null;
                            }
                        }
                    });
                }
                catch (GooglePlayServicesAvailabilityException playEx)
                {
                    // The dialog is posted to the main thread; the activity start below runs on the
                    // worker thread.
                    final int connectionStatusCode = playEx.getConnectionStatusCode();
                    ThreadManager.getMainHandler().post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Skips the dialog when the activity is already finishing by the time
                            // the post runs.
                            if(!activity.isFinishing())
                            {
                                showGooglePlayServicesAvailabilityErrorDialog(activity, connectionStatusCode);
                            }
                        }
                    });
                }
                catch (UserRecoverableAuthException userAuthEx)
                {
                    if(!activity.isFinishing())
                    {
                        int requestCode = generateInstanceRequestCode(REQUEST_CODE_AUTHORIZATION);
                        activity.startActivityForResult(userAuthEx.getIntent(), requestCode);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    if(completion != null)
                    {
                        completion.invoke(GoogleService.this, e);
                        completion = null;
                    }
                }

            }
        };

        thread.start();
    }
}
