package com.miletra.citybaobase.govermentaffairs.ui;

import com.miletra.standard.affairs.AffairsNewsActivity;

/**
 * 政务要闻（旧首页宫格第一项，extra "flag"=1）：就是 AffairsNewsActivity 这个列表页。
 * The list, its layout and its detail screen are AffairsNewsActivity's; "flag" is not read.
 */
public class GovermentAffairsActivity extends AffairsNewsActivity {
}
