/*
 * Contract for preparing pinyin-indexed source data for an index bar: sorting, filling index tags
 * and collecting header index data. Each method returns the helper, so the steps can be chained on
 * the same list.
 */
package com.miletra.standard.switchcity.utils.indexBar.helper;

import com.miletra.standard.switchcity.utils.indexBar.bean.BaseIndexPinyinBean;

import java.util.List;

public interface IIndexBarDataHelper {
    // 获取排序后的源数据
    IIndexBarDataHelper sortSourceDatas(List<? extends BaseIndexPinyinBean> sourceDatas);
    // 获取填充拼音/索引后的源数据(对搜索比较有用）
    IIndexBarDataHelper fillInexTag(List<? extends BaseIndexPinyinBean> sourceDatas);
    // 获取索引数据(用于--索引）
    IIndexBarDataHelper getSortedIndexDatas(List<? extends BaseIndexPinyinBean> sourceDatas, List<String> mHeaderDatas);

    IIndexBarDataHelper convert(List<? extends BaseIndexPinyinBean> sourceDatas);
}
