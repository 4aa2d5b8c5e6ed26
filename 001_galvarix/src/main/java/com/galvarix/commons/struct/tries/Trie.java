package com.galvarix.commons.struct.tries;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Tree that stores each value under the parts given by its Splitter, so that
 * equal values lead to the same node and share the instance stored first.
 *
 */
public class Trie {

   private HashMap<Object, Trie> children;
   private Object value;
   private int countDataInstances = 0;

   public Trie() {
      children = new HashMap<Object, Trie>();
   }

   public Trie(int initialCapacity) {
      children = new HashMap<Object, Trie>(initialCapacity);
   }

   /**
    * Stores the splitter's value under its parts when no value is stored
    * there yet, and returns the stored one.
    */
   public synchronized Object walk(Splitter splitter) {
      Trie node = find(splitter.getParts(), true);
      if (node.value == null) {
         node.value = splitter.getValue();
         countDataInstances++;
      }
      return node.value;
   }

   /**
    * Stores the given value under the splitter's parts in place of the stored
    * one, and returns the one it replaces (null if none).
    */
   public synchronized Object update(Splitter splitter, Object value) {
      Trie node = find(splitter.getParts(), true);
      Object previous = node.value;
      node.value = value;
      if (previous == null) {
         countDataInstances++;
      }
      return previous;
   }

   /**
    * Returns the stored values whose parts start with the splitter's parts.
    */
   public synchronized ArrayList getMatches(Splitter splitter) {
      ArrayList<Object> matches = new ArrayList<Object>();
      Trie node = find(splitter.getParts(), false);
      if (node != null) {
         node.collect(matches);
      }
      return matches;
   }

   public synchronized int getCountDataInstances() {
      return countDataInstances;
   }

   private Trie find(Object[] parts, boolean create) {
      Trie node = this;
      for (Object part : parts) {
         Trie child = node.children.get(part);
         if (child == null) {
            if (!create) {
               return null;
            }
            child = new Trie();
            node.children.put(part, child);
         }
         node = child;
      }
      return node;
   }

   private void collect(ArrayList<Object> matches) {
      if (value != null) {
         matches.add(value);
      }
      for (Trie child : children.values()) {
         child.collect(matches);
      }
   }
}
