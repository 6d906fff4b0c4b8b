// Stand-in backend: registration (参展参会). The enroll page (banners, hall description), the hall
// list, exhibitor registrations (new, update, the account's own record with its review history)
// and visitor registrations with their meetings. A new registration also opens the account its
// phone and password log in to; each registration is stored under that account's id.
package stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class Enroll {
	/** Registrations by account id: exhibitors (u_type 2) and visitors (u_type 1). */
	static final Map<String, JSONObject> exhibitors = new HashMap<>();
	static final Map<String, JSONObject> visitors = new HashMap<>();
	/** The fields of an exhibitor's registration that the My tab's form (参展报名) loads. */
	static final String[] EXHIBITOR_FIELDS = { "country", "province", "czs_type", "name2", "sex", "tel3", "tel4", "fax",
			"email", "postal_code", "chinese_name2", "english_name", "job", "sp_address2", "sp_english_address", "website",
			"ex_hall", "ex_goods", "ex_number", "ex_area", "sp_license_code", "sp_type", "sp_property" };

	static void register() {
		Backend.route("app_hall_list", r -> Backend.ok("", seed().getJSONArray("halls")));
		Backend.route("app_baoming_info", r -> {
			JSONObject record = exhibitors.get(r.get("id")), account = Accounts.byId(r.get("id"));
			if (record == null && account != null && account.getString("u_type").equals("2")) {
				record = blankExhibitor(account);
			}
			JSONObject data = page(record);
			data.put("focus_list", seed().getJSONArray("focus_list"));
			return Backend.ok("", data);
		});
		Backend.route("app_per_baoming_info", r -> {
			JSONObject data = page(visitors.get(r.get("id")));
			for (String list : new String[] { "meeting_list", "company_list", "job_list" }) {
				data.put(list, seed().getJSONArray(list));
			}
			return Backend.ok("", data);
		});
		Backend.route("app_exhibitors_baoming", r -> save(r, exhibitors, "2", "tel3", "password1"));
		Backend.route("app_baoming_update", r -> save(r, exhibitors, "2", "tel3", "password1"));
		Backend.route("app_participants_baoming", r -> {
			Set<String> slots = new HashSet<>();
			JSONArray chosen = r.body.optJSONArray("meeting_list");
			for (int i = 0; chosen != null && i < chosen.length(); i++) {
				JSONObject meeting = Backend.byId(seed().getJSONArray("meeting_list"), chosen.getString(i));
				if (meeting == null) {
					return Backend.fail("会议不存在");
				}
				if (!slots.add(meeting.getString("conflict"))) {
					return Backend.fail("会议时间冲突,不能重复参加");
				}
			}
			return save(r, visitors, "1", "tel", "password");
		});
	}

	private static JSONObject seed() throws JSONException {
		return Backend.seed.getJSONObject("enroll");
	}

	/** The hall description, and for a stored registration the record and its review history. */
	private static JSONObject page(JSONObject record) throws JSONException {
		StringBuilder desc = new StringBuilder();
		JSONArray halls = seed().getJSONArray("halls");
		for (int i = 0; i < halls.length(); i++) {
			desc.append(i == 0 ? "" : "<br>").append(halls.getJSONObject(i).getString("ex_name"))
					.append(" ").append(halls.getJSONObject(i).getString("intro"));
		}
		JSONObject data = new JSONObject().put("desc", desc.toString());
		if (record != null) {
			data.put("baoming", record);
		}
		return data.put("shenhe", record == null ? new JSONArray() : record.getJSONArray("shenhe"));
	}

	/** An exhibitor account's registration before its first submit: its phone and company name. */
	private static JSONObject blankExhibitor(JSONObject account) throws JSONException {
		JSONObject record = new JSONObject().put("shenhe", new JSONArray()).put("thumb", new JSONArray());
		for (String field : EXHIBITOR_FIELDS) {
			record.put(field, "");
		}
		return record.put("czs_type", "独立参展商").put("sex", "男").put("sp_type", "请选择").put("sp_property", "请选择")
				.put("tel3", account.getString("tel1")).put("chinese_name2", account.getString("chinese_name1"));
	}

	/**
	 * Stores a registration. With an id it replaces the fields of that account's record (the
	 * account must exist); without one it opens an account of type {@code uType} for the phone and
	 * password given, which must not be registered yet. Pictures are kept as image paths.
	 */
	private static JSONObject save(Backend.Request r, Map<String, JSONObject> store, String uType, String telField,
			String pwdField) throws Exception {
		String id = r.get("id");
		JSONObject account;
		if (!id.isEmpty()) {
			account = Accounts.byId(id);
			if (account == null) {
				return Backend.fail("用户不存在");
			}
		} else {
			String tel = r.get(telField), password = r.get(pwdField);
			if (tel.isEmpty() || password.isEmpty()) {
				return Backend.fail("手机和密码不能为空");
			}
			if (Accounts.find(tel, uType) != null) {
				return Backend.fail("该手机号已注册");
			}
			String salt = md5(tel + System.nanoTime()).substring(1, 6);
			account = new JSONObject().put("id", String.valueOf(1001 + Accounts.accounts.size()))
					.put("username", tel).put("u_type", uType).put("tel1", tel)
					.put("nickname", "1".equals(uType) ? r.get("name") : "")
					.put("chinese_name1", "1".equals(uType) ? "" : r.get("chinese_name2"))
					.put("image", "").put("salt", salt).put("hash", md5(md5(password) + salt));
			Accounts.accounts.add(account);
			id = account.getString("id");
		}
		JSONObject record = store.get(id);
		boolean update = record != null;
		if (record == null) {
			record = store == exhibitors ? blankExhibitor(account) : new JSONObject().put("shenhe", new JSONArray()).put("thumb", new JSONArray());
			store.put(id, record);
		}
		for (Iterator<String> keys = r.body.keys(); keys.hasNext();) {
			String key = keys.next();
			if (!key.equals(pwdField) && !key.equals("thumb") && !key.equals("image")) {
				record.put(key, r.body.get(key));
			}
		}
		record.put("id", id);
		if (r.body.has("thumb")) {
			JSONArray paths = new JSONArray();
			for (int i = 0; i < r.body.getJSONArray("thumb").length(); i++) {
				paths.put("uploads/baoming/" + id + "_" + (i + 1) + ".jpg");
			}
			record.put("thumb", paths);
		}
		if (!r.get("image").isEmpty()) {
			record.put("image", "uploads/guest/" + id + ".jpg");
		}
		// A booth given by area has no booth number, and the other way round: stored as 0.
		for (String key : new String[] { "ex_number", "ex_area" }) {
			if (record.has(key) && record.getString(key).isEmpty()) {
				record.put(key, "0");
			}
		}
		record.getJSONArray("shenhe").put(new JSONObject()
				.put("check_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()))
				.put("check_status", "待审核").put("check_content", update ? "报名资料已修改" : "报名资料已提交"));
		return Backend.ok(update ? "修改成功" : "报名成功", "");
	}

	static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, digest));
	}
}
