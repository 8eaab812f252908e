package com.syvotec.wozhuan3.domain;

/**
 * An entry of the monthly forward ranking list (a JSON list converter exists; nothing reads its
 * entries yet).
 */
public class MonthFwdRankInfo {
    public MonthFwdRankInfo() {
    }
}
