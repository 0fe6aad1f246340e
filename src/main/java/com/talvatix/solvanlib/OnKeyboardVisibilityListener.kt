/*
 * Single callback that is passed a visibility flag, where true means visible.
 */
package com.talvatix.solvanlib

public interface OnKeyboardVisibilityListener {
    fun onVisibilityChanged(visible: Boolean)
}
