/*
 * Rebuilds an expression tree from JSON in which each node gives its kind in clazz, its variant in
 * type, an optional invert flag, and its children in operand1, operand2, params or content. start
 * parses the root object into an empty element and calls accept on it. Each prefix visit then pops
 * that node's JSON from the shared stack, builds the children from it and pushes their JSON, so
 * the tree is filled top down. init must run before start, because it creates the stack and clears
 * the result.
 */
package com.galvarix.commons.expression.visitor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.galvarix.commons.expression.ExpressionElement;
import com.galvarix.commons.expression.arithmetic.ArithmeticExpression;
import com.galvarix.commons.expression.function.Function;
import com.galvarix.commons.expression.function.date.DateFunction;
import com.galvarix.commons.expression.logic.LogicExpression;
import com.galvarix.commons.expression.operand.BooleanOperand;
import com.galvarix.commons.expression.operand.DateOperand;
import com.galvarix.commons.expression.operand.IdentifierOperand;
import com.galvarix.commons.expression.operand.Operand;
import com.galvarix.commons.expression.operand.TextOperand;
import com.galvarix.commons.expression.operand.ValueOperand;
import com.galvarix.commons.expression.relational.RelationalExpression;
import com.galvarix.commons.http.JSONUtil;

import java.util.ArrayList;
import java.util.Stack;
import java.util.TimeZone;

public class ReadJsonExpressionVisitor extends ReadExpressionVisitor {

	/**
	 * Root element built by start and returned by getResult.
	 */
	private ExpressionElement result;
	/**
	 * JSON of elements that have been created but not yet visited; each parsed element pushes one
	 * object and each prefix visit pops one, so the two stay paired.
	 */
	private Stack<JsonObject> stack;

	public ReadJsonExpressionVisitor() {
		this(null, null);
	}

	public ReadJsonExpressionVisitor(String expression) {
		this(expression, null);
	}

	public ReadJsonExpressionVisitor(String expression, TimeZone dateFunctionTimeZone) {
		super(dateFunctionTimeZone);
		this.expression = expression;
	}

	/**
	 * @return the expression
	 */
	public String getExpression() {
		return expression;
	}

	/**
	 * @param expression
	 *            the expression to set
	 */
	public void setExpression(String expression) {
		this.expression = expression;
	}

	@Override
	public void prefixVisitArithmeticExpression(ArithmeticExpression exp) throws Exception {
		JsonObject element = stack.pop();

		// Parsing operand2 before operand1 pushes operand2's object first, which leaves operand1's
		// object on top for the next pop.
		ExpressionElement o2 = parseExpressionElement(element.getAsJsonObject("operand2"));
		exp.setSecondOperand(o2);

		ExpressionElement o1 = parseExpressionElement(element.getAsJsonObject("operand1"));
		exp.setFirstOperand(o1);
	}

	@Override
	public void infixVisitArithmeticExpression(ArithmeticExpression exp) throws Exception {

	}

	@Override
	public void posfixVisitArithmeticExpression(ArithmeticExpression exp) throws Exception {

	}

	@Override
	public void prefixVisitRelationalExpression(RelationalExpression exp) throws Exception {
		JsonObject element = stack.pop();

		// Same ordering as the arithmetic case: the second operand is parsed first, so the first
		// operand's JSON is popped first.
		ExpressionElement o2 = parseExpressionElement(element.getAsJsonObject("operand2"));
		exp.setSecondOperand(o2);

		ExpressionElement o1 = parseExpressionElement(element.getAsJsonObject("operand1"));
		exp.setFirstOperand(o1);
	}

	@Override
	public void infixVisitRelationalExpression(RelationalExpression exp) throws Exception {

	}

	@Override
	public void posfixVisitRelationalExpression(RelationalExpression exp) throws Exception {

	}

	@Override
	public void prefixVisitLogicExpression(LogicExpression exp) throws Exception {

		JsonObject element = stack.pop();

		ExpressionElement o2 = parseExpressionElement(element.getAsJsonObject("operand2"));
		exp.setSecondOperand(o2);

		ExpressionElement o1 = parseExpressionElement(element.getAsJsonObject("operand1"));
		exp.setFirstOperand(o1);
	}

	@Override
	public void infixVisitLogicExpression(LogicExpression exp) throws Exception {

	}

	@Override
	public void posfixVisitLogicExpression(LogicExpression exp) throws Exception {

	}

	@Override
	public void prefixVisitFunctionExpression(Function exp) throws Exception {
		JsonObject element = stack.pop();

		JsonArray jsonParms = element.getAsJsonArray("params");
		ArrayList<ExpressionElement> params = new ArrayList<>(jsonParms.size());
		// Walking the array backwards pushes the last parameter first and leaves the first
		// parameter's object on top; inserting at index 0 keeps the list in array order, e.g.
		// params a, b, c are pushed c, b, a and the list ends as a, b, c.
		for (int i = jsonParms.size() - 1; i >= 0; i--) {
			JsonObject jsonElement = (JsonObject) jsonParms.get(i);
			ExpressionElement p = parseExpressionElement(jsonElement.getAsJsonObject());
			params.add(0, p);
		}
		exp.setParams(params);
	}

	@Override
	public void infixVisitFunctionExpression(Function exp) throws Exception {

	}

	@Override
	public void posfixVisitFunctionExpression(Function exp) throws Exception {

	}

	@Override
	public void prefixVisitOperandExpression(Operand exp) throws Exception {
		// Every operand pops its object, even kinds that need nothing more, because every parsed
		// element pushed one.
		JsonObject element = stack.pop();

		if (exp instanceof IdentifierOperand) {
			JsonObject content = element.getAsJsonObject("content");
			IdentifierOperand ident = (IdentifierOperand) exp;
			String val = readString(content, "fieldId");
			// fieldId wins when present and not JSON null; otherwise fieldName is used, and when
			// both are absent the content is null.
			val = val == null ? readString(content, "fieldName") : val;
			ident.setContent(val);
		}
	}

	@Override
	public void infixVisitOperandExpression(Operand exp) throws Exception {

	}

	@Override
	public void posfixVisitOperandExpression(Operand exp) throws Exception {

	}

	@Override
	public Object getResult() throws Exception {
		return result;
	}

	@Override
	public void init() throws Exception {
		result = null;
		stack = new Stack<>();
	}

	@Override
	public void start() throws Exception {

		// expression must be non-null; the trimmed text is parsed as a single JSON object.
		result = parseExpressionElement(expression.trim());
	}

	@Override
	public void stop() throws Exception {

	}

	private String readString(JsonObject jscol, String att) throws Exception {
		JsonElement element = jscol.get(att);
		// An absent key and a JSON null both read as null.
		return element != null && !element.isJsonNull() ? element.getAsString() : null;
	}

	private Boolean readBoolean(JsonObject jscol, String att) throws Exception {
		JsonElement element = jscol.get(att);
		// An absent or null boolean reads as false, so a missing invert flag means not inverted.
		return element != null && !element.isJsonNull() ? element.getAsBoolean() : false;
	}

	private Double readDouble(JsonObject jscol, String att) throws Exception {
		JsonElement element = jscol.get(att);
		// An absent or null number reads as null.
		return element != null && !element.isJsonNull() ? element.getAsDouble() : null;
	}

	private ExpressionElement parseExpressionElement(String expression) throws Exception {
		// The cast requires the top-level JSON value to be an object.
		JsonObject root = (JsonObject) JSONUtil.parseJson(expression);

		ExpressionElement element = parseExpressionElement(root);
		// Visiting straight after building lets the prefix hooks pop this root's object and build
		// the rest of the tree beneath it.
		element.accept(this);

		return element;
	}

	private ExpressionElement parseExpressionElement(JsonObject object) throws Exception {
		// clazz and type are both required; a node missing either one stops the parse with an
		// exception.
		String clazz = readString(object, "clazz");
		if (clazz == null) {
			throw new Exception("Invalid JSON format");
		}
		String type = readString(object, "type");
		if (type == null) {
			throw new Exception("Invalid JSON format");
		}

		boolean invert = readBoolean(object, "invert");

		// Pushed before the element is returned so that the element's own prefix visit finds it.
		this.stack.add(object);

		// Arithmetic uses only the first character of type as its operator; an empty type string
		// throws here.
		char c = type.charAt(0);

		if ("Arithmetic".equals(clazz)) {
			// The negating kinds (arithmetic, function, number) mark invert with '-', and the
			// boolean kinds (relational, logic, bool) mark it with '!'.
			return ArithmeticExpression.getInstance(c, (invert ? '-' : ExpressionElement.NOT_INVERT_CHAR));
		}
		else if ("Relational".equals(clazz)) {
			return RelationalExpression.getInstance(type, (invert ? '!' : ExpressionElement.NOT_INVERT_CHAR));
		}
		else if ("Logic".equals(clazz)) {
			return LogicExpression.getInstance(type, (invert ? '!' : ExpressionElement.NOT_INVERT_CHAR));
		}
		else if ("Function".equals(clazz)) {
			ExpressionElement ee = Function.getValidFunctionInstance(type, (invert ? '-' : ExpressionElement.NOT_INVERT_CHAR));
			// Date functions get this reader's time zone, and the getter throws if none was given.
			if (ee instanceof DateFunction) {
				((DateFunction) ee).setTimeZone (this.getDateFunctionTimeZone());
			}
			return ee;
		}
		else if ("Operand".equals(clazz)) {
			if ("number".equals(type)) {
				// A number without content gets a null value.
				return new ValueOperand(readDouble(object, "content"), (invert ? '-' : ExpressionElement.NOT_INVERT_CHAR));
			}
			else if ("text".equals(type)) {
				return new TextOperand(readString(object, "content"));
			}
			else if ("date".equals(type)) {
				return new DateOperand(readString(object, "content"), readString(object, "format"));
			}
			else if ("bool".equals(type)) {
				return new BooleanOperand(readBoolean(object, "content"), (invert ? '!' : ExpressionElement.NOT_INVERT_CHAR));
			}
			else if ("ident".equals(type)) {
				// An identifier starts empty; its content is filled in when its prefix visit pops
				// this object.
				return new IdentifierOperand();
			}
		}
		// An unknown clazz, or an Operand with an unknown type, yields null.
		return null;
	}

}
