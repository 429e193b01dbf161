package com.miletra.citybaobase.base.view.chatbox;

/**
 * 自定义表情图片 (a picture face, named by its file path). KJChatKeyboard's panel offers emoji
 * only, so it never hands one to selectedFace.
 */
public class Faceicon {
    private final String path;

    public Faceicon(String path) {
        this.path = path;
    }
}
