// Stand-in backend: news, videos and exhibitors from the seed data (lists that page, search on the
// typed word), one exhibitor's page, and comments on news and discussion articles: a posted
// comment is stored in memory under its article and listed newest first.
package stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

class Content {
	static final int SIZE = 5;
	/** Comments by "news:id" or "csld:id", in the order they were posted. */
	static final Map<String, JSONArray> comments = new HashMap<>();

	static void register() throws JSONException {
		JSONObject seeded = Backend.seed.getJSONObject("news_comments");
		for (java.util.Iterator<String> ids = seeded.keys(); ids.hasNext();) {
			String id = ids.next();
			comments.put("news:" + id, seeded.getJSONArray(id));
		}
		// past the last page the news list answers an empty page: the screens only stop loading
		Backend.route("app_news_list", r -> Backend.ok("", Backend.page(seed("news"), r.page(), SIZE)));
		// the news detail page (a news item's link) is HTML for the WebView
		Backend.route("app_news_show", r -> {
			JSONObject n = Backend.byId(seed("news"), r.get("id"));
			return n == null ? Backend.fail("新闻不存在")
					: Backend.html(n.getString("title"), n.getString("date") + " " + n.getString("from"), n.getString("desc"));
		});
		Backend.route("app_news_search", r -> found(search(seed("news"), r.get("k"), "title", "desc"), r));
		Backend.route("app_video_list", r -> Backend.ok("",
				new JSONObject(Backend.seed.getJSONObject("video_live").toString()).put("list", seed("videos"))));
		Backend.route("app_video_search", r -> found(search(seed("videos"), r.get("k"), "title"), r));
		Backend.route("app_shops_list", r -> found(rows(seed("shops")), r));
		Backend.route("app_shops_search", r -> found(rows(search(seed("shops"), r.get("k"), "name", "address")), r));
		Backend.route("app_shops_content", r -> {
			JSONObject shop = shop(r.get("sid"));
			return shop == null ? Backend.fail("展商不存在") : Backend.ok("", shop);
		});
		Backend.route("app_shop_model", r -> {
			JSONObject shop = shop(r.get("spid"));
			if (shop == null) {
				return Backend.fail("展商不存在");
			}
			JSONArray goods = shop.getJSONArray("goods_list"), models = new JSONArray();
			for (int i = 0; i < goods.length(); i++) {
				JSONObject g = goods.getJSONObject(i);
				models.put(new JSONObject().put("id", g.get("id")).put("series_id", shop.get("id"))
						.put("model_id", g.get("id")).put("thumb", g.get("goods_image")).put("series", shop.get("name"))
						.put("model", g.get("goods_name")).put("sale_price", g.get("sale_price"))
						.put("zhidaojia", g.get("market_price")).put("sale_dingjin", "0").put("sale_active_title", "")
						.put("sale_sum", "0").put("sale_num", "0").put("oil_sum", "0").put("oil_num", "0"));
			}
			return found(models, r);
		});
		Backend.route("app_news_comment_list", r -> found(newestFirst("news:" + r.get("newsid")), r));
		Backend.route("dk_article_comment_list", r -> found(newestFirst("csld:" + r.get("newsid")), r));
		Backend.route("app_news_comment", r -> comment("news:", r));
		Backend.route("dk_article_comment", r -> comment("csld:", r));
	}

	static JSONArray seed(String key) throws JSONException {
		return Backend.seed.getJSONArray(key);
	}

	/** The asked page; "400" when it is empty (the screens read that as "no (more) data"). */
	static JSONObject found(JSONArray all, Backend.Request r) throws JSONException {
		JSONArray page = Backend.page(all, r.page(), SIZE);
		return page.length() == 0 ? Backend.fail("暂无数据") : Backend.ok("", page);
	}

	/** The items one of whose fields holds the word (case ignored). */
	static JSONArray search(JSONArray all, String word, String... fields) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; i < all.length() && !word.isEmpty(); i++) {
			for (String field : fields) {
				if (all.getJSONObject(i).getString(field).toLowerCase().contains(word.toLowerCase())) {
					out.put(all.getJSONObject(i));
					break;
				}
			}
		}
		return out;
	}

	/** Exhibitor list rows: id, name, tel, address, image. */
	static JSONArray rows(JSONArray shops) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; i < shops.length(); i++) {
			JSONObject shop = shops.getJSONObject(i);
			out.put(new JSONObject().put("id", shop.get("id")).put("name", shop.get("name")).put("tel", shop.get("tel"))
					.put("address", shop.get("address")).put("image", shop.get("image")));
		}
		return out;
	}

	static JSONObject shop(String id) throws JSONException {
		return Backend.byId(seed("shops"), id);
	}

	static JSONArray newestFirst(String key) throws JSONException {
		JSONArray stored = comments.getOrDefault(key, new JSONArray()), out = new JSONArray();
		for (int i = stored.length() - 1; i >= 0; i--) {
			out.put(stored.get(i));
		}
		return out;
	}

	/** Stores a comment (a reply carries the comment it answers) by a known account. */
	static JSONObject comment(String kind, Backend.Request r) throws JSONException {
		String id = r.get("newsid"), name = r.get("username"), content = r.get("content");
		if (id.isEmpty() || content.trim().isEmpty()) {
			return Backend.fail("评论内容不能为空");
		}
		JSONObject account = null;
		for (JSONObject a : Accounts.accounts) {
			if (a.getString("username").equals(name) || (!name.isEmpty() && a.getString("nickname").equals(name))) {
				account = a;
			}
		}
		if (account == null) {
			return Backend.fail("请先登录");
		}
		JSONArray stored = comments.computeIfAbsent(kind + id, k -> new JSONArray());
		JSONObject row = new JSONObject().put("cmt_time", r.get("deliverTime")).put("nickname", account.get("nickname"))
				.put("image", account.get("image")).put("zname", account.get("chinese_name1"))
				.put("username", account.get("username")).put("datasources", r.get("from"))
				.put("lou", String.valueOf(stored.length() + 1)).put("cmt_content", content);
		if (r.body.optJSONObject("reply") != null) {
			row.put("reply", r.body.getJSONObject("reply"));
		}
		stored.put(row);
		return Backend.ok("评论成功", "");
	}
}
