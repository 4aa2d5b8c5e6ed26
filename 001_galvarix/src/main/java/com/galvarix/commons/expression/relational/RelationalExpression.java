/*
 * Abstract base for binary comparisons: it stores two operand subtrees, walks them for visitors
 * and prints them, while resolve takes the two values to compare as arguments rather than reading
 * the stored operands. Evaluation runs resolve, then compute, which sends any pair with a null to
 * the subclass's handleNull and every other pair to computeExp, then negates the result when the
 * invert char is set. getInstance and isValidOperator accept the same six operator strings, so a
 * new operator needs both changed along with a new subclass.
 */
package com.galvarix.commons.expression.relational;

import com.galvarix.commons.exception.arithmetic.InvalidOperatorException;
import com.galvarix.commons.expression.ExpressionElement;
import com.galvarix.commons.expression.exception.InvalidInvertCharException;
import com.galvarix.commons.expression.visitor.ExpressionVisitor;

public abstract class RelationalExpression extends ExpressionElement {
			
	protected ExpressionElement firstOperand;
	protected ExpressionElement secondOperand;
				
	public RelationalExpression(char invert) throws InvalidInvertCharException {
		this(null,null,invert);
	}
	
	/**
	 * Operands may be null here, as getInstance leaves them; they must be set before accept or
	 * toString, which dereference both.
	 */
	public RelationalExpression(ExpressionElement firstOperand,ExpressionElement secondOperand, char invert) throws InvalidInvertCharException {
		this.firstOperand = firstOperand;
		this.secondOperand = secondOperand;
		this.setInvertChar(invert);
	}
	
	@Override
	public void accept(ExpressionVisitor visitor) throws Exception {
		// Callbacks come before, between and after the operands, so a visitor can emit the
		// operator in infix position, as in a < b.
		visitor.prefixVisitRelationalExpression(this);
		this.firstOperand.accept(visitor);
		visitor.infixVisitRelationalExpression(this);
		this.secondOperand.accept(visitor);
		visitor.posfixVisitRelationalExpression(this);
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
	 * @return the RelationalExpression operator
	 */
	public abstract String operator();
	
	/**
	 * Computes the relational operation between both parameters.
	 * @param operand1
	 * @param operand2
	 * @return true or false
	 * @throws Exception
	 */
	public abstract boolean computeExp(Comparable operand1, Comparable operand2) throws Exception;
	
	/**
	 * Computes and resolves the relational operation between both parameters.
	 * @param operand1
	 * @param operand2
	 * @return true or false
	 * @throws Exception
	 */
	public boolean resolve(Comparable operand1, Comparable operand2) throws Exception {
		// With the invert char set, an inverted > on a null operand yields !false, which is true.
		if(isInvertExpression()){
			return !compute(operand1, operand2);
    	}else{
    		return compute(operand1, operand2);
    	}
	}
		
	/**
	 * Returns an instance without operands for the operator text; any other string, including
	 * null, throws InvalidOperatorException.
	 */
	public static RelationalExpression getInstance(String operator,char invert) throws InvalidOperatorException, InvalidInvertCharException{
		if("==".equals(operator)){
			return new EqualsExpression(invert);
		}else if("!=".equals(operator)){
			return new NotEqualsExpression(invert);
		}else if("<".equals(operator)){
			return new LessThanExpression(invert);
		}else if("<=".equals(operator)){
			return new LessOrEqualsThanExpression(invert);
		}else if(">".equals(operator)){
			return new GreaterThanExpression(invert);
		}else if(">=".equals(operator)){
			return new GreaterOrEqualsThanExpression(invert);
		}else{
			throw new InvalidOperatorException(operator);
		}
	}
		
	/**
	 * True for the four characters the six operators are built from; it does not check that a
	 * sequence of them forms a valid operator.
	 */
	public static boolean isRelationalChar(char operator){
		if(
			operator=='!' ||
			operator=='<' ||
			operator=='=' ||
			operator=='>'   
		){
			return true;
		}else{
			return false;
		}
	}
		
	public static boolean isValidOperator(String operator){
		if("<".equals(operator)){
			return true;
		}else if("<=".equals(operator)){
			return true;
		}else if(">".equals(operator)){
			return true;
		}else if(">=".equals(operator)){
			return true;
		}else if("==".equals(operator)){
			return true;
		}else if("!=".equals(operator)){
			return true;
		}else{
			return false;
		}			
	}

	public boolean compute(Comparable operand1,Comparable operand2) throws Exception{
		// This single null gate lets every computeExp call compareTo without its own null checks.
		if(operand1==null || operand2==null){
			return handleNull(operand1,operand2);
		}else{
			return computeExp(operand1,operand2);
		}
	}
		
	public String toString(){
		// Operands print through their own toString, so an EqualsExpression of TextOperand a and
		// ValueOperand 2.0 prints ('a' == 2.0), prefixed by ! when inverted.
		if(isInvertExpression()){
			return "!("+this.firstOperand.toString()+" "+operator()+" "+this.secondOperand.toString()+")";
		}else{
			return "("+this.firstOperand.toString()+" "+operator()+" "+this.secondOperand.toString()+")";			
		}
	}
	
	/**
	 * Computes if a relational operation is true or false when one or both of the operands is null.
	 * @param operand1
	 * @param operand2
	 * @return true or false
	 */
	protected abstract boolean handleNull(Comparable operand1, Comparable operand2);
	
}
