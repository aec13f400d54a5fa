/*
 * Reads one user rating from JSON into final fields at construction: the rater's id and nickname,
 * the numeric rating and the comment text.
 */
package app.market;

import app.core.AppUtils3;

import org.json.JSONObject;

public final class UserRating {
	public final String nickname;
	public final int userId;
	public final int rating;
	public final String comment;
	
	public UserRating(JSONObject json) {
		userId = AppUtils3.getJsonInt(json, "RatingUserId");
		nickname = AppUtils3.getJsonString(json, "RatingUserNickname");
		rating = AppUtils3.getJsonInt(json, "Rating");
		comment = AppUtils3.getJsonString(json, "Comment");
	}
}
