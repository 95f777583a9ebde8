/*
 * Configures the shared OAuth request-token flow for Twitter by supplying its request-token,
 * authorize and access-token endpoints, consumer key and secret, and callback and cancel URLs, and
 * reports the service as the Twitter type.
 */
package com.torberel.news360app.model.deprecated.social.twitter;

import android.app.Activity;

import com.torberel.news360app.model.deprecated.social.OAuthSocialService;
import com.torberel.news360app.model.deprecated.social.Service;
import com.torberel.news360app.model.deprecated.social.SocialManager;

public class TwitterService extends OAuthSocialService {

    /**
     * These three are public, mutable and null unless assigned; the getters below return whatever
     * they hold at call time.
     */
    public static String CONSUMER_KEY = null;
    public static String CONSUMER_SECRET = null;
    public static String CALLBACK_URL = null;

    public static final String OAUTH_ACCESS_TOKEN = "https://api.twitter.com/oauth/access_token";
    public static final String OAUTH_AUTHORIZE = "https://api.twitter.com/oauth/authorize";
    public static final String OAUTH_REQUEST_TOKEN = "https://api.twitter.com/oauth/request_token";
    public static final String WEBSITE_URL = "twitter.com";

    /**
     * Custom-scheme URL handed to the base class through getCancelUrl.
     */
    public static final String CANCEL_URL = "twitter://cancel";
    
    private static final long serialVersionUID = -4920389950949738151L;

    /**
     * The int is passed unchanged to the base constructor.
     */
    public TwitterService(int adapterPosition) {
        super(adapterPosition);
    }

    @Override
    protected String getConsumerKey() {
        return CONSUMER_KEY;
    }

    @Override
    protected String getConsumerSecret() {
        return CONSUMER_SECRET;
    }

    @Override
    protected String getCallbackUrl() {
        return CALLBACK_URL;
    }

    @Override
    protected String getAccessTokenEndpointUrl() {
        return OAUTH_ACCESS_TOKEN;
    }

    @Override
    protected String getAuthorizationWebsiteUrl() {
        return OAUTH_AUTHORIZE;
    }
    
    @Override
    protected String getCancelUrl() {
        return CANCEL_URL;
    }

    @Override
    protected String getRequestTokenEndpointUrl() {
        return OAUTH_REQUEST_TOKEN;
    }
    
    @Override
    protected String getWebsiteUrl() {
        return WEBSITE_URL;
    }
    
    @Override
    public SocialManager.ServiceType getType() {
        return SocialManager.ServiceType.Twitter;
    }

    @Override
    public void deauthorize(Activity activity, Service.DeauthorizationCompletion completion) {
        // Only the local credentials are cleared; the completion, when given, runs at once with a
        // null error.
        credentials = null;

        if(completion != null) {
            completion.invoke(this, null);
        }
    }

}
