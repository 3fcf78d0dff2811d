/*
 * Shows a list of postings loaded from a web service for the origin, destination and type stored
 * in the "User" preferences, and keeps it up to date. A worker thread (wangluo) sends a GET
 * request every three seconds and passes each parsed response to the UI-thread handler. Message 2
 * rebuilds the list through hand_2, and message 4 adds newer postings to the pending new_* arrays
 * through hand_4. Tapping the openmsg banner merges the pending postings into the list. A second
 * thread watches the preferences and replaces the worker when the criteria change; the threads
 * share sid, jsonD and the criteria fields.
 */
package cn.bribelor.qiaoyun;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class home extends Fragment{
	/**
	 * Base address; wangluo.run adds the query string to it.
	 */
	static final String WEB="http://www.logistics.example/";
	String appid;
	/**
	 * Last parsed response. The network thread writes it just before posting message 2 or 4, and
	 * hand_2 or hand_4 reads it on the UI thread.
	 */
	JSONObject jsonD;//json变量
	wangluo queryThread;
	
	//以下是网络获取变量
	String sid="-1";
	/**
	 * Query criteria copied from the "User" preferences; the watcher thread compares them with the
	 * stored values.
	 */
	String qishidi,mudidi,rtype;
	
	//以下是原有数据
	String[] name={};//姓名
	String[] shifaname={};//标题
	String[] shifa;
	String[] f_time={};//时间
	String[] con={};//内容
	String[] authorid={};//发布者ID
	String[] tel1={},tel2={},tel3={},tel4={};
	String[] uip={};
	/**
	 * Holds each posting's numeric JSON key.
	 */
	int[] pid={};
	String[] r={};//类型(个人,车主)
	List<Map<String, Object>> listItems=new ArrayList<Map<String, Object>>();
	
	View rootView;
	//以下是新发布的数据
	String[] new_name={};
	/**
	 * Pending postings collected by hand_4 until the banner is tapped, with the same index
	 * alignment as the shown arrays.
	 */
	String[]new_shifa={},new_shifaname={},new_f_time={},new_con={},new_authorid={};
	String[] new_tel1={};
	String[] new_tel2={};
	String[] new_tel3={};
	String[] new_tel4={};
	String[] new_uip={};
	String[] new_r={};
	int[] new_pid={};
	volatile boolean stopT=false;//视图销毁时为true, 轮询随之结束
	/**
	 * Shown on a worker's first request only, and dismissed by handler message 0.
	 */
	ProgressDialog progressDialog;
	
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("home处理");		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView=inflater.inflate(R.layout.home, container, false);//初始化root布局
		TextView textView=(TextView)rootView.findViewById(R.id.openmsg);//展开信息控件
		textView.setOnClickListener(new openmsg());//点击展开
		
		// readP returns "" for a missing key, so an unset origin becomes 青岛 and an unset type
		// becomes "0". An empty destination is sent as an empty parameter.
		qishidi=readP("User","qishidi");
		mudidi=readP("User", "mudidi");
		rtype=readP("User","rtype");
		if("".equals(qishidi) ){
			qishidi="青岛";
		}
		if ("".equals(rtype)) {
			rtype="0";
		}
		Log.d("qishidi", qishidi);
		// Reset so that the first response after the view is recreated rebuilds the list instead
		// of being treated as an update.
		sid="-1";
		stopT=false;
		queryThread= new wangluo();//实例化网络处理进程
		queryThread.stopT=false;//活动切换过程标识(初始化)
		// Starting both states at 1 means a first successful request shows no "connected" toast.
		queryThread.net_top=1;
		queryThread.net_c=1;
		// The count starts at 0 so this worker opens the progress dialog once.
		queryThread.requestCount=0;//进度条展开次数
		queryThread.start();//开启网络处理
		
		//轮询查询条件的变化
		new Thread(){
			public void run() {
				while (!stopT) {
					String qishidi1=readP("User","qishidi");
					String mudidi1=readP("User", "mudidi");
					String rtype1=readP("User","rtype");
					// Uses the same defaults as above, so a stored empty value does not count as a
					// change.
					if("".equals(qishidi1) ){
						qishidi1="青岛";
					}
					if ("".equals(rtype1)) {
						rtype1="0";
					}
					if(qishidi.equals(qishidi1)&&mudidi.equals(mudidi1)&&rtype.equals(rtype1)){
						
					}else{
						//变量保持一致
						qishidi=qishidi1;
						mudidi=mudidi1;
						rtype=rtype1;
						//准备进入网络请求处理***************************************
						sid="-1";
						// stopT makes the old worker skip its pending response and leave its loop.
						// interrupt cuts short its three-second sleep.
						queryThread.stopT=true;//活动切换过程标识(结束)
						queryThread.net_top=1;
						queryThread.net_c=1;
						queryThread.interrupt();//中断
						queryThread=null;//清空网络处理进程
						System.out.println("准备进入wangluo处理");
						queryThread= new wangluo();//实例化网络处理进程
						queryThread.stopT=false;//活动切换过程标识(初始化)
						queryThread.net_top=1;
						queryThread.net_c=1;
						queryThread.requestCount=0;//进度条展开次数
						queryThread.start();//开启网络处理						
					}
				}//----------------------------------while结束
			}//-------------------------------------------------------------run
		}.start();
		return rootView;
	}
	

	@Override
	public void onStart() {
		super.onStart();
	}



	@Override
	public void onDestroyView() {
		//停掉两个线程, 丢掉还没处理的消息
		stopT=true;
		queryThread.stopT=true;
		queryThread.interrupt();
		handler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		System.out.println("-----------onDestroy------");
		super.onDestroy();
	}



	@Override
	public void onStop() {
		System.out.println("home--->onStop");
		super.onStop();
	}

	public String readP(String perferencesName,String key){//读取储存 (用视图的context: 线程在视图销毁后最后读一次也不出错)
		// Uses the root view's context, which stays set after getActivity() is gone, so a last
		// read by a finishing thread still works.
		return rootView.getContext().getSharedPreferences(perferencesName, Activity.MODE_PRIVATE).getString(key,"");
	}
	
	public void writeP(String perferencesName,String key,String value){//写入储存
		SharedPreferences preferences=getActivity().getSharedPreferences(perferencesName, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor=preferences.edit();
		editor.putString(key, value);
		// commit writes synchronously and returns whether the write succeeded; the result is
		// ignored here.
		editor.commit();
	}
	
	public void toast(String msg){//自定义桌面提示
		Toast toast=Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT);
		// Centers the short toast on screen.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	public void msgshow(String name,String f_time,String con,String r,String shifaname,String authorid,String tel1,String tel2,String tel3,String tel4,String uip,int pid){//弹出处理
		String uid=readP("G","uid");
		// A uid of "0" counts as logged out. Any other value, including "" for a missing key,
		// opens the detail screen.
		if ("0".equals(uid)) {
			toast("查看详情,请先登陆");
		}else {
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
			// pid is passed as a String extra, so the receiver reads it with getStringExtra.
			intent.putExtra("pid", String.valueOf(pid));

			startActivity(intent);// 开启弹窗			
		}

	}




	public void hand_2() {//初始化列表处理
		//新的查询: 旧条件的列表与未展开的新信息都不要
		name=shifaname=f_time=con=r=authorid=tel1=tel2=tel3=tel4=uip=new String[0];pid=new int[0];
		new_name=new_shifa=new_shifaname=new_f_time=new_con=new_authorid=new_tel1=new_tel2=new_tel3=new_tel4=new_uip=new_r=new String[0];new_pid=new int[0];
		((ListView) getActivity().findViewById(R.id.list)).setAdapter(null);
		getActivity().findViewById(R.id.openmsg).setVisibility(View.GONE);
		// Each top-level key of the response is one posting.
		int keyl=jsonD.length();//json原始对象长度
		if (keyl<1) {
			toast("未找到相关信息,请重新搜索");
		}else {
			//初始化原始数据
			name=new String[keyl];//实例化姓名对象容器
			shifaname=new String[keyl];
			f_time=new String[keyl];
			con=new String[keyl];
			r=new String[keyl];
			authorid=new String[keyl];
			tel1=new String[keyl];
			tel2=new String[keyl];
			tel3=new String[keyl];
			tel4=new String[keyl];
			uip=new String[keyl];
			pid=new int[keyl];
	
			// Keys are numeric strings. Parsing them into a TreeMap orders them numerically, so
			// "10" comes after "9" and not before "2".
			Iterator<?> it = jsonD.keys();
			Map<Integer, String> map = new TreeMap<Integer, String>();//单数内容容器
			try {
				while (it.hasNext()) {
					String key = it.next().toString();
					map.put(Integer.parseInt(key), jsonD.getString(key));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Re-sorting keeps the same ascending order, so index h follows the key order.
			map = mapSortByKey(map);//数据处理
	
			int h = 0;
			Iterator<?> iter;
			try {
				iter = map.keySet().iterator();
				while (iter.hasNext()) {
					int key = (Integer) iter.next();
					String str = map.get(key);//获取json对象值
					JSONObject jD = new JSONObject(str);//装起来
					//装值
					name[h] = jD.getString("name");
					f_time[h] = jD.getString("f_time");
					con[h] = jD.getString("con");
					r[h] = jD.getString("r");
					shifaname[h] = jD.getString("shifaname");
	
					authorid[h] = jD.getString("authorid");
					tel1[h] = jD.getString("tel1");
					tel2[h] = jD.getString("tel2");
					tel3[h] = jD.getString("tel3");
					tel4[h] = jD.getString("tel4");
					uip[h] = jD.getString("uip");
					pid[h]=key;
					//转移到最新的s_id
					sid=jD.getString("s_id");
					h += 1;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			//配置listView
			listItems = new ArrayList<Map<String, Object>>();
			// Built from the end of the arrays, so the highest key (newest posting) is the first
			// row.
			for (int i = name.length-1; i >-1; i--) {
				Map<String, Object> listItem = new HashMap<String, Object>();
	
				// 头像状态控制,0为用户,1为车主
	
				int header;
	
				// r "0" shows the person icon; any other value shows the vehicle-owner icon.
				if (r[i].equals("0")) {
	
					header = R.drawable.ren;
	
				} else {
	
					header = R.drawable.che;
	
				}
	
				listItem.put("header", header);
				listItem.put("shifaname", shifaname[i]);
				listItem.put("f_time", f_time[i]);
				listItem.put("con", con[i]);
	
				listItems.add(listItem);
			}
			//创建一个simpleAdapter
	
			SimpleAdapter simpleAdapter = new SimpleAdapter(getActivity(),
	
					listItems, R.layout.home_item, new String[] { "shifaname",
							"header", "con", "f_time" }, new int[] {
							R.id.shifaname, R.id.header, R.id.con, R.id.f_time });
			ListView list = (ListView) getActivity().findViewById(R.id.list);
	
			list.setAdapter(simpleAdapter);
	
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
	
					// Undoes the reversed order of the rows. With 3 postings, tapping row 0 gives
					// i = 3-0-1 = 2, the highest key.
					int i = name.length-position-1;
	
					msgshow(name[i], f_time[i], con[i], r[i], shifaname[i],
							authorid[i], tel1[i], tel2[i], tel3[i], tel4[i],
							uip[i], pid[i]);
	
					System.out.println(name[i] + "----被单击了");
				}
			});
			

		}//if else结束
	}//hand_2()结束
	
	public void hand_4() {//处理更新处理
		int keyl=jsonD.length();//json原始对象长度
		// An empty response means nothing new. The pending arrays and the banner count stay as
		// they were.
		if(keyl<1){
			//没有最新你数据,不处理
		}else{
			//有最新数据
			//初始化原始数据
	
			//new
			Iterator<?> it = jsonD.keys();
			// Parses the batch the same way hand_2 does, but into temporary arrays, so the shown
			// list is untouched until the banner is tapped.
			Map<Integer, String> map = new TreeMap<Integer, String>();//单数内容容器
			try {
				while (it.hasNext()) {
					String key = it.next().toString();
					map.put(Integer.parseInt(key), jsonD.getString(key));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			map = mapSortByKey(map);//数据处理
	
			int h = 0;//arr化变量
			Iterator<?> iter;//迭代输出
			String[] _name=new String[keyl];//原始数据内容(临时)
			String[] _shifaname=new String[keyl];//原始数据内容(临时)
			String[] _f_time=new String[keyl];//原始数据内容(临时)
			String[] _con=new String[keyl];//原始数据内容(临时)
			String[] _r=new String[keyl];//原始数据内容(临时)
			String[] _authorid=new String[keyl];//原始数据内容(临时)
			String[] _tel1=new String[keyl];//原始数据内容(临时)
			String[] _tel2=new String[keyl];//原始数据内容(临时)
			String[] _tel3=new String[keyl];//原始数据内容(临时)
			String[] _tel4=new String[keyl];//原始数据内容(临时)
			String[] _uip=new String[keyl];//原始数据内容(临时)
			int[] _pid=new int[keyl];//原始数据内容(临时)
			try {
				iter = map.keySet().iterator();//开启迭代
				while (iter.hasNext()) {//解析json对象
					int key = (Integer) iter.next();//获取对象值
					String str = map.get(key);//转为字符串
					JSONObject jD = new JSONObject(str);//转为json
					//装起来
					_name[h]=jD.getString("name");
					_f_time[h]=jD.getString("f_time");
					_con[h]=jD.getString("con");
					_r[h]=jD.getString("r");
					_shifaname[h]=jD.getString("shifaname");
					_authorid[h]=jD.getString("authorid");
					_tel1[h]=jD.getString("tel1");
					_tel2[h]=jD.getString("tel2");
					_tel3[h]=jD.getString("tel3");
					_tel4[h]=jD.getString("tel4");
					_uip[h]=jD.getString("uip");
					_pid[h]=key;
					
					// Moves sid to the highest key seen so far, compared as numbers; the next poll
					// asks only for postings after it.
					if(Integer.parseInt(sid)<key){
						sid=String.valueOf(key);//保留最新发布的s_id
					}
					Log.d("sid", sid);
					h += 1;
				}
			} catch (JSONException e) {
			e.printStackTrace();
			}
			
			//保存到new
			int NL=new_f_time.length;//获取展开之前的数据库长度
			int LL=keyl+NL;//new数据库增长后总长度
			
			//数据扩充
			new_name=Arrays.copyOf(new_name, LL);
			new_f_time=Arrays.copyOf(new_f_time, LL);
			new_con=Arrays.copyOf(new_con, LL);
			new_r=Arrays.copyOf(new_r, LL);
			new_shifaname=Arrays.copyOf(new_shifaname, LL);
			new_authorid=Arrays.copyOf(new_authorid, LL);
			new_tel1=Arrays.copyOf(new_tel1, LL);
			new_tel2=Arrays.copyOf(new_tel2, LL);
			new_tel3=Arrays.copyOf(new_tel3, LL);
			new_tel4=Arrays.copyOf(new_tel4, LL);
			new_uip=Arrays.copyOf(new_uip, LL);
			new_pid=Arrays.copyOf(new_pid, LL);
			
			//数据合并
			System.arraycopy(_name, 0, new_name, NL, keyl);
			System.arraycopy(_f_time, 0, new_f_time, NL, keyl);
			System.arraycopy(_con, 0, new_con, NL, keyl);
			System.arraycopy(_r, 0, new_r, NL, keyl);
			System.arraycopy(_shifaname, 0, new_shifaname, NL, keyl);
			System.arraycopy(_authorid, 0, new_authorid, NL, keyl);
			System.arraycopy(_tel1, 0, new_tel1, NL, keyl);
			System.arraycopy(_tel2, 0, new_tel2, NL, keyl);
			System.arraycopy(_tel3, 0, new_tel3, NL, keyl);
			System.arraycopy(_tel4, 0, new_tel4, NL, keyl);
			System.arraycopy(_uip, 0, new_uip, NL, keyl);
			System.arraycopy(_pid, 0, new_pid, NL, keyl);
			// 展开信息控件处理
			TextView showView = (TextView) getActivity().findViewById(R.id.openmsg);
			// The banner shows the total pending count LL, not only this batch's size.
			showView.setText("有新的信息,点击展开("+LL+")");
			showView.setVisibility(View.VISIBLE);
		}
	}//hand_4结束
	/**
	 * Copies the map into a TreeMap in ascending key order. tailMap(firstKey) is a view of the
	 * whole result. firstKey throws NoSuchElementException on an empty map, so both callers call
	 * this only when the response has at least one key.
	 */
	private static SortedMap<Integer, String> mapSortByKey(
			Map<Integer, String> unsort_map) {
		TreeMap<Integer, String> result = new TreeMap<Integer, String>();
		Object[] unsort_key = unsort_map.keySet().toArray();
		Arrays.sort(unsort_key);
		for (int i = 0; i < unsort_key.length; i++) {
			result.put(Integer.parseInt(unsort_key[i].toString()),
					unsort_map.get(unsort_key[i]));
		}
		return result.tailMap(result.firstKey());
	}

	/**
	 * Created with the fragment, so handleMessage runs on the UI thread. The codes are 1 show
	 * dialog, 2 fresh load, 4 update, 0 hide dialog, 5 and 6 network toasts.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 显示进度条处理
				// Dismisses any earlier dialog first, so at most one is open.
				if(progressDialog!=null)progressDialog.dismiss();
				progressDialog = ProgressDialog.show(getActivity()
						, "", "正在获取数据,请等候...", true,
						false);
				break;
			case 2:// 初始化列表处理
				if("-1".equals(sid)){
					if(progressDialog!=null){
						handler.sendEmptyMessage(0);
					}
				}
				hand_2();
				// If the response was empty, hand_2 left sid at "-1". Setting it to "0" makes
				// later polls send s_id=0 and go to hand_4 instead of reloading.
				if("-1".equals(sid)){
					sid="0";//只初始化一次,以后执行hand_4()
				}
				break;
			case 4:// 最新信息处理
				hand_4();
				break;
			case 0:// 隐藏进度条
				progressDialog.dismiss();
				break;
			case 5:// 无效网络处理
				toast("无效的网络连接");
				break;
			case 6:// 网络连接
				toast("网络已连接");
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Each pass builds the URL from the current criteria and sid, sends the request, posts the
	 * parsed result, reports network changes and sleeps three seconds.
	 */
	public class wangluo extends Thread {//网络初始化与更新
		/**
		 * 1 means the last request completed and 0 means it threw; net_top holds the previous
		 * pass's value.
		 */
		int net_top;// 前一个网络
		int net_c;// 当前的网络状态
		int requestCount;
		/**
		 * volatile so the watcher or UI thread's write is seen by this loop.
		 */
		volatile boolean stopT;

		@Override
		public void run() {
			System.out.println("wangluo处理");
			// Credentials are read once per worker, so a change only takes effect when the next
			// worker starts.
			String uid = readP("G","uid");
			String pass = readP("G","pass");
			appid = readP("G","appid");
			while (!stopT) {
				String baseUrl = WEB + "?wuliu/qyindex/&appid=" + appid
						+ "&qishidi=" + URLEncoder.encode(qishidi)+"&mudidi=" + URLEncoder.encode(mudidi) +"&rtype=" + rtype +"&sys=";
				// sid is read on every pass, so the update made by hand_2 or hand_4 sets the next
				// request's starting point.
				String httpUrl = baseUrl + "&uid=" + uid + "&pass=" + pass + "&s_id=" + sid;
				
				
				
				// The post-increment opens the progress dialog on the first pass only.
				if (requestCount++ < 1) {
					handler.sendEmptyMessage(1);
				}
				// 日志中不输出密码
				Log.d("url", baseUrl + "&uid=" + uid + "&s_id=" + sid);
				HttpGet httpRequest = new HttpGet(httpUrl);
				try {
					// 设置超时参数
					HttpParams httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							10000);
					HttpConnectionParams.setSoTimeout(httpParameters, 10000);
					HttpConnectionParams.setSocketBufferSize(httpParameters,8192);
					// Set the default HttpClient redirect policy.
					// 忽略转向问题
					HttpClientParams.setRedirecting(httpParameters, false);
					HttpClient httpclient = new DefaultHttpClient(httpParameters);
					HttpResponse httpResponse = httpclient.execute(httpRequest);
					// Checking stopT here keeps a replaced worker from overwriting jsonD or
					// posting stale data.
					if (!stopT && httpResponse.getStatusLine().getStatusCode() == 200) {
						Log.d("web", "成功获取网站数据");
						// 取出回应字串
						String strResult = EntityUtils.toString(httpResponse
								.getEntity());
						Log.d("获得网站数据x", strResult);
						// JSONObject cannot parse an array text, so an empty "[]" reply is turned
						// into an empty object, which gives zero keys.
						if ("[]".equals(strResult)) {// 把字符串变成json对象
							strResult = "{}";
						}
						jsonD = new JSONObject(strResult);
					
						//初始化列表/更新列表
						if("-1".equals(sid)){
							handler.sendEmptyMessage(2);
						}else{
							handler.sendEmptyMessage(4);	
						}
					}
					
					// Any completed request, including a non-200 one, counts as connected; only an
					// exception counts as a failure.
					net_c = 1;
				} catch (Exception e) {
					System.out.println("与服务器通讯失败");
					net_c = 0;
				}
				if (stopT) {
					break;//已停止, 不再发消息
				}
				if(progressDialog!=null){
					handler.sendEmptyMessage(0);
				}
				// 处理网络状态
				if (net_top != net_c) {
					if (net_c < 1) {
						handler.sendEmptyMessage(5);
					} else {
						handler.sendEmptyMessage(6);
					}
				}
				net_top = net_c;

				try {
					// An interrupt during the sleep is caught here, and the loop then checks
					// stopT.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}//while(!stopT)结束
		}//run()结束

	}//wangluo线程结束
	
	class openmsg implements View.OnClickListener {//展开信息处理
		@Override
		public void onClick(View v) {//数据添加
			
			//开始数据处理
			listItems.clear();//隐藏列表
			
			int k1=new_name.length;
			int k2=name.length;
			// Example: 10 shown and 5 pending gives kk=15. The pending postings go to indices
			// 10..14 and so appear at the top of the list.
			int kk=new_name.length+name.length;
			Log.d("new", String.valueOf(k1));
			Log.d("new", String.valueOf(k2));
			//数据拓展
			shifaname=Arrays.copyOf(shifaname, kk);
			f_time=Arrays.copyOf(f_time, kk);
			con=Arrays.copyOf(con, kk);
			name=Arrays.copyOf(name, kk);
			authorid=Arrays.copyOf(authorid, kk);
			r=Arrays.copyOf(r, kk);
			tel1=Arrays.copyOf(tel1, kk);
			tel2=Arrays.copyOf(tel2, kk);
			tel3=Arrays.copyOf(tel3, kk);
			tel4=Arrays.copyOf(tel4, kk);
			uip=Arrays.copyOf(uip, kk);
			pid=Arrays.copyOf(pid, kk);
			
			//添加数据
			System.arraycopy(new_shifaname, 0, shifaname, k2, k1);
			System.arraycopy(new_f_time, 0, f_time, k2, k1);
			System.arraycopy(new_con, 0, con, k2, k1);
			System.arraycopy(new_name, 0, name, k2, k1);
			System.arraycopy(new_authorid, 0, authorid, k2, k1);
			System.arraycopy(new_r, 0, r, k2, k1);
			System.arraycopy(new_tel1, 0, tel1, k2, k1);
			System.arraycopy(new_tel2, 0, tel2, k2, k1);
			System.arraycopy(new_tel3, 0, tel3, k2, k1);
			System.arraycopy(new_tel4, 0, tel4, k2, k1);
			System.arraycopy(new_uip, 0, uip, k2, k1);
			System.arraycopy(new_pid, 0, pid, k2, k1);
			
			//添加完毕清空new
			new_name=new String[0];
			new_shifa=new String[0];
			new_shifaname=new String[0];
			new_f_time=new String[0];
			new_con=new String[0];
			new_authorid=new String[0];
			new_tel1=new String[0];
			new_tel2=new String[0];
			new_tel3=new String[0];
			new_tel4=new String[0];
			new_uip=new String[0];
			new_r=new String[0];
			new_pid=new int[0];
			
			//结束
			
			Log.d("sew", String.valueOf(name.length));
			Log.d("sew", String.valueOf(new_name.length));
			// Fills the rows in reverse again, newest first, matching the index mapping in the
			// click listener.
			for (int i = name.length-1; i >-1; i--) {//填入数据
				Map<String, Object> listItem = new HashMap<String, Object>();
	
				// 头像状态控制,0为用户,1为车主
	
				int header;
	
				if (r[i].equals("0")) {
	
					header = R.drawable.ren;
	
				} else {
	
					header = R.drawable.che;
	
				}
	
				listItem.put("header", header);
				listItem.put("shifaname", shifaname[i]);
				listItem.put("f_time", f_time[i]);
				listItem.put("con", con[i]);
	
				listItems.add(listItem);
			}
			//创建一个simpleAdapter
	
			SimpleAdapter simpleAdapter = new SimpleAdapter(getActivity(),
	
					listItems, R.layout.home_item, new String[] { "shifaname",
							"header", "con", "f_time" }, new int[] {
							R.id.shifaname, R.id.header, R.id.con, R.id.f_time });
			ListView list = (ListView) getActivity().findViewById(R.id.list);//获取列表引用
	
			list.setAdapter(simpleAdapter);//重新装入数据
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
	
					// Same reversed mapping as in hand_2: row position p is array index
					// name.length-p-1.
					int i = name.length-position-1;
	
					msgshow(name[i], f_time[i], con[i], r[i], shifaname[i],
							authorid[i], tel1[i], tel2[i], tel3[i], tel4[i],
							uip[i], pid[i]);
				}
			});
			
			// Hides the banner until hand_4 finds more postings.
			TextView showView=(TextView)getActivity().findViewById(R.id.openmsg);
			showView.setVisibility(View.GONE);

			Toast.makeText(getActivity().getApplicationContext(), "数据已展开",
					Toast.LENGTH_SHORT).show();
		}//onClick结束
	}//openmsg结束


}//home结束
