// Stand-in for the Alibaba mobile analytics (MAN) SDK's MANServiceProvider
// (com.alibaba.sdk.android.man), which is not served. Hands out the one in-memory service.
package com.alibaba.sdk.android.man;

/**
 * 统计服务入口。
 */
public class MANServiceProvider {

    private static final MANAnalytics sAnalytics = new MANAnalytics();

    private static final MANService sService = new MANService() {
        @Override
        public MANAnalytics getMANAnalytics() {
            return sAnalytics;
        }
    };

    public static MANService getService() {
        return sService;
    }
}
