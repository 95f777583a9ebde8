/*
 * Serializable edition value built only through fromJson, since the constructor is private.
 */
package com.torberel.news360app.model.deprecated.model.edition;

import com.torberel.news360app.model.deprecated.model.base.ModelObject;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;

import java.io.Serializable;

import org.json.JSONObject;

public class Edition implements Serializable {

    private static final long serialVersionUID = 6580240248543019855L;

    private long id;

    private String name;

    private NewsImage image;

    private Edition() {

    }

    public static Edition fromJson(JSONObject json) {
        Edition edition = new Edition();
        edition.loadFromJson(json);
        return edition;
    }

    private void loadFromJson(JSONObject json) {
        // Missing keys give defaults instead of errors: id 0 and an empty name.
        this.id = json.optLong("EditionId");
        this.name = json.optString("Name");
        // The image stays null unless an "Image" object is present; it is parsed with the V3 API
        // version.
        if (json.optJSONObject("Image") != null)
            this.image = NewsImage.fromJson(json.optJSONObject("Image"), ModelObject.API_V3);
    }


    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public NewsImage getImage() {
        return image;
    }

}
