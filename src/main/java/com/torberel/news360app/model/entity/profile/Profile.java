/*
 * Holds one user's profile (user, home theme list with per-theme attributes, edition, muted
 * themes, networks, push groups, location, digest settings) together with a queue of pending
 * ProfileUpdate records. Each mutating method first changes the local model, then builds a
 * parameter map and calls update(name, action, param), which appends a WAIT entry to the queue and
 * notifies the UserUpdateListener. completeUpdates turns SENT entries into COMPLETE and drops
 * them, while errorUpdates marks them ERROR and keeps them. The queue and theme collections are
 * guarded by the instance lock. Theme and edition changes raise dirty flags that refreshed()
 * clears and merge() carries over.
 */
package com.torberel.news360app.model.entity.profile;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.entity.Edition;
import com.torberel.news360app.model.entity.Location;
import com.torberel.news360app.model.entity.Network;
import com.torberel.news360app.model.entity.PushGroup;
import com.torberel.news360app.model.entity.User;
import com.torberel.news360app.model.entity.attributes.ProfileThemeAttributes;
import com.torberel.news360app.model.entity.profile.theme.GeoCategory;
import com.torberel.news360app.model.entity.profile.theme.Home;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.entity.soccer.SoccerEntity;
import com.torberel.news360app.model.entity.soccer.SoccerSport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class Profile extends ProfileEntity
{
	private static final long serialVersionUID = 599624810127409835L;
	
	/**
	 * Called by update() on the calling thread after each change is queued, outside the instance
	 * lock.
	 */
	public interface UserUpdateListener
	{
		void onUserUpdated();
	};
	
	public enum Digest
	{
		NEVER,
		DAILY,
		WEEKLY;
		
		/**
		 * Inverse of the ordinal written by writeToParcel: 0, 1 and 2 map to the declared
		 * constants, and any other index yields null.
		 */
		public static Digest digestFromIndex(int index)
		{
			switch(index)
			{
				case 0: return Digest.NEVER;
				case 1: return Digest.DAILY;
				case 2: return Digest.WEEKLY;
			}
			return null;
		}
	};
	
	/**
	 * Transient and also left out of the parcel, so an unparcelled or deserialized profile has no
	 * listener until one is set again.
	 */
	private transient UserUpdateListener userUpdateListener;
	
	/**
	 * Dirty flags: set by userUpdatedThemes and userUpdatedEdition, cleared by refreshed(), and
	 * copied onto an incoming profile by merge().
	 */
	private boolean updatedThemes;
	private boolean updatedEdition;
	
	private int version;
	private User user;
	private Home home;
	private Edition edition;
	private List<Theme> muted;
	private List<Network> networks;
	private List<PushGroup> pushes;
	private Location location;
	/**
	 * Pending change queue, starting empty; the methods below that read or change it do so under
	 * the instance lock.
	 */
	private List<ProfileUpdate> updates = new ArrayList<ProfileUpdate>();
	private boolean intro;
	private Digest digest;
	private String digestEmail;
	
	public Profile()
	{
	}
	
	public boolean isUpdatedThemes() {
		return updatedThemes;
	}
	
	public void setUpdatedThemes(boolean updated) {
		this.updatedThemes = updated;
	}
	
	public boolean isUpdatedEdition() {
		return updatedEdition;
	}
	
	public void setUpdatedEdition(boolean updated) {
		this.updatedEdition = updated;
	}
	
	public int getVersion() {
		return version;
	}
	public void setVersion(int version) {
		this.version = version;
	}
		
	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}
	
	public String getDigestEmail() {
		return digestEmail;
	}
	public void setDigestEmail(String digestEmail) {
		this.digestEmail = digestEmail;
	}
	
	public Home getHome() {
		return home;
	}
	
	/**
	 * Needs a non-null home; true as soon as one home theme's soccer entity is a SoccerSport.
	 */
	public boolean hasSoccerHome(){
        for (Theme theme: getHome().getThemes()) {
            if(isSoccerHome(theme)){
                return true;
            }
        }
        return false;
    }

    /**
     * Counts only soccer entities that are not SoccerSport, so a home holding just a SoccerSport
     * theme returns false.
     */
    public boolean containsAnySoccerThemes(){
        for (Theme theme: getHome().getThemes()) {
            SoccerEntity soccerEntity = theme.getSoccerEntity();
            if(soccerEntity != null && !(soccerEntity instanceof SoccerSport)){
                return true;
            }
        }
        return false;
    }

    public boolean isSoccerHome(Theme theme){
        return theme.getSoccerEntity() instanceof SoccerSport;
    }

	/**
	 * Returns the first GeoCategory in home theme order, or null when there is none.
	 */
	public GeoCategory getGeoCategory(){
		for (Theme theme: getHome().getThemes()) {
			if (theme instanceof GeoCategory){
				return ((GeoCategory) theme);
			}
		}
		return null;
	}

	public void setHome(Home home) {
		this.home = home;
	}
	
	public Edition getEdition() {
		return edition;
	}
	public void setEdition(Edition edition) {
		this.edition = edition;
	}
	
	public List<Theme> getMuted() {
		return muted;
	}
	
	public void setMuted(List<Theme> muted) {
		this.muted = muted;
	}
	
	public List<Network> getNetworks() {
		return networks;
	}
	
	public void setNetworks(List<Network> networks) {
		this.networks = networks;
	}
	
	public List<PushGroup> getPushes() {
		return pushes;
	}
	
	public void setPushes(List<PushGroup> pushes) {
		this.pushes = pushes;
	}
	
	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}
	
	private List<ProfileUpdate> getUpdates() {
		return updates;
	}
	
	/**
	 * Copies under the lock so callers can iterate while other threads append through update().
	 */
	public List<ProfileUpdate> getUpdatesCopy(){
		synchronized (this) {
			return new ArrayList<ProfileUpdate>(getUpdates());
		}
	}
	
	public void setUpdates(List<ProfileUpdate> updates) {
		this.updates = updates;
	}

	public boolean isIntro() {
		return intro;
	}

	public void setIntro(boolean intro) {
		this.intro = intro;
	}
	
	public Digest getDigest() {
		return digest;
	}

	public void setDigest(Digest digest) {
		this.digest = digest;
	}
	
	public UserUpdateListener getUserUpdateListener() {
		return userUpdateListener;
	}

	public void setUserUpdateListener(UserUpdateListener userUpdateListener) {
		this.userUpdateListener = userUpdateListener;
	}
		
	// Parcelable
	
	protected Profile(Parcel in)
	{
		// Superclass fields come first; every read below must stay in the exact order used by
		// writeToParcel.
		super(in);
		
		updatedThemes = in.readInt() == 1;
		updatedEdition = in.readInt() == 1;
		
		version = in.readInt();
		
		user = (User)in.readParcelable(User.class.getClassLoader());
		home = (Home)in.readParcelable(Home.class.getClassLoader());
		edition = (Edition)in.readParcelable(Edition.class.getClassLoader());
		digest = Digest.digestFromIndex(in.readInt());
		digestEmail = in.readString();
		muted = readParcelableList(in, Theme[].class, Theme.class.getClassLoader());
		networks = readParcelableList(in, Network[].class, Network.class.getClassLoader());
		pushes = readParcelableList(in, PushGroup[].class, PushGroup.class.getClassLoader());
		location = (Location)in.readParcelable(Location.class.getClassLoader());
		updates = readParcelableList(in, ProfileUpdate[].class, ProfileUpdate.class.getClassLoader());
		intro = in.readInt() == 1;
	}
	
	// Parcel returns a plain Parcelable[], so copy it into the typed array and a modifiable list
	private static <T> List<T> readParcelableList(Parcel in, Class<T[]> type, ClassLoader loader)
	{
		Parcelable[] items = in.readParcelableArray(loader);
		// Wrapping in a new ArrayList matters because Arrays.asList alone is fixed-size, and the
		// lists are later changed by add and remove, for example in addMutedTheme. Arrays.copyOf
		// throws ArrayStoreException if an element is not of the requested type.
		return new ArrayList<T>(Arrays.asList(Arrays.copyOf(items, items.length, type)));
	}
	
	@Override
	public void writeToParcel(Parcel output, int flags)
	{
		// Writes mirror the reading constructor one for one; adding a field means changing both in
		// the same position.
		super.writeToParcel(output, flags);
		
		output.writeInt(isUpdatedThemes() ? 1 : 0);
		output.writeInt(isUpdatedEdition() ? 1 : 0);
		
		output.writeInt(getVersion());
		
		output.writeParcelable(getUser(), 0);
		output.writeParcelable(getHome(), 0);
		output.writeParcelable(getEdition(), 0);
		output.writeInt(getDigest().ordinal());
		output.writeString(getDigestEmail());
		// An empty list writes a zero-length array, which reads back as an empty, modifiable list.
		output.writeParcelableArray(getMuted().toArray(new Parcelable[getMuted().size()]), flags);
		output.writeParcelableArray(getNetworks().toArray(new Parcelable[getNetworks().size()]), flags);
		output.writeParcelableArray(getPushes().toArray(new Parcelable[getPushes().size()]), flags);
		output.writeParcelable(getLocation(), flags);
		output.writeParcelableArray(getUpdates().toArray(new Parcelable[getUpdates().size()]), flags);
		output.writeInt(isIntro() ? 1 : 0);
	}
	
	public static final Parcelable.Creator<Profile> CREATOR = new Parcelable.Creator<Profile>()
	{
		public Profile createFromParcel(Parcel in)
		{
			return new Profile(in);
		}

		public Profile[] newArray(int size)
		{
			return new Profile[size];
		}
	};
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	// Theme

	public List<Theme> getThemes()
	{
		return getHome().getThemes();
	}

	public List<Theme> getLovedThemes()
	{
		List<Theme> themes = new ArrayList<Theme>();
		for(Theme theme : getHome().getThemes())
		{
			if(isLoved(theme))
			{
				themes.add(theme);
			}
		}
		return themes;
	}
	
	/**
	 * Replaces both the list and the attribute map together, so no attribute entry outlives its
	 * theme.
	 */
	public synchronized void clearThemes()
	{
		getHome().setThemes(new ArrayList<Theme>());
		getHome().setAttributes(new HashMap<Theme, ProfileThemeAttributes>());
	}

	/**
	 * Checks the home theme itself first, then its themes in order; the first id match wins,
	 * otherwise null.
	 */
	public Theme theme(long id)
	{
		if(getHome().getId() == id)
		{
			return getHome();
		}
		else
		{
			for(Theme theme : getHome().getThemes())
			{
				if(theme.getId() == id)
				{
					return theme;
				}
			}
		}
		return null;
	}

	public boolean contains(Theme theme)
	{
		// A null theme list counts as not containing the theme instead of failing.
		return getHome().equals(theme) || (getHome().getThemes() != null ? getHome().getThemes().contains(theme) : false);
	}

	public boolean isLoved(Theme theme)
	{
		// Looked up by theme as a map key, so it depends on Theme equality; a theme with no
		// attribute entry is not loved.
		ProfileThemeAttributes attributes = getHome().getAttributes().get(theme);
		return attributes != null && attributes.getAttitude() == Attitude.LOVED;
	}

	/**
	 * With an empty queue the incoming profile wins but inherits the local dirty flags; with any
	 * queued entry the local profile is returned and the argument is discarded. Example: two
	 * pending updates → returns this.
	 */
	public Profile merge(Profile profile)
	{
		synchronized(this)
		{
			if(getUpdates().size() == 0)
			{
				profile.setUpdatedThemes(isUpdatedThemes());
				profile.setUpdatedEdition(isUpdatedEdition());
			}
			else
			{
				profile = this;
			}
			return profile;
		}
	}

	/**
	 * Any state other than COMPLETE counts, including SENT entries still awaiting a result.
	 */
	public boolean hasUpdates()
	{
		synchronized(this)
		{
			for(ProfileUpdate update : getUpdatesCopy())
			{
				if(update.getState() != ProfileUpdate.State.COMPLETE)
				{
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Unlike hasUpdates, SENT entries do not count; only entries never sent (WAIT) or failed
	 * (ERROR) do.
	 */
	public boolean hasWaitUpdates()
	{
		synchronized(this)
		{
			for(ProfileUpdate update : getUpdatesCopy())
			{
				if(update.getState() == ProfileUpdate.State.WAIT || update.getState() == ProfileUpdate.State.ERROR)
				{
					return true;
				}
			}
			return false;
		}
	}
	
	// Update

	public void updateEdition(Edition edition)
	{
		// Local model is changed before queuing, so readers see the new edition immediately; the
		// edition dirty flag is raised last.
		setEdition(edition);

		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("id", edition.getId());

		update("edition", "update", param);

		userUpdatedEdition();
	}
	
	public void updateFullName(String fullName)
	{
		getUser().setFullName(fullName);
		
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("newname", fullName);
		
		update("user", "update", param);
	}
	
	public void updateDigest(Digest digest)
	{
		setDigest(digest);
		
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("frequency", getDigestString(digest));
		
		update("digest", "update", param);
	}
	
	public void updateDigestEmail(String email)
	{
		setDigestEmail(email);
		
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("address", email);
		
		update("digest", "update", param);
	}
	
	private String getDigestString(Digest digest)
	{
		// Default covers NEVER and a null digest alike.
		String digestString = "never";
		if(digest == Digest.DAILY)
		{
			digestString = "daily";
		}
		else if(digest == Digest.WEEKLY)
		{
			digestString = "weekly";
		}
		return digestString;
	}
	
	public void addTheme(Theme theme)
	{
		// The list and attribute map change under the lock; queuing and the listener call happen
		// after it is released.
		synchronized(this)
		{
			addProfileTheme(theme);
		}

		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("id", theme.getId());
		
		if (theme.getTrackingCode() != null) {
			param.put("trackingcode", theme.getTrackingCode());
		}
		
		update("home.tags", "add", param);

		userUpdatedThemes();
	}
	
	/**
	 * Callers hold the instance lock; each added theme gets fresh default attributes.
	 */
	private void addProfileTheme(Theme theme)
	{
		getHome().getThemes().add(theme);
		getHome().getAttributes().put(theme, new ProfileThemeAttributes());
	}
	
	public void removeTheme(Theme theme)
	{
		// An update is queued only when the theme was actually in the list; the attribute entry is
		// removed either way.
		boolean removed = false;
		synchronized(this)
		{
			removed = removeProfileTheme(theme);
		}
		
		if(removed)
		{
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("id", theme.getId());
			
			if (theme.getTrackingCode() != null) {
				param.put("trackingcode", theme.getTrackingCode());
			}

			update("home.tags", "remove", param);
	
			userUpdatedThemes();
		}
	}
	
	private boolean removeProfileTheme(Theme theme)
	{
		boolean removed = getHome().getThemes().remove(theme);
		getHome().getAttributes().remove(theme);
		return removed;
	}

	public void updateTheme(Theme theme, int offset)
	{
		// Target index is the current index plus the offset, clamped to [0, size-1]. Example: 5
		// themes, theme at 3, offset +4 → 7 → 4 (end); theme at 1, offset -3 → -2 → 0.
		int index = getHome().getThemes().indexOf(theme) + offset;
		if(index < 0)
		{
			index = 0;
		}
		else if(index > getHome().getThemes().size() - 1)
		{
			index = getHome().getThemes().size() - 1;
		}
		
		synchronized(this)
		{
			getHome().getThemes().remove(theme);
			getHome().getThemes().add(index, theme);
		}

		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("id", theme.getId());
		// The requested offset is sent unchanged, not the clamped index used locally.
		param.put("offset", offset);

		if (theme.getTrackingCode() != null) {
			param.put("trackingcode", theme.getTrackingCode());
		}
		
		update("home.tags", "position", param);

		userUpdatedThemes();
	}

	public void loveTheme(Theme theme)
	{
		updateTheme(theme, Attitude.LOVED);
	}

	public void unloveTheme(Theme theme)
	{
		updateTheme(theme, Attitude.UNDEFINED);
	}

	/**
	 * The attitude is set only when the theme has an attribute entry, but the update is queued and
	 * the themes flag raised in every case.
	 */
	private void updateTheme(Theme theme, Attitude attitude)
	{
		synchronized(this)
		{
			ProfileThemeAttributes attributes = getHome().getAttributes().get(theme);
			if(attributes != null)
			{
				attributes.setAttitude(attitude);
			}
		}

		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("id", theme.getId());
		param.put("name", "attitude");
		param.put("value", getAttitudeString(attitude));
		
		if (theme.getTrackingCode() != null) {
			param.put("trackingcode", theme.getTrackingCode());
		}

		update("home.tags", "update_attribute", param);

		userUpdatedThemes();
	}

	private String getAttitudeString(Attitude attitude)
	{
		// Only LOVED maps to "loved"; every other attitude is sent as "undefined".
		String attitudeString = "undefined";
	    switch(attitude)
	    {
	        case LOVED:
	        	attitudeString = "loved";
	            break;
	    }
	    return attitudeString;
	}
	
	public void addMutedTheme(Theme theme)
	{
		synchronized(this)
		{
			getMuted().add(theme);
		}

		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("id", theme.getId());

		update("muted", "add", param);

		userUpdatedThemes();
	}
	
	public void removeMutedTheme(Theme theme)
	{
		synchronized(this)
		{
			getMuted().remove(theme);
		}
		
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("id", theme.getId());
		
		update("muted", "remove", param);
		
		userUpdatedThemes();
	}
	
	public boolean isThemeMuted(Theme theme)
	{
		return getMuted().contains(theme);
	}
	
	public void updateLocation(Location location)
	{
		setLocation(location);
		
		HashMap<String, Object> param = new HashMap<String, Object>();
		// Only known fields are sent: id only when positive, name when non-null, coordinates when
		// a position exists. Example: id 0 with a name only → {"name": ...}.
		if(location.getId() > 0)
		{
			param.put("id", location.getId());
		}
		
		if(location.getName() != null)
		{
			param.put("name", location.getName());
		}
		
		if(location.getLocation() != null)
		{
			param.put("latitude", location.getLocation().getLatitude());
			param.put("longitude", location.getLocation().getLongitude());
		}
		
		update("location", "update", param);
	}
	
	public void updatePushGroup(PushGroup push)
	{
		// AUTO → "auto", ALWAYS → "always", any other state → "never"; this method does not change
		// local push state.
		String value = "never";
	    if(push.getState() == PushGroup.State.AUTO)
	    {
	    	value = "auto";
	    }
	    else if(push.getState() == PushGroup.State.ALWAYS)
	    {
	    	value = "always";
	    }
	    
	    HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("name", push.getName());
		param.put("value", value);
	    
	    update("push", "update", param);
	}
	
	public void updateEmail(String email, String password)
	{
		// Sets both the account email and the digest address; the queued parameters also carry the
		// password.
		user.setEmail(email);
		setDigestEmail(email);
		
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("address", email);
		param.put("password", password);
		
		update("email", "update", param);
	}
	
	/**
	 * Every queued entry starts in WAIT; the listener is notified after the lock is released.
	 */
	public void update(String name, String action, HashMap<String, Object> param)
	{
		ProfileUpdate update = new ProfileUpdate(name, action, param);
		synchronized(this)
		{
			getUpdates().add(update);
		}
		
		if(getUserUpdateListener() != null)
		{
			getUserUpdateListener().onUserUpdated();
		}
	}

	public void completeUpdates()
	{
		// Matches are collected and removed afterwards, because removing while iterating the list
		// would throw ConcurrentModificationException; WAIT and ERROR entries stay queued.
		ArrayList<ProfileUpdate> updated = new ArrayList<ProfileUpdate>();
		synchronized(this)
		{
			for(ProfileUpdate update : getUpdates())
			{
				if(update.getState() == ProfileUpdate.State.SENT)
				{
					update.updateState(ProfileUpdate.State.COMPLETE);
					updated.add(update);
				}
			}
			getUpdates().removeAll(updated);
		}
	}

	/**
	 * Failed entries stay in the queue as ERROR, where hasWaitUpdates still reports them.
	 */
	public void errorUpdates()
	{
		synchronized(this)
		{
			for(ProfileUpdate update : getUpdates())
			{
				if(update.getState() == ProfileUpdate.State.SENT)
				{
					update.updateState(ProfileUpdate.State.ERROR);
				}
			}
		}
	}

	void userUpdatedThemes()
	{
		setUpdatedThemes(true);
	}
		
	void userUpdatedEdition()
	{
		setUpdatedEdition(true);
	}

	/**
	 * Clears both dirty flags.
	 */
	public void refreshed()
	{
		setUpdatedThemes(false);
		setUpdatedEdition(false);
	}
}
