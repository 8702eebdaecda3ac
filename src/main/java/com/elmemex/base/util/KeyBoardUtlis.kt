/*
 * Shows and hides the soft keyboard through the input method service from each field's own
 * context.
 */
package com.elmemex.base.util

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

object KeyBoardUtlis {
    /** Focuses [editText] and shows the soft keyboard for it once it is laid out. */
    @JvmStatic
    fun autoShowKeyBoard(editText: EditText) {
        // Focus comes first so the keyboard has a field to type into.
        editText.requestFocus()
        editText.post {
            imm(editText).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    @JvmStatic
    fun autoDismissKeyBoard(vararg editTexts: EditText) {
        for (editText in editTexts) {
            // Hides by each field's own window token, one call per field.
            imm(editText).hideSoftInputFromWindow(editText.windowToken, 0)
        }
    }

    private fun imm(editText: EditText) =
        editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}
