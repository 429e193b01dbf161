package com.miletra.citybaobase.base.view.chatbox;

/**
 * 一个 emoji 表情, held as the text that is put into the input box.
 */
public class Emojicon {
    private final String value;

    public Emojicon(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
