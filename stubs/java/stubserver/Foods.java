/* Part of the stand-in for the app's server: the food database (old query API, status "ok" and
 * result). Foods live in the data file's section "foods": food_fp, food_name, parent_cate_id (1..13,
 * the food database's categories), pagoda_cate_id (1..14), brand, unit_calory (kcal per 100 g or
 * 100 ml), unit_type, is_cooked, fiber_num, hot_num, signs (six levels 1..3 in the order of SIGNS),
 * nutris (protein, fat, carbohydrate in g, sodium in mg), materials, measures ([name, grams]) and
 * pic_path. Section "food_pagoda" gives each pagoda type's name and advised grams a day. Other areas
 * use find, row and measures for their food rows. */
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.ToDoubleFunction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Foods {
	/** The food database's categories, parent_cate_id 1..13 (FoodDBFragment's order). */
	public static final String[] CATEGORIES = {"谷类薯类、主食", "蔬菜、菌类", "肉蛋、鱼虾蟹贝", "豆制品", "汤羹", "调味品",
			"乳制品", "水果", "零食点心", "冲泡型", "冷饮", "饮料", "酒"};
	/** The six diet-therapy signs, in the order of a food's "signs". */
	public static final String[] SIGNS = {"health_sign", "fat_sign", "sugar_sign", "gout_sign", "pressure_sign", "lipid_sign"};

	static void register() {
		StubServer.on("GET /query/sugguest", req -> {
			JSONArray out = new JSONArray();
			for (JSONObject food : named(req.str("query"))) {
				out.put(new JSONObject().put("name", food.getString("food_name")).put("fingerprint", food.getString("food_fp")));
			}
			return out;
		});
		StubServer.on("GET /query/food", req -> {
			JSONArray out = new JSONArray();
			for (JSONObject food : named(req.str("query"))) {
				out.put(row(food));
			}
			return out;
		});
		StubServer.on("GET /query/brand", req -> {
			List<JSONObject> foods = where("brand", req.str("query"));
			foods.sort(Comparator.comparingInt((JSONObject f) -> f.optInt("parent_cate_id")).thenComparing(Foods::hotter));
			JSONArray out = rows(foods, req);
			for (int i = 0; i < out.length(); i++) {
				JSONObject row = out.getJSONObject(i);
				row.put("food_cate_name", CATEGORIES[find(row.getString("food_fp")).getInt("parent_cate_id") - 1]);
			}
			return out;
		});
		StubServer.on("GET /query/category", req -> {
			String key = req.str("order");
			return sorted(where("parent_cate_id", req.str("parent_cate_id")), f -> f.optDouble(key), req);
		});
		StubServer.on("GET /query/user_group", req -> {
			int sign = List.of(SIGNS).indexOf(req.str("sign"));
			List<JSONObject> foods = new ArrayList<JSONObject>();
			for (JSONObject food : all()) {
				if (sign >= 0 && food.getJSONArray("signs").getInt(sign) == req.integer("sign_value", 0)) {
					foods.add(food);
				}
			}
			foods.sort(Foods::hotter);
			return rows(foods, req);
		});
		StubServer.on("GET /query/food/measure", req -> new JSONObject().put("measures", measures(need(req))));
		StubServer.on("GET /query/food/detail", req -> detail(need(req)));
	}

	/** The food with this fingerprint, or null. */
	public static JSONObject find(String fp) {
		return Store.find("foods", "food_fp", fp);
	}

	/** The common food-row fields, all as text; food_fp also as "fingerprint", which the old lists and article screens read. */
	public static JSONObject row(JSONObject food) {
		try {
			return new JSONObject()
				.put("food_fp", food.getString("food_fp"))
				.put("fingerprint", food.getString("food_fp"))
				.put("food_name", food.getString("food_name"))
				.put("unit_calory", food.getString("unit_calory"))
				.put("unit_coin", String.valueOf(Store.coins(food.optDouble("unit_calory"))))
				.put("unit_coin_float", Store.number(food.optDouble("unit_calory") / Store.kcalPerCoin()))
				.put("unit_type", food.getString("unit_type"))
				.put("fat_sign", food.getJSONArray("signs").getString(1))
				.put("pagoda_cate_id", food.getString("pagoda_cate_id"))
				.put("pic_path", food.getString("pic_path"))
				.put("is_cooked", food.getString("is_cooked"));
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/** The food's portions: [{measure, weight_num}], grams in one unit. */
	public static JSONArray measures(JSONObject food) {
		JSONArray out = new JSONArray();
		JSONArray measures = food.optJSONArray("measures");
		try {
			for (int i = 0; i < measures.length(); i++) {
				out.put(new JSONObject().put("measure", measures.getJSONArray(i).getString(0))
						.put("weight_num", measures.getJSONArray(i).getString(1)));
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return out;
	}

	/** The six signs as an object {health_sign: n, ...}. */
	public static JSONObject signs(JSONObject food) {
		JSONObject out = new JSONObject();
		try {
			for (int i = 0; i < SIGNS.length; i++) {
				out.put(SIGNS[i], food.getJSONArray("signs").getInt(i));
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return out;
	}

	/** Every food, in the data file's order. */
	public static List<JSONObject> all() {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray foods = Store.list("foods");
		for (int i = 0; i < foods.length(); i++) {
			out.add(foods.optJSONObject(i));
		}
		return out;
	}

	/** Foods whose name holds the text (none for an empty text), the most asked first. */
	public static List<JSONObject> named(String text) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject food : all()) {
			if (!text.isEmpty() && food.optString("food_name").contains(text)) {
				out.add(food);
			}
		}
		out.sort(Foods::hotter);
		return out;
	}

	private static List<JSONObject> where(String key, String value) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject food : all()) {
			if (food.optString(key).equals(value)) {
				out.add(food);
			}
		}
		return out;
	}

	/** The most asked first. */
	static int hotter(JSONObject a, JSONObject b) {
		return Integer.compare(b.optInt("hot_num"), a.optInt("hot_num"));
	}

	/** One page (page_num from 1) of rows of the foods by the value, "asc" or else "desc" (sort). */
	static JSONArray sorted(List<JSONObject> foods, ToDoubleFunction<JSONObject> value, StubServer.Req req) throws Exception {
		Comparator<JSONObject> by = Comparator.comparingDouble(value);
		foods.sort(req.str("sort").equals("asc") ? by : by.reversed());
		return rows(foods, req);
	}

	/** One page (page_num from 1) of rows. */
	private static JSONArray rows(List<JSONObject> foods, StubServer.Req req) throws Exception {
		JSONArray page = Store.page(new JSONArray(foods), req.integer("page_num", 1));
		JSONArray out = new JSONArray();
		for (int i = 0; i < page.length(); i++) {
			out.put(row(page.getJSONObject(i)));
		}
		return out;
	}

	/** The food named by food_fp or fingerprint; Fail when unknown. */
	static JSONObject need(StubServer.Req req) {
		String fp = req.str("food_fp").isEmpty() ? req.str("fingerprint") : req.str("food_fp");
		JSONObject food = find(fp);
		if (food == null) {
			throw new StubServer.Fail("食物不存在");
		}
		return food;
	}

	private static JSONObject detail(JSONObject food) throws Exception {
		JSONObject out = row(food).put("signs", signs(food));
		JSONObject pagoda = Store.find("food_pagoda", "pagoda_cate_id", food.getString("pagoda_cate_id"));
		JSONArray advice = new JSONArray();
		for (int i = 0; i < pagoda.getJSONArray("advice_weight").length(); i++) {
			advice.put(pagoda.getJSONArray("advice_weight").getString(i));
		}
		out.put("measures", new JSONObject().put("cate_name", pagoda.getString("cate_name"))
				.put("refer_measure", measures(food)).put("advice_weight", advice));
		JSONArray materials = new JSONArray();
		for (int i = 0; i < food.getJSONArray("materials").length(); i++) {
			materials.put(new JSONObject().put("material_name", food.getJSONArray("materials").getString(i)));
		}
		out.put("materials", materials);
		// energy, protein, fat, carbohydrate, fiber, sodium (mg), sodium (mg)
		JSONArray n = food.getJSONArray("nutris");
		JSONArray nutris = new JSONArray();
		for (Object v : new Object[] {food.get("unit_calory"), n.get(0), n.get(1), n.get(2), food.get("fiber_num"), n.get(3), n.get(3)}) {
			nutris.put(new JSONObject().put("weight_num", v instanceof Number ? Store.number(((Number) v).doubleValue()) : v));
		}
		out.put("nutris", nutris);
		out.put("articles", articles(food.getString("food_fp")));
		return out;
	}

	/** Articles (section "articles") that name this food in one of their related_foods groups. */
	private static JSONArray articles(String fp) throws Exception {
		JSONArray out = new JSONArray();
		JSONArray articles = Store.list("articles");
		for (int i = 0; i < articles.length(); i++) {
			JSONObject a = articles.getJSONObject(i);
			JSONArray groups = a.optJSONArray("related_foods");
			for (int j = 0; groups != null && j < groups.length(); j++) {
				if (groups.getJSONObject(j).getJSONArray("foods").toString().contains("\"" + fp + "\"")) {
					out.put(new JSONObject().put("article_id", a.getString("article_id")).put("title", a.getString("title"))
							.put("source", a.optString("source")).put("pic_paths", a.optString("pic_paths"))
							.put("publish_ts", a.getString("publish_ts")));
					break;
				}
			}
		}
		return out;
	}
}
