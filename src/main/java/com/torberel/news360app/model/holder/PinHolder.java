/*
 * Sends a PIN back to the server by posting a PinCommand built from it through the holder's
 * Loader. Only the error, null or not, is handed to the callback, and the constructor creates the
 * loader before any call.
 */
package com.torberel.news360app.model.holder;

import com.torberel.news360app.model.command.json.pin.PinCommand;
import com.torberel.news360app.network.loader.Loader;

public class PinHolder extends Holder {

    public PinHolder() {
        reinitializeLoader();
    }

    public void confirmPin(String pin, final onPinConfirmCallback callback) {
        PinCommand pinCommand = new PinCommand(pin);
        getLoader().post(pinCommand, new Loader.LoaderCompletion() {
            @Override
            public void invoke(byte[] data, Exception error) {
                if (callback != null) {
                    callback.onPinConfirmed(error);
                }
            }
        });
    }

    public interface onPinConfirmCallback {

        void onPinConfirmed(Exception error);
    }
}
