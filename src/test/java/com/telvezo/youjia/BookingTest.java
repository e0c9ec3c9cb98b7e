/*
 * Covers booking a worker, the lists of paid, unpaid and past orders, and paying, all against the
 * local server, whose orders list the tests read and edit directly. Orders are made either through
 * the booking screen or straight through book(), and payments are marked through call(), so each
 * test starts from known server state. Lists load in the background, so tests wait for a row count
 * before clicking, and since position 0 is a header, the first order sits at position 1.
 */
package com.telvezo.youjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.telvezo.youjia.conmon.CommonData;
import com.telvezo.youjia.modle.OrderInfo;
import com.telvezo.youjia.modle.PersonInfo;
import com.telvezo.youjia.parse.PersonInfoParser;
import com.telvezo.youjia.parse.ResultPayParser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class BookingTest extends ServerBacked {

	/**
	 * Builds the date text the booking screen shows: MONTH is zero-based, hence the + 1, and
	 * single-digit months and days get no leading zero.
	 */
	private static String day(int later) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, later);
		return calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-"
				+ calendar.get(Calendar.DAY_OF_MONTH);
	}

	private static void chooseDay(ServiceBuyActivity buy, int which) throws Exception {
		buy.findViewById(R.id.tvDate_buy).performClick();
		// The date field opens a list dialog; the tests below show item 0 as today, 1 as tomorrow
		// and 2 as two days on.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(dialog).clickOnItem(which);
	}

	private static ServiceBuyActivity openBooking() throws Exception {
		login();
		// the class the list was showing
		CommonData.smallClassId = "1";
		// Fetches the worker through the server just as the app would, so the screen gets a
		// complete person.
		PersonInfo person = (PersonInfo) call("queryEmployeeDetail", new PersonInfoParser(),
				"employeeId", "YJ20140002", "smallClassId", "1").dataList.get(0);
		return open(ServiceBuyActivity.class, new Intent().putExtra("person", person));
	}

	private static void fill(ServiceBuyActivity buy, String name, String phone, String address) {
		((EditText) buy.findViewById(R.id.etName_buy)).setText(name);
		((EditText) buy.findViewById(R.id.etPhone_buy)).setText(phone);
		((EditText) buy.findViewById(R.id.etAddress_buy)).setText(address);
		buy.findViewById(R.id.btnBuy_buy).performClick();
	}

	@Test
	public void bookingAWorkerMakesAnUnpaidOrder() throws Exception {
		ServiceBuyActivity buy = openBooking();
		assertEquals("姓名: 李桂兰", text(buy, R.id.tvPersonName_buy));
		// The phone field starts out filled with the logged-in user's number.
		assertEquals(USER, text(buy, R.id.etPhone_buy));
		chooseDay(buy, 1);
		fill(buy, "张三", USER, "解放碑1号");
		waitForStarted(buy, ServicePersonCentre.class);
		assertTrue(buy.isFinishing());

		JSONObject order = server.orders.get(0);
		assertEquals("YJ20140002", order.getString("employeeId"));
		assertEquals("105.50", order.getString("payment"));
		assertEquals("解放碑1号", order.getString("address"));
		assertEquals(0, order.getInt("status"));
		// %tF prints yyyy-MM-dd with zero padding, so day(1)'s unpadded text is parsed and
		// formatted again to match the start of the stored booktime.
		assertTrue(order.getString("booktime").startsWith(String.format("%tF",
				new java.text.SimpleDateFormat("yyyy-M-d").parse(day(1)))));
	}

	@Test
	public void bookingChecksTheFormAndTheChosenDay() throws Exception {
		ServiceBuyActivity buy = openBooking();
		assertEquals(day(0), text(buy, R.id.tvDate_buy));
		// Going back and forth checks that each choice replaces the date instead of adding days to
		// the last one; choosing 2 and then 1 must give day(1), not day(3).
		chooseDay(buy, 2);
		assertEquals(day(2), text(buy, R.id.tvDate_buy));
		chooseDay(buy, 1);
		assertEquals(day(1), text(buy, R.id.tvDate_buy));
		chooseDay(buy, 2);
		assertEquals(day(2), text(buy, R.id.tvDate_buy));
		chooseDay(buy, 0);
		assertEquals(day(0), text(buy, R.id.tvDate_buy));

		// These three errors show at once, with no server round trip, so the toast is read right
		// after each click and no order is stored.
		fill(buy, "张三", "1380000000", "解放碑1号");
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		fill(buy, "", USER, "解放碑1号");
		assertEquals("请填入正确的个人信息!", ShadowToast.getTextOfLatestToast());
		fill(buy, "张三", USER, "");
		assertEquals("请填入正确的个人信息!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.orders.size());

		// a class the server does not know
		CommonData.smallClassId = "99";
		fill(buy, "张三", USER, "解放碑1号");
		waitForToast("没有这个服务类别");
		assertFalse(buy.isFinishing());
	}

	private static void waitForRows(final ListView list, final int count) throws Exception {
		// The adapter is set only once the background load ends, so it is null until then.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
	}

	@Test
	public void bookedOrdersOpenTheirWorker() throws Exception {
		login();
		// Two bookings, each marked paid on the server with payResultFront "1", so both appear on
		// the paid list.
		for (String bookId : new String[] { book("YJ20140001", "1"), book("YJ20140003", "1") }) {
			call("storePayResultByFront", new ResultPayParser(), "bookId",
					bookId, "payResultFront", "1");
		}
		ServiceAlreadyPayActivity paid = open(ServiceAlreadyPayActivity.class, new Intent());
		ListView list = (ListView) paid.findViewById(R.id.listview_notPay);
		// One header row plus the two orders.
		waitForRows(list, 3);
		assertEquals("已预约人员", text(paid, R.id.tvTitle_common));

		// the header, then the newest order first
		list.performItemClick(null, 1, 0);
		Intent intent = waitForStarted(paid, ServiceDetailActivity.class);
		assertEquals("YJ20140003", intent.getStringExtra("employeeId"));
		final ServiceDetailActivity detail = open(ServiceDetailActivity.class, intent);
		// The detail screen loads the worker in the background, so the wait holds until the name
		// field shows the expected name.
		waitFor(() -> detail.findViewById(R.id.tvName_detail) != null
				&& text(detail, R.id.tvName_detail).startsWith("张玉梅"));
		// Position 2 is the older order.
		list.performItemClick(null, 2, 1);
		assertEquals("YJ20140001", waitForStarted(paid, ServiceDetailActivity.class)
				.getStringExtra("employeeId"));
	}

	@Test
	public void historyOpensAWorkerAndItsReviewForm() throws Exception {
		login();
		book("YJ20140001", "1");
		book("YJ20140003", "1");
		ServiceRecordActivity history = open(ServiceRecordActivity.class, new Intent());
		ListView list = (ListView) history.findViewById(R.id.listview_notPay);
		waitForRows(list, 3);

		list.performItemClick(null, 2, 1);
		assertEquals("YJ20140001", waitForStarted(history, ServiceDetailActivity.class)
				.getStringExtra("employeeId"));
		// The button lives in the row view, so a fresh view for position 1, the newest order, is
		// built and its button clicked.
		list.getAdapter().getView(1, null, list).findViewById(R.id.btnReview_recordItem).performClick();
		Intent review = waitForStarted(history, ServiceReviewAddActivity.class);
		// The form is opened to add a comment on that worker.
		assertEquals("addEmployerComment", review.getStringExtra("method"));
		assertEquals("YJ20140003", review.getStringExtra("employeeId"));
	}

	/**
	 * screen is a one-element array that hands the opened activity back to the caller along with
	 * the list.
	 */
	private ListView openUnpaid(ServiceNotPayActivity[] screen, String... employeeIds) throws Exception {
		login();
		for (String employeeId : employeeIds) {
			book(employeeId, "1");
		}
		screen[0] = open(ServiceNotPayActivity.class, new Intent());
		ListView list = (ListView) screen[0].findViewById(R.id.listview_notPay);
		// header, the orders and the footer
		waitForRows(list, employeeIds.length + 2);
		return list;
	}

	@Test
	public void anUnpaidOrderOpensAgainWithItsCoupon() throws Exception {
		ServiceNotPayActivity[] screen = new ServiceNotPayActivity[1];
		ListView list = openUnpaid(screen, "YJ20140001");
		list.performItemClick(null, 1, 0);
		Intent intent = waitForStarted(screen[0], ServiceBuyAgainActivity.class);
		assertEquals("YJ20140001", ((OrderInfo) intent.getParcelableExtra("orderInfo")).employeeId);
		final ServiceBuyAgainActivity again = open(ServiceBuyAgainActivity.class, intent);
		// The coupon arrives in the background, so the wait is on its name.
		waitFor(() -> text(again, R.id.tvFavorable_buyAgain).equals("新用户优惠券"));
		assertEquals("20", text(again, R.id.tvFavorablePrice_buyAgain));
		// The time field shows only the day part of book()'s booktime.
		assertEquals("2026-12-20", text(again, R.id.etTime_buyAgain));
	}

	@Test
	public void payingAnUnpaidOrderMovesItToThePaidOnes() throws Exception {
		ServiceNotPayActivity[] screen = new ServiceNotPayActivity[1];
		final ListView list = openUnpaid(screen, "YJ20140001");
		// After the prompt is answered with the negative button, the order on the server already
		// carries a trade number in tn.
		list.getAdapter().getView(1, null, list).findViewById(R.id.btnPay_notPayItem).performClick();
		press("提示", DialogInterface.BUTTON_NEGATIVE);
		JSONObject order = server.orders.get(0);
		assertTrue(order.has("tn"));

		// Delivers the result the payment app would return to the screen.
		shadowOf(screen[0]).callOnActivityResult(0, 0, new Intent().putExtra("pay_result", "success"));
		assertEquals("支付成功！", shadowOf(waitForDialog("支付结果通知")).getMessage());
		press("支付结果通知", DialogInterface.BUTTON_NEGATIVE);
		// Once the order is paid, the reloaded list holds only its header and footer.
		waitForRows(list, 2);
		assertEquals(1, order.getInt("status"));
	}

	@Test
	public void eachUnpaidOrderIsPaidWithItsOwnTradeNumber() throws Exception {
		ListView list = openUnpaid(new ServiceNotPayActivity[1], "YJ20140001", "YJ20140004");
		// the newest order first
		list.getAdapter().getView(1, null, list).findViewById(R.id.btnPay_notPayItem).performClick();
		press("提示", DialogInterface.BUTTON_POSITIVE);
		// Position 1 is the newest order, the server's second; its amount goes out in hundredths
		// with no decimal point, as 64.30 becomes 6430 below.
		assertEquals("12840", server.orders.get(1).getString("purchasePayment"));

		// the other order is gone from the server, so its purchase fails
		server.orders.remove(0);
		// Position 2 is the older order, which the server no longer knows, so an error dialog
		// follows.
		list.getAdapter().getView(2, null, list).findViewById(R.id.btnPay_notPayItem).performClick();
		waitForDialog("错误提示");
	}

	@Test
	public void thePayScreenGetsATradeNumberAndReportsTheResult() throws Exception {
		login();
		String bookId = book("YJ20140001", "1");
		ServicePayActivity pay = open(ServicePayActivity.class,
				new Intent().putExtra("mAmount", "64.30").putExtra("mBookid", bookId));
		// The pay screen shows the first 12 characters of the bookId.
		assertEquals(bookId.substring(0, 12), text(pay, R.id.pay_mark));
		pay.findViewById(R.id.pay).performClick();
		waitForDialog("提示");
		JSONObject order = server.orders.get(0);
		assertTrue(order.has("tn"));
		// The amount "64.30" is sent as "6430", in hundredths.
		assertEquals("6430", order.getString("purchasePayment"));

		// A failed result is sent as payResultFront "2" and leaves the order's status at 0.
		shadowOf(pay).callOnActivityResult(0, 0, new Intent().putExtra("pay_result", "fail"));
		press("支付结果通知", DialogInterface.BUTTON_NEGATIVE);
		waitFor(() -> "2".equals(order.optString("payResultFront")));
		assertEquals(0, order.getInt("status"));

		shadowOf(pay).callOnActivityResult(0, 0, new Intent().putExtra("pay_result", "success"));
		press("支付结果通知", DialogInterface.BUTTON_NEGATIVE);
		// Success opens the person centre, and the server marks the order paid.
		waitForStarted(pay, ServicePersonCentre.class);
		assertEquals(1, order.getInt("status"));
	}
}
