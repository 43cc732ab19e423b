/*
 * Part of the backend stand-in (see StandInServer): what several areas share — file uploads
 * (savepicture.do, savepicturebyandroid.do, saveaudio.do), family members and their case
 * histories, the account balance, the doctor card (consultdoctor.do), and the consult and order
 * rows that purchases create and payments settle.
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class CommonApi {

	static void register(final StandInServer s) {
		final Store store = s.store;
		s.route("savepicture.do", req -> s.saveFile(req.files.get("picture")));
		s.route("saveaudio.do", req -> s.saveFile(req.files.get("audio")));
		// several pictures: their URLs joined by commas, the form the app sends back as "picture"
		s.route("savepicturebyandroid.do", req -> {
			List<String> urls = new ArrayList<>();
			for (StandInServer.Upload upload : req.files.values()) {
				urls.add(s.saveFile(upload));
			}
			return String.join(",", urls);
		});

		s.route("patientlist.do", req -> store.where("patients", "MEMBERID", req.get("memberid")));
		s.route("addpatient.do", req -> {
			JSONObject patient = new JSONObject();
			patient.put("PATIENTID", store.nextId());
			patient.put("MEMBERID", req.get("memberid"));
			putPatient(patient, req);
			store.table("patients").add(patient);
			return StandInServer.ok("添加成功");
		});
		s.route("modifypatient.do", req -> {
			JSONObject patient = store.find("patients", "PATIENTID", req.get("patientid"));
			if (patient == null) {
				return StandInServer.fail("就诊人不存在");
			}
			putPatient(patient, req);
			return StandInServer.ok("修改成功");
		});
		s.route("deletepatient.do", req -> {
			JSONObject patient = store.find("patients", "PATIENTID", req.get("patientid"));
			if (patient == null) {
				return StandInServer.fail("就诊人不存在");
			}
			store.table("patients").remove(patient);
			store.table("histories").removeIf(h -> patient.get("PATIENTID").equals(h.get("PATIENTID")));
			return StandInServer.ok("删除成功");
		});

		s.route("historylist.do", req -> store.where("histories", "PATIENTID", req.get("patientid")));
		s.route("historydetails.do", req -> {
			JSONObject history = store.find("histories", "HISTORYID", req.get("historyid"));
			return history == null ? StandInServer.fail("病历不存在") : withAnnexes(store, history);
		});
		s.route("showhistorylist.do", req -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (String id : String.valueOf(req.get("historyid")).split(",")) {
				JSONObject history = store.find("histories", "HISTORYID", id.trim());
				if (history != null) {
					rows.add(withAnnexes(store, history));
				}
			}
			return rows;
		});
		s.route("addhistory.do", req -> {
			if (store.find("patients", "PATIENTID", req.get("patientid")) == null) {
				return StandInServer.fail("就诊人不存在");
			}
			JSONObject history = new JSONObject();
			history.put("HISTORYID", store.nextId());
			history.put("PATIENTID", Integer.valueOf(req.get("patientid")));
			putHistory(history, req);
			store.table("histories").add(history);
			return StandInServer.ok("添加成功");
		});
		s.route("modifyhistory.do", req -> {
			JSONObject history = store.find("histories", "HISTORYID", req.get("historyid"));
			if (history == null) {
				return StandInServer.fail("病历不存在");
			}
			putHistory(history, req);
			return StandInServer.ok("修改成功");
		});
		s.route("deletehistory.do", req -> store.table("histories").removeIf(h -> String.valueOf(h.get("HISTORYID")).equals(req.get("historyid")))
				? StandInServer.ok("删除成功") : StandInServer.fail("病历不存在"));

		s.route("accountbalance.do", req -> {
			JSONObject member = store.find("members", "MEMBERID", req.get("memberid"));
			if (member == null) {
				return new JSONArray();
			}
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("BALANCE", String.valueOf(member.getIntValue("BALANCE")));
			row.put("AVAILABLE", String.valueOf(member.getIntValue("BALANCE")));
			List<Object> rows = new ArrayList<>();
			rows.add(row);
			return rows;
		});
		s.route("consultdoctor.do", req -> {
			JSONObject doctor = store.find("doctors", "MEMBERID", req.get("memberid"));
			return doctor == null ? StandInServer.fail("医生不存在") : doctorCard(store, doctor);
		});
	}

	private static void putPatient(JSONObject patient, StandInServer.Req req) {
		patient.put("PATIENTNAME", req.get("patientname"));
		patient.put("SEX", req.get("sex"));
		patient.put("BIRTHDAY", req.get("birthday"));
		patient.put("RELATION", req.get("relation"));
	}

	private static void putHistory(JSONObject history, StandInServer.Req req) {
		for (String key : new String[] {"illtime", "hospital", "symptom", "details", "conclusion", "treatment", "advice", "picture", "audio"}) {
			if (req.get(key) != null) {
				history.put(key.toUpperCase(), req.get(key));
			}
		}
	}

	/** A case history with its patient's name and its pictures (1) and voice clip (0) as annexList. */
	static Map<String, Object> withAnnexes(Store store, JSONObject history) {
		Map<String, Object> row = new LinkedHashMap<>(history);
		JSONObject patient = store.find("patients", "PATIENTID", history.get("PATIENTID"));
		row.put("PATIENTNAME", patient == null ? "" : patient.getString("PATIENTNAME"));
		List<Map<String, Object>> annexes = new ArrayList<>();
		addAnnexes(annexes, history.getString("AUDIO"), 0);
		addAnnexes(annexes, history.getString("PICTURE"), 1);
		row.put("annexList", annexes);
		return row;
	}

	private static void addAnnexes(List<Map<String, Object>> annexes, String urls, int type) {
		if (urls == null) {
			return;
		}
		for (String url : urls.split(",")) {
			if (url.startsWith("http")) {
				Map<String, Object> annex = new LinkedHashMap<>();
				annex.put("annexType", type);
				annex.put("annexUrl", url);
				annexes.add(annex);
			}
		}
	}

	/** The doctor card: the doctor's row, the hospital's name, and counts of fans, good ratings and comments. */
	static Map<String, Object> doctorCard(Store store, JSONObject doctor) {
		Map<String, Object> card = new LinkedHashMap<>(doctor);
		JSONObject hospital = store.find("hospitals", "MEMBERID", doctor.get("HOSPITALID"));
		card.put("HOSPITAL", hospital == null ? "" : hospital.getString("MEMBERNAME"));
		List<JSONObject> comments = store.where("comments", "DOCTORID", doctor.get("MEMBERID"));
		int good = 0;
		for (JSONObject comment : comments) {
			if (comment.getIntValue("COMMENTTYPE") == 1) {
				good++;
			}
		}
		card.put("FANS", store.where("follows", "DOCTORID", doctor.get("MEMBERID")).size());
		card.put("GOOD", good);
		card.put("comment", comments.size());
		return card;
	}

	/** Sets a consultation and its order to a state (both tables keep STATE in step). */
	static void setState(Store store, Object consultId, int state) {
		for (String table : new String[] {"consults", "orders"}) {
			JSONObject row = store.find(table, "CONSULTID", consultId);
			if (row != null) {
				row.put("STATE", state);
			}
		}
	}

	/** The date (yyyy-MM-dd) so many days from today. */
	static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** A list filter: empty matches everything, else the value as text. */
	static boolean matches(String filter, Object value) {
		return filter == null || filter.isEmpty() || filter.equals(String.valueOf(value));
	}

	/** The app's sign (util/MessageSign) over the named fields, joined in that order. */
	static boolean signed(StandInServer.Req req, String... fields) {
		StringBuilder message = new StringBuilder();
		for (String field : fields) {
			message.append(req.get(field));
		}
		try {
			int cut = (int) (Long.parseLong(req.get("series")) % message.length());
			return md5(message.substring(0, cut) + "YOUR_SIGN_KEY" + message.substring(cut)).equals(req.get("sign"));
		} catch (NumberFormatException e) {
			return false;
		}
	}

	static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A new consultation and its unpaid order (tables "consults" and "orders"); the consult row
	 * gets CONSULTID, ORDERSID, MEMBERID, SELLERID, TYPEID, STATE 0, MONEY, CREATETIME, the order
	 * row ORDERID, CONSULTID, MEMBERID, SELLERID, TYPEID, STATE 0, MONEY, ORDERNUMBER, ORDERNAME,
	 * ORDERTIME. The caller adds the type's own fields to the returned consult row.
	 */
	static JSONObject newConsult(Store store, Object memberId, Object doctorId, int typeId, String money, String name) {
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		JSONObject order = new JSONObject();
		order.put("ORDERID", store.nextId());
		JSONObject consult = new JSONObject();
		consult.put("CONSULTID", store.nextId());
		consult.put("ORDERSID", order.get("ORDERID"));
		for (JSONObject row : new JSONObject[] {consult, order}) {
			row.put("MEMBERID", Integer.valueOf(String.valueOf(memberId)));
			row.put("SELLERID", doctorId == null ? 0 : Integer.valueOf(String.valueOf(doctorId)));
			row.put("TYPEID", typeId);
			row.put("STATE", 0);
			row.put("MONEY", money);
		}
		consult.put("CREATETIME", now);
		order.put("CONSULTID", consult.get("CONSULTID"));
		order.put("ORDERNUMBER", "KMT" + order.get("ORDERID"));
		order.put("ORDERNAME", name);
		order.put("ORDERTIME", now);
		store.table("consults").add(consult);
		store.table("orders").add(order);
		return consult;
	}
}
