/*
 * Stores user feedback in SettingsStore. If the trimmed text is longer than 6 characters, it is
 * saved under "feedback" and "sent_feedback" is set to "true". Any non-empty submission closes the
 * screen, whether or not it was saved.
 */
package com.syvotec.wozhuan3.ui.misc;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lanrensms.app.R;
import com.lanrensms.base.BaseSubActivity;
import com.syvotec.wozhuan3.storage.SettingsStore;

public class EditFeedbackActivity extends BaseSubActivity {

	EditText feedbackInput;

	private void saveSetting(String k, String v) {
		// The base context is used to get the store, but the activity is passed to setValue.
		SettingsStore.getInstance(getBaseContext()).setValue(this, k, v);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_feedback);
		super.onCreate(savedInstanceState);
		feedbackInput = findViewById(R.id.etFeedback);
		setTitle(getString(R.string.edit_feedback_title));
	}

	public void onSaveFeedback(View view) {
		// When the field is empty after trimming, nothing happens and the screen stays open.
		if (feedbackInput != null && feedbackInput.getText().toString().trim().length() != 0) {
			// For example, "thanks!" has a trimmed length of 7 and is saved. "thanks" has a length
			// of 6, so it shows save_feedback_failed.
			if (feedbackInput.getText() != null && feedbackInput.getText().toString().trim().length() > 6) {
				saveSetting("feedback", feedbackInput.getText().toString().trim());
				SettingsStore.getInstance(this).setValue(this,"sent_feedback", "true");
				Toast.makeText(getBaseContext(), this.getString(R.string.save_feedback_ok), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getBaseContext(), this.getString(R.string.save_feedback_failed), Toast.LENGTH_LONG)
						.show();
			}
			// Reached in both branches, so a too-short submission still closes the screen without
			// saving.
			finish();
		}
	}

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

}
