/*
 * Binary logic node of an expression tree, with AND and OR as subclasses. getInstance picks the
 * subclass from the operator text, and the two operands are attached afterwards with the setters.
 * accept walks the node in prefix, first, infix, second, postfix order for an ExpressionVisitor.
 * resolve applies the subclass's compute to two already resolved Booleans and negates the result
 * when the node is inverted.
 */
package com.galvarix.commons.expression.logic;

import com.galvarix.commons.exception.arithmetic.InvalidOperatorException;
import com.galvarix.commons.expression.ExpressionElement;
import com.galvarix.commons.expression.exception.InvalidInvertCharException;
import com.galvarix.commons.expression.visitor.ExpressionVisitor;

public abstract class LogicExpression extends ExpressionElement {

	/**
	 * Not set by the constructor; accept and toString dereference both operands, so both setters
	 * must be called first.
	 */
	protected ExpressionElement firstOperand;
	protected ExpressionElement secondOperand;

	public LogicExpression(char invert) throws InvalidInvertCharException {
		this.setInvertChar(invert);
	}

	@Override
	public void accept(ExpressionVisitor visitor) throws Exception {
		// The visitor is called before, between and after the operands, so it can emit infix text
		// or combine results in order.
		visitor.prefixVisitLogicExpression(this);
		this.firstOperand.accept(visitor);
		visitor.infixVisitLogicExpression(this);
		this.secondOperand.accept(visitor);
		visitor.posfixVisitLogicExpression(this);
	}

	public ExpressionElement getFirstOperand(){
		return this.firstOperand;
	}

	public ExpressionElement getSecondOperand(){
		return this.secondOperand;
	}

	public void setFirstOperand(ExpressionElement firstOperand){
		this.firstOperand = firstOperand;
	}

	public void setSecondOperand(ExpressionElement secondOperand){
		this.secondOperand = secondOperand;
	}

	/**
	 * @return the LogicExpression operator
	 */
	public abstract String operator();

	/**
	 * Computes the logic operation between both parameters.
	 */
	protected abstract boolean compute(Boolean operand1, Boolean operand2);

	/**
	 * Computes and resolves the logic operation between both parameters.
	 * @return true or false
	 */
	public boolean resolve(Boolean operand1, Boolean operand2) {
		if(isInvertExpression()){
			// Inversion is applied to the combined result, e.g. inverted true && false computes
			// false and returns true.
			return !compute(operand1, operand2);
		}else{
			return compute(operand1, operand2);
		}
	}

	public static LogicExpression getInstance(String operator,char invert) throws InvalidOperatorException, InvalidInvertCharException{
		if("&&".equals(operator)){
			return new AndExpression(invert);
		}else if("||".equals(operator)){
			return new OrExpression(invert);
		}else{
			// Only the exact strings "&&" and "||" are accepted; a single "&" or any other text
			// raises InvalidOperatorException.
			throw new InvalidOperatorException(operator);
		}
	}

	public static boolean isLogicChar(char operator){
		// Checks a single character only, so a lone '&' passes here even though isValidOperator
		// rejects it.
		return operator=='&' || operator=='|';
	}

	public static boolean isValidOperator(String operator){
		return "&&".equals(operator) || "||".equals(operator);
	}

	public String toString(){
		if(isInvertExpression()){
			// Inverted nodes always print with "!" before the parentheses, e.g. !("a" && true),
			// whatever invert char was given.
			return "!("+this.firstOperand.toString()+" "+operator()+" "+this.secondOperand.toString()+")";
		}else{
			return "("+this.firstOperand.toString()+" "+operator()+" "+this.secondOperand.toString()+")";
		}
	}

}
