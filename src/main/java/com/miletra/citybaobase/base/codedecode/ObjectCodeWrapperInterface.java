package com.miletra.citybaobase.base.codedecode;

/**
 * 把接口返回的（编码过的）JSON 字符串还原成对象
 */
public interface ObjectCodeWrapperInterface {

    /**
     * @param jsonString 编码过的 JSON 字符串
     * @param clazz      目标类型
     * @return 解析出的对象，失败时为 null
     */
    Object DecodJsonStringToObject(String jsonString, Class clazz);
}
