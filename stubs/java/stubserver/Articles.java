/* Part of the stand-in for the app's server: articles. The feed (by time, by reads and in hot
 * groups), tags, an article with its related foods and articles, likes, favourites, shares,
 * comments and the search. Articles, tags, hot groups and hot words live in data.json; likes
 * ("ups"), favourites ("favs"), read marks ("reads", by device) and comments are kept in each
 * article and change in memory. Hot groups count their days back from the newest article. */
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;

public class Articles {
	private static final long DAY = 24 * 3600 * 1000L;
	/** Articles shown in one hot group; more go to /article/hot/more. */
	private static final int GROUP_SIZE = 3;

	static void register() {
		StubServer.on("GET /tag/index", req -> Store.list("tags"));
		StubServer.on("GET /tag/articles", req -> page(req, tagged(req.integer("tag", 0)), req.page()));
		StubServer.on("GET /article/favs", req -> page(req, having("favs", req.str("user_id")), req.page()));
		StubServer.on("GET /article/hot/more", req -> page(req, hot(req.integer("days", 1)), req.page()));
		StubServer.on("GET /article/v2/waterfall", Articles::waterfall);
		StubServer.on("GET /article/v2/waterfall/hot", req -> page(req, sorted("read_num"), req.page()));
		StubServer.on("GET /article/v3/waterfall/hot", Articles::hotGroups);
		StubServer.on("GET /v2/article", Articles::details);
		StubServer.on("POST /article/up", req -> toggle(req, "ups"));
		StubServer.on("POST /article/fav", req -> toggle(req, "favs"));
		StubServer.on("POST /article/share", Articles::share);
		StubServer.on("GET /article/comments", Articles::comments);
		StubServer.on("POST /article/comment", Articles::comment);
		StubServer.on("DELETE /article/comment", Articles::uncomment);
		StubServer.on("GET /article/foods", Articles::itemFoods);
		StubServer.on("GET /search/foods", req -> Store.page(foods(req.str("term")), req.page()));
		StubServer.on("GET /article/search/history", req -> Store.list("hot_words"));
		StubServer.on("GET /v1/article/search/result", Articles::search);
		StubServer.on("GET /article/search/result", req -> page(req, found(req.str("term")), req.integer("page_no", 0) + 1));
		StubServer.on("GET /article/search/suggest", req -> "");
	}

	/** The article with this id; Fail when there is none. */
	private static JSONObject article(String id) {
		JSONObject a = Store.find("articles", "article_id", id);
		if (a == null) {
			throw new Fail("文章不存在");
		}
		return a;
	}

	/** All articles, newest first. */
	private static List<JSONObject> all() {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray articles = Store.list("articles");
		for (int i = 0; i < articles.length(); i++) {
			rows.add(articles.optJSONObject(i));
		}
		rows.sort(Comparator.comparingLong((JSONObject a) -> a.optLong("publish_ts")).reversed());
		return rows;
	}

	/** All articles by a number key, largest first (newest first among equals). */
	private static List<JSONObject> sorted(String key) {
		List<JSONObject> rows = all();
		rows.sort(Comparator.comparingLong((JSONObject a) -> a.optLong(key)).reversed());
		return rows;
	}

	private static List<JSONObject> tagged(int tag) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject a : all()) {
			if (contains(a.optJSONArray("tags"), String.valueOf(tag))) {
				rows.add(a);
			}
		}
		return rows;
	}

	/** Articles whose list (ups, favs) holds this user. */
	private static List<JSONObject> having(String list, String userId) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject a : all()) {
			if (contains(a.optJSONArray(list), userId)) {
				rows.add(a);
			}
		}
		return rows;
	}

	/** The most read articles published within the given days before the newest article. */
	private static List<JSONObject> hot(int days) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		List<JSONObject> all = all();
		for (JSONObject a : sorted("read_num")) {
			if (!all.isEmpty() && a.optLong("publish_ts") > all.get(0).optLong("publish_ts") - days * DAY) {
				rows.add(a);
			}
		}
		return rows;
	}

	/** Articles whose title or text holds the term. */
	private static List<JSONObject> found(String term) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject a : all()) {
			if (!term.isEmpty() && (a.optString("title").contains(term) || a.optString("raw_content").contains(term))) {
				rows.add(a);
			}
		}
		return rows;
	}

	/** Foods whose name holds the term, as article food rows. */
	private static JSONArray foods(String term) throws Exception {
		JSONArray rows = new JSONArray();
		for (JSONObject food : Foods.all()) {
			if (!term.isEmpty() && food.getString("food_name").contains(term)) {
				rows.put(Foods.row(food));
			}
		}
		return rows;
	}

	/** One page (from 1) of article rows. */
	private static JSONArray page(Req req, List<JSONObject> articles, int pageNo) throws Exception {
		JSONArray page = Store.page(new JSONArray(articles), pageNo);
		JSONArray rows = new JSONArray();
		for (int i = 0; i < page.length(); i++) {
			rows.put(row(page.getJSONObject(i), req.str("device_id")));
		}
		return rows;
	}

	/** The fields every article list reads; is_read by device. */
	private static JSONObject row(JSONObject a, String device) throws Exception {
		JSONObject row = new JSONObject();
		for (String key : new String[] { "article_id", "title", "raw_content", "pic_paths", "source" }) {
			row.put(key, a.optString(key));
		}
		row.put("content", a.optString("raw_content"));
		row.put("publish_ts", a.optLong("publish_ts"));
		row.put("read_num", a.optInt("read_num"));
		row.put("is_read", contains(a.optJSONArray("reads"), device) ? "1" : "0");
		return row;
	}

	/** The feed by time: from the newest, or after the create_ts cursor (the last card's time). */
	private static Object waterfall(Req req) throws Exception {
		String cursor = req.str("create_ts");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject a : all()) {
			if (cursor.isEmpty() || a.optLong("publish_ts") < Long.parseLong(cursor)) {
				rows.add(a);
			}
		}
		return page(req, rows, 1);
	}

	private static Object hotGroups(Req req) throws Exception {
		JSONArray groups = new JSONArray();
		JSONArray defs = Store.list("hot_groups");
		for (int i = 0; i < defs.length(); i++) {
			JSONObject def = defs.getJSONObject(i);
			List<JSONObject> hot = hot(def.getInt("days"));
			JSONObject group = new JSONObject();
			group.put("name", def.getString("name"));
			group.put("days", String.valueOf(def.getInt("days")));
			group.put("has_more", hot.size() > GROUP_SIZE ? "1" : "0");
			group.put("articles", page(req, hot.subList(0, Math.min(GROUP_SIZE, hot.size())), 1));
			groups.put(group);
		}
		return groups;
	}

	/** One article; the reading marks it read for the device and counts it. */
	private static Object details(Req req) throws Exception {
		JSONObject a = article(req.need("article_id"));
		String device = req.str("device_id");
		if (!device.isEmpty() && !contains(a.optJSONArray("reads"), device)) {
			list(a, "reads").put(device);
		}
		a.put("read_num", a.optInt("read_num") + 1);
		String user = req.str("user_id");
		JSONObject d = new JSONObject();
		for (String key : new String[] { "title", "raw_content", "food_content", "pic_paths", "source", "author", "editor" }) {
			d.put(key, a.optString(key));
		}
		d.put("publish_ts", String.valueOf(a.optLong("publish_ts")));
		d.put("is_up", contains(a.optJSONArray("ups"), user) ? 1 : 0);
		d.put("is_fav", contains(a.optJSONArray("favs"), user) ? 1 : 0);
		d.put("up_num", list(a, "ups").length());
		d.put("fav_num", list(a, "favs").length());
		d.put("comment_num", list(a, "comments").length());
		JSONArray tags = new JSONArray();
		JSONArray tagIds = list(a, "tags");
		for (int i = 0; i < tagIds.length(); i++) {
			JSONObject tag = Store.find("tags", "article_tag_id", tagIds.getString(i));
			if (tag != null) {
				tags.put(tag);
			}
		}
		d.put("tags", tags);
		JSONArray groups = new JSONArray();
		JSONArray items = list(a, "related_foods");
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			JSONArray foods = itemFoods(item.getJSONArray("foods"));
			JSONObject group = new JSONObject();
			group.put("name", item.getString("name"));
			group.put("article_item_id", item.getString("article_item_id"));
			group.put("has_more", foods.length() > GROUP_SIZE ? "1" : "0");
			JSONArray first = new JSONArray();
			for (int j = 0; j < Math.min(GROUP_SIZE, foods.length()); j++) {
				first.put(foods.get(j));
			}
			group.put("foods", first);
			groups.put(group);
		}
		d.put("related_foods", groups);
		JSONArray relateds = new JSONArray();
		JSONArray ids = list(a, "relateds");
		for (int i = 0; i < ids.length(); i++) {
			relateds.put(row(article(ids.getString(i)), device));
		}
		d.put("relateds", relateds);
		return d;
	}

	/** Food rows for the fingerprints of one related-food group; unknown ones are left out. */
	private static JSONArray itemFoods(JSONArray fps) throws Exception {
		JSONArray rows = new JSONArray();
		for (int i = 0; i < fps.length(); i++) {
			JSONObject food = Foods.find(fps.getString(i));
			if (food != null) {
				rows.put(Foods.row(food));
			}
		}
		return rows;
	}

	/** All foods of one related-food group (article_item_id), 10 a page. */
	private static Object itemFoods(Req req) throws Exception {
		String id = req.need("article_item_id");
		JSONArray articles = Store.list("articles");
		for (int i = 0; i < articles.length(); i++) {
			JSONArray items = list(articles.getJSONObject(i), "related_foods");
			for (int j = 0; j < items.length(); j++) {
				if (items.getJSONObject(j).getString("article_item_id").equals(id)) {
					return Store.page(itemFoods(items.getJSONObject(j).getJSONArray("foods")), req.page());
				}
			}
		}
		throw new Fail("食物分组不存在");
	}

	/** Likes and favourites: toggles the user in the list and answers the new count. */
	private static Object toggle(Req req, String key) throws Exception {
		String userId = req.user().getString("user_id");
		JSONArray users = list(article(req.need("article_id")), key);
		for (int i = 0; i < users.length(); i++) {
			if (users.getString(i).equals(userId)) {
				users.remove(i);
				return users.length();
			}
		}
		users.put(userId);
		return users.length();
	}

	/** Counts a share of one kind (1 WeChat friend, 2 timeline, 3 Weibo, 4 QZone). */
	private static Object share(Req req) throws Exception {
		JSONObject a = article(req.need("article_id"));
		JSONObject shares = a.optJSONObject("shares");
		if (shares == null) {
			shares = new JSONObject();
			a.put("shares", shares);
		}
		String type = req.need("share_type");
		shares.put(type, shares.optInt(type) + 1);
		return "";
	}

	/** Comments of an article, newest first, 10 a page. */
	private static Object comments(Req req) throws Exception {
		JSONArray comments = list(article(req.need("article_id")), "comments");
		JSONArray rows = new JSONArray();
		for (int i = comments.length() - 1; i >= 0; i--) {
			JSONObject c = comments.getJSONObject(i);
			JSONObject row = new JSONObject();
			row.put("comment_id", c.getString("comment_id"));
			row.put("user_id", c.getString("user_id"));
			row.put("nickname", nickname(c.getString("user_id")));
			row.put("content", c.getString("content"));
			row.put("create_ts", c.getLong("create_ts"));
			row.put("reply_user_id", c.optString("reply_user_id"));
			row.put("reply_nickname", c.optString("reply_user_id").isEmpty() ? "" : nickname(c.getString("reply_user_id")));
			rows.put(row);
		}
		return Store.page(rows, req.page());
	}

	private static String nickname(String userId) {
		JSONObject user = Store.find("users", "user_id", userId);
		return user == null ? "" : user.optString("nickname");
	}

	/** Adds a comment (a reply when reply_user_id is set) and answers the article's comment count. */
	private static Object comment(Req req) throws Exception {
		JSONObject user = req.user();
		JSONObject a = article(req.need("article_id"));
		String content = req.str("content");
		if (content.isEmpty()) {
			throw new Fail("评论内容不能为空");
		}
		JSONObject c = new JSONObject();
		c.put("comment_id", Store.nextId("articles", "comments", "comment_id"));
		c.put("user_id", user.getString("user_id"));
		c.put("content", content);
		c.put("create_ts", System.currentTimeMillis());
		c.put("reply_user_id", req.str("reply_user_id"));
		JSONArray comments = list(a, "comments");
		comments.put(c);
		return comments.length();
	}

	/** Deletes a comment of the article (the client checks that it is the user's own). */
	private static Object uncomment(Req req) throws Exception {
		JSONArray comments = list(article(req.need("article_id")), "comments");
		for (int i = 0; i < comments.length(); i++) {
			if (comments.getJSONObject(i).getString("comment_id").equals(req.need("comment_id"))) {
				comments.remove(i);
				return comments.length();
			}
		}
		throw new Fail("评论不存在");
	}

	/** The first search: foods and articles holding the term, up to a page of each. */
	private static Object search(Req req) throws Exception {
		String term = req.str("term");
		JSONObject result = new JSONObject();
		result.put("foods", Store.page(foods(term), 1));
		result.put("articles", page(req, found(term), 1));
		return result;
	}

	/** An array kept in the article, added empty when missing. */
	private static JSONArray list(JSONObject a, String key) throws Exception {
		JSONArray rows = a.optJSONArray(key);
		if (rows == null) {
			rows = new JSONArray();
			a.put(key, rows);
		}
		return rows;
	}

	private static boolean contains(JSONArray rows, String value) {
		for (int i = 0; rows != null && i < rows.length(); i++) {
			if (rows.optString(i).equals(value)) {
				return true;
			}
		}
		return false;
	}
}
