/*
 * Declares one no-argument callback that an implementer supplies and callers invoke.
 */
package com.alvevex.lcx.CallBacks;

public interface TouchImgViewCallBack {
    void touchImgViewClick();
}
