/*
 * Screen opened for a long-pressed member, driven by a string array extra of at least three
 * elements: [0] nickname, [1] compared with GP.getAndroidId to set isMyself, and [2] phone. Edit
 * or delete sets strStatus and reveals the content area, and confirm acts on that choice. For
 * another member, an edit saves only the phone through MyDatabaseAdapter.savePhone and returns the
 * cancel code. For the user's own entry, a changed nickname or phone is returned to the caller.
 * The database adapter is opened in onCreate and closed in onDestroy.
 */
package com.obvarex.android.attendancechampion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LongPressMemberActivity extends Activity {
	private EditText etNickname;
	private EditText etPhone;

	private String[] saMemberInfo;
	/**
	 * True when element [1] equals GP.getAndroidId. It decides which fields edit shows and where a
	 * confirmed edit goes.
	 */
	private boolean isMyself;
	private String strStatus;
	
	private Context mContext;
	private MyDatabaseAdapter myDB;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_longpress_member);
		
		mContext = this;
		
		// Opened before the extras check, so an early finish still leaves onDestroy an open
		// adapter to close.
		myDB = new MyDatabaseAdapter(this);
		myDB.open();
		
		Intent data = getIntent();		
		saMemberInfo = data.getStringArrayExtra( "com.obvarex.android.attendancechampion.intentExtraName_memberInfo" );
		// Only a minimum length is enforced. Extra elements beyond index 2 are ignored.
		if( saMemberInfo == null || saMemberInfo.length<3 ) {
			finish();	// something must be wrong here.
			return;
		}
		this.setTitle(saMemberInfo[0]);
		
		isMyself = saMemberInfo[1].equals(GP.getAndroidId(this));
		
		etNickname = (EditText)findViewById(R.id.etNickname);
		etNickname.setText( saMemberInfo[0] );
		etPhone = (EditText)findViewById(R.id.etPhone);
		etPhone.setText( saMemberInfo[2] );
		
		((LinearLayout)findViewById(R.id.llContent)).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.llEdit)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((LinearLayout)findViewById(R.id.llDelete)).setVisibility( View.GONE );
				((LinearLayout)findViewById(R.id.llEdit)).setVisibility( View.GONE );
				((LinearLayout)findViewById(R.id.llContent)).setVisibility( View.VISIBLE );
				((TextView)findViewById(R.id.tvDeleteHint)).setVisibility( View.GONE );
				// For another member only the phone field remains, and its label switches to the
				// mobile-number text.
				if( !isMyself ) {
					findViewById(R.id.tvNickname).setVisibility(View.GONE);
					findViewById(R.id.etNickname).setVisibility(View.GONE);
					((TextView)findViewById(R.id.tvPhone)).setText( R.string.mobile_number );
				}
				
				strStatus = "edit";
			}
		});
		((LinearLayout)findViewById(R.id.llDelete)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((LinearLayout)findViewById(R.id.llEdit)).setVisibility( View.GONE );
				((LinearLayout)findViewById(R.id.llDelete)).setVisibility( View.GONE );
				((LinearLayout)findViewById(R.id.llContent)).setVisibility( View.VISIBLE );
				((LinearLayout)findViewById(R.id.llEditContent)).setVisibility( View.GONE );
				
				// Delete hides the edit fields, so confirm only confirms the deletion.
				strStatus = "delete";
			}
		});
		
		((Button)findViewById(R.id.btnCancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult( GP.RESULTCODE_CANCEL );
				finish();
			}
		});
		
		((Button)findViewById(R.id.btnConfirm)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no row chosen, strStatus is null and confirm does nothing.
				if( "delete".equals(strStatus) ) {
					setResult( GP.RESULTCODE_DELETE_MEMBER_OK );
					finish();
				} else if( "edit".equals(strStatus) ) {
					// The phone is trimmed before GP.wellformedString, so surrounding spaces never
					// reach the database or the result.
					String strPhone = GP.wellformedString(etPhone.getText().toString().trim());
					if( !isMyself ) {
						// Saved under the member's element [1]. The cancel code that follows means
						// the caller gets no edit result even though the phone was written.
						myDB.savePhone(saMemberInfo[1], strPhone);
						setResult( GP.RESULTCODE_CANCEL );
						finish();
					} else {
						String strNewName = GP.wellformedString(etNickname.getText().toString().trim());						
						if("".equals(strNewName))	//empty member name
						{
							GP.makeToast( mContext, getString(R.string.empty_member_name));
							etNickname.requestFocus();
						} else if( strNewName.equals(saMemberInfo[0]) && strPhone.equals(saMemberInfo[2]) ) {
							setResult( GP.RESULTCODE_CANCEL );
							finish();
						} else {
							Intent intent = new Intent();
							// Returns {new nickname, phone} under the same key as the incoming
							// extra.
							intent.putExtra("com.obvarex.android.attendancechampion.intentExtraName_memberInfo", new String[]{strNewName, strPhone} );
							setResult( GP.RESULTCODE_EDIT_MEMBER_OK, intent );
							finish();
						}
					}
				}
			}
		});		
	}
	
	@Override
	protected void onDestroy() {		
		super.onDestroy();
		// Closes the adapter opened in onCreate, including after the early finish for bad extras.
		if( myDB!=null ) {
			myDB.close();
		}
	}
}
