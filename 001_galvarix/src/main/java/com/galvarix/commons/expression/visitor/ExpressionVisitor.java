package com.galvarix.commons.expression.visitor;

import com.galvarix.commons.expression.arithmetic.ArithmeticExpression;
import com.galvarix.commons.expression.function.Function;
import com.galvarix.commons.expression.logic.LogicExpression;
import com.galvarix.commons.expression.operand.Operand;
import com.galvarix.commons.expression.relational.RelationalExpression;

/**
 * Clase abstracta para la implementación de visitantes
 */
public abstract class ExpressionVisitor {

    /**
	 * Caracter de inversión. Utilizado en las expresiones para indicar la negación del número.
	 */
    protected static final char MINUS_INVERT_CHAR = '-';
    
    /**
	 * Caracter de inversión. Utilizado en las expresiones para indicar la negación lógica.
	 */
    protected static final char EXCLAMATION_MARK_INVERT_CHAR = '!';
    
    /**
	 * Función que se llama antes de visitar los hijos
	 * @param exp expresión
	 * @throws Exception Error al visitar expresión
	 */
	public abstract void prefixVisitArithmeticExpression(ArithmeticExpression exp) throws Exception;
	
	/**
	 * Función que se llama entre la visita de los hijos
	 * @param exp expresión
	 * @throws Exception Error al visitar expresión
	 */
	public abstract void infixVisitArithmeticExpression(ArithmeticExpression exp) throws Exception;

	/**
	 * Función que se llama después de visitar los hijos
	 * @param exp expresión
	 * @throws Exception Error al visitar expresión
	 */
	public abstract void posfixVisitArithmeticExpression(ArithmeticExpression exp) throws Exception;

	/**
	 * Función que se llama antes de visitar los hijos
	 * @param exp expresión
	 * @throws Exception Error al visitar expresión
	 */
	public abstract void prefixVisitRelationalExpression(RelationalExpression exp) throws Exception;
	
	/**
	 * Función que se llama entre la visita de los hijos
	 * @param exp expresión
	 * @throws Exception Error al visitar expresión
	 */
	public abstract void infixVisitRelationalExpression(RelationalExpression exp) throws Exception;

	/**
	 * Función que se llama después de visitar los hijos
	 * @param exp expresión
	 * @throws Exception Error al visitar expresión
	 */
	public abstract void posfixVisitRelationalExpression(RelationalExpression exp) throws Exception;

	/**
	 * Función que se llama antes de visitar los hijos
	 * @param exp expresión
	 * @throws Exception Error al visitar expresión
	 */
	public abstract void prefixVisitLogicExpression(LogicExpression exp) throws Exception;
	
	/**
	 * Función que se llama entre la visita de los hijos
	 * @param exp expresión
	 * @throws Exception Error al visitar expresión
	 */
	public abstract void infixVisitLogicExpression(LogicExpression exp) throws Exception;

	/**
	 * Función que se llama después de visitar los hijos
	 * @param exp expresión
	 * @throws Exception Error al visitar expresión
	 */
	public abstract void posfixVisitLogicExpression(LogicExpression exp) throws Exception;

	/**
	 * Función que se llama antes de visitar los parámetros
	 * @param exp expresión
	 * @throws Exception Error al visitar expresión
	 */
	public abstract void prefixVisitFunctionExpression(Function exp) throws Exception;
	
	/**
	 * Función que se llama entre la visita de los parámetros
	 * @param exp expresión
	 * @throws Exception Error al visitar expresión
	 */
	public abstract void infixVisitFunctionExpression(Function exp) throws Exception;

	/**
	 * Función que se llama después de visitar los parámetros
	 * @param exp expresión
	 * @throws Exception Error al visitar expresión
	 */
	public abstract void posfixVisitFunctionExpression(Function exp) throws Exception;

	/**
	 * Función que se llama al comenzar la visita del operando
	 * @param exp operando
	 * @throws Exception Error al visitar operando
	 */
	public abstract void prefixVisitOperandExpression(Operand exp) throws Exception;
	
	/**
	 * Función que se llama durante la visita del operando
	 * @param exp operando
	 * @throws Exception Error al visitar operando
	 */
	public abstract void infixVisitOperandExpression(Operand exp) throws Exception;

	/**
	 * Función que se llama al terminar la visita del operando
	 * @param exp operando
	 * @throws Exception Error al visitar operando
	 */
	public abstract void posfixVisitOperandExpression(Operand exp) throws Exception;

	/**
	 * Inicializa la clase hija
	 * @throws Exception Error al inicializar la clase hija 
	 */
	protected abstract void init() throws Exception;

	/**
	 * Acción del visitante
	 * @throws Exception Error al visitar la expresión
	 */
	protected abstract void start() throws Exception;
	
	/**
	 * Obtiene el resultado
	 * @return resultado
	 * @throws Exception Error al obtener el resultado
	 */
	protected abstract Object getResult() throws Exception;
	
	/**
	 * Finalización de la visita de la expresión
	 * @throws Exception Error al finalizar la visita
	 */
	protected abstract void stop() throws Exception;
	
	/**
	 * Maneja la expresión con determinado visitante
	 * @return resultado
	 * @throws Exception Error
	 */
	public Object handleExpression() throws Exception {
		init();
		start();
		Object result = getResult();
		stop();
		return result;
	}
}
