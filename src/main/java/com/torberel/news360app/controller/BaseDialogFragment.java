/*
 * Base dialog fragment that gives subclasses their host cast to BaseActivity and the statistics
 * proxy for that host.
 */
package com.torberel.news360app.controller;

import android.support.v4.app.DialogFragment;

import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.statistics.N360StatisticsDispatcher;

public class BaseDialogFragment extends DialogFragment {

    protected BaseActivity getBaseActivity() {
        return (BaseActivity)getActivity();
    }

    public N360Statistics getStatisticsDispatcher() {
        return N360StatisticsDispatcher.getProxy(getActivity());
    }
}
