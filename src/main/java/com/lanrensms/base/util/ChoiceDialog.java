package com.lanrensms.base.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * Confirmation and message dialogs. The listener receives 0 for the positive button and 1 for the
 * negative button; a dialog dismissed with back or by touching outside also reports 1.
 */
public class ChoiceDialog {

    public static final int CHOICE_OK = 0;
    public static final int CHOICE_CANCEL = 1;

    public interface ChoiceListener {
        void onChoice(int which);
    }

    private ChoiceDialog() {
    }

    // ---- title and message as resource ids ----

    public static void show(Context context, int titleRes, int msgRes, ChoiceListener listener) {
        showConfirm(context, titleRes, msgRes, listener);
    }

    public static void showById(Context context, int titleRes, int msgRes, ChoiceListener listener) {
        showConfirm(context, titleRes, msgRes, listener);
    }

    public static void showChoice(Context context, int titleRes, int msgRes, ChoiceListener listener) {
        showConfirm(context, titleRes, msgRes, listener);
    }

    public static void confirm(Context context, int titleRes, int msgRes, ChoiceListener listener) {
        showConfirm(context, titleRes, msgRes, listener);
    }

    public static void showConfirmDialog(Context context, int titleRes, int msgRes, ChoiceListener listener) {
        showConfirm(context, titleRes, msgRes, listener);
    }

    public static void showConfirmDialogById(Context context, int titleRes, int msgRes, ChoiceListener listener) {
        showConfirm(context, titleRes, msgRes, listener);
    }

    public static void showConfirmDialogByResId(Context context, int titleRes, int msgRes, ChoiceListener listener) {
        showConfirm(context, titleRes, msgRes, listener);
    }

    public static void showConfirmRes(Context context, int titleRes, int msgRes, ChoiceListener listener) {
        showConfirm(context, titleRes, msgRes, listener);
    }

    public static void showMessage(Context context, int titleRes, int msgRes, ChoiceListener listener) {
        showConfirm(context, titleRes, msgRes, listener);
    }

    public static void showConfirm(Context context, int titleRes, int msgRes, ChoiceListener listener) {
        showConfirmDialog(context, titleRes, msgRes, android.R.string.ok, android.R.string.cancel, listener);
    }

    public static void showConfirmDialog(Context context, int titleRes, int msgRes, int positiveRes, int negativeRes,
                                         ChoiceListener listener) {
        if (context == null) {
            return;
        }
        display(context, textOf(context, titleRes), textOf(context, msgRes),
                textOf(context, positiveRes), textOf(context, negativeRes), listener);
    }

    // ---- title and message as text; a null title shows no title ----

    public static void show(Context context, String title, String message, ChoiceListener listener) {
        showConfirm(context, title, message, listener);
    }

    public static void showChoice(Context context, String title, String message, ChoiceListener listener) {
        showConfirm(context, title, message, listener);
    }

    public static void showConfirmDialog(Context context, String title, String message, ChoiceListener listener) {
        showConfirm(context, title, message, listener);
    }

    public static void showConfirmMessage(Context context, String title, String message, ChoiceListener listener) {
        showConfirm(context, title, message, listener);
    }

    public static void showConfirmTextDialog(Context context, String title, String message, ChoiceListener listener) {
        showConfirm(context, title, message, listener);
    }

    public static void showMessage(Context context, String title, String message, ChoiceListener listener) {
        showConfirm(context, title, message, listener);
    }

    public static void showConfirm(Context context, String title, String message, ChoiceListener listener) {
        if (context == null) {
            return;
        }
        showConfirmDialogWithText(context, title, message, context.getString(android.R.string.ok),
                context.getString(android.R.string.cancel), listener);
    }

    public static void showConfirmDialogWithText(Context context, String title, String message, String positive,
                                                 String negative, ChoiceListener listener) {
        display(context, title, message, positive, negative, listener);
    }

    /**
     * A message with a single OK button; OK reports 0, back reports 1.
     */
    public static void showInfoDialog(Context context, String title, String message, ChoiceListener listener) {
        if (context == null) {
            return;
        }
        display(context, title, message, context.getString(android.R.string.ok), null, listener);
    }

    public static void showMessageDialog(Context context, String title, String message, ChoiceListener listener) {
        showInfoDialog(context, title, message, listener);
    }

    // ---- implementation ----

    private static String textOf(Context context, int resId) {
        return resId == 0 ? null : context.getString(resId);
    }

    private static void display(final Context context, final String title, final String message,
                                final String positive, final String negative, final ChoiceListener listener) {
        if (context == null) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    display(context, title, message, positive, negative, listener);
                }
            });
            return;
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // Makes sure the listener hears of one choice only, whichever way the dialog closes.
        final boolean[] answered = new boolean[1];
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deliver(answered, listener, CHOICE_OK);
            }
        });
        if (negative != null) {
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deliver(answered, listener, CHOICE_CANCEL);
                }
            });
        }
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                deliver(answered, listener, CHOICE_CANCEL);
            }
        });
        builder.show();
    }

    private static void deliver(boolean[] answered, ChoiceListener listener, int which) {
        if (answered[0]) {
            return;
        }
        answered[0] = true;
        if (listener != null) {
            listener.onChoice(which);
        }
    }
}
