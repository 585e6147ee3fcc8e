// Stand-in for the android-pickers library (cn.addapp.pickers), which no package registry
// serves. Written for this app from the way its screens call it.
package cn.addapp.pickers.listeners;

/**
 * Told the items picked on the three wheels when the picker is confirmed.
 */
public interface OnMoreItemPickListener<T> {
    void onItemPicked(T first, T second, T third);
}
