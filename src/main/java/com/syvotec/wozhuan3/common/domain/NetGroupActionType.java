package com.syvotec.wozhuan3.common.domain;

public enum NetGroupActionType {
    Add, Del, Join, Leave, Import
}
