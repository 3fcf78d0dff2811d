package cn.bribelor.qiaoyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 不用网络服务的工作: 游客进入、请求之前的检查、返回键、活动重建与销毁、服务出错
 */
@RunWith(RobolectricTestRunner.class)
public class loginTest {
	@Test
	public void youkeJinruZhuye() throws Exception {
		login a = Robolectric.setupActivity(login.class);
		a.findViewById(R.id.login_b2).performClick();
		assertEquals("0", a.readP("G", "uid"));
		assertTrue(a.isFinishing());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(index.class.getName(), next.getComponent().getClassName());

		ActivityController<index> controller = Robolectric.buildActivity(index.class, next).setup();
		index i = controller.get();
		assertEquals(3, i.getActionBar().getTabCount());
		assertEquals("历史", i.getActionBar().getTabAt(2).getText());
		ceshi.deng(() -> !i.fragments[0].isHidden() && i.fragments[1].isHidden());
		i.getActionBar().selectTab(i.getActionBar().getTabAt(1));
		ceshi.deng(() -> i.fragments[0].isHidden() && !i.fragments[1].isHidden());
		shadowOf(i).clickMenuItem(0);
		assertEquals(ss.class.getName(), shadowOf(i).getNextStartedActivity().getComponent().getClassName());
		shadowOf(i).clickMenuItem(1);
		assertEquals(msgnew.class.getName(), shadowOf(i).getNextStartedActivity().getComponent().getClassName());
		ceshi.tingzhi(controller);
	}

	@Test
	public void qingqiuZhiqianDeJiancha() {
		login a = Robolectric.setupActivity(login.class);
		a.findViewById(R.id.login_b1).performClick();
		ceshi.dengToast("请输入用户名");

		reg b = Robolectric.setupActivity(reg.class);
		ceshi.tian(b, R.id.name, "张三");
		ceshi.tian(b, R.id.pass, "1");
		ceshi.tian(b, R.id.pass2, "2");
		ceshi.dian(b, "注册");
		ceshi.dengToast("两处密码不相同");

		ss c = Robolectric.setupActivity(ss.class);
		ceshi.dian(c, "搜索");
		ceshi.dengToast("请输入始发城市");
		ShadowToast.reset();
		ceshi.tian(c, R.id.qishidi, "青岛");
		c.findViewById(R.id.cb_che).performClick();
		c.findViewById(R.id.cb_ren).performClick();
		ceshi.dian(c, "搜索");
		ceshi.dengToast("必须选择一项");

		msgnew d = Robolectric.setupActivity(msgnew.class);
		ShadowToast.reset();
		ceshi.dian(d, "发布");
		ceshi.dengToast("请输入始发城市");
		assertFalse(d.isFinishing());
	}

	@Test
	public void wuFuwuShiDeTishi() throws Exception {
		login a = Robolectric.setupActivity(login.class);
		ceshi.tian(a, R.id.login_name, "张三");
		ceshi.tian(a, R.id.login_pass, "1");
		a.findViewById(R.id.login_b1).performClick();
		ceshi.dengToast("网络连接失败,请重试");
		assertEquals(null, shadowOf(a).getNextStartedActivity());

		ss c = Robolectric.setupActivity(ss.class);
		ceshi.tian(c, R.id.qishidi, "青岛");
		ceshi.dian(c, "搜索");
		ceshi.dengToast("网络连接失败");
		assertFalse(c.isFinishing());
		assertEquals("", c.readP("User", "qishidi"));

		ActivityController<index> controller = Robolectric.buildActivity(index.class).setup();
		ceshi.dengToast("无效的网络连接");
		ceshi.tingzhi(controller);
	}

	@Test
	public void fanhuiJian() {
		login a = Robolectric.setupActivity(login.class);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
	}

	// 应用自己的线程: 首页的两个, 收藏的一个
	static long xiancheng() {
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.isAlive() && t.getClass().getName().startsWith("cn.bribelor.qiaoyun.")).count();
	}

	@Test
	public void chongjianYuXiaohui() throws Exception {
		List<Throwable> cuowu = new ArrayList<>();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> cuowu.add(e));
		ActivityController<index> controller = Robolectric.buildActivity(index.class).setup();
		controller.recreate();
		ceshi.deng(() -> xiancheng() == 3);
		ceshi.tingzhi(controller);
		ceshi.deng(() -> xiancheng() == 0);
		// 线程在视图销毁后可能还读一次
		((home) controller.get().fragments[0]).readP("User", "qishidi");
		((shoucang) controller.get().fragments[1]).readP("user", "shoucang");
		assertEquals(List.of(), cuowu);
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	// 服务慢慢地答500
	@Test
	public void fuwuChucuo() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", e -> {
			try {
				Thread.sleep(500);
			} catch (InterruptedException x) {
				throw new RuntimeException(x);
			}
			e.sendResponseHeaders(500, -1);
			e.close();
		});
		server.start();
		try {
			ActivityController<index> controller = Robolectric.buildActivity(index.class).setup();
			ceshi.deng(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
			assertEquals(null, ((ListView) controller.get().findViewById(R.id.list)).getAdapter());
			ceshi.tingzhi(controller);

			msgnew a = ceshi.fabuYe();
			ceshi.dian(a, "发布");
			ceshi.dengToast("网络连接失败");

			// 连点两下搜索, 两个进度框都要关掉
			ss c = Robolectric.setupActivity(ss.class);
			ceshi.tian(c, R.id.qishidi, "青岛");
			int n = ShadowDialog.getShownDialogs().size();
			ceshi.dian(c, "搜索");
			ceshi.dian(c, "搜索");
			ceshi.deng(() -> ShadowDialog.getShownDialogs().size() == n + 2
					&& ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		} finally {
			server.stop(0);
		}
	}
}
