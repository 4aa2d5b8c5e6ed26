/*
 * Walks an expression and gathers its IdentifierOperand nodes, each object once, and optionally
 * the DateFunction nodes it meets. The value of expandDateFunctions decides how dates are handled.
 * With EXPAND_DATE_NONE date functions are not recorded. With EXPAND_DATE_IN_BOTH_ARRAYS they go
 * to dateFunctions and their identifiers still go to identifiers. With
 * EXPAND_DATE_IN_SEPARATED_ARRAY they go to dateFunctions and identifiers inside them are left
 * out. The prefix and postfix function hooks push and pop a stack that tracks whether the walk is
 * inside a date function. handleExpression clears both lists, walks the tree and returns the
 * identifier list.
 */
package com.galvarix.commons.expression.visitor;

import com.galvarix.commons.expression.ExpressionElement;
import com.galvarix.commons.expression.arithmetic.ArithmeticExpression;
import com.galvarix.commons.expression.function.Function;
import com.galvarix.commons.expression.function.date.DateFunction;
import com.galvarix.commons.expression.logic.LogicExpression;
import com.galvarix.commons.expression.operand.IdentifierOperand;
import com.galvarix.commons.expression.operand.Operand;
import com.galvarix.commons.expression.relational.RelationalExpression;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Devuelve los identificadores encontrados en la expresión
 */
public class GetFieldsVisitor extends ExpressionVisitor {
	/**
	 * Any value other than EXPAND_DATE_NONE records date functions, and only
	 * EXPAND_DATE_IN_SEPARATED_ARRAY also hides the identifiers found inside them.
	 */
	public final static int EXPAND_DATE_NONE = 0;
	public final static int EXPAND_DATE_IN_SEPARATED_ARRAY = 1;
	public final static int EXPAND_DATE_IN_BOTH_ARRAYS = 2;
	
	/*
	 * Expresión con la que estoy trabajando 
	 */
	private ExpressionElement expression;
	
	/*
	 * Identificadores encontrados
	 */
	private ArrayList<IdentifierOperand> identifiers;
	
	/*
	 * Funciones de fechas encontradas
	 */
	private ArrayList<DateFunction> dateFunctions;
	
	/*
	 * Modo de tratamiento de las funciones de fecha (EXPAND_DATE_*)
	 */
	private int expandDateFunctions;
	
	/*
	 * Pila de funciones de fecha abiertas; mientras no esté vacía, los identificadores
	 * se omiten en modo separado.
	 */
	private Stack<Boolean> useIdentifiers;
	
	public GetFieldsVisitor() {
		// Without an expression, setExpression must be called before handleExpression, because
		// start dereferences it.
		this(null, EXPAND_DATE_NONE);
	}
	
	public GetFieldsVisitor(ExpressionElement expression) {
		this(expression, EXPAND_DATE_NONE);
	}
	
	public GetFieldsVisitor(ExpressionElement expression, int expandDateFunctions) {
		super();
		this.expression = expression;
		identifiers = new ArrayList<IdentifierOperand>();
		dateFunctions = new ArrayList<DateFunction>();
		this.expandDateFunctions = expandDateFunctions;
		useIdentifiers = new Stack<Boolean>();
	}

	public ExpressionElement getExpression() {
		return expression;
	}

	public void setExpression(ExpressionElement expression) {
		this.expression = expression;
	}

	public ArrayList<IdentifierOperand> getIdentifiers() {
		return identifiers;
	}

	public ArrayList<DateFunction> getDateFunctions() {
		return dateFunctions;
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
    	if (element instanceof DateFunction && expandDateFunctions != EXPAND_DATE_NONE) {
		    dateFunctions.add((DateFunction) element);
    		if (expandDateFunctions == EXPAND_DATE_IN_SEPARATED_ARRAY) {
    		    // Adds one entry per open date function. The pushed value is never read, only
    		    // whether the stack is empty, so nested date functions keep identifiers hidden
    		    // until the outermost one closes.
    		    useIdentifiers.push(false);
    		}
    	}
	}

	public void infixVisitFunctionExpression(Function element) throws Exception {
	}

	public void posfixVisitFunctionExpression(Function element) throws Exception {
    	if (element instanceof DateFunction && expandDateFunctions != EXPAND_DATE_NONE) {
    		if (expandDateFunctions == EXPAND_DATE_IN_SEPARATED_ARRAY) {
                // Pops the entry pushed in the prefix hook for the same node. The same type and
                // mode checks in both hooks keep pushes and pops paired.
                useIdentifiers.pop();
    		}
    	}
	}

	public void prefixVisitOperandExpression(Operand element) throws Exception {
		if (element instanceof IdentifierOperand) {
			// En modo separado se omiten los identificadores que están dentro de funciones de fecha
    		if (expandDateFunctions == EXPAND_DATE_IN_SEPARATED_ARRAY && !(useIdentifiers.isEmpty())) {
    			return;
    		}
	    	addIdentifierIfNotExist((IdentifierOperand)element);
		}
	}

	public void infixVisitOperandExpression(Operand element) throws Exception {
	}

	public void posfixVisitOperandExpression(Operand element) throws Exception {
	}

	@Override
	public void init() throws Exception {
		// Vuelvo a considerar los identificadores
		identifiers.clear();
		// useIdentifiers is not cleared here. It is left empty after any walk in which every push
		// met its pop.
		dateFunctions.clear();
	}

	@Override
	public void start() throws Exception {
		// Recorro la expresión buscando identificadores
		expression.accept(this);
	}

	@Override
	public Object getResult() throws Exception {
		// Only the identifiers are returned; the date functions are read through getDateFunctions.
		return identifiers;
	}

	@Override
	protected void stop() throws Exception {
	}
	
	/*
	 * Agrega el identificador si no existe
	 */
	private void addIdentifierIfNotExist(IdentifierOperand identifierToAdd) {
		// Si ya existe el identificador no lo agrego
		for (IdentifierOperand identifier : identifiers) {
			// Compares by reference, so two distinct IdentifierOperand objects with the same name
			// are both kept, and only the same node reached twice is dropped. The linear scan
			// makes collection quadratic in the number of identifiers.
			if (identifier == identifierToAdd) {
				return;
			}
		}
		// No existe, lo agrego
    	identifiers.add(identifierToAdd);
	}
}
