/*
 * Checked error tied to a node of a parsed XML document, with code 003; when the message is null,
 * the default message names that node.
 */
package com.galvarix.commons.exception;

import org.w3c.dom.Node;

/**
 * Error on a node of a parsed XML document
 */
public class ParserException extends GalvarixException {

    private final Node node;

    public ParserException(String message, Node node) {
        super(message);
        this.node = node;
    }

    @Override
    public Object getCode() {
        return "003";
    }

    @Override
    public String getDefaultMessage() {
        return "Invalid node " + node.getNodeName();
    }
}
