/*
 * Drives the share board. Once init receives a non-null view, initViews casts it to
 * ShareBoardView, fills it with six platform entries and registers this helper as the item click
 * listener. A tap dismisses the board and maps the entry's name resource to a SHARE_MEDIA target
 * and a "not installed" toast. It then either copies the link or sends the UMWeb given to
 * setUMWebAndShareInfo through ShareAction, recording success events with CommunityUmengUtil. The
 * platform field keeps the chosen target until shareToWeChat, which receives WeChat result codes,
 * reads it to pick a channel and then clears it. setFromH5Share switches every recorded event name
 * to the H5 variant.
 */
package com.quarinor.communitynative.viewhelper;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.model.share.ShareInfo;
import com.quarinor.communitynative.model.share.SharePlatModule;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.CommunityUmengUtil;
import com.quarinor.communitynative.utils.PackageUtils;
import com.quarinor.communitynative.utils.QrcodeUtils;
import com.quarinor.communitynative.views.ShareBoardView;
import com.quarinor.communitynative.views.ShareUrlView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 分享对话框的帮助类，管理分享的一些逻辑
 */

public class ShareViewHelper extends BaseViewHelper implements AdapterView.OnItemClickListener {

    /**
     * Assigned only in initViews, so it stays null until init has received a non-null content
     * view.
     */
    private ShareBoardView mShareBoardView;
    /**
     * Taps reach onItemClick as positions in this list, so its order is the order the board shows.
     */
    private List<SharePlatModule> mPlatforms = new ArrayList<>();
    /**
     * Media handed to ShareAction. While it is null, every SDK platform tap ends in the share_fail
     * toast.
     */
    private UMWeb web;
    private Context mContext;
    private OnShareItemClickListener mOnShareItemClickListener;
    // 点击复制链接时是否展示分享链接视图
    private boolean showShareUrlView = false;
    private ShareUrlView shareUrlView;
    /**
     * Supplies the full url and the short url used by the copy-link entry.
     */
    private ShareInfo shareInfo;
    private boolean mIsFromH5Share = false;//到判断是否来源于H5页面的分享

    /**
     * 当前选择的分享平台
     */
    private SHARE_MEDIA platform = null;

    /**
     * the constrcutor of ShareViewHelper
     *
     * @param context contex
     */
    public ShareViewHelper(Context context) {
        // ShareAction casts this context to Activity, so any SDK share needs an Activity here or
        // the cast throws.
        this.mContext = context;
    }

    @Override
    protected void initViews() {
        // The content view must be a ShareBoardView, or this cast throws.
        mShareBoardView = (ShareBoardView) contentView;
        initSharePlatforms();
    }

    /**
     * init share platforms data
     */
    private void initSharePlatforms() {
        // onItemClick matches entries by these name resources, not by index, so reordering the
        // adds does not break the mapping.
        mPlatforms.add(new SharePlatModule(R.mipmap.share_weixin,
                R.string.weixin));
        mPlatforms.add(new SharePlatModule(R.mipmap.share_weixin_circle,
                R.string.weixin_circle));
        mPlatforms.add(new SharePlatModule(R.mipmap.share_qq,
                R.string.qq));
        mPlatforms.add(new SharePlatModule(R.mipmap.share_qzone,
                R.string.qzone));
        mPlatforms.add(new SharePlatModule(R.mipmap.share_sina,
                R.string.sina));
        mPlatforms.add(new SharePlatModule(R.mipmap.share_copy_url, R.string.copy_url));
        // Passing this as the listener is what routes board taps into onItemClick.
        mShareBoardView.initPlats(mPlatforms, this);
    }

    /**
     * 设置点击复制链接时展示分享链接视图
     *
     * @param shareUrlView 展示链接的视图
     */
    public void shouldShowShareUrlView(ShareUrlView shareUrlView) {
        // The flag is never reset here. After this call, the copy entry shows the given view
        // instead of writing to the clipboard.
        this.showShareUrlView = true;
        this.shareUrlView = shareUrlView;
    }

    /**
     * 设置分享的数据和分享的信息
     *
     * @param web       web数据
     * @param shareInfo shareInfo数据
     */
    public void setUMWebAndShareInfo(UMWeb web, ShareInfo shareInfo) {
        this.web = web;
        this.shareInfo = shareInfo;
    }

    /**
     * 设置分享的点击回调
     *
     * @param onShareItemClickListener OnShareItemClickListener
     */
    public void setOnShareItemClickListener(OnShareItemClickListener onShareItemClickListener) {
        this.mOnShareItemClickListener = onShareItemClickListener;
    }

    /**
     * 若来源于H5分享页面，设置来源标识
     */
    public void setFromH5Share() {
        this.mIsFromH5Share = true;
    }

    /**
     * 处理微信分享回调
     *
     * @param errorCode 微信分享回调的错误代码
     */
    public void shareToWeChat(int errorCode) {
        Log.d("ShareViewHelper", "errorCode:" + errorCode);
        // Example: -3 and any code other than -2 or 0 show share_fail, -2 shows nothing, and 0
        // shows share_success.
        switch (errorCode) {
            // 发送失败
            case -3:
                CommonUtils.showToast(mContext, R.string.share_fail);
                break;
            // 用户取消
            case -2:
                break;
            case 0: {
                HashMap<String, String> map = new HashMap<>();
                // A channel event is recorded only when platform is WEIXIN or WEIXIN_CIRCLE. Any
                // other value, null included, still gets the success toast but no event.
                if (platform == SHARE_MEDIA.WEIXIN) {
                    map.put("CHANNEL_ID", "WECHAT");
                    CommunityUmengUtil.record(mIsFromH5Share ? "H5_SHARE_AD_SHARE_SUCCESS" :
                            "FORUM_SHARE_SUCCESS", map);
                } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                    map.put("CHANNEL_ID", "MOMENTS");
                    CommunityUmengUtil.record(mIsFromH5Share ? "H5_SHARE_AD_SHARE_SUCCESS" :
                            "FORUM_SHARE_SUCCESS", map);
                }
                CommonUtils.showToast(mContext, R.string.share_success);
                break;
            }
            default:
                CommonUtils.showToast(mContext, R.string.share_fail);
        }
        // Cleared after every code, so a later callback cannot reuse an earlier target.
        platform = null;
    }

    /**
     * share icon clicked for share
     *
     * @param parent   adapter view
     * @param view     view
     * @param position position
     * @param id       id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mOnShareItemClickListener != null) {
            mOnShareItemClickListener.onShareClick();
        }
        // The board closes before any branch runs, including the early returns for a missing app
        // and for the copy entry.
        mShareBoardView.dismiss();
        // Fallback message for onError. Each platform branch below replaces it with that
        // platform's "not installed" text.
        int notExistMessage = R.string.share_fail;
        if (mPlatforms.get(position).getNameRes() == R.string.weixin) {
            platform = SHARE_MEDIA.WEIXIN;
            // 没安装微信
            notExistMessage = R.string.wx_not_exist;
        } else if (mPlatforms.get(position).getNameRes() == R.string.weixin_circle) {
            platform = SHARE_MEDIA.WEIXIN_CIRCLE;
            // 没安装微信
            notExistMessage = R.string.wx_not_exist;
        } else if (mPlatforms.get(position).getNameRes() == R.string.qq) {
            platform = SHARE_MEDIA.QQ;
            // 没安装qq
            notExistMessage = R.string.QQ_not_exist;
        } else if (mPlatforms.get(position).getNameRes() == R.string.qzone) {
            platform = SHARE_MEDIA.QZONE;
            // 没安装qq或者qzone
            notExistMessage = R.string.QQ_and_QZone_not_exist;
        } else if (mPlatforms.get(position).getNameRes() == R.string.sina) {
            platform = SHARE_MEDIA.SINA;
            // 没安装微博
            notExistMessage = R.string.wb_not_exist;
            // Only this entry checks the installed package up front. The other platforms find out
            // through the error message in onError.
            if (!PackageUtils.isPkgInstalled("com.sina.weibo")) {
                CommonUtils.showToast(mContext, notExistMessage);
                return;
            }
        } else if (mPlatforms.get(position).getNameRes() == R.string.copy_url) {
            // 点击复制链接的逻辑
            copyToClipboard();
            // Copy never reaches ShareAction, so the platform field keeps whatever value it
            // already had.
            return;
        }

        if (web != null) {
            // Captured in finals for the anonymous listener, because shareToWeChat can clear the
            // field before the SDK calls back.
            final SHARE_MEDIA finalPlatform = platform;
            HashMap<String, String> map = new HashMap<>();
            // Captured so onError can show this platform's "not installed" text.
            final int toast = notExistMessage;
            new ShareAction((Activity) mContext)
                    .setPlatform(platform).withMedia(web).setCallback(new UMShareListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {
                        }

                        @Override
                        public void onResult(SHARE_MEDIA share_media) {
                            HashMap<String, String> map = new HashMap<>();
                            //统计分享结果
                            switch (finalPlatform) {
                                case QQ:
                                    map.put("CHANNEL_ID", "QFRIENDS");
                                    break;
                                case QZONE:
                                    map.put("CHANNEL_ID", "QZONE");
                                    break;
                                case SINA:
                                    map.put("CHANNEL_ID", "SINAWEIBO");
                                    break;
                                default:
                                    break;
                            }
                            CommunityUmengUtil.record(mIsFromH5Share ? "H5_SHARE_AD_SHARE_SUCCESS" :
                                    "FORUM_SHARE_SUCCESS", map);

                            CommonUtils.showToast(mContext, R.string.share_success);
                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                            String message = throwable.getMessage();
                            // The platform-specific toast appears only when the SDK message
                            // contains the "application not installed" phrase. A null message or
                            // any other message gives share_fail.
                            if (message != null && message.contains("没有安装应用")) {
                                CommonUtils.showToast(mContext, toast);
                            } else {
                                CommonUtils.showToast(mContext, R.string.share_fail);
                            }
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media) {
                        }
                    }).share();
        } else {
            // No media was set, so nothing is sent.
            CommonUtils.showToast(mContext, R.string.share_fail);
        }
    }

    /**
     * 将Url复制到剪切板
     */
    private void copyToClipboard() {
        // When enabled, this encodes the full url as a 500 by 500 QR bitmap and shows it beside
        // the short url. It then returns without touching the clipboard or recording an event.
        if (showShareUrlView) {
            // 切换到底部显示的view，展示分享的url
            Bitmap bitmap = QrcodeUtils.createQRCode(shareInfo.getUrl(), 500,
                    500, null);
            shareUrlView.setDate(shareInfo.getShortUrl(), shareInfo.getUrl(), bitmap);
            shareUrlView.setVisibility(View.VISIBLE);
            return;
        }

        // Otherwise the full url goes to the clipboard and a COPY channel success event is
        // recorded.
        ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(shareInfo.getUrl());
        CommonUtils.showToast(mContext, R.string.copy_success);
        HashMap<String, String> map = new HashMap<>();
        map.put("CHANNEL_ID", "COPY");
        CommunityUmengUtil.record(mIsFromH5Share ? "H5_SHARE_AD_SHARE_SUCCESS" :
                "FORUM_SHARE_SUCCESS", map);
    }

    /**
     * Interface for list view click listener.
     */
    public interface OnShareItemClickListener {
        /**
         * Called when View is clicked
         */
        void onShareClick();
    }
}
