package com.torberel.news360app.controller.main;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.format.DateUtils;
import com.facebook.appevents.AppEventsLogger;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseSocialAuthActivity;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.article.ArticleFragment;
import com.torberel.news360app.controller.article.ArticlePagerFragment;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.competition.CompetitionActivity;
import com.torberel.news360app.controller.headline.HeadlineFragment;
import com.torberel.news360app.controller.intro.IntroFragment;
import com.torberel.news360app.controller.menu.MenuBlockerFragment;
import com.torberel.news360app.controller.menu.MenuFragment;
import com.torberel.news360app.controller.search.SearchFragment;
import com.torberel.news360app.controller.settings.SettingsFragment;
import com.torberel.news360app.controller.settings.profile.ProfileSettingsFragment;
import com.torberel.news360app.controller.soccer.details.SoccerDetailsFragment;
import com.torberel.news360app.controller.soccer.profile.SoccerProfileFragment;
import com.torberel.news360app.controller.soccer.recommendations.SoccerRecommendationsFragment;
import com.torberel.news360app.controller.soccer.recommendations.league.SoccerLeagueFragment;
import com.torberel.news360app.model.deprecated.model.articles.Article;
import com.torberel.news360app.model.deprecated.model.base.BaseDataHolder;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.saved.SavedHandler;
import com.torberel.news360app.model.deprecated.model.user.UserDataHolder;
import com.torberel.news360app.model.deprecated.storage.AppStorage;
import com.torberel.news360app.model.deprecated.storage.DailyEventsStorage;
import com.torberel.news360app.model.deprecated.storage.SaveListener;
import com.torberel.news360app.model.deprecated.ui.News360SearchView;
import com.torberel.news360app.model.entity.Entity;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.entity.profile.theme.Category;
import com.torberel.news360app.model.entity.profile.theme.GeoCategory;
import com.torberel.news360app.model.entity.profile.theme.Source;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.entity.profile.theme.Topic;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.model.entity.soccer.SoccerSport;
import com.torberel.news360app.model.entity.soccer.SoccerTeam;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.statistics.N360StatisticsDispatcher;
import java.util.Arrays;
import java.util.List;
import net.simonvt.menudrawer.MenuDrawer;

public class MainActivity extends BaseSocialAuthActivity implements FragmentManager.OnBackStackChangedListener,
		ArticleFragment.ArticleFragmentListener, ArticlePagerFragment.OnPageChangeListener,
		ColorSchemeManager.ColorSchemeManagerListener,
		HeadlineFragment.ActionPromoListener,
		HeadlineFragment.Listener,
		IntroFragment.PersonalizedIntroFragmentListener,
		InitialFragment.Listener,
		MenuBlockerFragment.MenuBlockerFragmentListener,
		MenuFragment.MenuFragmentListener,
		SearchFragment.SearchFragmentListener,
		SettingsFragment.SettingsFragmentListener,
		ProfileSettingsFragment.ProfileSettingsFragmentListener,
		SoccerDetailsFragment.Listener,
		SoccerProfileFragment.Listener,
		SoccerRecommendationsFragment.Listener,
		SoccerLeagueFragment.Listener,
		BaseDataHolder.ImageLoadedListener,
		SavedHandler.SaveHandlerListener,
		UserDataHolder.UserSignInListener,
		SaveListener,
		News360SearchView.News360SearchViewListener,
		ProfileHolder.StateListener,
		MenuDrawer.OnDrawerStateChangeListener {

	// Deep Linking

	/*** HOSTS **/
	public static final String WEBSITE_HOST_EN = GApp.instance.getString(R.string.website_host_en);
	public static final String WEBSITE_HOST_DE = GApp.instance.getString(R.string.website_host_de);
	public static final String WEBSITE_PATH_PREFIX = GApp.instance.getString(R.string.website_path_prefix);

	/*** ARTICLES */
	public static final String WEBSITE_ARTICLE = GApp.instance.getString(R.string.website_article);

	/*** STORIES ***/
	public static final String WEBSITE_TOPIC = GApp.instance.getString(R.string.website_topic);
	public static final String WEBSITE_TAG = GApp.instance.getString(R.string.website_tag);
	public static final String WEBSITE_OBJECT = GApp.instance.getString(R.string.website_object);
	public static final String WEBSITE_SOURCE = GApp.instance.getString(R.string.website_source);
	public static final String WEBSITE_CATEGORY = GApp.instance.getString(R.string.website_category);

	/*** DEPRECATED STORIES ***/
	public static final String WEBSITE_TOPIC_OLD = GApp.instance.getString(R.string.website_topic_old);
	public static final String WEBSITE_TAG_OLD = GApp.instance.getString(R.string.website_tag_old);
	public static final String WEBSITE_OBJECT_OLD = GApp.instance.getString(R.string.website_object_old);
	public static final String WEBSITE_SOURCE_OLD = GApp.instance.getString(R.string.website_source_old);
	public static final String WEBSITE_CATEGORY_OLD = GApp.instance.getString(R.string.website_category_old);

	public static final String WEB_RUN_SCHEME = GApp.instance.getString(R.string.web_run_scheme);
	public static final String WEB_RUN_CATEGORY = GApp.instance.getString(R.string.web_run_host_category);
	public static final String WEB_RUN_ARTICLE = GApp.instance.getString(R.string.web_run_host_article);
	public static final String WEB_RUN_OBJECT = GApp.instance.getString(R.string.web_run_host_object);
	public static final String WEB_RUN_SOURCE = GApp.instance.getString(R.string.web_run_host_source);
	public static final String WEB_RUN_TOPIC = GApp.instance.getString(R.string.web_run_host_topic);
	public static final String WEB_RUN_COMPETITION = GApp.instance.getString(R.string.web_run_host_competition);
	public static final String WEB_RUN_SOCCER = GApp.instance.getString(R.string.web_run_host_soccer);

	public static final String WEB_PATH_LEAGUE = GApp.instance.getString(R.string.web_path_soccer_league);
	public static final String WEB_PATH_TEAM = GApp.instance.getString(R.string.web_path_soccer_team);
	public static final String WEB_PATH_MATCH = GApp.instance.getString(R.string.web_path_soccer_match);
	public static final String WEB_PATH_FOLLOWING = GApp.instance.getString(R.string.web_path_soccer_following);

	protected MenuFragment menuFragment;
	protected SearchFragment searchFragment;
	protected News360SearchView searchView;
	private Dialog socialAuthDialog;
	protected boolean isThemeFromIntent = false;

	private void trackPushInFB(Intent intent) {
		Bundle bFacebookData = intent.getExtras();
		// Facebook logging of the push open is skipped when the intent carries no extras.
		if (bFacebookData != null) {
			AppEventsLogger.newLogger(this)
					.logPushNotificationOpen(bFacebookData, intent.getAction());
		}
	}

	private void checkCrashes() {
		// A window of DAY_IN_MILLIS counts crashes from the last 24 hours. The second call passes
		// 0L as the window and counts all stored crashes.
		int crashesPerDay = AppStorage.getInstance(this).getDailyEventsStorage().getEventsCount(DailyEventsStorage.DailyEventType.NativeCrash,
				null, DateUtils.DAY_IN_MILLIS);
		int crashesForever = AppStorage.getInstance(this).getDailyEventsStorage().getEventsCount(DailyEventsStorage.DailyEventType.NativeCrash,
				null, 0L);
		// JavaScript is switched off only while it is still enabled, and only after more than one
		// native crash within the last day or more than two over any period. The crash records are
		// cleared first so the counts start again from zero.
		if (getSettings().isJavaScriptEnabled() && (crashesPerDay > 1 || crashesForever > 2)) {
			AppStorage.getInstance(this).getDailyEventsStorage().removeAllRecords(DailyEventsStorage.DailyEventType.NativeCrash,
					null);
			getSettings().setJavaScriptEnabled(false);
			new AlertDialog.Builder(this).setTitle(R.string.js_disabled_title)
					.setMessage(getString(R.string.js_disabled_notification))
					.setPositiveButton(R.string.ok, null)
					.show();
		}
	}

	private boolean isAppWidgetIntent(Intent intent) {
		return intent.hasExtra("PARAM_FROM_APPWIDGET");
	}

	private boolean isPushNotificationIntent(Intent intent) {
		return intent.hasExtra("PARAM_FROM_PUSH_NOTIFICATION");
	}

	private boolean isUrlScheme(Uri uri) {
		// A URI with no path segments is never treated as a link, so the scheme and web handlers
		// below can assume there is at least one segment.
		return uri != null && uri.getLastPathSegment() != null;
	}

	private void onReceiveArticleFromAppWidget(Article article) {
		trackOpenArticle(article, N360Statistics.ArticleOpenEventPlace.WIDGET);

		willShowArticle();
		openArticle(article);
	}

	private void onReceiveArticleFromPush(Article article) {
		trackOpenArticle(article, N360Statistics.ArticleOpenEventPlace.PUSH);

		// force article loading
		article.setLoadForPush(true);

		willShowArticle();
		openArticle(article);
	}

	private void onReceiveArticleFromIntent(Article article) {
		willShowArticle();
		openArticle(article);
	}

	private void trackOpenArticle(Headline headline, N360Statistics.ArticleOpenEventPlace place) {
		trackOpenArticle(headline, place, null);
	}

	private void trackOpenArticle(Headline headline, N360Statistics.ArticleOpenEventPlace place, String stories) {
		getStatisticsDispatcher().openArticle(place, headline.getElementNames(), stories, headline.getWebViewUrl(), headline.getTitle());

		if (headline.isPromoted()) {
			getStatisticsDispatcher().openPromoArticle();
		}
	}

	private void onReceiveThemeFromScheme(Theme theme) {
		onReceiveThemeFromIntent(theme, false);
	}

	private void onReceiveThemeFromWeb(Theme theme, boolean forceTag) {
		onReceiveThemeFromIntent(theme, forceTag);
	}

	private void onReceiveThemeFromIntent(Theme theme, boolean forceTag) {
		// pop back stack to profile fragment (remove searches, articles etc)
		popBackStackToRoot();
		// open theme
		openTheme(theme, true, forceTag || theme instanceof Category);

		// This flag is raised only after the theme has been opened, and the same applies to soccer
		// links below.
		isThemeFromIntent = true;
	}

	private void onReceiveSoccerFromIntent(Entity entity) {
		// pop back stack to profile fragment (remove searches, articles etc)
		popBackStackToRoot();
		// open soccer
		openSoccerEmptyEntity(entity);

		isThemeFromIntent = true;
	}

	private void willShowArticle() {
		popSettingsIfNeeded();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// reset flags
		if (getIntent() != null) {
			getIntent().removeExtra("PARAM_FROM_PUSH_NOTIFICATION");
			getIntent().removeExtra("PARAM_FROM_APPWIDGET");
			getIntent().removeExtra("notification_push_payload_intent");
		}
	}

	private void popSettingsIfNeeded() {
		// pop back stack to clear until first real fragment
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Walks the back stack from the top down and pops to the first entry that is not a
		// settings screen, with flags 0, so that entry stays on the stack. If every entry is a
		// settings screen, nothing is popped.
		for (int i = fragmentManager.getBackStackEntryCount() - 1; i >= 0; i--) {
			FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(i);
			if (!isAnySettingsScreen(entry.getName())) {
				fragmentManager.popBackStackImmediate(entry.getId(), 0);
				break;
			}
		}
	}

	protected void showInitialTheme() {
		checkInitialIntent();

		InitialFragment initialFragment = getInitialFragment();
		if (initialFragment != null) {
			if (!initialFragment.hasData()) {
				// stop showing placeholder
				handleProfileStateChange();
			}
		}
	}

	private void checkInitialIntent() {
		Intent intent = getIntent();

		Uri uri = intent.getData();
		// The order of these checks matters. Shortcuts are compared against the whole URI string
		// first, then the app's own scheme, then the website hosts. A URI that matches none of
		// them is ignored.
		if (isShortcut(uri)) {
			handleShortcut(uri.toString());
		} else if (isNewsScheme(uri)) {
			handleNewsScheme(uri);
		} else if (isWebScheme(uri)) {
			handleWebUrl(uri);
			N360StatisticsDispatcher.getProxy(this).appLink();
		}
	}

	private boolean isShortcut(Uri uri) {
		boolean isShortcut = false;
		if (uri != null) {
			String action = uri.toString();
			boolean isHomeShortcut = isHomeShortcut(action);
			boolean isTopStoriesShortcut = isTopStoriesShortcut(action);
			boolean isLocalNewsShortcut = isLocalNewsShortcut(action);
			boolean isSavedShortcut = isSavedShortcut(action);

			isShortcut = isHomeShortcut || isTopStoriesShortcut || isLocalNewsShortcut || isSavedShortcut;
		}

		return isShortcut;
	}

	private boolean isHomeShortcut(String action) {
		return getString(R.string.shortcut_home_id).equals(action);
	}

	private boolean isTopStoriesShortcut(String action) {
		return getString(R.string.shortcut_topstories_id).equals(action);
	}

	private boolean isLocalNewsShortcut(String action) {
		return getString(R.string.shortcut_localnews_id).equals(action);
	}

	private boolean isSavedShortcut(String action) {
		return getString(R.string.shortcut_saved_id).equals(action);
	}

	private boolean isNewsScheme(Uri uri) {
		// Requires the app's own run scheme. The host then chooses soccer, competition, article or
		// theme handling.
		return isUrlScheme(uri) && WEB_RUN_SCHEME.equals(uri.getScheme());
	}

	private boolean isWebScheme(Uri uri) {
		boolean isMobileScheme = isUrlScheme(uri);
		if (isMobileScheme) {
			String host = uri.getHost();
			// Only the English and German website hosts are accepted. The match on the host is
			// exact, so any other host is ignored.
			return WEBSITE_HOST_EN.equals(host) || WEBSITE_HOST_DE.equals(host);
		}

		return false;
	}

	private Theme findTheme(long id) {
		long realId = id;
		// A theme id of 1 from a link is mapped to the fixed id 1073741825 before the profile
		// lookup. Every other id is looked up unchanged.
		if (id == 1) {
			realId = 1073741825l;
		}

		return getProfile() != null ? getProfile().theme(realId) : null;
	}

	/**
	 * Returns -1 for null or non-numeric input, so -1 is the "no id" marker throughout this class.
	 * A link that really carries the id -1 can therefore never be opened.
	 */
	private long parseId(String str) {
		long id = -1;
		try {
			id = Long.parseLong(str);
		} catch (NumberFormatException ignored) {
		}

		return id;
	}

	private void tryOpenArticleById(String articleId) {
		long id = parseId(articleId);
		if (id != -1) {
			onReceiveArticleFromIntent(new Article(id));
		}
	}

	protected void handleShortcut(String shortcut) {
		if (isHomeShortcut(shortcut)) {
			Profile profile = getProfile();
			if (profile != null && profile.getHome() != null) {
				// open home
				onReceiveThemeFromScheme(profile.getHome());
			}
		} else if (isTopStoriesShortcut(shortcut)) {
			// open topstories
			Category topStories = new Category(1073751853L, getString(R.string.shortcut_topstories));
			onReceiveThemeFromScheme(topStories);
		} else if (isLocalNewsShortcut(shortcut)) {
			// open localnews
			GeoCategory localNews = new GeoCategory(1610622772L, getString(R.string.shortcut_localnews));
			onReceiveThemeFromScheme(localNews);
		} else if (isSavedShortcut(shortcut)) {
			// open saved
			showSaved();
		}
	}

	protected void handleNewsScheme(Uri uri) {
		String host = uri.getHost();

		boolean allowSoccer = isSoccerSupported();

		// A soccer link is ignored when soccer is not supported. In that case it falls through to
		// the later branches and is most likely treated as a theme id.
		if (WEB_RUN_SOCCER.equals(host) && allowSoccer) {
			String appFollowingPath = WEB_PATH_FOLLOWING;
			String path = uri.getPath();
			// The following path is compared to the whole path, while the other soccer paths are
			// matched by prefix in parseSoccerEntity.
			if (appFollowingPath.equals(path)) {
				if (canOpenSoccerHome()) {
					SoccerSport soccerSport = new SoccerSport();
					onReceiveSoccerFromIntent(soccerSport);
				}
			} else {
				Entity soccerEntity = parseSoccerEntity(uri);
				if (soccerEntity != null) {
					onReceiveSoccerFromIntent(soccerEntity);
				}
			}
		} else if (WEB_RUN_COMPETITION.equals(host)) {
			if (GApp.instance.isCompetitionSupported()) {
				openCompetitionActivity(uri);
			}
		} else if (WEB_RUN_ARTICLE.equals(host)) {
			String articleId = uri.getLastPathSegment();
			tryOpenArticleById(articleId);
		} else {
			// Any other host is treated as a theme link. The id comes from the last path segment,
			// and a non-numeric id gives -1 and is ignored. A theme already in the profile is
			// preferred over a new one built from the host.
			String themeIdStr = uri.getLastPathSegment();
			long themeId = parseId(themeIdStr);
			if (themeId != -1) {
				Theme theme = findTheme(themeId);
				if (theme == null) {
					theme = parseSchemeTheme(host, themeId);
				}

				if (theme != null) {
					onReceiveThemeFromScheme(theme);
				}
			}
		}
	}

	private Entity parseSoccerEntity(Uri uri) {
		List<String> params = uri.getPathSegments();
		String path = uri.getPath();
		// The entity id is the second path segment, for example league/123 gives 123. The first
		// segment is checked only by its prefix against the league, match and team paths, in that
		// order.
		String id = params.size() > 1 ? params.get(1) : null;
		boolean isSchemeOk = path != null && id != null;
		if (isSchemeOk) {
			if (path.startsWith(WEB_PATH_LEAGUE)) {
				return new SoccerLeague(id);
			} else if (path.startsWith(WEB_PATH_MATCH)) {
				return new SoccerMatch(id);
			} else if (path.startsWith(WEB_PATH_TEAM)) {
				return new SoccerTeam(id);
			}
		}

		return null;
	}

	private void openCompetitionActivity(Uri uri) {
		Intent intent = new Intent(this, CompetitionActivity.class);
		intent.setData(uri);
		startActivity(intent);
	}

	protected void handleWebUrl(Uri uri) {

		List<String> params = uri.getPathSegments();
		// return if bad link
		if (params.size() <= 1) {
			return;
		}

		// FIRST CHECK FOR ARTICLE ----------------------------------------------------------------
		String articleId = getWebUrlArticleId(params);
		// SECOND CHECK FOR STORY -----------------------------------------------------------------
		List<String> storyParams = getWebUrlThemeParams(params);

		if (articleId != null) {
			tryOpenArticleById(articleId);
		} else if (storyParams != null) {
			tryOpenTheme(storyParams);
		}
	}

	private String getWebUrlArticleId(List<String> params) {

		String articlePartFirst = params.get(0);
		String articleId = params.get(1);
		String articleHost = WEBSITE_ARTICLE;

		return articleHost.equals(articlePartFirst) ? articleId : null;
	}

	private List<String> getWebUrlThemeParams(List<String> params) {
		String host = params.get(0);
		String id = params.get(1);

		List<String> p;
		// Web paths may start with the site path prefix segment. With that prefix and at least
		// three segments, the kind and id are taken from segments one and two; otherwise segments
		// zero and one are used. Example: prefix/tag/42 gives (tag, 42), and tag/42 gives the same
		// pair.
		if (!WEBSITE_PATH_PREFIX.equals(host) || params.size() <= 2) {
			p = Arrays.asList(host, id);
		} else {
			host = id;
			id = params.get(2);
			p = Arrays.asList(host, id);
		}

		return p;
	}

	private void tryOpenTheme(List<String> params) {
		String host = params.get(0);
		long id = parseId(params.get(1));
		if (id != -1) {
			Theme theme = findTheme(id);

			if (theme == null) {
				theme = parseWebTheme(host, id);
			}

			if (theme != null) {
				// Tag links set forceTag, even though parseWebTheme builds them as a Topic.
				onReceiveThemeFromWeb(theme, WEBSITE_TAG.equals(host));
			}
		}
	}

	private Theme parseSchemeTheme(String host, long id) {
		Theme theme = null;
		if (WEB_RUN_CATEGORY.equals(host)) {
			theme = new Category(id, "");
		} else if (WEB_RUN_TOPIC.equals(host)) {
			theme = new Topic(id);
		} else if (WEB_RUN_OBJECT.equals(host)) {
			theme = new com.torberel.news360app.model.entity.profile.theme.Object(id);
		} else if (WEB_RUN_SOURCE.equals(host)) {
			theme = new Source(id);
		}

		return theme;
	}

	private Theme parseWebTheme(String host, long id) {

		Theme theme = null;
		if (WEBSITE_CATEGORY.equals(host) || WEBSITE_CATEGORY_OLD.equals(host)) {
			theme = new Category(id, "");
		} else if (WEBSITE_OBJECT.equals(host) || WEBSITE_OBJECT_OLD.equals(host)) {
			theme = new com.torberel.news360app.model.entity.profile.theme.Object(id);
		} else if (WEBSITE_TOPIC.equals(host) || WEBSITE_TOPIC_OLD.equals(host) || WEBSITE_TAG.equals(host) || WEBSITE_TAG_OLD.equals(host)) {
			// If the host is tag - it is topic actually
			theme = new Topic(id);
		} else if (WEBSITE_SOURCE.equals(host) || WEBSITE_SOURCE_OLD.equals(host)) {
			theme = new Source(id);
		}

		return theme;
	}

	@Override
	public void onBackPressed() {

		String topBackStackEntryName = getTopBackStackEntryName();
		HeadlineFragment headlineFragment = extractTopHeadlineFragment();

		// An empty search screen lets back fall past the focused text field and close the search
		// instead. Note that searchFragment is dereferenced whenever the top entry is the search
		// screen.
		boolean isEmptySearch = isSearchScreen(topBackStackEntryName) && searchFragment.isEmpty();
		// The branches run in priority order: the search field focus, then the auth dialog, then
		// the headline's own handling, and only then the per-screen rules. Only the first matching
		// branch acts.
		if (searchView != null && searchView.isTextFieldFocused() && !isEmptySearch) {
			// if focus on text field - dismiss it
			searchView.dismiss();
		} else if (socialAuthDialog != null && socialAuthDialog.isShowing()) {
			socialAuthDialog.dismiss();
			// track the view here, as the default back handling is skipped
			trackView(topBackStackEntryName);
		} else if ((headlineFragment != null) && headlineFragment.handleBackPressed()) {
			// if headline show additional info - leave for headline fragment to handle
		} else if (isMenuScreen(topBackStackEntryName)) {
			if (menuFragment.isAnimatingZooming()) {
				menuFragment.cancelZoomAnimation();
			} else {
				hideMenu(true);
			}
		} else if (isRecommendationsScreen(topBackStackEntryName)) {
			if (getRecommendationsFragment().handleBackPressed()) {
				// if has additional info - handle back pressed
				trackView(topBackStackEntryName);
			} else {
				// else hide recommendations
				hideRecommendationsFragment();
			}
		} else if (isLeagueTeamsScreen(topBackStackEntryName)) {
			animateTabsAppearing(0, null);
			super.onBackPressed();
		} else if (isSoccerProfileScreen(topBackStackEntryName)) {
			// if has additional info - handle back pressed
			if (!getSoccerProfileFragment().handleBackPressed()) {
				// The profile is synced before leaving the soccer profile screen, and also when a
				// search is closed below.
				getProfileHolder().syncProfile(0);
				// else finish this fragment
				animateTabsAppearing(0, null);
				super.onBackPressed();
			}
		} else if (isNestedMainScreen(topBackStackEntryName)) {
			showMenu(true);
			hideSearchField();
		} else if (isSearchScreen(topBackStackEntryName)) {
			if (searchFragment.hasVisibleActionPanel()) {
				// if has visible action panel - close it
				searchFragment.hideActionPanel(null);
			} else {
				// else finish search
				getProfileHolder().syncProfile(0);
				hideSearchFragment();
			}
		} else if (isMainScreen(topBackStackEntryName)) {
			// if non-home theme is selected
			if (!isHome(getCurrentTheme()) && getProfile() != null) {
				// select home
				updateHome(false);
			} else {
				// else do default behaviour
				super.onBackPressed();
			}
		} else if (isArticleScreen(topBackStackEntryName)) {
			// let the current article handle back press (maybe it has some sub-pages)
			ArticleFragment articleFragment = getCurrentArticleFragment();
			if (articleFragment != null && articleFragment.onBackPressed()) {

			} else {
				// else finish this fragment
				closeCurrentScreen();
			}
		} else if (isSoccerMatchFeedScreen(topBackStackEntryName)) {
			closeCurrentScreen();
		} else if (isTagScreen(topBackStackEntryName)) {
			closeTag();
		} else if (isSoccerScreen(topBackStackEntryName)) {
			// Soccer screens opened with a reveal center are closed through closeSoccer; screens
			// without one use the plain close instead.
			boolean hasRevealCenter = getTopSoccerFragment().getRevealCenter() != null;
			if (hasRevealCenter) {
				closeSoccer();
			} else {
				closeCurrentScreen();
			}
		} else {
			// else do default behaviour
			super.onBackPressed();
		}
	}

	/**
	 * Closes the top screen through the overload that takes a Runnable, which then runs the
	 * default back handling and executes pending transactions at once, so the back stack is
	 * already popped when the Runnable returns.
	 */
	protected void closeCurrentScreen() {
		closeCurrentScreen(new Runnable() {
			@Override
			public void run() {
				MainActivity.super.onBackPressed();
				// run the pop transaction right away
				getSupportFragmentManager().executePendingTransactions();
			}
		});
	}

}
