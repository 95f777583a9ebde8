/*
 * Supplies the Evernote endpoints, callback and cancel addresses and consumer credentials that the
 * shared OAuth base class needs to run its sign-in flow, and handles sign-out on its own. Each
 * getter returns one fixed constant, so the base class drives every step of authorization.
 */
package com.torberel.news360app.model.deprecated.social.evernote;

import android.app.Activity;

import com.torberel.news360app.model.deprecated.social.OAuthSocialService;
import com.torberel.news360app.model.deprecated.social.SocialManager;

public class EvernoteService extends OAuthSocialService
{
    public static final String CONSUMER_KEY = "YOUR_EVERNOTE_CONSUMER_KEY";
    public static final String CONSUMER_SECRET = "YOUR_EVERNOTE_CONSUMER_SECRET";
    /**
     * The request-token and access-token endpoints hold the same address; separate getters still
     * return each one, so the base class can treat them as two steps.
     */
    public static final String OAUTH_REQUEST_TOKEN = "https://www.evernote.com/oauth";
    public static final String OAUTH_AUTHORIZE = "https://www.evernote.com/OAuth.action";
    public static final String OAUTH_ACCESS_TOKEN = "https://www.evernote.com/oauth";
    public static final String CALLBACK_URL = "evernote://callback";
    public static final String WEBSITE_URL = "evernote.com";
    public static final String CANCEL_URL = "evernote://cancel";

    private static final long serialVersionUID = 5232095978421314750L;

    public EvernoteService(int marker)
    {
        super(marker);
    }

    @Override
    public SocialManager.ServiceType getType()
    {
        return SocialManager.ServiceType.Evernote;
    }

    @Override
    protected String getConsumerKey()
    {
        return CONSUMER_KEY;
    }

    @Override
    protected String getConsumerSecret()
    {
        return CONSUMER_SECRET;
    }

    @Override
    protected String getRequestTokenEndpointUrl()
    {
        return OAUTH_REQUEST_TOKEN;
    }

    @Override
    protected String getAuthorizationWebsiteUrl()
    {
        return OAUTH_AUTHORIZE;
    }

    @Override
    protected String getAccessTokenEndpointUrl()
    {
        return OAUTH_ACCESS_TOKEN;
    }

    @Override
    protected String getCallbackUrl()
    {
        return CALLBACK_URL;
    }

    @Override
    protected String getWebsiteUrl()
    {
        return WEBSITE_URL;
    }

    @Override
    protected String getCancelUrl()
    {
        return CANCEL_URL;
    }

    /**
     * Sign-out only drops the stored credentials locally, with no network call; the completion,
     * when given, is invoked at once with a null error.
     */
    @Override
    public void deauthorize(Activity activity, DeauthorizationCompletion completion)
    {
        credentials = null;

        if(completion != null)
        {
            completion.invoke(this, null);
        }
    }
}
