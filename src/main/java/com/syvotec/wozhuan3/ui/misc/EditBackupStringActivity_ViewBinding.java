package com.syvotec.wozhuan3.ui.misc;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.b.b_2;
import butterknife.b.c_2;

import com.lanrensms.app.R;

/**
 * Wires EditBackupStringActivity. Each button view is assigned to its field and given a listener
 * whose a(View) calls the matching onClick method. The description strings name both the field and
 * the method.
 */
public class EditBackupStringActivity_ViewBinding implements Unbinder {
	private EditBackupStringActivity target;

	private View pasteView;
	private View copyView;
	private View restoreView;

	@UiThread
	public EditBackupStringActivity_ViewBinding(EditBackupStringActivity target, View source) {
		this.target = target;

		// The content field has no handler, so it is bound only as a field.
		target.etBackupContent = c_2.c(source, R.id.etBackupContent, "field 'etBackupContent'",
				EditText.class);
		View view;
		view = c_2.b(source, R.id.btnPasteString, "field 'btnPasteString' and method 'onClickPaste'");
		target.btnPasteString = c_2.a(view, R.id.btnPasteString, "field 'btnPasteString'", TextView.class);
		pasteView = view;
		view.setOnClickListener(new b_2() {
			@Override
			public void a(View clicked) {
				target.onClickPaste();
			}
		});
		view = c_2.b(source, R.id.btnCopyString, "field 'btnCopyString' and method 'onClickCopy'");
		target.btnCopyString = c_2.a(view, R.id.btnCopyString, "field 'btnCopyString'", TextView.class);
		copyView = view;
		view.setOnClickListener(new b_2() {
			@Override
			public void a(View clicked) {
				target.onClickCopy();
			}
		});
		view = c_2.b(source, R.id.btnRestore, "field 'btnRestore' and method 'onClickRestore'");
		target.btnRestore = c_2.a(view, R.id.btnRestore, "field 'btnRestore'", TextView.class);
		restoreView = view;
		view.setOnClickListener(new b_2() {
			@Override
			public void a(View clicked) {
				target.onClickRestore();
			}
		});
	}
}
