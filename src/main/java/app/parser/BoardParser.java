/*
 * Converts the board list between Record objects and its stored JSON text. toJson writes each
 * board's number and label as id and name, and fromJson reads them back in the same order.
 */
package app.parser;

import app.model.Record;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The board list as stored under MSETTINGS_BOARDLISTJSON_2: a JSON array of {"id", "name"}
 * objects, one per board, in spinner order.
 */
public final class BoardParser {

	private BoardParser() {
	}

	public static String toJson(List<Record> boards) {
		JSONArray array = new JSONArray();
		try {
			for (Record board : boards) {
				array.put(new JSONObject().put("id", board.number).put("name", board.label));
			}
		} catch (JSONException e) {
			// Rethrown unchecked so that callers need not handle JSONException.
			throw new IllegalArgumentException(e);
		}
		return array.toString();
	}

	/**
	 * A malformed list gives the boards read before the fault.
	 */
	public static ArrayList<Record> fromJson(String json) {
		ArrayList<Record> boards = new ArrayList<>();
		try {
			// For example, [{"id":3,"name":"A"},{"id":"x"}] gives one board, with number 3 and
			// label A; the second object's id cannot be read as an int, so the loop stops there.
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				Record board = new Record();
				board.number = object.getInt("id");
				board.label = object.getString("name");
				boards.add(board);
			}
		} catch (JSONException e) {
			// The error is only logged; a string that does not parse as an array gives an empty
			// list.
			e.printStackTrace();
		}
		return boards;
	}
}
