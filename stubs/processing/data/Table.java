// Stand-in for Processing's Table: named, typed columns, kept and saved as CSV with a header row,
// with the members that Lightmeter's State calls.
package processing.data;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

public class Table {

	public static final int STRING = 0, INT = 1, FLOAT = 3;

	final ArrayList<String> columns = new ArrayList<>();
	final ArrayList<Integer> types = new ArrayList<>();
	final ArrayList<TableRow> rows = new ArrayList<>();

	public Table() {
	}

	// A CSV with a header row; its values are read as strings.
	public Table(BufferedReader in) throws IOException {
		for (String name : in.readLine().split(",", -1)) {
			addColumn(name, STRING);
		}
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			// Quoted values are not parsed here and every comma splits, unlike Processing's CSV
			// reader.
			String[] values = line.split(",", -1);
			TableRow row = addRow();
			for (int i = 0; i < values.length && i < columns.size(); i++) {
				row.setString(columns.get(i), values[i]);
			}
		}
	}

	public void write(PrintWriter out) {
		out.println(String.join(",", columns));
		for (TableRow row : rows) {
			ArrayList<String> values = new ArrayList<>();
			for (String column : columns) {
				values.add(row.getString(column));
			}
			out.println(String.join(",", values));
		}
	}

	public void addColumn(String name, int type) {
		columns.add(name);
		types.add(type);
	}

	// Numbers start at 0, strings empty.
	public TableRow addRow() {
		TableRow row = new TableRow();
		for (int i = 0; i < columns.size(); i++) {
			row.values.put(columns.get(i), types.get(i) == STRING ? "" : "0");
		}
		rows.add(row);
		return row;
	}

	public TableRow findRow(String value, String column) {
		for (TableRow row : rows) {
			if (value.equals(row.getString(column))) {
				return row;
			}
		}
		return null;
	}

	public int lastRowIndex() {
		return rows.size() - 1;
	}

	public void trim() {
		for (TableRow row : rows) {
			row.values.replaceAll((column, value) -> value.trim());
		}
	}

	public void print() {
		PrintWriter out = new PrintWriter(System.out);
		write(out);
		out.flush();
	}
}
