/*
 * Lets the user set an origin, a destination and a type (che, ren or both), then sends them as a
 * search and stores them locally only if the server accepts. onCreate restores the last saved
 * values from the "User" preferences. getss runs gss on a worker thread, which validates input,
 * builds and sends an HTTP GET, and reports progress and errors through handler messages: 1 shows
 * a wait dialog, 0 dismisses it, and 2 toasts showMsg. On a JSON reply whose "msg" is "ok", gss
 * saves the three values and finishes the activity.
 */
package cn.bribelor.qiaoyun;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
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

/**
 *  设置起始地、目的地、类型(回上页前要保存)
 */
public class ss extends Activity {
	ProgressDialog progressDialog;
	private EditText view_qishidi;
	private EditText view_mudidi;
	private CheckBox  cb_che;
	private CheckBox  cb_ren;
	
	static final String WEB = "http://www.freight.example/";  
    /**
     * Shared between threads: gss sets it just before posting message 2, and the handler reads it
     * when that message arrives.
     */
    private String showMsg = "未知错误";
	// Handler接收到消息后就会执行此方法
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// No null check is needed on the paths in gss, because each one posts message 1
				// before any message 0, and the handler handles them in order.
				progressDialog.dismiss();
				break;
			case 1:
				if(progressDialog!=null)progressDialog.dismiss();
				// Any dialog still showing is closed first so a repeated search does not stack
				// dialogs.
				progressDialog = ProgressDialog.show(ss.this, "", "请等候...", true, false);
				break;
			case 2:
				toast(showMsg);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ss);
		
		ActionBar actionbar=getActionBar();
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayHomeAsUpEnabled(true);

		
		view_qishidi = (EditText) findViewById(R.id.qishidi);
		view_mudidi  = (EditText) findViewById(R.id.mudidi);
		cb_che       = (CheckBox) findViewById(R.id.cb_che);
		cb_ren       = (CheckBox) findViewById(R.id.cb_ren);
		
		initView(false);
	}
	/**
	 * 初始化Preferences的数据
	 */
	private void initView(boolean isRememberMe) {
		String qishidi = readP("User","qishidi");
		String mudidi = readP("User","mudidi");
		String rtype = readP("User","rtype");
		if(!"".equals(mudidi)) {
			view_mudidi.setText(mudidi);
		}
		if (!"".equals(qishidi)) {
			view_qishidi.setText(qishidi);
		}
		// Stored rtype maps back to the boxes: missing or "0" checks both, "1" checks only che,
		// and "2" checks only ren. Other values leave the layout's defaults.
		if("".equals(rtype)){rtype = "0";}
		if("1".equals(rtype)){
			cb_che.setChecked(true);
		}
		if("2".equals(rtype)){
			cb_ren.setChecked(true);
		}
		if("0".equals(rtype)){
			cb_che.setChecked(true);
			cb_ren.setChecked(true);
		}
	}
	/**
	 * 返回上一页
	 */
public void getout(View source) {
	finish();
	}
	public void getss(View source){
		Log.d("getss", "....");
		new Thread() {
			public void run() {
				// The network call blocks, so it runs on its own thread; all UI feedback goes back
				// through the handler.
				gss();
			}
		}.start();

		
	}

	/**
	 * 提交搜索条件，成功后将数据写入缓存
	 */
	public void gss() {
				String qishidi = view_qishidi.getText().toString();
				String mudidi = view_mudidi.getText().toString();
				if(qishidi.length()<1){
					showMsg = "请输入始发城市";
					handler.sendEmptyMessage(2);
				}else
				{
				  boolean che =  cb_che.isChecked();
				  boolean ren =  cb_ren.isChecked();
				  if(che==false&&ren==false)
				  {
					  showMsg = "必须选择一项";
						handler.sendEmptyMessage(2);
				  } else
				  {
					String rtype;
				    // The same encoding that initView reads: both boxes checked gives "0", che
				    // alone gives "1", and ren alone gives "2".
				    if(che && ren)rtype="0";
				    else if(che)rtype="1";
				    else rtype="2";
					// The one-argument URLEncoder.encode uses the platform default charset. The
					// destination may be empty and is still sent as "mudidi=".
					String httpUrl = WEB + "?wuliu/qyss/&qishidi="	+ URLEncoder.encode(qishidi)+"&mudidi="+ URLEncoder.encode(mudidi)+"&rtype="+rtype;          
					handler.sendEmptyMessage(1);
					Log.d("url", httpUrl);
					HttpGet httpRequest = new HttpGet(httpUrl);
					try {
						HttpParams httpParameters = new BasicHttpParams();
						// Connect and read each give up after 10 seconds, which lands in the catch
						// below.
						HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
						HttpConnectionParams.setSoTimeout(httpParameters, 10000);
						HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);
						// With redirects off, a 3xx reply is not followed and falls into the
						// non-200 branch.
						HttpClientParams.setRedirecting(httpParameters, false);
						HttpClient httpclient = new DefaultHttpClient(httpParameters);
						HttpResponse httpResponse = httpclient.execute(httpRequest);
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							Log.d("web", "成功获取网站数据");
							String strResult = EntityUtils.toString(httpResponse.getEntity());
							// A body that is not JSON or lacks "msg" throws JSONException, which
							// is reported as a network failure below.
							JSONObject jsonObject = new JSONObject(strResult);
							String msg = jsonObject.getString("msg");
							if (msg.equals("ok")) {
								// Values are saved only after the server accepts them, so a
								// rejected or failed search keeps the previous settings.
								writeP("User","qishidi", qishidi);
								writeP("User","mudidi", mudidi);
								writeP("User","rtype", rtype);
								Log.d("rtype", rtype);
								handler.sendEmptyMessage(0);
								finish();
							} else {
								Log.d("验证状态", "无效的");
								// The server's own text becomes the toast message.
								showMsg = msg;
								handler.sendEmptyMessage(0);
								handler.sendEmptyMessage(2);
							}
						} else {
							// A non-200 status only closes the dialog and shows no message.
							handler.sendEmptyMessage(0);
						}
					} catch (Exception e) {
						showMsg = "网络连接失败";
						handler.sendEmptyMessage(0);
						handler.sendEmptyMessage(2);
					}			  }
			}
	}

	// 读取缓存
		public String readP(String perferencesName,String key) {
			SharedPreferences pref = this.getSharedPreferences(perferencesName,
					Context.MODE_PRIVATE);
			// Missing keys come back as "", which initView treats as "not set".
			return pref.getString(key,"");
		}

		// 写入缓存
			public void writeP(String perferencesName, String key, String value) {
				SharedPreferences preferences = this.getSharedPreferences(
						perferencesName, Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = preferences.edit();
				edit.putString(key, value);
				edit.commit();
			}
// 弹出窗口
			public void toast(String msg) {
				Toast toast = Toast.makeText(getApplicationContext(), msg,
						Toast.LENGTH_SHORT);
				// Shown near the top, centred horizontally, 100 pixels down.
				toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
				toast.show();
			}
			@Override
			public boolean onCreateOptionsMenu(Menu menu) {
				// Returning true without inflating anything gives an empty options menu.
				return true;
			}




		@Override
		public boolean onOptionsItemSelected(MenuItem mi){
			if(mi.isCheckable())
				mi.setChecked(true);
			switch(mi.getItemId()){
			// The Up arrow enabled in onCreate arrives as android.R.id.home and closes the screen
			// without saving.
			case android.R.id.home:
			   finish();
			    break;
			}
			return true;
		}
}
