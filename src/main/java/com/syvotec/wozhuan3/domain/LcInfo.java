package com.syvotec.wozhuan3.domain;

/**
 * Reply of the licence-usage check; result is the encoded answer.
 */
public class LcInfo {
    private String result;

    public LcInfo() {
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "LcInfo{" +
                "result='" + result + '\'' +
                '}';
    }
}
