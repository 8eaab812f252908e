/*
 * Connects the views of EditBackupStringActivity to its fields on construction and removes them in
 * unbind. Alongside the target fields, it keeps its own reference to each button, because unbind
 * clears the target's fields before it removes the click listeners.
 */
package com.syvotec.wozhuan3.ui.misc;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanrensms.app.R;

/**
 * Wires EditBackupStringActivity. Each button view is assigned to its field and given a listener
 * whose doClick(View) calls the matching onClick method. The description strings name both the field and
 * the method.
 */
public class EditBackupStringActivity_ViewBinding implements Unbinder {
	/**
	 * Not null from construction until unbind. unbind sets it to null so that a second call fails.
	 */
	private EditBackupStringActivity target;

	/**
	 * Kept so that unbind can detach the listener after the target's field has already been set to
	 * null.
	 */
	private View pasteView;
	private View copyView;
	private View restoreView;

	@UiThread
	public EditBackupStringActivity_ViewBinding(EditBackupStringActivity target, View source) {
		this.target = target;

		target.etBackupContent = Utils.findRequiredViewAsType(source, R.id.etBackupContent, "field 'etBackupContent'",
				EditText.class);
		View view;
		// findRequiredView throws when the id is absent from source, and the description string
		// appears in that exception's message.
		view = Utils.findRequiredView(source, R.id.btnPasteString, "field 'btnPasteString' and method 'onClickPaste'");
		target.btnPasteString = Utils.castView(view, R.id.btnPasteString, "field 'btnPasteString'", TextView.class);
		pasteView = view;
		// DebouncingOnClickListener swallows rapid repeat clicks, so a quick double tap calls
		// onClickPaste only once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.onClickPaste();
			}
		});
		view = Utils.findRequiredView(source, R.id.btnCopyString, "field 'btnCopyString' and method 'onClickCopy'");
		target.btnCopyString = Utils.castView(view, R.id.btnCopyString, "field 'btnCopyString'", TextView.class);
		copyView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.onClickCopy();
			}
		});
		view = Utils.findRequiredView(source, R.id.btnRestore, "field 'btnRestore' and method 'onClickRestore'");
		target.btnRestore = Utils.castView(view, R.id.btnRestore, "field 'btnRestore'", TextView.class);
		restoreView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.onClickRestore();
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		EditBackupStringActivity target = this.target;
		// A second unbind throws IllegalStateException instead of clearing the fields twice.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.etBackupContent = null;
		target.btnPasteString = null;
		target.btnCopyString = null;
		target.btnRestore = null;

		// Removing the listeners stops the views from keeping this binding and its target
		// reachable.
		pasteView.setOnClickListener(null);
		pasteView = null;
		copyView.setOnClickListener(null);
		copyView = null;
		restoreView.setOnClickListener(null);
		restoreView = null;
	}
}
