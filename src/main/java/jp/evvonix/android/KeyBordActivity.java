/*
 * Shows a single-line text field prefilled with GlTest2Activity.s_char_str. Ending the input with
 * the editor action, or by leaving the screen, hands the text back in onPause and raises the
 * finish flag.
 */
package jp.evvonix.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

public class KeyBordActivity extends Activity {

	private EditText m_edit;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		m_edit = new EditText(this);
		m_edit.setSingleLine();
		m_edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		m_edit.setText(GlTest2Activity.s_char_str);
		// Any editor action finishes the screen, not only Done; the text itself is handed over in
		// onPause.
		m_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// 入力確定
				finish();
				return true;
			}
		});
		setContentView(m_edit);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	@Override
	protected void onPause() {
		// 確定または画面を離れたら、入力した文字を渡して閉じる
		GlTest2Activity.CharStrSet(m_edit.getText().toString());
		GlTest2Activity.s_char_finish_flag = 1;
		// Calling finish here closes the screen whenever it loses focus, so an input session never
		// resumes later.
		finish();
		super.onPause();
	}
}
