package com.syvotec.wozhuan3.domain;

import android.app.Activity;

/**
 * Told when the user leaves the app from the main screen.
 */
public interface IAppExitListener {
    void appExit(Activity activity);
}
