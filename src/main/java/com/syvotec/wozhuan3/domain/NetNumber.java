package com.syvotec.wozhuan3.domain;

/**
 * A net-push target number in a pick list. checked is the row's selection and is not stored.
 * Numbers are equal when their number text is.
 */
public class NetNumber {
    private String number;
    private transient boolean checked;

    public NetNumber() {
    }

    public NetNumber(String number, boolean checked) {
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
        if (o == null || getClass() != o.getClass()) return false;
        String other = ((NetNumber) o).number;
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
