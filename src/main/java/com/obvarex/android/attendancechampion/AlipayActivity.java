/*
 * Starts a payment check as soon as the screen opens and repeats it on each press of the check
 * button. The server's reply comes back through mHandler, which either finishes the screen as paid
 * or shows the not-paid text. The aid and nickname arrive as intent extras, and the aid is sent
 * with every check.
 */
package com.obvarex.android.attendancechampion;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * Shown for a member whose free period has ended. It asks the server whether the member is paid:
 * paid finishes with 1, so that MainActivity refreshes the groups; cancel finishes with 0.
 */
public class AlipayActivity extends AppCompatActivity implements View.OnClickListener {
	private String strPayAid;
	private TextView tvPayResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alipay);
		strPayAid = getIntent().getStringExtra("com.obvarex.android.attendancechampion.intentExtraName_Pay_Aid");
		String strNickname = getIntent().getStringExtra("com.obvarex.android.attendancechampion.intentExtraName_Pay_Nickname");
		((TextView) findViewById(R.id.tvPayHint)).setText(getString(R.string.pay_period_ended, strNickname));
		tvPayResult = (TextView) findViewById(R.id.tvPayResult);
		findViewById(R.id.btnCheckPay).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
		checkPay();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCheckPay:
			checkPay();
			break;
		case R.id.btnCancel:
			setResult(0);
			finish();
			break;
		default:
			break;
		}
	}

	private void checkPay() {
		tvPayResult.setText(R.string.checking_pay);
		new UploadTask(this, "", mHandler).execute("HTTPCOMMAND_CHECKPAY", strPayAid,
				getString(R.string.app_name_en), GP.getAndroidId(this));
	}

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages whose what is not 14215 are ignored and leave the screen as it is.
			if (msg.what != 14215) {
				return;
			}
			int iTotal = 0;
			try {
				String strMsg = (String) msg.obj;
				// The reply is parsed from its first "{". Text with no brace makes indexOf return
				// -1, substring throws, and iTotal stays 0.
				iTotal = new JSONObject(strMsg.substring(strMsg.indexOf("{"))).getInt("total");
			} catch (Exception e) {
				// not a reply: counts as not paid
			}
			// Only a total of exactly 1 counts as paid; 0, 2 or a parse failure all show the
			// not-paid text.
			if (iTotal == 1) {
				setResult(1);
				finish();
			} else {
				tvPayResult.setText(R.string.not_paid);
			}
		}
	};
}
