package cn.bribelor.qiaoyun;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.fuwu;

/**
 * 与网络服务(stubs/fuwu.java)打交道的工作
 */
@RunWith(RobolectricTestRunner.class)
public class fuwuTest {
	static HttpServer server;

	@BeforeClass
	public static void qidong() throws Exception {
		server = fuwu.start();
	}

	@AfterClass
	public static void tingzhi() {
		server.stop(0);
	}

	static String qingqiu(String path, String... fields) throws Exception {
		StringBuilder url = new StringBuilder(login.WEB + "?" + path);
		for (int i = 0; i < fields.length; i += 2) {
			url.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], UTF_8));
		}
		try (InputStream in = new URL(url.toString()).openStream()) {
			return new String(in.readAllBytes(), UTF_8);
		}
	}

	static void zhuce(String user) throws Exception {
		qingqiu("user/qyreg/", "user", user, "pass", "mima", "tel1", "13900000000", "sfz", "370200");
	}

	static void fabu(String user, String qishidi, String rtype, String content) throws Exception {
		qingqiu("wuliu/qynew/", "tel_1", "13900000000", "rtype", rtype, "qishidi", qishidi,
				"mudidi", "济南", "xiangxi", "港口", "content", content, "user", user, "pass", "mima");
	}

	// 在登陆页登陆, 返回它要打开的主页面
	static Intent denglu(String user, String pass) {
		login a = Robolectric.setupActivity(login.class);
		ceshi.tian(a, R.id.login_name, user);
		ceshi.tian(a, R.id.login_pass, pass);
		a.findViewById(R.id.login_b1).performClick();
		ceshi.deng(() -> shadowOf(a).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	static Object hang(ListView list, int position, String key) {
		return ((Map<?, ?>) list.getAdapter().getItem(position)).get(key);
	}

	@Test
	public void denglu() throws Exception {
		zhuce("孙七");
		assertEquals(null, denglu("孙七", "cuowu"));
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		Intent next = denglu("孙七", "mima");
		assertEquals(index.class.getName(), next.getComponent().getClassName());
		login a = Robolectric.setupActivity(login.class);
		assertEquals("孙七", a.readP("G", "name"));
		assertEquals("mima", a.readP("G", "pass"));
		assertTrue(Integer.parseInt(a.readP("G", "uid")) > 0);
		assertEquals(5, a.readP("G", "appid").length());
	}

	static reg zhuceYe(String user) {
		reg a = Robolectric.setupActivity(reg.class);
		ceshi.tian(a, R.id.name, user);
		ceshi.tian(a, R.id.pass, "mima");
		ceshi.tian(a, R.id.pass2, "mima");
		ceshi.tian(a, R.id.tel1, "13700000000");
		ceshi.tian(a, R.id.sfz, "370200");
		ceshi.dian(a, "注册");
		return a;
	}

	@Test
	public void zhuce() throws Exception {
		reg a = zhuceYe("周八");
		ceshi.deng(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(index.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("周八", a.getSharedPreferences("login", 0).getString("userName", ""));
		assertEquals("mima", a.getSharedPreferences("login", 0).getString("password", ""));
		login c = Robolectric.setupActivity(login.class);
		assertEquals("周八", ((EditText) c.findViewById(R.id.login_name)).getText().toString());

		zhuceYe("周八");
		ceshi.dengToast("用户名已存在");
	}

	@Test
	public void shouyeLiebiao() throws Exception {
		zhuce("赵六");
		fabu("赵六", "烟台", "0", "个人找车");
		fabu("赵六", "烟台", "1", "车主找货");
		fabu("赵六", "青岛", "1", "别处的");
		Intent next = denglu("赵六", "mima");
		ActivityController<index> controller = Robolectric.buildActivity(index.class, next);
		controller.get().getSharedPreferences("User", 0).edit().putString("qishidi", "烟台").commit();
		index i = controller.setup().get();
		ListView list = (ListView) i.findViewById(R.id.list);
		ceshi.deng(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("车主找货", hang(list, 0, "con"));
		assertEquals(R.drawable.che, hang(list, 0, "header"));
		assertEquals(R.drawable.ren, hang(list, 1, "header"));

		fabu("赵六", "烟台", "0", "新来的");
		TextView openmsg = (TextView) i.findViewById(R.id.openmsg);
		ceshi.deng(() -> openmsg.getVisibility() == View.VISIBLE);
		assertEquals("有新的信息,点击展开(1)", openmsg.getText().toString());
		openmsg.performClick();
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("新来的", hang(list, 0, "con"));

		list.performItemClick(null, 0, 0);
		Intent show = shadowOf(i).getNextStartedActivity();
		assertEquals("新来的", show.getStringExtra("con"));
		assertEquals("13900000000", show.getStringExtra("tel1"));
		assertEquals("null", show.getStringExtra("tel2"));

		i.getSharedPreferences("G", 0).edit().putString("uid", "0").commit();
		list.performItemClick(null, 1, 0);
		assertEquals("查看详情,请先登陆", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(i).getNextStartedActivity());
		ceshi.tingzhi(controller);
	}

	@Test
	public void kongLiebiaoHouZhankai() throws Exception {
		zhuce("钱一");
		ActivityController<index> controller = Robolectric.buildActivity(index.class);
		controller.get().getSharedPreferences("User", 0).edit().putString("qishidi", "日照").commit();
		index i = controller.setup().get();
		ceshi.dengToast("未找到相关信息,请重新搜索");
		fabu("钱一", "日照", "1", "日照的车");
		TextView openmsg = (TextView) i.findViewById(R.id.openmsg);
		ceshi.deng(() -> openmsg.getVisibility() == View.VISIBLE);
		openmsg.performClick();
		ListView list = (ListView) i.findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("日照的车", hang(list, 0, "con"));
		ceshi.tingzhi(controller);
	}

	@Test
	public void sousuo() throws Exception {
		zhuce("吴九");
		fabu("吴九", "威海", "0", "威海的个人");
		fabu("吴九", "威海", "1", "威海的车主");
		ActivityController<index> controller = Robolectric.buildActivity(index.class).setup();
		index i = controller.get();
		ceshi.deng(() -> !"-1".equals(((home) i.fragments[0]).sid));
		fabu("吴九", "青岛", "0", "青岛的新信息");
		TextView openmsg = (TextView) i.findViewById(R.id.openmsg);
		ceshi.deng(() -> openmsg.getVisibility() == View.VISIBLE);
		ss a = Robolectric.setupActivity(ss.class);
		ceshi.tian(a, R.id.qishidi, "威海");
		a.findViewById(R.id.cb_che).performClick();
		ceshi.dian(a, "搜索");
		ceshi.deng(a::isFinishing);
		assertEquals("威海", a.readP("User", "qishidi"));
		assertEquals("", a.readP("User", "mudidi"));
		assertEquals("2", a.readP("User", "rtype"));
		ss b = Robolectric.setupActivity(ss.class);
		assertEquals("威海", ((EditText) b.findViewById(R.id.qishidi)).getText().toString());
		assertEquals(false, ((CheckBox) b.findViewById(R.id.cb_che)).isChecked());
		assertEquals(true, ((CheckBox) b.findViewById(R.id.cb_ren)).isChecked());

		ListView list = (ListView) i.findViewById(R.id.list);
		ceshi.deng(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("威海的个人", hang(list, 0, "con"));
		// 旧条件下未展开的新信息不并进来
		assertEquals(View.GONE, openmsg.getVisibility());
		openmsg.performClick();
		assertEquals(1, list.getAdapter().getCount());
		ceshi.tingzhi(controller);
	}

	@Test
	public void fabuXinxi() throws Exception {
		msgnew youke = ceshi.fabuYe();
		ceshi.dian(youke, "发布");
		ceshi.dengToast("请先登陆再发布信息");

		zhuce("郑十");
		denglu("郑十", "mima");
		msgnew a = ceshi.fabuYe();
		ceshi.tian(a, R.id.content, "冷链车");
		assertEquals(View.VISIBLE, a.findViewById(R.id.tel1).getVisibility());
		ceshi.dian(a, "发布");
		ceshi.deng(a::isFinishing);
		String posts = qingqiu("wuliu/qyindex/", "qishidi", "潍坊", "mudidi", "", "rtype", "0", "s_id", "-1");
		assertTrue(posts.contains("\"name\":\"郑十\""));
		assertTrue(posts.contains("\"shifaname\":\"潍坊 高新区 到 济南\""));
		assertTrue(posts.contains("\"con\":\"冷链车\""));
		assertTrue(posts.contains("\"tel1\":\"13900000000\""));
	}
}
