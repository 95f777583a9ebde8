/*
 * Gives an empty default for every HeadlineCellFactoryListener callback, so a subclass overrides
 * only the ones it handles. The void callbacks do nothing, which means completions passed to
 * methods such as onLikeStoryClick, onSaveStoryClick, loadImage or the state checks are never
 * invoked unless a subclass calls them. The methods that return a value give fixed answers: no
 * network for any theme, the action panel may hide, no scroll drag in progress and headline
 * editing off.
 */
package com.torberel.news360app.controller.cellfactory.headline;

import android.view.View;

import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.deprecated.model.actionpromo.ActionPromoCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.AddTopicsCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.BaseSoccerWidgetCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.ConnectAccountsCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.EditionsCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.SoccerScheduleCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.SoccerWidgetCard;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.model.deprecated.social.SocialManager;
import com.torberel.news360app.model.deprecated.storage.AppStorage;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.model.headline.builder.HeadlineLayoutPage;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.tools.Size;

public abstract class HeadlineCellFactoryListenerAdapter implements HeadlineCellFactory.HeadlineCellFactoryListener {

    @Override
    public void openArticle(Headline headline, HeadlineViewHolder cell) {

    }

    @Override
    public void onDislikeStoryClick(Headline headline, AppStorage.LikedStateCompletion completion) {

    }

    @Override
    public void onLikeStoryClick(Headline headline, AppStorage.LikedStateCompletion completion) {

    }

    @Override
    public void onSaveStoryClick(Headline headline, AppStorage.SavedStateCompletion completion) {

    }

    @Override
    public void onShareStoryClick(Headline headline) {

    }

    @Override
    public void loadNewsImage(NewsImage newsImage) {

    }

    @Override
    public void loadImage(Image image, ImageCommand.ImageSize size, ImageCompletion completion) {

    }

    @Override
    public void onHeadlineRemoveClick(Headline headline) {

    }

    @Override
    public void onExplorePressed(ActionPromoCard ActionPromoCard) {

    }

    @Override
    public void onWelcomeOpenFootballPressed() {

    }

    @Override
    public void onSignInPressed() {

    }

    @Override
    public void onCreateAccount(ActionPromoCard actionPromoCard, SettingsManager.SignIn provider) {

    }

    @Override
    public void onConnectAccount(ConnectAccountsCard connectAccountsCard, SocialManager.ServiceType serviceType) {

    }

    @Override
    public SocialManager.ServiceType getThemeNetwork(Theme theme) {
        return null;
    }

    @Override
    public void onSoccerMatchPressed(BaseSoccerWidgetCard baseSoccerWidgetCard, SoccerMatch soccerMatch) {

    }

    @Override
    public void onChangeEditionPressed(EditionsCard editionsCard) {

    }

    @Override
    public void onSoccerHintPressed() {

    }

    @Override
    public void onSetupSoccerPressed() {

    }

    @Override
    public void onCompetitionPressed() {

    }

    @Override
    public void onSetupHomeFeedPressed() {

    }

    @Override
    public void onSoccerWidgetPageChanged(SoccerWidgetCard soccerWidgetCard) {

    }

    @Override
    public void onSoccerWidgetOpenFootballPressed(SoccerScheduleCard soccerScheduleCard) {

    }

    @Override
    public boolean needHideActionPanel(View view, int arcMenuOffset) {
        return true;
    }

    @Override
    public void onActionPanelShown(View view) {

    }

    @Override
    public void onSoccerLeaguePressed(SoccerScheduleCard soccerScheduleCard, SoccerLeague soccerLeague) {

    }

    @Override
    public void onBackToHomeClick() {

    }

    @Override
    public void onThemeClick(AddTopicsCard addTopicsCard) {

    }

    @Override
    public void onErrorRetryClick() {

    }

    @Override
    public void setImageParams(NewsImage image, HeadlineLayoutPage.CellType cellType, Size size) {

    }

    @Override
    public boolean isScrollDragging() {
        return false;
    }

    @Override
    public boolean isHeadlineEditEnabled() {
        return false;
    }

    @Override
    public void checkStorySavedState(Headline headline, AppStorage.SavedStateCompletion completion) {

    }

    @Override
    public void checkStoryLikedState(Headline headline, AppStorage.LikedStateCompletion completion) {

    }
}
