/*
 * Runs the share board. initViews treats the root view as a ShareBoardView, fills it with six
 * default platforms and registers this class as its tap listener. A tap is matched to a platform
 * by the name resource of the entry at that position, so the board and the platforms list must
 * stay in step; setPlatforms updates both. setShareData must come before a tap, since sharing uses
 * the stored web media and the copy option reads the stored ShareInfo. Outcomes are reported as
 * toasts, analytics events and the optional ShareCallback.
 */
package com.quarinor.zlapp.advertising;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.communitynative.utils.QrcodeUtils;
import com.quarinor.zlapp.models.share.ShareInfo;
import com.quarinor.zlapp.models.share.SharePlatModule;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.views.ShareBoardView;
import com.quarinor.zlapp.views.ShareUrlView;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.utils.PackageUtils2;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShareBoardPresenter extends BaseView implements AdapterView.OnItemClickListener {
    private ShareBoardView shareBoardView;
    private Context context;
    private ShareUrlView shareUrlView;
    private UMWeb webMedia;
    private ShareInfo shareInfo;
    /**
     * Indexed by the tapped position in onItemClick, so its order must match what the board shows.
     */
    private List<SharePlatModule> platforms = new ArrayList<>();
    /**
     * Set by setUrlView. When true, the copy option shows the URL view with a QR code instead of
     * writing to the clipboard.
     */
    private boolean useQrCode = false;
    private ShareCallback shareCallback;

    public ShareBoardPresenter(Context context) {
        this.context = context;
    }


    @Override
    protected void initViews() {
        shareBoardView = (ShareBoardView) rootView;
        loadPlatforms();
    }

    /** The board that shows the platforms; the presenter fills it and takes its taps. */
    public void setShareBoardView(ShareBoardView boardView) {
        attach(boardView);
    }

    public void setShareCallback(ShareCallback item) {
        this.shareCallback = item;
    }

    /**
     * 加载分享平台资源列表
     */
    private void loadPlatforms() {
        // Cleared first so a repeated call does not add duplicate entries.
        platforms.clear();
        platforms.add(new SharePlatModule(R.mipmap.share_weixin, R.string.weixin));
        platforms.add(new SharePlatModule(R.mipmap.share_weixin_circle, R.string.weixin_circle));
        platforms.add(new SharePlatModule(R.mipmap.share_qq, R.string.qq));
        platforms.add(new SharePlatModule(R.mipmap.share_qzone, R.string.qzone));
        platforms.add(new SharePlatModule(R.mipmap.share_sina, R.string.sina));
        platforms.add(new SharePlatModule(R.mipmap.share_copy_url, R.string.copy_url));
        shareBoardView.showPlats(platforms, this);
    }

    /**
     * Copies the given entries into the existing list instead of keeping the caller's list, then
     * pushes that list to the board.
     */
    public void setPlatforms(List<SharePlatModule> platforms) {
        this.platforms.clear();
        this.platforms.addAll(platforms);
        shareBoardView.setPlats(this.platforms);
    }

    public void setUrlView(ShareUrlView urlView) {
        useQrCode = true;
        shareUrlView = urlView;
    }

    public void setShareData(UMWeb web, ShareInfo shareInfo) {
        this.webMedia = web;
        this.shareInfo = shareInfo;
    }

    /**
     * Status 0 shows success and calls the callback. -2 stays silent, and -3 or any other value
     * shows the failure toast.
     */
    public void onShareResult(int statCode) {
        switch (statCode) {
            case 0:
                new HashMap<>();
                DeviceUtils.showToast(context, R.string.share_success);
                if (shareCallback != null) {
                    shareCallback.onShareSuccess();
                }
                break;
            case -3:
                DeviceUtils.showToast(context, R.string.share_fail);
                break;
            case -2:
                break;
            default:
                DeviceUtils.showToast(context, R.string.share_fail);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        SHARE_MEDIA shareMedia = null;
        // WeChat and Moments keep this default not-installed tip; the QQ, Qzone and Weibo branches
        // replace it.
        int tipResource = R.string.wx_not_exist;
        // The board is hidden before any branch runs, so it closes even on the early returns
        // below.
        shareBoardView.hideBoard();
        HashMap<String, String> map;
        if (platforms.get(position).getNameRes() == R.string.weixin) {
            shareMedia = SHARE_MEDIA.WEIXIN;
        } else if (platforms.get(position).getNameRes() == R.string.weixin_circle) {
            shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
        } else if (platforms.get(position).getNameRes() == R.string.qq) {
            shareMedia = SHARE_MEDIA.QQ;
            tipResource = R.string.QQ_not_exist;
        } else if (platforms.get(position).getNameRes() == R.string.qzone) {
            shareMedia = SHARE_MEDIA.QZONE;
            tipResource = R.string.QQ_and_QZone_not_exist;
        } else if (platforms.get(position).getNameRes() == R.string.sina) {
            shareMedia = SHARE_MEDIA.SINA;
            tipResource = R.string.wb_not_exist;
            // Weibo is checked for installation up front and stops here with a toast. The other
            // platforms learn this only through onError.
            if (!PackageUtils2.isAppInstalled(ZLApplication.getInstance(), "com.sina.weibo")) {
                DeviceUtils.showToast(context, R.string.wb_not_exist);
                return;
            }
        } else if (platforms.get(position).getNameRes() == R.string.copy_url) {
            // The copy option never reaches the share action. shareInfo must be set, since its URL
            // is read on both paths.
            if (useQrCode) {
                // The QR image encodes the full URL at 500 by 500 pixels, and the view also
                // receives the short URL.
                Bitmap image = QrcodeUtils.createQRCode(shareInfo.getUrl(), 500, 500, null);
                shareUrlView.setDate(shareInfo.getShortUrl(), shareInfo.getUrl(), image);
                shareUrlView.setVisibility(View.VISIBLE);
            } else {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(
                        Context.CLIPBOARD_SERVICE);
                clipboard.setText(shareInfo.getUrl());
                DeviceUtils.showToast(context, R.string.copy_success);
                map = new HashMap<>();
                map.put("CHANNEL_ID", "COPY");
                UMengUtils.logEvent(context, "H5_SHARE_AD_SHARE_SUCCESS", map);
            }
            return;
        } else {
            tipResource = R.string.share_fail;
        }
        // Without web media set, no share is attempted and only the failure toast shows.
        if (webMedia != null) {
            map = new HashMap<>();
            // WeChat and Moments log the success event here, before the share runs. QQ, Qzone and
            // Weibo log it in onResult; for WeChat and Moments the map built there stays empty.
            if (shareMedia == SHARE_MEDIA.WEIXIN) {
                map.put("CHANNEL_ID", "WECHAT");
                UMengUtils.logEvent(context, "H5_SHARE_AD_SHARE_SUCCESS", map);
            } else if (shareMedia == SHARE_MEDIA.WEIXIN_CIRCLE) {
                map.put("CHANNEL_ID", "MOMENTS");
                UMengUtils.logEvent(context, "H5_SHARE_AD_SHARE_SUCCESS", map);
            }
            // Copied into final locals so the anonymous listener can read them.
            final SHARE_MEDIA selectedMedia = shareMedia;
            final int notInstalledTip = tipResource;
            // The context must be an Activity, because it is cast here for ShareAction.
            new ShareAction(
                    (Activity) context).setPlatform(shareMedia).withMedia(webMedia).setCallback(
                    new UMShareListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {
                        }

                        @Override
                        public void onResult(SHARE_MEDIA share_media) {
                            HashMap<String, String> dataMap = new HashMap<>();
                            switch (selectedMedia) {
                                case QQ:
                                    dataMap.put("CHANNEL_ID", "QFRIENDS");
                                    break;
                                case QZONE:
                                    dataMap.put("CHANNEL_ID", "QZONE");
                                    break;
                                case SINA:
                                    dataMap.put("CHANNEL_ID", "SINAWEIBO");
                                    break;
                                default:
                                    break;
                            }
                            UMengUtils.logEvent(context, "H5_SHARE_AD_SHARE_SUCCESS", dataMap);
                            DeviceUtils.showToast(context, R.string.share_success);
                            if (shareCallback != null) {
                                shareCallback.onShareSuccess();
                            }
                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                            // A message containing the fixed phrase shows the platform tip chosen
                            // above. Any other error shows the generic failure toast.
                            if (throwable.getMessage().contains("没有安装应用")) {
                                DeviceUtils.showToast(context, notInstalledTip);
                            } else {
                                DeviceUtils.showToast(context, R.string.share_fail);
                            }
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media) {
                        }
                    }).share();
        } else {
            DeviceUtils.showToast(context, R.string.share_fail);
        }
    }

    /**
     * Called after a success toast, both from onShareResult with status 0 and from the share
     * listener's onResult.
     */
    public interface ShareCallback {
        void onShareSuccess();
    }
}
