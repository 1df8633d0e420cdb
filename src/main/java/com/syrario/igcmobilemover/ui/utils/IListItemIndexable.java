/*
 * Contract for list rows: a name used for alphabetical indexing, plus an untyped extra payload.
 */
package com.syrario.igcmobilemover.ui.utils;

public interface IListItemIndexable {
    Object getExtra();

    void setExtra(Object data);

    String getItemName();
}
