package com.syvotec.wozhuan3.ui.main.logs;

import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * View holder of one row of the message log (layout smsin_item), filled by SmsFlowAdapter and
 * read by FwdStatusBinder.
 */
public class MessageLogViews {
    public RelativeLayout inLayout;
    public RelativeLayout outLayout;
    public RelativeLayout numbersLayout;
    public RelativeLayout checkboxLayout;

    public TextView fromView;
    public TextView bodyView;
    public TextView inTimeView;
    public TextView outTimeView;
    public TextView outBodyView;
    public TextView outToView;
    public CheckBox selectCheckBox;

    /** Forward badges, one per channel. */
    public TextView forwardedView;
    public TextView forwardedWxView;
    public TextView netForwardedView;
    public TextView webForwardedView;
    public TextView feishuForwardedView;
    public TextView dingdingForwardedView;
    public TextView emailForwardedView;
    public TextView wzbotForwardedView;

    /** Opens the setup help page (tvSMSHelp0). */
    public TextView helpView;
    /** Opens the debug screen of the message (tvSMSDebug0). */
    public TextView debugView;

    public ImageView favedIcon;
    public FrameLayout tagsFrame;
    public RelativeLayout tagsLayout;
}
