/*
 * Base for operations that combine two CachedRowSets, with subclasses supplying the empty-input
 * shortcut and the row logic. compute first asks verifyEmptySetOperation for an early answer. It
 * then requires equal column counts and matching reduced column types, runs computeOperation, and
 * optionally reorders the result in place by one column.
 */
package com.galvarix.commons.sql.set;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

public abstract class SetOperationBase {

	/**
	 * Retorna o tipo de dado reduzido. Por exemplo, retorna Types.DOUBLE pra
	 * Types.FLOAT. Lanaga exception para dados inexistentes.
	 */
	public int getReducedDataType(int type) throws Exception {

		// Types are grouped so that columns of related SQL types can be combined. For example,
		// INTEGER against DECIMAL both reduce to DOUBLE and pass, while a type outside these
		// groups, such as BOOLEAN, throws.
		switch (type) {
		case Types.LONGNVARCHAR:
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.LONGVARCHAR:
		case Types.CHAR:
		case Types.VARCHAR:
			return Types.VARCHAR;
		case Types.TINYINT:
		case Types.BIGINT:
		case Types.NUMERIC:
		case Types.DECIMAL:
		case Types.INTEGER:
		case Types.SMALLINT:
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE:
			return Types.DOUBLE;
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
			return Types.DATE;
		}

		throw new Exception("Invalid data type: " + type);
	}

	/* Abstrato */
	abstract CachedRowSet computeOperation(CachedRowSet rsA, CachedRowSet rsB) throws Exception;

	/* Abstrato */
	abstract CachedRowSet verifyEmptySetOperation(CachedRowSet rsA, CachedRowSet rsB) throws Exception;

	public CachedRowSet compute(CachedRowSet rsA, CachedRowSet rsB, int orderFieldPos) throws Exception {

		// The empty-input shortcut runs before any column checks, so an empty or column-less input
		// returns one of the inputs even if the two shapes differ.
		CachedRowSet result = verifyEmptySetOperation(rsA, rsB);

		if (result != null) {
			return result;
		}

		boolean isDifferent = false;

		if (rsA.getMetaData().getColumnCount() != rsB.getMetaData().getColumnCount()) {
			throw new Exception("Sets do not have the same number of columns.");
		}

		// Columns are compared by position, not by name. The first mismatch throws with both
		// column names.
		for (int i = 1; i <= rsA.getMetaData().getColumnCount() && !isDifferent; i++) {
			int type = getReducedDataType(rsA.getMetaData().getColumnType(i));
			int type2 = getReducedDataType(rsB.getMetaData().getColumnType(i));

			if (type2 != type) {
				isDifferent = true;
				throw new Exception("Columns " + rsA.getMetaData().getColumnName(i) + " (in first ResultSet) and "
						+ rsB.getMetaData().getColumnName(i) + " (in second ResultSet) does not have a same data type.");
			}
		}

		// Todas as Strings metadata dos campos de ambos ResultSets estão agora no mesmo formato, iniciaremos a
		// operação definida
		rsA.afterLast();

		result = computeOperation(rsA, rsB);

		sort(result, orderFieldPos);

		return result;
	}

	private void sort(CachedRowSet result, int orderFieldPos) throws Exception {
		// orderFieldPos is 1-based, and zero or a negative value leaves the result in the order
		// computeOperation produced.
		if (orderFieldPos <= 0) {
			return;
		}

		// All rows are copied into memory first, because the row set is then overwritten row by
		// row in sorted order.
		int columnCount = result.getMetaData().getColumnCount();
		List<Object[]> rows = new ArrayList<Object[]>();

		result.beforeFirst();

		while (result.next()) {
			Object[] row = new Object[columnCount];
			for (int i = 1; i <= columnCount; i++) {
				row[i - 1] = result.getObject(i);
			}
			rows.add(row);
		}

		/* Nulos primeiro; numeros de tipos diferentes comparados como double (tipo reduzido) */
		final int pos = orderFieldPos - 1;
		rows.sort(new Comparator<Object[]>() {
			@Override
			@SuppressWarnings("unchecked")
			public int compare(Object[] r1, Object[] r2) {
				Object a = r1[pos];
				Object b = r2[pos];
				// Nulls sort before any value. For example, 5, null, 2.5 becomes null, 2.5, 5.
				if (a == null || b == null) {
					return a == null ? (b == null ? 0 : -1) : 1;
				}
				// Any two Numbers compare by double value, so an Integer and a BigDecimal in the
				// same column order correctly. Other values must be mutually Comparable, or a
				// ClassCastException is thrown.
				if (a instanceof Number && b instanceof Number) {
					return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
				}
				return ((Comparable<Object>) a).compareTo(b);
			}
		});

		/* Regravando as linhas na ordem obtida */
		result.beforeFirst();

		// The list holds exactly one entry per existing row, so each next lands on a row. The row
		// count does not change, only the values in each position.
		for (Object[] row : rows) {
			result.next();
			for (int i = 1; i <= columnCount; i++) {
				result.updateObject(i, row[i - 1]);
			}
			result.updateRow();
		}
	}

}
