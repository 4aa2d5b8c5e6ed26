/*
 * Rebuilds an expression tree from its JSON form, where each node object names its element class
 * in a fullClazz key and may carry invertExpression, content and child keys. start parses the
 * whole string into a root JsonObject, turns it into an element whose JSON is pushed on the stack,
 * then lets the element accept this visitor. Each prefix visit pops its own node's JSON and
 * creates the child elements from the nested objects, pushing their JSON in turn. The stack is the
 * only link between creating an element and filling in its fields, so init must run before start,
 * and getResult returns the root afterwards.
 */
package com.galvarix.commons.expression.visitor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.galvarix.commons.exception.arithmetic.InvalidOperatorException;
import com.galvarix.commons.expression.ExpressionElement;
import com.galvarix.commons.expression.arithmetic.ArithmeticExpression;
import com.galvarix.commons.expression.exception.InvalidInvertCharException;
import com.galvarix.commons.expression.function.ClientSideFunction;
import com.galvarix.commons.expression.function.Function;
import com.galvarix.commons.expression.function.date.DateFunction;
import com.galvarix.commons.expression.logic.LogicExpression;
import com.galvarix.commons.expression.operand.BooleanOperand;
import com.galvarix.commons.expression.operand.ClientSideVariableOperand;
import com.galvarix.commons.expression.operand.ComponentColumnOperand;
import com.galvarix.commons.expression.operand.DateOperand;
import com.galvarix.commons.expression.operand.GlobalVarOperand;
import com.galvarix.commons.expression.operand.IdentifierOperand;
import com.galvarix.commons.expression.operand.JokerOperand;
import com.galvarix.commons.expression.operand.NullOperand;
import com.galvarix.commons.expression.operand.Operand;
import com.galvarix.commons.expression.operand.SystemOperand;
import com.galvarix.commons.expression.operand.TextOperand;
import com.galvarix.commons.expression.operand.ValueOperand;
import com.galvarix.commons.expression.relational.RelationalExpression;
import com.galvarix.commons.expression.visitor.exception.MalformedJSONExpressionException;
import com.galvarix.commons.http.JSONUtil;

import java.util.ArrayList;
import java.util.Stack;
import java.util.TimeZone;

/**
 * 
 * Classe responsavel pela visualizacao de objetos JSON 
 */
public class NewReadJsonExpressionVisitor extends ReadExpressionVisitor {
	
	/**
	 * Resultado de execucao do parse
	 */
	private ExpressionElement result;
	/**
	 * Pilha local de objetos JSON
	 */
	private Stack<JsonObject> stack;
	
	/**
	 * Leaves the expression and time zone null, so setExpression must supply the text before
	 * start.
	 */
	public NewReadJsonExpressionVisitor(){
		this(null, null);
	}
	
	public NewReadJsonExpressionVisitor(String expression){
		this(expression, null);
	}
	
	/**
	 * The time zone goes to the superclass and is later handed to each DateFunction built in
	 * parseExpressionElement.
	 */
	public NewReadJsonExpressionVisitor(String expression, TimeZone dateFunctionTimeZone){
		super(dateFunctionTimeZone);
		this.expression = expression;
	}
	
	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	@Override
	public void prefixVisitArithmeticExpression(ArithmeticExpression exp) throws Exception {
		// Pops the JSON pushed when this node was created. The second operand is parsed before the
		// first so the first operand's JSON ends on top of the stack and is popped next, which
		// matches a traversal that visits the first operand before the second.
		JsonObject element = this.stack.pop();
		// A missing secondOperand key makes Gson return null, which parseExpressionElement rejects
		// with a MalformedJSONExpressionException naming fullClazz.
		ExpressionElement o2 = parseExpressionElement(element.getAsJsonObject("secondOperand"));
		exp.setSecondOperand(o2);
		ExpressionElement o1 = parseExpressionElement(element.getAsJsonObject("firstOperand"));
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
		// Same pop-then-second-before-first order as the arithmetic case, keeping the stack
		// aligned with the children.
		JsonObject element = this.stack.pop();
		ExpressionElement o2 = parseExpressionElement(element.getAsJsonObject("secondOperand"));
		exp.setSecondOperand(o2);
		ExpressionElement o1 = parseExpressionElement(element.getAsJsonObject("firstOperand"));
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
		// Same pop-then-second-before-first order as the arithmetic case.
		JsonObject element = this.stack.pop();
		ExpressionElement o2 = parseExpressionElement(element.getAsJsonObject("secondOperand"));
		exp.setSecondOperand(o2);
		ExpressionElement o1 = parseExpressionElement(element.getAsJsonObject("firstOperand"));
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
		JsonObject element = this.stack.pop();
		JsonArray jsonParms = element.getAsJsonArray("params");
		ArrayList<ExpressionElement> params = new ArrayList<ExpressionElement>(jsonParms.size());
		// Walks the params from last to first and inserts each at index 0, so the list keeps JSON
		// order while param 0's JSON is pushed last. Example: params [a, b, c] are parsed c, b, a;
		// the list ends as [a, b, c] and a's JSON sits on top.
		for (int i = jsonParms.size()-1; i >= 0; i--) {
			// Each entry must be a JSON object; a string or number entry makes this cast throw
			// ClassCastException.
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
	public void prefixVisitOperandExpression(Operand exp) throws MalformedJSONExpressionException, InvalidInvertCharException {
		// Every operand pops its JSON, even kinds with nothing more to read, so later pops still
		// match their nodes.
		JsonObject element = this.stack.pop();
		// Identifiers and component columns get fields beyond what their constructors took; these
		// are overwritten from the JSON, and absent keys become null.
		if (exp instanceof IdentifierOperand){
			IdentifierOperand ident = (IdentifierOperand) exp;
			ident.setFieldType(readInt(element, "fieldType"));
			ident.setContent(readString(element, "content"));
			ident.setFieldName(readString(element, "fieldName"));
			ident.setIdentifier(readString(element, "identifier"));
			ident.setFieldAlias(readString(element, "fieldAlias"));
			ident.setInnerIdentifier(readString(element, "innerIdentifier"));
		} else if (exp instanceof ComponentColumnOperand){
			ComponentColumnOperand column = (ComponentColumnOperand) exp;
			column.setName(readString(element, "name"));
			column.setId(readString(element, "id"));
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
		return this.result;
	}

	@Override
	public void init() throws Exception {
		// Resets result and stack so one visitor can be reused; without init the stack is null and
		// start fails when pushing.
		this.result = null;
		this.stack = new Stack<JsonObject>();
	}

	@Override
	public void start() throws Exception {
		// The expression is trimmed before parsing, so it must be non-null.
		this.result = parseExpressionElement(this.expression.trim());
	}

	@Override
	public void stop() throws Exception {
	}
	
	/**
	 * Le atributo
	 * @param jscol - objeto JSON
	 * @param att - atributo
	 * @throws MalformedJSONExpressionException - caso o objeto JSON seja nulo
	 */
	private JsonElement getValidElement(JsonObject jscol, String att) throws MalformedJSONExpressionException {
		// A null object usually means a nested key was absent, such as a missing firstOperand; the
		// exception carries the attribute being read.
		if (jscol == null) throw new MalformedJSONExpressionException(att);
		return jscol.get(att);
	}
	
	/**
	 * Le atributo
	 * @param jscol - objeto JSON
	 * @param att - atributo
	 * @throws MalformedJSONExpressionException - caso o objeto JSON seja nulo
	 */
	private String readString(JsonObject jscol, String att) throws MalformedJSONExpressionException {
		JsonElement element = getValidElement(jscol, att);
		// Absent keys and JSON null both read as null; a number comes back as its text, so 5 reads
		// as "5".
		return element != null && !element.isJsonNull() ? element.getAsString() : null;
	}
	
	/**
	 * Le atributo
	 * @param jscol - objeto JSON
	 * @param att - atributo
	 * @throws MalformedJSONExpressionException - caso o objeto JSON seja nulo
	 */
	private Boolean readBoolean(JsonObject jscol, String att) throws MalformedJSONExpressionException {
		JsonElement element = getValidElement(jscol, att);
		// Absent or null reads as false, so invertExpression defaults to not inverted and a
		// BooleanOperand without content is false.
		return element != null && !element.isJsonNull() ? element.getAsBoolean() : false;
	}

	/**
	 * Le atributo
	 * @param jscol - objeto JSON
	 * @param att - atributo
	 * @throws MalformedJSONExpressionException - caso o objeto JSON seja nulo
	 */
	private Double readDouble(JsonObject jscol, String att) throws MalformedJSONExpressionException {
		JsonElement element = getValidElement(jscol, att);
		// Absent or null reads as null rather than zero, so a ValueOperand may get a null content.
		return element != null && !element.isJsonNull() ? Double.valueOf(element.getAsDouble()) : null;
	}

	/**
	 * Le atributo
	 * @param jscol - objeto JSON
	 * @param att - atributo
	 * @throws MalformedJSONExpressionException - caso o objeto JSON seja nulo
	 */
	private Integer readInt(JsonObject jscol, String att) throws MalformedJSONExpressionException {
		JsonElement element = getValidElement(jscol, att);
		return element != null && !element.isJsonNull() ? Integer.valueOf(element.getAsInt()) : null;
	}
	
	private Long readLong(JsonObject jscol, String att) throws MalformedJSONExpressionException {
		JsonElement element = getValidElement(jscol, att);
		return element != null && !element.isJsonNull() ? Long.valueOf(element.getAsLong()) : null;
	}
	
	private Character readChar(JsonObject jscol, String att) throws MalformedJSONExpressionException {
		JsonElement element = getValidElement(jscol, att);
		// Gson takes the first character of the string, so "!" gives '!'.
		return element != null && !element.isJsonNull() ? Character.valueOf(element.getAsCharacter()) : null;
	}
	
	/**
	 * Analisa expressao de forma recursiva utilizando apenas elementos JSON
	 * @param expression - expressao a ser analisada no formato JSON
	 * @return - objeto representativo da expressao analisada
	 * @throws Exception - caso haja falha no parse da expressao ou ocorra falha na invocacao de metodos especificos durante a analise
	 */
	@SuppressWarnings("unchecked")
	private ExpressionElement parseExpressionElement(String expression) throws Exception {
		// Only the root takes this path; it must be a JSON object or the cast fails, and accept
		// then drives the visits that fill the tree below it.
		JsonObject root = (JsonObject) JSONUtil.parseJson(expression);
		ExpressionElement element = parseExpressionElement(root);
		element.accept(this);
		return element;
	}
	
	/**
	 * Analisa expressao de forma iterativa, que utiliza elementos JSON como apoio a pilha em memoria
	 * @param object - expressao no formato JSON para ser analisada
	 * @return - objeto representativo da expressao analisada
	 * @throws Exception - caso haja falha no parse da expressao ou ocorra falha na invocacao de metodos especificos durante a analise
	 */
	@SuppressWarnings("unchecked")
	private ExpressionElement parseExpressionElement(JsonObject object) throws MalformedJSONExpressionException, ClassNotFoundException, InvalidOperatorException, InvalidInvertCharException, Exception {
		// fullClazz is required and is loaded with Class.forName, so the class must be on the
		// classpath or ClassNotFoundException is thrown.
		String fullClazz = readString(object, "fullClazz");
		if (fullClazz == null) throw new MalformedJSONExpressionException("fullClazz");
		boolean invert = readBoolean(object, "invertExpression");
		// invertChar is read only when invert is true and is used only by the general Function
		// branch; the other branches pick '-' or '!' by kind.
		Character invertChar = invert ? readChar(object, "invertChar").charValue() : ExpressionElement.NOT_INVERT_CHAR;
		// Pushed before the element exists so that the element's prefix visit can pop this same
		// object later.
		this.stack.add(object);
		Class cls = Class.forName(fullClazz);
		// Branches are tried in order with isAssignableFrom, so a class matches the first listed
		// type it extends; arithmetic nodes invert with '-', relational and logic ones with '!'.
		if (ArithmeticExpression.class.isAssignableFrom(cls)) {
			return ArithmeticExpression.getInstance(cls, invert ? '-' : ExpressionElement.NOT_INVERT_CHAR);
		} else if (RelationalExpression.class.isAssignableFrom(cls)) {
			return RelationalExpression.getInstance(cls, invert ? '!' : ExpressionElement.NOT_INVERT_CHAR);
		} else if (LogicExpression.class.isAssignableFrom(cls)) {
			return LogicExpression.getInstance(cls, invert ? '!' : ExpressionElement.NOT_INVERT_CHAR);
		} else if (ClientSideFunction.class.isAssignableFrom(cls)) {
			// Tested before the general Function branch; the instance comes from the fixed
			// client-side function name and its own name is taken from the JSON name key instead
			// of function.
			ClientSideFunction f = (ClientSideFunction) Function.getValidFunctionInstance(ClientSideFunction.FUNCTION_NAME, invert ? '-' : ExpressionElement.NOT_INVERT_CHAR);
			f.setName(readString(object,"name"));
			return f;
		} else if (Function.class.isAssignableFrom(cls)){
			String funcName = readString(object, "function");
			// The function is looked up by the name in the function key, with the inversion
			// character taken from the JSON.
			ExpressionElement ee = Function.getValidFunctionInstance(funcName, invertChar);
			// Date functions need the visitor's time zone to evaluate dates.
			if (ee instanceof DateFunction) {
				((DateFunction) ee).setTimeZone(getDateFunctionTimeZone());
			}
			return ee;
		}else if (TextOperand.class.isAssignableFrom(cls)){
			return new TextOperand(readString(object, "content"));
		} else if (DateOperand.class.isAssignableFrom(cls)){
			// Date operands always get the dd/MM/yyyy pattern, and their content is read as a
			// long.
			DateOperand op = new DateOperand("dd/MM/yyyy");
			op.setContent(readLong(object, "content"));
			return op;
		} else if (BooleanOperand.class.isAssignableFrom(cls)){
			return new BooleanOperand(readBoolean(object, "content"), invert ? '!' : ExpressionElement.NOT_INVERT_CHAR);
		} else if (SystemOperand.class.isAssignableFrom(cls)){
			// A null class that is also a system operand is built directly rather than looked up
			// by its content.
			if (NullOperand.class.isAssignableFrom(cls)) {
				return new NullOperand();
			}
			return SystemOperand.getValidOperandInstance(readString(object, "content"));
		} else if (GlobalVarOperand.class.isAssignableFrom(cls)){
			return new GlobalVarOperand(readString(object, "content"), invert ? '-' : ExpressionElement.NOT_INVERT_CHAR);
		} else if (JokerOperand.class.isAssignableFrom(cls)){
			return new JokerOperand();
		} else if (NullOperand.class.isAssignableFrom(cls)) {
			return new NullOperand();
		} else if (ValueOperand.class.isAssignableFrom(cls)) {
			return new ValueOperand(readDouble(object, "content"), invert ? '-' : ExpressionElement.NOT_INVERT_CHAR);
		} else if (IdentifierOperand.class.isAssignableFrom(cls)){
			return new IdentifierOperand(readString(object, "content"), invert ? '-' : ExpressionElement.NOT_INVERT_CHAR);
		} else if (ComponentColumnOperand.class.isAssignableFrom(cls)){
			return new ComponentColumnOperand(readString(object, "content"), invert ? '-' : ExpressionElement.NOT_INVERT_CHAR);
		} else if (ClientSideVariableOperand.class.isAssignableFrom(cls)){
			return new ClientSideVariableOperand(readString(object, "name"), invert ? '-' : ExpressionElement.NOT_INVERT_CHAR);
		} else {
			// Any other class yields null for the element.
			return null;
		}
	}

}
