package com.syvotec.wozhuan3.utils;

import android.content.Context;

import com.lanrensms.base.utils.ClipboardUtil;

public final class ClipboardUtils {

    private ClipboardUtils() {
    }

    /**
     * Puts the text on the clipboard as plain text. A null text is copied as "".
     */
    public static boolean copyToClipboard(Context context, String text) {
        try {
            ClipboardUtil.copyText(context, text);
            return true;
        } catch (Exception e) {
            DebugLog.logError("copy to clipboard failed", e);
            return false;
        }
    }

    public static boolean copyText(Context context, String text) {
        return copyToClipboard(context, text);
    }
}
