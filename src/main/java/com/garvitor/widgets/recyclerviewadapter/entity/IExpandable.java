package com.garvitor.widgets.recyclerviewadapter.entity;

import java.util.List;

/**
 * Multi expandable
 * <p>
 */

public interface IExpandable<T> {
  /**
   * get the level of item
   *
   * @return int, from 0 to Integer.MAX_VALUE
   */
  int getLevel();

  /**
   * change the expanded state of the entity.
   *
   * @param expanded true for expanded, false for collapsed.
   */
  void setExpanded(boolean expanded);

  /**
   * get the expanded state of the entity.
   *
   * @return true for expanded, false for collapsed.
   */
  boolean isExpanded();

  /**
   * get the sub items list of current item
   *
   * @return The sub items list
   */
  List<T> getSubItems();
}
