/*
 * Part of the backend stand-in (see StandInServer): the start and account endpoints of the
 * user server (log in with the version check, validation codes, sign-up, password reset, the
 * department and specialty lists) and the update package that DOWNLOADURL names.
 */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

class AccountApi {

	private static final Random RANDOM = new Random();

	static void register(final StandInServer s) {
		final Store store = s.store;
		// the update package: a placeholder file standing for the next version's apk
		store.files.put("update.apk", "update package".getBytes(StandardCharsets.UTF_8));
		s.route("versionlogin.do", req -> {
			JSONObject member = login(store, req);
			if (member == null) {
				return StandInServer.fail("手机号或密码错误");
			}
			Map<String, Object> map = memberMap(member);
			JSONObject version = store.table("version").get(0);
			map.put("VERSIONNAME", version.get("VERSIONNAME"));
			map.put("UPDATEFLAG", version.get("UPDATEFLAG"));
			map.put("DOWNLOADURL", s.base + version.getString("DOWNLOADURL"));
			return StandInServer.ok(map);
		});
		s.route("memberlogin.do", req -> {
			JSONObject member = login(store, req);
			return member == null ? StandInServer.fail("手机号或密码错误") : StandInServer.ok(memberMap(member));
		});
		s.route("checkVersion.do", req -> {
			Map<String, Object> map = new LinkedHashMap<>(store.table("version").get(0));
			map.put("DOWNLOADURL", s.base + map.get("DOWNLOADURL"));
			return map;
		});
		s.route("getvalidatecode.do", req -> {
			String phone = req.get("phone");
			String type = req.get("type");
			boolean known = store.find("members", "MOBILE", phone) != null;
			if (phone == null || !phone.matches("1\\d{10}")) {
				return StandInServer.fail("手机号码不正确");
			}
			// 1 sign-up needs a new phone (4, a new phone number, too); 2 and 3 an account's own
			if (("1".equals(type) || "4".equals(type)) == known) {
				return StandInServer.fail(known ? "该手机号已注册" : "该手机号未注册");
			}
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			store.table("codes").removeIf(c -> phone.equals(c.get("PHONE")) && type.equals(c.get("TYPE")));
			JSONObject row = new JSONObject();
			row.put("PHONE", phone);
			row.put("TYPE", type);
			row.put("CODE", code);
			store.table("codes").add(row);
			System.out.println("sms to " + phone + ": " + code); // the text message the member reads
			return StandInServer.ok(code);
		});
		s.route("memberregister.do", req -> {
			String phone = req.get("mobile");
			if (store.find("members", "MOBILE", phone) != null) {
				return StandInServer.fail("该手机号已注册");
			}
			if (!codeIssued(store, phone, "1")) {
				return StandInServer.fail("验证码错误");
			}
			String password = req.get("password");
			if (password == null || password.length() < 6) {
				return StandInServer.fail("密码不能少于6位");
			}
			JSONObject member = new JSONObject();
			member.put("MEMBERID", store.nextId());
			member.put("MOBILE", phone);
			member.put("PASSWORD", password);
			member.put("MEMBERNAME", req.get("nickname"));
			member.put("INVITEMOBILE", req.get("inviteMobile"));
			member.put("PHOTOURL", "");
			member.put("SWICH", "1,1");
			member.put("PAYPASSWORD", null);
			member.put("BALANCE", 0);
			store.table("members").add(member);
			return StandInServer.ok("注册成功");
		});
		s.route("resetpassword.do", req -> {
			JSONObject member = store.find("members", "MOBILE", req.get("mobile"));
			if (member == null) {
				return StandInServer.fail("该手机号未注册");
			}
			if (!codeIssued(store, req.get("mobile"), "2")) {
				return StandInServer.fail("验证码错误");
			}
			member.put("PASSWORD", req.get("password"));
			return StandInServer.ok("密码已重置");
		});
		s.route("departmentlist.do", req -> store.table("departments"));
		s.route("specialtylist.do", req -> store.table("specialties"));
	}

	/** The member whose mobile and password match the request, or null. */
	static JSONObject login(Store store, StandInServer.Req req) {
		JSONObject member = store.find("members", "MOBILE", req.get("mobile"));
		return member != null && member.getString("PASSWORD").equals(req.get("password")) ? member : null;
	}

	/** Takes (uses up) the code issued to a phone for a type; false when none was issued. */
	static boolean codeIssued(Store store, String phone, String type) {
		return store.table("codes").removeIf(c -> c.getString("PHONE").equals(phone) && type.equals(c.get("TYPE")));
	}

	/** The member's fields that the app keeps after logging in. */
	static Map<String, Object> memberMap(JSONObject member) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (String key : new String[] {"MEMBERID", "MEMBERNAME", "PHOTOURL", "SWICH", "PAYPASSWORD"}) {
			map.put(key, member.get(key));
		}
		return map;
	}
}
