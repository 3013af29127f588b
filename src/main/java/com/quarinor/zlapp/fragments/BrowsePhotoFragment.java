/*
 * Shows photos full-screen in a ViewPager, from either a phone file list or a router (SMB) file
 * list chosen by the "where" argument, with a FileFunctionView bar offering upload, download or
 * delete for the current page. Button taps go to the StorageFileManager or SmbFileManager
 * singleton. The manager listener callbacks in this class hide the loading dialog and show toasts
 * or snackbars. After a single delete they also shrink the list and rebuild the adapter. EventBus
 * is registered in initData and unregistered in onDestroy; it carries file events out to other
 * screens and brings ConnectedEvent in to toggle the point indicator.
 */
package com.quarinor.zlapp.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.adapter.PhotoPagerAdapter;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.events.PhoneFileEvent;
import com.quarinor.zlapp.events.RouterFileEvent;
import com.quarinor.zlapp.events.PathEvent;
import com.quarinor.zlapp.events.RouterFileSelectEvent;
import com.quarinor.zlapp.events.ConnectedEvent;
import com.quarinor.zlapp.events.PhoneFileEvent2;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.manager.StorageFileManager;
import com.quarinor.zlapp.manager.SmbFileManager;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.models.storage.PhoneFile;
import com.quarinor.zlapp.models.storage.RouterSmbFile;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.views.FileFunctionView;
import com.quarinor.zlapp.views.ConfirmDialog2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BrowsePhotoFragment extends BaseFragment implements ViewPager.OnPageChangeListener,
        PhotoPagerAdapter.OnPhotoClickListener, LoadingView, StorageFileManager.StorageListener,
        SmbFileManager.FileListListener, FileFunctionView.FunctionActionListener {

    /**
     * Only the list that matches where is filled in initData and the other stays null, so each
     * method that reads a list assumes the matching source.
     */
    private List<RouterSmbFile> routerFiles;
    private List<PhoneFile> phoneFiles;
    private PhotoPagerAdapter adapter;
    private ViewPager viewPager;
    private FileFunctionView fileFunctionView;
    private RelativeLayout actionBarLayout;
    private ImageView backButton3;
    private TextView titleText;
    private RelativeLayout transformLayout;
    private ImageView pointImage;
    /**
     * 1为手机图片，2为路由器图片
     */
    private int where;
    /**
     * True while the action bar and the function bar are showing; onPhotoClick flips it.
     */
    private boolean controlsVisible = true;
    /**
     * Set from the "fromTransform" argument. When true, only delete is offered, and deleting posts
     * a path instead of calling a manager.
     */
    private boolean fromTransform;
    /**
     * Path that a fromTransform delete posts when hasUrl is true; otherwise the first phone file's
     * path is posted.
     */
    private String url;
    /**
     * Page to open first; it must be a valid index into the chosen list, since initData reads that
     * entry's size right away.
     */
    private int position;
    private boolean hasUrl = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater.inflate(R.layout.fragment_browse_photo, container, false));
    }

    /**
     * Each time the fragment is shown again, it sets itself back as the StorageFileManager
     * listener. This happens only for phone photos (`where` == 1).
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden && where == 1) {
            StorageFileManager.getInstance().setStorageListener(this);
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    protected void bindViews(View root) {
        super.bindViews(root);
        viewPager = (ViewPager) root.findViewById(R.id.vp_image);
        fileFunctionView = (FileFunctionView) root.findViewById(R.id.ffv);
        actionBarLayout = (RelativeLayout) root.findViewById(R.id.actionbar);
        backButton3 = (ImageView) root.findViewById(R.id.iv_back);
        titleText = (TextView) root.findViewById(R.id.tv_title);
        transformLayout = (RelativeLayout) root.findViewById(R.id.rl_transform);
        pointImage = (ImageView) root.findViewById(R.id.iv_point);
    }

    @Override
    protected void initData() {
        super.initData();
        // Registered before any view work so that ConnectedEvent updates can reach pointImage;
        // onDestroy undoes it.
        EventBus.getDefault().register(this);

        // The arguments must hold "where", "position" and a Serializable list under "files"; a
        // missing int reads as 0.
        Bundle bundle = getArguments();
        where = bundle.getInt("where");
        fromTransform = bundle.getBoolean("fromTransform");
        position = bundle.getInt("position");

        backButton3.setOnClickListener(this);
        transformLayout.setOnClickListener(this);

        if (where == 1) {
            // This list object is handed to the adapter, and the delete callbacks later remove
            // entries from it.
            phoneFiles = (List<PhoneFile>) bundle.getSerializable("files");
            adapter = new PhotoPagerAdapter(getContext(), where, phoneFiles, new ArrayList<RouterSmbFile>());
            // Phone photos make this fragment the storage listener and router photos make it the
            // SMB file-list listener, so only the matching manager's callbacks reach it.
            StorageFileManager.getInstance().setStorageListener(this);
        } else if (where == 2) {
            routerFiles = (List<RouterSmbFile>) bundle.getSerializable("files");
            adapter = new PhotoPagerAdapter(getContext(), where, new ArrayList<PhoneFile>(), routerFiles);
            SmbFileManager.getInstance().setFileListListener(this);
        }

        // In fromTransform mode the title is generic, the transfer entry is hidden and only delete
        // is offered, whatever the source.
        if (fromTransform) {
            titleText.setText(getResources().getString(R.string.image));
            transformLayout.setVisibility(View.GONE);
            fileFunctionView.setType(FileFunctionView.FunctionType.DELETE);

            if (!TextUtils.isEmpty(bundle.getString("url", "")))// 传入的url不为空
            {
                hasUrl = true;
                url = bundle.getString("url");
            }

        } else {
            transformLayout.setVisibility(View.VISIBLE);
            if (where == 1) {
                titleText.setText(getResources().getString(R.string.image_phone));
                fileFunctionView.setType(FileFunctionView.FunctionType.UPLOAD_DELETE);
            } else {
                titleText.setText(getResources().getString(R.string.image_router));
                fileFunctionView.setType(FileFunctionView.FunctionType.DOWNLOAD_DELETE);
            }
        }

        fileFunctionView.setSpaceLayoutVisibility(View.GONE);

        // The adapter is set before setCurrentItem so that the pager has pages to jump to.
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
        // Shows the current photo's size with a count of 1; onPageSelected keeps it in step as
        // pages change.
        if (where == 1) {
            fileFunctionView.setChosenFileSize(phoneFiles.get(position).getSize(), 1);
        } else {
            fileFunctionView.setChosenFileSize(routerFiles.get(position).getSize(), 1);
        }

        viewPager.addOnPageChangeListener(this);
        adapter.setOnPhotoClickListener(this);
        fileFunctionView.setFileFuncitonListerner(this);
        pointImage.setVisibility(
                AppPreferences.getInstance().isShowPoint() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.rl_transform:
                Bundle bundle = new Bundle();
                bundle.putInt("type", 0);
                // Starts the delegate activity with code 160 and type 0, the same call the
                // download snackbar's action makes.
                startDelegateActivityWithBundle(160, bundle);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in initData; without it the bus would keep this destroyed
        // fragment and still deliver ConnectedEvent to it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Any where value other than 1 reads from routerFiles.
        if (where == 1) {
            fileFunctionView.setChosenFileSize(phoneFiles.get(position).getSize(), 1);
        } else {
            fileFunctionView.setChosenFileSize(routerFiles.get(position).getSize(), 1);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPhotoClick() {
        // Both bars are set from the old flag before it is flipped, so they always hide and show
        // together.
        fileFunctionView.setVisibility(controlsVisible ? View.GONE : View.VISIBLE);
        actionBarLayout.setVisibility(controlsVisible ? View.GONE : View.VISIBLE);
        controlsVisible = !controlsVisible;
    }

    @Override
    public void onDownloadClicked() {
        // Acts on the page shown now, so the pager index must fit routerFiles.
        final RouterSmbFile file = routerFiles.get(viewPager.getCurrentItem());
        final File folder = new File(Environment.getExternalStorageDirectory() + "/my example router/");
        // If the download folder on external storage does not exist, the user must confirm
        // creating it first; cancelling changes nothing.
        if (!folder.exists()) {
            DialogManager.getInstance().showFlaggedConfirmDialogFull(getActivity(), true, R.string.create_new_download_folder, String.format(getResources().getString(R.string.create_new_download_folder_tip), "my example router"), com.quarinor.communitynative.R.string.sure, R.string.cancel, new ConfirmDialog2.ConfirmClickCallback() {
                @Override
                public void onConfirm() {
                    folder.mkdir();
                    // After the folder is created, a media-scanner broadcast is sent for its file
                    // URI.
                    getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/my example router/")));
                    showLoading(R.string.add_tasks);
                    SmbFileManager.getInstance().deleteIfUnused(getContext(), file);
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            // The folder already exists, so the manager is called without a dialog.
            SmbFileManager.getInstance().deleteIfUnused(getContext(), file);
        }
    }

    @Override
    public void onUploadClicked() {
        PhoneFile file = phoneFiles.get(viewPager.getCurrentItem());
        StorageFileManager.getInstance().checkUsageForUpload(getContext(), file);
    }

    @Override
    public void onDeleteClicked() {
        // There are three cases: fromTransform asks for confirmation and posts a path, phone
        // photos go to StorageFileManager and router photos go to SmbFileManager.
        if (fromTransform) {
            DialogManager.getInstance().showConfirmDialogById(getContext(), R.string.confirm_delete_file, new ConfirmDialog2.ConfirmClickCallback() {
                @Override
                public void onConfirm() {

                    // This branch deletes nothing itself. It posts a PathEvent for the given url,
                    // or for the first phone file when no url was passed, then reports success and
                    // leaves the screen.
                    if (hasUrl) {
                        EventBus.getDefault().post(new PathEvent(url));
                    } else {
                        EventBus.getDefault().post(new PathEvent(phoneFiles.get(0).getPath()));
                    }
                    DeviceUtils.showToast(getContext(), R.string.delete_success);
                    FragmentStackUtils.goBack(getActivity());
                }

                @Override
                public void onCancel() {

                }
            });

        } else if (where == 1) {
            PhoneFile file = phoneFiles.get(viewPager.getCurrentItem());
            StorageFileManager.getInstance().checkUsageForDelete(getContext(), file);
        } else {
            RouterSmbFile file = routerFiles.get(viewPager.getCurrentItem());
            SmbFileManager.getInstance().requestDelete(getContext(), file);
        }
    }

    @Override
    public void showLoading(int titleId) {
        showDialog(titleId);
    }

    @Override
    public void updateLoadingTip(int titleId) {

    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    @Override
    public void onCheckFinished() {

    }

    @Override
    public void onFilesDeleted2(List<PhoneFile> deletedFiles) {
        // Only the loading dialog is handled unless exactly one file was deleted.
        hideLoading();
        if (deletedFiles.size() == 1) {
            DeviceUtils.showToast(getContext(), R.string.delete_success);
            EventBus.getDefault().post(new PhoneFileEvent(deletedFiles.get(0)));

            // The index is read before removal. Example: with three photos and the last one (index
            // 2) deleted, the size drops to 2, position equals size and the pager shows index 1.
            // Deleting index 0 instead keeps position 0, which now holds the former second photo.
            int position = viewPager.getCurrentItem();
            phoneFiles.removeAll(deletedFiles);
            adapter.notifyDataSetChanged();

            // An empty list closes the screen instead of leaving an empty pager.
            if (phoneFiles.size() == 0) {
                FragmentStackUtils.goBack(getActivity());
            } else if (position == phoneFiles.size()) {
                // A new adapter over the shrunk list is set, then the pager is moved to the chosen
                // index.
                adapter = new PhotoPagerAdapter(getContext(), where, phoneFiles, new ArrayList<RouterSmbFile>());
                viewPager.setAdapter(adapter);
                viewPager.setCurrentItem(position - 1);
            } else {
                adapter = new PhotoPagerAdapter(getContext(), where, phoneFiles, new ArrayList<RouterSmbFile>());
                viewPager.setAdapter(adapter);
                viewPager.setCurrentItem(position);
            }
        }
    }

    @Override
    public void onOperationFinished() {
        hideLoading();
        // The snackbar action pushes StorageTransferListFragment with type 1 on top of this
        // fragment.
        DeviceUtils.showClickableSnackbar(getView(),
                R.string.tip_uploading, R.string.check_task, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 1);
                        FragmentStackUtils.pushFragment(getActivity(), R.id.rootView,
                                BrowsePhotoFragment.this, new StorageTransferListFragment(), bundle);
                    }
                });
        // Posts the phone file on the current page; because it reads phoneFiles, it assumes phone
        // photos.
        EventBus.getDefault().post(new PhoneFileEvent2(phoneFiles.get(viewPager.getCurrentItem())));
    }

    @Override
    public void onOperationStarted() {
        showLoading(R.string.add_tasks);
    }

    @Override
    public void onFilesLoaded(List<RouterSmbFile> scannedFiles) {

    }

    @Override
    public void onDownloadResult(boolean success, PhoneFile path) {

    }

    @Override
    public void onScanFinished() {

    }

    @Override
    public void onFilesDeleted(List<RouterSmbFile> deletedFiles) {
        hideLoading();
        // Same steps as onFilesDeleted2 but for router files, plus a fail toast when the result is
        // empty; a result of more than one file only hides the loading dialog.
        if (deletedFiles.size() == 1) {
            DeviceUtils.showToast(getContext(), R.string.delete_success);
            EventBus.getDefault().post(new RouterFileEvent(deletedFiles.get(0)));

            int position = viewPager.getCurrentItem();
            routerFiles.removeAll(deletedFiles);
            adapter.notifyDataSetChanged();

            if (routerFiles.size() == 0) {
                FragmentStackUtils.goBack(getActivity());
            } else if (position == routerFiles.size()) {
                adapter = new PhotoPagerAdapter(getContext(), where, new ArrayList<PhoneFile>(), routerFiles);
                viewPager.setAdapter(adapter);
                viewPager.setCurrentItem(position - 1);
            } else {
                adapter = new PhotoPagerAdapter(getContext(), where, new ArrayList<PhoneFile>(), routerFiles);
                viewPager.setAdapter(adapter);
                viewPager.setCurrentItem(position);
            }
        } else if (deletedFiles.size() == 0) {
            DeviceUtils.showToast(getContext(), R.string.delete_fail);
        }
    }

    @Override
    public void onDownloadFinished() {
        hideLoading();
        // The snackbar action uses type 0 and code 160, the same as the transfer entry in onClick.
        DeviceUtils.showClickableSnackbar(getView(),
                R.string.tip_downloading, R.string.check_task, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 0);
                        startDelegateActivityWithBundle(160, bundle);
                    }
                });
        // Posts the router file on the current page; because it reads routerFiles, it assumes
        // router photos.
        EventBus.getDefault().post(new RouterFileSelectEvent(routerFiles.get(viewPager.getCurrentItem())));
    }

    /**
     * Delivered on the main thread, so the view can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConnectedEvent event) {
        pointImage.setVisibility(event.getConnected() ? View.VISIBLE : View.GONE);
    }
}
