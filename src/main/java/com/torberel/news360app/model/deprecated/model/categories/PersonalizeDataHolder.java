/*
 * Shared holder, reached through a lazily created singleton, that sends personalization actions to
 * the server through its loader.
 */
package com.torberel.news360app.model.deprecated.model.categories;

import com.torberel.news360app.model.deprecated.model.intro.IntroPersonalize;
import com.torberel.news360app.model.deprecated.social.SocialManager;
import com.torberel.news360app.model.holder.Holder;

public class PersonalizeDataHolder extends Holder {

	private static volatile PersonalizeDataHolder instance;

	public PersonalizeDataHolder() {
		super();

		// The loader must exist before touchPersonalization calls getLoader.
		reinitializeLoader();
	}

	public static PersonalizeDataHolder getInstance() {
		if (instance == null) {
			synchronized (PersonalizeDataHolder.class) {

				// Double check
				if (instance == null) {
					instance = new PersonalizeDataHolder();
				}
			}
		}
		return instance;
	}

	public void touchPersonalization(SocialManager.ServiceType serviceType, String id, String name, int action) {
		IntroPersonalize command = new IntroPersonalize(serviceType, id, name, action);
		// The command is posted with no completion, so the outcome is not reported to the caller.
		getLoader().post(command, null);
	}

}
