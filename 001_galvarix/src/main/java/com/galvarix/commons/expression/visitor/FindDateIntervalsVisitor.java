/*
 * Walks an expression tree and collects each DateIntervalFunction node for which the tree's accept
 * calls the prefix function hook, in the order the walk enters them. The base handleExpression
 * calls init to empty the list, then start to send the visitor through expression.accept, then
 * getResult to return that same list object. Only prefixVisitFunctionExpression does any work;
 * every other hook is empty.
 */
package com.galvarix.commons.expression.visitor;

import com.galvarix.commons.expression.ExpressionElement;
import com.galvarix.commons.expression.arithmetic.ArithmeticExpression;
import com.galvarix.commons.expression.function.Function;
import com.galvarix.commons.expression.function.date.DateIntervalFunction;
import com.galvarix.commons.expression.logic.LogicExpression;
import com.galvarix.commons.expression.operand.Operand;
import com.galvarix.commons.expression.relational.RelationalExpression;

import java.util.ArrayList;

/**
 * Devuelve las funciones de intervalos de fechas encontradas.
 */
public class FindDateIntervalsVisitor extends ExpressionVisitor {
	
	/*
	 * Expresión con la que se está trabajando
	 */
	private ExpressionElement expression;
	
	/*
	 * Funciones de intervalos de fechas encontradas.
	 */
	private final ArrayList<DateIntervalFunction> elements;
	
	/**
	 * @param expression expresión a revisar
	 */
	public FindDateIntervalsVisitor(ExpressionElement expression) {
		super();
		// Stored without copying, since this visitor only appends to its own list and changes no
		// node of the tree.
		this.expression = expression;
		elements = new ArrayList<DateIntervalFunction>();
	}

	/**
	 * Las funciones de intervalos de fecha encontradas.
	 * @return funciones de intervalos de fechas
	 */
	public ArrayList<DateIntervalFunction> getElements() {
		// Returns the live list, which init clears at the start of the next handleExpression run,
		// so callers who need the results afterwards should copy them.
		return elements;
	}

	/**
	 * Expresión a ser revisada
	 * @return expresión
	 */
	public ExpressionElement getExpression() {
		return expression;
	}

	/**
	 * @param expression expresión a revisar
	 */
	public void setExpression(ExpressionElement expression) {
		// Must be set before handleExpression, because start dereferences it and fails on null.
		this.expression = expression;
	}

	public void prefixVisitArithmeticExpression(ArithmeticExpression element) throws Exception {
	}

	public void infixVisitArithmeticExpression(ArithmeticExpression element) throws Exception {
	}

	public void posfixVisitArithmeticExpression(ArithmeticExpression element) throws Exception {
	}

	public void prefixVisitRelationalExpression(RelationalExpression element) throws Exception {
	}

	public void infixVisitRelationalExpression(RelationalExpression element) throws Exception {
	}

	public void posfixVisitRelationalExpression(RelationalExpression element) throws Exception {
	}

	public void prefixVisitLogicExpression(LogicExpression element) throws Exception {
	}

	public void infixVisitLogicExpression(LogicExpression element) throws Exception {
	}

	public void posfixVisitLogicExpression(LogicExpression element) throws Exception {
	}

	public void prefixVisitFunctionExpression(Function element) throws Exception {
		// Matching in the prefix hook records a function before its parameters are visited, so
		// nested interval functions appear outer before inner. There is no duplicate check, so a
		// node reached twice is added twice.
		if (element instanceof DateIntervalFunction) {
			elements.add((DateIntervalFunction)element);
		}
	}

	public void infixVisitFunctionExpression(Function element) throws Exception {
	}

	public void posfixVisitFunctionExpression(Function element) throws Exception {
	}

	public void prefixVisitOperandExpression(Operand element) throws Exception {
	}

	public void infixVisitOperandExpression(Operand element) throws Exception {
	}

	public void posfixVisitOperandExpression(Operand element) throws Exception {
	}

	@Override
	public void init() throws Exception {
		// Without this clear, repeated handleExpression runs would append to the previous results.
		elements.clear();
	}

	@Override
	public void start() throws Exception {
		// Recorro la expresión buscando funciones de intervalos de fechas
		expression.accept(this);
	}

	@Override
	public Object getResult() throws Exception {
		// Returns the same object that getElements returns.
		return elements;
	}

	@Override
	protected void stop() throws Exception {
	}
}
