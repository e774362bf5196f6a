/* Part of the stand-in for the app's server: the "my" tab's own paths. The class-feed privacy
 * switches (kept in the user as "privacy": {"1":0|1,"2":0|1,"3":0|1}; 1 diet, 2 weight, 3 sport)
 * and the day's reference recipe, composed once per user and day from the food data. */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;

public class Recipes {
	/** Each meal's share of the day's budget (breakfast, lunch, dinner, snack). */
	private static final double[] SHARES = { 0.30, 0.35, 0.30, 0.05 };
	/** Each meal's dishes, each the pagoda types (QingbiCommon.getTypeName) to choose from. */
	private static final int[][][] MEALS = {
			{ { 1 }, { 7, 9 }, { 6 } },
			{ { 1 }, { 5, 4 }, { 2 } },
			{ { 1 }, { 4, 9 }, { 2 } },
			{ { 3 } } };
	/** Each dish's share of its meal. */
	private static final double[][] PARTS = { { 0.5, 0.3, 0.2 }, { 0.55, 0.35, 0.1 }, { 0.55, 0.35, 0.1 }, { 1 } };
	/** A recipe row's food and portion, as the app sends them when it swaps a food. */
	private static final String[] FOOD_KEYS = { "food_fp", "food_name", "measure_num", "measure", "weight_num",
			"unit_type", "unit_coin", "unit_calory", "fat_sign", "pagoda_cate_id" };

	static void register() {
		StubServer.on("GET /setting/privacy", Recipes::privacy);
		StubServer.on("POST /setting/privacy", Recipes::setPrivacy);
		StubServer.on("GET /recipe/list", req -> recipe(req.user(), req.need("recipe_day")));
		StubServer.on("GET /recipe/to_diet", Recipes::toDiet);
		StubServer.on("PUT /recipe/change_food", Recipes::changeFood);
	}

	/** The three switches, each on unless set off. */
	private static Object privacy(Req req) throws Exception {
		JSONObject user = req.user();
		JSONArray out = new JSONArray();
		for (int type = 1; type <= 3; type++) {
			out.put(new JSONObject().put("type", type).put("is_on", ClassFeed.privacyOn(user, type) ? 1 : 0));
		}
		return out;
	}

	private static Object setPrivacy(Req req) throws Exception {
		JSONObject user = req.user();
		int type = req.integer("type", 0);
		int on = req.integer("is_on", -1);
		if (type < 1 || type > 3 || on < 0 || on > 1) {
			throw new Fail("参数错误");
		}
		if (!user.has("privacy")) {
			user.put("privacy", new JSONObject());
		}
		user.getJSONObject("privacy").put(String.valueOf(type), on);
		return "";
	}

	/** The user's recipe of the day; composed and kept on the first ask. */
	static JSONArray recipe(JSONObject user, String day) throws Exception {
		List<JSONObject> rows = Store.rows("recipes", user.getString("user_id"), "recipe_day", day);
		if (rows.isEmpty()) {
			compose(user, day, rows);
		}
		return new JSONArray(rows);
	}

	/**
	 * One food a dish, chosen by user and day among the healthy everyday foods of its pagoda types
	 * whose grams (to 10 g) for the dish's part of the day's budget stay at most 400.
	 */
	private static void compose(JSONObject user, String day, List<JSONObject> rows) throws Exception {
		Random random = new Random((user.getString("user_id") + "/" + day).hashCode());
		int budget = Account.dayCalory(user);
		for (int meal = 0; meal < MEALS.length; meal++) {
			for (int dish = 0; dish < MEALS[meal].length; dish++) {
				double kcal = budget * SHARES[meal] * PARTS[meal][dish];
				List<JSONObject> foods = new ArrayList<JSONObject>();
				for (JSONObject food : Foods.all()) {
					for (int type : MEALS[meal][dish]) {
						if (food.getInt("pagoda_cate_id") == type && food.getString("brand").isEmpty()
								&& food.getJSONArray("signs").getInt(1) < 3 && grams(kcal, food) <= 400) {
							foods.add(food);
						}
					}
				}
				JSONObject food = foods.get(random.nextInt(foods.size()));
				long grams = grams(kcal, food);
				JSONObject row = Foods.row(food)
						.put("recipe_id", Store.nextId("recipes", "recipe_id"))
						.put("user_id", user.getString("user_id"))
						.put("recipe_day", day)
						.put("recipe_slice", String.valueOf(meal + 1))
						.put("measure", "g")
						.put("measure_num", String.valueOf(grams))
						.put("weight_num", String.valueOf(grams));
				Store.list("recipes").put(row);
				rows.add(row);
			}
		}
	}

	private static long grams(double kcal, JSONObject food) {
		return Math.max(10, Math.round(kcal / food.optDouble("unit_calory") * 10) * 10);
	}

	/** Each food of the day's recipe becomes a diet record of that day and meal (Records' "diets"). */
	private static Object toDiet(Req req) throws Exception {
		JSONObject user = req.user();
		String day = req.need("recipe_day");
		JSONArray rows = recipe(user, day);
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			JSONObject diet = new JSONObject().put("diet_id", Store.nextId("diets", "diet_id"))
					.put("user_id", user.getString("user_id")).put("diet_day", day)
					.put("diet_slice", row.getString("recipe_slice"));
			for (String key : FOOD_KEYS) {
				diet.put(key, row.getString(key));
			}
			Store.list("diets").put(diet.put("unit_coin_float", row.getString("unit_coin_float")));
		}
		ClassFeed.recordSaved(user, 1, day);
		return "";
	}

	/** Puts the food the user picked in place of one of the recipe's foods. */
	private static Object changeFood(Req req) throws Exception {
		JSONObject user = req.user();
		JSONObject row = Store.find("recipes", "recipe_id", req.need("recipe_id"));
		if (row == null || !row.getString("user_id").equals(user.getString("user_id"))) {
			throw new Fail("食谱不存在");
		}
		JSONObject food = Foods.need(req);
		for (String key : FOOD_KEYS) {
			row.put(key, req.str(key));
		}
		row.put("unit_coin_float", Foods.row(food).getString("unit_coin_float"));
		return "";
	}
}
