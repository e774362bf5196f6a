/* Part of the stand-in for the app's server: its data, kept in memory. Loaded from the one data
 * file stubs/data.json (the system property stub.data may name another) and changed by the
 * handlers; nothing is written back. Each area keeps its rows in its own top-level section. */
package stubserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store {
	private static JSONObject data;
	private static final Map<String, byte[]> PICS = new HashMap<String, byte[]>();

	/** The live data; the first call loads the file. */
	public static synchronized JSONObject data() {
		if (data == null) {
			reload();
		}
		return data;
	}

	/** Back to the data file's contents; uploaded pictures are dropped too. */
	public static synchronized void reload() {
		String file = System.getProperty("stub.data", "stubs/data.json");
		try {
			data = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new RuntimeException("stand-in data " + file, e);
		}
		PICS.clear();
	}

	/** A top-level array; an empty one is added when the file has none. */
	public static synchronized JSONArray list(String section) {
		JSONArray rows = data().optJSONArray(section);
		if (rows == null) {
			rows = new JSONArray();
			try {
				data().put(section, rows);
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		}
		return rows;
	}

	/** The first row of a section whose key has this value as text, or null. */
	public static synchronized JSONObject find(String section, String key, String value) {
		JSONArray rows = list(section);
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			if (row != null && row.has(key) && row.optString(key).equals(value)) {
				return row;
			}
		}
		return null;
	}

	/** One above the largest numeric id in a section, as text. */
	public static synchronized String nextId(String section, String key) {
		return String.valueOf(maxId(list(section), key) + 1);
	}

	/** One above the largest numeric id in the arrays the section's rows keep under inner (comments), as text. */
	public static synchronized String nextId(String section, String inner, String key) {
		long max = 0;
		JSONArray rows = list(section);
		for (int i = 0; i < rows.length(); i++) {
			JSONArray in = rows.optJSONObject(i).optJSONArray(inner);
			max = Math.max(max, in == null ? 0 : maxId(in, key));
		}
		return String.valueOf(max + 1);
	}

	private static long maxId(JSONArray rows, String key) {
		long max = 0;
		for (int i = 0; i < rows.length(); i++) {
			try {
				max = Math.max(max, Long.parseLong(rows.getJSONObject(i).optString(key, "0")));
			} catch (Exception ignored) {
			}
		}
		return max;
	}

	/** A user's rows of a section in the file's order: those whose dayKey is day, or all of them for a null day. */
	public static synchronized List<JSONObject> rows(String section, String userId, String dayKey, String day) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray rows = list(section);
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			if (row.optString("user_id").equals(userId) && (day == null || row.optString(dayKey).equals(day))) {
				out.add(row);
			}
		}
		return out;
	}

	/** Takes this row (the very object) out of its section. */
	public static synchronized void remove(String section, JSONObject row) {
		JSONArray rows = list(section);
		for (int i = 0; i < rows.length(); i++) {
			if (rows.opt(i) == row) {
				rows.remove(i);
				return;
			}
		}
	}

	/** The user with this user_id; Fail when there is none. */
	public static synchronized JSONObject user(String userId) {
		JSONObject user = find("users", "user_id", userId);
		if (user == null) {
			throw new StubServer.Fail("用户不存在");
		}
		return user;
	}

	/** Kilocalories in one food coin (轻币): day targets and food values both use it. */
	public static int kcalPerCoin() {
		return data().optInt("kcal_per_coin", 90);
	}

	/** Kilocalories as whole food coins. */
	public static long coins(double kcal) {
		return Math.round(kcal / kcalPerCoin());
	}

	public static String today() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	/** Rows of one page (from 1), 10 a page. */
	public static JSONArray page(JSONArray rows, int pageNo) {
		return page(rows, pageNo, 10);
	}

	/** Rows of one page (from 1) of this size. */
	public static JSONArray page(JSONArray rows, int pageNo, int size) {
		JSONArray out = new JSONArray();
		for (int i = (pageNo - 1) * size; i >= 0 && i < rows.length() && i < pageNo * size; i++) {
			out.put(rows.opt(i));
		}
		return out;
	}

	/** Numeric text without float noise: 62.29999923706055 gives "62.3", 60.0 gives "60". */
	public static String number(double d) {
		return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	/** An uploaded picture, served at "/" + path (path starts with "pics/"). */
	public static synchronized void putPic(String path, byte[] bytes) {
		PICS.put(path, bytes);
	}

	public static synchronized byte[] pic(String path) {
		return PICS.get(path);
	}
}
