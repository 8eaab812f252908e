package com.syvotec.wozhuan3.domain;

/**
 * A net group in a pick list. The group id is the entry's number, so a group read or checked as a
 * NetNumber gives its id; groups with the same id are equal.
 */
public class NetGroupNumber extends NetNumber {
    private String groupName;

    public NetGroupNumber() {
    }

    public NetGroupNumber(String groupName, String groupId) {
        super(groupId, false);
        this.groupName = groupName;
    }

    public NetGroupNumber(String groupId, boolean checked) {
        super(groupId, checked);
    }

    public String getGroupId() {
        return getNumber();
    }

    public void setGroupId(String groupId) {
        setNumber(groupId);
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    @Override
    public String toString() {
        return groupName + "(" + getGroupId() + ")";
    }
}
