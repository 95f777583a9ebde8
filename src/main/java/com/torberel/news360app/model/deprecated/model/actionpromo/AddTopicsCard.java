/*
 * Action promo card carrying a list of Theme elements parsed from the server JSON "Items" field
 * and passed through a Parcel after the base card fields.
 */
package com.torberel.news360app.model.deprecated.model.actionpromo;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.entity.profile.theme.Tag;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.helper.V3ParseHelper;
import com.torberel.news360app.tools.ParcelUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class AddTopicsCard extends ActionPromoCard {

    private static final long serialVersionUID = -5186414782661312944L;

    public static final Parcelable.Creator<AddTopicsCard> CREATOR = new Parcelable.Creator<AddTopicsCard>() {
        public AddTopicsCard createFromParcel(Parcel in) {
            return new AddTopicsCard(in);
        }

        public AddTopicsCard[] newArray(int size) {
            return new AddTopicsCard[size];
        }
    };

    /**
     * Starts as a synchronized list, but bindFromJson replaces it with whatever list the parse
     * helper returns.
     */
    private List<Theme> elements = Collections.synchronizedList(new ArrayList<Theme>());

    protected AddTopicsCard(ActionPromoType type) {
        super(type);
    }

    protected AddTopicsCard(Parcel in) {
        super(in);

        // Read order mirrors writeToParcel: base fields first, then the element array, which is
        // read back as Tag instances.
        elements.addAll(Arrays.asList(ParcelUtils.readParcelableArray(in, Tag.class)));
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);

        parcel.writeParcelableArray(elements.toArray(new Parcelable[elements.size()]), flags);
    }

    @Override
    protected void bindFromJson(JSONObject jsonObject) {
        super.bindFromJson(jsonObject);

        V3ParseHelper parseHelper = new V3ParseHelper();
        elements = parseHelper.themes(jsonObject, "Items", true);
    }

    /**
     * Returns the live list, so changes made by callers affect the card.
     */
    public List<Theme> getElements() {
        return elements;
    }
}
