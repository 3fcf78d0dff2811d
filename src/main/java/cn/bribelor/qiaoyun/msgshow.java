/*
 * Shows one posting passed in through the intent extras, lets the user call any of up to four
 * phone numbers, and lets the user add it to or remove it from a favourites list; each visit is
 * also added to a short history. Both lists live in the "user" SharedPreferences as strings of
 * records joined by "|", and each record is twelve fields joined by "#" with the post id last, at
 * index 11. onCreate loads the favourites into shoucangarr and sets is_shoucang, and the click
 * handler getshoucang depends on both having been set there. add_lishi writes the history before
 * onCreate returns.
 */
package cn.bribelor.qiaoyun;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class msgshow extends Activity{
	TextView view_shifaname; 
	TextView view_con; 
	TextView view_uinfo; 
	
	Button view_tel1; 
	Button view_tel2; 
	Button view_tel3; 
	Button view_tel4; 
	
	String shifaname;// 标题
	String con;	// 内容
	String name; // 作者
	String authorid; // 作者id
	String f_time; // 发布日期
	String r; // 类型(个人,车主)
	String uip; // 地域
	
	String tel1; // 电话1
	String tel2; // 电话2
	String tel3; // 电话3
	String tel4; // 电话4
	/**
	 * The key for finding this posting in a stored record, where it sits at field index 11.
	 */
	String pid; // 信息ID
	
	JSONObject jsonD;
	
	Button view_shoucang;
	
	ProgressDialog progressDialog;
	
	/**
	 * Favourite records split from the stored string in onCreate; getshoucang edits this array and
	 * rejoins it, so it must match what was last written.
	 */
	String[] shoucangarr;
	boolean is_shoucang; // 是否已经收藏
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msgshow);

		view_shifaname = (TextView) findViewById(R.id.shifaname);
		view_uinfo = (TextView) findViewById(R.id.uinfo);
		view_con = (TextView) findViewById(R.id.con);
		
		view_tel1 = (Button) findViewById(R.id.tel1);
		view_tel2 = (Button) findViewById(R.id.tel2);
		view_tel3 = (Button) findViewById(R.id.tel3);
		view_tel4 = (Button) findViewById(R.id.tel4);
		
		Bundle bundle = getIntent().getExtras(); 	

		shifaname = bundle.getString("shifaname");
		con = bundle.getString("con");
		name = bundle.getString("name");
        f_time = bundle.getString("f_time");
        r = bundle.getString("r");
        authorid = bundle.getString("authorid");
        uip = bundle.getString("uip");
        tel1 = bundle.getString("tel1");
        tel2 = bundle.getString("tel2");
        tel3 = bundle.getString("tel3");
        tel4 = bundle.getString("tel4");
        pid = bundle.getString("pid");
      
        view_shoucang = (Button) findViewById(R.id.login_b2); 
		// Orange #ff9900 means not yet a favourite; the lighter #FFC266 set below and in
		// getshoucang means it is one.
		view_shoucang.setTextColor(Color.parseColor("#ffffff"));
		view_shoucang.setBackgroundColor(Color.parseColor("#ff9900"));
        
		view_shifaname.setText(shifaname);
		view_con.setText(con);
		view_uinfo.setText(name + " 于 " + f_time);
		
		view_tel1.setText("拨打:" + tel1);
		view_tel2.setText("拨打:" + tel2);
		view_tel3.setText("拨打:" + tel3);
		view_tel4.setText("拨打:" + tel4);
		//收藏与历史的记录以#和|分隔, 记录里的这两个字符换成全角
		shifaname = shifaname.replace('#', '＃').replace('|', '｜');
		// This runs after the views are filled, so the screen keeps the original characters and
		// only the saved records get the full-width forms; f_time, r, uip, authorid and the phone
		// fields are stored as received.
		con = con.replace('#', '＃').replace('|', '｜');
		name = name.replace('#', '＃').replace('|', '｜');
		
		// A missing number arrives as the text "null"; these checks only ever make a button
		// visible, never hide one.
		if(!"null".equals(tel1)){
			view_tel1.setVisibility(Button.VISIBLE);
		}
		if(!"null".equals(tel2)){
			view_tel2.setVisibility(Button.VISIBLE);
		}
		if(!"null".equals(tel3)){
			view_tel3.setVisibility(Button.VISIBLE);
		}
		if(!"null".equals(tel4)){
			view_tel4.setVisibility(Button.VISIBLE);
		}

		view_tel1.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_CALL starts the call at once instead of opening the dialer with the
				// number filled in.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+tel1));  
				startActivity(intent); 
			}
		});
		
		view_tel2.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+tel2));
				startActivity(intent); 
			}
		});
		
		view_tel3.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+tel3));
				startActivity(intent); 
			}
		});
		
		view_tel4.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+tel4));  
				startActivity(intent); 
			}
		});
		
		
		
		
		// readP returns "" when nothing is saved, and "".split yields one empty element, which the
		// length checks below skip.
		String shoucangstr = readP("user", "shoucang");
		//收藏历史处理 
		shoucangarr = shoucangstr.split("\\|");
		
		System.out.println("shoucang..");
		System.out.println(shoucangstr);
		for(int i=0;i<shoucangarr.length;i++){
			System.out.println(shoucangarr[i]);
		}
		System.out.println("当前信息ID"+pid);
		
		is_shoucang = false;
		// Once a match is found, is_shoucang stops further comparisons; field 11 of each record is
		// compared with pid.
		for(int j=0;j<shoucangarr.length;j++){
			System.out.println("信息.......................");
			String str = shoucangarr[j];
			if (str.length() > 0) {
				String[] strarr = str.split("#");
				if(is_shoucang == false){
					if(strarr[11].equals(pid)){
						//已收藏
						is_shoucang = true;
					}
				}
			}	
		}
		
		if(is_shoucang){
			view_shoucang.setTextColor(Color.parseColor("#ffffff"));
			view_shoucang.setBackgroundColor(Color.parseColor("#FFC266"));
		}
		
		
		// Runs every time the activity is created, so each visit adds a history record.
		add_lishi();

		
	}
	
	
	/**
	 * Click handler that toggles the favourite. If it is already one, every record with this pid
	 * is nulled and the rest are rejoined. Otherwise a new record is put first; for example,
	 * stored "A|B" becomes "C|A|B".
	 */
	public void getshoucang(View source){
		//保存收藏 
		if(is_shoucang){
			//已收藏 
			//提取出list 
			for(int j=0;j<shoucangarr.length;j++){
				String str = shoucangarr[j];
				if (str != null && str.length() > 0) {
					String[] strarr = str.split("#");
					if(strarr[11].equals(pid)){
						//从array中删除
						shoucangarr[j] = null;
					}
				}	
			}
			
			//重连array 存入存储
			String newstr = "";
			// Null and empty slots are skipped so the saved string has no empty records between
			// separators.
			for(int k=0;k<shoucangarr.length;k++){
				if(shoucangarr[k]!=null && shoucangarr[k].length() > 0){
					if(newstr.length() > 0){
						newstr +="|"; 
					}
					newstr += shoucangarr[k];
				}		
			}
			writeP("user", "shoucang", newstr);
			view_shoucang.setTextColor(Color.parseColor("#ffffff"));
			view_shoucang.setBackgroundColor(Color.parseColor("#FF9900"));
			toast("已取消收藏");
			is_shoucang = false;
			
			return;
		}
		
		String str = shifaname +"#"+con+"#"+name+"#"+f_time+"#"+r+"#"+authorid+"#"+uip+"#"+tel1+"#"+tel2+"#"+tel3+"#"+tel4+"#"+pid ;
		
		int i = shoucangarr.length ;			// 原长度 
		String[] new_arr = new String[i+1];
		new_arr[0] = str;
		System.arraycopy(shoucangarr, 0, new_arr, 1, i);
		// copyOf with the same length only copies new_arr; the new record is already at index 0
		// from the arraycopy shift.
		shoucangarr = Arrays.copyOf(new_arr,i+1);
		
		//重连array 存入存储
		String newstr = "";
		for(int j=0;j<shoucangarr.length;j++){
			if(shoucangarr[j]!=null && shoucangarr[j].length() > 0){
				if(newstr.length() > 0){
					newstr +="|"; 
				}
				newstr += shoucangarr[j];
			}		
		}
		writeP("user", "shoucang", newstr);
		view_shoucang.setTextColor(Color.parseColor("#ffffff"));
		view_shoucang.setBackgroundColor(Color.parseColor("#FFC266"));
		toast("已收藏");
		is_shoucang = true;
	}
	
	
	/**
	 * Puts the current record in front of the stored history and keeps at most two records.
	 * Duplicates are not removed, so viewing the same post twice stores it twice.
	 */
	public void add_lishi(){
		//保存历史
		String lishistr = readP("user", "lishi");
		
		
		String str = shifaname +"#"+con+"#"+name+"#"+f_time+"#"+r+"#"+authorid+"#"+uip+"#"+tel1+"#"+tel2+"#"+tel3+"#"+tel4+"#"+pid ;
		
		if(lishistr.length() > 0){
			str +="|"; 
		}
		
		str += lishistr;

		String[] strarr = str.split("\\|");
		String strstr = "";
		// Example: history "A|B" plus new C gives "C|A|B", which splits into three records; the
		// loop stops before the last one and saves "C|A".
		if (strarr.length > 2) {
			// 去掉最旧的一条
			for (int j = 0; j < strarr.length - 1; j++) {
				if (strstr.length() > 0) {
					strstr += "|";
				}
				strstr += strarr[j];
			}

		} else {
			strstr = str;
		}
		lishistr = strstr;
		
		writeP("user", "lishi", lishistr);
		System.out.println(lishistr);

	}
	
	public void getout(View source){
		finish();		
	}
	
	public void toast(String msg){
		Toast toast = Toast.makeText(getApplicationContext(),msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 100);
		toast.show();	
	}	
	
	
	/**
	 * The "" default lets callers call length and split without a null check.
	 */
	public String readP(String perferencesName, String key) {
		SharedPreferences preferences = getSharedPreferences(perferencesName,MODE_PRIVATE); // 只有本程序才能对该文件进行读写
		return preferences.getString(key, "");
	}
	
	public void writeP(String perferencesName, String key, String value) {

		SharedPreferences preferences = getSharedPreferences(perferencesName,MODE_PRIVATE); // 只有本程序才能对该文件进行读写

		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		// commit writes the value synchronously before returning.
		editor.commit();

	}
	
	/**
	 * Copies the map into a TreeMap ordered by key, parsing each key's string form back to an
	 * Integer. tailMap from firstKey returns a view of the whole map, and firstKey throws
	 * NoSuchElementException on an empty map.
	 */
	private static SortedMap<Integer, String> mapSortByKey(
			Map<Integer, String> unsort_map) {
		Map<Integer, String> result = new TreeMap<Integer, String>();
		Object[] unsort_key = unsort_map.keySet().toArray();
		Arrays.sort(unsort_key);
		for (int i = 0; i < unsort_key.length; i++) {
			result.put(Integer.parseInt(unsort_key[i].toString()),
					unsort_map.get(unsort_key[i]));
		}

		SortedMap<Integer, String> tree = new TreeMap<Integer, String>(result);

		return tree.tailMap(tree.firstKey());
	}
	
}
