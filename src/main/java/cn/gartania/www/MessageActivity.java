/*
 * Feedback form with name, mail and message fields. The back button closes the screen. The done
 * button hides the keyboard and checks the fields in order, stopping at the first blank one with a
 * toast and focus. Once all are filled, it posts them through TabFrame's static service binder,
 * closing on success and showing a network error otherwise.
 */
package cn.gartania.www;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.brilaTra.www.R;

public class MessageActivity extends Activity {
	
	private static final String TAG = "MessageActivity";
	private EditText etName;
	private EditText etMail;
	private EditText etContent;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message);
		TextView title = (TextView)findViewById(R.id.tvTitle);
		title.setText("留言反馈");
		etName = (EditText)findViewById(R.id.mailname);
		etMail = (EditText)findViewById(R.id.mail);
		etContent = (EditText)findViewById(R.id.mailtext);
		Button btnBack = (Button)findViewById(R.id.btnTitleLeft);
		btnBack.setBackgroundResource(R.drawable.title_btn_back);
		btnBack.setText("返回");
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MessageActivity.this.finish();
			}
		});
		Button ok = (Button)findViewById(R.id.btnTitleRight);
		ok.setText(R.string.done);
		ok.setBackgroundResource(R.drawable.title_btn_left);
		ok.setSelected(true);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Keyboard is hidden first so it does not cover the toast that follows.
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
				String name = etName.getText().toString();
				String mail = etMail.getText().toString();
				String content = etContent.getText().toString();
				// trim makes input of only spaces count as empty.
				if(name == null || name.trim().length() == 0){
					Toast.makeText(MessageActivity.this, R.string.enter_name, Toast.LENGTH_SHORT).show();
					etName.requestFocus();
				}else if(mail == null || mail.trim().length() == 0){
					Toast.makeText(MessageActivity.this, R.string.enter_mail, Toast.LENGTH_SHORT).show();
					etMail.requestFocus();
				}else if(content == null || content.trim().length() == 0){
					Toast.makeText(MessageActivity.this, R.string.enter_content, Toast.LENGTH_SHORT).show();
					etContent.requestFocus();
				}else {
					// flag stays false when the binder is null, so one error toast covers both an
					// unbound service and a failed post.
					boolean flag = false;
					if ( TabFrame.serviceBinder!=null ) {
						// Order of the array is name, mail, content.
						flag = TabFrame.serviceBinder.postFeedback(new String[]{name,mail,content});
						if ( flag ) {
							Toast.makeText(MessageActivity.this, R.string.message_update_success, Toast.LENGTH_SHORT).show();
							MessageActivity.this.finish();
						}
					}
					if ( !flag )
						Toast.makeText(MessageActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
				}
				
				
			}
		});

	}

}
