/*
 * Part of the backend stand-in (see StandInServer): the server's state, in memory, seeded at
 * start from the data file stubs/standin/seed.json (or -Dstandin.seed=path). Each top-level key
 * of the seed is a table: a JSON array of rows, changed in place by the endpoints.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Store {

	public final JSONObject data;
	/** Uploaded and generated files, by name, served at <base>files/<name>. */
	public final Map<String, byte[]> files = new HashMap<>();
	private int lastId = 1000;

	private Store(JSONObject data) {
		this.data = data;
	}

	static Store load() throws IOException {
		String path = System.getProperty("standin.seed", "stubs/standin/seed.json");
		return new Store(JSON.parseObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)));
	}

	/** The table under key (created empty when the seed has none); rows are changed in place. */
	@SuppressWarnings("unchecked")
	public List<JSONObject> table(String key) {
		JSONArray rows = data.getJSONArray(key);
		if (rows == null) {
			rows = new JSONArray();
			data.put(key, rows);
		}
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < rows.size(); i++) {
			list.add(rows.getJSONObject(i));
		}
		return new TableView(rows, list);
	}

	/** The rows of a table whose field equals value (compared as text). */
	public List<JSONObject> where(String key, String field, Object value) {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject row : table(key)) {
			if (String.valueOf(row.get(field)).equals(String.valueOf(value))) {
				found.add(row);
			}
		}
		return found;
	}

	/** The first row of a table whose field equals value, or null. */
	public JSONObject find(String key, String field, Object value) {
		List<JSONObject> found = where(key, field, value);
		return found.isEmpty() ? null : found.get(0);
	}

	/** A new id, unique across all tables. */
	public synchronized int nextId() {
		for (Object rows : data.values()) {
			if (rows instanceof JSONArray) {
				for (Object row : (JSONArray) rows) {
					for (Object v : ((JSONObject) row).values()) {
						if (v instanceof Integer && (Integer) v > lastId) {
							lastId = (Integer) v;
						}
					}
				}
			}
		}
		return ++lastId;
	}

	/** Rows of page (from 1) of the given size; [] past the end. */
	public static <T> List<T> page(List<T> rows, int page, int size) {
		int from = Math.max(0, (page - 1) * size);
		return from >= rows.size() ? new ArrayList<T>() : new ArrayList<T>(rows.subList(from, Math.min(rows.size(), from + size)));
	}

	/** A list whose add/remove reach the stored table as well. */
	private static class TableView extends java.util.AbstractList<JSONObject> {
		private final JSONArray rows;
		private final List<JSONObject> list;

		TableView(JSONArray rows, List<JSONObject> list) {
			this.rows = rows;
			this.list = list;
		}

		@Override
		public JSONObject get(int i) {
			return list.get(i);
		}

		@Override
		public int size() {
			return list.size();
		}

		@Override
		public void add(int i, JSONObject row) {
			list.add(i, row);
			rows.add(i, row);
		}

		@Override
		public JSONObject remove(int i) {
			rows.remove(i);
			return list.remove(i);
		}
	}
}
