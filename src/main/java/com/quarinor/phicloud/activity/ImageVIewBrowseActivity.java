package com.quarinor.phicloud.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.adapter.ImageOperateAdapter;
import com.quarinor.phicloud.api.ApiCallback;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.HttpHelper;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.backup.FileOperateAction;
import com.quarinor.phicloud.backup.ProgressFileCallBack;
import com.quarinor.phicloud.base.BaseActivity;
import com.quarinor.phicloud.bean.DownloadUrlBean;
import com.quarinor.phicloud.bean.FileItem;
import com.quarinor.phicloud.bean.ImageOperateBean;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.bean.MoveFileBean;
import com.quarinor.phicloud.view2.FileDeleteListener;
import com.quarinor.phicloud.listener.ImageClickListener;
import com.quarinor.phicloud.listener.ProgressCallback;
import com.quarinor.phicloud.media.WxShareHelper;
import com.quarinor.phicloud.transfer.DeleteFilesPresenter;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.DateUtils;
import com.quarinor.phicloud.util.FileUtils;
import com.quarinor.phicloud.util.JsonUtils2;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.view.BasePopupWindow;
import com.quarinor.phicloud.view.BlurBigImageView;
import com.quarinor.phicloud.view.BottomMenuDialog;
import com.quarinor.phicloud.view.PhotoViewPager;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class ImageVIewBrowseActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        ImageClickListener, FileDeleteListener {
    /**
     * Tag values carried by ImageOperateBean menu entries and matched in onItemClick;
     * createOperatePopup adds entries tagged DOWNLOAD, DELETE and DETAIL.
     */
    public static final String DOWNLOAD = "0";
    public static final String SHARED = "1";
    public static final String DELETE = "2";
    public static final String DETAIL = "3";

    private BottomMenuDialog shareDialog;

    private Context context;

    private PhotoViewPager viewPager;
    private ImagePagerAdapter pagerAdapter;
    private BasePopupWindow bottomMenuPopup;
    private BasePopupWindow infoPopup;
    private View menuView;
    private View infoView;
    private DeleteFilesPresenter fileOperationPresenter;

    /**
     * Progress-bar background colours for BlurBigImageView, picked in setupBlurImage by the index
     * advanceColorIndex returns.
     */
    int[] progressBarBgColors = {
            Color.parseColor("#E29C45"), Color.BLACK, Color.BLACK, Color.parseColor("#E29C45")
    };

    int[] progressBarColors = {
            Color.WHITE, Color.parseColor("#789262"),
            Color.parseColor("#7BCFA6"), Color.parseColor("#519A73")
    };
    int colorIndex = 0;

    int advanceColorIndex(){
        if(colorIndex > 3){
            colorIndex -= 4;
        }

        return 0;
    }

    /**
     * Items from the "datas" extra; imageUrls is filled in the same order, so index i in one list
     * matches index i in the other.
     */
    private ArrayList<FileItem> fileItems = new ArrayList<FileItem>();
    private ArrayList<String> imageUrls = new ArrayList<String>();
    /**
     * Page index from the "position" extra (default 0), shown first once the adapter is attached.
     */
    private int firstPosition;
    /**
     * Index of the page the user is on, used by every menu action, the info popup and the
     * broadcasts.
     */
    private int currentPosition = 0;
    private ArrayList<ImageOperateBean> operateItems = new ArrayList<>();
    private String folderPath;
    /**
     * False when "folderpath" is missing or empty; then images are treated as local files and the
     * title-bar buttons are hidden.
     */
    private boolean hasFolderPath = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_image_browse);

        viewPager = (PhotoViewPager) findViewById(R.id.full_blur_image_viewpager);
        // Keeps one page on each side alive, so normally at most three BlurBigImageViews exist at
        // once.
        viewPager.setOffscreenPageLimit(1);
        fileOperationPresenter = new DeleteFilesPresenter(this);
        // initData must run before initViews because initViews reads hasFolderPath, which initData
        // sets; initData also attaches the adapter through loadImages.
        initData();
        initViews();
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event unconsumed, so the pager still handles swipes
                // and zoom gestures.
                return false;
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // currentPosition follows the scroll position rather than onPageSelected, so it
                // changes as soon as a swipe moves the pages.
                currentPosition = position;
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initData() {
        firstPosition = getIntent().getIntExtra("position", 0);
        currentPosition = firstPosition;
        Log.i("ttt", "firstPosition:::" + firstPosition);
        if (getIntent().hasExtra("datas")) {
            // Without a "datas" extra fileItems stays the empty list from the field initializer.
            fileItems = (ArrayList<FileItem>) getIntent().getSerializableExtra("datas");
        }
        if (getIntent().hasExtra("folderpath")) {
            folderPath = getIntent().getStringExtra("folderpath");
        }
        // Same null-or-empty test as loadImages and sendCloseBroadcast; this flag decides whether
        // the title buttons appear.
        if (null == folderPath || folderPath.equals("")) {
            hasFolderPath = false;
        }

        loadImages();
    }

    private void initViews() {
        // customTitle is inherited from BaseActivity; the click listeners are attached only in
        // remote mode, so the menu can only be opened when folderPath is set.
        customTitle.setBackgroundResource(R.color.black);
        if (hasFolderPath) {
            customTitle.setLeftImag(R.drawable.back);
            customTitle.rightImage.setVisibility(View.VISIBLE);
            customTitle.setRightImag(R.drawable.ic_more);
            customTitle.rightImage.setOnClickListener(this);
            customTitle.leftImage.setOnClickListener(this);
        } else {
            customTitle.leftImage.setVisibility(View.GONE);
            customTitle.rightImage.setVisibility(View.GONE);
        }
        // Both popups are built once and reused; createOperatePopup appends to operateItems, so
        // building it a second time would list every entry twice.
        menuView = createOperatePopup();
        bottomMenuPopup = new BasePopupWindow(this, menuView);
        infoView = createInfoPopup();
        infoPopup = new BasePopupWindow(this, infoView);
    }

    private void loadPageImage(int position, View view, String url) {
        // The thumbnail is taken with the same modulo as the adapter, e.g. with 5 items position 7
        // reads item 2; an empty fileItems makes the modulo throw ArithmeticException.
        setupBlurImage(url, fileItems.get(position % fileItems.size()).getThumbnail(), (BlurBigImageView) view);
    }

    private void setupBlurImage(String imageUrl, String thumbnailUrl, BlurBigImageView bbiv) {
        bbiv.setBlurFactor(2 * 4);
        bbiv.setProgressBarBgColor(progressBarBgColors[advanceColorIndex()]);
        bbiv.setProgressBarColor(progressBarColors[advanceColorIndex()]);
        bbiv.setViewOriginalImageListener(this);
        // Falls back to a fixed placeholder URL when the item has no thumbnail, then passes the
        // thumbnail first and the page URL second.
        bbiv.setFullImageByUrl(thumbnailUrl == null || thumbnailUrl.equals("") ? "http://img5.imgtn.bdimg.com/it/u=4267222417,1017407570&fm=200&gp=0.jpg" : thumbnailUrl, imageUrl);
    }

    public void doLocalImageView() {
        for (int i = 0; i < fileItems.size(); i++) {
            String imageUrl;
            if (!fileItems.get(i).getThumbnail_big().startsWith("file://")) {
                imageUrl = new String("file://" + fileItems.get(i).getThumbnail_big());
            } else {
                imageUrl = new String(fileItems.get(i).getThumbnail_big());
            }
            imageUrls.add(imageUrl);
        }
        if (pagerAdapter == null)
            pagerAdapter = new ImagePagerAdapter(imageUrls);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(firstPosition);
    }

    /**
     * Remote mode: copies thumbnail_big unchanged; empty entries make instantiateItem fetch a
     * download address later. The adapter is attached by loadImages, not here.
     */
    public void doRemoteImageView() {
        for (int i = 0; i < fileItems.size(); i++) {
            String imageUrl = new String();
            imageUrl = fileItems.get(i).getThumbnail_big();
            imageUrls.add(imageUrl);
        }
    }

    private void loadImages() {
        if (null == folderPath || folderPath.equals("")) {
            Log.i("fcr", "folderPath 为null");
            doLocalImageView();
        } else {
            doRemoteImageView();

            if (pagerAdapter == null)
                pagerAdapter = new ImagePagerAdapter(imageUrls);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(firstPosition);
        }
    }

    /**
     * Resolves one item's download URL and stores it in imageUrls at position; for firstPosition
     * it re-attaches the adapter and jumps there, otherwise it only notifies the adapter.
     */
    private void fetchImageUrl(FileItem fileItem, final int position) {

        // The server path is folderPath plus "/" plus the file name, the same shape used by
        // downloading, sharing and loadRemoteImage.
        String downloadPath = folderPath + "/" + fileItem.getName();
        ApiManager.getInstance().getDownloadAddress(fileItem.getKey(), downloadPath,
                null, new JsonCallback(
                        new ApiCallback() {
                            @Override
                            public void onRequestStart(Request request, int id) {

                            }

                            @Override
                            public void onSuccess(String json, MetadataBean metadata, String msg) {
                                if (json != null) {
                                    String downloadPath = JsonUtils2.fromJson(DownloadUrlBean.class, json).getDownloadUrl();
                                    imageUrls.set(position, downloadPath);
                                    if (position == firstPosition) {
                                        Log.i("fcr", "downloadPath----" + downloadPath);
                                        if (pagerAdapter == null)
                                            pagerAdapter = new ImagePagerAdapter(imageUrls);
                                        viewPager.setAdapter(pagerAdapter);
                                        viewPager.setCurrentItem(firstPosition);
                                    } else {
                                        if (pagerAdapter == null)
                                            pagerAdapter = new ImagePagerAdapter(imageUrls);
                                        pagerAdapter.notifyDataSetChanged();
                                    }

                                } else {
                                    ToastUtils.showShortToast("查看图片失败");
                                }
                            }

                            @Override
                            public void onFailure(String info, MetadataBean metadata, String errorMsg) {
                                ToastUtils.showShortToast("查看图片错误");
                            }
                        }
                )
        );
    }

    private View createOperatePopup() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupWindow_view = inflater.inflate(R.layout.pop_window_bottom_photoview,
                null, false);
        ListView popListView = (ListView) popupWindow_view.findViewById(R.id.pop_bottom_photoview);
        TextView cancel_btn = (TextView) popupWindow_view.findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(this);
        // onItemClick reads operateItems by the clicked row index, so the order added here is the
        // order shown and matched.
        operateItems.add(new ImageOperateBean(DOWNLOAD, "下载到手机"));
        operateItems.add(new ImageOperateBean(DELETE, "删除"));
        operateItems.add(new ImageOperateBean(DETAIL, "详情"));

        popListView.setAdapter(new ImageOperateAdapter(context, operateItems));
        popListView.setOnItemClickListener(this);

        return popupWindow_view;
    }

    private View createInfoPopup() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupWindow_view = inflater.inflate(R.layout.pop_window_bottom_photoview_info,
                null, false);

        return popupWindow_view;
    }

    /**
     * Fills the info popup from the item at currentPosition; it runs after the popup is shown, and
     * since the view is the one inside the popup the new text appears at once.
     */
    private void fillInfoView(View view) {

        TextView photoNameView = (TextView) view.findViewById(R.id.photo_name);
        TextView photoSizeView = (TextView) view.findViewById(R.id.photo_size);
        TextView photoMimeView = (TextView) view.findViewById(R.id.photo_mime);
        TextView photoCTimeView = (TextView) view.findViewById(R.id.photo_ctime);
        TextView infoCancel = (TextView) view.findViewById(R.id.cancel_btn);

        photoNameView.setText(fileItems.get(currentPosition).getName());
        photoSizeView.setText(FileUtils.formatByteSize(Long.valueOf(fileItems.get(currentPosition).getSize())));

        photoMimeView.setText(fileItems.get(currentPosition).getMime());
        photoCTimeView.setText(DateUtils.formatDateMinute(fileItems.get(currentPosition).getCtime()));
        infoCancel.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Releases every page view the adapter still tracks before the activity is torn down.
        if (pagerAdapter != null)
            pagerAdapter.releaseViews();
        super.onDestroy();
        System.gc();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_img) {
            bottomMenuPopup.showAtLocation((View) findViewById(R.id.ll),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else if (id == R.id.cancel_btn) {
            if (bottomMenuPopup != null)
                infoPopup.dismiss();
            if (bottomMenuPopup != null)
                bottomMenuPopup.dismiss();
        } else if (v.getId() == R.id.title_left_img) {
            // The back icon and the system back key both send the close broadcast before leaving.
            sendCloseBroadcast();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        sendCloseBroadcast();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On return to this screen, e.g. after the share target closes, a share dialog still held
        // by WxShareHelper is dismissed.
        if (WxShareHelper.shareDialog != null &&
                WxShareHelper.shareDialog.isShowing()) {
            WxShareHelper.shareDialog.dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final ImageOperateBean operateBean = operateItems.get(position);
        bottomMenuPopup.dismiss();
        switch (operateBean.getTag()) {
            case DOWNLOAD:
                // Downloads only in remote mode: queues the current item with its key, size,
                // thumbnail and mime type, then starts the queued downloads.
                if (folderPath != null && !TextUtils.isEmpty(folderPath)) {
                    FileItem fileItem = fileItems.get(currentPosition);
                    String downloadPath = folderPath + "/" + fileItem.getName();
                    Log.i("download", "downloadPath----" + downloadPath);
                    ToastUtils.showShortToast("已加入下载列表");
                    FileOperateAction.getInstance(this).addDownloadTask(
                            downloadPath,
                            fileItem.getKey(),
                            fileItem.getSize(),
                            fileItem.getThumbnail(),
                            fileItem.getMime());
                    FileOperateAction.getInstance(this).startDownloadTasks();
                }
                break;
            case SHARED:
                showShareSelectView(fileItems.get(currentPosition));
                break;
            case DELETE:
                // A folderPath of "default" means the item's own path is used as the folder;
                // folderPath is non-null here because the menu is only reachable in remote mode.
                String mfolderpath = folderPath.equals("default") ? fileItems.get(currentPosition).getPath() : folderPath;

                ArrayList<MoveFileBean> deleteItems = new ArrayList<>();
                deleteItems.add(new MoveFileBean(fileItems.get(currentPosition).getKey()));
                // Deletes only the current item under its parent key; the result comes back
                // through deleteFilesSuccess or deleteFilesFail.
                fileOperationPresenter.deleteFiles(fileItems.get(currentPosition).getParentkey(), mfolderpath, "1", deleteItems);
                break;
            case DETAIL:
                bottomMenuPopup.dismiss();
                infoPopup.showAtLocation((View) findViewById(R.id.ll),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                fillInfoView(infoView);
                break;
            default:
                break;
        }
    }

    private void sendCloseBroadcast() {
        // Only sent in remote mode; tells local listeners, through the "image_closed" action,
        // which file key was on screen when the gallery closed.
        if (null != folderPath && !folderPath.equals("")) {
            Intent intent = new Intent();
            intent.setAction("image_closed");
            intent.putExtra("file_key", fileItems.get(currentPosition).getKey());
            sendLocalBroadcast(intent);
        }
    }

    /**
     * Asks the server for a download URL and shares it to WeChat: wx_type 6 passes 0 and 7 passes
     * 1 to shareImageToWx; other values share nothing.
     */
    private void shareFile(FileItem item, final int wx_type) {
        String downloadPath = folderPath + "/" + item.getName();
        ApiManager.getInstance().getDownloadAddress(item.getKey(), downloadPath,
                null, new JsonCallback(
                        new ApiCallback() {
                            @Override
                            public void onRequestStart(Request request, int id) {

                            }

                            @Override
                            public void onSuccess(String json, MetadataBean metadata, String msg) {
                                if (json != null) {
                                    String shareFileUrl = JsonUtils2.fromJson(DownloadUrlBean.class, json).getDownloadUrl();
                                    Log.i("fcr", "shareFileUrl::" + shareFileUrl);
                                    switch (wx_type) {
                                        case 6:
                                            WxShareHelper.getInstance().shareImageToWx(ImageVIewBrowseActivity.this, shareFileUrl, 0);
                                            break;
                                        case 7:
                                            WxShareHelper.getInstance().shareImageToWx(ImageVIewBrowseActivity.this, shareFileUrl, 1);
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    ToastUtils.showShortToast("分享失败");
                                }

                            }

                            @Override
                            public void onFailure(String info, MetadataBean metadata, String errorMsg) {
                                ToastUtils.showShortToast("分享失败");
                            }
                        }
                )
        );
    }

    /**
     * Fetches url with a plain GET into AppSettings.getDownloadPath() under the item's name and
     * reports the saved absolute path in a toast.
     */
    public void download(String url, FileItem fileItem) {
        Map<Object, Object> pendingCalls = new HashMap<>();
        /**
         * 文件存放路径
         */
        String destFileDir = AppSettings.getDownloadPath();
        /**
         * 发起下载请求
         */
        RequestCall requestCall = HttpHelper.buildGetCall("", url, new HashMap<String, String>());
        requestCall.execute(new ProgressFileCallBack(destFileDir, fileItem.getName()) {
            /**
             * 文件下载中回调进度
             */
            @Override
            public void onProgress(long total, long current, int id) {
                super.onProgress(total, current, id);
            }

            /**
             * 文件下载完成回调
             */
            @Override
            public void onResponse(File response, int id) {
                // Completion is routed through onFileSaved so success is handled in one place.
                onFileSaved(response, id);
            }

            /**
             * 文件下载失败回调
             */
            @Override
            public void onError(Call ok, Exception error, int id) {
                Log.i("fcr", "onError file----" + error.toString());
                pendingCalls.remove(ok);
                ToastUtils.showShortToast("保存失败");
            }

            /**
             * 文件下载保存成功回调
             * @param file
             * @param id
             */
            @Override
            public void onFileSaved(File file, int id) {
                Log.i("fcr", "onResponse file----" + file.getAbsolutePath());
                pendingCalls.remove(requestCall);
                ToastUtils.showShortToast("已保存在" + file.getAbsolutePath());
            }
        });
        pendingCalls.put(url, requestCall);
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    @Override
    public void onViewOriginalImageClick(View v) {
        // The view's tag holds its page index, set in instantiateItem; passing a null container
        // reloads the image without adding the view again.
        if (pagerAdapter != null)
            pagerAdapter.loadRemoteImage((Integer) v.getTag(), v, null);
    }

    /**
     * Holds the same list object as imageUrls, so URLs stored through urls.set are also seen by
     * the activity. createdViews lists pages not yet destroyed, which lets late network callbacks
     * tell whether their view still exists.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        private ArrayList<String> urls;
        private ArrayList<View> createdViews = new ArrayList<>();
        private boolean hasMore = true;

        private ImagePagerAdapter(ArrayList<String> urls) {
            this.urls = urls;
        }

        @Override
        public int getCount() {
            return urls == null ? 0 : urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // A missing thumbnail is replaced with the placeholder URL inside the FileItem itself,
            // so later reads of that item see it.
            if (fileItems.get(position % fileItems.size()).getThumbnail() == null
                    || fileItems.get(position % fileItems.size()).getThumbnail().equals("")) {
                fileItems.get(position % fileItems.size()).setThumbnail("http://img5.imgtn.bdimg.com/it/u=4267222417,1017407570&fm=200&gp=0.jpg");
            }
            final View view = new BlurBigImageView(context);

            final String url = urls.get(position % urls.size());
            // The tag is read back by onViewOriginalImageClick to find this page's index.
            view.setTag(position);

            ViewGroup vg = (ViewGroup) view.getParent();
            if (vg != null) {
                Log.e("zb", "remove view!!!!");
                ((BlurBigImageView) view).release();
                vg.removeView(view);

            }

            // An empty URL means the view is attached only after the download address arrives;
            // otherwise it is loaded and attached now. Either way it is tracked and returned, so
            // the pager has its key at once.
            if (url == null || url.equals("")) {
                loadRemoteImage(position, view, container);
            } else {
                loadPageImage(position, view, url);
                container.addView(view);
            }

            createdViews.add(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((BlurBigImageView) object).release();
            createdViews.remove((View) object);
            container.removeView((View) object);

            System.gc();
        }

        private void loadRemoteImage(final int position, final View view, final ViewGroup container) {

            // Unlike instantiateItem, this indexes fileItems without the modulo, so position must
            // be below fileItems.size().
            FileItem fileItem = fileItems.get(position);
            String downloadPath = folderPath + "/" + fileItem.getName();
            ApiManager.getInstance().getDownloadAddress(fileItem.getKey(), downloadPath,
                    null, new JsonCallback(
                            new ApiCallback() {
                                @Override
                                public void onRequestStart(Request request, int id) {

                                }

                                @Override
                                public void onSuccess(String json, MetadataBean metadata, String msg) {
                                    if (json != null) {
                                        Log.e("zb", "get url view ok!!!" + position + "   " + currentPosition);

                                        String downloadPath = JsonUtils2.fromJson(DownloadUrlBean.class, json).getDownloadUrl();
                                        // The page was destroyed while the request was running, so
                                        // the URL is discarded rather than loaded into a detached
                                        // view.
                                        if (!createdViews.contains(view)) {
                                            return;
                                        }
                                        loadPageImage(position, view, downloadPath);
                                        // A non-null container means the call came from
                                        // instantiateItem: the URL is cached so a recreated page
                                        // loads directly, e.g. page 3 swiped away and back skips
                                        // the fetch, and the view is attached now.
                                        if (container != null) {
                                            urls.set(position, downloadPath);
                                            container.addView(view);
                                        }
                                    } else {
                                        ToastUtils.showShortToast("查看图片失败");
                                    }
                                }

                                @Override
                                public void onFailure(String info, MetadataBean metadata, String errorMsg) {
                                    ToastUtils.showShortToast("查看图片错误");
                                }
                            }
                    )
            );


        }

        /**
         * Releases every tracked view and clears the list; after this, pending callbacks find no
         * views and return early.
         */
        public void releaseViews() {
            for (int i = 0; i < createdViews.size(); i++) {
                BlurBigImageView v = (BlurBigImageView) createdViews.get(i);
                v.release();
            }
            createdViews.clear();

            System.gc();
        }
    }

    @Override
    public void doStart(String tag) {
        showProgressDialog();
    }

    /*
删除成功后调用
 */
    @Override
    public void deleteFilesSuccess(ArrayList<MoveFileBean> deleteFiles, String path, String file_type, String key) {
        // Uses the item at currentPosition rather than the callback's arguments, broadcasting
        // "image_delete" with the file key and parent key before closing the gallery.
        Intent intent = new Intent();
        intent.setAction("image_delete");
        intent.putExtra("file_key", fileItems.get(currentPosition).getKey());
        intent.putExtra("key", fileItems.get(currentPosition).getParentkey());
        sendLocalBroadcast(intent);
        dismissProgressDialog();
        finish();
    }

    @Override
    public void deleteFilesFail(String error) {
        ToastUtils.showShortToast(error);
        dismissProgressDialog();
    }

    /**
     * Shares thumbnail_big directly when present; when it is empty, shareFile fetches a download
     * URL first. In both paths wx_type 6 maps to 0 and 7 to 1.
     */
    public void showShareSelectView(final FileItem fileItem) {
        shareDialog = new BottomMenuDialog(context, BottomMenuDialog.DEFAULT_COLUMN_COUNT);
        shareDialog.show();
        shareDialog.setListener(new ProgressCallback() {
            @Override
            public void onProgress(int wx_type) {
                shareDialog.dismiss();
                if (TextUtils.isEmpty(fileItem.getThumbnail_big())) {
                    Log.i("fcr", "获取分享原图地址");
                    shareFile(fileItem, wx_type);
                } else {
                    switch (wx_type) {
                        case 6:
                            WxShareHelper.getInstance().shareImageToWx(ImageVIewBrowseActivity.this, fileItem.getThumbnail_big(), 0);
                            break;
                        case 7:
                            WxShareHelper.getInstance().shareImageToWx(ImageVIewBrowseActivity.this, fileItem.getThumbnail_big(), 1);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }
}
