package com.galvarix.commons.exception.xml;

import org.xml.sax.SAXException;

/**
 *
 * This is an exception for forces the end of the SAX parsing
 *
 */
public class ReadCompleteException extends SAXException {

    private int readedLines;

    public ReadCompleteException(Integer row) {
        this.readedLines = row;
    }

    public int getReadedLines() {
        return readedLines;
    }

    public void setReadedLines(int readedLines) {
        this.readedLines = readedLines;
    }
}
