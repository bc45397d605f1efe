// Stand-in for Processing's TableRow: one row of a Table, its values by column name.
package processing.data;

import java.util.HashMap;

public class TableRow {

	final HashMap<String, String> values = new HashMap<>();

	public String getString(String column) {
		return values.get(column);
	}

	public int getInt(String column) {
		// A blank or non-numeric value throws here; Processing returns a missing value.
		return Integer.parseInt(values.get(column));
	}

	public float getFloat(String column) {
		return Float.parseFloat(values.get(column));
	}

	public void setString(String column, String value) {
		values.put(column, value);
	}

	public void setInt(String column, int value) {
		values.put(column, String.valueOf(value));
	}

	public void setFloat(String column, float value) {
		values.put(column, String.valueOf(value));
	}
}
