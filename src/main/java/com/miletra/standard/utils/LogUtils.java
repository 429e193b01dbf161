/*
 * Gives each caller a Logger printer with one shared tag, so all output can be filtered together.
 */
package com.miletra.standard.utils;

import com.orhanobut.logger.Logger;
import com.orhanobut.logger.Printer;

/**
 * 日志工具，统一使用 Logger 库和同一个 TAG
 */
public class LogUtils {

    private static final String TAG = "CityBao";

    public static Printer getLogger() {
        return Logger.t(TAG);
    }
}
