/*
 * Checks the article list, the article detail with its like, and the video/audio library against
 * the test server. The lists are driven as a user drives them: pull scrolls the inner ListView to
 * one end and then sends a synthetic drag, and rows counts entries without the header and footer
 * that the pull-to-refresh list adds. A failing network is simulated by pointing
 * Constants.SERVER_URL_RELEASE at CLOSED for one request and then restoring it. Touch mode is
 * switched on before each test because the pulls are made of touch events.
 */
package com.belrero.nmgjj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.belrero.nmgjj.common.Constants;
import com.belrero.widget.pulltorefresh.PullToRefreshListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Article lists (J45), article detail and like (J46), the video/audio library (J53). */
public class NewsTest extends AppTestBase {

    /**
     * A loopback address on port 1, used so that requests to the server fail.
     */
    private static final String CLOSED = "http://127.0.0.1:1/";

    @Before
    public void fingerOnScreen() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        // settle runs pending work first; advancing the clock a second then lets delayed refresh
        // steps complete.
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The rows of a pull-to-refresh list, its refresh header and load-more footer left out. */
    private static int rows(PullToRefreshListView list) {
        // The adapter also counts the header and the footer: 12 entries mean 10 rows.
        return list.getRefreshableView().getCount() - 2;
    }

    /** Scrolls to the end (or the top) of the list and pulls on, as a finger does. */
    private static void pull(PullToRefreshListView list, boolean up) {
        // up = true scrolls to the end and drags upward, loading more; false scrolls to the top
        // and drags down, refreshing. Twenty steps of 400 px are enough to reach either end.
        for (int i = 0; i < 20; i++) {
            list.getRefreshableView().scrollListBy(up ? 400 : -400);
        }
        idle();
        long t = android.os.SystemClock.uptimeMillis();
        // The drag starts at 90% of the height for up and moves by 8% per step. Worked: h = 1000
        // starts at 900, step −80, and after 10 moves ends at 100.
        float x = list.getWidth() / 2f, h = list.getHeight(), y = up ? h * 0.9f : h * 0.1f, step = (up ? -h : h) * 0.08f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + 10 * step, 0));
        idle();
    }

    private static Intent openRow(PullToRefreshListView list, int row, Activity from) {
        // Position row + 1 skips the refresh header.
        list.getRefreshableView().performItemClick(null, row + 1, row + 1);
        return nextStarted(from);
    }

    @Test
    public void articleListPagesByColumn() {
        // As the 发现 tab's "全部" opens it.
        DocListActivity screen = start(DocListActivity.class, new Intent(app(), DocListActivity.class)
                .putExtra("title", "交管资讯").putExtra("cid", "362"));
        PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.pl_listview);
        // The first page holds 10 rows; loading more adds the column's eleventh article, and a
        // refresh brings back only the first page.
        assertEquals(10, rows(list));
        pull(list, true);
        assertEquals(11, rows(list));
        assertTrue(allText(list).contains("锡林郭勒盟发布春季出行安全提示"));
        pull(list, false);
        assertEquals(10, rows(list));
        Intent detail = openRow(list, 0, screen);
        assertEquals(DocDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("101", detail.getStringExtra("docid"));
        // The list passes on its own title together with the article id.
        assertEquals("交管资讯", detail.getStringExtra("title"));
    }

    @Test
    public void articleListFailedPageIsAskedAgain() {
        DocListActivity screen = start(DocListActivity.class, new Intent(app(), DocListActivity.class)
                .putExtra("title", "交管资讯").putExtra("cid", "362"));
        PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.pl_listview);
        // The server URL is saved and restored around the failing load, which must leave 10 rows;
        // the next pull must ask for the same page again and get the eleventh row.
        String server = Constants.SERVER_URL_RELEASE;
        Constants.SERVER_URL_RELEASE = CLOSED;
        pull(list, true);
        assertEquals(10, rows(list));
        Constants.SERVER_URL_RELEASE = server;
        pull(list, true);
        assertEquals(11, rows(list));
    }

    @Test
    public void articleDetailAndLike() {
        Intent open = new Intent(app(), DocDetailActivity.class).putExtra("title", "交管资讯").putExtra("docid", "101");
        DocDetailActivity detail = start(DocDetailActivity.class, open);
        // The info line shows likes and reads as the server reports them.
        assertEquals("6 赞 · 129 阅读", text(detail, R.id.tv_doc_info));
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.wv_content)).getLastLoadDataWithBaseURL().data.contains("重点查处超员"));
        click(detail, R.id.rl_dianzan);
        // Liking while logged out starts the login screen instead.
        assertEquals(UserLoginActivity.class.getName(), nextStarted(detail).getComponent().getClassName());

        loginMember();
        click(detail, R.id.rl_dianzan);
        // The like adds one. Opening the article again counts one more read, and a second tap
        // takes the like back.
        assertEquals("7 赞 · 129 阅读", text(detail, R.id.tv_doc_info));
        detail = start(DocDetailActivity.class, open);
        assertEquals("7 赞 · 130 阅读", text(detail, R.id.tv_doc_info));
        click(detail, R.id.rl_dianzan);
        assertEquals("6 赞 · 130 阅读", text(detail, R.id.tv_doc_info));
    }

    @Test
    public void articleDetailThatFailsCloses() {
        // The server knows no article with this id, so the screen toasts and closes.
        DocDetailActivity detail = start(DocDetailActivity.class, new Intent(app(), DocDetailActivity.class).putExtra("docid", "999"));
        assertEquals("获取数据失败，请重试", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void videoAudioLibraryTabs() {
        // As the 发现 tab's video "全部" opens it.
        ALLVoiceActrivity library = start(ALLVoiceActrivity.class, new Intent(app(), ALLVoiceActrivity.class));
        // Tab 0 of the pager is the "all" list, with 4 entries.
        Fragment all = ((FragmentStatePagerAdapter) ((ViewPager) library.findViewById(R.id.vp_voice)).getAdapter()).getItem(0);
        assertEquals(4, rows((PullToRefreshListView) all.getView().findViewById(R.id.pl_listview)));
        click(library, R.id.rb_featrues);
        idle();
        PullToRefreshListView list = null;
        // After switching tabs, the tab's list is found among the manager's fragments by its type
        // argument, here "429".
        for (Fragment f : library.getSupportFragmentManager().getFragments()) {
            if (f != null && "429".equals(f.getArguments().getString("type"))) {
                list = (PullToRefreshListView) f.getView().findViewById(R.id.pl_listview);
            }
        }
        assertEquals(1, rows(list));
        assertTrue(allText(list).contains("专题：酒驾醉驾的危害"));
        pull(list, true);
        // The tab has one entry, so pulling for more adds nothing.
        assertEquals(1, rows(list));
        Intent detail = openRow(list, 0, library);
        assertEquals("114", detail.getStringExtra("docid"));
        // The library passes its own title to the detail screen.
        assertEquals("视频音频", detail.getStringExtra("title"));
    }
}
