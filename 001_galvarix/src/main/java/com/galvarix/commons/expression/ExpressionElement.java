/*
 * Abstract base node of an expression tree, traversed by a visitor through accept. Every node
 * carries an invert char: '\0' means not inverted, and apart from that only '-' or '!' are
 * accepted, as checked in setInvertChar. clone makes a deep copy by serializing the node and
 * reading it back. getInstance builds a node by reflection from any class that has a char
 * constructor.
 */
package com.galvarix.commons.expression;

import com.galvarix.commons.exception.arithmetic.InvalidOperatorException;
import com.galvarix.commons.expression.exception.InvalidInvertCharException;
import com.galvarix.commons.expression.visitor.ExpressionVisitor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class ExpressionElement implements Serializable{
    static final Logger logger = LogManager.getLogger(ExpressionElement.class.getName());
    
    /**
     * Sentinel stored by default; isInvertExpression compares against it.
     */
    public static final char NOT_INVERT_CHAR = '\0';
    public static final char[] INVERT_CHARS = new char[] {'-', '!'};
    private char invertChar = NOT_INVERT_CHAR;

    public abstract void accept(ExpressionVisitor visitor) throws Exception;

    public boolean isInvertExpression() {
        return invertChar != NOT_INVERT_CHAR;
    }

    public char getInvertChar() {
        return invertChar;
    }

    /**
     * Any char other than '\0', '-' or '!' throws InvalidInvertCharException before the field is
     * assigned, so the old value stays.
     */
    protected final void setInvertChar(char invertChar) throws InvalidInvertCharException {
        if(invertChar!=ExpressionElement.NOT_INVERT_CHAR && !ArrayUtils.contains(ExpressionElement.INVERT_CHARS, invertChar)){
            throw new InvalidInvertCharException(invertChar);
        }
        this.invertChar = invertChar;
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        try {
            // The serialization round trip copies the whole subtree of operands. Every reachable
            // object must be Serializable, or the write fails and surfaces as
            // CloneNotSupportedException carrying the cause's message.
            try (ByteArrayOutputStream bout = new ByteArrayOutputStream(); ObjectOutputStream oout = new ObjectOutputStream(bout)) {
                oout.writeObject(this);
                try (ByteArrayInputStream binp = new ByteArrayInputStream(bout.toByteArray()); ObjectInputStream oinp = new ObjectInputStream(binp)) {
                    return oinp.readObject();
                }
            }
        }catch(Exception ex) {
            logger.error("Error clone on ExpressionElement", ex);
            throw new CloneNotSupportedException(ex.getMessage());
        }
    }


    public static ExpressionElement getInstance(Class operatorClazz,char invert)throws InvalidOperatorException{
        try {
            // Requires a public constructor taking a char. Any reflective failure becomes
            // InvalidOperatorException with the class name as the operator, including an invert
            // char rejected inside that constructor, which arrives wrapped in
            // InvocationTargetException.
            return (ExpressionElement)operatorClazz.getConstructor(char.class).newInstance(invert);
        } catch (NoSuchMethodException | SecurityException | InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            throw new InvalidOperatorException(operatorClazz.getName(),null,e);
        }
    }

    
}
