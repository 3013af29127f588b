/*
 * Collects a help question (a product type, a description of up to 800 characters, an optional
 * contact number and up to four photos) and submits it through FeedbackPresenter. Photos come from
 * the camera through onActivityResult, or arrive from the gallery screen as an ImageItemListEvent.
 * Either way they are compressed into questionImageDir and appended to imagePaths, which keeps a
 * trailing "local" placeholder that the adapter shows as the add button. Product types are fetched
 * by CommunityListPresenter, picked in ProductListFragment and returned by name in a UrlEvent, and
 * the name is mapped back to an id at submit time. With photos, submission takes two steps:
 * uploadImages first, then onStringArray sends the text with the received urls. The outcome
 * arrives in onFailure, where code 10 counts as success and resets the form.
 */
package com.quarinor.zlapp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.image.CompressListener;
import app.image.ImageCompressor;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.adapter.HelpImageAdapter;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.events.ImageItemListEvent;
import com.quarinor.zlapp.events.UrlEvent;
import com.quarinor.zlapp.presenter.CommunityListPresenter;
import com.quarinor.zlapp.presenter.FeedbackPresenter;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.ProductTypeCallback;
import com.quarinor.zlapp.presenter.view.StringArrayCallback;
import com.quarinor.zlapp.models.community.ErrorModel;
import com.quarinor.zlapp.models.community.SubProductTypeGetModel;
import com.quarinor.zlapp.models.scores.DevInfo;
import com.quarinor.zlapp.models.storage.ImageItem;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.StringUtils2;
import com.quarinor.zlapp.views.ActionListener;
import com.quarinor.zlapp.views.OptionsCircleCornerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 提问页面
 */
public class HelpAndSuggestionFragment extends BaseFragment implements TextWatcher, View.OnClickListener, LoadingView,
        ProductTypeCallback, StringArrayCallback, OptionsCircleCornerView.OnOptionItemClickListener, ActionListener {

    /**
     * Shared folder for camera captures and compressed copies. It sits under public DCIM storage,
     * is created on demand before capture and compression, and clearImageDir empties and removes
     * it when leaving the screen or after a successful submit.
     */
    private static final String questionImageDir =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator
                    + "ZLApp" + File.separator + "QuestionHelp";
    /**
     * Request code that onActivityResult matches to recognise the camera capture; the gallery is
     * launched with 155, which onActivityResult does not handle.
     */
    public int requestCodeCamera = 1;
    // 正在选择的产品类型
    private String selectedProductType;
    // 拍照保存的位置
    private String currentPhotoPath;
    private Handler handler = new Handler();
    // 选项列表（拍照，相册等）
    private List<String> optionLabels = new ArrayList<>();
    // 添加照片的列表
    private List<String> imagePaths = new ArrayList<>();
    // 产品类型列表
    private ArrayList<SubProductTypeGetModel> productTypes = new ArrayList<>();
    // 提问视图
    private ScrollView scrollView;
    private TextView productTypeText;
    private LinearLayout productTypeLayout;
    private EditText questionDetail;
    private GridView imageGrid;
    private OptionsCircleCornerView optionsView;
    private EditText contactEdit;
    private Button commitButton;
    private HelpImageAdapter imageAdapter;
    private CommunityListPresenter productTypePresenter;
    private FeedbackPresenter feedbackPresenter;
    // 验证输入的联系电话是否有效
    private boolean contactValid = false;
    /**
     * Resolved in submitQuestion from selectedProductType. It keeps its previous value when no
     * loaded type matches, and resetForm sets it back to 0.
     */
    private int productTypeId = 0;// 选中的产品类型id
    /**
     * Upper bound on attached photos; it is passed to the adapter and used to work out how many
     * more images the gallery may return.
     */
    private int maxImageCount = 4;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help_and_suggestion, container, false);
        return initView(view);

    }

    /**
     * Wires the views and listeners. The placeholder is added before the adapter is created, so
     * the grid starts with only the add button. The title bar's right text becomes the history
     * link handled in onClick.
     */
    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        titleView.setText(R.string.help_and_suggestion);
        rightTextView.setText(R.string.history_record);
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setEnabled(true);
        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        productTypeText = (TextView) view.findViewById(R.id.product_type);
        productTypeLayout = (LinearLayout) view.findViewById(R.id.choose_product_type);
        productTypeLayout.setOnClickListener(this);
        questionDetail = (EditText) view.findViewById(R.id.question_detail);
        imageGrid = (GridView) view.findViewById(R.id.gridview);
        addLocalPlaceholder();
        imageAdapter = new HelpImageAdapter(getContext(), imagePaths, this, maxImageCount);
        imageGrid.setAdapter(imageAdapter);
        optionsView = (OptionsCircleCornerView) view.findViewById(R.id.options_view);
        setupOptions();
        contactEdit = (EditText) view.findViewById(R.id.contact);
        contactEdit.addTextChangedListener(this);
        commitButton = (Button) view.findViewById(R.id.bt_commit);
        commitButton.setOnClickListener(this);
    }

    // 向添加图片列表的尾部添加一个local字段，用于显示添加本地图片的按钮（在适配器中匹配local的时候，显示为添加图片的按钮）
    private void addLocalPlaceholder() {
        imagePaths.add("local");
    }

    /**
     * onOptionClicked matches labels by text, so the order here only decides display order; the
     * third label, cancel, falls into the dismiss branch.
     */
    private void setupOptions() {
        optionLabels.add(getResources().getString(R.string.camera));
        optionLabels.add(getResources().getString(R.string.from_gallery));
        optionLabels.add(getResources().getString(R.string.cancel));
        optionsView.setOptions(optionLabels);
        optionsView.setOnOptionItemClickListener(this);
    }

    /**
     * Registers for EventBus delivery of gallery images and the chosen product type, and onDestroy
     * unregisters. Both presenters report back to this fragment.
     */
    @Override
    protected void initData() {
        super.initData();
        EventBus.getDefault().register(this);
        productTypePresenter = new CommunityListPresenter(this);
        feedbackPresenter = new FeedbackPresenter(this, this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.bt_commit:
                submitQuestion();
                break;
            case R.id.choose_product_type:
                productTypePresenter.loadCommunityList();
                break;
            case R.id.iv_back:// 弹出fragment
                // Deletes the temporary photos before leaving, since the form's images exist only
                // in questionImageDir.
                clearImageDir();
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.tv_actionbar_right:// 跳转历史纪录fragment
                FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new HistoryQuestionFragment(),
                        null);
                break;
            default:
                break;
        }
    }

    /**
     * 拍照，相册，取消的点击逻辑
     */
    @Override
    public void onOptionClicked(int index) {
        // Any label other than camera or gallery, including cancel, only dismisses the sheet.
        String option = optionLabels.get(index);
        if (getResources().getString(R.string.camera).equals(option)) {
            openCamera();
        } else if (getResources().getString(R.string.from_gallery).equals(option)) {
            openGallery();
        } else {
            optionsView.dismiss();
        }
    }

    // 拍照返回后压缩照片
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful camera capture is handled here. openCamera set currentPhotoPath before
        // launching, and the photo written there is what gets compressed.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == requestCodeCamera) {
                compressAndUploadImages();
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Recomputed on every edit so that validateInput can read contactValid directly. An empty
        // field leaves it false, which validateInput accepts because the contact is optional.
        String tel = contactEdit.getText().toString().trim();
        contactValid = StringUtils2.isMobilePhone(tel) && tel.startsWith("1");
    }

    // 打开图库视图
    private void openGallery() {
        Bundle bundle = new Bundle();
        bundle.putInt("loadsituation", 1);
        // Remaining slots, not counting the placeholder: with two photos imagePaths has size 3, so
        // 4 - (3 - 1) = 2 more may be picked.
        bundle.putInt("count", maxImageCount - (imagePaths.size() - 1));
        bundle.putInt("totalCount", maxImageCount);
        startDelegateActivityWithBundle(155, bundle);
    }

    // 打开相机
    private void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The millisecond timestamp in the name keeps successive captures from overwriting each
        // other. onAction creates the folder before the options sheet can lead here.
        currentPhotoPath = questionImageDir + File.separator + System.currentTimeMillis() + ".jpg";
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(currentPhotoPath)));
        startActivityForResult(takePictureIntent, requestCodeCamera);
    }

    // 图片路径位置和适配器的更新
    private void addImagePath(String path) {
        // Removes the trailing placeholder, appends the new path and adds the placeholder back, so
        // the placeholder stays last and submitQuestion can drop it by cutting off the final
        // element.
        imagePaths.remove(imagePaths.size() - 1);
        imagePaths.add(path);
        imagePaths.add("local");
        imageAdapter.notifyDataSetChanged();
    }

    // 照片的压缩，以及压缩成功之后的回调动作
    private void compressAndUploadImages() {
        // Compresses the single photo at currentPhotoPath into questionImageDir behind a loading
        // dialog, then appends the result through addImagePath.
        List<String> sourcePaths = new ArrayList<>();
        final List<String> resultPaths = new ArrayList<>();
        sourcePaths.add(currentPhotoPath);
        showDialog(R.string.empty);
        File targetDir = new File(questionImageDir);
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }
        // The compressor is given a threshold of 200 and the target folder; it reports back
        // through the listener once per successful file.
        ImageCompressor.with(getContext()).load(sourcePaths).ignoreBy(200).setTargetDir(questionImageDir)
                .setCompressListener(new CompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        resultPaths.add(file.getPath());
                        // Images are added only after every source has a result: with three
                        // sources, the first two successes only accumulate and the third adds all
                        // three.
                        if (resultPaths.size() == sourcePaths.size()) {
                            dismissDialog();
                            for (int i = 0; i < resultPaths.size(); i++) {
                                addImagePath(resultPaths.get(i));
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Clearing sourcePaths means the size check can no longer match, because
                        // resultPaths already holds at least one entry when it is tested. As a
                        // result, no image from this batch is added after a failure.
                        sourcePaths.clear();
                        DeviceUtils.showToast(getContext(), "插入图片失败");
                        dismissDialog();
                    }
                }).launch();
    }

    // adapter.holder中删除图片的监听
    @Override
    public void onActionCode(int position) {
        // Removes the deleted image's path by adapter position; the placeholder after it shifts
        // down and stays last.
        imagePaths.remove(position);
        imageAdapter.notifyDataSetChanged();
    }

    // adapter.holder中添加图片（点击加号）的监听
    @Override
    public void onAction() {
        // Hides the soft keyboard before the options sheet is shown, and makes sure the folder
        // exists before a camera capture can target it.
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(getContext().
                INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        }
        new File(questionImageDir).mkdirs();
        optionsView.show();
    }

    // 选中的图片相册回调的接收方法。将选择的图片转换成list，并执行回调对图片压缩的方法。
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final ImageItemListEvent event) {
        // Same compress-then-append flow as compressAndUploadImages, but run for every source path
        // in the event's image list.
        final List<ImageItem> images = event.getImages();
        final List<String> sourcePaths = new ArrayList<>();
        final List<String> resultPaths = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            sourcePaths.add(images.get(i).sourcePath);
        }
        showDialog(R.string.empty);
        File targetDir = new File(questionImageDir);
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }
        ImageCompressor.with(getContext()).load(sourcePaths).ignoreBy(200).setTargetDir(questionImageDir)
                .setCompressListener(new CompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        resultPaths.add(file.getPath());
                        if (resultPaths.size() == sourcePaths.size()) {
                            dismissDialog();
                            for (int i = 0; i < resultPaths.size(); i++) {
                                addImagePath(resultPaths.get(i));
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Clearing the lists stops later successes from adding any image of this
                        // batch, as in the camera flow.
                        images.clear();
                        sourcePaths.clear();
                        DeviceUtils.showToast(getContext(), "插入图片失败");
                        dismissDialog();
                    }
                }).launch();
    }

    // 接收选中的产品类型并显示
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UrlEvent event) {
        // The event carries the chosen product type name; submitQuestion later maps that name to
        // an id using productTypes.
        selectedProductType = event.getUrl();
        productTypeText.setText(event.getUrl());
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in initData.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onProductTypes(ArrayList<SubProductTypeGetModel> productTypeModel) {
        // Kept so submitQuestion can turn the name chosen in ProductListFragment back into an id,
        // since only names are passed to that screen.
        productTypes = productTypeModel;
        FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new ProductListFragment(),
                createArgumentBundle(productTypeModel));
    }

    // 错误信息的处理
    @Override
    public void onError4(ErrorModel model) {
        showError(model);
    }

    // 提交反馈内容
    @Override
    public void onStringArray(String[] urls) {
        // Completes a submission with photos: it sends the received urls together with the current
        // text, the trimmed contact and the productTypeId that submitQuestion resolved.
        feedbackPresenter.submitReply(urls, questionDetail.getText().toString(), contactEdit.getText().toString().
                trim(), DevInfo.getDevInfoDecode(), productTypeId);
    }

    @Override
    public void onError3(ErrorModel e) {
        showError(e);
    }

    /**
     * 验证输入项是否合法
     *
     * @return 是否合法
     */
    private boolean validateInput() {
        // Checks run in a fixed order and stop at the first failure, showing one toast. The
        // product type must be chosen, the detail must be present and at most 800 characters (800
        // passes, 801 fails), and a non-empty contact must have passed the check in
        // afterTextChanged.
        if (TextUtils.isEmpty(productTypeText.getText().toString())) {
            DeviceUtils.showToast(getContext(), R.string.please_choose_series);
            return false;
        } else if (TextUtils.isEmpty(questionDetail.getText().toString())) {
            DeviceUtils.showToast(getContext(), R.string.please_input_detail);
            return false;// 问题为空
        } else if (questionDetail.getText().toString().length() > 800) {
            DeviceUtils.showToast(getContext(), R.string.detail_most_800);
            return false;
        } else if (!TextUtils.isEmpty(contactEdit.getText().toString().trim()) && !contactValid) {
            DeviceUtils.showToast(getContext(), R.string.please_input_correct_contact);
            return false;
        }
        return true;
    }

    /**
     * 联网提交问题
     */
    private void submitQuestion() {
        if (validateInput()) {// 合法性验证
            // Maps the displayed name to an id; if several types share that name, the last one
            // wins.
            for (int i = 0; i < productTypes.size(); i++) {
                if (productTypes.get(i).getName().equals(selectedProductType)) {
                    productTypeId = productTypes.get(i).getId();
                }
            }
            if (imagePaths.size() <= 1) { //首先进行判断有没有图片（因为整个imagePath会自动有一个不属于图片的local，所以不能判断长度为零）
                feedbackPresenter.submitReply(null, questionDetail.getText().toString(), contactEdit.getText()
                        .toString().trim(), DevInfo.getDevInfoDecode(), productTypeId);
            } else {
                // subList drops the trailing placeholder, so [a, b, local] becomes [a, b]. The
                // result is a view backed by imagePaths, not a copy.
                List<String> paths = imagePaths.subList(0, imagePaths.size() - 1);
                feedbackPresenter.uploadImages(paths);
            }
        }
    }

    @Override
    public void onFailure(int code, String status) {
        // A null status is treated as a network failure. Code 10 is success, which opens the
        // history, shows a toast and clears the form. Any other code shows the network message.
        if (status == null) {
            DeviceUtils.showToast(getContext(), R.string.please_check_network);
        } else {
            if (code == 10) {
                // 提交成功，跳转历史纪录fragment，清空信息
                FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new HistoryQuestionFragment(),
                        null);
                DeviceUtils.showToast(getContext(), R.string.commit_ok);
                resetForm();
            } else {
                DeviceUtils.showToast(getContext(), R.string.please_check_network);
            }
        }
    }

    /**
     * A missing model or an empty message falls back to the generic network prompt; otherwise the
     * model's own message is shown.
     */
    private void showError(ErrorModel model) {
        if (model != null) {
            if (TextUtils.isEmpty(model.getMsg())) {
                DeviceUtils.showToast(getContext(), R.string.please_check_network);
            } else {
                DeviceUtils.showToast(getContext(), model.getMsg());
            }
        } else {
            DeviceUtils.showToast(getContext(), R.string.please_check_network);
        }
    }

    // 创建产品选择框的bundle
    private Bundle createArgumentBundle(ArrayList<SubProductTypeGetModel> productTypeModel) {
        // Only type names go to ProductListFragment, under the key "types"; the ids stay in
        // productTypes.
        Bundle args = new Bundle();
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < productTypeModel.size(); i++) {
            names.add(productTypeModel.get(i).getName());
        }
        args.putStringArrayList("types", names);
        return args;
    }

    // loadingview的显示
    @Override
    public void showLoading(int resId) {
        showDialog(resId);
    }

    @Override
    public void updateLoadingTip(int tipResId) {

    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    // 提交成功后的重置表单
    private void resetForm() {
        // Deletes the temporary photos and restores an empty form, leaving only the placeholder in
        // imagePaths.
        clearImageDir();
        productTypeText.setText("");
        productTypeId = 0;
        questionDetail.setText("");
        imagePaths.clear();
        addLocalPlaceholder();
        imageAdapter.notifyDataSetChanged();
        contactEdit.setText("");
    }

    // 删除临时图片目录
    private void clearImageDir() {
        // Deletes each file directly inside the folder, then the folder itself.
        File dir = new File(questionImageDir);
        if (dir.exists()) {
            for (File file : dir.listFiles()) {
                file.delete();
            }
            dir.delete();
        }
    }
}
