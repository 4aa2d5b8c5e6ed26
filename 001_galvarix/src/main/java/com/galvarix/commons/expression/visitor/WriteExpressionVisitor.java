/*
 * Rebuilds the infix text of an expression tree using a string stack. Operands push their toString
 * in the prefix hook, and each operator or function hook pops its children's text, writes the
 * combined text into a buffer and pushes it as one new entry. The private visit overloads either
 * append to the buffer or, with no argument, move the buffer onto the stack and start a fresh one.
 * init must create the buffer and stack before start, which pops the final text into result.
 */
package com.galvarix.commons.expression.visitor;

import com.galvarix.commons.expression.ExpressionElement;
import com.galvarix.commons.expression.arithmetic.ArithmeticExpression;
import com.galvarix.commons.expression.arithmetic.DivExpression;
import com.galvarix.commons.expression.arithmetic.MinusExpression;
import com.galvarix.commons.expression.arithmetic.MultExpression;
import com.galvarix.commons.expression.arithmetic.SumExpression;
import com.galvarix.commons.expression.function.Function;
import com.galvarix.commons.expression.logic.LogicExpression;
import com.galvarix.commons.expression.operand.Operand;
import com.galvarix.commons.expression.relational.RelationalExpression;

import java.util.Stack;

/**
 * <p>A visitor design pattern for writing the expressions in infix notation.</p>
 *
 */
public class WriteExpressionVisitor extends ExpressionVisitor{
	private ExpressionElement expression;

	private StringBuilder buffer;

	private Stack<String> stack;

	public WriteExpressionVisitor(){
		this(null);
	}

	public WriteExpressionVisitor(ExpressionElement expression){
		this.expression = expression;
	}

	public ExpressionElement getExpression() {
		return expression;
	}

	public void setExpression(ExpressionElement expression) {
		this.expression = expression;
	}

	/**
	 * Closes the current fragment: every hook that pops child text ends with this call, so each
	 * node leaves one string on the stack and the buffer is empty for the next node.
	 */
	private void visit(){
		this.stack.push(buffer.toString());
		buffer = new StringBuilder();
	}

	private void visit(String content){
		buffer.append(content);
	}

	private void visit(char content){
		buffer.append(content);
	}

	@Override
	public void prefixVisitArithmeticExpression(ArithmeticExpression exp) throws Exception { }

	@Override
	public void infixVisitArithmeticExpression(ArithmeticExpression exp) throws Exception { }

	@Override
	public void posfixVisitArithmeticExpression(ArithmeticExpression exp) throws Exception {
		// The extra brackets are set only for a sum or difference under a multiply or divide.
		String prefix1="", sufix1="", prefix2="", sufix2="";
		String sndOp = this.stack.pop();
		String fstOp = this.stack.pop();

		visit("(");

		// Children arrive already bracketed, so with + and * as operator text, (a+b)*c comes out
		// as (((a+b))*c): the innermost pair comes from the sum itself and the next pair from
		// prefix1 and sufix1.
		if(exp instanceof MultExpression || exp instanceof DivExpression){
			if(exp.getFirstOperand() instanceof SumExpression || exp.getFirstOperand() instanceof MinusExpression){
				prefix1 = "(";
				sufix1  = ")";
			}
			if(exp.getSecondOperand() instanceof SumExpression || exp.getSecondOperand() instanceof MinusExpression){
				prefix2 = "(";
				sufix2  = ")";
			}
		}

		// Negation sits inside the outer bracket, so an inverted a-b gives (-(a-b)).
		if (exp.isInvertExpression()) {
			visit('-');
			visit("(");
		}

		visit(prefix1);
		visit(fstOp);
		visit(sufix1);

		visit(exp.operator());

		visit(prefix2);
	    visit(sndOp);
		visit(sufix2);

		if (exp.isInvertExpression())
			visit(")");

		visit(")");

		visit();
	}

	@Override
	public void prefixVisitRelationalExpression(RelationalExpression exp) throws Exception {}

	@Override
	public void infixVisitRelationalExpression(RelationalExpression exp) throws Exception {	}

	@Override
	public void posfixVisitRelationalExpression(RelationalExpression exp) throws Exception {
		// Relational text gets no outer brackets, only !( ) when inverted, so a and b with < give
		// a<b, or !(a<b) when inverted.
		String sndOp = this.stack.pop();
		String fstOp = this.stack.pop();

		if(exp.isInvertExpression()){
			visit("!(");
		}

		visit(fstOp);
		visit(exp.operator());
		visit(sndOp);

		if (exp.isInvertExpression()) {
			visit(")");
		}

		visit();
	}

	@Override
	public void prefixVisitLogicExpression(LogicExpression exp) throws Exception {	}

	@Override
	public void infixVisitLogicExpression(LogicExpression exp) throws Exception {	}

	@Override
	public void posfixVisitLogicExpression(LogicExpression exp) throws Exception {
		String sndOp = this.stack.pop();
		String fstOp = this.stack.pop();

		// Logic text is always bracketed, and any negation goes inside the outer bracket: an
		// inverted a op b gives (!(a op b)).
		visit("(");
		if(exp.isInvertExpression()){
			visit("!(");
		}

		visit(fstOp);
		visit(exp.operator());
		visit(sndOp);

		if (exp.isInvertExpression()) {
			visit(")");
		}
		visit(")");

		visit();
	}

	@Override
	public void prefixVisitFunctionExpression(Function exp) throws Exception {}

	@Override
	public void infixVisitFunctionExpression(Function exp) throws Exception { }

	@Override
	public void posfixVisitFunctionExpression(Function exp) throws Exception {
		// The inversion mark, function name and open bracket go into the buffer before any
		// parameter text.
		if(exp.isInvertExpression()){visit(exp.getInvertChar());}
		visit(exp.getFunction());
		visit("(");
		// The last parameter is popped first and each earlier one is put in front, so three params
		// a, b, c build c, then b;c, then a;b;c.
		String params = this.stack.pop();
		for(int i=1; i<exp.getParams().size(); i++){
			params = this.stack.pop()+";"+params;
		}
		visit(params);
		visit(")");
		visit();
	}

	@Override
	public void prefixVisitOperandExpression(Operand exp) throws Exception {
		// Operands need no brackets or buffer, so their text goes straight onto the stack.
		this.stack.push(exp.toString());
	}

	@Override
	public void infixVisitOperandExpression(Operand exp) throws Exception { }

	@Override
	public void posfixVisitOperandExpression(Operand exp) throws Exception { }
	
	String result = "";
	
	@Override
	public Object getResult() throws Exception {
		return result;
	}

	@Override
	public void init() throws Exception {
		buffer = new StringBuilder();
		stack = new Stack<String>();
	}

	@Override
	public void start() throws Exception {
		expression.accept(this);
		// After the walk, only the root's text remains on the stack.
		result = this.stack.pop();
	}

	@Override
	public void stop() throws Exception { }
}
