package com.galvarix.commons.sql.set;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import javax.sql.rowset.CachedRowSet;

/*
 * Esta classe implementa a operção de intersecção entre dois CachedRowset. Importante notar que
 * dois registros são considerados iguais, quando todos os campos daquele registro contidos em ambos
 * CachedRowsets possui os mesmos valores. Importante
 * notar também, que este CachedRowset retornado não está, necessariamente, ordenado (a não ser
 * que tenha sido feita a ordenação pelo método ORDER BY). Exemplo:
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
 * RS1 ∩ RS2:
 * 
 * ID;NUMERO;NOME
 * 1;2500;João
 * 4;2550;João
 */

public class IntersectionOperation extends SetOperationBase {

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

			temp.remove(key.toString());
		}

		if (!temp.isEmpty()) {

			/* Excluindo linhas no conjunto A´ */
			setA.beforeFirst();
			setA.next();

			int prev = 1;

			Object[] rows = temp.values().stream().flatMap(ArrayList::stream).toArray();
			Arrays.sort(rows);

			for (int i = rows.length - 1; i >= 0; i--) {

				int row = (Integer) rows[i];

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
			return rsB;
		}

		return null;
	}

}
