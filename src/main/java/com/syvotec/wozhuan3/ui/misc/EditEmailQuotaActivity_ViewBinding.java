/*
 * Assigns the five views of EditEmailQuotaActivity to its fields from a source view and sets them
 * back to null in unbind. No listeners are set.
 */
package com.syvotec.wozhuan3.ui.misc;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrensms.app.R;

public class EditEmailQuotaActivity_ViewBinding implements Unbinder {
	private EditEmailQuotaActivity target;

	@UiThread
	public EditEmailQuotaActivity_ViewBinding(EditEmailQuotaActivity target, View source) {
		this.target = target;

		// findRequiredViewAsType throws when the id is missing or the view is not of the given
		// class, naming the field in the message.
		target.tvQuotaOfMonth = Utils.findRequiredViewAsType(source, R.id.tvQuotaOfMonth, "field 'tvQuotaOfMonth'",
		    TextView.class);
		target.tvQuotaUsed = Utils.findRequiredViewAsType(source, R.id.tvQuotaUsed, "field 'tvQuotaUsed'",
		    TextView.class);
		target.tvQuotaRemain = Utils.findRequiredViewAsType(source, R.id.tvQuotaRemain, "field 'tvQuotaRemain'",
		    TextView.class);
		target.tvQuotaExpireAt = Utils.findRequiredViewAsType(source, R.id.tvQuotaExpireAt, "field 'tvQuotaExpireAt'",
				TextView.class);
		target.etTargetPhone = Utils.findRequiredViewAsType(source, R.id.etTargetPhone, "field 'etTargetPhone'",
		    EditText.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		EditEmailQuotaActivity target = this.target;
		// Calling unbind a second time throws, because the first call set target to null.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.tvQuotaOfMonth = null;
		target.tvQuotaUsed = null;
		target.tvQuotaRemain = null;
		target.tvQuotaExpireAt = null;
		target.etTargetPhone = null;
	}
}
