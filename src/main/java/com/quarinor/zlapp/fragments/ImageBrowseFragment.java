/*
 * Displays one image read over SMB, chosen by the "uri" and "position" arguments, and offers
 * download and delete actions. initData resolves the file, using the stored SMB credentials when
 * StorageManageFragment.useSmbAuth is set. It then starts a background task that loads either a
 * GIF drawable or a bitmap while the loading view is shown. Download and delete do no file work
 * here: they post FileIndexSelectEvent or FileIndexChangeEvent with the file and its position for
 * subscribers. onDestroy cancels any load task that is still running.
 */
package com.quarinor.zlapp.fragments;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.backup.SmbTaskManager;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.events.FileIndexChangeEvent;
import com.quarinor.zlapp.events.FileIndexSelectEvent;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.SmbUtils;
import com.quarinor.zlapp.views.ConfirmDialog2;
import com.quarinor.zlapp.views.LoadingView;

import jcifs.smb.SmbFile;

import org.greenrobot.eventbus.EventBus;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 图片浏览
 */
public class ImageBrowseFragment extends BaseFragment {
    private LoadingView loadingView;
    private ImageView imageView;
    private GifImageView gifView;
    private RelativeLayout deleteButton;
    private RelativeLayout downloadButton;
    /**
     * Index of the image in the caller's list, sent back in the posted events.
     */
    private int position;
    private SmbFile imageFile;
    private String uri;
    /**
     * Written by the bitmap task on its background thread and read in onPostExecute, which shows a
     * toast when decoding returned null.
     */
    private boolean imageDecoded = true;
    private AsyncTask bitmapTask;
    private AsyncTask gifTask;
    /**
     * Queried on delete; a state below 2 for the file's path blocks deletion with an in-use
     * message.
     */
    private SmbTaskManager imageReferenceTracker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_browse, container, false);
        return initView(view);
    }

    /**
     * Binds the views itself, including backButton, and reads the arguments, which must contain
     * "uri"; super.initView runs last.
     */
    @Override
    protected View initView(View view) {
        loadingView = (LoadingView) view.findViewById(R.id.iv_loading);
        imageView = (ImageView) view.findViewById(R.id.img_browse);
        gifView = (GifImageView) view.findViewById(R.id.gif_browse);
        deleteButton = (RelativeLayout) view.findViewById(R.id.delete);
        downloadButton = (RelativeLayout) view.findViewById(R.id.download);
        backButton = (ImageView) view.findViewById(R.id.iv_back);
        deleteButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        //获取当前数据，图片名称，和点击图片位置
        Bundle bundle = getArguments();
        uri = bundle.getString("uri");
        position = bundle.getInt("position");
        //初始化任务管理工具类
        imageReferenceTracker = SmbTaskManager.getInstance(getContext());
        return super.initView(view);
    }

    @Override
    protected void initData() {
        super.initData();
        // 通过SmbUtils获取源文件，需要认证时带上用户名和密码
        if (StorageManageFragment.useSmbAuth) {
            imageFile = SmbUtils.resolveSmbFile(AppPreferences.getInstance().getSmbUsername(),
                    AppPreferences.getInstance().getSmbPassword(), uri.replace("smb://", ""));
        } else {
            imageFile = SmbUtils.getSmbFile(uri.replace("smb://", ""));
        }
        // The title is the file name up to its last dot, so "a.b.jpg" shows as "a.b".
        titleView.setText(imageFile.getName().substring(0, imageFile.getName().lastIndexOf(".")));
        //显示源文件，分类显示gif和普通图片
        if (imageFile.getPath().endsWith(".gif")) {
            // The suffix test is case-sensitive, so only paths ending in lowercase ".gif" take
            // this branch; all other paths go to the bitmap task.
            gifTask = new AsyncTask<SmbFile, Integer, GifDrawable>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    loadingView.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    gifView.setVisibility(View.GONE);
                }

                @Override
                protected GifDrawable doInBackground(SmbFile... smbFiles) {
                    return loadGifFromSmb(smbFiles);
                }

                @Override
                protected void onPostExecute(GifDrawable gifDrawable) {
                    showGif(gifDrawable);
                }

                protected GifDrawable loadGifFromSmb(SmbFile... smbFiles) {
                    return SmbUtils.loadGif(smbFiles[0]);
                }

                protected void showGif(GifDrawable gifDrawable) {
                    gifView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    gifView.setImageDrawable(gifDrawable);
                    super.onPostExecute(gifDrawable);
                }
            }.execute(imageFile);
        } else {
            bitmapTask = new AsyncTask<SmbFile, Integer, Bitmap>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    loadingView.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    gifView.setVisibility(View.GONE);
                }

                @Override
                protected Bitmap doInBackground(SmbFile... smbFiles) {
                    return decodeBitmap(smbFiles);
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    showBitmap(bitmap);
                }

                protected Bitmap decodeBitmap(SmbFile... smbFiles) {
                    // Lowercase .tif or .tiff paths use a separate loader. A null bitmap sets
                    // imageDecoded to false so showBitmap can report the failure on the main
                    // thread.
                    Bitmap bitmap;
                    // TIFF 图片使用单独的解析方法
                    if (imageFile.getPath().endsWith(".tif") || imageFile.getPath().endsWith(".tiff")) {
                        bitmap = SmbUtils.loadTiffBitmap(smbFiles[0]);
                    } else {
                        bitmap = SmbUtils.loadBitmapFromSmb(smbFiles[0]);
                    }
                    imageDecoded = bitmap != null;
                    return bitmap;
                }

                // Shows the image view even when decoding failed, then shows the toast using the
                // application context.
                protected void showBitmap(Bitmap bitmap) {
                    loadingView.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageBitmap(bitmap);
                    if (!imageDecoded) {
                        DeviceUtils.showToast(ZLApplication.getInstance(), "无法读取图片");
                    }
                    super.onPostExecute(bitmap);
                }
            }.execute(imageFile);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.download:
                // Only announces the file and its position; any download is left to subscribers.
                EventBus.getDefault().post(new FileIndexSelectEvent(imageFile, position));
                break;
            case R.id.delete:
                // Deletion is refused while the tracker reports a state below 2 for this path.
                // Otherwise, after confirmation, the change event is posted and the screen closes.
                if (imageReferenceTracker.queryStateByNetUrl(imageFile.getPath()) < 2) {
                    DeviceUtils.showToast(ZLApplication.getInstance(), "当前文件正在使用中，无法删除！");
                } else {
                    DialogManager.getInstance().showConfirmDialogById(getContext(), R.string.confirm_delete_image,
                            new ConfirmDialog2.ConfirmClickCallback() {
                                @Override
                                public void onConfirm() {
                                    EventBus.getDefault().post(new FileIndexChangeEvent(imageFile, position));
                                    FragmentStackUtils.goBack(getActivity());
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Interrupts a load that is still running so it does not outlive the fragment; tasks that have
     * already finished are left alone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (gifTask != null && gifTask.getStatus() == AsyncTask.Status.RUNNING) {
            gifTask.cancel(true);
        }
        if (bitmapTask != null && bitmapTask.getStatus() == AsyncTask.Status.RUNNING) {
            bitmapTask.cancel(true);
        }
    }
}
