import com.galvarix.commons.expression.ExpressionElement;
import com.galvarix.commons.expression.arithmetic.ArithmeticExpression;
import com.galvarix.commons.expression.function.Function;
import com.galvarix.commons.expression.operand.ComponentColumnOperand;
import com.galvarix.commons.expression.operand.IdentifierOperand;
import com.galvarix.commons.expression.visitor.GetFieldsVisitor;
import com.galvarix.commons.expression.visitor.ReadExpressionVisitorFactory;
import com.galvarix.commons.expression.visitor.ResolveExpressionVisitor;
import com.galvarix.commons.expression.visitor.WriteExpressionVisitor;
import com.galvarix.commons.expression.visitor.WriteJSVisitor;

import java.util.TimeZone;

/**
 * The expression language in short: read an expression with a field and a function,
 * evaluate it for a value of the field, write it back as text and as JavaScript.
 */
public class ExpressionExample {

    public static void main(String[] args) throws Exception {
        // the price with VAT, rounded to cents
        ExpressionElement expression = (ExpressionElement) ReadExpressionVisitorFactory
                .getInstance("ROUND(\"price\" * 1.21; 2)", TimeZone.getTimeZone("GMT")).handleExpression();

        // give the field its value
        GetFieldsVisitor fields = new GetFieldsVisitor(expression);
        fields.handleExpression();
        for (IdentifierOperand field : fields.getIdentifiers()) {
            field.setFieldValue(19.99);
        }

        System.out.println("result:     " + new ResolveExpressionVisitor(expression).handleExpression());
        System.out.println("text:       " + new WriteExpressionVisitor(expression).handleExpression());

        // in the browser the field is a column of the page, which the page's resolve() gives
        ArithmeticExpression product = (ArithmeticExpression) ((Function) expression).getParams().get(0);
        product.setFirstOperand(new ComponentColumnOperand("price", ExpressionElement.NOT_INVERT_CHAR));
        System.out.println("javascript: " + new WriteJSVisitor(expression).handleExpression());
    }
}
