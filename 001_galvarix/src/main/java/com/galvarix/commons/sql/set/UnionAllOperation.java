package com.galvarix.commons.sql.set;

import javax.sql.rowset.CachedRowSet;

/*Representa a operação de união de conjuntos que também considera elementos idênticos como sendo distintos. Muito similar 
 * a operação de adição numérica. Exemplo:
 * 
 * RS1:
 * 
 * ID;NUMERO;NOME
 * 1;2500;João
 * 2;2750;Pedro
 * 3;3000;Felipe
 * 4;2550;João
 * 
 * RS2:
 * 
 * ID;NUMERO;NOME
 * 5;2500;Pedro
 * 6;4500;Felipe
 * 
 * RS1 U RS2:
 * 
 * ID;NUMERO;NOME
 * 1;2500;João
 * 2;2750;Pedro
 * 3;3000;Felipe
 * 4;2550;João
 * 5;2500;Pedro
 * 6;4500;Felipe
 *  * 
 */
public class UnionAllOperation extends SetOperationBase {

	@Override
	CachedRowSet computeOperation(CachedRowSet rsA, CachedRowSet rsB) throws Exception {
		CachedRowSet result = rsA;
		
		rsB.beforeFirst();

		while (rsB.next()) {

			result.moveToInsertRow();

			for (int i = 1; i <= result.getMetaData().getColumnCount(); i++) {
				result.updateObject(i, rsB.getObject(i));
			}

			result.insertRow();
			result.moveToCurrentRow();
		}

		return result;
	}

	@Override
	CachedRowSet verifyEmptySetOperation(CachedRowSet rsA, CachedRowSet rsB) throws Exception {
		if (rsA.getMetaData().getColumnCount() == 0) {
			return rsB;
		}

		if (rsB.getMetaData().getColumnCount() == 0) {
			return rsA;
		}

		if (rsA.size() == 0) {
			return rsB;
		}

		if (rsB.size() == 0) {
			return rsA;
		}
		
		return null;
	}

}
