/*
 * Asks the user to confirm in a choice dialog and, only when choice index 0 is picked, opens
 * ShowImageActivity with a named image and its localized description. The two public methods share
 * this flow and differ only in the dialog message: one uses a fixed string resource, the other
 * takes the caller's resource id.
 */
package com.syvotec.wozhuan3.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrensms.app.R;
import com.lanrensms.base.ui.ShowImageActivity;
import com.lanrensms.base.util.ChoiceDialog;

public class EntQrDialogHelper {

    /**
     * The image is passed by name in the "imageName" extra rather than as a resource id. No
     * new-task flag is added because both callers pass an Activity as the context.
     */
    private static void openEntQrCode(Context context) {
        Intent intent = new Intent(context, ShowImageActivity.class);
        intent.putExtra("imageName", "wzentdownload_qrcode");
        intent.putExtra("imageDesc", context.getString(R.string.wzent_qrcode_desc));
        context.startActivity(intent);
    }

    public static void confirmEntDownload(Activity activity) {
        Context appContext = activity;
        ChoiceDialog.show(activity, R.string.confirm_title,
                R.string.confirm_download_ent,
                new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onChoice(int choice) {
                        // Any index other than 0 closes the dialog without opening the image
                        // screen.
                        if (choice == 0) {
                            openEntQrCode(appContext);
                        }
                    }
                });
    }

    public static void confirmDownload(Activity activity, int msgResId) {
        Context appContext = activity;
        ChoiceDialog.show(activity, R.string.confirm_title,
                msgResId,
                new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onChoice(int choice) {
                        if (choice == 0) {
                            openEntQrCode(appContext);
                        }
                    }
                });
    }
}
