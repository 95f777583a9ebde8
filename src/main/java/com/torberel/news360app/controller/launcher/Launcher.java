/*
 * Opens the splash screen and finishes at once, so this entry activity never stays on the back
 * stack.
 */
package com.torberel.news360app.controller.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.torberel.news360app.controller.splash.SplashActivity;

public class Launcher extends Activity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, SplashActivity.class));
		finish();
	}
}
