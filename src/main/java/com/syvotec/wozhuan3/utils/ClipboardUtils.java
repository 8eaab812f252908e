package com.syvotec.wozhuan3.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public final class ClipboardUtils {

    private ClipboardUtils() {
    }

    /**
     * Puts the text on the clipboard as plain text. A null text is copied as "".
     */
    public static boolean copyToClipboard(Context context, String text) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard == null) {
                return false;
            }
            clipboard.setPrimaryClip(ClipData.newPlainText("Copied Text", text == null ? "" : text));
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
