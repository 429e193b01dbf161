// Stand-in for the Alibaba mobile analytics (MAN) SDK's MANService (com.alibaba.sdk.android.man),
// which is not served.
package com.alibaba.sdk.android.man;

/**
 * 统计服务。
 */
public interface MANService {

    MANAnalytics getMANAnalytics();
}
