/*
 * Describes one SIM card: carrier name, ICC id, slot index, phone number, country ISO code and
 * subscription id. Gson's SerializedName maps each field to a snake_case JSON key such as
 * sim_slot_index. Accessors carry an m prefix whatever the field is called, so getmNumber reads
 * number. Strings left unset stay null and ints stay 0.
 */
package com.syvotec.wozhuan3.domain;

import com.google.gson.annotations.SerializedName;

final public class SimcardInfo {
    /**
     * Gson reads and writes this under carrier_name, so renaming the field keeps the JSON the
     * same, but changing the annotation changes it.
     */
    @SerializedName("carrier_name")
    private String mCarrierName = null;
    @SerializedName("icc_id")
    private String mIccId = null;
    @SerializedName("sim_slot_index")
    int slotIndex = 0;
    @SerializedName("number")
    String number = null;
    @SerializedName("country_iso")
    String countryIso = null;
    @SerializedName("subscription_id")
    int subscriptionId = 0;


    public String getmCarrierName() {
        return mCarrierName;
    }

    public String getmCountryIso() {
        return countryIso;
    }

    public String getmIccId() {
        return mIccId;
    }

    public String getmNumber() {
        return number;
    }

    public int getmSimSlotIndex() {
        return slotIndex;
    }

    public int getmSubscriptionId() {
        return subscriptionId;
    }

    public void setmCarrierName(String mCarrierName) {
        this.mCarrierName = mCarrierName;
    }

    public void setmCountryIso(String countryIso1) {
        countryIso = countryIso1;
    }

    public void setmIccId(String mIccId) {
        this.mIccId = mIccId;
    }

    public void setmNumber(String number1) {
        number = number1;
    }

    public void setmSimSlotIndex(int slotIndex1) {
        slotIndex = slotIndex1;
    }

    public void setmSubscriptionId(int subscriptionId1) {
        subscriptionId = subscriptionId1;
    }


    @Override
    public String toString() {
        // The labels keep the m-prefixed names, such as mSimSlotIndex, while JSON uses the
        // snake_case keys.
        return "SimcardInfo{" +
                "mCarrierName='" + mCarrierName + '\'' +
                ", mIccId='" + mIccId + '\'' +
                ", mSimSlotIndex=" + slotIndex +
                ", mNumber='" + number + '\'' +
                ", mCountryIso='" + countryIso + '\'' +
                ", mSubscriptionId=" + subscriptionId +
                '}';
    }
}
