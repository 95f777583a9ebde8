/*
 * Holds a league's string id, name, image and linked theme and carries them through a Parcel after
 * the SoccerEntity part. Leagues are compared and hashed by id alone, and the image and theme are
 * parcelled with their class names so subclasses survive the round trip.
 */
package com.torberel.news360app.model.entity.soccer;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.profile.theme.Theme;

public class SoccerLeague extends SoccerEntity {

    private static final long serialVersionUID = -8861474466436434213L;

    public static final Parcelable.Creator<SoccerLeague> CREATOR = new Parcelable.Creator<SoccerLeague>() {
        @Override
        public SoccerLeague createFromParcel(Parcel parcel) {
            return new SoccerLeague(parcel);
        }

        @Override
        public SoccerLeague[] newArray(int size) {
            return new SoccerLeague[size];
        }
    };

    /**
     * Id and name start as empty strings, so equals and hashCode work on a league made with the
     * default constructor.
     */
    private String id = "";
    private String name = "";
    private Image image;
    private Theme theme;

    public SoccerLeague() {

    }

    /**
     * The id given here is what equals and hashCode use.
     */
    public SoccerLeague(String id) {
        super();
        this.id = id;
    }

    /**
     * Reads id, name, image and theme in the order writeToParcel writes them; image and theme may
     * come back null when null was written.
     */
    protected SoccerLeague(Parcel source) {
        super(source);
        id = source.readString();
        name = source.readString();
        image = source.readParcelable(Image.class.getClassLoader());
        theme = source.readParcelable(Theme.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(id);
        dest.writeString(name);
        dest.writeParcelable(image, flags);
        dest.writeParcelable(theme, flags);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public void setTheme(Theme theme) {
        this.theme = theme;
    }

    /**
     * The connected theme is the league's own theme, whichever setter filled it.
     */
    @Override
    public Theme getConnectedTheme() {
        return theme;
    }

    @Override
    public void setConnectedTheme(Theme theme) {
        this.theme = theme;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof SoccerLeague == false) {
            return false;
        }
        // Only ids are compared: two leagues with one id but different names or images are equal.
        return id.equals(((SoccerLeague) o).id);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal ids give equal hashes.
        return id.hashCode();
    }
}
