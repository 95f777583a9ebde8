/*
 * Drives the end of the intro flow through the profile holder. startIntroFinishing shows the
 * loader, records the theme and loved-theme counts and asks the holder to finish. The callback
 * hides the loader and either sends two statistics events and calls listener.onComplete, or shows
 * a retry dialog. The dialog's repeat button restarts the whole finishing sequence. Every lookup
 * goes through the listener's context, so setListener must be called before any other method.
 */
package com.torberel.news360app.controller.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.application.SettingsManager;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.statistics.N360StatisticsDispatcher;

public class IntroHelper {

    /**
     * Null until setListener; each getter and callback dereferences it.
     */
    Listener listener;

    public N360Statistics getStatisticsDispatcher() {
        return N360StatisticsDispatcher.getProxy(listener.getContext());
    }

    public ProfileHolder getProfileHolder() {
        return GApp.getProfileHolder(listener.getContext());
    }

    public SettingsManager getSettings() {
        return SettingsManager.getInstance(listener.getContext());
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void startIntro() {
        getProfileHolder().startIntro();
    }

    public void startIntroFinishing() {
        setIntroLoaderVisible(true);
        sendFinishIntro();
    }

    /**
     * Closing is blocked exactly while the settings report a signed-in user.
     */
    public boolean shouldBlockClosing() {
        return getSettings().isUserSignedIn();
    }

    private void sendFinishIntro() {
        ProfileHolder profileHolder = getProfileHolder();

        // Counts are read before finishIntro is called and carried into the callback through final
        // locals, so both statistics events use these values.
        final int themeCount = profileHolder.getProfile().getThemes().size();
        final int lovedCount = profileHolder.getProfile().getLovedThemes().size();

        profileHolder.finishIntro(new ProfileHolder.ProfileCallback() {
            @Override
            public void finished(Exception error) {
                // The loader is hidden on both outcomes, before branching.
                setIntroLoaderVisible(false);
                if (error == null) {
                    onIntroFinishCompleted(themeCount, lovedCount);
                } else {
                    onIntroFinishFailed(error);
                }
            }
        });
    }

    private void onIntroFinishCompleted(int themeCount, int lovedCount) {
        getStatisticsDispatcher().buildProfile(themeCount);
        getStatisticsDispatcher().buildPersonalizedProfile(themeCount, lovedCount);

        listener.onComplete();
    }

    private void onIntroFinishFailed(Exception error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(listener.getContext(), R.style.AlertDialogStyle);
        builder.setMessage(getIntroFinishErrorId(error));
        builder.setPositiveButton(R.string.personalized_intro_repeat_title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Repeat goes back through startIntroFinishing, so the loader reappears and the
                // counts are read again from the profile.
                onRepeatIntroFinish();
            }
        });
        // A null listener makes Cancel only dismiss the dialog; the loader is already hidden and
        // onComplete is not called.
        builder.setNegativeButton(R.string.personalized_intro_cancel_title, null);
        builder.show();
    }

    private int getIntroFinishErrorId(Exception error) {
        // Errors that GApp classifies as connection errors get the generic connection message; any
        // other error gets the intro server-error message.
        return GApp.instance.isConnectionError(error) ?
                R.string.base_connection_error :
                R.string.personalized_intro_server_error;
    }

    private void onRepeatIntroFinish() {
        startIntroFinishing();
    }

    private void setIntroLoaderVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the loader's space in the layout.
        listener.getIntroLoaderView().setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public interface Listener {

        Context getContext();

        View getIntroLoaderView();

        void onComplete();

    }

}
