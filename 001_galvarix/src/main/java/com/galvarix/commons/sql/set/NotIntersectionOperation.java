package com.galvarix.commons.sql.set;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

import javax.sql.rowset.CachedRowSet;

/* Representa a operação de não intersecção entre dois CachedRowSets. Em particular, esta a operação simplesmente:
 * executa as operações 𝐴' = 𝐴 − 𝐵 e 𝐵´ = 𝐵 − 𝐴 e obtém 𝐴' ∪ 𝐴". Exemplo:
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
 * RS1 RS2:
 *
 * ID;NUMERO;NOME
 * 2;2750;Pedro
 * 3;3000;Felipe
 * 2;2600;Pedro
 * 3;2750;Pedro
 * 5;2500;Pedro
 * 6;4500;Felipe
 *
 */
public class NotIntersectionOperation extends SetOperationBase {

	@Override
	CachedRowSet computeOperation(CachedRowSet rsA, CachedRowSet rsB) throws Exception {

		/*
		 * Para otimizar a operação, dado que a operação seja comutatativa, iremos, a
		 * partir de agora, colocar o CachedRowSet de menor tamanho primeiro, e o maior
		 * tamanho por último.
		 */
		CachedRowSet setA = rsA;
		CachedRowSet setB = rsB;
		
		if (rsB.size() < rsA.size()) {
			setA = rsB;
			setB = rsA;
		}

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

			ArrayList<Integer> rows = temp.get(key.toString());

			if (rows != null) {
				// esvaziada, assim uma linha repetida em B exclui as linhas de A uma só vez
				rowsToRemove.addAll(rows);
				rows.clear();
			} else {
				/* Se não refere-se a um registro repetido, inserir registro em A */
				setA.moveToInsertRow();

				for (int i = 1; i <= setB.getMetaData().getColumnCount(); i++) {
					setA.updateObject(i, setB.getObject(i));
				}

				setA.insertRow();
				setA.moveToCurrentRow();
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
			return rsB;
		}

		if (rsB.getMetaData().getColumnCount() == 0 || rsB.size() == 0) {
			return rsA;
		}
		
		return null;
	}

}
