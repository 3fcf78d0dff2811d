package cn.bribelor.qiaoyun;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * 测试共用: 等后台线程, 点按钮, 停掉首页的线程
 */
class ceshi {
	// 后台线程把消息发到主线程, 等到条件成立
	static void deng(BooleanSupplier tiaojian) {
		for (int i = 0; i < 200 && !tiaojian.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue(tiaojian.getAsBoolean());
	}

	static void dengToast(String text) {
		deng(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static void tian(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void dian(Activity a, String text) {
		ArrayList<View> found = new ArrayList<>();
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	// 填好发布页的地点
	static msgnew fabuYe() {
		msgnew a = Robolectric.setupActivity(msgnew.class);
		tian(a, R.id.qishidi, "潍坊");
		tian(a, R.id.xiangxi, "高新区");
		tian(a, R.id.mudidi, "济南");
		return a;
	}

	// 销毁活动, 等首页的网络处理进程结束
	static void tingzhi(ActivityController<index> controller) throws InterruptedException {
		controller.destroy();
		home.wangluo queryThread = ((home) controller.get().fragments[0]).queryThread;
		queryThread.join(10000);
		assertFalse(queryThread.isAlive());
	}
}
