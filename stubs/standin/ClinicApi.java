/*
 * Part of the backend stand-in (see StandInServer): the online-clinic endpoints (doctors, hospitals, buying consultations).
 */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ClinicApi {

	static final int PAGE = 10;
	/** Phone hours are bought for the next 7 days; hour code h is the hour starting at 5+h o'clock. */
	static final int PHONE_DAYS = 7;

	static void register(final StandInServer s) {
		final Store store = s.store;

		// a city's districts; cityName comes without 市 (also accepted with it)
		s.route("areaListByCity.do", req -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject city : citiesNamed(store, req.get("cityName"))) {
				rows.addAll(store.where("areas", "CITYID", city.get("CITYID")));
			}
			return rows;
		});
		// hospitals of a city (field city, a name with or without 市) or of a district (field area, an AREAID)
		s.route("listHospitalService.do", req -> {
			List<JSONObject> rows = new ArrayList<>();
			if (req.get("area") != null) {
				rows.addAll(store.where("hospitals", "AREAID", req.get("area")));
			} else {
				for (JSONObject city : citiesNamed(store, req.get("city"))) {
					for (JSONObject area : store.where("areas", "CITYID", city.get("CITYID"))) {
						rows.addAll(store.where("hospitals", "AREAID", area.get("AREAID")));
					}
				}
			}
			return Store.page(rows, req.getInt("page", 1), PAGE);
		});
		s.route("hospitalDetails.do", req -> {
			JSONObject hospital = store.find("hospitals", "MEMBERID", req.get("hospitalid"));
			return hospital == null ? StandInServer.fail("医院不存在") : hospital;
		});
		s.route("inlineDoctorList.do", req -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (JSONObject doctor : store.where("doctors", "HOSPITALID", req.get("hospitalid"))) {
				rows.add(CommonApi.doctorCard(store, doctor));
			}
			return Store.page(rows, req.getInt("page", 1), PAGE);
		});

		// saved hospitals (table hospitalFollows: RECORDID, MEMBERID, HOSPITALID); a saved one answers its row, else an empty body
		s.route("findIsAttentionHospital.do", req -> {
			JSONObject saved = savedHospital(store, req);
			return saved == null ? "" : saved;
		});
		s.route("attentionHospital.do", req -> {
			if (store.find("hospitals", "MEMBERID", req.get("hospitalid")) == null) {
				return StandInServer.fail("医院不存在");
			}
			if (savedHospital(store, req) != null) {
				return StandInServer.fail("您已收藏过该医院");
			}
			JSONObject row = new JSONObject();
			row.put("RECORDID", store.nextId());
			row.put("MEMBERID", Integer.valueOf(req.get("memberid")));
			row.put("HOSPITALID", Integer.valueOf(req.get("hospitalid")));
			store.table("hospitalFollows").add(row);
			return StandInServer.ok("收藏成功");
		});
		s.route("cancelAttentionHospital.do", req -> store.table("hospitalFollows").remove(savedHospital(store, req))
				? StandInServer.ok("取消成功") : StandInServer.fail("您未收藏该医院"));

		// doctors: filters by department id, specialty text, hospital grade code and a name (of the doctor or the hospital)
		s.route("findconsultdoctorlist.do", req -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			String name = req.get("name");
			for (JSONObject doctor : store.table("doctors")) {
				Map<String, Object> card = CommonApi.doctorCard(store, doctor);
				if (CommonApi.matches(req.get("department"), doctor.get("DEPARTMENT")) && CommonApi.matches(req.get("specialty"), doctor.get("SPECIALTY"))
						&& CommonApi.matches(req.get("grade"), doctor.get("GRADE")) && (name == null || name.isEmpty()
						|| doctor.getString("MEMBERNAME").contains(name) || String.valueOf(card.get("HOSPITAL")).contains(name))) {
					rows.add(card);
				}
			}
			return Store.page(rows, req.getInt("page", 1), PAGE);
		});
		// followed doctors (table follows): {"RECORDID":id}, or the body null when not followed
		s.route("followdoctor.do", req -> {
			JSONObject follow = follow(store, req);
			return follow == null ? "null" : follow;
		});
		s.route("addattentiondoctor.do", req -> {
			if (store.find("doctors", "MEMBERID", req.get("doctorid")) == null) {
				return StandInServer.fail("医生不存在");
			}
			if (follow(store, req) != null) {
				return StandInServer.fail("您已关注该医生");
			}
			JSONObject row = new JSONObject();
			row.put("RECORDID", store.nextId());
			row.put("MEMBERID", Integer.valueOf(req.get("memberid")));
			row.put("DOCTORID", Integer.valueOf(req.get("doctorid")));
			store.table("follows").add(row);
			return StandInServer.ok("关注成功");
		});
		s.route("cancelattentiondoctor.do", req -> store.table("follows").remove(follow(store, req))
				? StandInServer.ok("取消成功") : StandInServer.fail("您未关注该医生"));
		// a doctor's comments, newest first, with the commenter's phone
		s.route("doctorcommentlist.do", req -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (JSONObject comment : store.where("comments", "DOCTORID", req.get("memberid"))) {
				Map<String, Object> row = new LinkedHashMap<>(comment);
				JSONObject member = store.find("members", "MEMBERID", comment.get("MEMBERID"));
				row.put("MOBILE", member == null ? "" : member.getString("MOBILE"));
				rows.add(0, row);
			}
			return Store.page(rows, req.getInt("page", 1), PAGE);
		});

		// a phone doctor's next days: each day's PHONEHOURS codes that no live phone consult has taken
		s.route("servicephonelist.do", req -> {
			JSONObject doctor = store.find("doctors", "MEMBERID", req.get("memberid"));
			List<Map<String, Object>> days = new ArrayList<>();
			for (int i = 0; i < PHONE_DAYS; i++) {
				String day = CommonApi.day(i);
				List<String> free = new ArrayList<>();
				if (doctor != null && offers(doctor, 1)) {
					for (String code : doctor.getString("PHONEHOURS").split(",")) {
						if (!code.trim().isEmpty() && !phoneHourTaken(store, doctor, startTime(day, Integer.parseInt(code.trim())))) {
							free.add(code.trim());
						}
					}
				}
				Map<String, Object> row = new LinkedHashMap<>();
				row.put("toDay", day);
				row.put("HOURSLIST", String.join(",", free));
				days.add(row);
			}
			return days;
		});
		// time "yyyy-MM-dd H:00-H:00": an hour that the doctor offers on one of the next days and nobody has taken
		s.route("consultphoneorder.do", req -> {
			JSONObject doctor = doctorOffering(store, req, 1);
			Matcher m = Pattern.compile("(\\d{4}-\\d{2}-\\d{2}) (\\d{1,2}):00-\\d{1,2}:00").matcher(String.valueOf(req.get("time")).trim());
			if (doctor == null || !m.matches()) {
				return StandInServer.fail(doctor == null ? "医生未提供该服务" : "请选择时间段");
			}
			int code = Integer.parseInt(m.group(2)) - 5;
			String start = startTime(m.group(1), code);
			boolean offered = false;
			for (int i = 0; i < PHONE_DAYS; i++) {
				offered |= CommonApi.day(i).equals(m.group(1));
			}
			if (!offered || !Arrays.asList(doctor.getString("PHONEHOURS").split(",")).contains(String.valueOf(code))) {
				return StandInServer.fail("医生该时段不提供电话咨询");
			}
			if (phoneHourTaken(store, doctor, start)) {
				return StandInServer.fail("该时段已被预约,请选择其他时段");
			}
			JSONObject consult = newConsult(store, req, doctor, 11);
			consult.put("STARTTIME", start);
			consult.put("MOBILE", req.get("mobile"));
			Map<String, Object> message = new LinkedHashMap<>();
			message.put("consultId", consult.get("CONSULTID"));
			return StandInServer.ok(message);
		});
		s.route("consultonlineorder.do", req -> {
			JSONObject doctor = doctorOffering(store, req, 0);
			if (doctor == null) {
				return StandInServer.fail("医生未提供该服务");
			}
			JSONObject consult = newConsult(store, req, doctor, 10);
			putPatient(store, consult, req.get("patientId"));
			consult.put("CONTENT", req.get("patientDescription"));
			consult.put("HISTORYID", req.get("caseHistory"));
			return reply(consult);
		});
		s.route("consultdoctororder.do", req -> {
			JSONObject doctor = doctorOffering(store, req, 2);
			return doctor == null ? StandInServer.fail("医生未提供该服务") : reply(newConsult(store, req, doctor, 12));
		});
		// a home visit waits for the doctor's confirmation (CHECKSTATE 0) before it can be paid
		s.route("consulthomeororder.do", req -> {
			JSONObject doctor = doctorOffering(store, req, 3);
			if (doctor == null) {
				return StandInServer.fail("医生未提供该服务");
			}
			JSONObject consult = newConsult(store, req, doctor, 13);
			putPatient(store, consult, req.get("patientid"));
			consult.put("LINKER", req.get("linker"));
			consult.put("PHONE", req.get("phone"));
			consult.put("ADDRESS", req.get("address"));
			consult.put("CONTENT", req.get("depict"));
			consult.put("HISTORYID", "-1".equals(req.get("historyid")) ? null : req.get("historyid"));
			consult.put("PICTURE", req.get("picture"));
			consult.put("CHECKSTATE", 0);
			return reply(consult);
		});
		// the patient, description and pictures of a bought consultation
		s.route("updateConsultPatient.do", req -> {
			JSONObject consult = store.find("consults", "CONSULTID", req.get("consultid"));
			if (consult == null) {
				return StandInServer.fail("咨询不存在");
			}
			if (!putPatient(store, consult, req.get("patientid"))) {
				return StandInServer.fail("就诊人不存在");
			}
			if (req.get("content") != null) {
				consult.put("CONTENT", req.get("content"));
			}
			if (req.get("picture") != null && !req.get("picture").isEmpty()) {
				consult.put("PICTURE", req.get("picture"));
			}
			if (req.get("historyid") != null && !req.get("historyid").isEmpty()) {
				consult.put("HISTORYID", req.get("historyid"));
			}
			return StandInServer.ok("提交成功");
		});
	}

	private static List<JSONObject> citiesNamed(Store store, String name) {
		List<JSONObject> found = new ArrayList<>();
		String wanted = String.valueOf(name).replace("市", "").trim();
		for (JSONObject city : store.table("cities")) {
			if (city.getString("CITYNAME").replace("市", "").equals(wanted)) {
				found.add(city);
			}
		}
		return found;
	}

	private static JSONObject savedHospital(Store store, StandInServer.Req req) {
		for (JSONObject row : store.where("hospitalFollows", "MEMBERID", req.get("memberid"))) {
			if (String.valueOf(row.get("HOSPITALID")).equals(req.get("hospitalid"))) {
				return row;
			}
		}
		return null;
	}

	private static JSONObject follow(Store store, StandInServer.Req req) {
		for (JSONObject row : store.where("follows", "MEMBERID", req.get("memberid"))) {
			if (String.valueOf(row.get("DOCTORID")).equals(req.get("doctorid"))) {
				return row;
			}
		}
		return null;
	}

	/** Whether the doctor offers service i (0 online, 1 phone, 2 private, 3 visit): a flag other than 0 and a price. */
	private static boolean offers(JSONObject doctor, int i) {
		String[] flags = (doctor.getString("SERVICE") + ",,,,").split(",", -1);
		return !flags[i].isEmpty() && !"0".equals(flags[i]) && !price(doctor, i).isEmpty();
	}

	private static String price(JSONObject doctor, int i) {
		return (doctor.getString("PRICE") + ",,,,").split(",", -1)[i].trim();
	}

	/** The doctor of the order, if it exists and offers service i, and the buyer is a member. */
	private static JSONObject doctorOffering(Store store, StandInServer.Req req, int i) {
		JSONObject doctor = store.find("doctors", "MEMBERID", req.get("doctorid"));
		boolean member = store.find("members", "MEMBERID", req.get("memberid")) != null;
		return member && doctor != null && offers(doctor, i) ? doctor : null;
	}

	/** The consult and its unpaid order, at the doctor's own price for the type. */
	private static JSONObject newConsult(Store store, StandInServer.Req req, JSONObject doctor, int typeId) {
		return CommonApi.newConsult(store, req.get("memberid"), doctor.get("MEMBERID"), typeId, price(doctor, typeId - 10), req.get("ordername"));
	}

	private static Map<String, Object> reply(JSONObject consult) {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("consultId", consult.get("CONSULTID"));
		map.put("ordersId", consult.get("ORDERSID"));
		return map;
	}

	/** Copies a known patient's id, name and sex to the consult; false when there is no such patient. */
	private static boolean putPatient(Store store, JSONObject consult, String patientId) {
		JSONObject patient = store.find("patients", "PATIENTID", patientId);
		if (patient != null) {
			consult.put("PATIENTID", patient.get("PATIENTID"));
			consult.put("PATIENTNAME", patient.get("PATIENTNAME"));
			consult.put("SEX", patient.get("SEX"));
		}
		return patient != null;
	}

	/** "yyyy-MM-dd HH:mm-HH:mm" of an hour code. */
	private static String startTime(String day, int code) {
		return String.format("%s %02d:00-%02d:00", day, code + 5, (code + 6) % 24);
	}

	/** Whether a phone consult with the doctor, neither refunded nor cancelled, holds this hour. */
	private static boolean phoneHourTaken(Store store, JSONObject doctor, String start) {
		for (JSONObject consult : store.where("consults", "SELLERID", doctor.get("MEMBERID"))) {
			if (consult.getIntValue("TYPEID") == 11 && start.equals(consult.getString("STARTTIME"))
					&& consult.getIntValue("STATE") != 6 && consult.getIntValue("STATE") != 7) {
				return true;
			}
		}
		return false;
	}
}
