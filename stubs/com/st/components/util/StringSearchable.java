// Plain stand-in for the host application.
package com.st.components.util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A list of distinct strings that can be searched by substring, with or without case.
 */
public class StringSearchable {

  private final Set<String> terms = new LinkedHashSet<>();
  private boolean ignoreCase;

  public StringSearchable(List<String> terms) {
    this.terms.addAll(terms);
  }

  public void setIgnoreCase(boolean ignoreCase) {
    this.ignoreCase = ignoreCase;
  }

  public void clearAll() {
    terms.clear();
  }

  public void addItem(String item) {
    terms.add(item);
  }

  public void addItemList(List<String> items) {
    terms.addAll(items);
  }

  /**
   * Returns the entries that contain the given text, in insertion order; every entry for an empty
   * text.
   */
  public List<String> search(String text) {
    String what = ignoreCase ? text.toLowerCase() : text;
    List<String> found = new ArrayList<>();
    for (String term : terms) {
      if ((ignoreCase ? term.toLowerCase() : term).contains(what)) {
        found.add(term);
      }
    }
    return found;
  }
}
