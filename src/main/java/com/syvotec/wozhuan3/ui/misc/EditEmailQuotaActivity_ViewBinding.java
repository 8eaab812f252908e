package com.syvotec.wozhuan3.ui.misc;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.b.c_2;

import com.lanrensms.app.R;

/**
 * Binds the five quota views from the source view. No click listener is set here, so
 * onSaveMailQuotaSettings(View) is not attached by this class.
 */
public class EditEmailQuotaActivity_ViewBinding implements Unbinder {
	private EditEmailQuotaActivity target;

	@UiThread
	public EditEmailQuotaActivity_ViewBinding(EditEmailQuotaActivity target, View source) {
		this.target = target;

		target.tvQuotaOfMonth = c_2.c(source, R.id.tvQuotaOfMonth, "field 'tvQuotaOfMonth'",
		    TextView.class);
		target.tvQuotaUsed = c_2.c(source, R.id.tvQuotaUsed, "field 'tvQuotaUsed'",
		    TextView.class);
		target.tvQuotaRemain = c_2.c(source, R.id.tvQuotaRemain, "field 'tvQuotaRemain'",
		    TextView.class);
		target.tvQuotaExpireAt = c_2.c(source, R.id.tvQuotaExpireAt, "field 'tvQuotaExpireAt'",
				TextView.class);
		target.etTargetPhone = c_2.c(source, R.id.etTargetPhone, "field 'etTargetPhone'",
		    EditText.class);
	}
}
