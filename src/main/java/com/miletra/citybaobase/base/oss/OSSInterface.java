package com.miletra.citybaobase.base.oss;

/**
 * 文件下载的回调，都在主线程
 */
public interface OSSInterface {
    /**
     * 下载完成，filePath 是保存的文件
     */
    void onSuccess(String filePath);

    /**
     * 下载进度 0-100
     */
    void onProgress(int progress);

    /**
     * 网络连接失败
     */
    void onNetWorkError();

    /**
     * 服务器返回错误或文件写入失败
     */
    void onFailure();
}
