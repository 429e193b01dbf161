package com.miletra.citybaobase.base.codedecode;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * 先用 AES 解密（接口返回的 data 字段），再用 Gson 解析成对象
 */
public class ObjectAESCodeWrapper implements ObjectCodeWrapperInterface {

    @Override
    public Object DecodJsonStringToObject(String jsonString, Class clazz) {
        String json = AES.decode(jsonString);
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }
}
