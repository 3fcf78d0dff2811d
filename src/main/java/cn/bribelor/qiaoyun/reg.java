/*
 * Registration screen. getreg shows a progress dialog and runs regx on a new thread. regx checks
 * the form fields, sends them as an HTTP GET query to WEB and, when the reply says "ok", stores
 * the returned profile in the "User" preferences. The shared field showMsg carries the message
 * from the worker thread to handler, which dismisses the dialog and shows the message. On success
 * the login name and password go into the "login" preferences, this screen finishes and index
 * opens.
 */
package cn.bribelor.qiaoyun;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class reg extends Activity {
	
	//http请求
	static final String WEB = "http://www.service-host.example/";
	
	private EditText view_name;
	private EditText view_pass;
	private EditText view_pass2;
	private EditText view_tel1; // 手机1
	private EditText view_tel2;
	private EditText view_tel3;
	private EditText view_tel4;
	private EditText view_sfz; // 身份证

	ProgressDialog progressDialog;
	
	/**
	 * Every failure path in regx overwrites this except a non-200 reply, which leaves the last
	 * message or this default.
	 */
	private String showMsg = "未知错误";
	
	/**
	 * Built during construction on the main thread, so handleMessage runs there. Each message
	 * dismisses the dialog; 0 does nothing more, while 1 and 2 show showMsg as a toast.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			switch (msg.what) {
			case 0:
				break;
			case 1:
				//错误信息
				toast(showMsg);
				break;
			case 2:
				//提示信息
				toast(showMsg);
				break;
			}
		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg);
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		// The home arrow is handled in onOptionsItemSelected, which closes the screen.
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		view_name = (EditText) findViewById(R.id.name);
		view_pass = (EditText) findViewById(R.id.pass);
		view_pass2 = (EditText) findViewById(R.id.pass2);
		view_tel1 = (EditText) findViewById(R.id.tel1);
		view_sfz = (EditText) findViewById(R.id.sfz);
		
		
	}
	
	
	public void getreg(View source){
		
		progressDialog = ProgressDialog.show(this, "", "请等待...", true, false);
		
		new Thread() {
			public void run() {
				Log.d("xxx", "xxx");
				Boolean is = regx();
				
				
				// Dismisses the dialog before either branch, so message 2 afterwards only adds the
				// toast.
				handler.sendEmptyMessage(0);
				if (is) {
					// 验证成功
					SharedPreferences preferences = getSharedPreferences("login", MODE_PRIVATE); // 只有本程序才能对该文件进行读写
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("userName", view_name.getText().toString());  
					editor.putString("password", view_pass.getText().toString());   
					editor.commit();   

					// Replaces regx's "成功注册" with a welcome message; it is set before message 2 is
					// sent, so the toast shows it.
					showMsg = view_name.getText().toString() + ",巧云欢迎您!";

					handler.sendEmptyMessage(2);
					
					
					finish();	
					
					//跳转到主页面
					Intent intent = new Intent(reg.this, index.class);
					startActivity(intent);
					
		
				} else {
					// 验证失败
					Log.d("注册", "发送失败消息");
					handler.sendEmptyMessage(2);
				}
			}
		}.start();
	}
	
	/**
	 * Runs on the worker thread. The checks run in order and the first failure sets showMsg and
	 * returns; for example, an empty name with mismatched passwords reports only "请输入用户名".
	 */
	public Boolean regx(){
		
		Log.d("yyx", "");
		
		
		String name = view_name.getText().toString();
		String pass = view_pass.getText().toString();
		String pass2 = view_pass2.getText().toString();
		String tel1 = view_tel1.getText().toString();
		String sfz = view_sfz.getText().toString();
		
		
		if(name.length() < 1){
			showMsg = "请输入用户名";
			return false;
		}
		
		if(pass.length() < 1){
			showMsg = "请输入密码";
			return false;
		}

		if(!pass.equals(pass2)){
			showMsg = "两处密码不相同";
			return false;
		}
		
		if(tel1.length() < 1){
			showMsg = "请输入电话";
			return false;
		}
		
		if(sfz.length() < 1){
			showMsg = "请输入身份证";
			return false;
		}
		
		//联网取数据
		String httpUrl = WEB+"?user/qyreg/&user="+URLEncoder.encode(name)+"&pass="+URLEncoder.encode(pass)+"&tel1="+URLEncoder.encode(tel1)+"&sfz="+URLEncoder.encode(sfz);
		Log.d("url", WEB+"?user/qyreg/");
		HttpGet httpRequest = new HttpGet(httpUrl);
		try {
			HttpParams httpParameters = new BasicHttpParams();
			// Connect and read timeouts are 10 seconds each. Redirects are off, so a 3xx reply
			// counts as not 200 and ends at the final return false.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 10 * 1000);
			HttpConnectionParams.setSoTimeout(httpParameters, 10 * 1000);
			HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);
			HttpClientParams.setRedirecting(httpParameters, false);
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				Log.d("web","成功获取网站数据");
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				Log.d("webstr", strResult);
				
				JSONObject jsonObject = new JSONObject(strResult);
				// getString throws JSONException when "msg" is missing; the catch below reports
				// that as a network failure.
				String msg = jsonObject.getString("msg") ;
				if(msg.equals("ok")){
					
					// Each getString throws if its key is absent, so some profile fields may be
					// written before the failure jumps to the catch.
					writeP("User","uid",jsonObject.getString("uid"));
					writeP("User","name",jsonObject.getString("name"));
					writeP("User","tel1",jsonObject.getString("tel1"));
					writeP("User","tel2",jsonObject.getString("tel2"));
					writeP("User","tel3",jsonObject.getString("tel3"));
					writeP("User","tel4",jsonObject.getString("tel4"));
					writeP("User","w3",jsonObject.getString("w3"));
					
					Log.d("注册状态","ok");
					
					showMsg = "成功注册";
					
					return true;
				}else{
					Log.d("注册状态","无效的");		
					// The server's own text becomes the toast shown to the user.
					showMsg = msg;	
					return false;
				}
				

			}

		} catch (Exception e) {
			Log.d("注册验证状态","与服务器通讯失败");	
			showMsg = "网络连接失败";	
			return false;
		}
		
		return false;
	}
	
	
	
	public void toast(String msg){
		Toast toast = Toast.makeText(getApplicationContext(),msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 100);
		toast.show();
		
	}
	
	public void getreturn(View source){
		finish();
		
	}
	
	
	public String readP(String perferencesName, String key) {
		SharedPreferences preferences = getSharedPreferences(perferencesName,
				MODE_PRIVATE); // 只有本程序才能对该文件进行读写
		// Returns null, not "", when the key is absent.
		return preferences.getString(key, null);
	}
	
	public void writeP(String perferencesName, String key, String value) {
		SharedPreferences preferences = getSharedPreferences(perferencesName,
				MODE_PRIVATE); // 只有本程序才能对该文件进行读写
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	 @Override  
	 public boolean onOptionsItemSelected(MenuItem mi) {  
	     if (mi.isCheckable()) {  
	         mi.setChecked(true);  
	     }  
	     switch (mi.getItemId()) {  
	     case android.R.id.home:  
	         finish();  
	         break;  
	     }  
	     // Returns true for every item, so every menu selection counts as handled here.
	     return true;  
	 } 
	 
}
