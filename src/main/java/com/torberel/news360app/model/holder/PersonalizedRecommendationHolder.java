/*
 * Keeps a growing list of recommended themes and their per-theme attributes, fetched page by page
 * by posting a PersonalizedRecommendationCommand through the holder's Loader. loadRecommendations
 * ignores calls while a request is running and sends the current result with the positive and
 * negative tags. On success it appends the command's result and merges its attributes. The whole
 * state, including type and page size, is saved to and restored from a Parcel, and reading must
 * follow the same field order as writing.
 */
package com.torberel.news360app.model.holder;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.command.json.recommendation.PersonalizedRecommendationCommand;
import com.torberel.news360app.model.entity.attributes.RecommendationThemeAttributes;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.network.loader.Loader;
import com.torberel.news360app.tools.ParcelUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalizedRecommendationHolder extends Holder implements Parcelable {

    /**
     * Recommendation kind passed to each command; saved by its ordinal.
     */
    private Type type;
    private List<Theme> result;
    /**
     * A HashMap keyed by Theme, so lookups depend on Theme's equals and hashCode.
     */
    private Map<Theme, RecommendationThemeAttributes> attributes;
    /**
     * True only from the start of a post until its completion runs.
     */
    private boolean isLoading;
    /**
     * Page size used once the result is non-empty; an empty result asks for 20.
     */
    private int nextPageSize;

    /**
     * Restore constructor: sets the same defaults as the Type constructor, creates the loader,
     * then fills fields from the parcel in the order writeToParcel wrote them.
     */
    public PersonalizedRecommendationHolder(Parcel parcel) {
        this.type = Type.INTRO;
        this.result = new ArrayList<>();
        this.isLoading = false;
        this.attributes = new HashMap<>();
        this.nextPageSize = 10;

        baseInit();
        loadFromParcel(parcel);
    }

    public PersonalizedRecommendationHolder(Type type) {
        this.type = Type.INTRO;
        this.result = new ArrayList<>();
        this.isLoading = false;
        this.attributes = new HashMap<>();
        this.nextPageSize = 10;

        baseInit();
        // Replaces the INTRO default set above.
        this.type = type;
    }

    public PersonalizedRecommendationHolder(Type type, int nextPageSize, List<Theme> result) {
        this(type);
        this.nextPageSize = nextPageSize;
        // Seeds the result with an earlier list, which must not be null because addAll is called
        // on it directly.
        initializeResult(result);
    }

    protected void initializeResult(List<Theme> newResult) {
        result.addAll(newResult);
    }

    /**
     * Order must match writeToParcel: results, attributes, type ordinal, then page size.
     */
    protected void loadFromParcel(Parcel parcel) {
        readResults(parcel);
        readAttributes(parcel);
        readType(parcel);
        nextPageSize = parcel.readInt();
    }

    protected void readResults(Parcel parcel) {
        getResult().addAll(Arrays.asList(Theme.getThemes(parcel.readParcelableArray
                (Theme.class.getClassLoader()))));
    }

    protected void readAttributes(Parcel parcel) {
        getAttributes().putAll(
                ParcelUtils.readParcelableMap(parcel, Theme.class, RecommendationThemeAttributes
                        .class));
    }

    protected void readType(Parcel parcel) {
        // An index outside 0 to 2 gives a null type.
        type = Type.typeFromIndex(parcel.readInt());
    }

    private void baseInit() {
        reinitializeLoader();
    }

    /* Parcelable */

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in the order loadFromParcel reads them back.
     */
    @Override
    public void writeToParcel(Parcel outParcel, int flags) {
        writeResult(outParcel, flags);
        writeAttributes(outParcel, flags);
        writeType(outParcel);
        outParcel.writeInt(nextPageSize);
    }

    protected void writeResult(Parcel parcel, int flags) {
        parcel.writeParcelableArray(getParcelableResult(), flags);
    }

    protected void writeAttributes(Parcel parcel, int flags) {
        ParcelUtils.writeParcelableMap(parcel, flags, getAttributes());
    }

    protected void writeType(Parcel parcel) {
        // Saved by ordinal, so reordering the Type constants changes what saved parcels restore
        // to.
        parcel.writeInt(type.ordinal());
    }

    protected Parcelable[] getParcelableResult() {
        return getResult() != null ? getResult().toArray(new Parcelable[getResult().size()]) :
                new Parcelable[]{};
    }

    /* Creator */

    public static final Parcelable.Creator<PersonalizedRecommendationHolder> CREATOR = new
            Parcelable.Creator<PersonalizedRecommendationHolder>() {
                public PersonalizedRecommendationHolder createFromParcel(Parcel parcel) {
                    return new PersonalizedRecommendationHolder(parcel);
                }

                public PersonalizedRecommendationHolder[] newArray(int size) {
                    return new PersonalizedRecommendationHolder[size];
                }
            };

    public void loadRecommendations(List<Theme> positiveTags, List<Theme> negativeTags,
            final OnRecommendationLoadCallback callback) {
        // A call made while a request is running is dropped without calling its callback.
        if (!isLoading()) {
            final PersonalizedRecommendationCommand command =
                    createCommand(type, positiveTags, negativeTags);
            onStartLoading();
            getLoader().post(command, new Loader.LoaderCompletion() {
                @Override
                public void invoke(byte[] data, Exception error) {
                    // Loading is cleared before the result is applied, so code called from the
                    // callback can start the next page at once.
                    onFinishLoading();
                    onRecommendationsLoaded(command, error);
                    if (callback != null) {
                        callback.onRecommendationLoaded(error);
                    }
                }
            });
        }
    }

    private void onStartLoading() {
        isLoading = true;
    }

    private void onFinishLoading() {
        isLoading = false;
    }

    protected void onRecommendationsLoaded(PersonalizedRecommendationCommand command,
            Exception error) {
        if (error == null) {
            onRecommendationsSuccess(command);
        } else {
            onRecommendationsError(error);
        }
    }

    protected void onRecommendationsSuccess(PersonalizedRecommendationCommand command) {
        // Results are appended, not replaced, so each page adds to earlier pages and to any
        // initial list.
        if (command.getResult() != null) {
            getResult().addAll(command.getResult());
        }
        if (command.getAttributes() != null) {
            getAttributes().putAll(command.getAttributes());
        }
    }

    protected void onRecommendationsError(Exception error) {

    }

    protected PersonalizedRecommendationCommand createCommand(Type type, List<Theme> positiveTags,
            List<Theme> negativeTags) {
        // Passes the current result list itself, the tags and the page size; the second argument
        // is null.
        return new PersonalizedRecommendationCommand(type, null, getResult(), positiveTags,
                negativeTags, getNextPageSize());
    }

    protected int getNextPageSize() {
        // Example: with an empty result the request asks for 20; once themes are held, later
        // requests ask for nextPageSize, 10 unless the constructor set another value.
        return (getResult() != null && getResult().size() > 0) ? nextPageSize : 20;
    }

    public Boolean isNextPageAvailable() {
        // Always true; no page limit is checked here.
        return true;
    }

    /* Getters & Setters */

    public void clearResultFrom(int startPosition) {
        // Removes from startPosition to the end: with 5 items and start 2, items 2 to 4 go and 2
        // stay. A negative or too-large start does nothing, and attributes for removed themes stay
        // in the map.
        int size = result.size();
        if (startPosition >= 0 && startPosition < size) {
            result.subList(startPosition, size).clear();
        }
    }

    public List<Theme> getResult() {
        return result;
    }

    protected Map<Theme, RecommendationThemeAttributes> getAttributes() {
        return attributes;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public Network getThemeNetwork(Theme themeItem) {
        RecommendationThemeAttributes attribute = getAttributes().get(themeItem);
        // Null when the theme has no attributes entry.
        return attribute != null ? attribute.getNetwork() : null;
    }

    /* Network */

    public enum Network {
        /**
         * Listed in index order, so networkFromIndex(i) returns the constant with ordinal i for 0
         * to 4 and null for any other index.
         */
        None, Facebook, Twitter, Google, Evernote;

        public static Network networkFromIndex(int index) {
            switch (index) {
                case 0:
                    return None;
                case 1:
                    return Facebook;
                case 2:
                    return Twitter;
                case 3:
                    return Google;
                case 4:
                    return Evernote;
            }
            return null;
        }
    }

    /* Type */

    public enum Type {

        /**
         * Declaration order fixes the ordinals that writeType stores and typeFromIndex reads back.
         */
        INTRO, AP, EXPLORE;

        public static Type typeFromIndex(int index) {
            switch (index) {
                case 0:
                    return INTRO;
                case 1:
                    return AP;
                case 2:
                    return EXPLORE;
            }
            return null;
        }

    }

    public interface OnRecommendationLoadCallback {

        void onRecommendationLoaded(Exception error);
    }

}
