package com.telvezo.youjia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;

import com.telvezo.youjia.adapter.ChoiceListAdaper;
import com.telvezo.youjia.adapter.ReviewAdapter;
import com.telvezo.youjia.conmon.CommonData;
import com.telvezo.youjia.modle.PersonInfo;
import com.telvezo.youjia.parse.SimpleParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import me.maxwin.view.XListView;

public class WorkerTest extends ServerBacked {

	/**
	 * Any title other than 家居清洁 presses the baby-care tile; the list screen is then opened with
	 * the intent the home screen started.
	 */
	private static ServiceChoiceActivity openList(String tile) throws Exception {
		ServiceHomeActivity home = open(ServiceHomeActivity.class, new Intent());
		home.findViewById(tile.equals("家居清洁") ? R.id.liHour_work : R.id.liBaby).performClick();
		Intent intent = waitForStarted(home, ServiceChoiceActivity.class);
		return open(ServiceChoiceActivity.class, intent);
	}

	/**
	 * The XListView's header and footer make ListView wrap the app's adapter in a
	 * HeaderViewListAdapter, so the wrapped adapter is taken out to read rows.
	 */
	private static ChoiceListAdaper rows(ServiceChoiceActivity list) {
		ListView view = (ListView) list.findViewById(R.id.xListView);
		return (ChoiceListAdaper) ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter();
	}

	private static void waitForRows(final ServiceChoiceActivity list, final int count)
			throws Exception {
		waitFor(() -> rows(list).getCount() == count);
	}

	/** Picks an item of the popup list that is showing now. */
	private static void pick(int listId, int position) {
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(listId);
		// The clicked view is null, and the item id passed is the position itself.
		menu.performItemClick(null, position, position);
	}

	@Test
	public void aHomeTileListsTheWorkersOfItsClassAPageAtATime() throws Exception {
		ServiceChoiceActivity list = openList("家居清洁");
		assertArrayEquals(new String[] { "家居清洁@1" }, list.getIntent().getStringArrayExtra("class"));
		assertEquals("家居清洁", text(list, R.id.tvTitle_common));
		// The first page holds 20 of the class's 24 workers.
		waitForRows(list, 20);
		assertEquals("YJ20140001", rows(list).getItem(0).employeeId);

		View row = rows(list).getView(0, null, null);
		assertEquals("人员编号:20140001", text(row, R.id.tvNumber_choice_item));
		final ImageView picture = (ImageView) row.findViewById(R.id.ivPic_choice_item);
		// The picture loads off the main thread, so the test waits until the default image has
		// been replaced by the 64-pixel-wide picture.
		waitFor(() -> ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 64);
		// a booked worker's tag, and none when that row shows the next worker
		View booked = rows(list).getView(7, null, null);
		assertEquals(View.VISIBLE, booked.findViewById(R.id.ivTagOk_choice_item).getVisibility());
		// Passing row 7's view as convertView for row 0 checks that a recycled row drops the
		// booked tag.
		assertEquals(View.GONE, rows(list).getView(0, booked, null)
				.findViewById(R.id.ivTagOk_choice_item).getVisibility());

		XListView view = (XListView) list.findViewById(R.id.xListView);
		loadMore(view);
		// The second page appends the remaining 4 after the first 20 without reordering them.
		waitForRows(list, 24);
		assertEquals("YJ20140001", rows(list).getItem(0).employeeId);
		assertEquals("YJ20140021", rows(list).getItem(20).employeeId);
		loadMore(view);
		// With all 24 shown, another load brings only the end-of-list toast.
		waitForToast("已经到底啦O(∩_∩)O");

		// a district asks for its first page again
		list.findViewById(R.id.liPlace_Choice).performClick();
		pick(R.id.listview_menu, 1);
		// District 1 has three workers in this class.
		waitForRows(list, 3);
	}

	/**
	 * The footer is the adapter's last item, and HeaderViewListAdapter returns the footer view
	 * itself for it, so clicking it runs the footer's load-more listener.
	 */
	private static void loadMore(XListView view) {
		ListAdapter withFooter = view.getAdapter();
		withFooter.getView(withFooter.getCount() - 1, null, view).performClick();
	}

	@Test
	public void loadingMoreBeforeTheFirstPageFindsTheEnd() throws Exception {
		// The server's handle method is synchronized on the server, so holding the same monitor
		// here keeps each request waiting until the block ends.
		final ServiceDetailActivity detail;
		// the server answers nothing while the test holds it
		synchronized (server) {
			ServiceChoiceActivity list = openList("家居清洁");
			loadMore((XListView) list.findViewById(R.id.xListView));
			// No page has arrived yet, so loading more answers with the end toast at once, with no
			// waiting.
			assertEquals("已经到底啦O(∩_∩)O", ShadowToast.getTextOfLatestToast());

			detail = open(ServiceDetailActivity.class, worker("YJ20140001"));
			waitFor(() -> detail.findViewById(R.id.xListView_review_all) != null);
			for (int id : new int[] { R.id.xListView_review, R.id.xListView_review_all }) {
				// Cleared so that each list's check sees only its own toast.
				ShadowToast.reset();
				loadMore((XListView) detail.findViewById(id));
				assertEquals("已经到底啦O(∩_∩)O", ShadowToast.getTextOfLatestToast());
			}
		}
		// the first pages still come, the last of them here
		waitFor(() -> reviews(detail, R.id.xListView_review_all).getCount() == 1);
	}

	/**
	 * The extras a profile screen is opened with here: the worker's number and small class 1.
	 */
	private static Intent worker(String employeeId) {
		return new Intent().putExtra("employeeId", employeeId).putExtra("smallClassId", "1");
	}

	@Test
	public void leavingAProfileBeforeTheServerAnswersIsQuiet() throws Exception {
		synchronized (server) {
			ActivityController<ServiceDetailActivity> controller = Robolectric
					.buildActivity(ServiceDetailActivity.class, worker("YJ20149999")).setup();
			final ServiceDetailActivity detail = controller.get();
			waitFor(() -> detail.findViewById(R.id.xListView_review_all) != null);
			// The activity is paused, stopped and destroyed while its requests are still held.
			controller.pause().stop().destroy();
		}
		// each request now hears there is no such worker
		waitFor(() -> {
			// Passes once no shown dialog is still on screen, so replies arriving after
			// destruction leave nothing open.
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (dialog.isShowing()) {
					return false;
				}
			}
			return true;
		});
	}

	@Test
	public void theClassDistrictAndSortChoicesAskAgain() throws Exception {
		ServiceChoiceActivity list = openList("母婴护理");
		waitForRows(list, 2);
		// Opening the baby-care tile sets the shared small class id to 14.
		assertEquals("14", CommonData.smallClassId);

		list.findViewById(R.id.liPlace_Choice).performClick();
		// District 1 is 渝中区, and its one worker carries that place.
		pick(R.id.listview_menu, 1);
		waitForRows(list, 1);
		assertEquals("渝中区", text(list, R.id.tvPlace_Choice));
		assertEquals("渝中区", rows(list).getItem(0).servicePlace);

		list.findViewById(R.id.liPlace_Choice).performClick();
		// Position 0 goes back to all districts.
		pick(R.id.listview_menu, 0);
		waitForRows(list, 2);
		list.findViewById(R.id.liOrder_Choice).performClick();
		// Sort position 0 is the score order, labelled 评分.
		pick(R.id.listview_menu, 0);
		// the best score first, against the order of their numbers
		waitFor(() -> rows(list).getCount() == 2
				&& "YJ20140021".equals(rows(list).getItem(0).employeeId));
		assertEquals("评分", text(list, R.id.tvOrder_Choice));

		list.findViewById(R.id.liClass_Choice).performClick();
		// Class menu position 2 is 催乳师, class 25, whose first worker is YJ20140012.
		pick(R.id.listview_menu_right, 2);
		waitFor(() -> rows(list).getCount() == 2
				&& "YJ20140012".equals(rows(list).getItem(0).employeeId));
		assertEquals("25", CommonData.smallClassId);
		assertEquals("催乳师", text(list, R.id.tvClass_Choice));
	}

	private static ServiceDetailActivity openDetail() throws Exception {
		ServiceChoiceActivity list = openList("家居清洁");
		waitForRows(list, 20);
		((ListView) list.findViewById(R.id.xListView)).performItemClick(null, 1, 0);
		// The row at position 1 was clicked because position 0 is the XListView's header; the
		// started intent carries the worker as a PersonInfo.
		Intent intent = waitForStarted(list, ServiceDetailActivity.class);
		assertEquals("YJ20140001", ((PersonInfo) intent.getParcelableExtra("person")).employeeId);
		return open(ServiceDetailActivity.class, intent);
	}

	private static ReviewAdapter reviews(ServiceDetailActivity detail, int id) {
		ListView view = (ListView) detail.findViewById(id);
		return (ReviewAdapter) ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void aRowOpensTheWorkersProfileAndReviews() throws Exception {
		final ServiceDetailActivity detail = openDetail();
		waitFor(() -> detail.findViewById(R.id.xListView_review_all) != null
				&& reviews(detail, R.id.xListView_review).getCount() == 1
				&& reviews(detail, R.id.xListView_review_all).getCount() == 1);
		assertEquals("王秀英(女)", text(detail, R.id.tvName_detail));
		assertEquals("编号:20140001", text(detail, R.id.tvNumber_detail));
		assertEquals("打扫卫生、洗衣做饭", text(detail, R.id.tvFuwufanwei_detail));
		assertEquals("2010年     沙坪坝   服务6月\n2012年     渝中区   服务12月", text(detail, R.id.tvLvli_detail));
		// Delta 0 demands the exact rating.
		assertEquals(3.0f, ((RatingBar) detail.findViewById(R.id.ratingGrade_detail)).getRating(), 0);
		assertEquals("打扫得很干净，准时。", reviews(detail, R.id.xListView_review).getItem(0).content);
		View review = reviews(detail, R.id.xListView_review_all).getView(0, null, null);
		// The date is shown as the server wrote it, in whole seconds.
		assertEquals("2014-05-07 18:20:00", text(review, R.id.tvTime_review));

		// the profile's picture is kept under service/images, where the review screen reads it
		final File picture = new File(Environment.getExternalStorageDirectory(), "service/images/w1.png");
		waitFor(() -> picture.isFile());
	}

	/**
	 * Opens a fresh review screen on the same intent for each attempt, fills in the rating and
	 * text, and presses submit; the screen is returned so callers can check whether it finished.
	 */
	private static ServiceReviewAddActivity writeReview(Intent intent, float rating, String text) {
		ServiceReviewAddActivity add = open(ServiceReviewAddActivity.class, intent);
		((RatingBar) add.findViewById(R.id.rating_addReview)).setRating(rating);
		((EditText) add.findViewById(R.id.et_addReview)).setText(text);
		add.findViewById(R.id.btn_addReview).performClick();
		return add;
	}

	@Test
	public void aPublicReviewIsCheckedStoredAndShown() throws Exception {
		// Twenty added reviews plus the one already there make 21, so the first page shows 20 and
		// loading more brings the 21st.
		for (int i = 0; i < 20; i++) {
			call("addPublicComment", new SimpleParser(), "userId", USER, "employeeId", "YJ20140001",
					"smallClassId", "1", "content", "第" + i + "条", "score", "3.0");
		}
		final ServiceDetailActivity detail = openDetail();
		waitFor(() -> detail.findViewById(R.id.liAddReview_reviewAll) != null
				&& reviews(detail, R.id.xListView_review_all).getCount() == 20);
		loadMore((XListView) detail.findViewById(R.id.xListView_review_all));
		waitFor(() -> reviews(detail, R.id.xListView_review_all).getCount() == 21);
		final File picture = new File(Environment.getExternalStorageDirectory(), "service/images/w1.png");
		// Waited for before the review screen is opened.
		waitFor(() -> picture.isFile());
		detail.findViewById(R.id.liAddReview_reviewAll).performClick();
		Intent intent = waitForStarted(detail, ServiceReviewAddActivity.class);
		assertEquals("addPublicComment", intent.getStringExtra("method"));

		// A rating of 0 counts as no rating.
		writeReview(intent, 0, "很好");
		waitForToast("请打上评分!");
		// Text made only of a space counts as no content.
		writeReview(intent, 4, " ");
		waitForToast("请输入内容");
		// nothing listens on port 1
		System.setProperty("http.proxyPort", "1");
		// With the server unreachable, the screen stays open and the added-review flag stays
		// false.
		ServiceReviewAddActivity unsent = writeReview(intent, 4, "很好");
		waitForToast("网络连接失败,请重试!");
		assertFalse(unsent.isFinishing());
		assertFalse(CommonData.isAddPublicReview);
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		final ServiceReviewAddActivity add = writeReview(intent, 4, "很好");
		assertEquals("王秀英", text(add, R.id.tvName_addReview));
		assertEquals("薪资:100元/天", text(add, R.id.tvPrice_addReview));
		assertNotNull(((BitmapDrawable) ((ImageView) add.findViewById(R.id.icon_addReview))
				.getDrawable()).getBitmap());
		waitFor(() -> add.isFinishing());
		assertTrue(CommonData.isAddPublicReview);

		// the first page again, with the new review on top
		shadowOf(detail).receiveResult(intent, 0, null);
		waitFor(() -> reviews(detail, R.id.xListView_review_all).getCount() == 20);
		assertEquals("很好", reviews(detail, R.id.xListView_review_all).getItem(0).content);
		// Rating 4 comes back as the string 4.0.
		assertEquals("4.0", reviews(detail, R.id.xListView_review_all).getItem(0).score);
		assertFalse(CommonData.isAddPublicReview);
	}

	/**
	 * Reads a TextView inside any view, such as a list row that belongs to no activity.
	 */
	private static String text(View row, int id) {
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}
}
