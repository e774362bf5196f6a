/* Part of the stand-in for the app's server: the diet and sport records and what is computed
 * from them (the day's calorie balance, the often-used foods, the high-calorie entries, similar
 * foods). Diet records live in data.json "diets": one a food eaten, with its day, slice (1 breakfast,
 * 2 lunch, 3 dinner, 4 snack), the food's fields as the app sent them, measure, measure_num and
 * weight_num (grams). Sport records live in "sports": a sport type (1..18) and minutes, or steps
 * (type 0, minutes 0). */
package stubserver;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;

public class Records {
	/** The food fields a diet record keeps, as the app sends them. */
	private static final String[] FOOD = { "food_fp", "food_name", "unit_type", "unit_calory", "unit_coin",
			"unit_coin_float", "pagoda_cate_id" };
	/** MET value of each sport type (QingbiCommon.getSportName's ids) as AboutSportActivity lists them;
	 * 羽毛球 (8) and 游戏 (16), which it lacks, as AddSportActivity pairs them. */
	private static final float[] MET = { 0, 2.5f, 3.0f, 3.3f, 4.5f, 3.0f, 4.0f, 4.0f, 5.0f, 5.0f, 4.0f, 3.3f, 4.0f,
			8.0f, 6.0f, 10.0f, 8.0f, 7.0f, 8.0f };
	/** Steps count as walking at 中速走 (MET 3.0), 100 steps a minute. */
	private static final float STEP_MET = 3.0f;
	private static final int STEPS_A_MINUTE = 100;

	static void register() {
		StubServer.on("GET /analyze/calory", Records::calory);
		StubServer.on("GET /diet/list", req -> new JSONArray(diets(req.user().getString("user_id"), req.need("diet_day"))));
		StubServer.on("POST /diet/record", Records::addDiet);
		StubServer.on("DELETE /diet/record", req -> remove("diets", "diet_id", req));
		StubServer.on("PUT /diet/measure", Records::measure);
		StubServer.on("PUT /diet/change_food", Records::changeFood);
		StubServer.on("GET /sport", req -> new JSONArray(sports(req.user().getString("user_id"), req.need("sport_day"))));
		StubServer.on("POST /sport", Records::saveSport);
		StubServer.on("DELETE /sport", req -> remove("sports", "sport_id", req));
		StubServer.on("GET /analyze/like", Records::like);
		StubServer.on("GET /analyze/trouble", Records::trouble);
		StubServer.on("GET /recommend/similar", Records::similar);
	}

	/** The user's diet records of a day (all days for null), in the order they were made. */
	static List<JSONObject> diets(String userId, String day) {
		return Store.rows("diets", userId, "diet_day", day);
	}

	static List<JSONObject> sports(String userId, String day) {
		return Store.rows("sports", userId, "sport_day", day);
	}

	/** What a diet record brings, as its row shows it: grams / 100 × the value per 100 g, rounded. */
	static int value(JSONObject diet, String unitKey) {
		return Math.round(Float.parseFloat(diet.optString("weight_num")) / 100f * Float.parseFloat(diet.optString(unitKey)));
	}

	/** The kcal the user's sports of a day earned. */
	static int sportCalory(JSONObject user, String day) {
		int kcal = 0;
		for (JSONObject sport : sports(user.optString("user_id"), day)) {
			kcal += sportCalory(sport, weight(user));
		}
		return kcal;
	}

	/** The kcal a sport record earned: 0.0175 × MET × kg × minutes, rounded as AboutSportActivity does. */
	private static int sportCalory(JSONObject sport, float weight) {
		int type = sport.optInt("sport_type_id");
		float minutes = type == 0 ? sport.optInt("walk_num") / (float) STEPS_A_MINUTE : sport.optInt("sport_minute_num");
		float met = type == 0 ? STEP_MET : MET[type];
		return (int) ((float) (0.0175 * met * weight * minutes) + 0.5);
	}

	/** The user's current weight; 60 kg when none is known (as AboutSportActivity). */
	private static float weight(JSONObject user) {
		float weight = (float) user.optDouble("cur_weight_num", 0);
		return weight == 0 ? 60 : weight;
	}

	/** The day's budget (the profile's), what each slice took in and what the sports earned. */
	private static Object calory(Req req) throws Exception {
		JSONObject user = req.user();
		String day = req.need("analyze_day");
		int budget = Account.dayCalory(user);
		int sport = sportCalory(user, day);
		int[] kcal = new int[4];
		int[] coin = new int[4];
		for (JSONObject diet : diets(user.getString("user_id"), day)) {
			int slice = diet.optInt("diet_slice");
			if (slice >= 1 && slice <= 4) {
				kcal[slice - 1] += value(diet, "unit_calory");
				coin[slice - 1] += value(diet, "unit_coin_float");
			}
		}
		return new JSONObject().put("day_calory", budget).put("day_coin", Store.coins(budget))
				.put("sport_calory", sport).put("sport_coin", Store.coins(sport))
				.put("intake_calories", kcal[0] + "/" + kcal[1] + "/" + kcal[2] + "/" + kcal[3])
				.put("intake_coins", coin[0] + "/" + coin[1] + "/" + coin[2] + "/" + coin[3]);
	}

	private static Object addDiet(Req req) throws Exception {
		JSONObject user = req.user();
		JSONObject diet = new JSONObject().put("diet_id", Store.nextId("diets", "diet_id"))
				.put("user_id", user.getString("user_id")).put("diet_day", req.day("diet_day"))
				.put("diet_slice", String.valueOf(slice(req)));
		food(diet, req);
		amount(diet, req.need("measure"), req);
		diet.put("weight_num", String.valueOf(req.integer("weight_num", 0)));
		Store.list("diets").put(diet);
		ClassFeed.recordSaved(user, 1, diet.getString("diet_day"));
		return "";
	}

	/** A new measure or amount: the grams follow from the food's measures ("g" is 1 g). */
	private static Object measure(Req req) throws Exception {
		JSONObject user = req.user();
		JSONObject diet = own("diets", "diet_id", req);
		String measure = req.need("measure");
		double grams = measure.equals("g") || measure.equals("克") ? 1 : -1;
		JSONObject food = Foods.find(diet.optString("food_fp"));
		JSONArray measures = food == null ? new JSONArray() : Foods.measures(food);
		for (int i = 0; i < measures.length(); i++) {
			if (measures.getJSONObject(i).getString("measure").equals(measure)) {
				grams = measures.getJSONObject(i).getDouble("weight_num");
			}
		}
		if (grams < 0) {
			throw new Fail("没有这个份量单位");
		}
		amount(diet, measure, req);
		diet.put("weight_num", String.valueOf((int) (req.num("measure_num") * grams)));
		ClassFeed.recordSaved(user, 1, diet.getString("diet_day"));
		return "";
	}

	/** Another food in the record's place; the coins per 100 g come from the food table. */
	private static Object changeFood(Req req) throws Exception {
		JSONObject user = req.user();
		JSONObject diet = own("diets", "diet_id", req);
		JSONObject food = Foods.need(req);
		food(diet, req);
		diet.put("unit_coin_float", Foods.row(food).getString("unit_coin_float"));
		amount(diet, req.need("measure"), req);
		diet.put("weight_num", String.valueOf(req.integer("weight_num", 0)));
		ClassFeed.recordSaved(user, 1, diet.getString("diet_day"));
		return "";
	}

	private static void food(JSONObject diet, Req req) throws JSONException {
		for (String key : FOOD) {
			diet.put(key, req.str(key));
		}
		diet.put("fat_sign", String.valueOf(req.integer("fat_sign", 0)));
		if (diet.getString("food_name").isEmpty()) {
			throw new Fail("参数错误：food_name");
		}
	}

	private static void amount(JSONObject diet, String measure, Req req) throws JSONException {
		req.num("measure_num");
		diet.put("measure", measure.equals("克") ? "g" : measure);
		diet.put("measure_num", req.str("measure_num"));
	}

	/** A new sport record (sport_id 0) or a change of one: minutes of a type, or steps. */
	private static Object saveSport(Req req) throws Exception {
		JSONObject user = req.user();
		int minutes = req.integer("sport_minute_num", 0);
		int steps = req.integer("walk_num", 0);
		int type = minutes > 0 ? req.integer("sport_type_id", 0) : 0;
		if (minutes > 0 && (type < 1 || type >= MET.length)) {
			throw new Fail("请选择运动类型");
		}
		if (minutes <= 0 && steps <= 0) {
			throw new Fail("运动时长或步数要大于0");
		}
		JSONObject sport;
		if (req.integer("sport_id", 0) == 0) {
			sport = new JSONObject().put("sport_id", Store.nextId("sports", "sport_id")).put("user_id", user.getString("user_id"))
					.put("sport_day", req.day("sport_day"));
			Store.list("sports").put(sport);
		} else {
			sport = own("sports", "sport_id", req);
		}
		// A timed record also shows the steps that would earn as much.
		sport.put("sport_type_id", type).put("sport_minute_num", minutes)
				.put("walk_num", minutes > 0 ? Math.round(MET[type] * minutes * STEPS_A_MINUTE / STEP_MET) : steps);
		ClassFeed.recordSaved(user, 3, sport.getString("sport_day"));
		return "";
	}

	/** The user's own record named by the request's key; Fail when there is none. */
	private static JSONObject own(String section, String key, Req req) throws JSONException {
		JSONObject row = Store.find(section, key, req.str(key));
		if (row == null || !row.getString("user_id").equals(req.user().getString("user_id"))) {
			throw new Fail("记录不存在");
		}
		return row;
	}

	private static Object remove(String section, String key, Req req) throws JSONException {
		Store.remove(section, own(section, key, req));
		return "";
	}

	private static int slice(Req req) {
		int slice = req.integer("diet_slice", 0);
		if (slice < 1 || slice > 4) {
			throw new Fail("参数错误：diet_slice");
		}
		return slice;
	}

	/** The user's foods with how often each was recorded, sorted by sort (column) and order, paged. */
	private static Object like(Req req) throws Exception {
		String sort = req.str("sort");
		String order = req.str("order");
		if (!order.equals("asc") && !order.equals("desc")) {
			throw new Fail("参数错误：order");
		}
		Comparator<JSONObject> by;
		if (sort.equals("use_num")) {
			by = Comparator.comparingInt(f -> f.optInt("use_num"));
		} else if (sort.equals("unit_calory")) {
			by = Comparator.comparingDouble(f -> f.optDouble("unit_calory"));
		} else if (sort.equals("food_name_fspell")) {
			Collator pinyin = Collator.getInstance(Locale.CHINA);
			by = (a, b) -> pinyin.compare(a.optString("food_name"), b.optString("food_name"));
		} else {
			throw new Fail("参数错误：sort");
		}
		Map<String, JSONObject> foods = new LinkedHashMap<String, JSONObject>();
		for (JSONObject diet : diets(req.user().getString("user_id"), null)) {
			String key = diet.optString("food_fp").isEmpty() ? "name:" + diet.optString("food_name") : diet.optString("food_fp");
			JSONObject row = foods.get(key);
			if (row == null) {
				JSONObject food = Foods.find(diet.optString("food_fp"));
				row = food != null ? Foods.row(food) : copy(diet, FOOD).put("fat_sign", diet.optString("fat_sign"))
						.put("pic_path", "").put("is_cooked", "1");
				foods.put(key, row.put("use_num", "0"));
			}
			row.put("use_num", String.valueOf(row.getInt("use_num") + 1));
		}
		List<JSONObject> rows = new ArrayList<JSONObject>(foods.values());
		rows.sort(order.equals("asc") ? by : by.reversed());
		return Store.page(new JSONArray(rows), req.page(), Math.max(1, req.integer("page_size", 10)));
	}

	/** The high-calorie entries: a food record that alone brings more than a fifth of the day's budget. Newest first. */
	private static Object trouble(Req req) throws Exception {
		JSONObject user = req.user();
		int budget = Account.dayCalory(user);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject diet : diets(user.getString("user_id"), null)) {
			if (value(diet, "unit_calory") * 5 > budget) {
				rows.add(diet);
			}
		}
		rows.sort(Comparator.comparing((JSONObject d) -> d.optString("diet_day")).reversed()
				.thenComparing(Comparator.comparingInt((JSONObject d) -> value(d, "unit_calory")).reversed()));
		return new JSONArray(rows);
	}

	/** Other foods of the food's pagoda category, the least calorie-dense first, each in the same grams. */
	private static Object similar(Req req) throws Exception {
		JSONObject result = new JSONObject();
		JSONObject food = Foods.find(req.str("food_fp"));
		if (food == null) {
			return result;
		}
		String grams = String.valueOf(req.integer("weight_num", 100));
		List<JSONObject> foods = new ArrayList<JSONObject>();
		for (JSONObject other : Foods.all()) {
			if (other.optString("pagoda_cate_id").equals(food.optString("pagoda_cate_id")) && other != food) {
				foods.add(other);
			}
		}
		foods.sort(Comparator.comparingDouble(f -> f.optDouble("unit_calory")));
		JSONArray rows = new JSONArray();
		for (int i = 0; i < foods.size() && i < 10; i++) {
			rows.put(Foods.row(foods.get(i)).put("measure", "g").put("measure_num", grams).put("weight_num", grams));
		}
		return result.put(food.getString("food_name"), rows);
	}

	private static JSONObject copy(JSONObject from, String[] keys) throws JSONException {
		JSONObject out = new JSONObject();
		for (String key : keys) {
			out.put(key, from.optString(key));
		}
		return out;
	}
}
