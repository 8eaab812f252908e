package com.syvotec.wozhuan3.domain;

import android.content.Context;

import com.lanrensms.app.R;

/**
 * A message that does not come from an SMS (a low-battery alert, for one) to be sent to the
 * targets it carries. It travels as JSON in a local broadcast.
 */
public class MsgFwdRequest {
    /**
     * Low-battery alert.
     */
    public static final int TYPE_LOW_BATTERY = 2;

    private int type;
    private long recvTime;
    private String from;
    private String content;
    private IncludeTargetsBean target;

    public MsgFwdRequest() {
    }

    /**
     * Label of the request's kind, used where a rule name would go.
     */
    public static String getTypeDesc(Context context, MsgFwdRequest request) {
        if (request != null && request.getType() == TYPE_LOW_BATTERY) {
            return context.getString(R.string.nav_low_battery_fwd_settings);
        }
        return context.getString(R.string.app_real_name);
    }

    /**
     * Same key as a MessageIn with this time, sender and text.
     */
    public String getKey() {
        return MessageIn.getKey(recvTime, from, content);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getRecvTime() {
        return recvTime;
    }

    public void setRecvTime(long recvTime) {
        this.recvTime = recvTime;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public IncludeTargetsBean getTarget() {
        return target;
    }

    public void setTarget(IncludeTargetsBean target) {
        this.target = target;
    }

    @Override
    public String toString() {
        return "MsgFwdRequest{" +
                "type=" + type +
                ", recvTime=" + recvTime +
                ", from='" + from + '\'' +
                ", content='" + content + '\'' +
                '}';
    }
}
