/*
 * Posts a new freight listing to the service. On creation it prefills the route fields and shows a
 * checkbox for each non-empty phone saved in "G". getnew() runs neww() on a worker thread, which
 * checks the fields and builds a GET request from them and the stored name and pass. neww()
 * reports through handler: 1 opens a progress dialog, 0 closes it and 2 toasts showMsg. A reply
 * with msg "ok" closes the screen, and any other outcome keeps it open with a message.
 */
package cn.bribelor.qiaoyun;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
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

public class msgnew extends Activity{
	ProgressDialog progressDialog;
	final static String WEB="http://www.freight-service.example/";
	@Override 
    public void onCreate(Bundle savedInstanceState) 
	{
    super.onCreate(savedInstanceState);
	setContentView(R.layout.msgnew);
	ActionBar actionBar =this.getActionBar();
	actionBar.setDisplayShowHomeEnabled(false);//隐藏logo
	actionBar.setDisplayHomeAsUpEnabled(true);//logo图标改为返回键
    this.initView(false);
    }
 	/**
 	 * Prefills only from non-empty stored values. A missing or "0" rtype selects rtype0, and any
 	 * other value selects rtype1.
 	 */
 	void initView(boolean isRememberMe)
	{
 		String tel1= readP("G","tel1");
 		String tel2= readP("G","tel2");
 		String tel3= readP("G","tel3");
 		String tel4= readP("G","tel4");
 		String rtype     = readP("User","rtype");
 		String qishidi   = readP("User","qishidi");
 		String xiangxi   = readP("User","xiangxi");
		EditText view_qishidi =(EditText)findViewById(R.id.qishidi);
		EditText view_xiangxi =(EditText)findViewById(R.id.xiangxi);
		EditText view_mudidi  =(EditText)findViewById(R.id.mudidi);
		EditText view_content =(EditText)findViewById(R.id.content);
		if(!"".equals(qishidi))
		{
			view_qishidi.setText(qishidi);
		}
		if(!"".equals(xiangxi))
		{
			view_xiangxi.setText(xiangxi);
		}
		// Checkboxes for empty numbers stay as the layout defines them; only tel1 starts checked,
		// and the others must be ticked by the user.
		if(!"".equals(tel1))
		{
			CheckBox view_tel1   =(CheckBox)findViewById(R.id.tel1);
			view_tel1.setVisibility(View.VISIBLE);
			view_tel1.setText(tel1);
			view_tel1.setChecked(true);
		}
		if(!"".equals(tel2))
		{
			CheckBox view_tel2   =(CheckBox)findViewById(R.id.tel2);
			view_tel2.setVisibility(View.VISIBLE);
			view_tel2.setText(tel2);
		}
		if(!"".equals(tel3))
		{
			CheckBox view_tel3   =(CheckBox)findViewById(R.id.tel3);
			view_tel3.setVisibility(View.VISIBLE);
			view_tel3.setText(tel3);
		}
		if(!"".equals(tel4))
		{
			CheckBox view_tel4   =(CheckBox)findViewById(R.id.tel4);
			view_tel4.setVisibility(View.VISIBLE);
			view_tel4.setText(tel4);
		}
		if("".equals(rtype)|| "0".equals(rtype))
		{
			RadioButton radio0 =(RadioButton)findViewById(R.id.rtype0);
			radio0.setChecked(true);
		}
		else
		{
			RadioButton radio1 =(RadioButton)findViewById(R.id.rtype1);
			radio1.setChecked(true);
		}
	}
 	
	/**
	 * Runs on the worker thread started by getnew(). It checks qishidi, then xiangxi, then mudidi.
	 * The first empty one sets showMsg and sends only message 2, so no dialog opens; content may
	 * be empty.
	 */
	public void neww(){
		EditText view_qishidi =(EditText)findViewById(R.id.qishidi);
		EditText view_xiangxi =(EditText)findViewById(R.id.xiangxi);
		EditText view_mudidi  =(EditText)findViewById(R.id.mudidi);
		EditText view_content =(EditText)findViewById(R.id.content);
		String qishidi=view_qishidi.getText().toString();
		String xiangxi=view_xiangxi.getText().toString();
		String mudidi =view_mudidi.getText().toString();
		String content=view_content.getText().toString();
		String name   = readP("G","name");
		String pass   = readP("G","pass");
	    String rtype ;
		RadioButton rtype1 =(RadioButton)findViewById(R.id.rtype1);
		// A checked rtype1 gives "1", otherwise "0", the same values initView() reads back.
		if (rtype1.isChecked())
			rtype="1";
		else
			rtype="0";
		if (qishidi.length()<1)
		{
			showMsg = "请输入始发城市";
			handler.sendEmptyMessage(2);
		}
		else
			if (xiangxi.length()<1)
			{
				showMsg = "请输入详细位置";
				handler.sendEmptyMessage(2);
			}
			else
				if (mudidi.length()<1)
				{
					showMsg = "请输入到达地区";
					handler.sendEmptyMessage(2);
				}
				else
				{
					// An unchecked phone is still sent, as an empty tel_N parameter.
					CheckBox v_tel1   =(CheckBox)findViewById(R.id.tel1);
					String tel1;
					if (v_tel1.isChecked())
						 tel1=v_tel1.getText().toString();
					else tel1="";
					CheckBox v_tel2   =(CheckBox)findViewById(R.id.tel2);
					String tel2;
					if (v_tel2.isChecked())
						tel2=v_tel2.getText().toString();
					else tel2="";
					CheckBox v_tel3   =(CheckBox)findViewById(R.id.tel3);
					String tel3;
					if (v_tel3.isChecked())
						tel3=v_tel3.getText().toString();
					else tel3="";
					CheckBox v_tel4   =(CheckBox)findViewById(R.id.tel4);
					String tel4;
					if (v_tel4.isChecked())
						tel4=v_tel4.getText().toString();
					else tel4="";
			        String httpUrl =WEB
			        +"?wuliu/qynew/&tel_1="+URLEncoder.encode(tel1)+
			        "&tel_2="+URLEncoder.encode(tel2)+"&tel_3="+URLEncoder.encode(tel3)+"&tel_4="+URLEncoder.encode(tel4)+
			        "&rtype="+rtype+
			        "&qishidi="+URLEncoder.encode(qishidi)+"&mudidi="+URLEncoder.encode(mudidi)+"&xiangxi="+URLEncoder.encode(xiangxi)+
			        "&content="+URLEncoder.encode(content)+"&user="+URLEncoder.encode(name)+"&pass="+URLEncoder.encode(pass);
			        // Posted before the request so the dialog exists when the later message 0 is
			        // handled; the handler processes messages in the order they are posted.
			        handler.sendEmptyMessage(1); 
			        Log.d("url", WEB+"?wuliu/qynew/");
					HttpGet httpRequest = new HttpGet(httpUrl);
				    try{
				    	//请求
				    	HttpParams  httpParams=new BasicHttpParams (); 
				    	HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
				    	HttpConnectionParams.setSoTimeout(httpParams, 10000);
				    	HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
				    	// Redirects are not followed here, so a redirect reply counts as a non-200
				    	// status and is reported as a network failure.
				    	HttpClientParams.setRedirecting(httpParams, false);
				    	HttpClient httpclient = new DefaultHttpClient(httpParams);
				    	HttpResponse httpResponse = httpclient.execute(httpRequest); 
				    	if (httpResponse.getStatusLine().getStatusCode() == 200) 
				    	{ 
				    		Log.d("web", "成功获取网站数据");
				    		String strResult = EntityUtils.toString(httpResponse.getEntity());
				    		Log.d("webstr", strResult);
				    		JSONObject jsonObject = new JSONObject(strResult);
				    		String serverMsg = jsonObject.getString("msg");
				    		if(serverMsg.equals("ok"))
				    		{//发送成功！
				    			// Success shows no toast: the dialog closes and the screen
				    			// finishes.
				    			handler.sendEmptyMessage(0); 
				    			finish();		    			
				    		}
				    		else
				    		{
				    			showMsg = serverMsg;
								// Sends 0 and then 2, so the dialog closes before showMsg is
								// toasted.
								handler.sendEmptyMessage(0); 
								handler.sendEmptyMessage(2); 
				    		}
				    	}
				    	else
				    	{
				    		showMsg = "网络连接失败";
				    		handler.sendEmptyMessage(0); 
				    		handler.sendEmptyMessage(2); 
				    	}
				    } 
				    catch (Exception e) 
				    { 
				    	showMsg = "网络连接失败";
				    	handler.sendEmptyMessage(0); 
				    	handler.sendEmptyMessage(2); 
				    } 
				}
	} 

    /**
     * Built on the UI thread with the activity, so messages from the neww() worker run there. Case
     * 0 expects a dialog to exist, which message 1 from neww() provides. Case 1 dismisses any
     * earlier dialog before showing a new one that cannot be cancelled.
     */
    private Handler handler = new Handler() 
    { 
        @Override 
        public void handleMessage(Message msg) 
        { 
            switch (msg.what) 
            { 
            case 0: 
            	progressDialog.dismiss();
                break; 
            case 1: 
            	if(progressDialog!=null)progressDialog.dismiss();
            	progressDialog = ProgressDialog.show(msgnew.this, "", "请等候...", true, false);
                break; 
            case 2: 
            	toast(showMsg);
                break; 
            } 
        } 
    }; 
	
    /**
     * Each call starts a separate thread.
     */
    public void getnew(View source) 
	{
		Log.d("getnew","....");
		new Thread()
		{ 
			@Override 
    		public void run() 
    		{ 
				neww();
	   		}
		}.start();
	}

	public void toast(String msg) {
		Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
		toast.show();
	}

 	public void getout(View source) 
	{
 		finish();
	}
 	/**
 	 * Returns "" for a missing key, which initView() treats as no saved value.
 	 */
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
	 * Written on the worker thread in neww() before message 2 is posted, and read by the handler
	 * on the UI thread when it toasts.
	 */
	private String showMsg = "未知错误"; 
	/**
	 * The up arrow enabled in onCreate() arrives as android.R.id.home and closes the screen; every
	 * item is reported as handled.
	 */
	@Override 
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    if (item.isCheckable())
	        item.setChecked(true);
	    switch (item.getItemId())
	    {
	       case android.R.id.home: 
	    	   finish();
	           break;
	        default:
	           break;
	    }
	    return true;
	}
}
