/* Part of the stand-in for the app's server: weight records. One record a user and day in
 * data.json "weights" (every value as numeric text, an empty optional measurement as "0"); the
 * user's current weight (cur_weight_num) is the latest-dated record's, or the initial weight when
 * none is left. A day's photo is kept in memory under pics/ in a "98_98" and a "960_640" form
 * (both the bytes as uploaded) and served on every picture host. */
package stubserver;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;

public class Weights {
	private static final String[] MEASURES = { "weight_num", "total_fat_num", "muscle_num", "bmi", "physical_age",
			"water_num", "inner_fat_num" };

	static void register() {
		StubServer.on("POST /weight", Weights::save);
		StubServer.on("GET /weight/list", req -> Store.page(rows(req.user(), false), req.page()));
		StubServer.on("DELETE /weight", Weights::delete);
		StubServer.on("POST /weight/pic", Weights::pic);
		StubServer.on("GET /weight/pic/list", Weights::picList);
		StubServer.on("GET /weight/quota/curve", Weights::curve);
	}

	/** Creates or replaces the record of that day; answers the user's current weight. */
	private static Object save(Req req) throws Exception {
		JSONObject user = req.user();
		String day = req.day("weight_day");
		if (req.num("weight_num") <= 0) {
			throw new Fail("参数错误：weight_num");
		}
		JSONObject row = find(user, day);
		String now = String.valueOf(System.currentTimeMillis());
		if (row == null) {
			row = new JSONObject().put("user_id", user.getString("user_id")).put("weight_day", day).put("pic_path", "")
					.put("record_ts", now);
			Store.list("weights").put(row);
		}
		for (String key : MEASURES) {
			row.put(key, req.str(key).isEmpty() ? "0" : Store.number(req.num(key)));
		}
		row.put("last_update_ts", now);
		follow(user);
		ClassFeed.recordSaved(user, 2, day);
		return new JSONObject().put("cur_weight_num", user.getString("cur_weight_num"));
	}

	private static Object delete(Req req) throws Exception {
		JSONObject user = req.user();
		JSONObject row = find(user, req.day("weight_day"));
		if (row == null) {
			throw new Fail("记录不存在");
		}
		Store.remove("weights", row);
		follow(user);
		return "";
	}

	/** The photo of a day's record (multipart pic_file). */
	private static Object pic(Req req) throws Exception {
		JSONObject user = req.user();
		String day = req.day("weight_day");
		JSONObject row = find(user, day);
		byte[] bytes = req.files.get("pic_file");
		if (row == null) {
			throw new Fail("记录不存在");
		}
		if (bytes == null || bytes.length == 0) {
			throw new Fail("请选择照片");
		}
		String name = "pics/weight_" + user.getString("user_id") + "_" + day + "_";
		Store.putPic(name + "98_98.jpg", bytes);
		Store.putPic(name + "960_640.jpg", bytes);
		row.put("pic_path", name + "98_98.jpg");
		return "";
	}

	/** The records that have a photo, newest first. */
	private static Object picList(Req req) throws Exception {
		JSONArray out = new JSONArray();
		JSONArray rows = rows(req.user(), false);
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			if (!row.getString("pic_path").isEmpty()) {
				out.put(new JSONObject().put("weight_num", row.getString("weight_num"))
						.put("weight_day", row.getString("weight_day")).put("pic_path", row.getString("pic_path")));
			}
		}
		return out;
	}

	/** One measurement (quota_type 1..7) over time, oldest first, as [day, value]; unmeasured days (0) left out. */
	private static Object curve(Req req) throws Exception {
		int type = req.integer("quota_type", 0);
		if (type < 1 || type > MEASURES.length) {
			throw new Fail("参数错误：quota_type");
		}
		JSONArray out = new JSONArray();
		JSONArray rows = rows(req.user(), true);
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			String value = row.getString(MEASURES[type - 1]);
			if (Double.parseDouble(value) != 0) {
				out.put(new JSONArray().put(row.getString("weight_day")).put(value));
			}
		}
		return out;
	}

	/** The user's records, oldest first. */
	static List<JSONObject> records(String userId) {
		List<JSONObject> rows = Store.rows("weights", userId, "weight_day", null);
		rows.sort(Comparator.comparing((JSONObject r) -> r.optString("weight_day")));
		return rows;
	}

	/** The user's records as the list reads them, by day (oldest or newest first). */
	private static JSONArray rows(JSONObject user, boolean oldestFirst) throws JSONException {
		List<JSONObject> rows = records(user.getString("user_id"));
		if (!oldestFirst) {
			Collections.reverse(rows);
		}
		JSONArray out = new JSONArray();
		for (JSONObject row : rows) {
			JSONObject item = new JSONObject().put("user_id", row.getString("user_id"))
					.put("weight_day", row.getString("weight_day")).put("pic_path", row.optString("pic_path"))
					.put("record_ts", row.optString("record_ts", "0")).put("last_update_ts", row.optString("last_update_ts", "0"));
			for (String key : MEASURES) {
				item.put(key, row.optString(key, "0"));
			}
			out.put(item);
		}
		return out;
	}

	/** The user's current weight follows the latest-dated record, or the initial weight when there is none. */
	static void follow(JSONObject user) throws JSONException {
		List<JSONObject> rows = records(user.getString("user_id"));
		user.put("cur_weight_num", rows.size() > 0 ? rows.get(rows.size() - 1).getString("weight_num")
				: user.optString("init_weight_num", "0"));
	}

	/** The user's record of that day, or null. */
	static JSONObject find(JSONObject user, String day) throws JSONException {
		List<JSONObject> rows = Store.rows("weights", user.getString("user_id"), "weight_day", day);
		return rows.isEmpty() ? null : rows.get(0);
	}
}
