package com.galvarix.commons.sql.set;

import java.sql.Types;

import javax.sql.rowset.CachedRowSet;

public abstract class SetOperationBase {

	/**
	 * Retorna o tipo de dado reduzido. Por exemplo, retorna Types.DOUBLE pra
	 * Types.FLOAT. Lanaga exception para dados inexistentes.
	 */
	public int getReducedDataType(int type) throws Exception {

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

		CachedRowSet result = verifyEmptySetOperation(rsA, rsB);

		if (result != null) {
			return result;
		}

		boolean isDifferent = false;

		if (rsA.getMetaData().getColumnCount() != rsB.getMetaData().getColumnCount()) {
			throw new Exception("Sets do not have the same number of columns.");
		}

		for (int i = 1; i <= rsA.getMetaData().getColumnCount() && !isDifferent; i++) {
			int type = getReducedDataType(rsA.getMetaData().getColumnType(i));
			int type2 = getReducedDataType(rsB.getMetaData().getColumnType(i));

			if (type2 != type) {
				isDifferent = true;
				throw new Exception("Columns " + rsA.getMetaData().getColumnName(i) + " (in first ResultSet) and "
						+ rsB.getMetaData().getColumnName(i) + " (in second ResultSet) does not have a same data type.");
			}
		}

		// Todas as Strings metadata dos campos de ambos ResultSets estÃ£o agora no mesmo formato, iniciaremos a
		// operaÃ§Ã£o definida
		rsA.afterLast();

		result = computeOperation(rsA, rsB);

		sort(result, orderFieldPos);

		return result;
	}

	private void sort(CachedRowSet result, int orderFieldPos) throws Exception {
		if (orderFieldPos <= 0) {
			return;
		}

		throw new UnsupportedOperationException("Not yet implemented");
	}

}
