package com.syvotec.wozhuan3.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import com.lanrensms.app.R;
import com.lanrensms.base.utils.PermissionChecker;
import com.lanrensms.base.utils.TextUtils;
import com.syvotec.wozhuan3.App;
import com.syvotec.wozhuan3.domain.SimcardInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The SIM cards of the phone, kept in App.simcards by slot index (0-based), and the labels the
 * rule editor shows for them ("simcard_choice_template" with the 1-based slot and a label).
 */
public final class SimCardHelper {

    private SimCardHelper() {
    }

    /**
     * Reads the active subscriptions into App.simcards. Without READ_PHONE_STATE, or before API
     * 22, the cache is left as it is.
     */
    @SuppressLint("MissingPermission")
    public static void ensureSimCardsLoaded(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            return;
        }
        if (!PermissionChecker.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return;
        }
        try {
            SubscriptionManager sm = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            if (sm == null) {
                return;
            }
            List<SubscriptionInfo> list = sm.getActiveSubscriptionInfoList();
            Map<Integer, SimcardInfo> cards = new TreeMap<>();
            if (list != null) {
                for (SubscriptionInfo si : list) {
                    SimcardInfo info = new SimcardInfo();
                    info.setmSimSlotIndex(si.getSimSlotIndex());
                    info.setmSubscriptionId(si.getSubscriptionId());
                    info.setmCarrierName(si.getCarrierName() == null ? null : si.getCarrierName().toString());
                    info.setmIccId(si.getIccId());
                    info.setmNumber(si.getNumber());
                    info.setmCountryIso(si.getCountryIso());
                    cards.put(si.getSimSlotIndex(), info);
                }
            }
            App.simcards = cards;
        } catch (Exception e) {
            DebugLog.logError("load sim cards failed", e);
        }
    }

    /**
     * The card's number, else its carrier name, else "".
     */
    public static String getSimDisplayLabel(Context context, String slotIndex) {
        if (App.simcards == null || TextUtils.isEmpty(slotIndex)) {
            return "";
        }
        try {
            SimcardInfo info = App.simcards.get(Integer.parseInt(slotIndex.trim()));
            if (info == null) {
                return "";
            }
            if (TextUtils.isNotEmpty(info.getmNumber())) {
                return info.getmNumber();
            }
            return info.getmCarrierName() == null ? "" : info.getmCarrierName();
        } catch (NumberFormatException e) {
            return "";
        }
    }

    private static String buildLabel(Context context, int slot) {
        return String.format(context.getString(R.string.simcard_choice_template),
                String.valueOf(slot + 1), getSimDisplayLabel(context, String.valueOf(slot)));
    }

    /**
     * One label per card, in slot order.
     */
    public static String[] getSimChoiceLabels(Context context) {
        List<String> labels = new ArrayList<>();
        if (App.simcards != null) {
            for (Integer slot : new TreeMap<>(App.simcards).keySet()) {
                labels.add(buildLabel(context, slot));
            }
        }
        return labels.toArray(new String[0]);
    }

    /**
     * The slot whose label equals the chosen one, or -1.
     */
    public static int findSimSlotByChoice(Context context, String choice) {
        if (App.simcards == null || choice == null) {
            return -1;
        }
        for (Integer slot : App.simcards.keySet()) {
            if (choice.equals(buildLabel(context, slot))) {
                return slot;
            }
        }
        return -1;
    }
}
