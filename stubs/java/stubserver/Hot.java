/* Part of the stand-in for the app's server: the older food-database shell's home (old query API,
 * status "ok" and result). /query/hot gives the most asked foods for the tag cloud; /query/sort/*
 * gives the foods by calories, GI (the data holds none, so the food's sugar sign, 1..3, stands for
 * it) or sodium, 10 a page by page_num. */
package stubserver;

import java.util.Comparator;
import java.util.List;
import java.util.function.ToDoubleFunction;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Req;

public class Hot {
	/** MainFragment keeps at most 35 tags. */
	private static final int HOT = 35;

	static void register() {
		StubServer.on("GET /query/hot", req -> {
			List<JSONObject> foods = Foods.all();
			foods.sort(Comparator.comparingInt((JSONObject f) -> f.optInt("hot_num")).reversed());
			JSONArray out = new JSONArray();
			for (JSONObject food : foods.subList(0, Math.min(HOT, foods.size()))) {
				out.put(new JSONObject().put("name", food.getString("food_name")).put("fingerprint", food.getString("food_fp"))
						.put("fat_sign", food.getJSONArray("signs").getInt(1)));
			}
			return out;
		});
		StubServer.on("GET /query/sort/calory", req -> sorted(req, f -> f.optDouble("unit_calory")));
		StubServer.on("GET /query/sort/gi", req -> sorted(req, f -> f.optJSONArray("signs").optDouble(2)));
		StubServer.on("GET /query/sort/na", req -> sorted(req, f -> f.optJSONArray("nutris").optDouble(3)));
	}

	/** One page of the foods by the value, "asc" or else "desc". */
	private static JSONArray sorted(Req req, ToDoubleFunction<JSONObject> value) throws Exception {
		List<JSONObject> foods = Foods.all();
		Comparator<JSONObject> by = Comparator.comparingDouble(value);
		foods.sort(req.str("sort").equals("asc") ? by : by.reversed());
		JSONArray page = Store.page(new JSONArray(foods), req.integer("page_num", 1));
		JSONArray out = new JSONArray();
		for (int i = 0; i < page.length(); i++) {
			JSONObject food = page.getJSONObject(i);
			out.put(Foods.row(food).put("fingerprint", food.getString("food_fp")));
		}
		return out;
	}
}
