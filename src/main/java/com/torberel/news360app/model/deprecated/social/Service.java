/*
 * Base type for a social account integration. It keeps serializable credentials, a personalization
 * flag and a marker validated to fit in one byte. A transient listener lets subclasses ask a host
 * to load URLs. Subclasses implement authorization, deauthorization and type, and report back
 * through the completion interfaces; the URL and activity-result hooks throw unless a subclass
 * overrides them.
 */
package com.torberel.news360app.model.deprecated.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.torberel.news360app.model.deprecated.model.headline.Headline;

import java.io.Serializable;

public abstract class Service implements Serializable {
	private static final long serialVersionUID = -7363682929623195635L;

	protected Credentials credentials;
	/**
	 * Transient, so it is null after deserialization until setListener is called again.
	 */
	protected transient Listener listener;
	protected final int marker;
	protected boolean personalizationAllowed;

	public Service(int marker) {
		super();

		// Rejects any bits above the low eight: 256 >> 8 is 1 and fails. Negative values also
		// fail, because the signed shift leaves -1.
		if ((marker >> 8) != 0) {
			throw new RuntimeException("Service marker value must be in 0..255 interval");
		}

		this.marker = marker;
	}

	/**
	 * @return the marker
	 */
	public int getMarker() {
		return marker;
	}

	public boolean isPersonalizationAllowed() {
		return personalizationAllowed;
	}

	public void setPersonalizationAllowed(boolean personalizationAllowed) {
		this.personalizationAllowed = personalizationAllowed;
	}

	public Credentials getCredentials() {
		return credentials;
	}

	public boolean isMatchesToRequestCode(int requestCode) {
		// Returning false means the service claims no activity result unless a subclass overrides
		// this.
		return false;
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		throw new RuntimeException("Method is not implemented");
	}

	public boolean onUrlReceived(Context context, String url) {
		throw new RuntimeException("Method is not implemented");
	}

	public void shutdown() {

	}

	public abstract String getOAuthVersion();

	public abstract void authorize(Activity activity, AuthorizationCompletion completion);

	public void cancelAuthorization() {

	}

	public abstract void deauthorize(Activity activity, DeauthorizationCompletion completion);

	public abstract SocialManager.ServiceType getType();

	public void shareHeadline(Context context, Headline headline, ShareCompletion completion) {

	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public interface AuthorizationCompletion {
		public void invoke(Service service, Exception error);
	}

	public interface DeauthorizationCompletion {
		public void invoke(Service service, Exception error);
	}

	public interface ShareCompletion {
		public void invoke(Service service, Headline headline, Exception error);
	}

	protected interface Listener {
		public void loadUrl(Service service, String url);
	}
}
