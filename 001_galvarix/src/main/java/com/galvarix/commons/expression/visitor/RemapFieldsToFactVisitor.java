/*
 * Rewrites relational comparisons on date-dimension identifiers into comparisons over explicit
 * start and end dates. It also flags identifiers compared against null, so that they get resolved
 * against the fact table. start runs the visit; the post-order hooks of relational expressions,
 * logic expressions and functions replace each child or parameter that is a relational expression
 * with the result of covertRelation. The root is handled in start after the visit, since no parent
 * holds it. Identifiers must already be resolved, because their inner identifier selects the
 * period length.
 */
package com.galvarix.commons.expression.visitor;

import com.galvarix.commons.expression.ExpressionElement;
import com.galvarix.commons.expression.arithmetic.ArithmeticExpression;
import com.galvarix.commons.expression.exception.InvalidInvertCharException;
import com.galvarix.commons.expression.function.BetweenFunction;
import com.galvarix.commons.expression.function.Function;
import com.galvarix.commons.expression.logic.LogicExpression;
import com.galvarix.commons.expression.operand.DateOperand;
import com.galvarix.commons.expression.operand.IdentifierOperand;
import com.galvarix.commons.expression.operand.NullOperand;
import com.galvarix.commons.expression.operand.Operand;
import com.galvarix.commons.expression.operand.TextOperand;
import com.galvarix.commons.expression.operand.ValueOperand;
import com.galvarix.commons.expression.relational.RelationalExpression;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class RemapFieldsToFactVisitor extends ExpressionVisitor {

    /**
     * Root of the tree being rewritten; it must be set before the visit, and start may replace it
     * when the root is itself relational.
     */
    private ExpressionElement expression;

    public RemapFieldsToFactVisitor () {
        super();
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
        // Children are converted after their own subtrees have been visited, so nested relations
        // are rewritten bottom up.
        sonEvaluate (exp);
    }

    @Override
    public void prefixVisitLogicExpression (LogicExpression exp) throws Exception {

    }

    @Override
    public void infixVisitLogicExpression (LogicExpression exp) throws Exception {

    }

    @Override
    public void posfixVisitLogicExpression (LogicExpression exp) throws Exception {
        sonEvaluate (exp);
    }

    @Override
    public void prefixVisitFunctionExpression (Function exp) throws Exception {

    }

    @Override
    public void infixVisitFunctionExpression (Function exp) throws Exception {

    }

    @Override
    public void posfixVisitFunctionExpression (Function exp) throws Exception {
        // Each relational parameter is replaced by its conversion at the same index of the
        // parameter list.
        ArrayList<ExpressionElement> parms = exp.getParams ();
        for ( int i = 0 ; i < parms.size () ; i++ ) {
            if (parms.get (i) instanceof RelationalExpression)
                parms.set (i, covertRelation ((RelationalExpression) parms.get (i)));
        }
    }

    @Override
    public void prefixVisitOperandExpression (Operand exp) throws Exception {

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
        expression.accept (this);

        // Done after the visit, because the root has no parent to replace it.
        if (expression instanceof RelationalExpression)
            expression = covertRelation ((RelationalExpression) expression);
    }

    @Override
    protected Object getResult () throws Exception {
        return expression;
    }

    @Override
    protected void stop () throws Exception {

    }

    /**
     * Only operands that are themselves relational expressions are converted; every other child is
     * left untouched.
     */
    private void sonEvaluate (RelationalExpression exp) throws Exception {

        if (exp.getFirstOperand () instanceof RelationalExpression) {
            exp.setFirstOperand (covertRelation ((RelationalExpression) exp.getFirstOperand ()));
        }
        if (exp.getSecondOperand () instanceof RelationalExpression) {
            exp.setSecondOperand (covertRelation ((RelationalExpression) exp.getSecondOperand ()));
        }

    }

    /**
     * Same rule as the relational overload, applied to both sides of a logic expression.
     */
    private void sonEvaluate (LogicExpression exp) throws Exception {
        if (exp.getFirstOperand () instanceof RelationalExpression) {
            exp.setFirstOperand (covertRelation ((RelationalExpression) exp.getFirstOperand ()));
        }
        if (exp.getSecondOperand () instanceof RelationalExpression) {
            exp.setSecondOperand (covertRelation ((RelationalExpression) exp.getSecondOperand ()));
        }
    }

    private ExpressionElement covertRelation (RelationalExpression rE) throws InvalidInvertCharException, Exception {

        // A comparison against null keeps its shape; only the identifier is flagged for the fact
        // table and marked unresolved.
        if (rE.getFirstOperand () instanceof IdentifierOperand && rE.getSecondOperand () instanceof NullOperand) {
            IdentifierOperand iO = (IdentifierOperand) rE.getFirstOperand ();
            iO.setShoudBeResolvedToFactTable (true);
            iO.setUnResolved ();
            return rE;
        }

        if (rE.getFirstOperand () instanceof IdentifierOperand) {
            IdentifierOperand iO = (IdentifierOperand) rE.getFirstOperand ();

            // Checked only when assertions are enabled.
            assert iO.isResolved () : "Este Visitor só pode ser usado com Identifiers já resolvidos, pq precisamos do InnerIdentifier";

            // Only field names with this prefix become date ranges; other identifiers leave the
            // relation unchanged.
            if (iO.getFieldName ().startsWith ("DIM_DATE")) {
                // each date granularity gives the first and last day of its period
                DateOperand inicio, fim;
                // Each case derives inicio, the period start, and fim, the period end, from the
                // compared value. Inner identifiers without a case return the relation untouched,
                // and the identifier is not flagged. Every case except "13" casts the second
                // operand to DateOperand, so any other operand type throws ClassCastException.
                switch ( iO.getInnerIdentifier () ) {
                case "2": {
                    inicio = (DateOperand) rE.getSecondOperand ();
                    // Month arithmetic runs in GMT rather than in the default time zone.
                    Calendar cal = Calendar.getInstance (TimeZone.getTimeZone ("GMT0"));
                    cal.setTime (inicio.getDate ());
                    // The end is the start plus 4 months minus one day: a start on January 1 ends
                    // on April 30.
                    cal.add (Calendar.MONTH, 4);
                    cal.add (Calendar.DAY_OF_MONTH, -1);
                    fim = new DateOperand (cal.getTime ());
                    break;
                }
                case "4": {
                    inicio = (DateOperand) rE.getSecondOperand ();
                    Calendar cal = Calendar.getInstance (TimeZone.getTimeZone ("GMT0"));
                    cal.setTime (inicio.getDate ());
                    // Plus one month minus a day: a start on March 1 ends on March 31.
                    cal.add (Calendar.MONTH, +1);
                    cal.add (Calendar.DAY_OF_MONTH, -1);
                    fim = new DateOperand (cal.getTime ());
                    break;
                }
                case "6": {
                    inicio = (DateOperand) rE.getSecondOperand ();
                    Calendar cal = Calendar.getInstance (TimeZone.getTimeZone ("GMT0"));
                    cal.setTime (inicio.getDate ());
                    // Plus two months minus a day: a start on March 1 ends on April 30.
                    cal.add (Calendar.MONTH, 2);
                    cal.add (Calendar.DAY_OF_MONTH, -1);
                    fim = new DateOperand (cal.getTime ());
                    break;
                }
                case "8": {
                    inicio = (DateOperand) rE.getSecondOperand ();
                    Calendar cal = Calendar.getInstance (TimeZone.getTimeZone ("GMT0"));
                    cal.setTime (inicio.getDate ());
                    // Plus six months minus a day: a start on January 1 ends on June 30.
                    cal.add (Calendar.MONTH, 6);
                    cal.add (Calendar.DAY_OF_MONTH, -1);
                    fim = new DateOperand (cal.getTime ());
                    break;
                }
                case "14": {
                    inicio = (DateOperand) rE.getSecondOperand ();
                    Calendar cal = Calendar.getInstance (TimeZone.getTimeZone ("GMT0"));
                    cal.setTime (inicio.getDate ());
                    // A start on day 1 ends on day 15 of the same month. Any other start ends on
                    // the last day of its month, found by going to day 1, adding a month and
                    // stepping back a day; a start on February 16 ends on February 28 or 29.
                    if (cal.get (Calendar.DAY_OF_MONTH) == 1) {
                        cal.set (Calendar.DAY_OF_MONTH, 15);
                    }
                    else {
                        cal.set (Calendar.DAY_OF_MONTH, 1);
                        cal.add (Calendar.MONTH, 1);
                        cal.add (Calendar.DAY_OF_MONTH, -1);
                    }
                    fim = new DateOperand (cal.getTime ());
                    break;
                }
                case "16": {
                    inicio = (DateOperand) rE.getSecondOperand ();
                    Calendar cal = Calendar.getInstance (TimeZone.getTimeZone ("GMT0"));
                    cal.setTime (inicio.getDate ());
                    // Plus three months minus a day: a start on January 1 ends on March 31.
                    cal.add (Calendar.MONTH, 3);
                    cal.add (Calendar.DAY_OF_MONTH, -1);
                    fim = new DateOperand (cal.getTime ());
                    break;
                }
                case "13": {
                    int ano;
                    // The year comes from a number or from text, and text that is not an integer
                    // throws NumberFormatException; the range then runs from January 1 to December
                    // 31 of that year.
                    if (rE.getSecondOperand () instanceof ValueOperand)
                        ano = ((ValueOperand) rE.getSecondOperand ()).getValue ().intValue ();
                    else
                        // segundo parametro deve ser uma text operand do tipo
                        // ano, senão haverá uma exceção de number formate
                        ano = Integer.parseInt (((TextOperand) rE.getSecondOperand ()).getText ());

                    inicio = new DateOperand (ano + "-01-01", "yyyy-MM-dd");
                    fim = new DateOperand (ano + "-12-31", "yyyy-MM-dd");

                    break;
                }
                default:
                    return rE;
                }

                // Reached only for the handled cases. The identifier is flagged and marked
                // unresolved before the operator check, so an operator outside the switch below
                // still leaves it flagged and keeps the relation as it was.
                iO.setShoudBeResolvedToFactTable (true);
                iO.setUnResolved ();
                switch ( rE.operator () ) {
                case "==":
                case "!=":
                    ArrayList<ExpressionElement> params = new ArrayList<> (3);
                    params.add (iO);
                    params.add (inicio);
                    params.add (fim);
                    // Equality becomes a between test over inicio and fim. The invert char is '!'
                    // when exactly one of "operator is !=" and "relation is inverted" holds: plain
                    // == stays plain, plain != becomes not-between, inverted == becomes
                    // not-between, and inverted != becomes a plain between.
                    return new BetweenFunction (params, (rE.operator ().equals ("==") != rE.isInvertExpression () ? ExpressionElement.NOT_INVERT_CHAR : '!'));

                case ">=":
                case "<":
                    // "At or after the period" means at or after its start, and "before the
                    // period" means before its start.
                    rE.setSecondOperand (inicio);
                    return rE;

                case ">":
                case "<=":
                    // "After the period" means after its end, and "at or before the period" means
                    // at or before its end.
                    rE.setSecondOperand (fim);
                    return rE;
                }

            }

        }

        // Relations whose first operand is not an identifier arrive here unchanged.
        return rE;

    }

}
