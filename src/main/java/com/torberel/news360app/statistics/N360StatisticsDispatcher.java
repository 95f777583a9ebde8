/*
 * Passes each N360Statistics call on to a list of reporting backends through a dynamic proxy.
 * getProxy lazily builds one shared dispatcher and its proxy. The constructor fills the backend
 * list, with some entries gated by boolean resources, and starts a background HandlerThread.
 * invoke runs the methods declared in N360StatisticsSynchronous on the calling thread and posts
 * every other call to that thread's queue, where calls run one at a time in posting order.
 * forwardInvocation calls the method on each backend in list order, logging a failing backend and
 * moving on.
 */
package com.torberel.news360app.statistics;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.torberel.news360app.R;
import com.torberel.news360app.tools.DeveloperLog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class N360StatisticsDispatcher implements InvocationHandler {

    /**
     * volatile so that the double-checked lock in getProxy reads a written reference on every
     * thread.
     */
    private static volatile N360StatisticsDispatcher instance;
    private N360Statistics proxy;

    private List<N360Statistics> statisticsList;
    private HandlerThread statisticsThread;
    private Handler statisticsQueue;
    /**
     * getMethods returns public methods, and every interface method is public, so this list holds
     * logError and trackScreen.
     */
    private List<Method> synchronousMethods = Arrays.asList(N360StatisticsSynchronous.class.getMethods());

    public N360StatisticsDispatcher(Context appContext) {

        Context context = appContext.getApplicationContext();

        statisticsList = new ArrayList<>();
        statisticsList.add(new N360FacebookStatistics(context));
        statisticsList.add(new N360FirebaseStatistics(context));
        statisticsList.add(new N360FlurryStatistics(context));

        // Each optional backend is added only when its boolean resource is true, so the list
        // length and order depend on build resources, with the three unconditional entries always
        // first.
        if (shouldSupportEM(context)) {
            statisticsList.add(new N360EMStatistics(context));
        }

        if (shouldSupportCxense(context)) {
            statisticsList.add(new N360CxenseStatistics(context));
        }

        if (shouldSupportAppsFlyer(context)) {
            // This backend needs an Application. If the application context is not an Application
            // instance, the backend is skipped without any log.
            if (context instanceof Application) {
                statisticsList.add(new N360AFStatistics((Application) context));
            }
        }

        // A single thread with one Looper runs posted calls one after another, so queued events
        // reach the backends in the order they were posted.
        statisticsThread = new HandlerThread("StatisticsQueue");
        statisticsThread.start();
        statisticsQueue = new Handler(statisticsThread.getLooper());
    }

    public static N360Statistics getProxy(Context context) {
        if (instance == null) {
            synchronized (N360StatisticsDispatcher.class) {
                if (instance == null) {
                    // The Context argument is used only on this first call; later calls return the
                    // existing proxy and ignore their argument.
                    instance = new N360StatisticsDispatcher(context);
                    instance.proxy = (N360Statistics) Proxy.newProxyInstance(N360StatisticsDispatcher.class.getClassLoader(),
                            new Class[] { N360Statistics.class }, instance);
                }
            }
        }

        return instance.proxy;
    }

    private boolean shouldSupportEM(Context context) {
        return context.getResources().getBoolean(R.bool.should_support_effective_measure_statistics);
    }

    private boolean shouldSupportCxense(Context context) {
        return context.getResources().getBoolean(R.bool.should_support_cxense_statistics);
    }

    private boolean shouldSupportAppsFlyer(Context context) {
        return context.getResources().getBoolean(R.bool.should_support_apps_flyer_statistics);
    }

    @Override
    public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {

        if (isAsyncMethod(method)) {
            statisticsQueue.post(new Runnable() {
                @Override
                public void run() {
                    forwardInvocation(method, args);
                }
            });
        } else {
            forwardInvocation(method, args);
        }
        return null;
    }

    boolean isAsyncMethod(Method method) {
        // contains relies on Method.equals, which compares declaring class, name and parameter
        // types. The proxy passes inherited methods with N360StatisticsSynchronous as their
        // declaring class, so logError and trackScreen match and run synchronously.
        return synchronousMethods.contains(method) == false;
    }

    void forwardInvocation(Method method, Object[] args) {

        // An exception thrown inside a backend arrives wrapped in InvocationTargetException and is
        // only logged, so the remaining backends in the list still receive the event.
        for (N360Statistics statistics : statisticsList) {
            try {
                method.invoke(statistics, args);
            } catch (InvocationTargetException e) {
                DeveloperLog.w("N360Statistics problems", e);
            } catch (IllegalAccessException e) {
                DeveloperLog.w("N360Statistics problems", e);
            }
        }
    }
}
