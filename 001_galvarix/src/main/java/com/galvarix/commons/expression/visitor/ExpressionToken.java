/*
 * Holds one token of an expression as a typed value together with its kind. On construction it
 * rejects OPERATOR tokens that none of the logic, relational or arithmetic operator checks accept,
 * throwing InvalidOperatorException. The accessors read the same value as a char, a string or a
 * double, so callers must pick the one that matches how the token was built.
 */
package com.galvarix.commons.expression.visitor;

import com.galvarix.commons.exception.arithmetic.InvalidOperatorException;
import com.galvarix.commons.expression.arithmetic.ArithmeticExpression;
import com.galvarix.commons.expression.logic.LogicExpression;
import com.galvarix.commons.expression.relational.RelationalExpression;

/*
 * Token de expresión
 */
class ExpressionToken<T> {
    /**
     * Tipo de token
     */
    enum TokenType {
		VALUE_OPERAND,
		TEXT_OPERAND,
		IDENTIFIER_OPERAND,
		CONSTANT,
		OPERATOR,
		PARENTHESIS_OPEN,
		PARENTHESIS_CLOSE,
		PARAMETER_DELIMITER
    }

    /*
	 * El token
     */
    private final T token;
    
    /*
     * El tipo
     */
    private final TokenType tokenType;
    
    ExpressionToken(TokenType type, T token) throws InvalidOperatorException {
		tokenType = type;
		this.token = token;
		
		// An operator passes if any one of the five checks accepts it, either as its full string
		// or as its first character.
		if (tokenType == TokenType.OPERATOR) {
		    if (!LogicExpression.isValidOperator(getAsOperatorString()) &&
		    	!LogicExpression.isLogicChar(getAsOperatorChar()) &&
		    	!RelationalExpression.isValidOperator(getAsOperatorString()) && 
		    	!RelationalExpression.isRelationalChar(getAsOperatorChar()) &&
		        !ArithmeticExpression.isValidOperator(getAsOperatorChar())) {
		    	throw new InvalidOperatorException(token);
		    }
		    if (tokenType == TokenType.PARAMETER_DELIMITER) {
			    if (getAsOperatorChar() != ';' && getAsOperatorChar() != ',') {
			    	throw new InvalidOperatorException(token);
			    }
		    }
		}
    }
    
    T getToken() {
    	return token;
    }

    /*
     * Verifica si el operador es la negación
     */
    boolean isInvertOperator() {
    	// True only for OPERATOR tokens whose character is '-' or '!', the two inversion
    	// characters declared in ExpressionVisitor.
    	return ((getType() == ExpressionToken.TokenType.OPERATOR) && ((getAsOperatorChar() == ExpressionVisitor.MINUS_INVERT_CHAR) || (getAsOperatorChar() == ExpressionVisitor.EXCLAMATION_MARK_INVERT_CHAR)));
    }

    /*
     * Obtiene el caracter del operador
     */
    char getAsOperatorChar() {
    	// String tokens yield their first character. Any other token is cast to Character, so a
    	// token of another type throws ClassCastException.
    	if (token instanceof String) {
	    	return ((String)token).charAt(0);
    	}
    	else {
	    	return ((Character)token).charValue();
    	}
    }

    /*
     * Obtiene la cadena del operador
     */
    String getAsOperatorString() {
    	return String.valueOf(token);
    }

    /*
     * Obtiene el operando
     */
    double getAsValue() {
    	// Valid only for tokens holding a Double; other types fail the cast.
    	return ((Double)token).doubleValue();
    }

    TokenType getType() {
    	return tokenType;
    }

}
