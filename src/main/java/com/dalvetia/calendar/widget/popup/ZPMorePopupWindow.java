/*
 * Shows a popup list of three actions, each an icon with a title, and reports the tapped row to an
 * optional listener before closing. It also offers a static helper that saves a web page to WeChat
 * favorites. The setup mirrors the mood popup, but the callback receives the zero-based position
 * rather than a shifted id. favoriteToWx does not touch the popup and can be called on its own.
 */
package com.dalvetia.calendar.widget.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.utils.GraphicUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZPMorePopupWindow extends PopupWindow implements AdapterView.OnItemClickListener {

    /**
     * Parallel arrays indexed by list position. Adding an action means adding to both arrays at
     * the same index.
     */
    private static final int[] IMGS = {R.mipmap.icon_actionbar_pop_share, R.mipmap.icon_actionbar_pop_collection, R.mipmap.icon_actionbar_pop_collection_to_wechat};
    private static final int[] TITLES = {R.string.share, R.string.collection, R.string.collection_to_wechat};

    private OnMoreSelectedListener listener;

    public ZPMorePopupWindow(Context context) {
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable());

        View view = View.inflate(context, R.layout.popup_more_layout, null);
        ListView moreList = (ListView) view.findViewById(R.id.popup_more_list);
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < IMGS.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("img", IMGS[i]);
            map.put("title", context.getString(TITLES[i]));
            items.add(map);
        }
        SimpleAdapter adapter = new SimpleAdapter(context, items, R.layout.item_pop_more, new String[]{"img", "title"}, new int[]{R.id.item_pop_more_image, R.id.item_pop_more_title});
        moreList.setAdapter(adapter);
        moreList.setOnItemClickListener(this);
        setContentView(view);
    }

    public void setOnMoreSelectedListener(OnMoreSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is passed unchanged, so the first row, share, arrives as 0. The popup
        // closes after every tap.
        if (listener != null) listener.onSelected(this, position, IMGS[position], TITLES[position]);
        dismiss();
    }

    public interface OnMoreSelectedListener {
        public void onSelected(ZPMorePopupWindow window, int position, int img, int title);
    }

    /**
     * 将文章信息收藏到微信
     *
     * @param title 文章标题
     * @param url 文章地址
     * @param thumb 文章配图
     */
    public static void favoriteToWx(Context context, String title, String url,
                                    Bitmap thumb) {
        String appId = "YOUR_WECHAT_APP_ID"; // 填应用AppId
        // A new API object is created and registered with the app id on every call, before
        // anything is checked or sent.
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId, true);
        api.registerApp(appId);
        // If WeChat is not installed, the user sees a long toast and no request is built.
        if (!api.isWXAppInstalled()) {
            // 提醒用户没有安装微信
            Toast.makeText(context, R.string.not_install_wechat, Toast.LENGTH_LONG).show();
            return;
        }
        // The message wraps a web page object pointing at url, with title as its heading.
        WXMediaMessage msg = new WXMediaMessage();
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        msg.mediaObject = webpage;
        msg.title = title;

        // The thumbnail is optional. When given, it passes through GraphicUtil.fitBitmap with 200
        // before being attached.
        if (thumb != null) {
            msg.setThumbImage(GraphicUtil.fitBitmap(thumb, 200));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds is the transaction tag that identifies this request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // The favorite scene tells WeChat to save the page to the user's favorites instead of
        // sending it to a chat.
        req.scene = SendMessageToWX.Req.WXSceneFavorite;
        api.sendReq(req);
    }
}
