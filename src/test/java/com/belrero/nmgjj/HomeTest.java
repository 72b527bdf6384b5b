/*
 * Robolectric tests drive the main screen's home and road-map tabs: the licence and car cards, the
 * banner and featured articles, the service guide, outlet lists and their map, the weather picker
 * and forecast, placeholder tiles, and the location marker. Before each test, fine location is
 * granted, touch mode is set, and a GPS fix at LAT/LON is simulated. mainController builds
 * MainActivity and advances the main looper two seconds so loads and delayed posts finish. page
 * finds a fragment's root view by type. markers reads map markers through reflection because the
 * map draws nothing here. Tests check next-started intents and their extras, shown texts, and
 * stored state.
 */
package com.belrero.nmgjj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.interfaces.IGlOverlayLayer;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.belrero.nmgjj.common.Constants;
import com.belrero.nmgjj.common.NmgJJApplication;
import com.belrero.nmgjj.model.MapPointMDL;
import com.belrero.nmgjj.fragment.LukuangFragment;
import com.belrero.nmgjj.fragment.MainFragment;
import com.belrero.nmgjj.util.WeatherAreaUtil;
import com.belrero.nmgjj.webserver.ManagementBusinessWS;
import com.belrero.widget.pulltorefresh.PullToRefreshListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/** The 主页 tab: cards (J22), banner and featured articles (J44), guide (J47), outlets (J48), weather (J49, J50),
 * placeholder tiles (J55); and the 路况 tab (J51). */
public class HomeTest extends AppTestBase {

    /**
     * The fix every test starts from. The nearest-first outlet order and the intent extras checked
     * below depend on this point.
     */
    private static final double LAT = 40.8426, LON = 111.7492;

    @Before
    public void freshDevice() throws Exception {
        // Granted up front so location code runs without a permission prompt.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Touch mode matches a phone being tapped: in touch mode, a click on a view that is
        // focusable in touch mode only takes focus.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        moveTo(LAT, LON);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void moveTo(double lat, double lon) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lon);
        here.setTime(System.currentTimeMillis());
        // Delivers the fix through the shadowed LocationManager to any listeners already
        // registered.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    private static ActivityController<MainActivity> mainController() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class)).setup();
        // Two seconds of looper time let setup's async loads and timed posts run before
        // assertions.
        idle(2);
        return c;
    }

    private static MainActivity startMain() {
        return mainController().get();
    }

    private static void idle(int seconds) {
        // settle first, then the main looper clock moves forward, running every delayed task due
        // within that span.
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static View page(MainActivity main, Class<? extends Fragment> cls) {
        // Returns the view of the first added fragment of that type, or null if none is added.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f.getView();
            }
        }
        return null;
    }

    private static View tap(View root, int id) {
        root.findViewById(id).performClick();
        settle();
        return root;
    }

    private static String started(android.app.Activity from) {
        return nextStarted(from).getComponent().getClassName();
    }

    private static void pickInDialog(String item) {
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_list);
        for (int i = 0; i < list.getCount(); i++) {
            if (item.equals(list.getAdapter().getItem(i).toString())) {
                // A null view is passed, so this only works for item listeners that use the
                // position rather than the view.
                list.performItemClick(null, i, i);
                settle();
                return;
            }
        }
        // Reached only when no item's toString equals the entry.
        throw new AssertionError(item + " not offered");
    }

    /** The markers the map holds: it draws nothing here, so its own on-screen list stays empty. */
    private static List<LatLng> markers(AMap map) throws Exception {
        List<LatLng> out = new ArrayList<>();
        // This relies on private field names of the map library: mapDelegate on AMap, then fields
        // typed as overlay layers on the delegate.
        Field d = AMap.class.getDeclaredField("mapDelegate");
        d.setAccessible(true);
        Object delegate = d.get(map);
        for (Field f : delegate.getClass().getDeclaredFields()) {
            if (!IGlOverlayLayer.class.isAssignableFrom(f.getType())) {
                continue;
            }
            f.setAccessible(true);
            Object layer = f.get(delegate);
            for (Field g : layer.getClass().getDeclaredFields()) {
                g.setAccessible(true);
                Object v = g.get(layer);
                // Every field of each layer is scanned: map values and collection elements are
                // checked, and other values or nulls add nothing.
                Collection<?> items = v instanceof Map ? ((Map<?, ?>) v).values() : v instanceof Collection ? (Collection<?>) v : new ArrayList<>();
                for (Object o : items) {
                    // Some holders store pairs, so the marker is taken from the first element.
                    Object m = o instanceof Pair ? ((Pair<?, ?>) o).first : o;
                    // Hidden markers are skipped, so only markers shown to the user count.
                    if (m instanceof Marker && ((Marker) m).isVisible()) {
                        out.add(((Marker) m).getPosition());
                    }
                }
            }
        }
        return out;
    }

    /** Scrolls the list to its end and drags a finger on up, from near its bottom to near its top. */
    private static void pullUp(PullToRefreshListView view) {
        // Twenty scrolls of 400 pixels reach the end of any list in these tests before the drag
        // starts.
        for (int i = 0; i < 20; i++) {
            view.getRefreshableView().scrollListBy(400);
        }
        idle(1);
        long t = android.os.SystemClock.uptimeMillis();
        // On a view 1000 pixels high, the finger goes down at y=900 and each of the ten moves
        // rises 80 pixels, so the last move and the release are at y=100, an upward drag of 80% of
        // the height.
        float x = view.getWidth() / 2f, y = view.getHeight() * 0.9f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * view.getHeight() * 0.08f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - view.getHeight() * 0.8f, 0));
        // settle runs any load-more request the drag started.
        settle();
    }

    @Test
    public void cardsWhenLoggedOutAndWithNothingBound() {
        ActivityController<MainActivity> c = mainController();
        MainActivity main = c.get();
        ViewPager cards = (ViewPager) page(main, MainFragment.class).findViewById(R.id.vp_card);
        // Logged out, a single card is shown, and tapping it asks for login.
        assertEquals(1, cards.getAdapter().getCount());
        cards.getChildAt(0).performClick();
        assertEquals(UserLoginActivity.class.getName(), started(main));

        ManagementBusinessWS ws = new ManagementBusinessWS(app());
        // Car and licence are unbound on the server before login, so the cards become prompts to
        // bind each.
        ws.cancelBindCarInfo("1", "1");
        ws.cancelBindDrivingLicenceInfo("1", "1");
        loginMember();
        c.pause().resume();
        idle(1);
        // Resuming the paused activity rebuilds the cards for the logged-in member, giving one
        // prompt per missing item.
        assertEquals(2, cards.getAdapter().getCount());
        cards.getChildAt(1).performClick();
        assertEquals(AddCarActivity.class.getName(), started(main));
        cards.getChildAt(0).performClick();
        AddDrivingLicenceActivity bind = start(AddDrivingLicenceActivity.class, nextStarted(main));
        // Binding with the member's own id and first-issue date completes the licence, and the
        // form closes.
        type(bind, R.id.et_licence_num, MEMBER_IDCARD);
        type(bind, R.id.et_first_time, "2008-06-18");
        click(bind, R.id.btn_bang_licence);
        assertTrue(bind.isFinishing());
        // Back home: the licence card has only its number, so the card fetches the rest.
        c.pause().resume();
        idle(1);
        // allText joins the card's texts with "|". The number is shown masked, and the date,
        // points and class come from the fetch.
        assertEquals("1501**********0012|2030-06-18|有效期|3分|记分|C1|准驾车型|", allText(cards.getChildAt(0)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text metrics
    public void cardsOfLicenceAndCarWithTotals() {
        loginMember();
        MainActivity main = startMain();
        // Waits up to fifty seconds of looper time for the first car's details; the car card's
        // totals appear only after that fetch.
        for (int i = 0; i < 50 && !NmgJJApplication.getUserInfo().getCarInfoResultList().get(0).isFetched(); i++) {
            idle(1);
        }
        ViewPager cards = (ViewPager) page(main, MainFragment.class).findViewById(R.id.vp_card);
        assertEquals(2, cards.getAdapter().getCount());
        View licence = cards.getChildAt(0), car = cards.getChildAt(1);
        assertEquals("1501**********0012|2030-06-18|有效期|3分|记分|C1|准驾车型|", allText(licence));
        assertEquals("蒙A12345|3笔|未处理|6分|总记分|¥400|总罚款|", allText(car));
        TextView label = (TextView) licence.findViewById(R.id.tv_title_1);
        int bottom = label.getHeight();
        // Adds each ancestor's top up to the card, giving the label's bottom in card coordinates.
        for (View v = label; v != licence; v = (View) v.getParent()) {
            bottom += v.getTop();
        }
        // The label must be at least one line tall and end inside the card, so no text is clipped.
        assertTrue("the labels show whole", label.getHeight() >= label.getLineHeight() && bottom <= licence.getHeight());
        licence.performClick();
        Intent detail = nextStarted(main);
        assertEquals(MainDrivingLicenceActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the member's id number and phone as extras.
        assertEquals(MEMBER_IDCARD, detail.getStringExtra("jszh"));
        assertEquals(MEMBER_PHONE, detail.getStringExtra("sjhm"));
        car.performClick();
        assertEquals(MyCarActivity.class.getName(), started(main));
    }

    @Test
    public void licenceWithoutEffectiveTimeIsFetchedOnce() {
        ManagementBusinessWS ws = new ManagementBusinessWS(app());
        ws.cancelBindDrivingLicenceInfo("1", "1");
        // The licence is rebound with a null effective time, the case that makes the card fetch
        // the rest.
        ws.bindDrivingLicence("1", "150102200205050018", "2024-05-05", null);
        loginMember();
        // Requests are counted, and dropped past 100 so that a loop of them ends.
        final int[] tasks = {0};
        // Each AsyncTask runs at once on the calling thread and is counted; from the hundredth on,
        // tasks are dropped.
        ShadowPausedAsyncTask.overrideExecutor(command -> {
            if (++tasks[0] < 100) {
                command.run();
            }
        });
        ViewPager cards = (ViewPager) page(startMain(), MainFragment.class).findViewById(R.id.vp_card);
        // Fewer than twenty requests shows the card fetched once rather than re-requesting in a
        // loop.
        assertTrue(tasks[0] + " requests", tasks[0] < 20);
        // The effective-time field stays empty and points read 0 when the fetch returns none.
        assertEquals("1501**********0018||有效期|0分|记分|C1|准驾车型|", allText(cards.getChildAt(0)));
    }

    @Test
    public void bannerAndFeaturedArticles() {
        MainActivity main = startMain();
        View home = page(main, MainFragment.class);
        ViewPager banner = (ViewPager) home.findViewById(R.id.vp_pic);
        assertEquals(2, banner.getAdapter().getCount());
        // At most three swipes bring the banner to its second page, whose title is checked below.
        for (int i = 0; i < 3 && banner.getCurrentItem() != 1; i++) {
            swipeLeft(banner);
        }
        assertEquals("文明交通，从我做起", ((TextView) home.findViewById(R.id.tv_title)).getText().toString());
        // Only pages with a click listener are tapped, which opens the article in a web view.
        for (int i = 0; i < banner.getChildCount(); i++) {
            if (banner.getChildAt(i).hasOnClickListeners()) {
                banner.getChildAt(i).performClick();
            }
        }
        Intent web = nextStarted(main);
        assertEquals(server.baseUrl() + "article/117", web.getStringExtra("url"));
        assertEquals("精品文章", web.getStringExtra("title"));
        WebViewActivity page = start(WebViewActivity.class, web);
        // The web screen loads exactly the URL it was given.
        assertEquals(server.baseUrl() + "article/117", shadowOf((android.webkit.WebView) page.findViewById(R.id.webtrafficnews)).getLastLoadedUrl());

        ListView featured = (ListView) home.findViewById(R.id.lv_doc);
        assertEquals(2, featured.getCount());
        assertTrue(allText(featured).contains("草原自驾游出行提示"));
        // The first featured row opens article 120.
        featured.performItemClick(featured.getChildAt(0), 0, 0);
        assertEquals(server.baseUrl() + "article/120", nextStarted(main).getStringExtra("url"));
        tap(home, R.id.tv_all_doc);
        DocListActivity all = start(DocListActivity.class, nextStarted(main));
        assertEquals("精品文章", all.getTitle().toString());
        ListView rows = ((PullToRefreshListView) all.findViewById(R.id.pl_listview)).getRefreshableView();
        // The pull-to-refresh list adds two rows of its own, one before the items, so the item at
        // index k is at position k+1.
        assertEquals(2, rows.getAdapter().getCount() - 2);
        // Position 2 is the second article, 119.
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        Intent second = nextStarted(all);
        assertEquals(WebViewActivity.class.getName(), second.getComponent().getClassName());
        assertEquals(server.baseUrl() + "article/119", second.getStringExtra("url"));
    }

    @Test
    public void serviceGuideQuestionsAndCategories() {
        MainActivity main = startMain();
        tap(page(main, MainFragment.class), R.id.ll_bszn);
        BanshizhinanActivity guide = start(BanshizhinanActivity.class, nextStarted(main));
        ListView hot = (ListView) guide.findViewById(R.id.lv_rmwt);
        // Removing the separators leaves one hot question, so the list holds exactly one row.
        assertEquals("驾驶证记满12分怎么办？", allText(hot).replace("|", ""));
        hot.performItemClick(hot.getChildAt(0), 0, 0);
        Intent q = nextStarted(guide);
        assertEquals(DocDetailActivity.class.getName(), q.getComponent().getClassName());
        assertEquals("109", q.getStringExtra("docid"));
        assertEquals("热门问题", q.getStringExtra("title"));
        int[] tiles = {R.id.ll_type_jsz, R.id.ll_type_jdc, R.id.ll_type_wfcl, R.id.ll_type_jtsg, R.id.ll_type_jtzx};
        String[] cids = {"419", "418", "420", "427", "428"};
        String[] titles = {"驾驶证业务指南", "机动车业务指南", "违法处理业务指南", "交通事故类", "交通秩序类"};
        for (int i = 0; i < tiles.length; i++) {
            click(guide, tiles[i]);
            Intent list = nextStarted(guide);
            assertEquals(cids[i], list.getStringExtra("cid"));
            assertEquals(titles[i], list.getStringExtra("title"));
            // A default of true means this passes only if haspic is actually sent as false.
            assertFalse(list.getBooleanExtra("haspic", true));
        }
        // The list is started directly with the accident category to check that it loads that
        // category's documents.
        DocListActivity list = start(DocListActivity.class, new Intent(app(), DocListActivity.class)
                .putExtra("cid", "427").putExtra("title", "交通事故类").putExtra("haspic", false));
        assertTrue(allText(list.findViewById(R.id.pl_listview)).contains("发生轻微交通事故如何快处快赔"));
    }

    @Test
    public void outletsByTypeAndCityNearestFirstAndOnTheMap() throws Exception {
        MainActivity main = startMain();
        tap(page(main, MainFragment.class), R.id.ll_bsws);
        Intent open = nextStarted(main);
        // The outlet list is opened with the current fix as lat and lon extras.
        assertEquals(LAT, open.getDoubleExtra("lat", 0), 1e-6);
        assertEquals(LON, open.getDoubleExtra("lon", 0), 1e-6);
        BswdListActivity outlets = start(BswdListActivity.class, open);
        View list = outlets.findViewById(R.id.pl_listview);
        ListView rows = ((PullToRefreshListView) list).getRefreshableView();
        assertEquals(3, rows.getAdapter().getCount() - 2);
        String[] nearestFirst = {"新城区交警大队违法处理点", "呼和浩特市交管支队违法处理中心", "包头市交管支队违法处理中心"};
        for (int i = 0; i < 3; i++) {
            // Item i sits at position i+1 after the leading extra row. The order is by distance
            // from LAT/LON.
            assertEquals(nearestFirst[i], ((MapPointMDL) rows.getItemAtPosition(i + 1)).getName());
        }
        pullUp((PullToRefreshListView) list);
        // Pulling up past the end loads nothing more, so the count stays three.
        assertEquals(3, rows.getAdapter().getCount() - 2);

        outlets.getRightButton().performClick();
        pickInDialog("包头");
        // Picking a city in the right button's dialog narrows the list to that city's one outlet.
        assertEquals(1, rows.getAdapter().getCount() - 2);
        assertTrue(allText(list).contains("包头市交管支队违法处理中心"));
        // The type tabs replace the list with outlets of that type.
        click(outlets, R.id.tv_cljcz);
        assertTrue(allText(list).contains("呼和浩特市金桥机动车检测站"));
        click(outlets, R.id.tv_bxlpd);
        assertTrue(allText(list).contains("人保财险呼和浩特理赔服务点"));

        // Position 1 is the first outlet of the current type, which opens its map page.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        BswdActivity map = start(BswdActivity.class, nextStarted(outlets));
        assertEquals("人保财险呼和浩特理赔服务点", text(map, R.id.tv_name));
        assertEquals("95518", text(map, R.id.tv_phone));
        List<LatLng> marks = markers(((MapView) map.findViewById(R.id.mv_map)).getMap());
        // The map page holds a single visible marker, placed at the outlet's coordinates.
        assertEquals(1, marks.size());
        assertEquals(40.8150, marks.get(0).latitude, 1e-6);
        assertEquals(111.6512, marks.get(0).longitude, 1e-6);
        // The outlet list stays usable after the map page was opened from it; this tab's second
        // item is at position 2.
        click(outlets, R.id.tv_jx);
        assertEquals("呼和浩特市通达驾校报名点", ((MapPointMDL) rows.getItemAtPosition(2)).getName());
    }

    @Test
    public void weatherCityAndDistrictPicker() {
        MainActivity main = startMain();
        View home = page(main, MainFragment.class);
        assertEquals("呼和浩特", ((TextView) home.findViewById(R.id.tv_location)).getText().toString());
        tap(home, R.id.tv_location);
        // Picking a city opens a second dialog for its districts.
        pickInDialog("包头市");
        assertEquals("请选择区", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
        pickInDialog("昆都仑区");
        assertEquals("昆都仑区", ((TextView) home.findViewById(R.id.tv_location)).getText().toString());
        // The chosen district is stored through WeatherAreaUtil as well as shown.
        assertEquals("昆都仑区", WeatherAreaUtil.getInstance(app()).getArea());
    }

    @Test
    public void weatherForecastOfTheChosenArea() {
        MainActivity main = startMain();
        tap(page(main, MainFragment.class), R.id.iv_weather);
        Intent open = nextStarted(main);
        WeatherActivity weather = start(WeatherActivity.class, open);
        assertEquals("呼和浩特", text(weather, R.id.tv_area));
        assertEquals("6℃", text(weather, R.id.tv_temp));
        assertEquals("晴", text(weather, R.id.tv_weather));
        assertEquals("12℃", text(weather, R.id.tv_higtem));
        assertEquals("-2℃", text(weather, R.id.tv_lowtem));
        assertEquals("空气质量：优", text(weather, R.id.tv_msg));
        assertEquals("48", text(weather, R.id.tv_pm));
        // The second day's low is read from the forecast too, not just today.
        assertEquals("-7℃", text(weather, R.id.tv_day2_lowtem));
        assertEquals("较冷", text(weather, R.id.tv_tipt_chuanyi));
        assertEquals("较易发", text(weather, R.id.tv_tipt_ganmao));
        assertEquals("中等", text(weather, R.id.tv_tipt_ziwaixian));

        // With the server unreachable, reopening the forecast shows no toast, so a failed load
        // stays silent.
        Constants.SERVER_URL_RELEASE = "http://127.0.0.1:1/";
        start(WeatherActivity.class, open);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void roadMapTabMarksMyLocation() throws Exception {
        ActivityController<MainActivity> c = mainController();
        MainActivity main = c.get();
        click(main, R.id.ll_lukuang);
        // Switching tabs and idling lets the road map receive the fix.
        idle(2);
        AMap map = ((MapView) page(main, LukuangFragment.class).findViewById(R.id.mv_map)).getMap();
        List<LatLng> marks = markers(map);
        // One marker is placed at the current fix.
        assertEquals(1, marks.size());
        assertEquals(LAT, marks.get(0).latitude, 1e-6);
        moveTo(40.6574, 109.8404);
        idle(2);
        marks = markers(map);
        assertEquals(1, marks.size());
        // After the device moves, the single marker follows to the new longitude.
        assertEquals(109.8404, marks.get(0).longitude, 1e-6);
        // Leaving the app stops the road map's location updates and the banner's timer.
        c.pause().stop().destroy();
        moveTo(LAT, LON);
        idle(2);
        // java.util.Timer threads have default names starting "Timer-". Each must end within a
        // second once the activity is destroyed.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("Timer-")) {
                t.join(1000);
                assertFalse(t.isAlive());
            }
        }
    }

    @Test
    public void placeholderTilesSayComingSoon() {
        MainActivity main = startMain();
        // Both tiles only raise the coming-soon dialog, which is dismissed before the next tap.
        for (int id : new int[]{R.id.ll_lkfx, R.id.ll_cjgyw}) {
            tap(page(main, MainFragment.class), id);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("开发中，敬请期待", shadowOf(dialog).getMessage().toString());
            dialog.dismiss();
        }
        // Neither tile starts an activity.
        assertNull(nextStarted(main));
    }
}
