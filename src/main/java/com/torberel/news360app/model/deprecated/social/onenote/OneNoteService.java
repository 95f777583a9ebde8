/*
 * Connects the app to OneNote through OAuth 2 and saves headlines there as pages. Authorization
 * runs through getAuthorizationUrl, then handleAuthorizationResponse, which keeps the returned
 * code, then retrieveAccessToken, which exchanges that code for credentials. Sharing runs through
 * shareHeadline, which first refreshes expired credentials, then fetches full article text when
 * needed, and finally calls createNote to build the page HTML and post it. Both network helpers
 * are created lazily by ensureLoader and released by shutdown.
 */
package com.torberel.news360app.model.deprecated.social.onenote;

import android.app.Activity;
import android.content.Context;

import com.torberel.news360app.model.deprecated.model.articles.Article;
import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;
import com.torberel.news360app.model.deprecated.model.base.BaseDataHolder;
import com.torberel.news360app.model.deprecated.model.base.BaseHandler;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.social.OAuth2SocialService;
import com.torberel.news360app.model.deprecated.social.Service;
import com.torberel.news360app.model.deprecated.social.SocialManager;
import com.torberel.news360app.network.loader.Loader;
import com.torberel.news360app.tools.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class OneNoteService extends OAuth2SocialService {
    
    static final String CALLBACK_URL = "https://login.live.com/oauth20_desktop.srf";

    static final String CLIENT_ID = "YOUR_CLIENT_ID";
    static final String SECRET_KEY = "YOUR_CLIENT_SECRET";
    static final String SCOPES = "wl.signin wl.offline_access office.onenote_create";
    
    private static final long serialVersionUID = 6695541248281463275L;

    /**
     * Set by handleAuthorizationResponse and read by retrieveAccessToken, so the response must be
     * handled before the token is retrieved.
     */
    private String authorizationCode;
    
    /**
     * Transient, so these are null after deserialization until ensureLoader recreates them; loader
     * sends the token requests, oldLoader the article and page commands.
     */
    private transient Loader loader;
    private transient BaseHandler oldLoader;

    public OneNoteService(int id) {
        super(id);
    }

    @Override
    public SocialManager.ServiceType getType() {
        return SocialManager.ServiceType.OneNote;
    } 

    @Override
    public void deauthorize(Activity activity, Service.DeauthorizationCompletion completion) {
        // Only the local credentials are dropped; no request is made, and the completion runs at
        // once with a null error.
        credentials = null;

        if(completion != null) {
            completion.invoke(this, null);
        }
    }

    /**
     * Must run before loader or oldLoader is used; each is built only while null, so repeated
     * calls reuse the same instances.
     */
    private void ensureLoader(Context context) {
        if(oldLoader == null) {
            oldLoader = new BaseHandler(context) {};
        }
        if(loader == null) {
            loader = new Loader();
        }
    }

    @Override
    public void shutdown() {
        super.shutdown();

        if(loader != null) {
            loader.destroy();
            loader = null;
        }
        if(oldLoader != null) {
            oldLoader.shutdown();
            oldLoader = null;
        }
    }

    @Override
    public void shareHeadline(final Context context, final Headline headline, final Service.ShareCompletion completion) {
        // The callbacks below keep the application context rather than the caller's context.
        final Context applicationContext = context.getApplicationContext();
        
        ensureLoader(applicationContext);
        
        // credentials must be non-null here. When they have expired, the refresh token is
        // exchanged and, on success, shareHeadline runs again with the new credentials to reach
        // one of the branches below.
        if(System.currentTimeMillis() > credentials.expirePeriod) {
            final OneNoteAccessTokenRequest command = new OneNoteAccessTokenRequest(credentials.refreshToken, OneNoteAccessTokenRequest.Type.Refresh);
            loader.post(command, new Loader.LoaderCompletion() {

                @Override
                public void invoke(byte[] data, Exception error) {
                    if(error != null) {
                        if(completion != null) {
                            completion.invoke(OneNoteService.this, headline, error);
                        }
                    }
                    else {
                        credentials = command.getCredentials();
                        shareHeadline(applicationContext, headline, completion);
                    }
                }
            });
        }
        else if(!headline.isFullText() && headline.isSaveFullTextAllowed()) {
            Article article = new Article(headline);
            article.setLoadFullText(true);
            
            oldLoader.doLoad(article, new BaseDataHolder.CompletionBlock<AsyncServerCommand, Exception>() {

                @Override
                public void completed(AsyncServerCommand command, Exception error) {
                    if(error != null) {
                        if(completion != null) {
                            completion.invoke(OneNoteService.this, headline, error);
                        }
                    }
                    else {
                        createNote(applicationContext, headline, ((Article)command).getHtmlText(), completion);
                    }
                }
            });
        }
        else {
            createNote(applicationContext, headline, headline.getHtmlText(), completion);
        }
    }
    
    // Drops the header and footer sections and escapes quotes for the note body
    String prepareText(String text) {
        if(text != null) {
            // Only the first header and first footer are cut, keeping the text around each:
            // "a<header>h</header>b<footer>f</footer>c" becomes "abc".
            int indexOfHeader = text.indexOf("<header>");
            if(indexOfHeader >= 0) {
                int endOfHeader = text.indexOf("</header>") + "</header>".length();
                String prefix = indexOfHeader > 0 ? text.substring(0, indexOfHeader): "";
                
                text = prefix + text.substring(endOfHeader);
            }
            
            int indexOfFooter = text.indexOf("<footer>");
            if(indexOfFooter >= 0) {
                int endOfFooter = text.indexOf("</footer>") + "</footer>".length();
                String prefix = indexOfFooter > 0 ? text.substring(0, indexOfFooter) : "";
                
                text = prefix + text.substring(endOfFooter);
            }
            
            text = text.replace("'", "&#39;");
            // Paragraphs in any letter case become divs that end with a line break: "<P>x</p>"
            // becomes "<div>x<br/></div>".
            text = text.replaceAll("(?i)<p>", "<div>");
            text = text.replaceAll("(?i)</p>", "<br/></div>");
            text = text.replace("\"", "&quot;");
        }
        
        return text;
    }

    void createNote(Context context, Headline headline, String htmlText, final Service.ShareCompletion completion) {
        htmlText = prepareText(htmlText);

        // The creation time goes into the page's created meta tag with minute precision and a zone
        // offset.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZZZZZ");
        String creationDate = dateFormat.format(new Date());
        
        String link = "";
        // The link is added only for a non-empty web view URL and the image only when the headline
        // has one; the body places link, image and text in that order.
        if(!StringUtil.isNullOrEmpty(headline.getWebViewUrl())) {
            link = String.format("<a href='%s'>%s</a><br>", headline.getWebViewUrl(), headline.getWebViewUrl());
        }
        
        String image = "";
        if(headline.getImage() != null) {
            image = "<img src='"+ headline.getImage().getUrl(context) +"' /><div>&nbsp;</div>";
        }
        
        String htmlBody = String.format("<html><head><title>%s</title><meta name=\"created\" content=\"%s\" /></head><body>%s%s%s</body></html>", headline.getTitle(), creationDate, link, image, htmlText);
        
        oldLoader.doLoad(new OneNoteCreateCommand(credentials.token, htmlBody), new BaseDataHolder.CompletionBlock<AsyncServerCommand, Exception>() {

            @Override
            public void completed(AsyncServerCommand command, Exception error) {
                if(error == null) {
                    int responseCode = ((OneNoteCreateCommand)command).getResponseCode();
                    // Only status 201 counts as success; any other code becomes an error carrying
                    // that status, so the completion gets null only for a created page.
                    if(responseCode != 201) {
                        error = new Exception("OneNoteCreateCommand finished with status " + responseCode);
                    }
                }
                
                if(completion != null) {
                    completion.invoke(OneNoteService.this, headline, error);
                }
            }
        });
    }

    @Override
    protected String getAuthorizationUrl() {
        String authorizationUrl = String.format("https://login.live.com/oauth20_authorize.srf?client_id=%s&scope=%s&response_type=code&redirect_uri=%s&display=touch",
                CLIENT_ID, SCOPES.replace(" ", "%20"), getCallbackUrl());
        return authorizationUrl;
    }

    @Override
    protected Exception handleAuthorizationResponse(Map<String, String> parameters) {
        authorizationCode = parameters.get("code");
        // A null return means the response carried a code; without one the field stays null and an
        // error is returned.
        return authorizationCode == null ? new Exception("OneNote: invalid authorization response") : null;
    }

    @Override
    protected void retrieveAccessToken(final Context context) {
        // Uses the code saved by handleAuthorizationResponse; a transport error goes to
        // onAuthorizationError, otherwise the parsed credentials go to onAuthorizationSuccess.
        final OneNoteAccessTokenRequest command = new OneNoteAccessTokenRequest(authorizationCode, OneNoteAccessTokenRequest.Type.Authorization);
        ensureLoader(context.getApplicationContext());
        loader.post(command, new Loader.LoaderCompletion() {

            @Override
            public void invoke(byte[] data, Exception error) {
                if(error != null) {
                    onAuthorizationError(error);
                } else {
                    onAuthorizationSuccess(command.getCredentials());
                }
            }
        });
    }
    
    @Override
    protected String getCallbackUrl() {
        return CALLBACK_URL;
    }

}
