package com.galvarix.commons.sql.set;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

import javax.sql.rowset.CachedRowSet;

/*Representa a operação de exceção entre conjuntos. Muito similar a operação de subtração numérica. Estabelece que
 * todo registro em A que também existe em B deve ser excluído de A,
 * obtendo como resultado outro conjunto A´. Exemplo:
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
 * 1;2500;João
 * 2;2600;Pedro
 * 3;2750;Pedro
 * 4;2550;João
 * 5;2500;Pedro
 * 6;4500;Felipe
 *
 * RS1 - RS2 =
 *
 * ID;NUMERO;NOME
 * 2;2750;Pedro
 * 3;3000;Felipe
 *
 */
public class MinusOperation extends SetOperationBase {

	@Override
	CachedRowSet computeOperation(CachedRowSet rsA, CachedRowSet rsB) throws Exception {

		CachedRowSet setA = rsA;
		CachedRowSet setB = rsB;

		Hashtable<String, ArrayList<Integer>> temp = new Hashtable<String, ArrayList<Integer>>();

		ArrayList<Integer> rowsToRemove = new ArrayList<Integer>();

		/* Iterando sobre o conjunto A posicionando registros em temp */
		setA.beforeFirst();

		while (setA.next()) {

			StringBuilder key = new StringBuilder();

			for (int i = 1; i <= setA.getMetaData().getColumnCount(); i++) {
				key.append(setA.getObject(i)).append('\0');
			}

			temp.computeIfAbsent(key.toString(), k -> new ArrayList<Integer>()).add(setA.getRow());
		}

		/* Iterando sobre o conjunto B removendo linhas repetidas em B. */
		setB.beforeFirst();

		while (setB.next()) {

			StringBuilder key = new StringBuilder();

			for (int i = 1; i <= setB.getMetaData().getColumnCount(); i++) {
				key.append(setB.getObject(i)).append('\0');
			}

			// removida de temp, assim uma linha repetida em B exclui as linhas de A uma só vez
			ArrayList<Integer> rows = temp.remove(key.toString());

			if (rows != null) {
				rowsToRemove.addAll(rows);
			}
		}

		if (!rowsToRemove.isEmpty()) {

			/* Excluindo linhas no conjunto A´ */
			Collections.sort(rowsToRemove);
			int prev = 1;

			setA.beforeFirst();
			setA.next();

			for (int i = rowsToRemove.size() - 1; i >= 0; i--) {

				int row = rowsToRemove.get(i);

				setA.relative(row - prev);

				prev = row;
				setA.deleteRow();
			}

		}

		return setA;
	}

	@Override
	CachedRowSet verifyEmptySetOperation(CachedRowSet rsA, CachedRowSet rsB) throws Exception {

		if (rsA.getMetaData().getColumnCount() == 0 || rsA.size() == 0) {
			return rsA;
		}

		if (rsB.getMetaData().getColumnCount() == 0 || rsB.size() == 0) {
			return rsA; //não é rsB
		}

		return null;
	}

}
