/*
 * Deletes the selection, or one visible character before the cursor, from an EditText the way a
 * backspace key would, keeping emoji sequences whole.
 */
package com.miletra.citybaobase.base.view.chatbox;

import android.text.Editable;
import android.widget.EditText;

/**
 * 输入框的表情规则
 */
public final class DisplayRules {

    private DisplayRules() {
    }

    /**
     * 回退：删除选中的文字，没有选中时删除光标前的一个字符；emoji 是一个码点（含代理对和后面的变体选择符），
     * 所以整个删掉
     */
    public static void backspace(EditText editText) {
        Editable text = editText.getText();
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        // With no selection or cursor, it acts as if the cursor were at the end of the text.
        if (start < 0 || end < 0) {
            start = end = text.length();
        }
        if (start > end) {
            int t = start;
            start = end;
            end = t;
        }
        if (start != end) {
            text.delete(start, end);
            return;
        }
        if (end == 0) {
            return;
        }
        String s = text.toString();
        // Stepping back by code point removes both halves of a surrogate pair together.
        int from = s.offsetByCodePoints(end, -1);
        // 变体选择符 U+FE0F 和零宽连接符 U+200D 连着的表情一起删
        while (from > 0) {
            char c = s.charAt(from);
            // E.g. "a", then U+1F600, then U+FE0F: end is 4 and from 3 is the selector, so from
            // moves to 1 and chars 1 to 4 are deleted, leaving "a".
            if (c == '\uFE0F' || c == '\u200D' || s.charAt(from - 1) == '\u200D') {
                from = s.offsetByCodePoints(from, -1);
            } else {
                break;
            }
        }
        text.delete(from, end);
    }
}
