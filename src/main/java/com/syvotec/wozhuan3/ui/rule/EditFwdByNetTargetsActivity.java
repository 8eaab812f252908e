package com.syvotec.wozhuan3.ui.rule;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.lanrensms.app.R;
import com.syvotec.wozhuan3.storage.SettingsStore;
import com.syvotec.wozhuan3.utils.BackupUtil;
import com.syvotec.wozhuan3.utils.EntQrDialogHelper;
import com.syvotec.wozhuan3.utils.FwdByNetPushUtils;
import com.syvotec.wozhuan3.utils.JsonConverters;
import com.syvotec.wozhuan3.utils.LicenseManager;
import com.syvotec.wozhuan3.utils.SmsAppHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits the numbers of the devices that net-push forwarding can send to, kept as a JSON string
 * list under DB_NET_NUMBERS (read by the net-number pickers). More numbers than the licence limit
 * are refused. Save returns RESULT_OK.
 */
public class EditFwdByNetTargetsActivity extends EditNumbersActivity {

    @Override
    protected void configure(Intent intent) {
        checkNumberFormat = false;
        supportWildcard = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.navFwdByNet));
    }

    @Override
    protected List<String> loadNumbers() {
        return FwdByNetPushUtils.getNetNumbers(this);
    }

    @Override
    protected void saveNumbers(ArrayList<String> result) {
        if (result.size() > LicenseManager.getLicenseLimit(this)) {
            if (SmsAppHelper.hasChannelKeyword(this) || SmsAppHelper.hasChannelPrefixB(this)) {
                Toast.makeText(getApplicationContext(), R.string.not_vip_yet, Toast.LENGTH_LONG).show();
            } else {
                EntQrDialogHelper.confirmEntDownload(this);
            }
            return;
        }
        if (result.isEmpty()) {
            SettingsStore.getInstance(this).removeValue(this, "DB_NET_NUMBERS");
        } else {
            SettingsStore.getInstance(this).setValue(this, "DB_NET_NUMBERS", JsonConverters.stringListToJson(result));
        }
        BackupUtil.backupSettings(this);
        Toast.makeText(getApplicationContext(), R.string.save_ok, Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
