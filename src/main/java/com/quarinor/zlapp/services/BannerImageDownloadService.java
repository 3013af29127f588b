/*
 * Downloads banner images of one type into a folder on external storage and keeps the banner
 * database in step with the server's list. Each start requests the list, and the reply is compared
 * with the banners stored for that type. Files already on disk are kept, and a download is started
 * for every remaining entry. pendingDownloads is set once, before any download begins, and each
 * download callback counts it down. The service stops itself when the count reaches zero, when the
 * list is empty or when the request fails.
 */
package com.quarinor.zlapp.services;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.database.BannerDaoImpl;
import com.quarinor.zlapp.models.bussiness.BussinessBannerListGetModel;
import com.quarinor.zlapp.net.BusinessApi;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.utils.AppInfoUtils;
import com.quarinor.zlapp.utils.Base64Codec;
import com.quarinor.zlapp.utils.HttpUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class BannerImageDownloadService extends Service {
    /**
     * Banner type sent with the list request and used to read and refresh the stored banners of
     * that type.
     */
    private static final int BANNER_TYPE = 4;

    /**
     * Resolved once, at class load, from the external storage root. The trailing separator lets
     * file names be appended directly, as the path formats in syncBanners do.
     */
    private static final String bannerDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
            + "ZLApp" + File.separator + "Banners" + File.separator;

    /**
     * Downloads still outstanding. It is set once all downloads are known and decremented under
     * the service lock by the download callbacks.
     */
    private volatile int pendingDownloads = 0;

    @Override
    public IBinder onBind(Intent intent) {
        // The service only supports being started; binding returns no interface.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start issues a fresh list request, and the service keeps running until one of the
        // stop points in the reply handling is reached.
        requestBannerList();
        return super.onStartCommand(intent, flags, startId);
    }

    private void requestBannerList() {
        File dir = new File(bannerDir);
        // The folder must exist before any download writes into it; mkdirs also creates any
        // missing parent folders.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        BusinessApi.getBanners("https://api.router.example/Service/App/getAdvList",
                BussinessBannerListGetModel.getRequestParamsString(AppInfoUtils.getVersionName(
                        ZLApplication.getInstance()), BANNER_TYPE),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int resultCode, final Object object) {
                        // Only a successful reply reaches syncBanners. Any other result code ends
                        // the service without touching the database.
                        if (resultCode == NetHelper.NetCode_OK) {
                            if (((BussinessBannerListGetModel.Response) object).getList() != null) {
                                syncBanners(((BussinessBannerListGetModel.Response) object).getList());
                                Log.e("haoyu", "" + ((BussinessBannerListGetModel.Response) object).getList());
                            } else {
                                // A reply with a null list is treated as an empty one and takes
                                // the empty-list path in syncBanners.
                                syncBanners(new ArrayList<>());
                            }
                        } else {
                            stopSelf();
                        }
                    }
                });
    }

    private static boolean isInsideBannerDir(File file) {
        try {
            // Canonical paths resolve '..' segments and symbolic links, so a pic value that climbs
            // out of the folder fails the prefix test. The appended separator stops a sibling
            // folder whose name merely starts with the same text from matching.
            String base = new File(bannerDir).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside, so its entry is skipped rather
            // than downloaded.
            return false;
        }
    }

    /**
     * Synchronized so that two callbacks finishing together cannot lose a decrement. Testing <= 0
     * still stops the service if the count has already gone past zero.
     */
    private synchronized void onDownloadFinished() {
        pendingDownloads--;
        if (pendingDownloads <= 0) {
            stopSelf();
        }
    }

    private void syncBanners(final List<BussinessBannerListGetModel.ResponseBean> responses) {
        // With nothing to download, the DAO is told the index for this type changed and the
        // service stops at once.
        if (responses.size() == 0) {
            BannerDaoImpl.getInstance().onBannerIndexChanged(BANNER_TYPE);
            stopSelf();
        } else {
            List<BussinessBannerListGetModel.ResponseBean> previousBanners = BannerDaoImpl.getInstance().
                    getBannersAt(BANNER_TYPE);
            //遍历数据库，对比当前本地的文件是否存在
            for (BussinessBannerListGetModel.ResponseBean previousBanner : previousBanners) {
                // A stored banner matches a new entry only when both pic and pictype are equal;
                // the first match wins.
                BussinessBannerListGetModel.ResponseBean bannerResponse = null;
                for (BussinessBannerListGetModel.ResponseBean response : responses) {
                    if (response.getPic().equals(previousBanner.getPic()) && response.getPictype().
                            equals(previousBanner.getPictype())) {
                        bannerResponse = response;
                        break;
                    }
                }

                // Stored banners that are absent from the new list are reported through
                // onBannerError with their pic.
                if (bannerResponse == null) {
                    BannerDaoImpl.getInstance().onBannerError(previousBanner.getPic());
                } else {
                    // The decoded pic is used only for its extension. The local name is the
                    // encoded pic plus that extension, so a decoded name ending in .jpg gives
                    // bannerDir + pic + .jpg. The decoded name must contain a dot; otherwise
                    // lastIndexOf returns -1 and substring throws.
                    String name = new String(Base64Codec.decode(bannerResponse.getPic()));
                    String fileSuffix = name.substring(name.lastIndexOf("."));
                    String path = String.format("%s%s%s", bannerDir, bannerResponse.getPic(), fileSuffix);
                    File file = new File(path);
                    // When the file is already on disk, the entry is taken out of responses so no
                    // download starts for it, and removeBanner is called with it. This removal
                    // happens after the inner loop over responses has ended, so that iteration is
                    // not disturbed.
                    if (file.exists()) {
                        //该文件已存在，无需重新下载
                        responses.remove(bannerResponse);
                        BannerDaoImpl.getInstance().removeBanner(bannerResponse);
                    } else {
                        // A matched banner whose file is missing is reported through onBannerError
                        // and stays in responses, so it is downloaded below.
                        BannerDaoImpl.getInstance().onBannerError(bannerResponse.getPic());
                    }
                }
            }

            // Both maps are keyed by download URL. Entries that share a URL collapse into one
            // download, and the later entry's bean and path win.
            final HashMap<String, String> allPath = new HashMap<>();
            final HashMap<String, BussinessBannerListGetModel.ResponseBean> beanByUrl = new HashMap<>();
            for (final BussinessBannerListGetModel.ResponseBean response : responses) {
                String name = new String(Base64Codec.decode(response.getPic()));
                String fileSuffix = name.substring(name.lastIndexOf("."));
                String path = String.format("%s%s%s", bannerDir, response.getPic(), fileSuffix);
                // Entries whose computed path falls outside the banner folder are left out of the
                // maps and are therefore not downloaded.
                if (!isInsideBannerDir(new File(path))) {
                    continue;
                }
                String url = String.format("%s/%s", response.getPichost(), response.getPic());
                Log.e("main path", path + "   " + url);
                allPath.put(url, path);
                beanByUrl.put(url, response);
            }
            Set<String> allUrl = allPath.keySet();
            // The counter holds the full count before the first download is started, so an early
            // callback cannot bring it to zero while the rest are still being started.
            pendingDownloads = allUrl.size();
            // With nothing to fetch (every entry already on disk or skipped), the service stops
            // here and the loop below does nothing.
            if (pendingDownloads == 0) {
                stopSelf();
            }
            //网络资源下载
            for (final String url : allUrl) {
                // Captured for the failure callbacks, which delete whatever partial file the
                // failed download left at that path.
                final String localPath = allPath.get(url);
                HttpUtils.downloadFile(url, allPath.get(url), new HttpUtils.ResultCallback() {
                    @Override
                    public void onSuccess(String uri) {
                        // Only a successful download passes its bean to onBannerSelected. Failed
                        // ones leave the database as the comparison above left it.
                        BussinessBannerListGetModel.ResponseBean bean = beanByUrl.get(url);
                        if (bean != null) {
                            BannerDaoImpl.getInstance().onBannerSelected(bean);
                        }
                        // Every callback ends by counting down, and the stop logic relies on each
                        // download reporting one outcome.
                        onDownloadFinished();
                    }

                    @Override
                    public void onFail(String errorInfo) {
                        File file = new File(localPath);
                        if (file.exists()) {
                            file.delete();
                        }
                        onDownloadFinished();
                    }

                    @Override
                    public void onTimeout() {
                        File file = new File(localPath);
                        if (file.exists()) {
                            file.delete();
                        }
                        onDownloadFinished();
                    }
                });
            }
        }
    }
}
