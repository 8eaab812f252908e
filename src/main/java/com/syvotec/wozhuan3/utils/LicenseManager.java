/*
 * Decides what the app may do from a licence kept in SettingsStore under "LC", stored as Base64 of
 * JSON and parsed into DefaultLicense, plus a few other stored keys. saveLicense decodes and
 * stores a new licence with its hash, then turns feature switches on or off according to
 * isLicenseValid. getLicense re-parses the stored string on every call, so each check reads
 * current settings rather than a cache. checkLicense merges the server version record, the licence
 * and the last registration time into one CheckLicenseResult. The limit, remaining-days, expiry
 * and restriction helpers all build on the same validity test.
 */
package com.syvotec.wozhuan3.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.gson.Gson;
import com.lanrensms.app.R;
import com.lanrensms.base.utils.TextUtils;
import com.syvotec.wozhuan3.common.domain.DefaultLicense;
import com.syvotec.wozhuan3.common.domain.ILicense;
import com.syvotec.wozhuan3.domain.CheckLicenseResult;
import com.syvotec.wozhuan3.domain.VersionInfo;
import com.syvotec.wozhuan3.storage.SettingsStore;
import com.syvotec.wozhuan3.validation.Digest;

public class LicenseManager {
    /**
     * One shared parser for both licence JSON and version JSON.
     */
    static Gson gson = new Gson();

    public static CheckLicenseResult checkLicense(Context context) {

        CheckLicenseResult result = new CheckLicenseResult();

        //check update
        String versionServer = SettingsStore.getInstance(context).getValue(context, "SERVER_VERSION");
        // Without a stored server version record, the update-age checks are skipped entirely.
        if (versionServer != null) {
            VersionInfo versionInfo = gson.fromJson(versionServer, VersionInfo.class);
            if (versionInfo != null) {
                String localVersion = SmsAppHelper.getAppVersion(context);
                String remoteVersion = versionInfo.getVersion();
                boolean needUpdate = UpdateChecker.needsUpdate(context, localVersion, remoteVersion);
                if (needUpdate) {
                    // Counts whole days since the newer release. For example, a release 20 days
                    // old gives 20, which falls in the over-15 warning band with 30 - 20 = 10 days
                    // reported.
                    long dayDiff = (System.currentTimeMillis() - versionInfo.getReleaseDate()) / (1000 * 60 * 60 * 24);
                    //31天以后无法使用
                    if (dayDiff > 30) {
                        // Falling more than 30 days behind the release marks the result invalid.
                        result.setValid(false);
                        result.setMessage(String.format(context.getString(R.string.update_overtime), versionInfo.getVersion()));
                    } else if (dayDiff == 30) {
                        result.setWarning(true);
                        result.setMessage(String.format(context.getString(R.string.update_warning_final), versionInfo.getVersion()));
                    } else if (dayDiff > 15) {
                        result.setWarning(true);
                        result.setMessage(String.format(context.getString(R.string.update_warning), versionInfo.getVersion(), String.valueOf(30 - dayDiff)));

                    }
                }
            }
        }

        // A valid licence overrides the update verdict above and clears both the invalid and the
        // warning state. Any message set above is left in place.
        if (isLicenseValid(context)) {
            result.setValid(true);
            result.setWarning(false);
        }

        // The registration-time checks run only when the result is valid and not already warning.
        if (result.isValid() && !result.isWarning()) {

            //check test time
            String registerLastTime = SettingsStore.getInstance(context).getValue(context, "REGISTER_LAST_TIME");
            if (registerLastTime != null) {
                // The stored value must be epoch milliseconds written as digits. A non-numeric
                // value makes parseLong throw out of checkLicense.
                long dayDiff = (System.currentTimeMillis() - Long.parseLong(registerLastTime)) / (1000 * 60 * 60 * 24);
                // Bands here: more than 12 days is invalid, exactly 12 gives the final warning,
                // and 7 to 11 gives a warning.
                if (dayDiff > 12) {
                    result.setValid(false);
                    result.setMessage(context.getString(R.string.reg_overtime));
                } else if (dayDiff == 12) {
                    result.setWarning(true);
                    result.setMessage(String.format(context.getString(R.string.reg_warning_final)));
                } else if (dayDiff > 6) {
                    result.setWarning(true);
                    result.setMessage(String.format(context.getString(R.string.reg_warning), String.valueOf(30 - dayDiff)));
                }


                // A lifetime licence replaces the verdict above with its own wider window: more
                // than 24 days warns and more than 48 days is invalid.
                if(isLifetimeLicense(context)){
                    result.setValid(true);
                    result.setWarning(false);
                    if (dayDiff > 24) {
                        result.setWarning(true);
                        result.setMessage(context.getString(R.string.reg_overtime));
                    }
                    // Runs after the warning step. At 50 days, for example, the result ends both
                    // warning and invalid, with the reg_overtime message.
                    if (dayDiff > 24*2) {
                        result.setValid(false);
                        result.setMessage(context.getString(R.string.reg_overtime));
                    }
                }


            }
        }
        return result;
    }

    /**
     * Writes the string "false" to both the "autoswitch" and "db_popup_switch" settings.
     */
    private static void disableAutoSwitch(Context applicationContext) {
        SettingsStore.getInstance(applicationContext).setValue(applicationContext, "autoswitch", Boolean.toString(false));
        SettingsStore.getInstance(applicationContext).setValue(applicationContext, "db_popup_switch", Boolean.toString(false));
    }

    public static void markInvalidAndAlert(Context applicationContext) {
        // The switches and the INVALID flag are written before the dialog is built, so the app
        // stays disabled even if the dialog cannot be shown. Any exception from building or
        // showing the dialog is swallowed.
        disableAutoSwitch(applicationContext);

        SettingsStore.getInstance(applicationContext).setValue(applicationContext, "INVALID", "true");
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(applicationContext).setTitle(R.string.title_alert).setMessage(R.string.app_disabled);
            builder.setPositiveButton(R.string.confirm_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UpdateChecker.lastPromptTime = 0;
                }
            });
            builder.show();
        } catch (Exception ee) {

        }
    }

    /**
     * Switches off the DB lock, and sets individual keys inside the forwarding-security and
     * remote-control settings maps to false.
     */
    private static void resetSecuritySettings(Context applicationContext) {
        //db check switch
        SettingsStore.getInstance(applicationContext).setValue(applicationContext, "DB_LOCK_SWITCH", Boolean.toString(false));
        SettingsStore.getInstance(applicationContext).putMapValue(applicationContext, "FWD_SECURITY_SETTINGS_MAP", "autoControlSwitch", String.valueOf(false));
        SettingsStore.getInstance(applicationContext).putMapValue(applicationContext, "FWD_SECURITY_SETTINGS_MAP", "notifySwitch", String.valueOf(false));
        SettingsStore.getInstance(applicationContext).putMapValue(applicationContext, "REMOTE_CONTROL_SETTINGS_MAP", "switchOn", String.valueOf(false));

    }

    private static void enableAutoSwitch(Context applicationContext) {
        SettingsStore.getInstance(applicationContext).setValue(applicationContext, "autoswitch", Boolean.toString(true));
    }

    /**
     * Counterpart of markInvalidAndAlert. It re-enables only "autoswitch", leaving db_popup_switch
     * as it is, and sets INVALID to "false".
     */
    public static void markLicenseValid(Context applicationContext) {
        enableAutoSwitch(applicationContext);
        SettingsStore.getInstance(applicationContext).setValue(applicationContext, "INVALID", "false");
    }



    /**
     * Gives a display name only for types 3 and 4. No licence, or any other type, gives null.
     * Status is not checked, so an expired type-3 licence still gets a name.
     */
    public static String getLicenseLevelName(Context context) {

        ILicense license = getLicense(context);
        if (license == null) {
            return null;
        }
        int licenseType = license.getType();
        if (licenseType == 3) {
            return context.getString(R.string.vip_L1);
        } else if (licenseType == 4) {
            return context.getString(R.string.vip_L2);
        }

        return null;
    }



    /**
     * Decodes Base64, then parses JSON, on every call. A missing key gives null, and a parse
     * failure is logged and also gives null.
     */
    public static ILicense getLicense(Context context) {
        String lc = SettingsStore.getInstance(context).getValue(context, "LC");
        if (lc != null) {
            String lcInfo = Base64Utils.base64Decode(lc);
            ILicense license = null;
            try {
                license = gson.fromJson(lcInfo, DefaultLicense.class);
            } catch (Exception ee) {
                DebugLog.logError("", ee);
                return null;
            }
            return license;
        }
        return null;
    }

    /**
     * Example limits: 1000 for a valid licence on a special channel, 2 for any other valid
     * licence, and 1 without one.
     */
    public static int getLicenseLimit(Context context) {

        if (isLicenseValid(context)) {
            // special channels, no limit
            if (SmsAppHelper.hasChannelPrefixB(context)||SmsAppHelper.hasChannelKeyword(context)) {
                return 1000;
            }
            return 2;
        } else {
            return 1;
        }
    }


    /**
     * Only status 6 counts. Type 4 gives Integer.MAX_VALUE. Type 3 gives validity days minus whole
     * days since activation, which turns negative once expired: 30 valid days activated 35 days
     * ago gives -5. Anything else gives 0.
     */
    public static int getRemainingDays(Context context) {
        ILicense license = getLicense(context);
        int dd = 0;
        if (license != null && license.getStatus() == 6) {
            if (license.getType() == 4) {
                dd = Integer.MAX_VALUE;
            } else {
                if (license.getType() == 3) {
                    long ad = license.getActivateTime();
                    long diff = System.currentTimeMillis() - ad;
                    long dayDiff = diff / (1000 * 60 * 60 * 24);
                    dd = (int) license.getValidateDays() - (int) dayDiff;

                }
            }
        }
        // A server-supplied DB_LC_REMAIN_DAYS caps the result through Math.min. An unparsable
        // value is ignored and the licence figure is kept.
        try {
            String s = SettingsStore.getInstance(context).getValue(context, "DB_LC_REMAIN_DAYS");
            if (TextUtils.isNotEmpty(s)) {
                dd = Math.min(Integer.parseInt(s), dd);
            }
        } catch (Exception ee) {
        }
        return dd;
    }


    /**
     * Blanks the stored licence and its hash and switches the security features off. The same
     * steps run in saveLicense when it receives blank content.
     */
    public static void clearLicense(Context context) {

        SettingsStore.getInstance(context).setValue(context, "LC", "");
        SettingsStore.getInstance(context).setValue(context, "LC_HASH", "");
        clearLicenseState();
        resetSecuritySettings(context);

    }

    private static void clearLicenseState() {
    }


    // check license.
    public static void saveLicense(Context context, String content) {
        // Null or whitespace-only content is treated as removing the licence.
        if (content == null || content.trim().equals("")) {
            SettingsStore.getInstance(context).setValue(context, "LC", "");
            SettingsStore.getInstance(context).setValue(context, "LC_HASH", "");
            clearLicenseState();
            resetSecuritySettings(context);
            return;
        }
        try {
            DebugLog.logDebug(context, "got lc");
            // Only content that decodes and parses into a non-null licence is stored. An exception
            // from decoding or parsing is logged and leaves the previous licence in place.
            String bd = Base64Utils.base64Decode(content);
            DebugLog.logDebug(context, "got lc decoded");
            ILicense license = gson.fromJson(bd, DefaultLicense.class);
            if (license != null) {
                SettingsStore.getInstance(context).setValue(context, "LC", content);

                // Clearing DB_LC_REMAIN_DAYS stops an old server cap from limiting the new licence
                // in getRemainingDays.
                SettingsStore.getInstance(context).setValue(context, "DB_LC_REMAIN_DAYS", "");//服务器上更新后 本地清空就数据
                // The hash is taken over the decoded JSON, not over the Base64 text.
                SettingsStore.getInstance(context).setValue(context, "LC_HASH", Digest.getInstance().hash(bd));
                DebugLog.logInfo("got lc info " + license.getStatus() + "," + license.getType());
                // This check must come after LC is written, because isLicenseValid reads the
                // licence back from SettingsStore.
                if (!isLicenseValid(context)) {
                    resetSecuritySettings(context);

                } else {
                    markLicenseValid(context);
                    SettingsStore.getInstance(context).increaseValue(context, "DB_LCINFO_FAILED_COUNT", 1);
                }
            }
        } catch (Exception e) {
            Log.e("WoZhuan2", "", e);
        }
    }





    /**
     * Suggests upgrading when there is no valid licence and more than 15 messages were forwarded
     * this month. For example, 16 forwards triggers it and 15 does not.
     */
    public static boolean shouldShowUpgradePrompt(Context context) {
        int monthFwdCount = FwdStatUtils.getMonthFwdCount(context);
        // 未尝鲜用户, 转发超多条, 需要购买VIP
        return !isLicenseValid(context) && monthFwdCount > 15;
    }

    public static boolean isTrialNearExpiry(Context context) {
        // Lifetime licences are excluded, so only type 3 reaches the day check. Ten or fewer
        // remaining days counts, after any server cap is applied.
        return isLicenseValid(context) && !isLifetimeLicense(context) && getRemainingDays(context) <= 10;
    }

    public static boolean isLifetimeLicense(Context context) {
        ILicense license = getLicense(context);
        return license != null && license.getStatus() == 6 && license.getType() == 4;
    }

    /**
     * Requires status 6. Type 3 stays valid through day validateDays inclusive, so 30 valid days
     * covers days 0 to 30. Type 4 is always valid, and any other type is invalid.
     */
    public static boolean isLicenseValid(Context context) {
        ILicense license = getLicense(context);
        if (license != null && license.getStatus() == 6) {
            if (license.getType() == 3) {
                long ad = license.getActivateTime();
                long diff = System.currentTimeMillis() - ad;
                long dayDiff = diff / (1000 * 60 * 60 * 24);
                if ((int) dayDiff <= license.getValidateDays()) {
                    return true;
                }
            } else if (license.getType() == 4) {
                return true;
            }
        }
        return false;
    }

    /**
     * Backing up the rules on every change is a VIP feature: only a valid licence turns it on.
     */
    public static boolean isAutoBackupEnabled(Context context) {
        return isLicenseValid(context);
    }

    /**
     * Restricted means VIP-only work is refused: no valid licence, or the app is flagged invalid.
     */
    public static boolean isRestricted(Context context) {
        return !isLicenseValid(context) || isInvalidFlagSet(context);
    }

    /**
     * Looks up a fixed package name and returns true when the returned info carries that same
     * name. Any exception from the lookup is swallowed, and the method then returns true.
     */
    public static boolean isPackageIntact(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo("com.example.wozhuan3", 0);
            if (info != null) {
                if (info.packageName.equals("com.example.wozhuan3")) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception ee) {

        }
        return true;
    }

    /**
     * Only the exact string "true" counts. Null or any other value gives false.
     */
    public static boolean isInvalidFlagSet(Context context) {
        String invFlag = SettingsStore.getInstance(context).getValue(context, "INVALID");
        if (invFlag != null && invFlag.equals("true")) {
            return true;
        }
        return false;
    }
}
