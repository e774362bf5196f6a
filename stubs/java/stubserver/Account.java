/* Part of the stand-in for the app's server: accounts. Sign-in, registration, QQ and Weibo
 * binding, the profile object the account calls answer, the profile settings with the daily
 * calorie and coin targets, the version check, and Weibo's users/show for the Weibo sign-in.
 * Users live in data.json "users"; class and group membership come from "clazz". */
package stubserver;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Raw;
import stubserver.StubServer.Req;

public class Account {
	private static final String NEW_USER = "{email:'',password:'',nickname:'',realname:'',mobile:'',sex:'2',"
			+ "birthday:'19900101',height:'160',init_weight_num:'0',cur_weight_num:'0',is_lactation:'0',"
			+ "has_assist_food:'0',caloric_type:'2',user_type:'',binds:{}}";
	private static final String[] KEPT = { "user_id", "sex", "birthday", "height", "cur_weight_num", "init_weight_num",
			"email", "is_lactation", "has_assist_food", "nickname", "realname", "mobile", "caloric_type", "user_type" };

	static void register() {
		StubServer.on("PUT /8pang/user/login", Account::login);
		StubServer.on("POST /8pang/user/register", Account::signUp);
		StubServer.on("POST /user/bind", Account::bind);
		StubServer.on("GET /user/info", req -> profile(req.user()));
		StubServer.on("PUT /user/info", Account::baseInfo);
		StubServer.on("POST /user/findpwd", Account::findPassword);
		StubServer.on("PUT /user/password", Account::password);
		StubServer.on("PUT /user/caloric_type", req -> set(req, "caloric_type", String.valueOf(req.integer("caloric_type", 2))));
		StubServer.on("PUT /setting/sex", req -> set(req, "sex", flag(req, "sex", 1, 2)));
		StubServer.on("PUT /setting/lactation", req -> set(req, "is_lactation", flag(req, "is_lactation", 0, 1)));
		StubServer.on("PUT /setting/assistfood", req -> set(req, "has_assist_food", flag(req, "has_assist_food", 0, 1)));
		StubServer.on("PUT /setting/birthday", req -> set(req, "birthday", birthday(req)));
		StubServer.on("PUT /setting/height", req -> set(req, "height", String.valueOf(Math.round(req.num("height")))));
		StubServer.on("PUT /setting/weight", req -> set(req, "init_weight_num", Store.number(req.num("weight"))));
		StubServer.on("POST /register/user", Account::device);
		StubServer.on("GET /version", req -> Store.data().getJSONObject("version"));
		StubServer.on("GET /download/app.apk", req -> new Raw(200, "application/vnd.android.package-archive", new byte[64 * 1024]));
		StubServer.on("GET /2/users/show.json", Account::weiboUser);
	}

	/** The profile object P: every key as text (QingbiCommon.saveinfoToPreferences). */
	public static JSONObject profile(JSONObject user) throws JSONException {
		JSONObject p = new JSONObject();
		for (String key : KEPT) {
			p.put(key, user.optString(key, ""));
		}
		int kcal = dayCalory(user);
		p.put("day_calory", String.valueOf(kcal));
		p.put("day_coin", String.valueOf(Store.coins(kcal)));
		JSONObject[] member = ClassFeed.membership(user.getString("user_id"));
		p.put("clazz_id", member == null ? "" : member[0].getString("clazz_id"));
		p.put("group_id", member == null ? "" : member[1].getString("group_id"));
		return p;
	}

	/** The app's own daily target (SetHeightActivity.getUserCalory), from the current weight. */
	public static int dayCalory(JSONObject user) {
		int age = ageEstimate(user.optString("birthday"));
		double height = Double.parseDouble(user.optString("height", "0"));
		double weight = Double.parseDouble(user.optString("cur_weight_num", "0"));
		int kcal;
		if (user.optString("sex").equals("1")) {
			kcal = (int) Math.round(864 - 9.72 * age + 1.12 * (14.2 * weight + 503 * height / 100));
			kcal = Math.max(kcal, 1200);
		} else {
			kcal = (int) Math.round(387 - 7.31 * age + 1.14 * (10.9 * weight + 660.7 * height / 100));
			if (user.optString("is_lactation").equals("1")) {
				kcal += user.optString("has_assist_food").equals("1") ? 240 : 480;
			}
			kcal = Math.max(kcal, 990);
		}
		return kcal;
	}

	/** Age as SetHeightActivity.ageEstimate counts it: 365-day years, 30-day months. */
	private static int ageEstimate(String birthday) {
		if (!birthday.matches("\\d{8}")) {
			return 0;
		}
		Calendar cal = Calendar.getInstance();
		int now = cal.get(Calendar.YEAR) * 365 + (cal.get(Calendar.MONTH) + 1) * 30 + cal.get(Calendar.DAY_OF_MONTH);
		int born = Integer.parseInt(birthday.substring(0, 4)) * 365 + Integer.parseInt(birthday.substring(4, 6)) * 30
				+ Integer.parseInt(birthday.substring(6, 8));
		int days = now - born;
		int years = days / 365;
		if (years * 365 > days - years / 4) {
			years -= 1;
		}
		return Math.max(years, 0);
	}

	private static Object login(Req req) throws Exception {
		JSONObject user = Store.find("users", "email", req.str("email"));
		if (req.str("email").isEmpty() || user == null || !user.getString("password").equals(req.json.optString("password"))) {
			throw new Fail("邮箱或密码错误");
		}
		return profile(user);
	}

	private static Object signUp(Req req) throws Exception {
		String email = req.need("email");
		if (Store.find("users", "email", email) != null) {
			throw new Fail("该邮箱已注册");
		}
		JSONObject user = newUser(req.str("nickname"));
		user.put("email", email);
		user.put("password", req.json.optString("password"));
		return profile(user);
	}

	/** QQ or Weibo sign-in: the account bound to this openid, or a new one (weight "0"). */
	private static Object bind(Req req) throws Exception {
		String type = req.need("open_type");
		String openid = req.need("openid");
		JSONArray users = Store.list("users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject binds = users.getJSONObject(i).optJSONObject("binds");
			if (binds != null && binds.optString(type).equals(openid)) {
				return profile(users.getJSONObject(i));
			}
		}
		JSONObject user = newUser(req.str("nickname"));
		user.getJSONObject("binds").put(type, openid);
		return profile(user);
	}

	private static JSONObject newUser(String nickname) throws JSONException {
		JSONObject user = new JSONObject(NEW_USER);
		user.put("user_id", Store.nextId("users", "user_id"));
		user.put("nickname", nickname);
		Store.list("users").put(user);
		return user;
	}

	/** The base info after registration; the weight is both the initial and the current one. */
	private static Object baseInfo(Req req) throws Exception {
		JSONObject user = req.user();
		String weight = Store.number(req.num("weight"));
		user.put("height", String.valueOf(Math.round(req.num("height"))));
		user.put("init_weight_num", weight);
		user.put("cur_weight_num", weight);
		user.put("birthday", birthday(req));
		user.put("sex", flag(req, "sex", 1, 2));
		user.put("is_lactation", flag(req, "is_lactation", 0, 1));
		user.put("has_assist_food", flag(req, "has_assist_food", 0, 1));
		return profile(user);
	}

	private static Object findPassword(Req req) throws Exception {
		JSONObject user = Store.find("users", "email", req.need("email"));
		if (user == null) {
			throw new Fail("该邮箱未注册");
		}
		if (req.str("mobile").isEmpty() || !user.optString("mobile").equals(req.str("mobile"))) {
			throw new Fail("手机号与注册信息不符");
		}
		return "";
	}

	private static Object password(Req req) throws Exception {
		JSONObject user = req.user();
		if (!user.optString("password").equals(req.json.optString("password"))) {
			throw new Fail("原密码错误");
		}
		if (req.json.optString("new_password").isEmpty()) {
			throw new Fail("新密码不能为空");
		}
		user.put("password", req.json.optString("new_password"));
		return profile(user);
	}

	/** One profile setting; the answer is P, whose day_calory and day_coin follow the change. */
	private static Object set(Req req, String key, String value) throws Exception {
		JSONObject user = req.user();
		user.put(key, value);
		// The current weight follows the weight records, or the initial weight when there are none.
		Weights.follow(user);
		// As the basic-info screen shows it: a man doesn't breastfeed, and assist food goes with breastfeeding.
		if (user.optString("sex").equals("1")) {
			user.put("is_lactation", "0");
		}
		if (!user.optString("is_lactation").equals("1")) {
			user.put("has_assist_food", "0");
		}
		return profile(user);
	}

	private static String flag(Req req, String key, int min, int max) {
		int value = req.integer(key, -1);
		if (value < min || value > max) {
			throw new Fail("参数错误：" + key);
		}
		return String.valueOf(value);
	}

	private static String birthday(Req req) {
		String birthday = req.need("birthday");
		if (!birthday.matches("\\d{8}")) {
			throw new Fail("生日格式错误");
		}
		return birthday;
	}

	/** The old API's device sign-up (no account): kept by uuid; the app reads only the status. */
	private static Object device(Req req) throws Exception {
		String uuid = req.need("uuid");
		JSONObject device = Store.find("devices", "uuid", uuid);
		if (device == null) {
			device = new JSONObject().put("uuid", uuid);
			Store.list("devices").put(device);
		}
		for (String key : new String[] { "height", "weight", "sex", "is_lactation", "has_assist_food", "birthday" }) {
			device.put(key, req.str(key));
		}
		return "";
	}

	/** Weibo's users/show: plain JSON for a known access token, an error otherwise. */
	private static Object weiboUser(Req req) throws Exception {
		JSONObject row = Store.find("weibo", "access_token", String.valueOf(req.params.get("access_token")));
		if (row == null || !row.getString("uid").equals(req.params.get("uid"))) {
			return Raw.json(400, new JSONObject().put("error", "invalid_access_token").put("error_code", 21332)
					.put("request", "/2/users/show.json"));
		}
		// This stub answers only id and screen_name, with the id as text. Weibo's users/show
		// returns a full user object, with id as a number.
		return Raw.json(200, new JSONObject().put("id", row.getString("uid")).put("screen_name", row.getString("screen_name")));
	}
}
