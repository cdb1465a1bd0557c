/*
 * Robolectric tests for the account screens: SMS quick login, registration, password reset, the
 * login gate on guarded actions, and the agreement links, plus unit checks of the mobile-number
 * test, the request signature and the login state. Each test drives real activities by typing into
 * views and clicking. It then polls with Host.idleUntil until an asynchronous toast, dialog or
 * started activity appears. The helpers chain together: fromMine opens an entry point from
 * MineFragment, getCode requests a code and reads it back through Host.sms, register and reset
 * fill the forms, spacedCode checks a rejected code, and gate records what three login-guarded
 * actions did.
 */
package com.beltalia.movie;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltalia.activity.ActivityProtocol;
import com.beltalia.activity.FastLoginActivity;
import com.beltalia.activity.FeedBackActivity;
import com.beltalia.activity.MainTabActivity;
import com.beltalia.activity.ModifyPasswordActivity;
import com.beltalia.activity.PostActivity;
import com.beltalia.activity.PostingActivity;
import com.beltalia.activity.RegisterActivity;
import com.beltalia.activity.SettingsActivity;
import com.beltalia.fragment.MineFragment;
import com.beltalia.manager.LoginManager;
import com.beltalia.util.GetEnc;
import com.beltalia.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Runs before every test so none starts with a stored user; the first gate() call in
	 * loginGateSends... depends on this to reach the login screen.
	 */
	@Before
	public void logOut() throws Exception {
		Host.logIn(null, null, null);
	}

	@Test
	public void quickLoginWithTheSmsCodeSavesTheUserAndOpensTheTabs() throws Exception {
		FastLoginActivity a = fromMine(R.id.mine_login, FastLoginActivity.class);
		// The code typed is the one returned by getCode for this mobile, so login succeeds only if
		// the server accepts the code it sent.
		type(a, R.id.pull_code_edit, getCode(a, R.id.pull_new_mobile, R.id.get_code_btn, "13900139000"));
		assertTrue(Host.idleUntil(() -> "验证码已发送".equals(Host.toast())));
		TextView countdown = a.findViewById(R.id.get_code_btn);
		// Seeing (59) rather than the (60) checked in getCode shows the countdown actually ticks.
		assertTrue(Host.idleUntil(() -> "(59)重新获取".contentEquals(countdown.getText())));
		a.findViewById(R.id.fast_login_btn).performClick();
		// Checked straight after the click without idling, so the progress dialog has to appear
		// synchronously.
		assertEquals("正在登陆", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
		Host.next(MainTabActivity.class);
		assertEquals("登陆成功", Host.toast());
		SharedPreferences p = a.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// Joins the six stored fields so one assertion covers them; username and mobile both hold
		// the number, and uId and ids both hold u2.
		assertEquals("u2 13900139000 爆米花女孩 13900139000 http://api.example/img/u2.png u2",
				String.join(" ", p.getString("uId", ""), p.getString("username", ""), p.getString("displayname", ""),
						p.getString("mobile", ""), p.getString("image", ""), p.getString("ids", "")));
	}

	@Test
	public void quickLoginMistakes() throws Exception {
		// Built directly rather than through MineFragment, because only the input checks are under
		// test here.
		FastLoginActivity a = Robolectric.buildActivity(FastLoginActivity.class).setup().get();
		a.findViewById(R.id.get_code_btn).performClick();
		assertEquals("请输入手机号和验证码", Host.toast());
		// Ten digits fails the eleven-digit rule before any request is sent.
		type(a, R.id.pull_new_mobile, "1380013800");
		a.findViewById(R.id.get_code_btn).performClick();
		assertEquals("请输入11位正确的手机号码", Host.toast());
		type(a, R.id.pull_new_mobile, "13700137000");
		type(a, R.id.pull_code_edit, "12345");
		// The five-digit code passes the local checks and reaches the server, which rejects it; no
		// activity is started.
		a.findViewById(R.id.fast_login_btn).performClick();
		assertTrue(Host.idleUntil(() -> "验证码错误".equals(Host.toast())));
		assertNull(shadowOf(Host.app()).getNextStartedActivity());
		spacedCode(a, R.id.pull_code_edit, R.id.fast_login_btn);
		// The login progress dialog must be dismissed after the error, not left spinning.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void registerWithCodeAndAgreementSavesTheUserAndWelcomes() throws Exception {
		RegisterActivity a = fromMine(R.id.mine_register, RegisterActivity.class);
		register(a, "13555000401");
		assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null));
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("恭喜您注册成功，现在可以开始买票啦！", ((TextView) d.findViewById(R.id.tv_content)).getText().toString());
		SharedPreferences p = a.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		assertEquals("13555000401", p.getString("mobile", ""));
		// The two defaults differ ("-" and ""), so this cannot pass when both keys are missing.
		assertEquals(p.getString("uId", "-"), p.getString("ids", ""));
		d.findViewById(R.id.bt_confirm).performClick();
		Host.next(MainTabActivity.class);
	}

	@Test
	public void registerMistakes() throws Exception {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Each row holds mobile, password, confirmation and expected toast. The rows reuse one
		// activity and overwrite all three fields, and the checks fire in this order: mobile,
		// length (abc12 is five characters), match, then an empty code.
		String[][] cases = {{"2380013800", "abc123", "abc123", "请输入11位合法的手机号码！"},
				{"13555000402", "abc12", "abc12", "密码长度要设为6-16位哦！"},
				{"13555000402", "abc123", "abc124", "您两次输入的密码不一致哦！"},
				{"13555000402", "abc123", "abc123", "验证码为空！"}};
		for (String[] c : cases) {
			type(a, R.id.pull_phone_number, c[0]);
			type(a, R.id.login_password_et, c[1]);
			type(a, R.id.regin_agine, c[2]);
			a.findViewById(R.id.register_btn).performClick();
			assertEquals(c[3], Host.toast());
		}
		// The form is now valid except that the agreement is unticked.
		type(a, R.id.reg_check, "123456");
		a.findViewById(R.id.register_btn).performClick();
		assertEquals("请先同意用户协议", Host.toast());
		// Ticking the agreement lets the spaced code reach the server.
		a.findViewById(R.id.cb_protocol).performClick();
		spacedCode(a, R.id.reg_check, R.id.register_btn);
		// A fresh activity with a number that is already registered; the error arrives
		// asynchronously from the server.
		register(Robolectric.buildActivity(RegisterActivity.class).setup().get(), "13800138000");
		assertTrue(Host.idleUntil(() -> "该手机号已注册".equals(Host.toast())));
	}

	@Test
	public void resetPasswordWithTheSmsCodeClosesTheScreen() throws Exception {
		ModifyPasswordActivity a = fromMine(R.id.mine_password, ModifyPasswordActivity.class);
		String code = getCode(a, R.id.pull_new_phone_number1, R.id.get_verification_code1, "13600136000");
		reset(a, "13600136000", "654321", "654321", code);
		// A successful reset finishes the screen.
		assertTrue(Host.idleUntil(a::isFinishing));
		assertEquals("密码修改成功", Host.toast());
		a = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
		// The back control is the first child of the first child of the content root's first
		// child; clicking it must finish the activity.
		ViewGroup bar = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		((ViewGroup) bar.getChildAt(0)).getChildAt(0).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void resetPasswordMistakes() throws Exception {
		ModifyPasswordActivity a = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
		// The checks fire in order: empty mobile, differing passwords, a code shorter than six
		// digits, then the server rejecting 000000.
		reset(a, "", "654321", "654321", "123456");
		assertEquals("手机号不能为空！", Host.toast());
		reset(a, "13700137000", "654321", "654322", "123456");
		assertEquals("两次密码不一致", Host.toast());
		reset(a, "13700137000", "654321", "654321", "12345");
		assertEquals("验证码为空或不够六位！", Host.toast());
		reset(a, "13700137000", "654321", "654321", "000000");
		assertTrue(Host.idleUntil(() -> "验证码错误".equals(Host.toast())));
		spacedCode(a, R.id.pull_verification_code1, R.id.reset_btn1);
		// A failed reset leaves the screen open.
		assertFalse(a.isFinishing());
	}

	@Test
	public void loginGateSendsTheLoggedOutToFastLoginAndLetsTheLoggedInOn() throws Exception {
		String login = FastLoginActivity.class.getName();
		// While logged out, the like, post and feedback actions all end at FastLoginActivity once
		// the prompt is confirmed.
		assertArrayEquals(new String[] {login, login, login}, gate());
		Host.logIn("u4", "13600136000", "u4");
		// Once logged in, a like only changes the counter, and the other two actions open their
		// own screens.
		assertArrayEquals(new String[] {"liked", PostingActivity.class.getName(), FeedBackActivity.class.getName()}, gate());
	}

	@Test
	public void agreementLinksOpenTheStandInsProtocolPage() throws Exception {
		FastLoginActivity login = Robolectric.buildActivity(FastLoginActivity.class).setup().get();
		TextView tv = login.findViewById(R.id.tv_protocol);
		Spanned text = (Spanned) tv.getText();
		// Takes the first clickable span in the agreement text.
		ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
		assertEquals("《虎啸影视用户协议 》", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
		link.onClick(tv);
		protocol();
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((ViewGroup) reg.findViewById(R.id.cb_protocol).getParent()).getChildAt(2).performClick();
		protocol();
		// The page is also fetched from the local address and must carry the agreement title.
		try (InputStream in = new URL("http://127.0.0.1/protocol.html").openStream()) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("<title>用户协议</title>"));
		}
	}

	@Test
	public void mobileNumbersAreElevenDigitsFromOne() {
		assertTrue(Util.isMobileNum("13800138000"));
		// Rejected inputs: ten digits, twelve, a leading 2, a letter, and empty.
		for (String s : new String[] {"1380013800", "138001380001", "23800138000", "1380013800a", ""}) {
			assertFalse(s, Util.isMobileNum(s));
		}
	}

	@Test
	public void encSignsTheSortedParamsWithTheKey() {
		// Both maps hold the same entries in opposite insertion order, with time_stamp given as an
		// int in one and a string in the other.
		Map<String, Object> one = new LinkedHashMap<String, Object>(), other = new LinkedHashMap<String, Object>();
		one.put("time_stamp", 1);
		one.put("action", "login");
		one.put("mobile", null);
		other.put("mobile", null);
		other.put("action", "login");
		other.put("time_stamp", "1");
		// A fixed digest pins the signing output for key k.
		assertEquals("0ace4a75949e84af8c7ed67d6ee13aea", GetEnc.getEnc(one, "k"));
		// Equal results show that insertion order and the int-versus-string form of the value do
		// not change the signature.
		assertEquals(GetEnc.getEnc(one, "k"), GetEnc.getEnc(other, "k"));
		assertNotEquals(GetEnc.getEnc(one, "k"), GetEnc.getEnc(one, "j"));
		other.put("action", "logout");
		assertNotEquals(GetEnc.getEnc(one, "k"), GetEnc.getEnc(other, "k"));
	}

	@Test
	public void loggedInMeansAStoredUId() throws Exception {
		// The manager is obtained before the uId is stored; isLogin turning true without a new
		// manager shows it rereads the preferences on each call.
		LoginManager m = LoginManager.getLoginManager(Host.app());
		assertFalse(m.isLogin());
		Host.app().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("uId", "u1").commit();
		assertTrue(m.isLogin());
	}

	/** Like on the first review, 发帖 in PostActivity, 意见反馈 in SettingsActivity: what each started, or liked. */
	private String[] gate() throws Exception {
		// The extras PostActivity reads for the film header.
		Intent intent = new Intent(Host.app(), PostActivity.class).putExtra("movieName", "云端之城").putExtra("movieId", 1L)
				.putExtra("movieImg", "http://api.example/img/m1.png").putExtra("likeCount", 1280).putExtra("commentCount", 12);
		PostActivity post = Robolectric.buildActivity(PostActivity.class, intent).setup().get();
		ListView list = post.findViewById(R.id.reviews_listview);
		// Waits for more than two rows so that child 1 exists and holds a like counter.
		assertTrue(Host.idleUntil(() -> list.getChildCount() > 2));
		TextView likes = list.getChildAt(1).findViewById(R.id.reviews_like_count);
		String before = likes.getText().toString();
		likes.performClick();
		// If confirming a login prompt started nothing, the like counts as done once its text
		// changes; if the text never changes, the slot stays null.
		String[] started = {started(), null, null};
		if (started[0] == null && Host.idleUntil(() -> !likes.getText().toString().equals(before))) {
			started[0] = "liked";
		}
		post.findViewById(R.id.posting).performClick();
		started[1] = started();
		// Settings is reached through MineFragment, and its feedback row is the third guarded
		// action.
		fromMine(R.id.mine_settings, SettingsActivity.class).findViewById(R.id.feedback_relativelayout).performClick();
		started[2] = started();
		return started;
	}

	/** Confirms the 您还没有登录 dialog when it shows; the class of the activity started then, if any. */
	private static String started() {
		// Only the latest dialog is checked; if it is showing, it is treated as the login prompt
		// and confirmed.
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			d.findViewById(R.id.bt_confirm).performClick();
		}
		// getNextStartedActivity removes the intent it returns, so each call reports only starts
		// that have not been read yet.
		Intent i = shadowOf(Host.app()).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	/**
	 * Expects ActivityProtocol to be the next started activity, with its WebView having loaded the
	 * agreement URL.
	 */
	private static void protocol() throws Exception {
		WebView web = Host.next(ActivityProtocol.class).findViewById(R.id.protocol_webview);
		assertEquals("http://api.example/protocol.html", shadowOf(web).getLastLoadedUrl());
	}

	/**
	 * Hosts MineFragment in a bare FragmentActivity; executePendingTransactions makes the
	 * fragment's views exist before the entry is clicked.
	 */
	private static <T extends Activity> T fromMine(int entry, Class<T> type) {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MineFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		host.findViewById(entry).performClick();
		return Host.next(type);
	}

	/** Types the mobile, taps 获取验证码, sees the countdown start and returns the code that the SMS stand-in got. */
	private static String getCode(Activity a, int mobileId, int buttonId, String mobile) {
		// Records the previous code so that a code left over from an earlier request for the same
		// mobile is not taken as the new one.
		String old = sms(mobile);
		type(a, mobileId, mobile);
		TextView button = a.findViewById(buttonId);
		button.performClick();
		assertTrue(Host.idleUntil(() -> "(60)重新获取".contentEquals(button.getText())));
		assertFalse(button.isClickable());
		// Polls until a code different from the old one has been delivered.
		assertTrue(Host.idleUntil(() -> sms(mobile) != null && !sms(mobile).equals(old)));
		return sms(mobile);
	}

	/**
	 * Host.sms failures become null, so the polling predicates keep waiting instead of throwing.
	 */
	private static String sms(String mobile) {
		try {
			return Host.sms(mobile);
		} catch (Exception e) {
			return null;
		}
	}

	private static void register(RegisterActivity a, String mobile) {
		// Waits for the code-sent toast before filling in the passwords.
		type(a, R.id.reg_check, getCode(a, R.id.pull_phone_number, R.id.get_code, mobile));
		assertTrue(Host.idleUntil(() -> "验证码已发送".equals(Host.toast())));
		type(a, R.id.login_password_et, "abc123");
		type(a, R.id.regin_agine, "abc123");
		// The checkbox click toggles it, so this helper expects a fresh activity where the box is
		// still unticked.
		a.findViewById(R.id.cb_protocol).performClick();
		a.findViewById(R.id.register_btn).performClick();
	}

	private static void reset(Activity a, String mobile, String pass, String again, String code) {
		type(a, R.id.pull_new_phone_number1, mobile);
		type(a, R.id.pull_new_pwd1, pass);
		type(a, R.id.pull_new_pwd_again1, again);
		type(a, R.id.pull_verification_code1, code);
		a.findViewById(R.id.reset_btn1).performClick();
	}

	/** A code with a space inside goes to the server encoded, which answers that it is wrong. */
	private static void spacedCode(Activity a, int codeId, int buttonId) {
		// Clears earlier toasts so an old 验证码错误 cannot satisfy the wait below.
		ShadowToast.reset();
		type(a, codeId, "12 456");
		a.findViewById(buttonId).performClick();
		assertTrue(Host.idleUntil(() -> "验证码错误".equals(Host.toast())));
	}

	/**
	 * Sets the text directly, without focus or key events.
	 */
	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}
}
