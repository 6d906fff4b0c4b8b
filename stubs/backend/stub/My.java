// Stand-in backend: the My tab. Profile read and update (checked against the account's salted
// password), orders made from the seed's ticket list, system notices and help text from the seed,
// and an exhibitor's own exhibits, passes and shop-front pictures, kept per account in memory.
package stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class My {
	static final Map<String, JSONArray> orders = new HashMap<>(), goods = new HashMap<>(), passes = new HashMap<>();
	static final Map<String, JSONObject> shops = new HashMap<>();
	static final List<String> PERSONAL = List.of("realname", "nickname", "email", "address", "tel1"),
			COMPANY = List.of("chinese_name1", "name1", "tel2", "sp_address1");
	static int next = 1;

	static void register() {
		Backend.route("app_per_data", r -> {
			JSONObject account = Accounts.byId(r.get("id"));
			if (account == null || !account.getString("u_type").equals(r.get("UserType"))) {
				return Backend.fail("用户不存在");
			}
			JSONObject data = new JSONObject().put("image", account.getString("image")).put("tel1", account.getString("tel1"));
			for (String field : account.getString("u_type").equals("1") ? PERSONAL : COMPANY) {
				data.put(field, account.optString(field));
			}
			return Backend.ok("", data);
		});
		Backend.route("app_update_per_data1", r -> update(r, "1"));
		Backend.route("app_update_per_data2", r -> update(r, "2"));
		Backend.route("app_orders_data", r -> {
			JSONObject account = Accounts.byId(r.get("id"));
			return account == null ? Backend.fail("用户不存在") : Backend.ok("", ordersOf(r.get("id")));
		});
		Backend.route("app_orders_info", r -> {
			JSONObject order = find(orders, r.get("id"));
			return order == null ? Backend.fail("订单不存在") : Backend.ok("", order);
		});
		Backend.route("app_sys_notice", r -> Backend.ok("", Backend.seed.getJSONArray("sys_notices")));
		Backend.route("app_help_center", r -> Backend.ok("", Backend.seed.getString("help_center")));

		Backend.route("app_goods_list", r -> Backend.ok("", list(goods, r.get("uid"))));
		Backend.route("app_goods_info", r -> info(goods, r, new JSONObject().put("gd_name", "").put("price1", "").put("price2", "").put("gd_image", "")));
		Backend.route("app_goods_del", r -> delete(goods, r, "展品"));
		Backend.route("app_goods_add", r -> save(goods, r, "展品", "gd_image", "gd_name", "price1", "price2"));
		Backend.route("app_certificate_list", r -> Backend.ok("", list(passes, r.get("uid"))));
		Backend.route("app_certificate_info", r -> {
			JSONObject account = Accounts.byId(r.get("uid"));
			return info(passes, r, new JSONObject().put("image", "").put("company", account == null ? "" : account.getString("chinese_name1")));
		});
		Backend.route("app_certificate_del", r -> delete(passes, r, "展证"));
		Backend.route("app_certificate_add", r -> save(passes, r, "展证", "image", "country", "province", "name", "tel", "idnumber", "passport", "company", "job"));


		Backend.route("app_shop_face", r -> Backend.ok("", shop(r.get("id"))));
		Backend.route("app_shop_face_update", r -> shopFace(r, "保存成功"));
		Backend.route("app_shop_face_del", r -> shopFace(r, "删除成功"));
	}

	/** newPersonMessage holds the changed fields, oldPersonMessage the username and the password salted with the account's salt. */
	private static JSONObject update(Backend.Request r, String type) throws JSONException {
		JSONObject changes = r.body.optJSONObject("newPersonMessage"), old = r.body.optJSONObject("oldPersonMessage");
		JSONObject account = old == null ? null : Accounts.find(old.optString("CustomAccountNickname"), type);
		if (account == null || changes == null) {
			return Backend.fail("用户不存在");
		}
		if (!account.getString("hash").equals(old.optString("CustomPwd1"))) {
			return Backend.fail("密码错误");
		}
		String tel = changes.optString("tel1");
		JSONObject holder = Accounts.find(tel, type);
		if (holder != null && holder != account) {
			return Backend.fail("该手机号已注册");
		}
		String icon = "";
		if (changes.has("image")) {
			String path = upload(changes.getString("image"), "avatar");
			if (path == null) {
				return Backend.fail("图片格式错误");
			}
			account.put("image", path);
			icon = "http://expo.example" + path;
		}
		for (String field : type.equals("1") ? PERSONAL : COMPANY) {
			if (changes.has(field)) {
				account.put(field, changes.getString(field));
			}
		}
		return Backend.ok("修改成功", icon);
	}

	/** The account's tickets: one per entry of the seed's "orders", made on first asking. */
	private static JSONArray ordersOf(String uid) throws JSONException {
		if (!orders.containsKey(uid)) {
			JSONArray mine = new JSONArray(), tickets = Backend.seed.getJSONArray("orders");
			for (int i = 0; i < tickets.length(); i++) {
				JSONObject order = new JSONObject(tickets.getJSONObject(i).toString());
				String code = "ZET" + uid + String.format("%04d", i + 1);
				mine.put(order.put("id", uid + "-" + (i + 1)).put("p_code", code).put("p_image", "/uploads/qrcode/" + code + ".png"));
			}
			orders.put(uid, mine);
		}
		return orders.get(uid);
	}

	/** The item with this id among every account's items, or null. */
	private static JSONObject find(Map<String, JSONArray> store, String id) throws JSONException {
		for (JSONArray items : store.values()) {
			JSONObject item = Backend.byId(items, id);
			if (item != null) {
				return item;
			}
		}
		return null;
	}

	private static JSONArray list(Map<String, JSONArray> store, String uid) {
		return store.computeIfAbsent(uid, k -> new JSONArray());
	}

	/** An empty form (with the given defaults) for gid "", else the account's item and its reviews. */
	private static JSONObject info(Map<String, JSONArray> store, Backend.Request r, JSONObject empty) throws JSONException {
		if (r.get("gid").isEmpty()) {
			return Backend.ok("", empty.put("shenhe", new JSONArray()));
		}
		JSONObject item = own(store, r);
		return item == null ? Backend.fail("该项不存在") : Backend.ok("", item);
	}

	private static JSONObject own(Map<String, JSONArray> store, Backend.Request r) throws JSONException {
		return Backend.byId(list(store, r.get("uid")), r.get("gid"));
	}

	private static JSONObject delete(Map<String, JSONArray> store, Backend.Request r, String what) throws JSONException {
		JSONObject item = own(store, r);
		if (item == null) {
			return Backend.fail(what + "不存在");
		}
		JSONArray items = list(store, r.get("uid"));
		for (int i = 0; i < items.length(); i++) {
			if (items.getJSONObject(i) == item) {
				items.remove(i);
			}
		}
		return Backend.ok("删除成功", "");
	}

	/** Adds (gid "") or edits the account's item; the picture (field image) is uploaded; the item goes back to review. */
	private static JSONObject save(Map<String, JSONArray> store, Backend.Request r, String what, String image, String... fields) throws JSONException {
		if (Accounts.byId(r.get("uid")) == null) {
			return Backend.fail("用户不存在");
		}
		JSONObject item = r.get("gid").isEmpty() ? new JSONObject().put("id", String.valueOf(next++)).put("shenhe", new JSONArray()) : own(store, r);
		if (item == null) {
			return Backend.fail(what + "不存在");
		}
		for (String field : fields) {
			if (r.get(field).isEmpty()) {
				return Backend.fail("请填写完整");
			}
		}
		String path = upload(r.get(image), what.equals("展品") ? "goods" : "pass");
		if (path == null) {
			return Backend.fail("图片格式错误");
		}
		for (String field : fields) {
			item.put(field, r.get(field));
		}
		item.put(image, path).put("audit_status", "0");
		item.getJSONArray("shenhe").put(review(what + "已提交,等待审核"));
		if (r.get("gid").isEmpty()) {
			list(store, r.get("uid")).put(item);
		}
		return Backend.ok(r.get("gid").isEmpty() ? "添加成功" : "修改成功", "");
	}

	private static JSONObject shop(String uid) throws JSONException {
		if (!shops.containsKey(uid)) {
			shops.put(uid, new JSONObject().put("thumb", new JSONArray()).put("shenhe", new JSONArray()));
		}
		return shops.get(uid);
	}

	/** thumb: the pictures to keep, each an existing path of the account or a new picture (Base64); at most three. */
	private static JSONObject shopFace(Backend.Request r, String done) throws JSONException {
		if (Accounts.byId(r.get("id")) == null) {
			return Backend.fail("用户不存在");
		}
		JSONObject shop = shop(r.get("id"));
		JSONArray sent = r.body.optJSONArray("thumb"), kept = new JSONArray();
		if (sent == null || sent.length() > 3) {
			return Backend.fail("店面图片最多三张");
		}
		for (int i = 0; i < sent.length(); i++) {
			String thumb = sent.getString(i);
			boolean old = false;
			for (int j = 0; j < shop.getJSONArray("thumb").length(); j++) {
				old |= shop.getJSONArray("thumb").getString(j).equals(thumb);
			}
			String path = old ? thumb : upload(thumb, "shop");
			if (path == null) {
				return Backend.fail("图片格式错误");
			}
			kept.put(path);
		}
		shop.put("thumb", kept);
		shop.getJSONArray("shenhe").put(review("店面图片已更新,等待审核"));
		return Backend.ok(done, "");
	}

	private static JSONObject review(String content) throws JSONException {
		return new JSONObject().put("check_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()))
				.put("check_status", "待审核").put("check_content", content);
	}

	/** Stores an uploaded picture (Base64 of a PNG or JPEG) under a new path; null if it is none. */
	private static String upload(String base64, String kind) {
		byte[] bytes;
		try {
			bytes = Base64.getMimeDecoder().decode(base64);
		} catch (IllegalArgumentException e) {
			return null;
		}
		boolean png = bytes.length > 4 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
		boolean jpg = bytes.length > 2 && (bytes[0] & 0xff) == 0xFF && (bytes[1] & 0xff) == 0xD8;
		return png || jpg ? "/uploads/" + kind + "/" + next++ + (png ? ".png" : ".jpg") : null;
	}
}
