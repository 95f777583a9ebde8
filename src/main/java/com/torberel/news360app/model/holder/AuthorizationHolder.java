/*
 * Runs the PIN flow over the holder's Loader: loadPin fetches a PIN, and authorizePin asks the
 * server to authorize it and reports the returned uid. A server error with code 449 is not
 * reported; the same PIN is retried after three seconds on the main handler, as often as that code
 * comes back. cancel swaps in a fresh loader and removes the pending retry, and authorizePin
 * ignores results that arrive for an old loader.
 */
package com.torberel.news360app.model.holder;

import com.torberel.news360app.model.command.json.pin.PinAuthorizationCommand;
import com.torberel.news360app.model.command.json.pin.PinCommand;
import com.torberel.news360app.network.exception.ServerError;
import com.torberel.news360app.network.loader.Loader;
import com.torberel.news360app.tools.thread.ThreadManager;

public class AuthorizationHolder extends Holder {

    /**
     * Delay in milliseconds between authorization retries.
     */
    private static final int PIN_AUTHORIZE_RETRY_DELAY = 3000;

    /**
     * Latest scheduled retry, kept so cancel can remove it from the main handler.
     */
    private Runnable authorizeRetry;

    public AuthorizationHolder() {
        reinitializeLoader();
    }

    public void loadPin(final OnPinLoadCallback callback) {
        final PinCommand command = new PinCommand();
        getLoader().get(command, new Loader.LoaderCompletion() {
            @Override
            public void invoke(byte[] data, Exception error) {
                if (callback != null) {
                    // The callback gets the PIN the command holds and the error, whether or not
                    // the error is null.
                    callback.onPinLoaded(command.getPin(), error);
                }
            }
        });
    }

    public void authorizePin(final String pin, final OnPinAuthorizeCallback callback) {
        final PinAuthorizationCommand command = new PinAuthorizationCommand(pin);
        final Loader loader = getLoader();
        loader.get(command, new Loader.LoaderCompletion() {
            @Override
            public void invoke(byte[] data, Exception error) {
                // If cancel replaced the loader after this request started, the result is dropped
                // and the callback is not called.
                if (loader.equals(getLoader())) {
                    if (error instanceof ServerError) {
                        handleServerError(command, (ServerError) error, callback);
                    } else if (callback != null) {
                        callback.onPinAuthorized(command.getUid(), error);
                    }
                }
            }
        });
    }

    private void handleServerError(final PinAuthorizationCommand command, ServerError error,
            final OnPinAuthorizeCallback callback) {
        // A 449 schedules a new authorizePin with the command's PIN and the same callback; each
        // retry overwrites authorizeRetry, so cancel removes only the latest one.
        if (error.getCode() == 449) {
            authorizeRetry = new Runnable() {

                @Override
                public void run() {
                    authorizePin(command.getPin(), callback);
                }
            };
            ThreadManager.getMainHandler().postDelayed(authorizeRetry, PIN_AUTHORIZE_RETRY_DELAY);
        } else if (callback != null) {
            callback.onPinAuthorized(command.getUid(), error);
        }
    }

    public void cancel() {
        reinitializeLoader();

        if (authorizeRetry != null) {
            ThreadManager.getMainHandler().removeCallbacks(authorizeRetry);
            authorizeRetry = null;
        }
    }

    public interface OnPinLoadCallback {

        void onPinLoaded(String pin, Exception error);
    }

    public interface OnPinAuthorizeCallback {

        void onPinAuthorized(String uid, Exception error);
    }

}
