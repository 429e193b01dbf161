package com.miletra.citybaobase.base.myreceiver.bean;

/**
 * EventBus 事件：消息接收状态的提示
 */
public class MessageReceiverStateMessage {

    private String msg;

    public MessageReceiverStateMessage(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
