/*
 * Part of the backend stand-in (see StandInServer): the home page endpoints (free clinic, free and paid questions, my doctors and hospitals).
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class HomeApi {

	static void register(final StandInServer s) {
		final Store store = s.store;

		// topic clinics: DOCTOR = how many doctors take part, ACCEPT = questions taken so far
		s.route("topicslist.do", req -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (JSONObject topic : Store.page(store.table("topics"), req.getInt("page", 1), 10)) {
				Map<String, Object> row = new LinkedHashMap<>(topic);
				row.remove("DOCTORS");
				row.put("STARTTIME", CommonApi.day(0));
				row.put("ENDTIME", CommonApi.day(topic.getIntValue("DAYS")));
				row.put("DOCTOR", topic.getJSONArray("DOCTORS").size());
				row.put("ACCEPT", store.where("consults", "TOPICSID", topic.get("TOPICSID")).size());
				rows.add(row);
			}
			return rows;
		});
		// a topic's doctors; each may take the topic's "limit" questions (chance = limit - ACCEPT)
		s.route("topicsdoctorlist.do", req -> {
			JSONObject topic = store.find("topics", "TOPICSID", req.get("topicsid"));
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Object id : topic == null ? new ArrayList<>() : topic.getJSONArray("DOCTORS")) {
				Map<String, Object> card = CommonApi.doctorCard(store, store.find("doctors", "MEMBERID", id));
				card.put("ACCEPT", topicQuestions(store, topic.get("TOPICSID"), id));
				rows.add(card);
			}
			return Store.page(rows, req.getInt("page", 1), 10);
		});
		// expert clinics (table clinicDoctors): ACCEPT = questions a doctor takes, current = taken so far
		s.route("clinicdoctorlist.do", req -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (JSONObject clinic : store.table("clinicDoctors")) {
				JSONObject doctor = store.find("doctors", "MEMBERID", clinic.get("DOCTORID"));
				if (CommonApi.matches(req.get("department"), doctor.get("DEPARTMENT")) && CommonApi.matches(req.get("specialty"), doctor.get("SPECIALTY"))
						&& CommonApi.matches(req.get("grade"), doctor.get("GRADE"))) {
					Map<String, Object> card = CommonApi.doctorCard(store, doctor);
					card.put("ACCEPT", clinic.get("ACCEPT"));
					card.put("current", expertQuestions(store, doctor.get("MEMBERID")));
					rows.add(card);
				}
			}
			return Store.page(rows, req.getInt("page", 1), 10);
		});
		// a free clinic question (14 topic, 15 expert) uses up one of the doctor's chances
		s.route("clinicquestion.do", req -> {
			int type = req.getInt("consulttype", 0);
			Object doctorId = req.get("doctorid");
			if (type == 14) {
				JSONObject topic = store.find("topics", "TOPICSID", req.get("topicsid"));
				if (topic == null || !topic.getJSONArray("DOCTORS").contains(Integer.valueOf(req.get("doctorid")))) {
					return StandInServer.fail("该医生未参加本次义诊");
				}
				if (topicQuestions(store, topic.get("TOPICSID"), doctorId) >= topic.getIntValue("limit")) {
					return StandInServer.fail("该医生本次义诊的机会已用完");
				}
			} else if (type == 15) {
				JSONObject clinic = store.find("clinicDoctors", "DOCTORID", doctorId);
				if (clinic == null) {
					return StandInServer.fail("该医生未开设义诊");
				}
				if (expertQuestions(store, doctorId) >= clinic.getIntValue("ACCEPT")) {
					return StandInServer.fail("该医生的义诊机会已用完");
				}
			} else {
				return StandInServer.fail("义诊类型不正确");
			}
			JSONObject consult = question(store, req, doctorId, type, "0", req.get("title"));
			if (consult == null) {
				return StandInServer.fail("就诊人不存在");
			}
			if (type == 14) {
				consult.put("TOPICSID", Integer.valueOf(req.get("topicsid")));
			}
			free(store, consult);
			return StandInServer.ok(consult.getString("CONSULTID"));
		});
		s.route("addfreequestion.do", req -> {
			JSONObject consult = question(store, req, null, 16, "0", "免费咨询");
			if (consult == null) {
				return StandInServer.fail("就诊人不存在");
			}
			free(store, consult);
			return StandInServer.ok("提交成功");
		});
		// a paid question: an unpaid consult and order, paid on the payment screen
		s.route("publishRewardOrder.do", req -> {
			if (req.get("money") == null || !req.get("money").matches("[1-9]\\d*")) {
				return StandInServer.fail("请输入有效的整数金额");
			}
			JSONObject consult = question(store, req, null, 17, req.get("money"), "悬赏咨询");
			if (consult == null) {
				return StandInServer.fail("就诊人不存在");
			}
			Map<String, Object> ids = new LinkedHashMap<>();
			ids.put("consultId", consult.get("CONSULTID"));
			ids.put("ordersId", consult.get("ORDERSID"));
			return StandInServer.ok(JSON.toJSONString(ids));
		});

		// my private doctors: the member's private-doctor consults once paid (a month from the purchase)
		s.route("consultdoctorlist.do", req -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (JSONObject consult : store.where("consults", "MEMBERID", req.get("memberid"))) {
				int state = consult.getIntValue("STATE");
				if (consult.getIntValue("TYPEID") != 12 || state == 0 || state == 7) {
					continue;
				}
				Map<String, Object> row = CommonApi.doctorCard(store, store.find("doctors", "MEMBERID", consult.get("SELLERID")));
				for (String key : new String[] {"SELLERID", "CONSULTID", "STATE"}) {
					row.put(key, consult.get(key));
				}
				row.put("PATIENTID", consult.containsKey("PATIENTID") ? consult.get("PATIENTID") : "");
				row.put("PATIENTNAME", consult.containsKey("PATIENTNAME") ? consult.get("PATIENTNAME") : "");
				String start = consult.containsKey("STARTTIME") ? consult.getString("STARTTIME") : consult.getString("CREATETIME").substring(0, 10);
				row.put("STARTTIME", start);
				row.put("ENDTIME", consult.containsKey("ENDTIME") ? consult.getString("ENDTIME") : monthAfter(start));
				rows.add(row);
			}
			return Store.page(rows, req.getInt("page", 1), 10);
		});
		s.route("myattentiondoctorlist.do", req -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (JSONObject follow : store.where("follows", "MEMBERID", req.get("memberid"))) {
				Map<String, Object> row = CommonApi.doctorCard(store, store.find("doctors", "MEMBERID", follow.get("DOCTORID")));
				row.put("DOCTORID", follow.get("DOCTORID"));
				rows.add(row);
			}
			return Store.page(rows, req.getInt("page", 1), 10);
		});
		// the invite is the doctor's id, the last part of the doctor's QR code "...-kmt-<id>"
		s.route("addattentiondoctorByInvite.do", req -> {
			JSONObject doctor = store.find("doctors", "MEMBERID", req.get("invite"));
			if (doctor == null) {
				return StandInServer.fail("邀请码无效");
			}
			for (JSONObject follow : store.where("follows", "MEMBERID", req.get("memberid"))) {
				if (doctor.get("MEMBERID").equals(follow.get("DOCTORID"))) {
					return StandInServer.fail("您已关注该医生");
				}
			}
			JSONObject follow = new JSONObject();
			follow.put("MEMBERID", Integer.valueOf(req.get("memberid")));
			follow.put("DOCTORID", doctor.get("MEMBERID"));
			follow.put("RECORDID", store.nextId());
			store.table("follows").add(follow);
			return StandInServer.ok("关注成功");
		});
		// saved hospitals (table hospitalFollows: MEMBERID, HOSPITALID, RECORDID)
		s.route("attentionHospitalList.do", req -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (JSONObject follow : store.where("hospitalFollows", "MEMBERID", req.get("memberid"))) {
				JSONObject hospital = store.find("hospitals", "MEMBERID", follow.get("HOSPITALID"));
				Map<String, Object> row = new LinkedHashMap<>();
				row.put("HOSPITAL", hospital);
				rows.add(row);
			}
			return Store.page(rows, req.getInt("page", 1), 10);
		});
	}

	/** A new consult of the member's patient with the form's fields, or null when the patient is not the member's. */
	private static JSONObject question(Store store, StandInServer.Req req, Object doctorId, int type, String money, String name) {
		JSONObject patient = store.find("patients", "PATIENTID", req.get("patientid"));
		if (patient == null || !String.valueOf(patient.get("MEMBERID")).equals(req.get("memberid"))) {
			return null;
		}
		JSONObject consult = CommonApi.newConsult(store, req.get("memberid"), doctorId, type, money, name);
		consult.put("PATIENTID", patient.get("PATIENTID"));
		consult.put("PATIENTNAME", patient.get("PATIENTNAME"));
		consult.put("SEX", patient.get("SEX"));
		consult.put("CONTENT", req.get("content"));
		consult.put("HISTORYID", req.get("historyid"));
		consult.put("PICTURE", req.get("picture"));
		if (req.get("departmentid") != null) {
			consult.put("DEPARTMENTID", req.getInt("departmentid", -1));
		}
		return consult;
	}

	/** A free question needs no payment: the consult and its order are active at once. */
	private static void free(Store store, JSONObject consult) {
		consult.put("STATE", 1);
		store.find("orders", "ORDERID", consult.get("ORDERSID")).put("STATE", 1);
	}

	private static int topicQuestions(Store store, Object topicId, Object doctorId) {
		int n = 0;
		for (JSONObject consult : store.where("consults", "TOPICSID", topicId)) {
			n += String.valueOf(doctorId).equals(consult.getString("SELLERID")) ? 1 : 0;
		}
		return n;
	}

	private static int expertQuestions(Store store, Object doctorId) {
		int n = 0;
		for (JSONObject consult : store.where("consults", "SELLERID", doctorId)) {
			n += consult.getIntValue("TYPEID") == 15 ? 1 : 0;
		}
		return n;
	}
	private static String monthAfter(String date) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		c.setTime(format.parse(date));
		c.add(Calendar.MONTH, 1);
		return format.format(c.getTime());
	}
}
