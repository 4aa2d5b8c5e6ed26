package com.galvarix.commons.struct.tries;

/**
 * Splits a value into the parts that lead to it in a Trie.
 *
 */
public interface Splitter {

   /**
    * The parts of the value, in the order they are walked from the root.
    */
   Object[] getParts();

   /**
    * The value stored under the parts.
    */
   Object getValue();
}
