package com.brivilio.cdc.server.statistics;

import java.util.List;

/**
 * Prints one header line and one row as a text table. Columns are as wide as their header or cell;
 * when the columns do not fit in the given width they go on into further blocks below. A missing
 * or null cell is printed empty.
 */
public class TableGenerator {

	/**
	 * Returns the whole builder contents, including any text it held before the call. Empty
	 * headers add nothing, and row cells past the header count are never printed.
	 */
	public String generateTable(StringBuilder stringBuilder, List<String> headers, List<String> row, int width) {
		int first = 0;
		while (first < headers.size()) {
			int last = first;
			// Starts at 1 for the left border. Each column adds its width plus 3: two spaces and
			// its right border.
			int lineLength = 1;
			// The first column of a block is always taken, even when wider than width, so each
			// pass advances. For example, widths 5 and 8 give 1 + 8 + 11 = 20, which fits a width
			// of 20.
			while (last < headers.size() && (last == first || lineLength + columnWidth(headers, row, last) + 3 <= width)) {
				lineLength += columnWidth(headers, row, last) + 3;
				last++;
			}
			appendSeparator(stringBuilder, headers, row, first, last);
			appendLine(stringBuilder, headers, headers, row, first, last);
			appendSeparator(stringBuilder, headers, row, first, last);
			appendLine(stringBuilder, row, headers, row, first, last);
			appendSeparator(stringBuilder, headers, row, first, last);
			first = last;
		}
		return stringBuilder.toString();
	}

	private static String cell(List<String> cells, int index) {
		return index < cells.size() && cells.get(index) != null ? cells.get(index) : "";
	}

	private static int columnWidth(List<String> headers, List<String> row, int index) {
		return Math.max(cell(headers, index).length(), cell(row, index).length());
	}

	private static void appendSeparator(StringBuilder stringBuilder, List<String> headers, List<String> row, int first, int last) {
		stringBuilder.append('+');
		for (int index = first; index < last; index++) {
			for (int n = 0; n < columnWidth(headers, row, index) + 2; n++)
				stringBuilder.append('-');
			stringBuilder.append('+');
		}
		stringBuilder.append('\n');
	}

	private static void appendLine(StringBuilder stringBuilder, List<String> cells, List<String> headers, List<String> row, int first, int last) {
		stringBuilder.append('|');
		for (int index = first; index < last; index++) {
			String value = cell(cells, index);
			stringBuilder.append(' ').append(value);
			for (int n = value.length(); n < columnWidth(headers, row, index) + 1; n++)
				stringBuilder.append(' ');
			stringBuilder.append('|');
		}
		stringBuilder.append('\n');
	}
}
