/*
 * Connects EditGuideActivity to its layout. The constructor finds the video button in the source
 * view, stores it in the activity's field and routes its clicks to onClickBtnShowVideoInGuide.
 * unbind reverses both steps.
 */
package com.syvotec.wozhuan3.ui.misc;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanrensms.app.R;

public class EditGuideActivity_ViewBinding implements Unbinder {
    private EditGuideActivity target;

    private View clickView;

    @UiThread
    public EditGuideActivity_ViewBinding(EditGuideActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws an exception naming the field and method if the id is missing,
        // rather than leaving the field null.
        view = Utils.findRequiredView(source, R.id.tvBtnShowVideoInGuide, "field 'tvBtnShowVideoInGuide' and method 'onClickBtnShowVideoInGuide'");
        target.tvBtnShowVideoInGuide = Utils.castView(view, R.id.tvBtnShowVideoInGuide, "field 'tvBtnShowVideoInGuide'", TextView.class);
        clickView = view;
        // DebouncingOnClickListener drops a second click that arrives before the first has been
        // handled, so a quick double tap opens one dialog.
        clickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
            target.onClickBtnShowVideoInGuide();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        EditGuideActivity target = this.target;
        // A second unbind call throws, because target is set to null on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvBtnShowVideoInGuide = null;

        clickView.setOnClickListener(null);
        clickView = null;
    }
}
