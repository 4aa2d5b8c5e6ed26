/*
 * Evaluates an expression tree to a single value using a value stack. Each operand hook pushes its
 * value, and each operator or function hook pops values already pushed for its children, resolves
 * them through the node and pushes one result. Function nodes record their parameter count on a
 * second stack when entered, so their closing hook knows how many values to pop. Named global
 * variables live in a map that outlasts each run. init must create both stacks before start walks
 * the expression and pops the final value into result.
 */
package com.galvarix.commons.expression.visitor;

import com.galvarix.commons.expression.ExpressionElement;
import com.galvarix.commons.expression.arithmetic.ArithmeticExpression;
import com.galvarix.commons.expression.function.Function;
import com.galvarix.commons.expression.logic.LogicExpression;
import com.galvarix.commons.expression.operand.BooleanOperand;
import com.galvarix.commons.expression.operand.DateOperand;
import com.galvarix.commons.expression.operand.GlobalVarOperand;
import com.galvarix.commons.expression.operand.IdentifierOperand;
import com.galvarix.commons.expression.operand.NullOperand;
import com.galvarix.commons.expression.operand.Operand;
import com.galvarix.commons.expression.operand.TextOperand;
import com.galvarix.commons.expression.operand.ValueOperand;
import com.galvarix.commons.expression.relational.RelationalExpression;
import com.galvarix.commons.expression.visitor.exception.ResolveExpressionException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Stack;

/**
 * This visitor resolves the expression and return a resolved evaluation.
 * For this to work, the expression must have the same kind of operands:
 * all operand must be of type Double values, or all must be String or
 * Date, etc.
 *
 */
public class ResolveExpressionVisitor extends ExpressionVisitor {

	private ExpressionElement expression;

	/**
	 * Raw stack so it can hold Doubles, Booleans, Strings, Dates, field values and null side by
	 * side; each node consumes its children's entries and leaves one of its own.
	 */
	private Stack stack;

	/**
	 * One entry per function being visited; nesting works because an inner function pushes and
	 * pops its own count between the outer function's push and pop.
	 */
	private Stack<Integer> paramCountStack;

	/**
	 * init does not touch this map, so values stay from run to run until clearGlobalVars is
	 * called.
	 */
	private HashMap<String,Object> globalVars;

	private Object result;

	public ResolveExpressionVisitor(){
		this(null);
	}

	public ResolveExpressionVisitor(ExpressionElement expression){
		this.expression = expression;
		this.globalVars = new HashMap<String,Object>();
	}

	public ExpressionElement getExpression() {
		return expression;
	}

	public void setExpression(ExpressionElement expression) {
		this.expression = expression;
	}

	public void clearGlobalVars(){
		this.globalVars.clear();
	}

	public void addGlobalVar(String var, Object value){
		this.globalVars.put(var, value);
	}

	public Object getGlobalVar(String var){
		return this.globalVars.get(var);
	}

	public void addAllGlobalVars(HashMap<String,Object> vars){
		this.globalVars.putAll(vars);
	}

	@Override
	public void prefixVisitArithmeticExpression(ArithmeticExpression exp) throws Exception { }

	@Override
	public void infixVisitArithmeticExpression(ArithmeticExpression exp) throws Exception { }

	@Override
	public void posfixVisitArithmeticExpression(ArithmeticExpression exp) throws Exception {
		// The second operand pops first because it was pushed last: for 8 - 3 the stack holds
		// [8.0, 3.0], so sndOp is 3.0 and fstOp is 8.0. An entry that is not a Double, such as a
		// String, throws ClassCastException.
		Double sndOp = (Double) this.stack.pop();
		Double fstOp = (Double) this.stack.pop();

		this.stack.push(exp.resolve(fstOp, sndOp));

	}

	@Override
	public void prefixVisitRelationalExpression(RelationalExpression exp) throws Exception {	}

	@Override
	public void infixVisitRelationalExpression(RelationalExpression exp) throws Exception {	}

	@Override
	public void posfixVisitRelationalExpression(RelationalExpression exp) throws Exception {
		// Same pop order as arithmetic, but operands only need to be Comparable, so Strings and
		// Dates can be compared here too.
		Comparable sndOp = (Comparable) this.stack.pop();
		Comparable fstOp = (Comparable) this.stack.pop();

		this.stack.push(exp.resolve(fstOp,sndOp));
	}

	@Override
	public void prefixVisitLogicExpression(LogicExpression exp) throws Exception { }

	@Override
	public void infixVisitLogicExpression(LogicExpression exp) throws Exception { }

	@Override
	public void posfixVisitLogicExpression(LogicExpression exp) throws Exception {
		Boolean sndOp = (Boolean) this.stack.pop();
		Boolean fstOp = (Boolean) this.stack.pop();

		this.stack.push(exp.resolve(fstOp,sndOp));
	}

	@Override
	public void prefixVisitFunctionExpression(Function exp) throws Exception {
		this.paramCountStack.push(exp.getParams().size());
	}

	@Override
	public void infixVisitFunctionExpression(Function exp) throws Exception {

	}

	@Override
	public void posfixVisitFunctionExpression(Function exp) throws Exception {
		// This is the count pushed by the prefix hook for this same function.
		int size = this.paramCountStack.pop();
		ArrayList params = new ArrayList();
		//params are popped in reverse order, so each one is inserted at the front
		for(int i=0; i<size; i++){
			params.add(0,this.stack.pop());
		}

		Object value = exp.resolve(params);
		//numbers are Doubles here; an inverted function gives its result inverted
		if(value instanceof Number){
			// Every Number result becomes a Double, even when not inverted: an Integer 5 becomes
			// 5.0, or -5.0 for an inverted function.
			value = exp.isInvertExpression() ? -((Number) value).doubleValue() : ((Number) value).doubleValue();
		}else if(value instanceof Boolean && exp.isInvertExpression()){
			value = !((Boolean) value);
		}
		this.stack.push(value);

	}

	@Override
	public void prefixVisitOperandExpression(Operand exp) throws Exception { }

	@Override
	public void infixVisitOperandExpression(Operand exp) throws Exception { }

	@Override
	public void posfixVisitOperandExpression(Operand exp) throws Exception {
		if(exp instanceof BooleanOperand){
			this.stack.push((Boolean) exp.getContent());
			return;
		}else if(exp instanceof ValueOperand){
			this.stack.push((Double) exp.getContent());
			return;
		}else if(exp instanceof TextOperand){
			this.stack.push((String) exp.getContent());
			return;
		}else if(exp instanceof DateOperand){
			this.stack.push((Date) exp.getContent());
			return;
		} else if(exp instanceof IdentifierOperand){
			IdentifierOperand e = (IdentifierOperand) exp;
			this.stack.push(e.getFieldValue());
			return;
		} else if(exp instanceof NullOperand){
			this.stack.push(null);
			return;
		} else if(exp instanceof GlobalVarOperand){
			GlobalVarOperand gvop = (GlobalVarOperand) exp;
			// A name with no entry gives null, which is pushed as is; inversion negates numbers
			// and flips booleans, so a stored 2 becomes -2.0.
			Object value = this.globalVars.get(gvop.getOperand());
			if(value instanceof Number && gvop.isInvertExpression()){
				value = -((Number) value).doubleValue();
			}else if(value instanceof Boolean && gvop.isInvertExpression()){
				value = !((Boolean) value);
			}
			this.stack.push(value);
			return;
		} else {
			// Any other operand subtype stops the walk with this exception.
			throw new ResolveExpressionException(exp, "Can't resolve expression for "+ exp.getClass().getName()+
					" objects: "+exp.toString());
		}
	}

	@Override
	public void init() throws Exception {
		// Fresh stacks on each init, so entries left by an earlier run are dropped.
		this.stack = new Stack();
		this.paramCountStack = new Stack<Integer>();
	}

	@Override
	public void start() throws Exception {
		expression.accept(this);
		// After the walk, the single value left on the stack is the value of the whole tree.
		result = this.stack.pop();
	}

	@Override
	public Object getResult() throws Exception {
		return result;
	}

	@Override
	protected void stop() throws Exception { }

}
