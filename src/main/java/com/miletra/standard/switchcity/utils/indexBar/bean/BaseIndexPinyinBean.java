package com.miletra.standard.switchcity.utils.indexBar.bean;

/**
 * 索引栏数据的基类：需要按拼音排序、建索引的数据继承它(见 IIndexBarDataHelper)。
 */
public abstract class BaseIndexPinyinBean {
}
