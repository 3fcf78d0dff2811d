package cn.bribelor.qiaoyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * 详情: 显示、拨打、收藏与取消、历史; 收藏列表打开详情
 */
@RunWith(RobolectricTestRunner.class)
public class msgshowTest {
	// 与首页发给详情的一样
	static Intent xinxi(String pid, String tel2) {
		Intent intent = new Intent();
		intent.putExtra("name", "张三");
		intent.putExtra("f_time", "2026-12-01 08:00");
		intent.putExtra("con", "整车十吨");
		intent.putExtra("r", "1");
		intent.putExtra("shifaname", "青岛 黄岛 到 济南");
		intent.putExtra("authorid", "3");
		intent.putExtra("tel1", "null");
		intent.putExtra("tel2", tel2);
		intent.putExtra("tel3", "null");
		intent.putExtra("tel4", "null");
		intent.putExtra("uip", "127.0.0.1");
		intent.putExtra("pid", pid);
		return intent;
	}

	@Test
	public void xianshiBodaShoucang() {
		msgshow a = Robolectric.buildActivity(msgshow.class, xinxi("7", "13800000000")).setup().get();
		assertEquals("青岛 黄岛 到 济南", ((TextView) a.findViewById(R.id.shifaname)).getText().toString());
		assertEquals("张三 于 2026-12-01 08:00", ((TextView) a.findViewById(R.id.uinfo)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.tel1).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tel2).getVisibility());
		a.findViewById(R.id.tel2).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000000", call.getData().toString());

		a.findViewById(R.id.login_b2).performClick();
		assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
		assertTrue(a.readP("user", "shoucang").endsWith("#7"));
		a.findViewById(R.id.login_b2).performClick();
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		assertEquals("", a.readP("user", "shoucang"));
	}

	@Test
	public void quxiaoZhiShanZheYitiao() {
		// 内容里有记录的分隔符
		Robolectric.buildActivity(msgshow.class, xinxi("7", "null").putExtra("con", "整车|十吨#急")).setup().get().findViewById(R.id.login_b2).performClick();
		Robolectric.buildActivity(msgshow.class, xinxi("8", "null")).setup().get().findViewById(R.id.login_b2).performClick();
		msgshow a = Robolectric.buildActivity(msgshow.class, xinxi("7", "null")).setup().get();
		a.findViewById(R.id.login_b2).performClick();
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		assertTrue(a.readP("user", "shoucang").endsWith("#8"));
		assertEquals(1, a.readP("user", "shoucang").split("\\|").length);
	}

	@Test
	public void lishiZuiduoLiangtiao() {
		Robolectric.buildActivity(msgshow.class, xinxi("1", "null")).setup();
		Robolectric.buildActivity(msgshow.class, xinxi("2", "null")).setup();
		msgshow a = Robolectric.buildActivity(msgshow.class, xinxi("3", "null")).setup().get();
		String[] lishi = a.readP("user", "lishi").split("\\|");
		assertEquals(2, lishi.length);
		assertTrue(lishi[0].endsWith("#3"));
		assertTrue(lishi[1].endsWith("#2"));
	}

	@Test
	public void shoucangLiebiaoDakaiXiangqing() throws Exception {
		msgshow a = Robolectric.buildActivity(msgshow.class, xinxi("9", "null")).setup().get();
		a.findViewById(R.id.login_b2).performClick();
		a.writeP("G", "uid", "5");
		a.writeP("user", "shoucang", "|" + a.readP("user", "shoucang"));

		ActivityController<index> controller = Robolectric.buildActivity(index.class).setup();
		index i = controller.get();
		i.getActionBar().selectTab(i.getActionBar().getTabAt(1));
		ListView list = (ListView) i.findViewById(R.id.list_shoucang);
		ceshi.deng(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		Intent next = shadowOf(i).getNextStartedActivity();
		assertEquals(msgshow.class.getName(), next.getComponent().getClassName());
		assertEquals("9", next.getStringExtra("pid"));
		assertEquals("青岛 黄岛 到 济南", next.getStringExtra("shifaname"));
		ceshi.tingzhi(controller);
	}
}
