/*
 * Posts a MessageReceiverStateMessage on the default EventBus so any page that subscribes can
 * react to the change. It then AES-encodes a JSON body with a fixed cityName and POSTs it through
 * HttpProxy to a weather query endpoint with request id 0. Neither callback uses the reply.
 */
package com.miletra.citybaobase.base.LocalConfigManager;

import android.content.Context;

import com.miletra.citybaobase.base.codedecode.AES;
import com.miletra.citybaobase.base.myreceiver.bean.MessageReceiverStateMessage;
import com.miletra.citybaobase.base.net.HttpProxy;
import com.miletra.citybaobase.base.net.NetWorkInterface;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalMessageReceiveState {

	 String TAG = "LocalMessageReceiveState";
	/**
	 * 本地消息接收状态变更,抛出全局消息以供各个页面监听变更.
	 */
	public void updataLoLocalMessageReceiveState(Context context){
		// Posted before the request is built, so subscribers get it whatever happens on the
		// network.
		EventBus.getDefault().post(new MessageReceiverStateMessage("aaaaaaa"));
		JSONObject json = new JSONObject();
		try {
			json.put("cityName","大理");
			String encode = AES.encode(json.toString());
			HttpProxy mHttpProxy = new HttpProxy();
			mHttpProxy.makePost(new NetWorkInterface() {
				@Override
				public void success(String json, int rskId) {

				}

				@Override
				public void failed(String json, int rskId) {

				}
			}, encode, "http://api.service.example:8062/web/query/weather", 0);
		} catch (JSONException e) {
			// Only JSONException from put is caught; in that case the request is never sent.
			e.printStackTrace();
		}
	}
}
