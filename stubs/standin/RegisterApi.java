/*
 * Part of the backend stand-in (see StandInServer): the registration (booking, remoteUrl) and plus-number endpoints.
 * The booking system's rows are views of the shared world: CITY_ID = CITYID, a district's CITY_ID = AREAID,
 * UNIT_ID = a hospital's MEMBERID, DEP_ID = DEPARTMENTID, DOCTOR_ID = a doctor's MEMBERID, SCHEDULE_ID of the
 * schedules table. A schedule of YUYUE_MAX places has YUYUE_MAX half-hour slots of one place each (DETL_ID =
 * SCHEDULE_ID * 100 + number), from 08:00 ("am") or 14:00. Bookings are kept in table "registrations"
 * (register_state 0 booked, 2 cancelled). A plus-number application is a consult of TYPEID 18 with its order
 * (CommonApi.newConsult) and CHECKSTATE 0 waiting for the doctor, 1 confirmed (to pay), 2 refused.
 */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

class RegisterApi {

	private static final int PAGE = 10;
	private static final Random RANDOM = new Random();
	/** The booking system's title codes (ZCID). */
	private static final List<String> TITLES = Arrays.asList("", "主任医师", "副主任医师", "主治医师", "医师");

	static void register(final StandInServer s) {
		final Store store = s.store;

		// ---- booking (remoteUrl) ----
		s.route("getCity", req -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject city : store.table("cities")) {
				rows.add(row("CITY_ID", city.get("CITYID")).fluentPut("CITY_NAME", bare(city.getString("CITYNAME"))));
			}
			return StandInServer.ok(rows);
		});
		s.route("getArea", req -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject area : store.where("areas", "CITYID", req.get("parent_id"))) {
				rows.add(row("CITY_ID", area.get("AREAID")).fluentPut("CITY_NAME", area.get("AREANAME")));
			}
			return StandInServer.ok(rows);
		});
		s.route("getHospital", req -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject city : store.table("cities")) {
				if (!bare(city.getString("CITYNAME")).equals(bare(req.get("city_name")))) {
					continue;
				}
				for (JSONObject area : store.where("areas", "CITYID", city.get("CITYID"))) {
					for (JSONObject h : store.where("hospitals", "AREAID", area.get("AREAID"))) {
						int left = 0;
						for (JSONObject doctor : store.where("doctors", "HOSPITALID", h.get("MEMBERID"))) {
							for (JSONObject schedule : store.where("schedules", "DOCTOR_ID", doctor.get("MEMBERID"))) {
								left += schedule.getIntValue("YUYUE_MAX") - booked(store, "schedule_id", schedule.get("SCHEDULE_ID"));
							}
						}
						rows.add(row("UNIT_ID", h.get("MEMBERID")).fluentPut("UNIT_NAME", h.get("MEMBERNAME"))
								.fluentPut("AREA_ID", h.get("AREAID")).fluentPut("ADDRESS", h.get("ADDRESS"))
								.fluentPut("PHONE", h.get("PHONE")).fluentPut("UNIT_LEVEL", h.get("LEVEL"))
								.fluentPut("UNIT_DETAIL", h.get("INTRO")).fluentPut("UNIT_SERVICE", h.get("TRAFFIC"))
								.fluentPut("IMAGE", h.get("PHOTOURL")).fluentPut("LEFT_NUM", left));
					}
				}
			}
			return StandInServer.ok(req.get("page_size") == null ? rows
					: Store.page(rows, req.getInt("page", 1), req.getInt("page_size", PAGE)));
		});
		// the departments of a hospital's doctors
		s.route("getDepartment", req -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject dep : store.table("departments")) {
				if (!doctorsOf(store, req.get("uid"), dep.get("DEPARTMENTID")).isEmpty()) {
					rows.add(row("DEP_ID", dep.get("DEPARTMENTID")).fluentPut("DEP_NAME", dep.get("DEPARTMENT")));
				}
			}
			return StandInServer.ok(rows);
		});
		s.route("getDoctor", req -> {
			JSONObject dep = store.find("departments", "DEPARTMENTID", req.get("dep_id"));
			JSONObject hospital = store.find("hospitals", "MEMBERID", req.get("unit_id"));
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject d : doctorsOf(store, req.get("unit_id"), req.get("dep_id"))) {
				rows.add(row("DOCTOR_ID", d.get("MEMBERID")).fluentPut("DOCTOR_NAME", d.get("MEMBERNAME"))
						.fluentPut("DEP_ID", dep.get("DEPARTMENTID")).fluentPut("DEP_NAME", dep.get("DEPARTMENT"))
						.fluentPut("ZCID", String.valueOf(Math.max(0, TITLES.indexOf(d.getString("TITLE")))))
						.fluentPut("IMAGE", d.get("PHOTOURL")).fluentPut("EXPERT", d.get("ADEPT"))
						.fluentPut("UNIT_NAME", hospital.get("MEMBERNAME")));
			}
			return StandInServer.ok(rows.isEmpty() ? ny(0, "该科室暂无可预约医生", rows) : ny(1, "", rows));
		});
		s.route("getSchedule", req -> {
			JSONObject doctor = store.find("doctors", "MEMBERID", req.get("doctor_id"));
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject schedule : store.where("schedules", "DOCTOR_ID", req.get("doctor_id"))) {
				int booked = booked(store, "schedule_id", schedule.get("SCHEDULE_ID"));
				rows.add(row("SCHEDULE_ID", schedule.get("SCHEDULE_ID")).fluentPut("DOCTOR_ID", schedule.get("DOCTOR_ID"))
						.fluentPut("TO_DATE", CommonApi.day(schedule.getIntValue("DAY"))).fluentPut("TIME_TYPE", schedule.get("TIME_TYPE"))
						.fluentPut("LEFT_NUM", schedule.getIntValue("YUYUE_MAX") - booked).fluentPut("GUAHAO_AMT", schedule.get("GUAHAO_AMT"))
						.fluentPut("YUYUE_MAX", schedule.get("YUYUE_MAX")).fluentPut("YUYUE_NUM", booked)
						.fluentPut("DOCTOR_NAME", doctor.get("MEMBERNAME")).fluentPut("LEVEL_NAME", doctor.get("TITLE"))
						.fluentPut("TIME_TYPE_DESC", "am".equals(schedule.get("TIME_TYPE")) ? "上午" : "下午"));
			}
			return StandInServer.ok(rows.isEmpty() ? ny(0, "该医生暂无排班", rows) : ny(1, "", rows));
		});
		s.route("getSchDetl", req -> {
			JSONObject schedule = store.find("schedules", "SCHEDULE_ID", req.get("schedule_id"));
			List<JSONObject> rows = new ArrayList<>();
			for (int i = 1; schedule != null && i <= schedule.getIntValue("YUYUE_MAX"); i++) {
				int detl = schedule.getIntValue("SCHEDULE_ID") * 100 + i;
				rows.add(row("DETL_ID", detl).fluentPut("SCHEDULE_ID", schedule.get("SCHEDULE_ID"))
						.fluentPut("BEGIN_TIME", time(schedule, i - 1)).fluentPut("END_TIME", time(schedule, i))
						.fluentPut("LEFT_NUM", 1 - booked(store, "detl_id", detl)));
			}
			return StandInServer.ok(ny(rows.isEmpty() ? 0 : 1, rows.isEmpty() ? "排班不存在" : "", rows));
		});
		// a booking takes the slot's one place
		s.route("setYuyue", req -> {
			int detl = req.getInt("detl_id", 0);
			JSONObject schedule = store.find("schedules", "SCHEDULE_ID", detl / 100);
			if (schedule == null || detl % 100 < 1 || detl % 100 > schedule.getIntValue("YUYUE_MAX")
					|| !schedule.getString("DOCTOR_ID").equals(req.get("doctor_id"))) {
				return StandInServer.ok(ny(0, "号源不存在", null));
			}
			if (booked(store, "detl_id", detl) > 0) {
				return StandInServer.ok(ny(0, "该时段号源已满", null));
			}
			JSONObject booking = new JSONObject();
			int id = store.nextId();
			booking.put("yuyue_id", String.valueOf(id));
			for (String key : new String[] {"member_id", "unit_id", "unit_name", "dep_id", "dep_name", "doctor_id", "doctor_name",
					"begin_time", "money", "truename", "card", "phone", "sex", "birth"}) {
				booking.put(key, req.get(key));
			}
			booking.put("schedule_id", schedule.get("SCHEDULE_ID"));
			booking.put("detl_id", String.valueOf(detl));
			booking.put("order_no", "GH" + id);
			booking.put("his_take_no", String.format("%06d", RANDOM.nextInt(1000000)));
			booking.put("register_state", 0);
			booking.put("add_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			store.table("registrations").add(booking);
			return StandInServer.ok(ny(1, "预约成功", null).fluentPut("yuyue_id", booking.get("yuyue_id"))
					.fluentPut("order_no", booking.get("order_no")).fluentPut("his_take_no", booking.get("his_take_no")));
		});
		s.route("memberRegistrationList.do", req -> {
			List<JSONObject> rows = store.where("registrations", "member_id", req.get("member_id"));
			Collections.reverse(rows);
			return StandInServer.ok(Store.page(rows, req.getInt("page", 1), PAGE));
		});
		// cancelling frees the place
		s.route("cancelRegister", req -> {
			JSONObject booking = store.find("registrations", "yuyue_id", req.get("yuyue_id"));
			if (booking == null || booking.getIntValue("register_state") != 0) {
				return StandInServer.ok(ny(0, booking == null ? "预约不存在" : "该预约已取消", null));
			}
			booking.put("register_state", 2);
			return StandInServer.ok(ny(1, "撤消成功", null));
		});

		// ---- plus-number (user server) ----
		s.route("citylist.do", req -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject city : store.where("cities", "PROVINCEID", req.get("provanceid"))) {
				rows.add(row("CITYID", city.get("CITYID")).fluentPut("CITYNAME", bare(city.getString("CITYNAME"))));
			}
			return rows;
		});
		// the hospital's doctors who take plus-numbers (those with an ADDPRICE)
		s.route("inlineDoctorListWithPlusNumber.do", req -> {
			JSONObject hospital = store.find("hospitals", "MEMBERID", req.get("hospitalid"));
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject d : store.where("doctors", "HOSPITALID", req.get("hospitalid"))) {
				if (d.getString("ADDPRICE") != null && !d.getString("ADDPRICE").isEmpty()) {
					rows.add(row("MEMBERID", d.get("MEMBERID")).fluentPut("MEMBERNAME", d.get("MEMBERNAME"))
							.fluentPut("TITLE", d.get("TITLE")).fluentPut("HOSPITAL", hospital.get("MEMBERNAME"))
							.fluentPut("SPECIALTY", d.get("SPECIALTY")).fluentPut("PHOTOURL", d.get("PHOTOURL"))
							.fluentPut("DEPARTMENT", d.get("DEPARTMENT")).fluentPut("ADDPRICE", d.get("ADDPRICE")));
				}
			}
			return Store.page(rows, req.getInt("page", 1), PAGE);
		});
		s.route("applyPlusNumber.do", req -> {
			JSONObject doctor = store.find("doctors", "MEMBERID", req.get("doctorid"));
			if (doctor == null || doctor.getString("ADDPRICE") == null || doctor.getString("ADDPRICE").isEmpty()) {
				return StandInServer.fail("该医生不接受加号");
			}
			if (store.find("members", "MEMBERID", req.get("memberid")) == null) {
				return StandInServer.fail("请先登录");
			}
			JSONObject consult = CommonApi.newConsult(store, req.get("memberid"), doctor.get("MEMBERID"), 18,
					doctor.getString("ADDPRICE"), "加号-" + doctor.getString("MEMBERNAME"));
			consult.put("CHECKSTATE", 0);
			for (String key : new String[] {"patient", "sex", "age", "isnew", "target", "last", "symptom", "picture"}) {
				consult.put(key.toUpperCase(), req.get(key));
			}
			return StandInServer.ok("申请成功");
		});
		// state: 0 waiting for the doctor, 1 to pay, 2 refused, 3 paid, 9 void
		s.route("memberPlusSignList.do", req -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject c : store.where("consults", "MEMBERID", req.get("memberid"))) {
				if (c.getIntValue("TYPEID") != 18) {
					continue;
				}
				JSONObject order = store.find("orders", "ORDERID", c.get("ORDERSID"));
				JSONObject doctor = store.find("doctors", "MEMBERID", c.get("SELLERID"));
				JSONObject hospital = store.find("hospitals", "MEMBERID", doctor.get("HOSPITALID"));
				JSONObject dep = store.find("departments", "DEPARTMENTID", doctor.get("DEPARTMENT"));
				int state = c.getIntValue("STATE");
				int check = c.getIntValue("CHECKSTATE");
				rows.add(row("additionalId", c.get("CONSULTID")).fluentPut("orderNumber", order.get("ORDERNUMBER"))
						.fluentPut("state", state == 7 ? 9 : state > 0 ? 3 : check)
						.fluentPut("addPrice", c.get("MONEY")).fluentPut("patient", c.get("PATIENT"))
						.fluentPut("addDate", c.getString("CREATETIME").substring(0, 10))
						.fluentPut("addTime", c.getString("CREATETIME").substring(11, 16))
						.fluentPut("explain", c.getString("EXPLAIN") == null ? "" : c.getString("EXPLAIN"))
						.fluentPut("doctorMap", row("HOSPITAL", hospital.get("MEMBERNAME")).fluentPut("MEMBERNAME", doctor.get("MEMBERNAME"))
								.fluentPut("DEPARTMENTNAME", dep == null ? "" : dep.get("DEPARTMENT"))));
			}
			Collections.reverse(rows);
			return Store.page(rows, req.getInt("page", 1), PAGE);
		});
	}

	private static JSONObject row(String key, Object value) {
		return new JSONObject(true).fluentPut(key, value);
	}

	/** The booking system's reply {state, msg, data}: state > 0 = done. */
	private static JSONObject ny(int state, String msg, Object data) {
		return row("state", state).fluentPut("msg", msg).fluentPut("data", data == null ? new ArrayList<>() : data);
	}

	/** A city's name without "市", as the app names located cities. */
	private static String bare(String city) {
		return String.valueOf(city).replace("市", "").trim();
	}

	private static List<JSONObject> doctorsOf(Store store, Object hospitalId, Object departmentId) {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject d : store.where("doctors", "HOSPITALID", hospitalId)) {
			if (String.valueOf(d.get("DEPARTMENT")).equals(String.valueOf(departmentId))) {
				found.add(d);
			}
		}
		return found;
	}

	/** Places taken (bookings not cancelled) of a schedule or a slot. */
	private static int booked(Store store, String field, Object id) {
		int n = 0;
		for (JSONObject booking : store.where("registrations", field, id)) {
			if (booking.getIntValue("register_state") == 0) {
				n++;
			}
		}
		return n;
	}
	/** The time at the end of the n-th half hour of the schedule's half day. */
	private static String time(JSONObject schedule, int n) {
		int minutes = ("am".equals(schedule.get("TIME_TYPE")) ? 8 * 60 : 14 * 60) + 30 * n;
		return String.format("%02d:%02d", minutes / 60, minutes % 60);
	}
}
