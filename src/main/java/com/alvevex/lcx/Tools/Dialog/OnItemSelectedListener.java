/*
 * Single-method callback that hands a chosen String item to its implementer.
 */
package com.alvevex.lcx.Tools.Dialog;

public interface OnItemSelectedListener {
    void getSelectedItem(String item);
}
