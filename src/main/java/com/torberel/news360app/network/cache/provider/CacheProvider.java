/*
 * Defines the operations a cache backend must supply and tracks its setup state, passing each real
 * change to one listener. Subclasses call changeState as setup proceeds, and getUserId reads the
 * user id fresh from the settings on every call.
 */
package com.torberel.news360app.network.cache.provider;

import android.content.Context;

import com.torberel.news360app.settings.SettingsManager;

public abstract class CacheProvider {

    public static interface CacheProviderStateChangedListener {
        void onCacheProviderStateChanged(State currentState);
    }

    public static enum State {
        INITIAL, INITIALIZING, INITIALIZED, ERROR
    }

    private Context context;
    /**
     * Null until the first changeState, so even a first report of INITIAL counts as a change and
     * reaches the listener.
     */
    private State state;
    private CacheProviderStateChangedListener listener;

    public CacheProvider(Context context){
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public State getState() {
        return state;
    }

    protected void setState(State state) {
        this.state = state;
    }

    public void setListener(CacheProviderStateChangedListener listener) {
        this.listener = listener;
    }

    public CacheProviderStateChangedListener getListener() {
        return listener;
    }

    protected final String getUserId() {
        String userId = SettingsManager.getInstance(this.context).getUID();
        return userId;
    }

    /**
     * The listener runs on whichever thread calls this; a repeated report of the current state is
     * dropped.
     */
    protected final void changeState(State newState) {
        if (getState() != newState) {
            setState(newState);

            if (getListener() != null) {
                getListener().onCacheProviderStateChanged(newState);
            }
        }
    }

    public abstract void initialize();
    public abstract void remove();
    public abstract void removeAll();
    public abstract void clear();
    public abstract boolean contains(String identifier, float validInterval);
    public abstract byte[] readData(String identifier, float validInterval)
            throws Exception;
    public abstract void writeData(byte[] data, String identifier, float validInterval)
            throws Exception;

}
