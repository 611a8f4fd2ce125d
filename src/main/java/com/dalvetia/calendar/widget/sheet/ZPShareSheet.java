/*
 * Shows a grid of six share targets and sends the sheet's title, text, link and image to the one
 * the user picks. onCreate binds imageTextBgs to the grid. onItemClick maps the tapped position to
 * a share method and then dismisses the sheet, while the cancel button only dismisses it. Each
 * share method creates its own SDK client or intent on every call and falls back to defaults or
 * plain text when the link, title or image is missing. The only shared state is the fields set by
 * the constructors.
 */
package com.dalvetia.calendar.widget.sheet;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.adapter.dedicated.drawer.ShareAdapter;
import com.dalvetia.calendar.bean.item.ImageTextBg;
import com.dalvetia.calendar.utils.GraphicUtil;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

/**
 * 分享
 */
public class ZPShareSheet extends ZPAbstractActionSheet implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Fallbacks for the QQ and QZone paths. The title falls back when it is null or empty, but the
     * link and icon fall back only when they are null.
     */
    private static final String TITLE_DEFAULT = "分享";
    private static final String URL_DEFAULT = "http://a.app.qq.com/o/simple.jsp?pkgname=com.dalvetia.calendar";
    private static final String ICON_DEFAULT = "http://www.sample-studio.example/img/app_icon.png";

    /**
     * Kept alongside the Context because the QQ, QZone, Weibo and SMS paths need an Activity to
     * launch from.
     */
    private Activity activity;
    /**
     * Order matters: onItemClick maps grid positions 0 to 5 to WeChat friend, Moments, QQ, QZone,
     * Weibo and SMS, in this order.
     */
    private ImageTextBg[] imageTextBgs = new ImageTextBg[]{
            new ImageTextBg(R.mipmap.icon_share_wechat, R.string.wechat_friend, R.drawable.icon_tool1_bg),
            new ImageTextBg(R.mipmap.icon_share_moments, R.string.moments, R.drawable.icon_tool2_bg),
            new ImageTextBg(R.mipmap.icon_share_qq, R.string.qq_friend, R.drawable.icon_tool3_bg),
            new ImageTextBg(R.mipmap.icon_share_qzone, R.string.qzone, R.drawable.icon_tool4_bg),
            new ImageTextBg(R.mipmap.icon_share_sina, R.string.sina, R.drawable.icon_tool5_bg),
            new ImageTextBg(R.mipmap.icon_share_message, R.string.message, R.drawable.icon_tool6_bg)
    };

    private String title;                   ///< 标题
    private String text;                    ///< 文字内容
    private String url;                     ///< 链接
    private String iconUrl;                 ///< 网络图标
    /**
     * Used as the WeChat thumbnail and the Weibo image; QQ and QZone send iconUrl instead.
     */
    private Bitmap bitmap;

    /**
     * @param activity The spawning activity.
     */
    public ZPShareSheet(Activity activity, String title, String text) {
        super(activity);
        this.activity = activity;
        this.title = title;
        this.text = text;
    }

    /**
     * Link, icon and bitmap may be null. The three-argument constructor leaves them null, so each
     * share method takes its no-link or default branch.
     */
    public ZPShareSheet(Activity activity, String title, String text, String url, String iconUrl, Bitmap bitmap) {
        this(activity, title, text);
        this.url = url;
        this.iconUrl = iconUrl;
        this.bitmap = bitmap;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        setContentView(R.layout.sheet_share_layout);

        View contentView = getContentView();
        GridView grid = (GridView) contentView.findViewById(R.id.sheet_share_grid);
        Button button = (Button) contentView.findViewById(R.id.sheet_cancel_button);

        ShareAdapter adapter = new ShareAdapter(this.getContext(), imageTextBgs);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        button.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is the index into imageTextBgs, so a new entry there also needs a case here.
        switch (position) {
            case 0: //微信
                shareToWx(SendMessageToWX.Req.WXSceneSession, this.text, this.url, this.bitmap);
                break;

            case 1: //朋友圈
                shareToWx(SendMessageToWX.Req.WXSceneTimeline, this.text, this.url, this.bitmap);
                break;

            case 2: //QQ
                shareToQQ(this.title, this.text, this.url, this.iconUrl);
                break;

            case 3: //QZone
                shareToQzone(this.title, this.text, this.url, this.iconUrl);
                break;

            case 4: //新浪
                shareToSina(this.text, this.url, this.bitmap);
                break;

            case 5: //信息
                shareToMessage(this.text, this.url);
                break;
        }
        // The sheet closes right after the share call returns, even when the target shows a toast
        // and sends nothing.
        dismiss();
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    /**
     * 分享到微信好友和朋友圈
     *
     * @param scene    0: 好友 1: 朋友圈
     * @param text     文字
     * @param url      链接
     * @param thumb    缩略图
     */
    private void shareToWx(int scene, String text, String url, Bitmap thumb) {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        IWXAPI api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID", true);
        // 将应用的appId注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");
        // When WeChat is not installed, the toast is the only feedback and no request is built.
        if (!api.isWXAppInstalled()) {
            // 没有安装微信
            Toast.makeText(getContext(), R.string.not_install_wechat, Toast.LENGTH_LONG).show();
            return;
        }
        // 初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        // A null or empty link sends plain text; otherwise a web page card is sent.
        if (url != null && url.length() > 0) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            msg.mediaObject = webpage;
            // The timeline only gets a title. Friends also get the text as description.
            if (scene == SendMessageToWX.Req.WXSceneTimeline) //朋友圈
                msg.title = text;
            else { //好友
                msg.title = text;
                msg.description = text;
            }
            if (thumb != null) {
                // The thumbnail goes through GraphicUtil.fitBitmap with 200 before it is attached,
                // rather than being passed as given.
                Bitmap bmp = GraphicUtil.fitBitmap(thumb, 200);
                msg.setThumbImage(bmp);
            }
        }
        else { //没有链接，发送文字
            WXTextObject textObj = new WXTextObject();
            textObj.text = text;
            msg.mediaObject = textObj;
            msg.description = text;
        }
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id that tells requests apart.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = scene;
        // 调用api接口发送数据到微信
        api.sendReq(req);
    }

    /**
     * 分享到QQ好友
     *
     * @param title    标题
     * @param summary  摘要
     * @param url      链接
     * @param iconUrl  网络图标
     */
    private void shareToQQ(String title, String summary, String url, String iconUrl) {
        Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity.getApplicationContext());
        Bundle params = new Bundle();
        // An empty link or icon string is sent as it is, because only null triggers the defaults
        // below.
        params.putInt("req_type", 1);
        if (title != null && title.length() > 0)
            params.putString("title", title);
        else
            params.putString("title", TITLE_DEFAULT);
        params.putString("summary", summary);
        if (url != null)
            params.putString("targetUrl", url);
        else
            params.putString("targetUrl", URL_DEFAULT);

        if (iconUrl != null)
            params.putString("imageUrl", iconUrl);
        else
            params.putString("imageUrl", ICON_DEFAULT);

        // No result listener is passed, so the outcome of the share is not reported back.
        mTencent.shareToQQ(activity, params, null);
    }

    /**
     * 分享到QZone
     *
     * @param title    标题
     * @param summary  摘要
     * @param url      链接
     * @param iconUrl  网络图标
     */
    private void shareToQzone(String title, String summary, String url, String iconUrl) {
        Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity.getApplicationContext());
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        if (title != null && title.length() > 0)
            params.putString("title", title);
        else
            params.putString("title", TITLE_DEFAULT);

        params.putString("summary", summary);
        if (url != null)
            params.putString("targetUrl", url);
        else
            params.putString("targetUrl", URL_DEFAULT);

        // QZone takes image URLs as a list, which here always holds exactly one entry.
        ArrayList<String> urls = new ArrayList<String>();
        if (iconUrl != null)
            urls.add(iconUrl);
        else
            urls.add(ICON_DEFAULT);

        params.putStringArrayList("imageUrl", urls);
        mTencent.shareToQzone(activity, params, null);
    }

    /**
     * 分享到新浪微博
     */
    private void shareToSina(String text, String url, Bitmap bitmap) {
        // 1. 创建微博分享接口实例
        IWeiboShareAPI mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(getContext(), "YOUR_WEIBO_APP_KEY", true);
        // 2. 注册第三方应用到微博客户端中
        mWeiboShareAPI.registerApp();
        // 3. 创建微博分享消息对象WeiboMultiMessage
        WeiboMultiMessage message = new WeiboMultiMessage();

        // With a link, the text, the link and a trailing mention line are joined by newlines. The
        // image object is attached even when bitmap is null, in which case it carries no data.
        if (url != null && url.length() > 0) {
            // 4. 初始化微博的分享消息Text
            TextObject textObject = new TextObject();
            textObject.identify = Utility.generateGUID();
            textObject.text = text + "\n" + url + "\n@SampleStudio";
            message.textObject = textObject;
            // 5. 初始化微博的分享消息Image
            ImageObject imageObject = new ImageObject();
            imageObject.identify = Utility.generateGUID();
            if (bitmap != null)
                imageObject.imageData = GraphicUtil.BitmapToBytes(bitmap);
            message.imageObject = imageObject;
        }
        else {
            // Without a link, only the text and the mention line are sent, with no image and no
            // identify value.
            TextObject textObject = new TextObject();
            textObject.text = text + "\n@SampleStudio";
            message.textObject = textObject;
        }
        // 6. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = message;
        // 7. 发送请求消息到微博，唤起微博分享界面
        mWeiboShareAPI.sendRequest(activity, request);
    }

    /**
     * 分享到信息
     */
    private void shareToMessage(String text, String url) {
        // The SMS composer is opened through the mms-sms type with the sms_body extra. Any
        // non-null link is appended after a space, so an empty link leaves a trailing space.
        Intent message = new Intent(Intent.ACTION_VIEW);
        if (url != null)
            text += " " + url;
        message.putExtra("sms_body", text);
        message.setType("vnd.android-dir/mms-sms");
        activity.startActivity(message);
    }

}
