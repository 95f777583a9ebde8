/*
 * Base fragment that logs each lifecycle step under its class name and hash code, and passes
 * padding and orientation requests on to its host BaseActivity. The padding helpers handle a
 * detached fragment by doing nothing or returning 0. The orientation helpers call the host
 * directly, so they need the fragment attached. The view helpers return null or false for missing
 * views.
 */
package com.torberel.news360app.controller;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;

import com.torberel.news360app.controller.application.SettingsManager;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.statistics.N360StatisticsDispatcher;
import com.torberel.news360app.tools.StringUtil;

public class BaseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("LifeCycle", "onCreate: " + getLogName());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.d("LifeCycle", "onViewCreated: " + getLogName() + ", state: " + savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("LifeCycle", "onPause: " + getLogName());
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("LifeCycle", "onResume: " + getLogName());
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("LifeCycle", "onStart: " + getLogName());
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("LifeCycle", "onStop: " + getLogName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("LifeCycle", "onDestroyView: " + getLogName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("LifeCycle", "onDestroy: " + getLogName());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("LifeCycle", "onSaveInstanceState: " + getLogName() + ", bundle: " + outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.d("LifeCycle", "onViewStateRestored: " + getLogName() + ", bundle: " + savedInstanceState);
    }

    /**
     * The cast assumes the host extends BaseActivity; returns null while detached.
     */
    protected BaseActivity getBaseActivity() {
        return (BaseActivity)getActivity();
    }

    /**
     * Also true when detached, so callers can use it to skip work with no activity.
     */
    public boolean isFinishing() {
        Activity activity = getActivity();
        return activity == null || activity.isFinishing();
    }

    private String getLogName() {
        return StringUtil.getClassSimpleName(this) + "@" + hashCode();
    }

    protected void setTranslucentTopPadding(View view) {
        BaseActivity activity = getBaseActivity();
        if (activity != null) {
            activity.setTranslucentTopPadding(view);
        }
    }

    protected int getTranslucentPopupTopPadding() {
        BaseActivity activity = getBaseActivity();
        // Falls back to 0 when detached instead of failing.
        return activity != null ? activity.getTranslucentPopupTopPadding() : 0;
    }

    protected int getTranslucentTopPadding() {
        BaseActivity activity = getBaseActivity();
        return activity != null ? activity.getTranslucentTopPadding() : 0;
    }

    public void lockOrientation() {
        // Needs an attached host; unlike the padding helpers there is no null check.
        getBaseActivity().lockOrientationIfNeeded();
    }

    public void unlockOrientation() {
        getBaseActivity().unlockOrientationIfNeeded();
    }

    public SettingsManager getSettings() {
        return SettingsManager.getInstance(getActivity());
    }

    public N360Statistics getStatisticsDispatcher() {
        return N360StatisticsDispatcher.getProxy(getActivity());
    }

    /**
     * Null before the view is created or after it is destroyed.
     */
    protected View getChildView(int id) {
        View view = getView();
        return view != null ? view.findViewById(id) : null;
    }

    protected View inflateViewStub(ViewStub viewStub) {
        return viewStub != null ? viewStub.inflate() : null;
    }

    protected boolean isViewShown(View view) {
        return view != null && view.isShown();
    }

    protected void setViewVisible(View view, boolean visible) {
        // INVISIBLE keeps the view's layout space, unlike GONE.
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

}
