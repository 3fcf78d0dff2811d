/*
 * Inflates the lishi layout into rootView and offers a helper that shows long messages; it does no
 * network or storage work itself.
 */
package cn.bribelor.qiaoyun;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

public class lishi extends Fragment{
	View rootView ;
	final static String WEB="http://www.freight-service.example/";
	@Override 
    public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
	System.out.println("lishi处理");
    }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.lishi, container, false);
		return rootView;
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	/**
	 * Uses getActivity() as the context, so call it only while the fragment is attached; the
	 * message is centred on screen for the long duration.
	 */
	public void toast(String msg) {
		Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
