/*
 * Server command that unlinks one network from the current user and sends no body. Its URL carries
 * the v3 server, the user's UID and the network name, in that order.
 */
package com.torberel.news360app.model.deprecated.model.user;

import android.content.Context;

import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;
import com.torberel.news360app.settings.GlobalDefs;

import java.util.Locale;

public class UserDetachNetworkAction extends AsyncServerCommand {

    private static final String DETACH_NETWORK_URL = "%s/%s/user/network/%s";
    private static final long serialVersionUID = -11711806129511619L;

    private String network;

    public UserDetachNetworkAction(String network) {
        this.network = network;
        // The network is appended unencoded as the final path segment.
        setRequestMethod(3);
    }

    @Override
    public String getUrl(Context context) {
        return String.format(Locale.US, DETACH_NETWORK_URL, GlobalDefs.getV3Server(), getUID(context), network);
    }

}
