package com.miletra.citybaobase.base.myreceiver.bean;

/**
 * EventBus 事件：收到推送通知，或页面要求回到顶部（"retrun to top"）
 */
public class RemindMessage {

    private String msg;

    public RemindMessage(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
