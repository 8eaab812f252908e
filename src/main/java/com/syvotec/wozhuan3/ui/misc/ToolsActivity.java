/*
 * Hosts FuncsFragment in a frame under the toolbar, with the navSMSFwdAdvance string as title.
 * ButterKnife binds the frame before super.onCreate. The fragment is added only when the frame
 * holds none, so a recreated activity keeps the fragment the fragment manager restored rather than
 * stacking a second one.
 */
package com.syvotec.wozhuan3.ui.misc;

import android.os.Bundle;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrensms.app.R;
import com.lanrensms.base.BaseSubActivity;
import com.lanrensms.base.utils.FragmentUtils;
import com.syvotec.wozhuan3.ui.main.funcs.FuncsFragment;

public class ToolsActivity extends BaseSubActivity {
    /**
     * Built with every activity instance, and left unused when a restored fragment already fills
     * the frame.
     */
    private FuncsFragment toolsFragment = FuncsFragment.newInstance();

    @BindView(R.id.toolsContentFrame)
    FrameLayout toolsContentFrame;

    private void showToolsFragment() {
        if (getSupportFragmentManager().findFragmentById(R.id.toolsContentFrame) != null) {
            return;
        }
        FragmentUtils.addFragment(getSupportFragmentManager(), null,
                toolsFragment, R.id.toolsContentFrame);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_settings_tools);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.navSMSFwdAdvance));
        showToolsFragment();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }
}
