// Stand-in backend: accounts. Register stores the salt (timeStamp) and the salted hash; login
// hands out the salt (app_login_code) and compares md5(md5(password)+salt); the SMS gateway only
// appends "phone code" lines to target/sms-outbox.txt.
package stub;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class Accounts {
	static final File OUTBOX = new File("target/sms-outbox.txt");
	static final List<JSONObject> accounts = new ArrayList<>();

	static void register() {
		Backend.route("app_register_chkcode", Accounts::sendCode);
		Backend.route("app_forget_chkcode", Accounts::sendCode);
		Backend.route("app_register", r -> {
			String type = r.get("UserType"), phone = r.get("CustomAccountTmp"), name = r.get("CInameTmp");
			if (find(phone, type) != null) {
				return Backend.fail("该手机号已注册");
			}
			if (find(name, type) != null) {
				return Backend.fail("用户名已存在");
			}
			JSONObject account = new JSONObject()
					.put("id", String.valueOf(1001 + accounts.size()))
					.put("username", name)
					.put("u_type", type)
					.put("tel1", phone)
					.put("nickname", "1".equals(type) ? name : "")
					.put("chinese_name1", "1".equals(type) ? "" : name)
					.put("image", "")
					.put("salt", r.get("timeStamp"))
					.put("hash", r.get("CIPwdTmp"));
			accounts.add(account);
			return Backend.ok("注册成功", "");
		});
		Backend.route("app_login_code", r -> {
			JSONObject account = find(r.get("CustomAccount1"), r.get("UserType"));
			return account == null ? Backend.fail("用户不存在") : Backend.ok("", account.getString("salt"));
		});
		Backend.route("app_login", r -> {
			JSONObject account = find(r.get("CustomAccount1"), r.get("UserType"));
			if (account == null) {
				return Backend.fail("用户不存在");
			}
			if (!account.getString("hash").equals(r.get("CustomPwd1"))) {
				return Backend.fail("密码错误");
			}
			JSONObject data = new JSONObject(account.toString());
			data.remove("salt");
			data.remove("hash");
			data.put("list", Backend.seed.getJSONObject("functions").getJSONArray(account.getString("u_type")));
			return Backend.ok("登录成功", data);
		});
		Backend.route("app_forget", r -> {
			JSONObject account = find(r.get("CustomAccountTmp"), r.get("UserType"));
			if (account == null) {
				return Backend.fail("用户不存在");
			}
			account.put("hash", r.get("CIPwdTmp"));
			return Backend.ok("密码修改成功", "");
		});
	}

	/** The account of this type whose phone or username is {@code name}. */
	static JSONObject find(String name, String type) throws JSONException {
		for (JSONObject account : accounts) {
			if (account.getString("u_type").equals(type)
					&& (account.getString("tel1").equals(name) || account.getString("username").equals(name))) {
				return account;
			}
		}
		return null;
	}

	static JSONObject byId(String id) throws JSONException {
		for (JSONObject account : accounts) {
			if (account.getString("id").equals(id)) {
				return account;
			}
		}
		return null;
	}

	private static JSONObject sendCode(Backend.Request r) throws IOException, JSONException {
		OUTBOX.getParentFile().mkdirs();
		try (FileWriter out = new FileWriter(OUTBOX, true)) {
			out.write(r.get("tel") + " " + r.get("chkcode") + "\n");
		}
		return Backend.ok("发送成功", "");
	}
}
