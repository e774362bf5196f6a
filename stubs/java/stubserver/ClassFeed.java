/* Part of the stand-in for the app's server: the class feed (shares, likes, comments, messages)
 * and the class rankings. */
package stubserver;

import org.json.JSONObject;

public class ClassFeed {

	static void register() {
	}

	/** Whether the user's feed privacy switch of this kind (1 diet, 2 weight, 3 sport) is on; on unless set off. */
	static boolean privacyOn(JSONObject user, int type) {
		JSONObject privacy = user.optJSONObject("privacy");
		return privacy == null || privacy.optInt(String.valueOf(type), 1) == 1;
	}

	/** Called after a member saves a diet (1), weight (2) or sport (3) record of that day. */
	static void recordSaved(JSONObject user, int type, String day) {
	}
}
