/*
 * Signs a user in against the freight service, or lets them enter as a guest, and then opens
 * index. The login button shows a modal progress dialog and runs Login() on a worker thread.
 * Login() checks the fields, sends a GET request and, when the reply's msg is "ok", copies the
 * account data into the "User" and "G" preference files. The worker then posts to handler, which
 * closes the dialog and toasts showMsg. On success it also stores the typed credentials in "login"
 * so initView() can prefill them next time.
 */
package cn.bribelor.qiaoyun;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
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

public class login extends Activity 
{
	ProgressDialog progressDialog;
	private EditText view_userName;
	private EditText view_password;
	private Button view_loginSubmit;
	final static String WEB = "http://www.freight-service.example/";
	
    /**
     * Login() sets this on the worker thread and the handler toasts it on the UI thread; it keeps
     * its last value when no branch overwrites it.
     */
    private String showMsg = "未知错误"; 
    /**
     * Five random digits chosen once per activity instance, sent as appid with every login attempt
     * from this screen and stored in "G" on success.
     */
    private String appid=random(5);// 随机数 
    /**
     * Created on the UI thread with the activity, so messages posted from the login worker run
     * there. Every message dismisses the dialog first; what 0 does only that, while 1 and 2 also
     * toast showMsg.
     */
    private Handler handler = new Handler() 
    { 
        @Override 
        public void handleMessage(Message msg) 
        { 
        	login.this.progressDialog.dismiss();
            switch (msg.what) 
            { 
                case 1: 
                    toast(showMsg);
                    break; 
                case 2: 
                    toast(showMsg);
                    break; 
            } 
        } 
    }; 
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		//登陆
		Button bn = (Button) findViewById(R.id.login_b1);
		bn.setOnClickListener(new getlogin());
		//游客
		Button bn2 = (Button) findViewById(R.id.login_b2);
		bn2.setOnClickListener(new youke());
		view_userName = (EditText) findViewById(R.id.login_name);
		view_password = (EditText) findViewById(R.id.login_pass);
		view_loginSubmit = (Button) findViewById(R.id.login_b1);
		initView(false);
	}
	/**
	 * Fills the user-name and password boxes from the "login" file, which getlogin writes after a
	 * successful login. Empty stored values leave the boxes untouched, and a prefilled password
	 * moves focus to the login button.
	 */
	private void initView(boolean isRememberMe)
	{
 		SharedPreferences share = getSharedPreferences("login", MODE_PRIVATE);
 		String userName = share.getString("userName", "");
 		String password = share.getString("password", "");
		if(!"".equals(userName))
		{
			view_userName.setText(userName);
		}
		if(!"".equals(password))
		{
			view_password.setText(password);
		}
     	if(view_password.getText().toString().length() > 0)
     	{//光标定位
        	view_loginSubmit.requestFocus();
        }
	}
	public void toast(String msg) {
		Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
		toast.show();
	}
	/**
	 * Blocking, so getlogin calls it from its worker thread. Returns true only for an HTTP 200
	 * reply whose msg is "ok". Empty fields, another msg, any exception and a non-200 status all
	 * give false, and every case except the non-200 status sets showMsg.
	 */
	public Boolean Login() {
		String user=view_userName.getText().toString();
		String pass=view_password.getText().toString();
		Boolean result = false;
		if (user.length() < 1) 
		{
			showMsg = "请输入用户名";
		} 
		else if(pass.length() < 1) 
		{
			showMsg = "请输入密码";
		} 
		else 
		{
	        String httpUrl =WEB+"?user/qylogin/&user="+URLEncoder.encode(user)+"&pass="+URLEncoder.encode(pass)+"&appid="+appid;
	        Log.d("url", WEB+"?user/qylogin/&user="+URLEncoder.encode(user));
			HttpGet httpRequest = new HttpGet(httpUrl);
		    try{
		    	//请求
		    	HttpParams  mHttpParams=new BasicHttpParams (); 
		    	// Ten seconds each to connect and to wait for data; a timeout throws and lands in
		    	// the catch below.
		    	HttpConnectionParams.setConnectionTimeout(mHttpParams, 10000);
		    	HttpConnectionParams.setSoTimeout(mHttpParams, 10000);
		    	HttpConnectionParams.setSocketBufferSize(mHttpParams, 8192);
		    	HttpClientParams.setRedirecting(mHttpParams, true);
		    	HttpClient httpclient = new DefaultHttpClient(mHttpParams);
		    	HttpResponse httpResponse = httpclient.execute(httpRequest); 
		    	if (httpResponse.getStatusLine().getStatusCode() == 200) 
		    	{ 
		    		Log.d("web", "成功获取网站数据");
		    		String strResult = EntityUtils.toString(httpResponse.getEntity());
		    		Log.d("webstr", strResult);
		    		// getString throws if a key is absent, so a reply missing any field read here
		    		// also ends in the catch with the network-failure message.
		    		JSONObject jsonObject = new JSONObject(strResult);
		    		String serverMsg = jsonObject.getString("msg");
		    		if(serverMsg.equals("ok"))
		    		{
		    			// "User" keeps the password as typed, while "G" below takes the pass value
		    			// the server returns; msgnew reads name and pass from "G" for its
		    			// requests.
		    			writeP("User","uid",  jsonObject.getString("uid"));
		    			writeP("User","name", jsonObject.getString("name"));
		    			writeP("User","pass", pass);
		    			
		    			writeP("G","uid",  jsonObject.getString("uid"));
		    			writeP("G","name", jsonObject.getString("name"));
		    			writeP("G","pass", jsonObject.getString("pass"));
		    			writeP("G","tel1", jsonObject.getString("tel1"));
		    			writeP("G","tel2", jsonObject.getString("tel2"));
		    			writeP("G","tel3", jsonObject.getString("tel3"));
		    			writeP("G","tel4", jsonObject.getString("tel4"));
		    			writeP("G","w3", jsonObject.getString("w3"));
		    			writeP("G","appid",appid);
		    			writeP("G","sid",  "-1");
		    			Log.d("登陆验证状态", "ok");
		    			showMsg = "已登陆";
		    			result = true;
		    		}
		    		else
		    		{
		    			Log.d("登陆验证状态", "无效的");
	    				showMsg=serverMsg;
	    				result = false;
		    		}
		    	}
		    } 
		    catch (Exception e) 
		    { 
		    	Log.d("登陆验证状态", "与服务器通讯失败");
				showMsg = "网络连接失败,请重试";
				result = false;
		    } 
		}
		return result;
	}
	/**
	 * Guest entry stores uid "0", an empty name and pass, and sid "-1" in "G", then opens index
	 * and finishes so Back does not return here.
	 */
	class youke implements View.OnClickListener 
	{
		public void onClick(View v) 
		{
			writeP("G","uid",  "0");
			writeP("G","name", "");
			writeP("G","pass", "");
			writeP("G","sid", "-1");
			Intent intent = new Intent(login.this,index.class);
			startActivity(intent);
			finish();
		}
	}
	public void getreg(View source) 
	{
		Intent intent = new Intent(this,reg.class);
		startActivity(intent);
	}
	class getlogin implements View.OnClickListener 
	{
		@Override
		public void onClick(View v) 
		{
    		progressDialog = ProgressDialog.show(login.this, "", "请等待...", true, false);
			new Thread()
			{ 
				@Override 
        		public void run() 
        		{ 
					Boolean success = Login();  
					// Message 0 closes the dialog whatever the outcome. The credentials are saved
					// only on success, so a failed attempt never replaces the remembered ones.
					handler.sendEmptyMessage(0); 
					if (success)
					{
		 			    //保存用户名和密码
   			    	    SharedPreferences preferences = getSharedPreferences("login", MODE_PRIVATE);
           				Editor editor = preferences.edit();
           				editor.putString("userName", view_userName.getText().toString());    
           				editor.putString("password", view_password.getText().toString());                    
           				editor.commit(); 
           				Intent intent = new Intent(login.this, index.class);
           				startActivity(intent);
           				finish();
					}
					else
					{
						Log.d("登陆", "发送失败消息");
						handler.sendEmptyMessage(2); 
					}
 		   		}
			}.start(); 
		}
	}
 	public void test(){
 		Toast.makeText(this, "======test====", Toast.LENGTH_SHORT).show();
 	}
 	public String readP(String perferencesName,String key)
	{
 		SharedPreferences preferences = getSharedPreferences(perferencesName, MODE_PRIVATE);
 		return preferences.getString(key, "");
	}
 	public void writeP(String perferencesName,String key,String value)
	{
		SharedPreferences preferences = getSharedPreferences(perferencesName, MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
	}
 	
	/**
	 * Appends n digits, each (int)(Math.random()*10) in 0..9; for n=5 one result is "04172", with
	 * leading zeros kept. n of 0 or less gives "".
	 */
	public static String random(int n) 
    {
		String tex="";
        for (int i = 1; i <= n; i++) {
            tex=tex + (int) (Math.random() * 10.0);
         } 
        return tex; 
    }
	/**
	 * Back must be pressed twice to exit. touchTime starts at 0, so the first Back always shows
	 * the hint and records the time. Presses at t and t+1500 ms exit the process, while a press at
	 * t+2500 ms shows the hint again and restarts the window. Other keys and non-down events get
	 * the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	  boolean flag = true;
	  if (event.getAction() == KeyEvent.ACTION_DOWN) {
	   switch (keyCode) {
	   case KeyEvent.KEYCODE_BACK:
	    // 点击后退退出时
	        long currentTime = System.currentTimeMillis();
	        if ((currentTime - touchTime) >= waitTime) {
	         Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
	         touchTime = currentTime;

	        } else {
	         System.exit(0);
	        }
	  
	    break;
	   default:
	    flag = super.onKeyDown(keyCode, event);
	    break;
	   }
	  } else {
	   flag = super.onKeyDown(keyCode, event);
	  }
	  return flag;
	 }

	 /**
	  * Milliseconds allowed between two Back presses for them to count as a double press.
	  */
	 long waitTime = 2000;
	 long touchTime = 0;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		return true;
	}
}
