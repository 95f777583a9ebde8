/*
 * Serializable holder for an access token and its secret, both set at construction; the refresh
 * token and expiry period stay at their defaults unless assigned directly.
 */
package com.torberel.news360app.model.deprecated.social;

import java.io.Serializable;

public class Credentials implements Serializable {
    private static final long serialVersionUID = 8254480550650084408L;

    public long expirePeriod;
    public String refreshToken;
    public String token;
    public String secret;

    public Credentials(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }
}
