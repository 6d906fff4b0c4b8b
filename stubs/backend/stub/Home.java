// Stand-in backend: the home tab. The bottom tabs (app_nav_bottom), the home page's data
// (app_index_data: the next exhibition, the first news as banner, tiles, the live video as
// featured video, halls, ads) and the list of exhibitions (app_zhanhui_data), all from the seed data.
package stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

class Home {

	static void register() {
		Backend.route("app_nav_bottom", r -> Backend.ok("", Backend.seed.getJSONArray("nav_bottom")));
		Backend.route("app_zhanhui_data", r -> Backend.ok("", Backend.seed.getJSONArray("exhibitions")));
		Backend.route("app_index_data", r -> {
			JSONObject home = Backend.seed.getJSONObject("home"), live = Backend.seed.getJSONObject("video_live");
			return Backend.ok("", new JSONObject()
					.put("zhanhui", next())
					.put("focus_list", focus())
					.put("menu_top", home.getJSONArray("menu_top"))
					.put("video_list", new JSONArray().put(new JSONObject().put("title", live.get("video_theme"))
							.put("thumb", live.get("video_thumb")).put("video_link", live.get("video_link"))))
					.put("hall_list", home.getJSONArray("hall_list"))
					.put("adv_list", home.getJSONArray("adv_list")));
		});
	}

	/** The banner: the first three news. */
	static JSONArray focus() throws JSONException {
		JSONArray news = Backend.seed.getJSONArray("news"), focus = new JSONArray();
		for (int i = 0; i < 3; i++) {
			JSONObject n = news.getJSONObject(i);
			focus.put(new JSONObject().put("id", n.get("id")).put("title", n.get("title")).put("link", n.get("link"))
					.put("thumb", n.getString("thumb").replaceFirst("^/", "")));
		}
		return focus;
	}

	/** The first exhibition (they are in date order) that has not started yet, its start as zstart. */
	static JSONObject next() throws JSONException {
		JSONArray all = Backend.seed.getJSONArray("exhibitions");
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		JSONObject next = all.getJSONObject(all.length() - 1);
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("start_date").compareTo(now) > 0) {
				next = all.getJSONObject(i);
				break;
			}
		}
		return new JSONObject(next.toString()).put("zstart", next.getString("start_date"));
	}
}
