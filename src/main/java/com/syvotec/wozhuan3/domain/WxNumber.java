package com.syvotec.wozhuan3.domain;

/**
 * A WeChat target number in a pick list. checked is the row's selection and is not stored.
 */
public class WxNumber {
    private String number;
    private transient boolean checked;

    public WxNumber() {
    }

    public WxNumber(String number, boolean checked) {
        this.number = number;
        this.checked = checked;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void toggleChecked() {
        checked = !checked;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WxNumber)) return false;
        String other = ((WxNumber) o).number;
        return number == null ? other == null : number.equals(other);
    }

    @Override
    public int hashCode() {
        return number == null ? 0 : number.hashCode();
    }

    @Override
    public String toString() {
        return String.valueOf(number);
    }
}
