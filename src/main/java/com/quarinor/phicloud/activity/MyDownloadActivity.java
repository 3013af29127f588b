/*
 * Shows downloaded files under seven category tabs, which sit in a horizontal RecyclerView, above
 * one MyDownloadContentFragment that lists the files. A tab click restyles every tab, highlights
 * the chosen one, leaves multi-select mode and asks the fragment to load that category by the
 * tab's id. The title bar's image buttons either open a bottom sort dialog or enter multi-select.
 * Picks in that dialog come back through onClick, update the static currentSortType and ask the
 * fragment to re-sort. The fragment calls back through DeleteCallback after a delete, which
 * switches the title bar back out of multi-select.
 */
package com.quarinor.phicloud.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.adapter.MainTopAdapter;
import com.quarinor.phicloud.base.BaseActivity;
import com.quarinor.phicloud.bean.MainItemBean;
import com.quarinor.phicloud.fragment.MyDownloadContentFragment;
import com.quarinor.phicloud.listener.DeleteCallback;
import com.quarinor.phicloud.util.AppConstants;

import java.util.ArrayList;

/**
 *   移动设备-我的下载Item界面
 */
public class MyDownloadActivity extends BaseActivity implements MainTopAdapter.OnItemClickListener, DeleteCallback {

    private RecyclerView recyclerView;
    private MainTopAdapter itemAdapter;
    private ArrayList<MainItemBean> itemList;
    /**
     * The tab beans are kept as fields so initContent and resetResourse can restyle them directly;
     * itemAdapter sees the changes because it holds these same objects through itemList.
     */
    MainItemBean emptyItem, allItem, imageItem, videoItem, musicItem, docItem, zipItem, otherItem;

    /**排序的起始状态默认是按时间的升序**/
    public static String currentSortType = AppConstants.tabType1;

    private int currentIndex; //标记当前选中的分类

    /**
     * After recreation this is replaced by the fragment the FragmentManager restored, so later
     * calls reach the attached instance.
     */
    private MyDownloadContentFragment contentFragment;
    private Dialog sortDialog;

    /**
     * Holds a single entry, and index 0 is always contentFragment; initContent overwrites that
     * index when a fragment is restored.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();//存储的是Fragment的集合

    /**
     * The order matters: contentFragment must exist before initContent adds or replaces it, and
     * initItems must fill itemList before the adapter is built on it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_download);

        customTitle.setCenterText("\u6211\u7684\u4e0b\u8f7d");
        customTitle.setLeftImag(R.drawable.back);
        customTitle.setRightImag2(R.drawable.ic_sort);
        customTitle.setRightImag(R.drawable.ic_choose);
        // The two text views are only visible in multi-select mode ("select all" on the left,
        // cancel on the right); their clicks land in onClick.
        customTitle.leftText.setOnClickListener(this);
        customTitle.rightText2.setOnClickListener(this);

        //创建分页内容Fragment
        contentFragment = new MyDownloadContentFragment();
        // Registers this activity so the fragment can call deleteComplete after it deletes files.
        contentFragment.setFileOperationListener(this);
        //加入Fragment集合
        fragments.add(contentFragment);

        recyclerView = (RecyclerView)findViewById(R.id.my_download_recycleview);
        //创建线性布局
        LinearLayoutManager manager = new LinearLayoutManager(this);
        //设置为横向滚动
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);

        initItems(); //初始化Item
        itemAdapter = new MainTopAdapter(itemList);//创建适配器
        itemAdapter.setOnItemClickListener(this); //设置Item条目点击事件监听
        recyclerView.setAdapter(itemAdapter);  //设置Adapter
        initContent(savedInstanceState);

        customTitle.leftImage.setOnClickListener(this);
        customTitle.rightImage.setOnClickListener(this);
        customTitle.rightImage2.setOnClickListener(this);
    }

    /**
     * 初始化Item中的文件格式（全部、照片、音乐、视屏、文档、压缩包）
     **/
    private void initItems() {
        itemList = new ArrayList<MainItemBean>();

        allItem = new MainItemBean(1, R.drawable.md_top_all, "\u5168\u90e8", "");
        imageItem = new MainItemBean(2, R.drawable.md_top_image, "\u56fe\u7247", "");
        videoItem = new MainItemBean(3, R.drawable.md_top_video, "\u89c6\u9891", "");
        musicItem = new MainItemBean(4, R.drawable.md_top_music, "\u97f3\u4e50", "");
        docItem = new MainItemBean(5, R.drawable.md_top_txt, "\u6587\u6863", "");
        zipItem = new MainItemBean(6, R.drawable.md_top_zip, "\u538b\u7f29\u5305", "");
        otherItem = new MainItemBean(7, R.drawable.md_top_other, "\u5176\u5b83", "");

        itemList.add(allItem);
        itemList.add(imageItem);
        itemList.add(videoItem);
        itemList.add(musicItem);
        itemList.add(docItem);
        itemList.add(zipItem);
        itemList.add(otherItem);
    }

    /**
     * 初始化内容的Frgament
     **/
    private void initContent(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            //默认界面
            allItem.setIcon(R.drawable.md_top_all_selected);
            allItem.setTextColor(getResources().getColor(R.color.transfer_radio_btn_checked));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.my_download_content, contentFragment, "0")
                    .commit();
            currentIndex = 0;
        } else {
            MyDownloadContentFragment restored = (MyDownloadContentFragment) getSupportFragmentManager().findFragmentByTag("0");
            if (restored != null) {
                contentFragment = restored;
                contentFragment.setFileOperationListener(this);
                fragments.set(0, contentFragment);
            }
            getSupportFragmentManager().beginTransaction().show(contentFragment).commit();
        }
    }

    /**
     * Routes every registered click by view id. Each sort branch runs only when the picked order
     * differs from currentSortType, so choosing the current order neither re-sorts nor closes the
     * dialog.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        int i = view.getId();
        if (i == R.id.title_left_img) {
            finish();
        } else if (i == R.id.title_right_img) {
            updateMuliSelectTitleUi(true);
        } else if (i == R.id.title_right_img2) {
            showSortDialog();
        } else if (i == R.id.lt_time_asc) {//按修改时间升序排列
            if (!currentSortType.equals(AppConstants.tabType1)) {
                //两次排序条件相同时不会进行排序
                currentSortType = AppConstants.tabType1;
                contentFragment.sortFiles(currentSortType);
                sortDialog.dismiss();
            }
        } else if (i == R.id.lt_letter_asc) {//按字母升序排列
            if (!currentSortType.equals(AppConstants.tabType3)) {
                sortDialog.dismiss();
                currentSortType = AppConstants.tabType3;
                contentFragment.sortFiles(currentSortType);
            }
        } else if (i == R.id.tv_cancel) {
            sortDialog.dismiss();
        } else if (i == R.id.title_right_text2) {//取消多选
            updateMuliSelectTitleUi(false);
        } else if (i == R.id.title_left_text) {//全选
            // Only reachable in multi-select, where leftText is visible; it selects every row in
            // the fragment's adapter.
            contentFragment.getAdapter().selectAll();
        } else if (i == R.id.lt_time_desc) {
            if (!currentSortType.equals(AppConstants.tabType2)) {
                sortDialog.dismiss();
                currentSortType = AppConstants.tabType2;
                contentFragment.sortFiles(currentSortType);
            }
        } else if (i == R.id.lt_letter_desc) {
            if (!currentSortType.equals(AppConstants.tabType4)) {
                sortDialog.dismiss();
                currentSortType = AppConstants.tabType4;
                contentFragment.sortFiles(currentSortType);
            }
        }
    }

    /**
     * A tab with id 0 is ignored. For example, tapping the image tab (id 2) resets all seven tabs
     * to their normal look, gives the image tab its selected icon and the checked colour, leaves
     * multi-select and calls loadFiles(2).
     */
    @Override
    public void onItemClick(View view, MainItemBean item, MainTopAdapter.TopViewHolder holder) {
        //判断是否为占位的Item
        if (item.getId() != 0) {
            resetResourse(); //重置Item的资源Id
            switch (item.getId()) {
                case 1:
                    item.setIcon(R.drawable.md_top_all_selected); //选中状态
                    break;
                case 2:
                    item.setIcon(R.drawable.md_top_image_select); //选中状态
                    break;
                case 3:
                    item.setIcon(R.drawable.md_top_video_selected); //选中状态
                    break;
                case 4:
                    item.setIcon(R.drawable.md_top_music_selected); //选中状态
                    break;
                case 5:
                    item.setIcon(R.drawable.md_top_txt_selected); //选中状态
                    break;
                case 6:
                    item.setIcon(R.drawable.md_top_zip_selected); //选中状态
                    break;
                case 7:
                    item.setIcon(R.drawable.md_top_other_selected); //选中状态
                    break;
                default:
                    break;
            }
            item.setTextColor(getResources().getColor(R.color.transfer_radio_btn_checked));
            itemAdapter.notifyItemChanged(item.getId());
            // Leaving multi-select first means the newly loaded list is not shown in edit mode.
            updateMuliSelectTitleUi(false);
            contentFragment.loadFiles(item.getId());
        }
    }

    /**
     * 重置Item的资源Id
     **/
    public void resetResourse() {
        allItem.setIcon(R.drawable.md_top_all);
        imageItem.setIcon(R.drawable.md_top_image);
        videoItem.setIcon(R.drawable.md_top_video);
        musicItem.setIcon(R.drawable.md_top_music);
        docItem.setIcon(R.drawable.md_top_txt);
        zipItem.setIcon(R.drawable.md_top_zip);
        otherItem.setIcon(R.drawable.md_top_other);

        allItem.setTextColor(getResources().getColor(R.color.transfer_radio_btn_normal));
        imageItem.setTextColor(getResources().getColor(R.color.transfer_radio_btn_normal));
        videoItem.setTextColor(getResources().getColor(R.color.transfer_radio_btn_normal));
        musicItem.setTextColor(getResources().getColor(R.color.transfer_radio_btn_normal));
        docItem.setTextColor(getResources().getColor(R.color.transfer_radio_btn_normal));
        zipItem.setTextColor(getResources().getColor(R.color.transfer_radio_btn_normal));
        otherItem.setTextColor(getResources().getColor(R.color.transfer_radio_btn_normal));

        itemAdapter.notifyDataSetChanged();
    }

    /**
     * @return void
     * @Description: 显示排序的对话框
     */
    private void showSortDialog() {

        sortDialog = new Dialog(context, R.style.my_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_wx_sort, null);
        bindSortDialog(view);
        Window window = sortDialog.getWindow();
        // 设置显示动画
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mypopwindow_anim_style);
        sortDialog.setContentView(view);
        // 设置宽度
        WindowManager.LayoutParams wl = sortDialog.getWindow().getAttributes();
        // Sets the width to the full screen width in pixels, with the height wrapping the content,
        // so the dialog fills the bottom edge.
        wl.width = context.getResources().getDisplayMetrics().widthPixels;
        // 设置高度
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        sortDialog.getWindow().setAttributes(wl);
        sortDialog.setCanceledOnTouchOutside(true);
        sortDialog.show();
    }

    /**
     * 绑定对话框监听事件
     * 按照修改时间排序
     * 按照字母的排序
     *
     * @param view
     * @return void
     */
    private void bindSortDialog(View view) {
        view.findViewById(R.id.lt_time_asc).setOnClickListener(this);
        view.findViewById(R.id.lt_time_desc).setVisibility(View.GONE);
        view.findViewById(R.id.lt_letter_asc).setOnClickListener(this);
        view.findViewById(R.id.lt_letter_desc).setVisibility(View.GONE);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);

        TextView time_ascTxt = ((TextView) view.findViewById(R.id.tv_time_asc));
        TextView letter_ascTxt = ((TextView) view.findViewById(R.id.tv_letter_asc));
        ImageView time_ascimg = ((ImageView) view.findViewById(R.id.img_time_asc));
        ImageView letter_ascimg = ((ImageView) view.findViewById(R.id.img_letter_asc));
        if (currentSortType.equals(AppConstants.tabType1)) {
            time_ascimg.setImageResource(R.drawable.ic_sort_time_asc_selected);
            letter_ascimg.setImageResource(R.drawable.ic_sort_letter_asc_unselected);
            time_ascTxt.setSelected(true);
            letter_ascTxt.setSelected(false);
        } else if (currentSortType.equals(AppConstants.tabType3)) {
            time_ascimg.setImageResource(R.drawable.ic_sort_time_asc_unselected);
            letter_ascimg.setImageResource(R.drawable.ic_sort_letter_asc_selected);
            time_ascTxt.setSelected(false);
            letter_ascTxt.setSelected(true);
        }

    }

    /**
     * 更新多选模式下面的UI
     *
     * @param b 显示或隐藏
     * @return void
     */
    public void updateMuliSelectTitleUi(boolean b) {
        if (!b) {
            customTitle.rightText2.setVisibility(View.GONE);
            customTitle.rightImage.setVisibility(View.VISIBLE);
            customTitle.rightImage2.setVisibility(View.VISIBLE);
            customTitle.leftImage.setVisibility(View.VISIBLE);
            customTitle.leftText.setVisibility(View.GONE);
            contentFragment.setEditMode(false);
        } else {
            customTitle.setRightText2(getString(R.string.cancel));
            customTitle.rightImage.setVisibility(View.GONE);
            customTitle.rightImage2.setVisibility(View.GONE);
            customTitle.leftImage.setVisibility(View.GONE);
            customTitle.leftText.setVisibility(View.VISIBLE);
            customTitle.leftText.setTextColor(getResources().getColor(R.color.black));
            customTitle.leftText.setText("\u5168\u9009");
            contentFragment.setEditMode(true);
        }
    }

    /**
     * Called by the fragment through DeleteCallback once a delete has finished; it returns the
     * title bar to normal mode.
     */
    @Override
    public void deleteComplete() {
        updateMuliSelectTitleUi(false);
    }
}
