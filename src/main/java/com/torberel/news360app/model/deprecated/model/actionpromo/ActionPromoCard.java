/*
 * Models a promo card that is built from a server JSON object and passed between Android
 * components as a Parcelable. createCardFromJson maps the numeric "Type" to an ActionPromoType and
 * picks the card class to instantiate, then bindFromJson fills the tracking code and a
 * string-to-string settings map that getText reads. The valid, used and shown flags start as true,
 * false and false and are changed later by callers. The flags and the map survive parceling
 * because writeToParcel and the Parcel constructor handle the fields in the same order.
 */
package com.torberel.news360app.model.deprecated.model.actionpromo;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.torberel.news360app.model.entity.Entity;
import com.torberel.news360app.model.exception.InvalidServerObjectError;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionPromoCard extends Entity {
    /**
     * Numeric codes that arrive in a card's "Type" field. The values skip 5, so lookups go through
     * typeValue and never through ordinal().
     */
    public enum ActionPromoType {
        InviteByFacebook(1),
        InviteByTwitter(2),
        InviteByEmail(3),
        CrossPollinateFromMobileToWeb(4),
        ConnectAccounts(6),
        CreateAccount(7),
        AddTopics(8),
        Editions(9),
        SoccerWidget(10),
        SoccerSchedule(11),
        Intro(12),
        Welcome(13),
        Tutorial(14),
        Saved(15),
        SoccerMatch(16),
        Competition(17),
        SoccerIntro(18),
        SoccerHint(19);

        private final int typeValue;

        ActionPromoType(int val) {
            this.typeValue = val;
        }

        public int getTypeValue() {
            return typeValue;
        }

        /**
         * Scans every constant in turn and returns null for any code without one, such as 5 or 20.
         * Callers must handle that null.
         */
        public static ActionPromoType fromTypeValue(int val) {
            for (ActionPromoType type : ActionPromoType.values()) {
                if (type.getTypeValue() == val) {
                    return type;
                }
            }

            return null;
        }
    }

    private static final long serialVersionUID = -1397058894485099706L;
    public static final Parcelable.Creator<ActionPromoCard> CREATOR = new Parcelable.Creator<ActionPromoCard>() {
        @Override
        public ActionPromoCard createFromParcel(Parcel source) {
            return new ActionPromoCard(source);
        }

        @Override
        public ActionPromoCard[] newArray(int size) {
            return new ActionPromoCard[size];
        }
    };

    private String trackingCode;
    private final ActionPromoType cardType;
    private Map<String, String> dictionary = new HashMap<>();
    private boolean valid = true;
    private boolean isUsed = false;
    private boolean isShown = false;

    /**
     * Reads the fields in exactly the order writeToParcel writes them after the Entity part.
     * Changing one side without the other shifts and corrupts every later field.
     */
    protected ActionPromoCard(Parcel in) {
        super(in);

        valid = true;
        isUsed = false;
        isShown = false;

        trackingCode = in.readString();
        cardType = ActionPromoCard.ActionPromoType.fromTypeValue(in.readInt());
        // The map is stored as a count followed by key/value string pairs. For example, two
        // settings are written as 2, k1, v1, k2, v2.
        final int count = in.readInt();
        for (int i = 0; i < count; i++) {
            dictionary.put(in.readString(), in.readString());
        }
        valid = (in.readByte() != 0);
        isUsed = (in.readByte() != 0);
        isShown = (in.readByte() != 0);
    }

    public ActionPromoCard(ActionPromoType type) {
        super();
        cardType = type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(trackingCode);
        // cardType must be non-null when parceling, because it is dereferenced here.
        dest.writeInt(cardType.getTypeValue());
        dest.writeInt(dictionary.size());
        for (Map.Entry<String, String> entry : dictionary.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }

        dest.writeByte((byte) (valid ? 1 : 0));
        dest.writeByte((byte) (isUsed ? 1 : 0));
        dest.writeByte((byte) (isShown ? 1 : 0));
    }

    /**
     * Only AddTopics, ConnectAccounts, CreateAccount and Editions produce a card. Every other
     * listed type falls through the empty case group, and an unknown code makes fromTypeValue
     * return null, so both cases return null. A missing or non-integer "Type" throws
     * InvalidServerObjectError.
     */
    public static ActionPromoCard createCardFromJson(JSONObject jsonObject) {
        ActionPromoCard card = null;
        try {
            ActionPromoType type = ActionPromoType.fromTypeValue(jsonObject.getInt("Type"));
            if (type != null) {
                switch (type) {
                    case AddTopics:
                        card = new AddTopicsCard(type);
                        break;
                    case ConnectAccounts:
                        card = new ConnectAccountsCard(type);
                        break;
                    case CreateAccount:
                        card = new ActionPromoCard(type);
                        break;
                    case Editions:
                        card = new EditionsCard(type);
                        break;
                    case InviteByFacebook:
                    case InviteByTwitter:
                    case InviteByEmail:
                    case CrossPollinateFromMobileToWeb:
                    case SoccerWidget:
                    case SoccerSchedule:
                    case Intro:
                    case Welcome:
                    case Tutorial:
                    case Saved:
                    case SoccerMatch:
                    case Competition:
                    case SoccerIntro:
                    case SoccerHint:
                        break;
                }
            }
            if (card != null) {
                // Binding runs on the instance chosen above, whichever class that is, and only
                // after construction.
                card.bindFromJson(jsonObject);
            }
        } catch (JSONException e) {
            throw new InvalidServerObjectError(e);
        }
        return card;
    }

    public String getTrackingCode() {
        return trackingCode;
    }

    public void setTrackingCode(String code) {
        this.trackingCode = code;
    }

    public ActionPromoType getCardType() {
        return cardType;
    }

    public String getText(String key) {
        return dictionary.get(key);
    }

    public void setText(String key, String text) {
        dictionary.put(key, text);
    }

    /**
     * These two setters are package-private, so only code in this package can change the valid and
     * used flags.
     */
    void setValid(boolean valid) {
        this.valid = valid;
    }

    public boolean isValid() {
        return valid;
    }

    void setUsed(boolean used) {
        isUsed = used;
    }

    public boolean isUsed() {
        return isUsed;
    }

    public void setShown(boolean shown) {
        isShown = shown;
    }

    public boolean isShown() {
        return isShown;
    }

    /**
     * "TrackingCode" is required: if it is missing, the JSONException is logged and rethrown as
     * InvalidServerObjectError. "Settings" is optional. Each setting is read with optString, so a
     * numeric 3 is stored as "3". A key that is already present is overwritten.
     */
    protected void bindFromJson(JSONObject jsonObject) {
        try {
            trackingCode = jsonObject.getString("TrackingCode");
            JSONObject settings = jsonObject.optJSONObject("Settings");
            if (settings != null) {
                Iterator<String> it = settings.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    String value = settings.optString(key);
                    dictionary.put(key, value);
                }
            }
        } catch (JSONException e) {
            Log.e("com.torberel.model", e.getMessage());
            throw new InvalidServerObjectError(e);
        }
    }
}
