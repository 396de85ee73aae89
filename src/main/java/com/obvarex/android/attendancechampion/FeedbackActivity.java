/*
 * Checks that the typed text is not blank, sends it through UploadTask with the device id and
 * phone details, and handles the reply in mHandler. A total of 1 or more thanks the user and
 * closes the screen; anything else shows a failure toast and keeps the text for another try.
 */
package com.obvarex.android.attendancechampion;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obvarex.android.libcommonsv7.MyToast;

import org.json.JSONObject;

/**
 * Sends the user's text, with the phone's details and aid, to the server.
 */
public class FeedbackActivity extends AppCompatActivity implements View.OnClickListener {
	private EditText etFeedback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		etFeedback = (EditText) findViewById(R.id.etFeedback);
		findViewById(R.id.btnSend).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String strFeedback = etFeedback.getText().toString().trim();
		// Whitespace-only input counts as empty because of the trim above, and nothing is sent.
		if ("".equals(strFeedback)) {
			MyToast.show(this, R.string.feedback_empty, Toast.LENGTH_SHORT);
			return;
		}
		new UploadTask(this, "", mHandler).execute("HTTPCOMMAND_FEEDBACK", GP.getAndroidId(this),
				strFeedback, GP.getMobileInfo());
	}

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int iTotal = 0;
			try {
				String strMsg = (String) msg.obj;
				// For a reply such as ok {"total":2}, parsing starts at the brace and gives 2, a
				// success. Text without a brace throws and counts as 0.
				iTotal = new JSONObject(strMsg.substring(strMsg.indexOf("{"))).getInt("total");
			} catch (Exception e) {
				// not a reply: counts as failed
			}
			if (iTotal >= 1) {
				MyToast.show(FeedbackActivity.this, R.string.feedback_thanks, Toast.LENGTH_SHORT);
				finish();
			} else {
				MyToast.show(FeedbackActivity.this, R.string.no_success, Toast.LENGTH_SHORT);
			}
		}
	};
}
