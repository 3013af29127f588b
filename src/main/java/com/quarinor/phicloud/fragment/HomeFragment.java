/*
 * Home screen fragment that shows a banner slideshow, a list of feature shortcuts and a title
 * button that opens the transfer list. init fills mainItems, and onCreateView hands that list to
 * the adapter, so init must have run first or the adapter gets null. onCreateView shows a local
 * placeholder banner, then requests remote banners. A successful reply replaces the images and
 * makes each image open its banner's action path as a VIEW intent. onResume picks the transfer
 * icon from a setting, and onDestroy cancels the banner request tied to this fragment.
 */
package com.quarinor.phicloud.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.adapter.MainItemAdapter;
import com.quarinor.phicloud.activity.BackupMainActivity;
import com.quarinor.phicloud.activity.MyContactsActivity;
import com.quarinor.phicloud.activity.MyDownloadActivity;
import com.quarinor.phicloud.activity.MyFileActivity;
import com.quarinor.phicloud.activity.MyWXActivity;
import com.quarinor.phicloud.activity.TransferListActivity;
import com.quarinor.phicloud.api.ApiCallback;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.HttpHelper;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.base.BaseFragment;
import com.quarinor.phicloud.bean.BannerDataBean;
import com.quarinor.phicloud.bean.MainItemBean;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.JsonUtils2;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.view.MyListView;
import com.quarinor.phicloud.view.SlideShowView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class HomeFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Host context captured in onAttach; every navigation intent below is built against it.
     */
    private Context hostContext;
    private MyListView listView;
    private MainItemAdapter adapter;
    private ArrayList<MainItemBean> mainItems;
    /** 互传入口 */
    private ImageView transferButton;
    /**
     * 存放本地轮播图片的集合
     */
    List<Integer> localBanners = new ArrayList<Integer>();
    /**
     * Tags read back from the slideshow after each setData; a clicked image's tag is matched
     * against this list to find its position.
     */
    protected List<String> imageTags;
    private SlideShowView bannerView;
    /**
     * Action paths kept in the same order as the banners, so the index of an image tag also
     * selects its target here.
     */
    private ArrayList<String> actionPaths = new ArrayList<String>();

    /**
     * Creates the fragment with an empty arguments bundle.
     */
    public static HomeFragment newInstance() {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.hostContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout parameters are not applied to the
        // root view.
        View contentView = LayoutInflater.from(getActivity()).inflate(
                R.layout.fragment_main,
                null);

        transferButton = (ImageView) contentView
                .findViewById(R.id.title_transfer_btn);

        bannerView = (SlideShowView) contentView.findViewById(R.id.main_banner);
        // The placeholder drawable is shown first so the slideshow is not empty while the network
        // request is pending or if it fails.
        bannerView.requestFocus();
        localBanners.clear();
        localBanners.add(R.drawable.banner_bg_new);
        bannerView.setLocalData(localBanners);
        // Runs on every view creation, so each recreated view asks for fresh banners.
        loadBanner();
        listView = (MyListView) contentView.findViewById(R.id.main_list);
        // The adapter receives whatever mainItems holds at this moment.
        adapter = new MainItemAdapter(getActivity(), mainItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Clicks on the transfer button are routed to this fragment's onClick below.
        transferButton.setOnClickListener(this);
        return contentView;
    }

    @Override
    public void init() {
        super.init();
        // Item order fixes the click positions: 0 file, 1 photo, 2 WeChat, 3 contacts.
        mainItems = new ArrayList<MainItemBean>();
        MainItemBean myFile = new MainItemBean(0, R.drawable.ic_my_file,
                getString(R.string.my_file),
                getString(R.string.item_file_describle));
        MainItemBean myPhoto = new MainItemBean(1, R.drawable.ic_my_photo,
                getString(R.string.my_photo),
                getString(R.string.item_video_describle));
        MainItemBean myWX = new MainItemBean(2, R.drawable.icon_my_wx,
                getString(R.string.my_wx), getString(R.string.item_weixin_describle));
        MainItemBean myContact = new MainItemBean(3, R.drawable.icon_my_contact,
                getString(R.string.my_contact),
                getString(R.string.item_contacts_describle));
        mainItems.add(myFile);
        mainItems.add(myPhoto);
        mainItems.add(myWX);
        mainItems.add(myContact);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions follow the add order in init; the photo entry at position 1 opens the backup
        // screen.
        switch (position) {
            case 0:
                Intent i = new Intent();
                i.setClass(hostContext, MyFileActivity.class);
                startActivity(i);
                break;
            case 1:
                Intent p = new Intent();
                p.setClass(hostContext, BackupMainActivity.class);
                startActivity(p);
                break;
            case 2:
                Intent wx = new Intent(hostContext, MyWXActivity.class);
                startActivity(wx);
                break;
            case 3:
                Intent contact = new Intent(hostContext, MyContactsActivity.class);
                startActivity(contact);
                break;
            case 4:
                Intent download = new Intent(hostContext, MyDownloadActivity.class);
                startActivity(download);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handling runs before the transfer button check.
        super.onClick(v);
        if (v.getId() == R.id.title_transfer_btn) {
            // 跳转到传输列表
            Intent i = new Intent();
            i.setClass(hostContext, TransferListActivity.class);
            startActivity(i);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // The icon variant follows the transfer image setting and is re-read each time the
        // fragment resumes.
        if (AppSettings.isTransferImg()) {
            transferButton.setImageResource(R.drawable.ic_transfer_cloud_half_tran_new);
        } else {
            transferButton.setImageResource(R.drawable.ic_transfer_cloud_half_tran);
        }
    }

    /**
     * Replaced wholesale by each successful banner response.
     */
    private ArrayList<BannerDataBean> bannerList = new ArrayList<BannerDataBean>();

    /**
     * 加载轮播图
     */
    public void loadBanner() {
        // The request is tagged with this fragment so onDestroy can cancel it by the same key.
        ApiManager.getInstance().getBanner(this, new JsonCallback(new ApiCallback() {
            @Override
            public void onRequestStart(Request request, int what) {

            }

            @Override
            public void onSuccess(String data, MetadataBean metadata, String message) {

                bannerList = (ArrayList<BannerDataBean>) JsonUtils2.fromJsonArray(BannerDataBean.class, data);
                Log.i("jjj", "bannerList---------" + bannerList);
                // On a null or empty parse result the placeholder banner stays as it is.
                if (bannerList == null || bannerList.size() == 0) {
                    return;
                }

                // Cleared so the old paths do not shift the indexes of the new banners.
                actionPaths.clear();
                List<String> lbFileList = new ArrayList<String>();
                // setData is called once per banner with the list so far, so with two banners it
                // gets one path and then two, and click listeners are attached again after each
                // call.
                for (BannerDataBean banner : bannerList) {
                    lbFileList.add(banner.getImage().getFile());
                    bannerView.setData(lbFileList);
                    actionPaths.add(banner.getAction().getActionPath());
                    imageTags = bannerView.getmImgTags();
                    for (ImageView iv : bannerView.getImageViewsList()) {
                        iv.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Each click scans every tag; the matching index must be valid in
                                // actionPaths too, which holds because both lists follow the
                                // banner order.
                                for (int index = 0; index < imageTags.size(); index++) {
                                    if (v.getTag() != null
                                            && ((String) v.getTag()).equals(imageTags.get(index))) {
                                        // If no app can handle the VIEW intent, startActivity
                                        // throws, and the user sees a short toast instead of a
                                        // crash.
                                        try {
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_VIEW);
                                            if (actionPaths != null && actionPaths.size() != 0) {
                                                Log.i("fcr", "action---" + actionPaths.get(index));
                                                intent.setData(Uri.parse(actionPaths.get(index)));
                                                startActivity(intent);
                                            }
                                        } catch (Exception e) {
                                            ToastUtils.showShortToast("无法打开");
                                        }
                                    }
                                }

                            }
                        });
                    }
                }

            }

            // On failure the local placeholder is set again, so the slideshow still shows
            // something.
            @Override
            public void onFailure(String data, MetadataBean metadata, String errorMsg) {
                // 网络请求不成功，加载本地图片

                bannerView.setLocalData(localBanners);

            }
        }));

    }

    @Override
    public void onDestroy() {
        // Cancels the pending banner request before teardown, so a late reply does not touch views
        // that are being destroyed.
        HttpHelper.cancelBanner(this);
        super.onDestroy();
    }

}
