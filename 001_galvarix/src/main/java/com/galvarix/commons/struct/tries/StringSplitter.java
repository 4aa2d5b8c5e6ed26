/*
 * Splits text into one boxed Character per position, so a Trie walks one node per character and
 * stores the whole string at the end.
 */
package com.galvarix.commons.struct.tries;

/**
 * Splits a text into its characters.
 *
 */
public class StringSplitter implements Splitter {

   private final String value;

   public StringSplitter(String value) {
      this.value = value;
   }

   @Override
   public Object[] getParts() {
      Object[] parts = new Object[value.length()];
      for (int i = 0; i < parts.length; i++) {
         parts[i] = value.charAt(i);
      }
      return parts;
   }

   @Override
   public Object getValue() {
      return value;
   }
}
