/*
 * A BaseActivity subclass that requests no permissions, returning null from
 * getRequiredPermissions.
 */
package com.syvotec.wozhuan3.ui.misc;

import com.lanrensms.base.BaseActivity;

public class EditAdvanceSettings extends BaseActivity {

    @Override
    protected String[] getRequiredPermissions() {
        return null;
    }
}
