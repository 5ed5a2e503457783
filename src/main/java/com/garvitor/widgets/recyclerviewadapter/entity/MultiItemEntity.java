/*
 * Declares the numeric item type an entity reports for multi-type list rows.
 */
package com.garvitor.widgets.recyclerviewadapter.entity;

/**
 * MultiItem entity
 */

public interface MultiItemEntity {
    int getItemType();
}
