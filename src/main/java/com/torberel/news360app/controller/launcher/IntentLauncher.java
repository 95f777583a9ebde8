/*
 * An entry activity that passes each launch on and then closes. It reports deep-link data to
 * AppsFlyer when the should_support_apps_flyer_statistics resource is true, and removes the
 * summary notification if needed. It then starts either the main activity or the splash screen,
 * copying over the incoming extras and data URI. finish() keeps this activity off the back stack.
 */
package com.torberel.news360app.controller.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.torberel.news360app.MessagingHelper;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.application.SettingsManager;
import com.torberel.news360app.controller.splash.SplashActivity;

public class IntentLauncher extends Activity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        trackAppsFlyerDeepLink();
        updateNotificationSummary();

		Bundle extras = getIntent().getExtras();

        Intent intent = new Intent(this, getActivityClass());
		// getExtras() returns null when the launch intent carries no extras, so nothing is copied
		// in that case.
		if(extras != null) {
			intent.putExtras(extras);
		}
		
		intent.setData(getIntent().getData());
		startActivity(intent);
		finish();
	}

    private void trackAppsFlyerDeepLink() {
        if (getResources().getBoolean((R.bool.should_support_apps_flyer_statistics))) {
            AppsFlyerLib.getInstance().sendDeepLinkData(this);
        }
    }

    private void updateNotificationSummary() {
        MessagingHelper.removeSummaryNotificationIfNeeded(this);
    }

    private Class<?> getActivityClass(){
		// A non-null UID in settings selects the application's main activity class; otherwise the
		// launch goes to the splash screen.
		return getSettings().getUID() != null ? GApp.instance.getMainActivityClass() : SplashActivity.class;
	}

    private SettingsManager getSettings(){
    	return SettingsManager.getInstance(this);
    }
}
