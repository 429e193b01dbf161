/*
 * Callbacks that KJChatKeyboard makes for its send button and emoji grid.
 */
package com.miletra.citybaobase.base.view.chatbox;

/**
 * 聊天输入栏的操作回调
 */
public interface OnOperationListener {
    /**
     * 点击发送按钮，content 是输入框里的文字
     */
    void send(String content);

    /**
     * KJChatKeyboard never calls this one.
     */
    void selectedFace(Faceicon content);

    /**
     * 在表情面板里选中了一个表情
     */
    void selectedEmoji(Emojicon emoji);

    /**
     * 表情面板的回退按钮
     */
    void selectedBackSpace(Emojicon back);
}
