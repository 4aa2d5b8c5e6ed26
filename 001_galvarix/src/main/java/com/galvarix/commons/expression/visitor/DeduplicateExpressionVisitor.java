package com.galvarix.commons.expression.visitor;

import com.galvarix.commons.expression.ExpressionElement;
import com.galvarix.commons.expression.arithmetic.ArithmeticExpression;
import com.galvarix.commons.expression.function.Function;
import com.galvarix.commons.expression.logic.AndExpression;
import com.galvarix.commons.expression.logic.LogicExpression;
import com.galvarix.commons.expression.operand.Operand;
import com.galvarix.commons.expression.relational.RelationalExpression;

import java.util.HashMap;

/**
 * Elimina los operandos repetidos de las expresiones AND, comparándolos por su texto, para obtener una
 * expresión que en lo posible no contenga repeticiones.
 */
public class DeduplicateExpressionVisitor extends ExpressionVisitor {
	
	/*
	 * Expresión con la que se está trabajando.
	 */
	private ExpressionElement expression;
	
	/*
	 * Mapa de las expresiones que ya han aparecido.
	 */
	private HashMap<String, ExpressionElement> subExpressions;

	/**
	 * @throws CloneNotSupportedException si la expresión no se puede clonar
	 */
	public DeduplicateExpressionVisitor() throws CloneNotSupportedException {
		this(null);
	}

	/**
	 * @param expression expresión con la que se comienza
	 * @throws CloneNotSupportedException si la expresión no se puede clonar
	 */
	public DeduplicateExpressionVisitor(ExpressionElement expression) throws CloneNotSupportedException {
		super();
		// Se clona porque la visita reemplaza hijos del árbol.
		if (expression != null) {
			this.expression = (ExpressionElement) expression.clone();
		}
		subExpressions = new HashMap<>();
	}

	/**
	 * La expresión luego de la optimización
	 * @return expressión
	 */
	public ExpressionElement getExpression() {
		return expression;
	}

	/**
	 * @param expression expresión con la que se comienza
	 * @throws CloneNotSupportedException si la expresión no se puede clonar
	 */
	public void setExpression(ExpressionElement expression) throws CloneNotSupportedException {
		// Se clona porque la visita reemplaza hijos del árbol.
		this.expression = (ExpressionElement) expression.clone();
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

	/**
	 * Deduplica los hijos de la expresión relacional que sean expresiones AND.
	 */
	public void posfixVisitRelationalExpression(RelationalExpression element) throws Exception {
		sonEvaluate(element);
	}

	public void prefixVisitLogicExpression(LogicExpression element) throws Exception {
	}

	public void infixVisitLogicExpression(LogicExpression element) throws Exception {
	}

	/**
	 * Deduplica los hijos de la expresión lógica que sean expresiones AND.
	 */
	public void posfixVisitLogicExpression(LogicExpression element) throws Exception {
		sonEvaluate(element);
	}

	public void prefixVisitFunctionExpression(Function element) throws Exception {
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
		// Una nueva visita no conoce las expresiones de la anterior
		subExpressions.clear();
	}

	@Override
	public void start() throws Exception {
		// Voy deduplicando
		expression.accept(this);
		if (expression instanceof LogicExpression) {
			deduplicateRoot((LogicExpression) expression);
			expression = chooseNode((LogicExpression) expression);
		}
	}

	@Override
	public Object getResult() throws Exception {
		return expression;
	}

	@Override
	protected void stop() throws Exception {
	}
	
	/*
	 * Deduplica los hijos lógicos que sean expresiones AND y los reemplaza por el nodo elegido.
	 */
	private void sonEvaluate(LogicExpression logicExpression) {
		// Tengo que ver si ocupar el primer operando o el segundo
	    if (logicExpression.getFirstOperand() instanceof AndExpression) {
		    deduplicateNode((LogicExpression) logicExpression.getFirstOperand());
		    logicExpression.setFirstOperand(chooseNode((LogicExpression) logicExpression.getFirstOperand()));
	    }
	    // Las ramas de un OR no comparten operandos, ni con lo que está fuera del OR
	    if (!(logicExpression instanceof AndExpression)) {
	    	this.subExpressions.clear();
	    }
	    if (logicExpression.getSecondOperand() instanceof AndExpression) {
		    deduplicateNode((LogicExpression) logicExpression.getSecondOperand());
		    logicExpression.setSecondOperand(chooseNode((LogicExpression) logicExpression.getSecondOperand()));
	    }
	    if (!(logicExpression instanceof AndExpression)) {
	    	this.subExpressions.clear();
	    }
	}

	/*
	 * Deduplica los hijos relacionales que sean expresiones AND y los reemplaza por el nodo elegido.
	 */
	private void sonEvaluate(RelationalExpression relationalExpression) {
		// Tengo que ver si ocupar el primer operando o el segundo
	    if (relationalExpression.getFirstOperand() instanceof AndExpression) {
		    deduplicateNode((LogicExpression) relationalExpression.getFirstOperand());
		    relationalExpression.setFirstOperand(chooseNode((LogicExpression) relationalExpression.getFirstOperand()));
		    // Los lados de una relación no comparten operandos, ni con lo que está fuera de ella
		    this.subExpressions.clear();
	    }
	    if (relationalExpression.getSecondOperand() instanceof AndExpression) {
		    this.subExpressions.clear();
		    deduplicateNode((LogicExpression) relationalExpression.getSecondOperand());
		    relationalExpression.setSecondOperand(chooseNode((LogicExpression) relationalExpression.getSecondOperand()));
		    this.subExpressions.clear();
	    }
	}

	/*
	 * Anula los operandos de este nivel que ya hayan aparecido antes
	 */
	private void deduplicateNode(LogicExpression logicExpression) {
	    // Primer operando
		if (logicExpression.getFirstOperand() != null) {
			ExpressionElement OriginalExp = this.subExpressions.get(logicExpression.getFirstOperand().toString());
			
		    if (OriginalExp == null) {
			    // No existe la expresión, agregarla
		    	this.subExpressions.put(logicExpression.getFirstOperand().toString(), logicExpression.getFirstOperand());
		    }
		    else {
			    // Ya existe
		    	if (OriginalExp == logicExpression.getFirstOperand()) {
				    // Es el mismo objeto, no hago nada
		    	}
		    	else {
				    // No reemplazo por el original porque luego necesito que el padre reemplace
				    logicExpression.setFirstOperand(null);
		    	}
		    }
		}
	    
	    // Segundo operando
		if (logicExpression.getSecondOperand() != null) {
			ExpressionElement OriginalExp = this.subExpressions.get(logicExpression.getSecondOperand().toString());
			
		    if (OriginalExp == null) {
			    // No existe la expresión, agregarla
		    	this.subExpressions.put(logicExpression.getSecondOperand().toString(), logicExpression.getSecondOperand());
		    }
		    else {
			    // Ya existe
		    	if (OriginalExp == logicExpression.getSecondOperand()) {
				    // Es el mismo objeto, no hago nada
		    	}
		    	else {
		    		// No reemplazo por el original porque luego necesito que el padre reemplace
				    logicExpression.setSecondOperand(null);
		    	}
		    }
		}
	}
	
	/*
	 * Elige el nodo a ocupar
	 */
	private ExpressionElement chooseNode(LogicExpression logicExpression) {
	    ExpressionElement chosenNode;
		if (logicExpression.getFirstOperand() == null && logicExpression.getSecondOperand() == null) {
			// Si los dos operandos se eliminaron, quedará la expresión general vacía y el padre tendrá
			// que eliminarla
	    	chosenNode = null;
	    }
		else {
		    if (logicExpression.getFirstOperand() == null) {
		    	chosenNode = logicExpression.getSecondOperand();
		    }
		    else if (logicExpression.getSecondOperand() == null) {
		    	chosenNode = logicExpression.getFirstOperand();
		    }
		    else  {
				// No falta ninguno de los dos operandos, utilizo la expresión que vino originalmente
		    	chosenNode = logicExpression;
		    }
		}
	    
	    return chosenNode;
	}

	/*
	 * Deduplica la raíz solo si tiene ambos operandos.
	 */
	private void deduplicateRoot(LogicExpression logicExpression) {
		if (logicExpression.getFirstOperand() != null && logicExpression.getSecondOperand() != null) {
			deduplicateNode(logicExpression);
		}
	}
}
