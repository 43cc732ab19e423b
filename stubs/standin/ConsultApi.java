/*
 * Part of the backend stand-in (see StandInServer): my consultations (online, phone, visit lists, call-back, rating, gifts, reward orders).
 * A phone consult is served in its booked slot (STARTTIME "yyyy-MM-dd HH:mm-HH:mm"); a private
 * doctor from STARTTIME (or the day it was bought) to ENDTIME (or a month later), as the private
 * doctor list shows it. Money is whole yuan (members.BALANCE).
 */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ConsultApi {

	private static final long DAY = 24L * 3600 * 1000;

	static void register(final StandInServer s) {
		final Store store = s.store;
		// the online tab holds the consults that are talked through in the chat
		s.route("consultonlinelist.do", req -> list(store, req, 10, 14, 15, 16, 17));
		s.route("consultphonelist.do", req -> list(store, req, 11));
		s.route("consulthomelist.do", req -> list(store, req, 13));

		// the doctor calls the member back; only while the consult is paid and in its period
		s.route("calldoctor.do", req -> {
			JSONObject consult = store.find("consults", "CONSULTID", req.get("consultid"));
			if (consult == null || !String.valueOf(consult.get("SELLERID")).equals(req.get("memberid"))) {
				return StandInServer.fail("咨询不存在");
			}
			long[] period = period(consult);
			long now = System.currentTimeMillis();
			if (!active(consult) || period == null || now < period[0] || now >= period[1]) {
				return StandInServer.fail("请在有效时间段拨打");
			}
			consult.put("NUMBERS", consult.getIntValue("NUMBERS") + 1);
			return StandInServer.ok("拨打成功");
		});
		s.route("getMyDoctorDetails.do", req -> {
			JSONObject consult = store.find("consults", "CONSULTID", req.get("consultId"));
			long[] period = consult == null ? null : period(consult);
			if (period == null) {
				return StandInServer.fail("咨询不存在");
			}
			SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
			Map<String, Object> map = new LinkedHashMap<>();
			map.put("SURPLUS", Math.max(0, (period[1] - System.currentTimeMillis() + DAY - 1) / DAY));
			map.put("CANLENGTH", consult.getIntValue("LENGTH"));
			map.put("PHONEDETAILS", consult.getIntValue("NUMBERS"));
			map.put("STARTTIME", day.format(new Date(period[0])));
			map.put("ENDTIME", day.format(new Date(period[1])));
			return map;
		});

		// one rating per consult, by its member, while it is paid; the consult then ends (3)
		s.route("doctorcomment.do", req -> {
			JSONObject consult = store.find("consults", "CONSULTID", req.get("consultid"));
			if (consult == null || !String.valueOf(consult.get("MEMBERID")).equals(req.get("memberid"))) {
				return StandInServer.fail("咨询不存在");
			}
			if (store.find("comments", "CONSULTID", consult.get("CONSULTID")) != null) {
				Map<String, Object> rated = StandInServer.fail("已经评价过了");
				rated.put("code", 2);
				return rated;
			}
			if (!active(consult)) {
				return StandInServer.fail("该咨询不能评价");
			}
			JSONObject comment = new JSONObject();
			comment.put("DOCTORID", consult.get("SELLERID"));
			comment.put("MEMBERID", consult.get("MEMBERID"));
			comment.put("COMMENTTYPE", req.getInt("commenttype", 1));
			comment.put("TYPEID", consult.get("TYPEID"));
			comment.put("CONTENT", req.get("content"));
			comment.put("COMMENTTIME", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			comment.put("CONSULTID", consult.get("CONSULTID"));
			store.table("comments").add(comment);
			CommonApi.setState(store, consult.get("CONSULTID"), 3);
			return StandInServer.ok("评价成功");
		});

		// a gift from the balance: signed like the app's MessageSign, paid with the pay password
		s.route("sendreward.do", req -> {
			JSONObject member = store.find("members", "MEMBERID", req.get("memberid"));
			JSONObject doctor = store.find("doctors", "MEMBERID", req.get("doctorid"));
			int money = req.getInt("money", 0);
			if (member == null || doctor == null || money <= 0) {
				return StandInServer.fail("参数错误");
			}
			if (!CommonApi.signed(req, "doctorid", "memberid", "money", "paypassword", "series")) {
				return StandInServer.fail("签名错误");
			}
			String payPassword = member.getString("PAYPASSWORD");
			if (payPassword == null || payPassword.isEmpty() || !payPassword.equals(req.get("paypassword"))) {
				return StandInServer.fail("支付密码错误");
			}
			if (member.getIntValue("BALANCE") < money) {
				return StandInServer.fail("余额不足");
			}
			member.put("BALANCE", member.getIntValue("BALANCE") - money);
			JSONObject reward = new JSONObject();
			reward.put("REWARDID", store.nextId());
			reward.put("MEMBERID", member.get("MEMBERID"));
			reward.put("DOCTORID", doctor.get("MEMBERID"));
			reward.put("MONEY", money);
			store.table("rewards").add(reward);
			return StandInServer.ok("送心意成功");
		});

		// a reward question: cancelled (a paid one refunded to the balance), or reset: the doctor
		// who took it lets it go to other doctors again
		s.route("cancelRewardOrder.do", req -> {
			JSONObject consult = reward(store, req.get("consultid"));
			int state = consult == null ? -1 : consult.getIntValue("STATE");
			if (consult == null || state != 0 && !active(consult)) {
				return StandInServer.fail("该订单不能取消");
			}
			if (state != 0) {
				JSONObject member = store.find("members", "MEMBERID", consult.get("MEMBERID"));
				member.put("BALANCE", member.getIntValue("BALANCE") + new BigDecimal(consult.getString("MONEY")).intValue());
			}
			CommonApi.setState(store, consult.get("CONSULTID"), 7);
			return StandInServer.ok("取消成功");
		});
		s.route("resetRewardOrder.do", req -> {
			JSONObject consult = reward(store, req.get("consultid"));
			if (consult == null || !active(consult) || consult.getIntValue("SELLERID") == 0) {
				return StandInServer.fail("该订单不能重置");
			}
			for (JSONObject row : Arrays.asList(consult, store.find("orders", "CONSULTID", consult.get("CONSULTID")))) {
				row.put("SELLERID", 0);
			}
			return StandInServer.ok("重置成功");
		});
	}

	/** A member's consults of the given types, newest first, with the doctor's name; `key` searches names and content. */
	private static List<Map<String, Object>> list(Store store, StandInServer.Req req, Integer... types) {
		String key = req.get("key") == null ? "" : req.get("key").trim();
		List<Map<String, Object>> rows = new ArrayList<>();
		for (JSONObject consult : store.where("consults", "MEMBERID", req.get("memberid"))) {
			if (!Arrays.asList(types).contains(consult.getIntValue("TYPEID"))) {
				continue;
			}
			Map<String, Object> row = new LinkedHashMap<>(consult);
			JSONObject doctor = store.find("doctors", "MEMBERID", consult.get("SELLERID"));
			row.put("MEMBERNAME", doctor == null ? "" : doctor.getString("MEMBERNAME"));
			row.putIfAbsent("NUMBERS", 0);
			row.putIfAbsent("LENGTH", 0);
			if ((row.get("MEMBERNAME") + "|" + row.get("PATIENTNAME") + "|" + row.get("CONTENT")).contains(key)) {
				rows.add(0, row);
			}
		}
		return Store.page(rows, req.getInt("page", 1), 10);
	}

	/** Paid and not yet ended: 1 paid, 2 delivered. */
	private static boolean active(JSONObject consult) {
		return consult.getIntValue("STATE") == 1 || consult.getIntValue("STATE") == 2;
	}

	/** [start, end) in ms: a phone consult's slot, a private doctor's days (to the end day's start); null for other types. */
	private static long[] period(JSONObject consult) {
		try {
			if (consult.getIntValue("TYPEID") == 11) {
				String slot = consult.getString("STARTTIME");
				SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				long start = f.parse(slot.substring(0, 16)).getTime();
				long end = f.parse(slot.substring(0, 11) + slot.substring(17)).getTime();
				return new long[] {start, end > start ? end : end + DAY};
			}
			if (consult.getIntValue("TYPEID") == 12) {
				SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
				Calendar c = Calendar.getInstance();
				c.setTime(f.parse(consult.containsKey("STARTTIME") ? consult.getString("STARTTIME") : consult.getString("CREATETIME")));
				long start = c.getTimeInMillis();
				c.add(Calendar.MONTH, 1);
				return new long[] {start, consult.containsKey("ENDTIME") ? f.parse(consult.getString("ENDTIME")).getTime() : c.getTimeInMillis()};
			}
		} catch (ParseException e) {
			return null;
		}
		return null;
	}

	private static JSONObject reward(Store store, String consultId) {
		JSONObject consult = store.find("consults", "CONSULTID", consultId);
		return consult != null && consult.getIntValue("TYPEID") == 17 ? consult : null;
	}

}
