/*
 * Wraps an org.json object holding a user profile and reads or writes its fields under fixed key
 * names. Getters fall back to null or a default when a key is absent or cannot be parsed. Setters
 * log a JSONException instead of throwing it. The no-argument constructor starts a new object
 * flagged with IsPro. The other constructor wraps the caller's object directly, and getJson
 * returns that same reference, so writes through the wrapper are visible to whoever holds it.
 */
package DorneRio.Market;

import app.core.AppUtils3;
import DorneRio.Services.LogServices;
import DorneRio.Services.VersionConfig;

import java.sql.Date;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserJSONWrapper {
    private JSONObject jsonObject;

    public UserJSONWrapper(JSONObject json) {
        this.jsonObject = json;
    }

    public String getCountryCode() {
        return AppUtils3.getJsonString(jsonObject, "CountryCode");
    }

    public Date getDateOfBirth() {
        Date retVal = null;
        try {
            // Absent and explicit JSON null both give null. A string not in yyyy-[m]m-[d]d form
            // makes Date.valueOf throw IllegalArgumentException, which the second catch logs, so
            // the result is also null.
            if (jsonObject.has("DateOfBirth") && !jsonObject.isNull("DateOfBirth")) {
                retVal = Date.valueOf(jsonObject.getString("DateOfBirth"));
            }
        } catch (JSONException e) {
            LogServices.error("Error getting {DateOfBirth} from JSON", e);
        } catch (Exception e) {
            LogServices.error("Error parsing date value {DateOfBirth} from JSON", e);
        }
        return retVal;
    }

    public String getUserEmail() {
        return AppUtils3.getJsonString(jsonObject, "UserEmail");
    }

    public Gender getGender() {
        // Gender is stored as the enum ordinal. Missing, null, non-numeric or out-of-range values
        // leave Unknown. For example, 5 throws ArrayIndexOutOfBoundsException, the empty catch
        // swallows it, and the result is Unknown.
        Gender retVal = Gender.Unknown;
        if (!jsonObject.has("Gender")) return retVal;
        if (!jsonObject.isNull("Gender")) {
            try {
                int genderOrdinal = jsonObject.getInt("Gender");
                retVal = Gender.values()[genderOrdinal];
            } catch (Exception e) {
            }
        }
        return retVal;
    }

    public JSONObject getJson() {
        return jsonObject;
    }

    public String getNickname() {
        return AppUtils3.getJsonString(jsonObject, "Nickname");
    }

    public String getPromoCode() {
        return AppUtils3.getJsonString(jsonObject, "PromoCode");
    }

    public int getScore() {
        return AppUtils3.getJsonInt(jsonObject, "Score");
    }

    public void setCountryCode(String countryCode) {
        try {
            jsonObject.put("CountryCode", countryCode);
        } catch (JSONException e) {
            LogServices.error("Error setting user country in JSON", e);
        }
    }

    public void setDateOfBirth(Date dateOfBirth) {
        try {
            jsonObject.put("DateOfBirth", dateOfBirth);
        } catch (JSONException e) {
            LogServices.error("Error setting user date of birth in JSON", e);
        }
    }

    public void setDeviceId(String deviceId) {
        // Returning early keeps any existing DeviceId, whereas passing null to put would remove
        // the key.
        if (deviceId == null) return;
        try {
            jsonObject.put("DeviceId", deviceId);
        } catch (JSONException e) {
            LogServices.error("Error setting device id in JSON", e);
        }
    }

    public void setUserEmail(String userEmail) {
        try {
            jsonObject.put("UserEmail", userEmail);
        } catch (JSONException e) {
            LogServices.error("Error setting user email in JSON", e);
        }
    }

    public void setGender(Gender gender) {
        try {
            // The order of the Gender constants matters: Male is 0, Female 1 and Unknown 2, and
            // getGender maps numbers back by the same order.
            jsonObject.put("Gender", gender.ordinal());
        } catch (JSONException e) {
            LogServices.error("Error setting user gender in JSON", e);
        }
    }

    public void setCustomParams(Map<String, String> customParams) {
        // customParams must not be null, or entrySet throws NullPointerException. Each entry is
        // put on its own, and a failing pair is logged as a warning before the loop goes on. Keys
        // can overwrite named fields such as Score.
        for (Iterator<Map.Entry<String, String>> iterator = customParams.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<String, String> e = iterator.next();
            try {
                jsonObject.put(e.getKey(), e.getValue());
            } catch (Exception err) {
                LogServices.warning(
                        "Error setting user JSON params " +
                                "(key=" + e.getKey() + ", value=" + e.getValue() + ")",
                        err);
            }
        }
    }

    public void setNickname(String value) {
        try {
            jsonObject.put("Nickname", value);
        } catch (JSONException e) {
            LogServices.error("Error setting user nickname in JSON", e);
        }
    }

    public void setPromoCode(String promoCode) {
        if (promoCode == null) return;

        try {
            jsonObject.put("PromoCode", promoCode);
        } catch (JSONException e) {
            LogServices.error("Error setting promo code in JSON", e);
        }
    }

    public void setScore(int score) {
        try {
            jsonObject.put("Score", score);
        } catch (JSONException e) {
            LogServices.error("Error setting user score in JSON", e);
        }
    }

    public static enum Gender {
        Male, Female, Unknown
    }

    public UserJSONWrapper() {
        jsonObject = new JSONObject();
        try {
            // Free builds get IsPro false; all others get true.
            jsonObject.put("IsPro", !VersionConfig.isFreeVersion());
        } catch (JSONException e) {
            LogServices.error("Error setting user is pro in JSON", e);
        }
    }
}
