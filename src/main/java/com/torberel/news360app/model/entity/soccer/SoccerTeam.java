/*
 * Describes a soccer team that can be parcelled: id, name, image, theme and league, written after
 * whatever SoccerEntity writes. A team's identity is its id alone. Two teams with equal ids are
 * equal whatever their names or images, so teams can serve as keys in sets and maps. One theme
 * field backs both the plain theme accessors and the connected-theme accessors inherited from
 * SoccerEntity.
 */
package com.torberel.news360app.model.entity.soccer;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.profile.theme.Theme;

public class SoccerTeam extends SoccerEntity {

    private static final long serialVersionUID = 5342786104937462915L;

    /**
     * Android rebuilds teams from a parcel through this creator, which calls the protected parcel
     * constructor.
     */
    public static final Parcelable.Creator<SoccerTeam> CREATOR = new Parcelable.Creator<SoccerTeam>() {
        @Override
        public SoccerTeam createFromParcel(Parcel parcel) {
            return new SoccerTeam(parcel);
        }

        @Override
        public SoccerTeam[] newArray(int size) {
            return new SoccerTeam[size];
        }
    };

    /**
     * Starts empty and must stay non-null, because equals and hashCode call methods on it
     * directly.
     */
    private String id = "";
    private String name = "";
    private Image image;
    private Theme theme;
    private SoccerLeague league;

    public SoccerTeam() {

    }

    /**
     * The id given here is what equals and hashCode use.
     */
    public SoccerTeam(String id) {
        super();
        this.id = id;
    }

    protected SoccerTeam(Parcel source) {
        super(source);
        id = source.readString();
        name = source.readString();
        // Each nested object is read with its own class loader, in the same order writeToParcel
        // writes them. A null written by writeParcelable is read back as null.
        image = source.readParcelable(Image.class.getClassLoader());
        theme = source.readParcelable(Theme.class.getClassLoader());
        league = source.readParcelable(SoccerLeague.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(id);
        dest.writeString(name);
        dest.writeParcelable(image, flags);
        dest.writeParcelable(theme, flags);
        dest.writeParcelable(league, flags);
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

    public SoccerLeague getLeague() {
        return league;
    }

    public void setLeague(SoccerLeague league) {
        this.league = league;
    }

    public Theme getTheme() {
        return theme;
    }

    public void setTheme(Theme theme) {
        this.theme = theme;
    }

    /**
     * The connected theme is the team's own theme, whichever setter filled it.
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
        // instanceof is false for null, so equals(null) returns false.
        if (o instanceof SoccerTeam == false) {
            return false;
        }
        // Example: new SoccerTeam("7").equals(new SoccerTeam("7")) is true even if only one of
        // them has a name set.
        return id.equals(((SoccerTeam) o).id);
    }

    @Override
    public int hashCode() {
        // Agrees with equals, which also looks only at the id.
        return id.hashCode();
    }
}
