/*
 * Drives the address screens under Robolectric against a ShopServer started fresh for each test,
 * whose store JSON the tests read and change directly. A test usually logs in with
 * ScreenTestSupport.loginAs, which gives the store and the app's session the same token, then
 * builds or follows activities and asserts on both the views and the stored addresses. The private
 * helpers at the end open the form and its region picker, move the main looper's clock on, and
 * read ids or names out of adapters. The order in tearDown matters: the app's background threads
 * must end before the server stops.
 */
package com.pelremex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.lee.android.app.BaseActivity;
import com.lee.android.service.location.LocationService;
import com.lee.android.ui.WheelView;
import com.pelremex.android.ScreenTestSupport;
import com.pelremex.android.R;
import com.pelremex.android.biz.AddressDataManager;
import com.pelremex.android.biz.RegionDataManager;
import com.pelremex.android.biz.bean.AddressBean;
import com.pelremex.android.biz.bean.BlockBean;
import com.pelremex.android.biz.bean.RegionBean;
import com.pelremex.android.biz.service.AddressService;
import com.pelremex.android.ui.DuduPullToRefreshListView;
import com.pelremex.android.ui.RegionPicker;

import shopserver.ShopServer;

/**
 * The address list, the create/edit form with its region picker and block search, and choosing
 * the address on the home tab, against the shop server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressScreensTest {

	/**
	 * Started in setUp and stopped in tearDown, so no test sees another's changes to the store.
	 */
	private ShopServer mServer;
	/**
	 * The store's address list: tests look up rows in it after the app's requests and change it
	 * before them, treating it as the data the server answers from.
	 */
	private JSONArray mStored;

	@Before
	public void setUp() throws Exception {
		mServer = ShopServer.start();
		mStored = mServer.store().getJSONArray("addresses");
		// Runs before any login or screen of the test, so the manager starts each test empty.
		AddressDataManager.clear();
	}

	@After
	public void tearDown() {
		// settle runs the looper until no thread named lee_thread_ is left; stopping the server
		// first could leave such a thread calling a server that is gone.
		ScreenTestSupport.settle();
		mServer.stop();
	}

	@Test
	public void managerListsSetsTheDefaultAndDeletesAfterConfirming() throws Exception {
		// User 10001 has addresses "1" and "2", with "1" as the default.
		ScreenTestSupport.loginAs(mServer, "10001");
		ActivityController<AddressManagerActivity> controller =
				Robolectric.buildActivity(AddressManagerActivity.class).setup();
		AddressManagerActivity manager = controller.get();
		ListView list = ((DuduPullToRefreshListView) manager.findViewById(R.id.address_pull_refresh_list_view))
				.getRefreshableView();
		// Rows arrive from a worker thread, so the count is awaited instead of read at once.
		ScreenTestSupport.waitFor("the addresses", () -> list.getAdapter().getCount() == 2);
		// The default address comes first: after "2" becomes the default below, the order turns to
		// "2", "1".
		assertEquals(Arrays.asList("1", "2"), ids(list));
		assertTrue(((AddressBean) list.getAdapter().getItem(0)).isDefault());

		// Row 1 is address "2", the one not yet default.
		ScreenTestSupport.clickRow(list, 1);
		AddressCreateOrEditActivity edit = ScreenTestSupport.startedActivity(AddressCreateOrEditActivity.class);
		edit.findViewById(R.id.set_default_address_btn).performClick();
		// The form finishes itself once the server has answered, so isFinishing marks the end of
		// the request.
		ScreenTestSupport.waitFor("the default set", edit::isFinishing);
		assertEquals("默认地址设置成功", ScreenTestSupport.toast());
		assertEquals(1, ScreenTestSupport.find(mStored, "id", "2").getInt("isdefault"));
		// Passing through pause and resume, as coming back from the form does, is what the list
		// needs before it shows the new order.
		controller.pause().resume();
		ScreenTestSupport.waitFor("the new order", () -> ids(list).equals(Arrays.asList("2", "1")));

		// After the reorder, row 1 is now address "1".
		ScreenTestSupport.clickRow(list, 1);
		edit = ScreenTestSupport.startedActivity(AddressCreateOrEditActivity.class);
		edit.findViewById(R.id.delete_address_layout).performClick();
		// The tap only asks for confirmation, so the store must still hold the address here.
		assertNotNull("kept until confirmed", ScreenTestSupport.find(mStored, "id", "1"));
		ScreenTestSupport.clickDialog(true);
		ScreenTestSupport.waitFor("the delete", edit::isFinishing);
		assertEquals("地址删除成功", ScreenTestSupport.toast());
		assertNull(ScreenTestSupport.find(mStored, "id", "1"));
		controller.pause().resume();
		ScreenTestSupport.waitFor("the shorter list", () -> ids(list).equals(Arrays.asList("2")));
	}

	@Test
	public void managerListsTheAddressesWhenNoneIsDefault() throws Exception {
		// With no address flagged as default, the list must still show both, in the store's order.
		ScreenTestSupport.find(mStored, "id", "1").put("isdefault", 0);
		ScreenTestSupport.loginAs(mServer, "10001");
		AddressManagerActivity manager = Robolectric.buildActivity(AddressManagerActivity.class).setup().get();
		ListView list = ((DuduPullToRefreshListView) manager.findViewById(R.id.address_pull_refresh_list_view))
				.getRefreshableView();
		ScreenTestSupport.waitFor("the addresses", () -> ids(list).equals(Arrays.asList("1", "2")));
	}

	@Test
	public void createPicksRegionAndBlockChecksInputAndMakesTheFirstAddressDefault() throws Exception {
		// User 10002 starts with no address, so the one saved here is the first and is made the
		// default.
		ScreenTestSupport.loginAs(mServer, "10002");
		// Wraps the store's regions under "list", the shape the picker reads; the "{}" test below
		// shows what happens without it.
		RegionDataManager.cacheData(new JSONObject().put("list", mServer.store().getJSONObject("regions")).toString());
		AddressManagerActivity manager = Robolectric.buildActivity(AddressManagerActivity.class).setup().get();
		manager.findViewById(R.id.address_add_new).performClick();
		AddressCreateOrEditActivity create = ScreenTestSupport.startedActivity(AddressCreateOrEditActivity.class);

		RegionPicker picker = openPicker(create);
		WheelView province = picker.findViewById(R.id.address_province_wheel);
		WheelView city = picker.findViewById(R.id.address_city_wheel);
		WheelView district = picker.findViewById(R.id.address_block_wheel);
		// The wheels cascade: choosing a province refills the cities and sets the districts to
		// those of its first city, as the two checks that follow show.
		assertEquals(Arrays.asList("北京市", "上海市", "广东省"), names(province));
		select(province, "广东省");
		assertEquals(Arrays.asList("广州市", "深圳市"), names(city));
		assertEquals(Arrays.asList("天河区", "越秀区"), names(district));
		select(city, "深圳市");
		assertEquals(Arrays.asList("南山区", "福田区"), names(district));
		select(district, "福田区");
		picker.findViewById(R.id.address_select_done).performClick();
		// Each of the three names is followed by two spaces.
		assertEquals("广东省  深圳市  福田区  ", text(create, R.id.address_city));
		waitForBlocks(create);

		// Picking a district starts a block request, so blocks are awaited first; the idle then
		// lets the tap start the search screen.
		create.findViewById(R.id.address_detail_address).performClick();
		idle(100);
		AddressSelectActivity blocks = ScreenTestSupport.startedActivity(AddressSelectActivity.class);
		ListView blockList = blocks.findViewById(R.id.address_listview);
		ScreenTestSupport.waitFor("the district's blocks", () -> blockList.getAdapter().getCount() == 1);
		EditText query = ScreenTestSupport.findByClass(blocks.findViewById(R.id.search_bar), EditText.class);
		// The district's one block does not match this text, so the list empties, while the next
		// text brings it back.
		query.setText("南山");
		ScreenTestSupport.waitFor("no match", () -> blockList.getAdapter().getCount() == 0);
		query.setText("香蜜");
		ScreenTestSupport.waitFor("the match", () -> blockList.getAdapter().getCount() == 1);
		ScreenTestSupport.clickRow(blockList, 0);
		idle(100);
		assertEquals("香蜜湖花园", text(create, R.id.address_detail_address));

		// Saving checks the fields in order (name, phone, an eleven-digit phone), one toast each,
		// and "1390013" has only seven digits.
		save(create);
		assertEquals("请填写收货人姓名", ScreenTestSupport.toast());
		((EditText) create.findViewById(R.id.address_username)).setText("王五");
		save(create);
		assertEquals("请填写手机号码", ScreenTestSupport.toast());
		((EditText) create.findViewById(R.id.address_phonenumber)).setText("1390013");
		save(create);
		assertEquals("请填写正确的11位手机号码", ScreenTestSupport.toast());
		((EditText) create.findViewById(R.id.address_phonenumber)).setText("13900139000");
		((EditText) create.findViewById(R.id.address_home_no)).setText("5号楼");
		save(create);
		ScreenTestSupport.waitFor("the save", create::isFinishing);
		// This toast appears because the new address is the user's first and becomes the default.
		assertEquals("默认地址设置成功", ScreenTestSupport.toast());

		JSONObject saved = ScreenTestSupport.find(mStored, "pname", "王五");
		assertEquals("116", saved.getString("addr_block"));
		assertEquals("福田区", saved.getString("addr_district"));
		assertEquals(1, saved.getInt("isdefault"));
		// With true, addDefaultParams adds a place parameter, and it must carry the new address's
		// id, so the session now holds it as the default.
		String url = new AddressService(RuntimeEnvironment.getApplication()).addDefaultParams("http://gateway.pelremex.com/x", true);
		assertTrue(url, url.contains("place=" + saved.getString("id")));
	}

	@Test
	public void regionPickerFallsBackToItsOwnRegionsWhenTheCachedOnesHaveNoList() throws Exception {
		ScreenTestSupport.loginAs(mServer, "10002");
		// A cached object without "list" makes the picker use its own regions, of which only one
		// province is shown.
		RegionDataManager.cacheData("{}");
		RegionPicker picker = openPicker(openCreateForm());
		assertEquals(Arrays.asList("北京市"), names(picker.findViewById(R.id.address_province_wheel)));
	}

	/** Taps the region field twice before the picker shows, then once more while it shows. */
	@Test
	public void regionPickerShowsOnceWhenOpenedAgain() throws Exception {
		ScreenTestSupport.loginAs(mServer, "10002");
		AddressCreateOrEditActivity create = openCreateForm();
		// The first tap goes before openPicker's tap and idle; the third tap comes while the
		// picker shows.
		create.findViewById(R.id.address_city).performClick();
		RegionPicker picker = openPicker(create);
		create.findViewById(R.id.address_city).performClick();
		idle(400);
		// The picker must still hang under the form's root and stay visible after the third tap.
		assertEquals(create.findViewById(R.id.address_root), picker.getParent());
		assertEquals(View.VISIBLE, picker.getVisibility());
	}

	@Test
	public void provinceWithoutCitiesEmptiesTheDistricts() throws Exception {
		ScreenTestSupport.loginAs(mServer, "10002");
		// The second province has an empty object of cities, so it has neither cities nor
		// districts.
		RegionDataManager.cacheData("{\"list\": {\"北京市\": {\"北京市\": [\"海淀区\"]}, \"香港\": {}}}");
		RegionPicker picker = openPicker(openCreateForm());
		select(picker.findViewById(R.id.address_province_wheel), "香港");
		assertEquals(Arrays.asList(), names(picker.findViewById(R.id.address_block_wheel)));
		// With no district on the wheel, the picker reports none.
		assertNull(picker.getDistrict());
	}

	/** A reply for earlier text that comes after the reply for the current text is not shown. */
	@Test
	public void blockSearchShowsTheBlocksOfTheCurrentText() throws Exception {
		// The screen is built straight from the region extras, with no login or form before it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressSelectActivity.class)
				.putExtra("key_province", "北京市").putExtra("key_city", "北京市").putExtra("key_district", "海淀区");
		AddressSelectActivity blocks = Robolectric.buildActivity(AddressSelectActivity.class, intent).setup().get();
		ListView list = blocks.findViewById(R.id.address_listview);
		// That district has three blocks in the store.
		ScreenTestSupport.waitFor("the district's blocks", () -> list.getAdapter().getCount() == 3);
		EditText query = ScreenTestSupport.findByClass(blocks.findViewById(R.id.search_bar), EditText.class);
		// Kept so the proxy can be pointed back once the slow request is under way.
		String port = System.getProperty("https.proxyPort");
		// The request for "中关" goes through a proxy that holds it until "学院" has been answered.
		try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// If no request ever comes, accept throws after ten seconds instead of hanging the
			// test.
			slow.setSoTimeout(10000);
			System.setProperty("https.proxyPort", String.valueOf(slow.getLocalPort()));
			query.setText("中关");
			// Lets the search for the first text start, so its connection goes to the slow socket.
			idle(0);
			// The accepted connection is never answered; pointing the proxy back means the next
			// search reaches the server.
			try (Socket held = slow.accept()) {
				System.setProperty("https.proxyPort", port);
				query.setText("学院");
				ScreenTestSupport.waitFor("the match", () -> blockNames(list).equals(Arrays.asList("学院路社区")));
			}
		}
		// Closing the held socket ends the first request without a reply, and settle waits out its
		// chain, after which the list must still show only the match for the current text.
		ScreenTestSupport.settle();
		assertEquals(Arrays.asList("学院路社区"), blockNames(list));
	}

	@Test
	public void choosingAnAddressOnTheHomeTabChangesItsAddress() throws Exception {
		ScreenTestSupport.loginAs(mServer, "10001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView label = main.findViewById(R.id.home_address);
		// The label shows the block name of default address "1".
		ScreenTestSupport.waitFor("the default address", () -> "中关村小区".equals(label.getText().toString()));
		label.performClick();
		// The tap opens the address list on the home tab after a short animation, hence the idle.
		idle(400);
		ListView list = main.findViewById(R.id.address_list_view);
		assertEquals(2, list.getAdapter().getCount());
		ScreenTestSupport.clickRow(list, 1);
		// Choosing a row asks for confirmation; the positive button sends the change.
		ScreenTestSupport.clickDialog(true);
		ScreenTestSupport.waitFor("the chosen address", () -> "望京花园".equals(label.getText().toString()));
		// The default flag moves from "1" to "2" in the store.
		assertEquals(1, ScreenTestSupport.find(mStored, "id", "2").getInt("isdefault"));
		assertEquals(0, ScreenTestSupport.find(mStored, "id", "1").getInt("isdefault"));
	}

	@Test
	public void choosingAnAddressTheServerRejectsSaysWhy() throws Exception {
		ScreenTestSupport.loginAs(mServer, "10001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView label = main.findViewById(R.id.home_address);
		ScreenTestSupport.waitFor("the default address", () -> "中关村小区".equals(label.getText().toString()));
		label.performClick();
		idle(400);
		// Index 1 is address "2"; removing it after the list was shown makes the server refuse the
		// choice.
		mStored.remove(1);
		ScreenTestSupport.clickRow(main.findViewById(R.id.address_list_view), 1);
		ScreenTestSupport.clickDialog(true);
		ScreenTestSupport.waitFor("the refusal", () -> "地址不存在".equals(ScreenTestSupport.toast()));
		// The label keeps the old address after the refusal.
		assertEquals("中关村小区", label.getText().toString());
	}

	@Test
	public void editingKeepsTheNewlyPickedBlock() throws Exception {
		// The form is that of address "2", the second row in the manager's list.
		AddressCreateOrEditActivity edit = openEditForm();

		RegionPicker picker = openPicker(edit);
		select(picker.findViewById(R.id.address_province_wheel), "北京市");
		select(picker.findViewById(R.id.address_block_wheel), "东城区");
		picker.findViewById(R.id.address_select_done).performClick();
		waitForBlocks(edit);
		edit.findViewById(R.id.address_detail_address).performClick();
		idle(100);
		ListView blockList = ScreenTestSupport.startedActivity(AddressSelectActivity.class).findViewById(R.id.address_listview);
		ScreenTestSupport.waitFor("the district's blocks", () -> blockList.getAdapter().getCount() == 1);
		ScreenTestSupport.clickRow(blockList, 0);
		idle(100);
		save(edit);
		ScreenTestSupport.waitFor("the update", edit::isFinishing);

		JSONObject saved = ScreenTestSupport.find(mStored, "id", "2");
		// The saved block id and name are those of the block just picked, not the old one.
		assertEquals("106", saved.getString("addr_block"));
		assertEquals("东四社区", saved.getString("addr_block_text"));
	}

	@Test
	public void pickingAnotherDistrictDropsTheBlock() throws Exception {
		AddressCreateOrEditActivity edit = openEditForm();

		RegionPicker picker = openPicker(edit);
		select(picker.findViewById(R.id.address_block_wheel), "海淀区");
		picker.findViewById(R.id.address_select_done).performClick();
		waitForBlocks(edit);
		// Changing the district clears the block field, so the save is refused.
		assertEquals("", text(edit, R.id.address_detail_address));
		save(edit);
		assertEquals("请选择小区/街道", ScreenTestSupport.toast());
		// The refused save leaves the stored block as it was.
		assertEquals("104", ScreenTestSupport.find(mStored, "id", "2").getString("addr_block"));
	}

	/** Taps the locate row of the home tab's address list twice: the address, then a form filled from it. */
	@Test
	public void locatingOnTheHomeTabShowsTheAddressAndFillsANewOne() throws Exception {
		// The network provider's last known position is set before the main screen is built, so
		// locating can read it.
		Location position = new Location(LocationManager.NETWORK_PROVIDER);
		position.setLatitude(39.9830);
		position.setLongitude(116.3050);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, position);
		LocationService.release();
		ScreenTestSupport.loginAs(mServer, "10001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.home_address).performClick();
		idle(400);
		main.findViewById(R.id.item_auto_locate).performClick();
		// The first tap on the locate row shows the address found for that position.
		ScreenTestSupport.waitFor("the address", () -> "北京市北京市海淀区中关村大街27号".equals(text(main, R.id.item_location_text)));

		// The second tap opens a new form filled from that address, split into region, street and
		// house number.
		main.findViewById(R.id.item_auto_locate).performClick();
		AddressCreateOrEditActivity create = ScreenTestSupport.startedActivity(AddressCreateOrEditActivity.class);
		assertEquals("北京市  北京市  海淀区", text(create, R.id.address_city));
		assertEquals("中关村大街", text(create, R.id.address_detail_address));
		assertEquals("27号", text(create, R.id.address_home_no));
		LocationService.release();
	}

	/**
	 * Opens the form with whatever session is current; tests call loginAs first.
	 */
	private static AddressCreateOrEditActivity openCreateForm() {
		AddressManagerActivity manager = Robolectric.buildActivity(AddressManagerActivity.class).setup().get();
		manager.findViewById(R.id.address_add_new).performClick();
		return ScreenTestSupport.startedActivity(AddressCreateOrEditActivity.class);
	}

	/** Logs in as the store's user 10001 with all the store's regions and opens the form of the address in row 1. */
	private AddressCreateOrEditActivity openEditForm() throws Exception {
		ScreenTestSupport.loginAs(mServer, "10001");
		RegionDataManager.cacheData(new JSONObject().put("list", mServer.store().getJSONObject("regions")).toString());
		AddressManagerActivity manager = Robolectric.buildActivity(AddressManagerActivity.class).setup().get();
		ListView list = ((DuduPullToRefreshListView) manager.findViewById(R.id.address_pull_refresh_list_view))
				.getRefreshableView();
		// Row 1 can only be tapped once both rows have arrived.
		ScreenTestSupport.waitFor("the addresses", () -> list.getAdapter().getCount() == 2);
		ScreenTestSupport.clickRow(list, 1);
		return ScreenTestSupport.startedActivity(AddressCreateOrEditActivity.class);
	}

	/** Taps the form's region field and gives the picker it shows. */
	private static RegionPicker openPicker(Activity form) {
		form.findViewById(R.id.address_city).performClick();
		idle(400);
		return ScreenTestSupport.findByClass(form.findViewById(R.id.address_root), RegionPicker.class);
	}

	/** Lets the block request that picking a region starts show its loading view, then waits for its end. */
	private static void waitForBlocks(BaseActivity form) {
		// Runs what the pick posted so that the loading view is shown; without it the wait could
		// see no loading view at once and return before the request began.
		idle(0);
		ScreenTestSupport.waitFor("the blocks", () -> !form.isShowingLoadingView());
	}

	private static void idle(long millis) {
		// Moves the main looper's clock on by millis and runs what falls due; idle(0) runs only
		// what is due now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * The first view in the title bar's menu area is taken as the save button.
	 */
	private static void save(Activity activity) {
		((ViewGroup) activity.findViewById(R.id.titlebar_menu_zones)).getChildAt(0).performClick();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Gives the ids in adapter order, so a comparison checks order as well as content.
	 */
	private static List<String> ids(ListView list) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ids.add(((AddressBean) list.getAdapter().getItem(i)).getId());
		}
		return ids;
	}

	private static List<String> blockNames(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((BlockBean) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	private static List<String> names(WheelView wheel) {
		List<String> names = new ArrayList<String>();
		SpinnerAdapter adapter = wheel.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(((RegionBean) adapter.getItem(i)).getName());
		}
		return names;
	}

	private static void select(WheelView wheel, String name) {
		// A missing name fails the test here instead of selecting index -1.
		int index = names(wheel).indexOf(name);
		if (index < 0) {
			fail(name + " not on the wheel");
		}
		wheel.setSelection(index);
		// The wait lets the change reach the dependent wheels before the caller reads them.
		idle(200);
	}
}
