/*
 * Shows a list of saved entries kept as one string under key "shoucang" in the "user" preferences,
 * and opens a detail screen for the row that is tapped. Creating the view starts a background
 * thread that polls that string once a second and posts message 0 to the handler whenever it
 * changes; the handler then calls shuaxin on the main thread. shuaxin splits the string into
 * '|'-separated records of '#'-separated fields, builds the list rows, and fills parallel arrays
 * that a row click passes to msgshow. onDestroyView stops the poll and drops any queued refresh.
 */
package cn.bribelor.qiaoyun;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class shoucang extends Fragment {
	View rootView;
	String[] name = null;
	String[] shifa = null;
	String[] shifaname = null;
	String[] f_time = null;
	String[] con = null;
	String[] authorid = null;
	String[] tel1 = null;
	String[] tel2 = null;
	String[] tel3 = null;
	String[] tel4 = null;
	String[] uip = null;
	String[] r = null;
	int[] pid = null;

	static final String WEB = "http://www.freight.example/";
	String qishidi;
	List<Map<String, Object>> listItems;
	/**
	 * Volatile so the polling thread sees the write made on the main thread in onDestroyView
	 * without extra locking.
	 */
	volatile boolean stopT;//视图销毁时为true, 轮询随之结束

	@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			System.out.println("-shoucang处理----------onCreate------");
		}

	//onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
	//LayoutInflater inflater  这个对象把xml 布局文件实例化为View对象
	//ViewGroup container   fragment的父视图结构，工厂创建后和activity关联
	//Bundle savedInstanceState 上一次保存的状态值
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// rootView must be assigned before lunxun starts, because readP takes its context from
		// rootView on the polling thread.
		rootView = inflater.inflate(R.layout.shoucang, container, false);		
		lunxun();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d("Fragment 1", "onActivityCreated");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d("Fragment 1", "onResume");
	}

	@Override
	public void onPause() {
	    super.onPause();
	    Log.d("Fragment 1", "onPause");
	}
		
	@Override
	public void onDestroyView() {
		stopT=true;
		// Removing a queued message 0 keeps shuaxin from running against a view that has just been
		// torn down.
		handler.removeMessages(0);
		super.onDestroyView();
		Log.d("Fragment 1", "onDestroyView");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.d("Fragment 1", "onDetach");
	}

		/**
		 * Runs on the main thread, so shuaxin can touch views safely when triggered from the
		 * polling thread.
		 */
		private Handler handler = new Handler() {
			// 接收到消息后处理 
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					shuaxin();
					break;
				}
			};
		};

// 每秒检查一次收藏缓存，有变化时刷新列表
public void lunxun(){
	// Polls the "shoucang" preference once a second on a background thread and posts message 0
	// only when the stored string changes; the first pass always differs from "" unless nothing is
	// saved, so a non-empty list loads at once. It runs until onDestroyView sets stopT.
	stopT=false;
	new  Thread(){
		public void run(){
			String j_shoucang="";
			while(!stopT){
			String shoucang1=readP("user","shoucang");
			// An unchanged string posts nothing, so the list is rebuilt only when the saved data
			// differs from what was last seen.
			if(!shoucang1.equals(j_shoucang)){
				j_shoucang=shoucang1;
				handler.sendEmptyMessage(0);
			}
			 try {
				// The one-second sleep is both the refresh delay and the longest wait before the
				// loop notices stopT.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		 }
		}
	}.start();
}


	// 我的收藏写入
	public void shuaxin() {
		listItems = new ArrayList<Map<String, Object>>();
		String str1 = readP("user","shoucang"); // 历史收藏
		
		// The bar is escaped because split takes a regex. Trailing empty pieces are dropped, but
		// leading or doubled bars still give empty strings, which the length checks below skip;
		// for example, "|A#..." splits into "" and "A#...".
		String[] strarr = str1.split("\\|");
		
		// First pass counts non-empty records so every parallel array gets exactly one slot per
		// list row.
		int l = 0;
		for (int i=0;i<strarr.length;i++){
			if (strarr[i].length()>0){
				l++;
			}
		}
		this.name = new String[l];
		this.shifaname = new String[l];
		this.f_time = new String[l];
		this.con = new String[l];
		this.r = new String[l];
		this.authorid = new String[l];
		this.tel1 = new String[l];
		this.tel2 = new String[l];
		this.tel3 = new String[l];
		this.tel4 = new String[l];
		this.uip = new String[l];
		this.pid = new int[l];
		
		
	
		for (int i=0;i<strarr.length;i++){
			if (strarr[i].length()>0){
				Map<String, Object> listItem =new HashMap<String, Object>();	
				// Field layout: 0 shifaname, 1 con, 2 name, 3 f_time, 4 r, 5 authorid, 6 uip, 7 to
				// 10 tel1 to tel4, 11 pid. A record whose split gives fewer than 12 fields throws
				// ArrayIndexOutOfBoundsException here or in the loop below.
				String[] arr = strarr[i].split("#");
				// r equal to "0" picks the ren icon; any other value picks the che icon.
				listItem.put("header", arr[4].equals("0")?R.drawable.ren:R.drawable.che);
				listItem.put("shifaname", arr[0]);  //始发地
				listItem.put("f_time", arr[3]);     //起始时间
				listItem.put("con", arr[1]);  //目的地
				listItems.add(listItem);			
				}
			}
		// The key array and id array pair up by position, so "header" feeds R.id.header with a
		// drawable resource id.
		SimpleAdapter simpleAdapter =new SimpleAdapter(getActivity(),
				listItems,R.layout.shoucang_item,new String[]{"shifaname","header","con","f_time"},
				new int[]{R.id.shifaname,R.id.header,R.id.con,R.id.f_time}
				);
		ListView list =(ListView)getActivity().findViewById(R.id.list_shoucang);
		list.setAdapter(simpleAdapter);
		// Arrays are filled by row number h, counted over non-empty records as the rows are.
		int h = 0;
		for (int i=0;i<strarr.length;i++){
			if (strarr[i].length()>0){
				String[] arr = strarr[i].split("#");
				this.name[h]=arr[2];
	     		this.f_time[h]=arr[3];
	     		this.con[h]=arr[1];
	     		this.r[h]=arr[4];
	     		this.shifaname[h]=arr[0];
	     		this.authorid[h]=arr[5];
	     		this.tel1[h]=arr[7];
	     		this.tel2[h]=arr[8];
	     		this.tel3[h]=arr[9];
	     		this.tel4[h]=arr[10];
	     		this.uip[h]=arr[6];
	     		// A non-numeric last field throws NumberFormatException, ending the refresh
	     		// partway.
	     		this.pid[h]=Integer.parseInt(arr[11]);
	     		h++;
			}
		}
		// 监听
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			// position indexes the arrays directly, which holds because both loops skip empty
			// records in the same way.
			msgshow( name[position],f_time[position], 
					con[position], r[position],shifaname[position], 
					authorid[position], tel1[position], tel2[position], tel3[position], tel4[position],uip[position], pid[position]);
			System.out.println( name[position]+"----被单击了");
			}

			// 参数1:拥有该列表项的adapterview(这里是listview)
			// 参数2:当前被单击的列表项
			// 参数3:当前被单击的索引
			// 参数4:被单击的id
		
		});
		
}

// 打开详情页
public void msgshow(String name, String f_time,String con, String r, String shifaname,
		String authorid, String tel1, String tel2, String tel3, String tel4,String uip, int pid) {
	String uid = readP("G","uid");  //登陆标志
	// readP returns "" for a missing uid, so only a stored "0" blocks the detail screen.
	if ("0".equals(uid)) {
		toast("查看详情,请先登陆");
	} else {
		Intent intent = new Intent(getActivity(), msgshow.class);
		intent.putExtra("name", name);			
		intent.putExtra("f_time", f_time);
		intent.putExtra("con", con);
		intent.putExtra("r", r);
		intent.putExtra("shifaname", shifaname);
		intent.putExtra("authorid", authorid);
		intent.putExtra("tel1", tel1);
		intent.putExtra("tel2", tel2);
		intent.putExtra("tel3", tel3);
		intent.putExtra("tel4", tel4);
		intent.putExtra("uip", uip);
		// pid travels as a string extra, not an int.
		intent.putExtra("pid", String.valueOf(pid));
		this.startActivity(intent);
	}
	
}

@Override
public void onStart() {
	System.out.println("-----------onStart------");
	super.onStart();
}
	
	@Override
	public void onDestroy() {
		System.out.println("-----------onDestroy------");
		super.onDestroy();
	}
	
	@Override
	public void onStop() {
		System.out.println("---------onStop-------");
		super.onStop();
	}
	

	// 弹出窗口
	public void toast(String msg) {
		Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	// 读取缓存
	public String readP(String perferencesName, String key) {
		// The view's context, not getActivity(): that is null once the fragment is detached, and
		// the polling thread may read once more after onDestroyView has stopped it.
		SharedPreferences pref = rootView.getContext().getSharedPreferences(perferencesName,
				Context.MODE_PRIVATE);
		// The "" default means callers never get null; lunxun and shuaxin rely on that.
		return pref.getString(key, "");
	}

	// 写入缓存
	public void writeP(String perferencesName, String key, String value) {
		SharedPreferences pref1 = getActivity().getSharedPreferences(perferencesName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref1.edit();
		edit.putString(key, value);
		// commit writes synchronously and blocks until the preferences are stored.
		edit.commit();
	}
}
