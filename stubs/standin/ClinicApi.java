/*
 * Part of the backend stand-in (see StandInServer): the online-clinic endpoints (doctors, hospitals, buying consultations).
 */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class ClinicApi {

	static final int PAGE = 10;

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
}
