package cn.bribelor.qiaoyun;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * 主页面: 首页、收藏、历史三个标签, 菜单里有搜索和发布
 */
public class index extends FragmentActivity implements ActionBar.TabListener{
	Fragment[] fragments={new home(),new shoucang(),new lishi()};
	String[] titles={"首页","收藏","历史"};

	@Override
	protected void onCreate(Bundle savedInstanceState){
		// 不恢复旧的页面: 它们随旧活动销毁, 下面再装入新的 (旋转屏幕时不重复)
		super.onCreate(null);
		// 三个页面一次装入, 切换标签时只显示或隐藏, 后台刷新时还能找到列表
		for(Fragment f:fragments){
			getSupportFragmentManager().beginTransaction().add(android.R.id.content,f).hide(f).commit();
		}
		ActionBar actionBar=getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		for(String title:titles){
			actionBar.addTab(actionBar.newTab().setText(title).setTabListener(this));
		}
	}

	public void onTabSelected(ActionBar.Tab tab,FragmentTransaction ft){
		getSupportFragmentManager().beginTransaction().show(fragments[tab.getPosition()]).commit();
	}

	public void onTabUnselected(ActionBar.Tab tab,FragmentTransaction ft){
		getSupportFragmentManager().beginTransaction().hide(fragments[tab.getPosition()]).commit();
	}

	public void onTabReselected(ActionBar.Tab tab,FragmentTransaction ft){
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		menu.add(0,0,0,"搜索");
		menu.add(0,1,1,"发布");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		startActivity(new Intent(this,item.getItemId()==0?ss.class:msgnew.class));
		return true;
	}
}
