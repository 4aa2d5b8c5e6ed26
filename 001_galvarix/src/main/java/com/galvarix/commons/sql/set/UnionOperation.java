package com.galvarix.commons.sql.set;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.sql.rowset.CachedRowSet;

public class UnionOperation extends SetOperationBase {

	/*
	 * Representa a operação de união de conjuntos. Muito similar a operação de adição numérica. Exemplo:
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
	 * 1;2500;João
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
	 */

	@Override
	CachedRowSet computeOperation(CachedRowSet rsA, CachedRowSet rsB) throws Exception {

		/*
		 * Para otimizar a operação, dado que a operação seja comutatativa, iremos, a
		 * partir de agora, colocar o CachedRowSet de menor tamanho primeiro, e o maior
		 * tamanho por último.
		 */
		CachedRowSet setB = rsB;
		CachedRowSet setA = rsA;

		if (rsB.size() < rsA.size()) {
			setA = rsB;
			setB = rsA;
		}

		Hashtable<String, Integer> temp = new Hashtable<String, Integer>();

		/* Iterando sobre o conjunto A posicionando registros em temp */
		setA.beforeFirst();

		while (setA.next()) {

			StringBuilder key = new StringBuilder();

			for (int i = 1; i <= setA.getMetaData().getColumnCount(); i++) {
				key.append(setA.getObject(i)).append('\0');
			}

			temp.put(key.toString(), setA.getRow());
		}

		/* Iterando sobre o conjunto B removendo linhas repetidas em B. */
		setB.beforeFirst();

		while (setB.next()) {

			StringBuilder key = new StringBuilder();

			for (int i = 1; i <= setB.getMetaData().getColumnCount(); i++) {
				key.append(setB.getObject(i)).append('\0');
			}

			temp.remove(key.toString());
		}

		if (!temp.isEmpty()) {

			/* Copiando linhas do conjunto A excentricas para o conjunto B */
			setA.beforeFirst();
			setA.next();

			int prev = 1;

			for (Enumeration<Integer> values = temp.elements(); values.hasMoreElements();) {

				int row = values.nextElement();

				setA.relative(row - prev);

				prev = row;

				setB.moveToInsertRow();

				for (int i = 1; i <= setB.getMetaData().getColumnCount(); i++) {
					setB.updateObject(i, setA.getObject(i));
				}

				setB.insertRow();
				setB.moveToCurrentRow();
			}

		}

		return setB;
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
