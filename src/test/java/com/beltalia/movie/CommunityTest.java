/*
 * Drives the community list, review pages, posting form, film details, user pages and my-posts
 * screens under Robolectric, after logging in through Host where a user is needed. Screens are
 * read through texts, which joins the visible, non-empty TextView texts with "|", so most checks
 * match a pipe-separated string. wait idles the main looper until a condition holds and fails the
 * test if it never does. row finds a visible list child by a text fragment, num pulls the digits
 * out of a text, end and pull scroll or drag a list, and toggles likes a row and then unlikes it.
 * Started screens are either built with Host.next or only checked with started.
 */
package com.beltalia.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.beltalia.activity.*;
import com.beltalia.bean.FilmInfo;
import com.beltalia.network.WrapRequest;
import com.beltalia.ui.AutoListView;
import com.beltalia.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

	@Test
	public void communityRowOpensPostsWhereAPublishedReviewRaisesTheCounts() throws Exception {
		Host.logIn("u4", "13600136000", "u4");
		// The city name and id stored here match what a yes to the city dialog stores in
		// MainTabTest, and they are written before the main screen is built.
		Host.app().getSharedPreferences("city", 0).edit().putString("city", "北京").putString("cityId", "1").commit();
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		// The list only exists after the community fragment has been created, so the lookup waits
		// for it.
		wait(() -> main.findViewById(R.id.community_lv) != null);
		ListView lv = main.findViewById(R.id.community_lv);
		// row only searches attached children, so the film's row is found once the data has
		// arrived and it is laid out.
		wait(() -> row(lv, "深海信号") != null);
		String shown = texts(row(lv, "深海信号"));
		// The trailing spaces after the two counts belong to the shown texts, and the whole string
		// is passed as the failure message.
		assertTrue(shown, shown.matches("深海信号\\|640人想看 \\|\\d+人评论 "));
		// For "深海信号|640人想看 |7人评论 " the third field is "7人评论 ", so n is 7.
		int n = num(shown.split("\\|")[2]);
		lv.performItemClick(row(lv, "深海信号"), lv.getPositionForView(row(lv, "深海信号")), 0);
		// Host.next waits for the intent that the main screen started and builds PostActivity from
		// it, so post sees the extras the list row sent.
		PostActivity post = Host.next(PostActivity.class);
		assertEquals(3L, post.getIntent().getLongExtra("movieId", 0));
		assertTrue(texts(post.getWindow().getDecorView()).contains("深海信号|640人想看 |" + n + "人评论 "));
		post.findViewById(R.id.posting).performClick();
		PostingActivity posting = Host.next(PostingActivity.class);
		((RatingBar) posting.findViewById(R.id.film_rate)).setRating(4);
		// The uptime suffix makes the review text unique, so row(reviews, text) can only match the
		// review posted in this run.
		String text = "镜头很美" + SystemClock.uptimeMillis();
		((EditText) posting.findViewById(R.id.posting_content)).setText(text);
		posting.findViewById(R.id.posting_release_tv).performClick();
		// The posting screen finishes only after its release request returns.
		wait(posting::isFinishing);
		assertEquals(1, shadowOf(posting).getResultCode());
		// Robolectric does not pass results between activities built separately, so posting's
		// result code 1 is handed to post by hand, keyed on the intent post started.
		shadowOf(post).receiveResult(posting.getIntent(), 1, null);
		assertEquals("帖子发布成功", Host.toast());
		// The post screen's own comment count goes up by one, from n to n + 1.
		assertEquals(n + 1, num(post.findViewById(android.R.id.content), R.id.post_new_post));
		ListView reviews = post.findViewById(R.id.reviews_listview);
		wait(() -> row(reviews, text) != null);
		// A 4-star rating is shown as 8分, twice the star count.
		assertTrue(texts(row(reviews, text)).startsWith("胶片收藏家|8分|" + text));
		post.onBackPressed();
		// Leaving the post screen after one post returns refreshNumber 1 to its caller.
		assertEquals(1, shadowOf(post).getResultIntent().getIntExtra("refreshNumber", 0));
		// Forwards post's result to the main screen the same way, and the community row is
		// expected to show n + 1 comments afterwards.
		shadowOf(main).receiveResult(post.getIntent(), shadowOf(post).getResultCode(), shadowOf(post).getResultIntent());
		wait(() -> texts(row(lv, "深海信号")).endsWith((n + 1) + "人评论 "));
	}

	@Test
	public void postsPageOnAtTheEndRefreshOnAPullAndTheirLikesToggle() throws Exception {
		Host.logIn("u2", "13900139000", "u2");
		PostActivity post = posts(1, "云端之城");
		ListView lv = post.findViewById(R.id.reviews_listview);
		// A count of 12 marks the first load of this film's reviews.
		wait(() -> lv.getCount() == 12);
		post.findViewById(R.id.posting).performClick();
		// started only checks that PostingActivity was requested; result 1 is fed back without
		// running the form, so only the reload path runs.
		shadowOf(post).receiveResult(started(post, PostingActivity.class), 1, null);
		end(lv, 1);
		wait(() -> lv.getCount() == 12);
		// The first text field of the second visible child serves as the key that finds this row
		// again.
		String name = texts(lv.getChildAt(1)).split("\\|")[0];
		// The like control and its count are the same view in these rows.
		toggles(() -> row(lv, name), R.id.reviews_like_count, R.id.reviews_like_count);
		end(lv, 1);
		wait(() -> lv.getCount() > 12);
		end(lv, 1);
		// Scrolling to the end once more after the last page ends the list with the no-more footer
		// text.
		assertTrue(texts(lv).endsWith("没有更多"));
		// The praise broadcast reloads the list, which drops it back to the first 12 entries.
		post.sendBroadcast(new Intent("wise.web.click.praise"));
		wait(() -> lv.getCount() == 12);
		end(lv, -1);
		// The pull starts only after the list is scrolled back to the top.
		pull(lv);
		assertTrue(texts(lv).startsWith("正在刷新..."));
		wait(() -> lv.getCount() == 12 && !texts(lv).startsWith("正在刷新"));
		post.findViewById(R.id.post_film_img).performClick();
		// Tapping the film image passes a FilmInfo under "filmcoming" whose id is the movieId
		// given to posts.
		assertEquals(1L, ((FilmInfo) started(post, FilmDetailsActivity.class).getSerializableExtra("filmcoming")).getMovvieId());
		ListView none = posts(5, "纸飞机").findViewById(R.id.reviews_listview);
		// Film 5 has no reviews, so the list shows only the empty-list text.
		wait(() -> texts(none).startsWith("该影片还没有评论，现在评论的话会抢到一楼哦 !"));
	}

	@Test
	public void aReviewWithAScoreShowsItInTheRowOfOneWithout() throws Exception {
		// The shared prefix of a publishComment request for movie 99; each call appends the review
		// text and a score.
		String by = "publishComment&movieId=99&uId=u90&displayName=fan&image=http://api.example/img/u90.png&text=";
		// Publishes a review with score 0 through the API before the screen opens.
		Host.api(by + "unrated&score=0");
		PostActivity post = posts(99, "新片");
		ListView lv = post.findViewById(R.id.reviews_listview);
		wait(() -> row(lv, "unrated") != null);
		Host.api(by + "rated&score=8");
		post.sendBroadcast(new Intent("wise.web.click.praise"));
		// The search is for "|rated" because "unrated" also contains "rated"; the pipe only
		// matches a field that starts with "rated".
		wait(() -> row(lv, "|rated") != null);
		// The scored review must show 8分 even though the list first laid out the score-0 review.
		assertTrue(texts(row(lv, "|rated")).startsWith("fan|8分|rated"));
	}

	@Test
	public void postingShowsTheScoreCountsCutsAndNamesWhatIsMissing() {
		PostingActivity p = Robolectric.buildActivity(PostingActivity.class,
				new Intent().putExtra("movieId", 3L).putExtra("movieName", "深海信号")).setup().get();
		EditText text = p.findViewById(R.id.posting_content);
		String[] says = {"您还没有进行评分和评论操作呐！", "您还没有评分呐！", "您还没有评论呐！"};
		// i = 0 clears both the text and the rating, i = 1 gives text but no rating, i = 2 gives a
		// 4-star rating but no text; each case expects its own toast from says.
		for (int i = 0; i < 3; i++) {
			text.setText(i == 1 ? "好看" : "");
			((RatingBar) p.findViewById(R.id.film_rate)).setRating(i == 2 ? 4 : 0);
			p.findViewById(R.id.posting_release_tv).performClick();
			assertEquals(says[i], Host.toast());
		}
		// After the loop the rating is 4 stars, shown as "8.0分", and the text is empty, so the
		// counter reads 0/140.
		assertEquals("8.0分|0/140", texts(p.findViewById(R.id.rate_score)) + "|" + texts(p.findViewById(R.id.posting_content_count)));
		text.setText("好看");
		assertEquals("2/140", texts(p.findViewById(R.id.posting_content_count)));
		// A 141-character string of 好, built from 141 NUL characters that are then replaced.
		text.setText(new String(new char[141]).replace('\0', '好'));
		assertEquals("您输入的字数已经超过限制了呐!", Host.toast());
		// One character over the limit is cut, leaving exactly 140.
		assertEquals(140, text.length());
		assertEquals("140/140", texts(p.findViewById(R.id.posting_content_count)));
	}

	@Test
	public void filmDetailsShowTheCommentsWithLikesAvatarsAndTheBuyEntry() throws Exception {
		Host.logIn("u2", "13900139000", "u2");
		FilmInfo film = new FilmInfo();
		film.setMovvieId(1);
		film.setFilmName("云端之城");
		film.setImageurl("http://api.example/img/m1.png");
		FilmDetailsActivity d = start(FilmDetailsActivity.class, new Intent().putExtra("filmcoming", film));
		ListView lv = d.findViewById(R.id.film_details_comments);
		wait(() -> lv.getChildCount() > 0);
		View first = lv.getChildAt(0);
		String[] t = texts(first).split("\\|");
		assertTrue(texts(d.getWindow().getDecorView()).contains("云端之城"));
		// The fields are read by position: t[1] is the score, t[3] the date and minute, t[4] the
		// liked count.
		assertTrue(t[3].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d") && t[1].matches("\\d+分") && t[4].matches("已赞\\(\\d+\\)"));
		// The stars are half the score, so 8分 shows 4.0 stars.
		assertEquals(num(t[1]) / 2f, ((RatingBar) first.findViewById(R.id.comm_film_rating)).getRating(), 0.01);
		// t[2] is the key that finds this comment row again after the list rebinds.
		toggles(() -> row(lv, t[2]), R.id.praise_count, R.id.praise_count);
		row(lv, t[2]).findViewById(R.id.user_img).performClick();
		// Tapping the avatar opens the commenter's user page with an id such as u1.
		Intent user = started(d, OtherUserInfoDetailsActivity.class);
		assertTrue(user.getStringExtra("uId").matches("u\\d+"));
		d.findViewById(R.id.film_details_buy).performClick();
		// The buy entry passes the same FilmInfo under "filmFragmentData".
		assertEquals(1L, ((FilmInfo) started(d, BuyTicketSelectCinema.class).getSerializableExtra("filmFragmentData")).getMovvieId());
	}

	@Test
	public void userPageShowsTagsCountsFirstCommentAndFilmsAndOpensTheFullLists() throws Exception {
		Host.logIn("u2", "13900139000", "u2");
		// user returns once the seen-films section has something other than the "更多" link as its
		// first text.
		OtherUserInfoDetailsActivity u1 = user("u1");
		String page = texts(u1.getWindow().getDecorView());
		assertTrue(page, page.contains("未婚|男|影迷小王|1992-06-18|北京|科幻|悬疑|旅行|Ta的评论("));
		assertTrue(page, page.contains("Ta想看的电影(4)|更多 >|云端之城|夏日回声|深海信号|Ta看过的电影(1)|更多 >|云端之城"));
		u1.findViewById(R.id.view_her_seen_film).performClick();
		// u1 has one seen film, so its "more" entry shows the no-more toast instead of opening a
		// list.
		assertEquals("没有更多", Host.toast());
		u1.findViewById(R.id.view_her_film).performClick();
		Intent films = started(u1, HerFilmActivity.class);
		// The wanted-films entry opens HerFilmActivity with herFilmFlag true and the page's user
		// id.
		assertTrue(films.getBooleanExtra("herFilmFlag", false) && "u1".equals(films.getStringExtra("uId")));
		u1.findViewById(R.id.view_comm).performClick();
		assertEquals("u1", started(u1, HerCommentsActivity.class).getStringExtra("ids"));
		OtherUserInfoDetailsActivity u4 = user("u4");
		page = texts(u4.getWindow().getDecorView());
		// u4 has comments but no wanted or seen films, so both film sections show their empty
		// texts; the group after the comment text must be digits.
		assertTrue(page, page.matches(".*Ta的评论\\(\\d+\\)\\|更多 >\\|[^|]+\\|(\\d+)\\|.+\\|赞\\(\\d+\\)\\|Ta想看的电影\\(0\\)\\|更多 >\\|Ta还没有想看的电影\\|Ta看过的电影\\(0\\)\\|更多 >\\|Ta还没有看过的电影"));
		View comment = u4.findViewById(R.id.view_comm_content);
		// The stars in the first comment are half the value in its score view.
		assertEquals(num(comment, R.id.score) / 2f, ((RatingBar) comment.findViewById(R.id.comm_film_rating)).getRating(), 0.01);
		// On the user page the like click lands on rl_click_praise, while the count is read from
		// praise_count.
		toggles(() -> comment, R.id.rl_click_praise, R.id.praise_count);
	}

	@Test
	public void herCommentsLikeAndTheUserPageFollowsForTheFirst() throws Exception {
		Host.logIn("u2", "13900139000", "u2");
		OtherUserInfoDetailsActivity u4 = user("u4");
		u4.findViewById(R.id.view_comm).performClick();
		HerCommentsActivity her = Host.next(HerCommentsActivity.class);
		ListView lv = her.findViewById(R.id.av_content);
		// More than 4 rows means u4's comments have loaded.
		wait(() -> lv.getCount() > 4);
		end(lv, 1);
		assertTrue(texts(lv).endsWith("没有更多"));
		end(lv, -1);
		// Comments of several users, given as a comma-separated "ids" extra, fill more than one
		// page.
		ListView all = start(HerCommentsActivity.class, new Intent().putExtra("ids", "u1,u2,u3,u4")).findViewById(R.id.av_content);
		wait(() -> all.getCount() == 12);
		end(all, 1);
		wait(() -> all.getCount() > 12);
		// The third text field of u4's top comment on the user page finds the same comment in the
		// comments list.
		String top = texts(u4.findViewById(R.id.view_comm_content)).split("\\|")[2];
		View page = u4.findViewById(R.id.view_comm_content);
		int n = num(page, R.id.praise_count);
		// The first click must move both counts one away from n and the second back to n; the user
		// page and the list row must agree each time.
		for (int k = 1; k >= 0; k--) {
			row(lv, top).findViewById(R.id.rl_click_praise).performClick();
			int want = k;
			wait(() -> Math.abs(num(page, R.id.praise_count) - n) == want && num(row(lv, top), R.id.praise_count) == num(page, R.id.praise_count));
		}
	}

	@Test
	public void herCommentsEndARefreshThatFindsNone() {
		// u98 has no comments, so the refresh finds none.
		ListView lv = start(HerCommentsActivity.class, new Intent().putExtra("ids", "u98")).findViewById(R.id.av_content);
		pull(lv);
		assertTrue(texts(lv).startsWith("正在刷新..."));
		// The refresh header must clear even when no rows come back.
		wait(() -> !texts(lv).startsWith("正在刷新"));
	}

	@Test
	public void herFilmsOpenOnTheFavouritesAndSwitchTabs() throws Exception {
		HerFilmActivity h = start(HerFilmActivity.class, new Intent().putExtra("uId", "u1").putExtra("herFilmFlag", true));
		ViewPager pager = h.findViewById(R.id.vp_main_fragment);
		// herFilmFlag true opens the pager on page 1, the wanted-films page.
		assertEquals(1, pager.getCurrentItem());
		assertTrue(h.findViewById(R.id.tv_take_people).isSelected());
		// The wanted list holds u1's four films in this order.
		wait(() -> h.getGrabFragmentDone().getView() != null
				&& texts(h.getGrabFragmentDone().getView()).equals("云端之城|夏日回声|深海信号|迷雾侦探社"));
		h.findViewById(R.id.tv_take_thing).performClick();
		// The other tab moves the pager back to page 0, the seen films.
		assertEquals(0, pager.getCurrentItem());
		ListView seen = (ListView) h.getGrabFragmentWait().getView().findViewById(R.id.her_film_lv);
		wait(() -> texts(seen).equals("云端之城"));
		seen.performItemClick(seen.getChildAt(0), 0, 0);
		// Tapping a seen film opens its details with movieId 1.
		assertEquals(1L, started(h, FilmDetailsActivity.class).getLongExtra("movieId", 0));
	}

	@Test
	public void myPostsPageOnAndLikeOrSayThereAreNone() throws Exception {
		// The "ids" value lists four users, and the posts of that login fill more than one page.
		Host.logIn("u1", "13800138000", "u1,u2,u3,u4");
		MyPostsActivity my = start(MyPostsActivity.class, new Intent());
		ListView lv = my.findViewById(R.id.my_posts_lv);
		wait(() -> lv.getCount() == 12);
		String[] t = texts(lv.getChildAt(1)).split("\\|");
		// The fields are read by position: t[1] the score, t[3] the date and minute, t[4] the like
		// count.
		assertTrue(String.join("|", t), t[1].matches("\\d+分") && t[3].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d") && t[4].matches("赞\\(\\d+\\)"));
		toggles(() -> row(lv, t[2]), R.id.rl_click_praise, R.id.praise_count);
		end(lv, 1);
		wait(() -> lv.getCount() > 12);
		Host.logIn("u98", "13555000098", "u98");
		MyPostsActivity none = start(MyPostsActivity.class, new Intent());
		// u98 has no posts, so the no-data view shows along with a toast.
		wait(() -> none.findViewById(R.id.tv_nodata).isShown());
		assertEquals("您还没有发过帖子", Host.toast());
	}

	@Test
	public void wrapRequestSucceedsWithoutStatusOrOnALongStatusAndFailsOnNonJson() {
		// calls returns "[ok]" when only onSuccess ran.
		assertEquals("[ok]", calls("appAPI?action=getComments&movieId=5&page=1&enc=e&time_stamp=1"));
		assertEquals("[ok]", calls("appAPI?action=clickZan&uid=u97&id=c2&enc=e&time_stamp=1"));
		// The same clickZan request is sent again and must also reach onSuccess.
		assertEquals("[ok]", calls("appAPI?action=clickZan&uid=u97&id=c2&enc=e&time_stamp=1"));
		// An image path returns no JSON, and onError is called with a null message, giving "err
		// null".
		assertEquals("[err null]", calls("img/m1.png"));
	}

	@Test
	public void getDateCutsTheSecondsAndRejectsOtherForms() throws Exception {
		assertEquals("2025-03-01 20:15", Util.getDate("2025-03-01 20:15:59"));
		// A date without a time part does not parse and throws ParseException.
		assertThrows(ParseException.class, () -> Util.getDate("2025-03-01"));
	}

	@Test
	public void aResultUnderAPageMarksTheListFullAndAFullPageLoadsMore() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		AutoListView lv = new AutoListView(a, null);
		int[] loads = {0};
		lv.setOnLoadListener(() -> loads[0]++);
		// Thirty rows are more than the screen shows, so the list can scroll and its footer only
		// appears at the end.
		lv.setAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1, Collections.nCopies(30, "行")));
		a.setContentView(lv);
		wait(() -> lv.getChildCount() > 0);
		lv.setResultSize(9);
		end(lv, 1);
		// A result size of 9, one short of a full page, marks the list full: the footer shows
		// no-more and the load listener is never called.
		assertEquals("没有更多|0", texts(lv.getChildAt(lv.getChildCount() - 1)) + "|" + loads[0]);
		lv.setResultSize(10);
		// A full page of 10 turns the footer back to the load-more text.
		assertEquals("加载更多", texts(lv.getChildAt(lv.getChildCount() - 1)));
		// A small scroll while the footer is on screen calls the listener once and switches the
		// footer to the loading text.
		lv.scrollListBy(-5);
		assertEquals("加载中...|1", texts(lv.getChildAt(lv.getChildCount() - 1)) + "|" + loads[0]);
	}

	private static String calls(String path) {
		List<String> got = new ArrayList<String>();
		// The anonymous subclass only records which callback ran; creating it is enough to send
		// the request.
		new WrapRequest("http://api.example/" + path, Host.app()) {
			public void onSuccess(String response) {
				got.add("ok");
			}

			public void onError(String error) {
				got.add("err " + error);
			}
		};
		// Waits for the first callback, so the result holds a single entry unless both callbacks
		// run before the looper stops.
		wait(() -> !got.isEmpty());
		return got.toString();
	}

	private static Intent started(Activity from, Class<?> type) {
		// Reads from the given activity's shadow, so only intents started by that activity count,
		// and the intent is not built.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static PostActivity posts(long id, String name) {
		// The image URL is built from the id, so id 1 gives .../img/m1.png.
		return start(PostActivity.class, new Intent().putExtra("movieName", name).putExtra("movieId", id)
				.putExtra("movieImg", "http://api.example/img/m" + id + ".png").putExtra("likeCount", 1).putExtra("commentCount", 1));
	}

	private static OtherUserInfoDetailsActivity user(String uId) {
		OtherUserInfoDetailsActivity a = start(OtherUserInfoDetailsActivity.class, new Intent().putExtra("uId", uId));
		wait(() -> !texts(a.findViewById(R.id.view_her_seen_film)).startsWith("更多"));
		return a;
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setClass points the intent at the activity, so getIntent returns these extras with the
		// right component.
		return Robolectric.buildActivity(type, intent.setClass(Host.app(), type)).setup().get();
	}

	/** Likes and unlikes: the count moves by one and back. */
	private static void toggles(Supplier<View> row, int click, int count) {
		// n is read before any click; the row is fetched again on every check because the list may
		// bind a new view after a like.
		int n = num(row.get(), count);
		for (int k = 0; k < 2; k++) {
			row.get().findViewById(click).performClick();
			int want = k;
			// The first pass waits for the count to be one away from n, the second for it to
			// return to n.
			wait(() -> Math.abs(num(row.get(), count) - n) == 1 - want);
		}
	}

	private static void pull(ListView lv) {
		for (int a : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
			// A press at y 10 and a move and release at y 500, all at time 0, make a 490-pixel
			// downward drag.
			lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, 50, a == MotionEvent.ACTION_DOWN ? 10 : 500, 0));
		}
	}

	private static void end(ListView lv, int way) {
		// way > 0 scrolls down one list height at a time until the last item is visible, way < 0
		// scrolls up until the first one is; the cap of 30 steps ends the loop when loading keeps
		// adding rows.
		for (int k = 0; k < 30 && (way > 0 ? lv.getLastVisiblePosition() < lv.getCount() - 1 : lv.getFirstVisiblePosition() > 0); k++) {
			lv.scrollListBy(way * lv.getHeight());
		}
	}

	private static View row(ListView lv, String part) {
		// Only attached children are searched, so a row scrolled out of view gives null.
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (texts(lv.getChildAt(i)).contains(part)) {
				return lv.getChildAt(i);
			}
		}
		return null;
	}

	private static String texts(View v) {
		List<String> out = new ArrayList<String>();
		// Hidden views and empty texts are skipped, so fields shift when a view is hidden.
		Host.texts(v, out);
		return String.join("|", out);
	}

	private static int num(View v, int id) {
		return num(((TextView) v.findViewById(id)).getText());
	}

	private static int num(CharSequence s) {
		// Every non-digit is stripped and the remaining digits joined, so "已赞(12)" gives 12 and
		// "8分" gives 8; a text without digits throws NumberFormatException.
		return Integer.parseInt(s.toString().replaceAll("\\D", ""));
	}

	private static void wait(BooleanSupplier done) {
		// Fails the test when the condition still does not hold at the end of Host.idleUntil's
		// limit.
		assertTrue(Host.idleUntil(done));
	}
}
