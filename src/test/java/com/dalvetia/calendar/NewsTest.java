/*
 * Exercises the news, jest, tool, web-browser and share screens: a task loads data into
 * MyApplication or a DAO, the inherited waitFor polls until it lands, then an activity is built
 * and its view tree is searched by text. texts collects every TextView's text depth-first, find
 * returns the first TextView with an exact text, firstList the first AdapterView, and lastWindow
 * the most recently added window from the shadow window manager, where share sheets and menus
 * appear. texts(Activity), clickItem and lastWindow idle the main looper first so posted UI work
 * has run.
 */
package com.dalvetia.calendar;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvetia.calendar.activity.JestDetailActivity;
import com.dalvetia.calendar.activity.NewsDetailActivity;
import com.dalvetia.calendar.activity.ToolActivity;
import com.dalvetia.calendar.activity.WebBrowserActivity;
import com.dalvetia.calendar.application.MyApplication;
import com.dalvetia.calendar.bean.response.News;
import com.dalvetia.calendar.dao.ToolDao;
import com.dalvetia.calendar.task.InitTask;
import com.dalvetia.calendar.task.JestTask;
import com.dalvetia.calendar.task.NewsTask;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsTest extends AppTest {

    @Test
    public void channelShowsFirstPageThenMoreAndOpensAnItem() throws Exception {
        MyApplication app = MyApplication.sharedApplication();
        NewsTask.initNews(app);
        // initNews works asynchronously; the screen needs both the channel map and the news map,
        // so both are awaited.
        waitFor(() -> app.getNewsChannelMap() != null && app.getNewsesMap() != null);
        final NewsDetailActivity activity = Robolectric.buildActivity(NewsDetailActivity.class,
                new Intent().putExtra("id", "0")).setup().get();
        assertTrue(texts(activity).contains("国内最新"));
        assertTrue(texts(activity).contains("多地迎来入冬以来最强降温"));
        // the list's end asks for page 2 of the channel (by its channelId), which adds its one item
        waitFor(() -> texts(activity).contains("冬至将至 各地习俗一览"));
        // Page 2 is appended rather than re-adding page 1: the first item still appears exactly
        // once.
        assertEquals(1, count(texts(activity), "多地迎来入冬以来最强降温"));

        // The TextView's parent is its row and the row's parent the ListView.
        ListView items = (ListView) find(activity.getContentView(), "多地迎来入冬以来最强降温").getParent().getParent();
        // Clicking child 0 opens that item in the browser; the extras carry the item's URL and the
        // channel name as title.
        items.performItemClick(items.getChildAt(0), 0, 0);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url_key").endsWith("/doc/problem-weather.html"));
        assertEquals("国内最新", web.getStringExtra("news_title_key"));

        waitFor(() -> !activity.hasMore());                 // page 3 came back empty: no page 4 is asked for
        // A refresh starts paging over, so hasMore is true again.
        activity.onRefresh(null);
        assertTrue(activity.hasMore());
    }

    @Test
    public void aChannelWithoutNewsOrNameLeavesTheOthers() throws Exception {
        // parseNewsChannel returns each channel id followed by a comma; org.json's lenient parser
        // accepts the unquoted keys and values.
        assertEquals("b,", NewsTask.parseNewsChannel(new JSONObject("{newsChannel: {channelList: [{channelId: b}]}}")));
        Map<String, List<News>> news = NewsTask.parseNews(new JSONObject("{news: {a: {pagebean: {contentlist: []}},"
                + " b: {pagebean: {contentlist: [{channelName: 科技焦点, title: 手机省电}]}}}}"));
        // Channel a has an empty content list and maps to an empty list rather than being dropped,
        // while b keeps its item.
        assertEquals(0, news.get("a").size());
        assertEquals("手机省电", news.get("b").get(0).getTitle());
    }

    @Test
    public void jestsPageAndShareOpensTheSheet() throws Exception {
        MyApplication app = MyApplication.sharedApplication();
        JestTask.initJest(app);
        // initJest is asynchronous; the activity is built only once the app holds the jest list.
        waitFor(() -> app.getJests() != null);
        final JestDetailActivity activity = Robolectric.buildActivity(JestDetailActivity.class).setup().get();
        assertTrue(texts(activity).contains("闹钟响了三遍，我终于起床了。一看日历，今天是周六。"));
        assertTrue(texts(activity).contains("年初在日历上写下“减肥十斤”，年底翻开一看，还差十五斤。"));
        ListView list = activity.findViewById(android.R.id.list);
        list.setSelection(4);                                        // scrolled to the end: more
        // The adapter is a HeaderViewListAdapter, so the wrapped adapter's count is the number of
        // loaded jests, 7 after the second page.
        waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 7);
        // Selecting 6, the new last row, asks for more again until hasMore turns false.
        list.setSelection(6);
        waitFor(() -> !activity.hasMore());

        activity.findViewById(R.id.item_main_share).performClick();
        // The share button opens its sheet in a new window, so the sheet is read from lastWindow,
        // not from the activity.
        View sheet = lastWindow(activity);
        assertTrue(texts(sheet).contains(activity.getString(R.string.message)));
    }

    @Test
    public void toolOpensItsPageWithItsScript() throws Exception {
        MyApplication app = MyApplication.sharedApplication();
        InitTask.init(app);
        // InitTask.init stores the tools asynchronously; the screen is built only after the tool
        // titled 查快递 is in the DAO.
        waitFor(() -> new ToolDao(app).selectTool("查快递") != null);
        ToolActivity activity = Robolectric.buildActivity(ToolActivity.class).setup().get();
        AdapterView<?> grid = activity.findViewById(R.id.tool_grid);
        // Grid child 0 is that tool; its click starts the browser with title, URL and a
        // javascript: script as extras.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals("查快递", web.getStringExtra("title_key"));
        assertEquals("http://m.kuaidi100.com/", web.getStringExtra("url_key"));
        assertTrue(web.getStringExtra("js_key").startsWith("javascript:"));
    }

    @Test
    public void browserShowsTitleLoadsUrlThenRunsScript() {
        WebBrowserActivity activity = Robolectric.buildActivity(WebBrowserActivity.class, new Intent()
                .putExtra("title_key", "查快递").putExtra("url_key", "http://example.test/a")
                .putExtra("js_key", "javascript:hide()")).setup().get();
        assertTrue(texts(activity).contains("查快递"));
        WebView webView = activity.findViewById(R.id.webbrowser_webview);
        // The URL is loaded during setup; the script is loaded only when onPageFinished is called,
        // after which it is the last loaded URL.
        assertEquals("http://example.test/a", shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://example.test/a");
        assertEquals("javascript:hide()", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void newsShareBySmsStartsTheSmsIntentWithTextAndLink() {
        // title_res_key gives the title as a string resource, news_key marks the page as news, and
        // news_text_key is the text shared with the link.
        WebBrowserActivity activity = Robolectric.buildActivity(WebBrowserActivity.class, new Intent()
                .putExtra("title_res_key", R.string.detail).putExtra("url_key", "http://example.test/n")
                .putExtra("news_key", true).putExtra("news_text_key", "新闻标题")).setup().get();
        activity.getZPActionBar().getRightImageButton().performClick();
        // clickItem idles the looper so the menu window is laid out before its item 0, share, is
        // clicked.
        clickItem(lastWindow(activity), 0);                           // more: share
        AdapterView<?> grid = lastWindow(activity).findViewById(R.id.sheet_share_grid);
        clickItem(grid, 0);                                           // WeChat: not installed here
        assertEquals(activity.getString(R.string.not_install_wechat), ShadowToast.getTextOfLatestToast());
        // The menu is opened again and share chosen, then grid item 5 sends by SMS.
        activity.getZPActionBar().getRightImageButton().performClick();
        clickItem(lastWindow(activity), 0);
        clickItem(lastWindow(activity).findViewById(R.id.sheet_share_grid), 5);
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        // sms_body is the news text, a space, then the page URL.
        assertEquals("新闻标题 http://example.test/n", sms.getStringExtra("sms_body"));
    }

    private static void clickItem(View list, int position) {
        ShadowLooper.idleMainLooper();
        // Accepts an AdapterView or any view containing one; position is also used as a child
        // index, so the item must be a visible child.
        AdapterView<?> adapterView = list instanceof AdapterView ? (AdapterView<?>) list : firstList(list);
        adapterView.performItemClick(adapterView.getChildAt(position), position, position);
    }

    /**
     * Depth-first search; returns null when the tree holds no AdapterView.
     */
    private static AdapterView<?> firstList(View view) {
        if (view instanceof AdapterView) return (AdapterView<?>) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AdapterView<?> found = firstList(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static View lastWindow(Activity activity) {
        ShadowLooper.idleMainLooper();
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        // The last view in the shadow window manager is the most recently added window; with no
        // windows, get throws.
        return views.get(views.size() - 1);
    }

    private static List<String> texts(Activity activity) {
        ShadowLooper.idleMainLooper();
        return texts(activity.getWindow().getDecorView());
    }

    /**
     * Collects in depth-first preorder and keeps duplicates, which count relies on.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /**
     * Returns the first exact match in the same order, or null.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static int count(List<String> texts, String text) {
        int n = 0;
        for (String t : texts) if (t.equals(text)) n++;
        return n;
    }
}
