/*
 * Holds a market user profile as a JSONObject and gives typed getters and setters over its keys.
 * The default constructor starts the object with the IsPro flag set from the app's free or paid
 * status. Setters and getters log JSON errors instead of throwing. Getters fall back to null or
 * Unknown when a value is missing or unreadable.
 */
package app.market;

import DorneRio.Market.UserJSONWrapper;
import DorneRio.Services.LogServices;

import java.sql.Date;
import java.util.HashMap;
import java.util.Map;

import app.core.AppUtils3;
import app.core.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserJsonWrapper {
	public JSONObject json;

	public UserJsonWrapper() {
		json = new JSONObject();
		try {
			json.put("IsPro", !AppUtils3.isFreeVersion());
		} catch (JSONException e) {
			AppLog.log(LogServices.LogSeverity.Error, "Error setting user is pro in JSON", e);
		}
	}

	public Date getDateOfBirth() {
		Date dobDate = null;
		try {
			if (json.has("DateOfBirth") && (!json.isNull("DateOfBirth")))
				dobDate = Date.valueOf(json.getString("DateOfBirth"));
		} catch (JSONException e) {
			AppLog.log(LogServices.LogSeverity.Error, "Error getting {DateOfBirth} from JSON", e);
		} catch (Exception e) {
			AppLog.log(LogServices.LogSeverity.Error, "Error parsing date value {DateOfBirth} from JSON", e);
		}
		
		return dobDate;
	}

	public String getEmail() {
		return AppUtils3.getJsonString(json, "UserEmail");
	}

	public UserJSONWrapper.Gender getGender() {
		UserJSONWrapper.Gender gender = UserJSONWrapper.Gender.Unknown;

		if (!json.has("Gender"))
			return gender;
		
		if (!json.isNull("Gender"))
			try {
				// The stored integer is an ordinal index into Gender; e.g. a value past the last
				// constant throws and falls back to Unknown, and so does a non-numeric value.
				gender = UserJSONWrapper.Gender.values()[json.getInt("Gender")];
			}
			catch (Exception e) {
				return gender;
			}
		
		return gender;
	}

	public String getNickname() {
		return AppUtils3.getJsonString(json, "Nickname");
	}

	public int getScore() {
		return AppUtils3.getJsonInt(json, "Score");
	}

	public void setEmail(String email) {
		try {
			json.put("UserEmail", email);
		} catch (JSONException e) {
			AppLog.log(LogServices.LogSeverity.Error, "Error setting user email in JSON", e);
		}
	}

	public void setParams(HashMap<String, String> params) {
		// Each entry is written on its own, so a failing pair is logged as a warning and the other
		// pairs are still stored; existing keys are overwritten.
		for (Map.Entry<String, String> entry : params.entrySet())
			try {
				json.put(entry.getKey(), entry.getValue());
			} catch (Exception e) {
				AppLog.warning("Error setting user JSON params (key=" + entry.getKey() + ", value=" + entry.getValue() + ")", e);
			}
	}

	public void setNickname(String nickname) {
		try {
			json.put("Nickname", nickname);
		} catch (JSONException e) {
			AppLog.log(LogServices.LogSeverity.Error, "Error setting user nickname in JSON", e);
		}
	}

	public void setScore(int score) {
		try {
			json.put("Score", score);
		} catch (JSONException e) {
			AppLog.log(LogServices.LogSeverity.Error, "Error setting user score in JSON", e);
		}
	}

	// Creates a wrapper without a backing JSON object
	public UserJsonWrapper(int unused) {}
}
