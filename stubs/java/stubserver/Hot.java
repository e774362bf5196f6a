/* Part of the stand-in for the app's server: the older food-database shell's home (old query API,
 * status "ok" and result). /query/hot gives the most asked foods for the tag cloud; /query/sort/*
 * gives the foods by calories, GI (the data holds none, so the food's sugar sign, 1..3, stands for
 * it) or sodium, 10 a page by page_num. */
package stubserver;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Hot {
	/** MainFragment keeps at most 35 tags. */
	private static final int HOT = 35;

	static void register() {
		StubServer.on("GET /query/hot", req -> {
			List<JSONObject> foods = Foods.all();
			foods.sort(Foods::hotter);
			JSONArray out = new JSONArray();
			for (JSONObject food : foods.subList(0, Math.min(HOT, foods.size()))) {
				out.put(new JSONObject().put("name", food.getString("food_name")).put("fingerprint", food.getString("food_fp"))
						.put("fat_sign", food.getJSONArray("signs").getInt(1)));
			}
			return out;
		});
		StubServer.on("GET /query/sort/calory", req -> Foods.sorted(Foods.all(), f -> f.optDouble("unit_calory"), req));
		StubServer.on("GET /query/sort/gi", req -> Foods.sorted(Foods.all(), f -> f.optJSONArray("signs").optDouble(2), req));
		StubServer.on("GET /query/sort/na", req -> Foods.sorted(Foods.all(), f -> f.optJSONArray("nutris").optDouble(3), req));
	}
}
