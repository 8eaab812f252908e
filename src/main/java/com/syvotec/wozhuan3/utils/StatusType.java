package com.syvotec.wozhuan3.utils;

/**
 * Delivery channels for status flags; network push uses NET.
 */
public enum StatusType {
    WEB,//网页
    WX,//微信
    NET,
    SMS,//本机短信
    EMAIL,//邮箱
    TELEGRAM,//电报
    WEBHOOK
}
