/* Part of the stand-in for the app's server: the class feed (shares, likes, comments, messages)
 * and the class rankings. Shares live in data.json "shares": one a member and day, with the likes
 * ("ups": who and when) and the comments; the class, its groups, members, first day and number of
 * lessons (one a week) in "clazz". When a user last read their messages is kept in the user
 * (message_read_ts). */
package stubserver;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;

public class ClassFeed {
	static void register() {
		StubServer.on("GET /clazz/timeline", ClassFeed::timeline);
		StubServer.on("GET /clazz/share", req -> share(share(req.str("share_id")), req.user()));
		StubServer.on("POST /clazz/comment", ClassFeed::comment);
		StubServer.on("DELETE /clazz/comment", ClassFeed::deleteComment);
		StubServer.on("POST /clazz/up", req -> up(req, true));
		StubServer.on("DELETE /clazz/up", req -> up(req, false));
		StubServer.on("GET /clazz/message/count", req -> new JSONObject().put("message_count", messages(req.user(), true).size()));
		StubServer.on("GET /clazz/message/list", ClassFeed::messageList);
		StubServer.on("GET /rank/member", req -> new JSONObject().put("groups", groupNames(clazz(req.str("clazz_id")))));
		StubServer.on("GET /rank/attendace", ClassFeed::attendance);
		StubServer.on("GET /rank/weight/percentage", ClassFeed::weightLost);
	}

	/** Whether the user's feed privacy switch of this kind (1 diet, 2 weight, 3 sport) is on; on unless set off. */
	static boolean privacyOn(JSONObject user, int type) {
		JSONObject privacy = user.optJSONObject("privacy");
		return privacy == null || privacy.optInt(String.valueOf(type), 1) == 1;
	}

	/** Called after a member saves a diet (1), weight (2) or sport (3) record of that day. */
	static void recordSaved(JSONObject user, int type, String day) {
		try {
			String userId = user.getString("user_id");
			if (privacyOn(user, type) && membership(userId) != null) {
				post(user, day);
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/** Posts or updates the member's share of the day from that day's records of the kinds shown. */
	private static void post(JSONObject user, String day) throws JSONException {
		String userId = user.getString("user_id");
		List<String> kinds = new ArrayList<String>();
		List<String> coins = new ArrayList<String>();
		List<String> kcals = new ArrayList<String>();
		List<JSONObject> diets = Records.diets(userId, day);
		if (diets.size() > 0 && privacyOn(user, 1)) {
			int kcal = 0;
			int coin = 0;
			for (JSONObject diet : diets) {
				kcal += Records.value(diet, "unit_calory");
				coin += Records.value(diet, "unit_coin_float");
			}
			kinds.add("饮食");
			coins.add("饮食摄入" + coin + "轻币");
			kcals.add("饮食摄入" + kcal + "千卡");
		}
		if (Records.sports(userId, day).size() > 0 && privacyOn(user, 3)) {
			int kcal = Records.sportCalory(user, day);
			kinds.add("运动");
			coins.add("运动消耗" + Store.coins(kcal) + "轻币");
			kcals.add("运动消耗" + kcal + "千卡");
		}
		JSONObject weight = Weights.find(user, day);
		if (weight != null && privacyOn(user, 2)) {
			kinds.add("体重");
			coins.add("体重" + weight.getString("weight_num") + "kg");
			kcals.add("体重" + weight.getString("weight_num") + "kg");
		}
		List<JSONObject> mine = Store.rows("shares", userId, "share_day", day);
		JSONObject share = mine.isEmpty() ? null : mine.get(0);
		if (share == null) {
			share = new JSONObject().put("share_id", Store.nextId("shares", "share_id")).put("user_id", userId)
					.put("share_day", day).put("ups", new JSONArray()).put("comments", new JSONArray());
			Store.list("shares").put(share);
		}
		share.put("share_time", String.valueOf(System.currentTimeMillis()));
		share.put("content", user.getString("realname") + "更新了" + String.join("、", kinds) + "记录");
		share.put("coin_info", String.join(",", coins));
		share.put("calory_info", String.join(",", kcals));
	}

	/** A page of the class's shares, newest first. */
	private static Object timeline(Req req) throws JSONException {
		JSONObject user = req.user();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray shares = Store.list("shares");
		for (int i = 0; i < shares.length(); i++) {
			JSONObject[] member = membership(shares.getJSONObject(i).getString("user_id"));
			if (member != null && member[0].getString("clazz_id").equals(req.str("clazz_id"))) {
				rows.add(shares.getJSONObject(i));
			}
		}
		rows.sort((a, b) -> Long.compare(b.optLong("share_time"), a.optLong("share_time")));
		JSONArray page = Store.page(new JSONArray(rows), req.page());
		JSONArray out = new JSONArray();
		for (int i = 0; i < page.length(); i++) {
			out.put(share(page.getJSONObject(i), user));
		}
		return out;
	}

	private static Object comment(Req req) throws JSONException {
		JSONObject user = req.user();
		JSONObject share = share(req.str("share_id"));
		if (!req.str("reply_user_id").isEmpty()) {
			Store.user(req.str("reply_user_id"));
		}
		share.getJSONArray("comments").put(new JSONObject().put("comment_id", Store.nextId("shares", "comments", "comment_id"))
				.put("user_id", user.getString("user_id")).put("reply_user_id", req.str("reply_user_id"))
				.put("content", req.need("content")).put("create_ts", String.valueOf(System.currentTimeMillis())));
		return share(share, user);
	}

	/** Only one's own comment can go. */
	private static Object deleteComment(Req req) throws JSONException {
		JSONObject user = req.user();
		JSONObject share = share(req.str("share_id"));
		JSONArray comments = share.getJSONArray("comments");
		for (int i = 0; i < comments.length(); i++) {
			if (comments.getJSONObject(i).getString("comment_id").equals(req.str("comment_id"))) {
				if (!comments.getJSONObject(i).getString("user_id").equals(user.getString("user_id"))) {
					throw new Fail("只能删除自己的评论");
				}
				comments.remove(i);
				return share(share, user);
			}
		}
		throw new Fail("评论不存在");
	}

	private static Object up(Req req, boolean on) throws JSONException {
		JSONObject user = req.user();
		JSONObject share = share(req.str("share_id"));
		JSONArray ups = share.getJSONArray("ups");
		for (int i = ups.length() - 1; i >= 0; i--) {
			if (ups.getJSONObject(i).getString("user_id").equals(user.getString("user_id"))) {
				ups.remove(i);
			}
		}
		if (on) {
			ups.put(new JSONObject().put("user_id", user.getString("user_id")).put("create_ts", String.valueOf(System.currentTimeMillis())));
		}
		return share(share, user);
	}

	/** The messages about the user, newest first; reading them clears the count. */
	private static Object messageList(Req req) throws JSONException {
		JSONObject user = req.user();
		List<JSONObject> list = messages(user, false);
		user.put("message_read_ts", String.valueOf(System.currentTimeMillis()));
		return new JSONArray(list);
	}

	/**
	 * Likes of the user's shares, comments on them and replies to the user, by others; unread ones
	 * only (after the last /clazz/message/list) when asked.
	 */
	private static List<JSONObject> messages(JSONObject user, boolean unread) throws JSONException {
		String me = user.getString("user_id");
		long read = unread ? user.optLong("message_read_ts", 0) : -1;
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray shares = Store.list("shares");
		for (int i = 0; i < shares.length(); i++) {
			JSONObject share = shares.getJSONObject(i);
			boolean mine = share.getString("user_id").equals(me);
			JSONArray ups = share.getJSONArray("ups");
			for (int j = 0; mine && j < ups.length(); j++) {
				message(list, share, ups.getJSONObject(j), "", me, read);
			}
			JSONArray comments = share.getJSONArray("comments");
			for (int j = 0; j < comments.length(); j++) {
				JSONObject c = comments.getJSONObject(j);
				String to = c.getString("reply_user_id").isEmpty() ? share.getString("user_id") : c.getString("reply_user_id");
				if (to.equals(me)) {
					message(list, share, c, c.getString("content"), me, read);
				}
			}
		}
		list.sort((a, b) -> Long.compare(b.optLong("create_ts"), a.optLong("create_ts")));
		return list;
	}

	private static void message(List<JSONObject> list, JSONObject share, JSONObject act, String text, String me, long read)
			throws JSONException {
		if (!act.getString("user_id").equals(me) && act.getLong("create_ts") > read) {
			list.add(new JSONObject().put("reply_content", text).put("create_ts", act.getString("create_ts"))
					.put("content", share.getString("content")).put("realname", name(act.getString("user_id")))
					.put("share_id", share.getString("share_id")));
		}
	}

	/** Per group (outer) and lesson week (inner): the percentage of its members who recorded their weight. */
	private static Object attendance(Req req) throws JSONException {
		JSONObject clazz = clazz(req.str("clazz_id"));
		JSONArray groups = clazz.getJSONArray("groups");
		JSONArray attendance = new JSONArray();
		for (int g = 0; g < groups.length(); g++) {
			JSONArray members = groups.getJSONObject(g).getJSONArray("members");
			JSONArray weeks = new JSONArray();
			for (int lesson = 0; lesson < clazz.getInt("lessons"); lesson++) {
				String from = addDays(clazz.getString("start_day"), lesson * 7);
				String to = addDays(from, 6);
				int came = 0;
				for (int m = 0; m < members.length(); m++) {
					for (JSONObject w : Weights.records(members.getString(m))) {
						if (w.getString("weight_day").compareTo(from) >= 0 && w.getString("weight_day").compareTo(to) <= 0) {
							came++;
							break;
						}
					}
				}
				weeks.put(Store.number(members.length() == 0 ? 0 : 100.0 * came / members.length()));
			}
			attendance.put(weeks);
		}
		return new JSONObject().put("groups", groupNames(clazz)).put("attendace", attendance);
	}

	/** Each member's weight lost since the first record, in percent of it, best first. */
	private static Object weightLost(Req req) throws JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray groups = clazz(req.str("clazz_id")).getJSONArray("groups");
		for (int g = 0; g < groups.length(); g++) {
			JSONArray members = groups.getJSONObject(g).getJSONArray("members");
			for (int m = 0; m < members.length(); m++) {
				List<JSONObject> weights = Weights.records(members.getString(m));
				double lost = 0;
				if (weights.size() > 0) {
					double first = weights.get(0).getDouble("weight_num");
					lost = (first - weights.get(weights.size() - 1).getDouble("weight_num")) * 100 / first;
				}
				rows.add(new JSONObject().put("percentage", Store.number(lost)).put("realname", name(members.getString(m))));
			}
		}
		rows.sort((a, b) -> Double.compare(b.optDouble("percentage"), a.optDouble("percentage")));
		return new JSONArray(rows);
	}

	/** The share object as the clients read it, for the asking user. */
	private static JSONObject share(JSONObject share, JSONObject user) throws JSONException {
		JSONObject out = new JSONObject();
		for (String key : new String[] { "user_id", "share_id", "share_time", "content", "coin_info", "calory_info" }) {
			out.put(key, share.getString(key));
		}
		out.put("is_up", "0");
		List<String> names = new ArrayList<String>();
		JSONArray ups = share.getJSONArray("ups");
		for (int i = 0; i < ups.length(); i++) {
			names.add(name(ups.getJSONObject(i).getString("user_id")));
			if (ups.getJSONObject(i).getString("user_id").equals(user.getString("user_id"))) {
				out.put("is_up", "1");
			}
		}
		out.put("ups", String.join("、", names));
		JSONArray comments = new JSONArray();
		JSONArray rows = share.getJSONArray("comments");
		for (int i = 0; i < rows.length(); i++) {
			JSONObject c = rows.getJSONObject(i);
			String reply = c.getString("reply_user_id");
			comments.put(new JSONObject().put("user_id", c.getString("user_id")).put("comment_id", c.getString("comment_id"))
					.put("content", c.getString("content")).put("reply_user_id", reply).put("create_ts", c.getString("create_ts"))
					.put("realname", name(c.getString("user_id"))).put("reply_realname", reply.isEmpty() ? "" : name(reply)));
		}
		out.put("comments", comments);
		return out;
	}

	private static JSONObject share(String shareId) {
		JSONObject share = Store.find("shares", "share_id", shareId);
		if (share == null) {
			throw new Fail("动态不存在");
		}
		return share;
	}

	/** yyyyMMdd plus some days. */
	private static String addDays(String day, int days) {
		return LocalDate.parse(day, DateTimeFormatter.BASIC_ISO_DATE).plusDays(days).format(DateTimeFormatter.BASIC_ISO_DATE);
	}

	private static String name(String userId) {
		return Store.user(userId).optString("realname");
	}

	private static JSONObject clazz(String clazzId) {
		JSONObject clazz = Store.find("clazz", "clazz_id", clazzId);
		if (clazz == null) {
			throw new Fail("班级不存在");
		}
		return clazz;
	}

	/** The class and the group the user is a member of, or null. */
	static JSONObject[] membership(String userId) throws JSONException {
		JSONArray clazzes = Store.list("clazz");
		for (int i = 0; i < clazzes.length(); i++) {
			JSONArray groups = clazzes.getJSONObject(i).getJSONArray("groups");
			for (int j = 0; j < groups.length(); j++) {
				JSONArray members = groups.getJSONObject(j).getJSONArray("members");
				for (int k = 0; k < members.length(); k++) {
					if (members.getString(k).equals(userId)) {
						return new JSONObject[] { clazzes.getJSONObject(i), groups.getJSONObject(j) };
					}
				}
			}
		}
		return null;
	}

	private static JSONArray groupNames(JSONObject clazz) throws JSONException {
		JSONArray names = new JSONArray();
		JSONArray groups = clazz.getJSONArray("groups");
		for (int i = 0; i < groups.length(); i++) {
			names.put(new JSONObject().put("group_name", groups.getJSONObject(i).getString("group_name")));
		}
		return names;
	}
}
