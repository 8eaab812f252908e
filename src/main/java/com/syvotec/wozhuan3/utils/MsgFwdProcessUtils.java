/*
 * Tracks which forward requests have been handled by storing "true" under each request's key in
 * one settings map.
 */
package com.syvotec.wozhuan3.utils;

import android.content.Context;

import com.syvotec.wozhuan3.domain.MsgFwdRequest;
import com.syvotec.wozhuan3.storage.SettingsStore;
import com.syvotec.wozhuan3.validation.StringUtils;

/**
 * MsgFwdRequest 处理状态的查询与标记。
 */
public class MsgFwdProcessUtils {

    /**
     * 是否已经处理过指定请求。
     */
    public static boolean isProcessed(Context context, MsgFwdRequest mfr) {
        String mfrStatus = SettingsStore.getInstance(context).getMapValue(context, "DB_MFR_PROCESS_MAP", mfr.getKey());
        // An absent or blank entry means unprocessed; only the exact string "true", as written by
        // markProcessed, counts.
        return StringUtils.isNotBlank(mfrStatus) && mfrStatus.equals("true");
    }

    /**
     * 标记指定请求为已处理。
     */
    public static void markProcessed(Context context, MsgFwdRequest mfr) {
        SettingsStore.getInstance(context).putMapValue(context, "DB_MFR_PROCESS_MAP", mfr.getKey(), "true");
    }
}
