/*
 * Rewrites, in place, the numeric identifier of every IdentifierOperand in a tree to a new id
 * looked up in mapIds. start runs the visit over the expression given to setExpression, and only
 * the operand prefix hook does any work. getResult returns the same root, which now holds the new
 * identifiers.
 */
package com.galvarix.commons.expression.visitor;

import com.galvarix.commons.expression.ExpressionElement;
import com.galvarix.commons.expression.arithmetic.ArithmeticExpression;
import com.galvarix.commons.expression.function.Function;
import com.galvarix.commons.expression.logic.LogicExpression;
import com.galvarix.commons.expression.operand.IdentifierOperand;
import com.galvarix.commons.expression.operand.Operand;
import com.galvarix.commons.expression.relational.RelationalExpression;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class RemapIdentifierVisitor extends ExpressionVisitor {

    /**
     * Maps each old numeric id to its new id; the constructor stores the reference it was given.
     */
    private final HashMap<Integer, Integer> mapIds;
    /**
     * Must be set before the visit, since start dereferences it.
     */
    private ExpressionElement expression;

    public RemapIdentifierVisitor (HashMap<Integer, Integer> mapIds) {
        super ();
        this.mapIds = mapIds;
    }

    /**
     * @return the expression
     */
    public ExpressionElement getExpression () {
        return expression;
    }

    /**
     * @param expression
     *            the expression to set
     */
    public void setExpression (ExpressionElement expression) {
        this.expression = expression;
    }

    @Override
    public void prefixVisitArithmeticExpression (ArithmeticExpression exp) throws Exception {

    }

    @Override
    public void infixVisitArithmeticExpression (ArithmeticExpression exp) throws Exception {

    }

    @Override
    public void posfixVisitArithmeticExpression (ArithmeticExpression exp) throws Exception {

    }

    @Override
    public void prefixVisitRelationalExpression (RelationalExpression exp) throws Exception {

    }

    @Override
    public void infixVisitRelationalExpression (RelationalExpression exp) throws Exception {

    }

    @Override
    public void posfixVisitRelationalExpression (RelationalExpression exp) throws Exception {

    }

    @Override
    public void prefixVisitLogicExpression (LogicExpression exp) throws Exception {

    }

    @Override
    public void infixVisitLogicExpression (LogicExpression exp) throws Exception {

    }

    @Override
    public void posfixVisitLogicExpression (LogicExpression exp) throws Exception {

    }

    @Override
    public void prefixVisitFunctionExpression (Function exp) throws Exception {

    }

    @Override
    public void infixVisitFunctionExpression (Function exp) throws Exception {

    }

    @Override
    public void posfixVisitFunctionExpression (Function exp) throws Exception {

    }

    @Override
    public void prefixVisitOperandExpression (Operand exp) throws Exception {
        if (exp instanceof IdentifierOperand) {
            IdentifierOperand io = (IdentifierOperand) exp;
            // Null and non-numeric identifiers are left as they are; StringUtils.isNumeric accepts
            // only digits, so an empty string or a negative such as "-3" is skipped as well.
            if (io.getIdentifier () != null && StringUtils.isNumeric (io.getIdentifier ())) {
                // Example: identifier "12" with mapIds holding 12 to 40 becomes "40". A numeric id
                // with no entry makes get return null, and toString then throws
                // NullPointerException. Digits beyond the int range make parseInt throw
                // NumberFormatException.
                io.setIdentifier (mapIds.get (Integer.parseInt (io.getIdentifier ())).toString ());
            }
        }
    }

    @Override
    public void infixVisitOperandExpression (Operand exp) throws Exception {

    }

    @Override
    public void posfixVisitOperandExpression (Operand exp) throws Exception {

    }

    @Override
    protected void init () throws Exception {
    }

    @Override
    protected void start () throws Exception {
        // The remap changes the existing nodes, so getResult returns this same root object.
        expression.accept (this);
    }

    @Override
    protected Object getResult () throws Exception {
        return expression;
    }

    @Override
    protected void stop () throws Exception {

    }

}
