/*
 * Shows a one-to-one chat with the user whose id, name and avatar arrive in the fragment
 * arguments, and sends text and photo messages to that user. History pages come from
 * ChatPresenter, which calls back into the IChatView methods here, while new incoming messages
 * arrive over a Socket.IO connection and are posted onto the chat view's thread. Outgoing messages
 * are shown at once with a local id taken from the current time, and are marked sent or failed
 * when the presenter reports back with that id. Camera photos are compressed and queued directly,
 * album photos are first collected through a Handler, and each queued batch is uploaded before its
 * returned URLs are posted as separate messages. The pending photo lists, the upload queue and the
 * shared message list are changed from all of these callbacks, so their order and lengths must
 * stay in step.
 */
package com.quarinor.communitynative.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.quarinor.communitynative.R;
import com.quarinor.communitynative.adapters.ChatAdapter;
import com.quarinor.communitynative.base.BaseFragment;
import com.quarinor.communitynative.consts.CommunityConfig;
import com.quarinor.communitynative.db.chatrecord.ChatRecordDAO;
import com.quarinor.communitynative.events.DeleteFaceOrTextEvent;
import com.quarinor.communitynative.events.GetChatRecordEvent;
import com.quarinor.communitynative.events.UploadPhotoPathsEvent;
import com.quarinor.communitynative.model.ChatInfo;
import com.quarinor.communitynative.model.ChatListModel;
import com.quarinor.communitynative.model.ChatRecordModel;
import com.quarinor.communitynative.model.ErrorModel;
import com.quarinor.communitynative.model.ImageItem;
import com.quarinor.communitynative.model.PostChatModel;
import com.quarinor.communitynative.model.ReceiveChatModel;
import com.quarinor.communitynative.presenters.ChatPresenter;
import com.quarinor.communitynative.presenters.interfaces.IChatView;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.CookieUtils;
import com.quarinor.communitynative.utils.FragmentUtils;
import com.quarinor.communitynative.views.ChatInputView;
import com.quarinor.communitynative.views.ChatView;
import com.quarinor.communitynative.views.OptionsCircleCornerView;

import app.image.CompressListener;
import app.image.ImageCompressor;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.File;
import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

/**
 * 聊天详情
 */

public class ChatFragment extends BaseFragment implements ChatAdapter.OnItemOptionClickListener, IChatView, ChatInputView
        .OnOptionClickListener, OptionsCircleCornerView.OnOptionItemClickListener {

    /**
     * Request code passed to startActivityForResult for the camera and matched again in
     * onActivityResult.
     */
    private static final int CAMERA_CODE = 1;
    /**
     * Folder under the public DCIM directory where the camera writes its capture and where
     * compressed copies are written; createCameraIntent builds the same path a second time.
     */
    private static final String PHOTO_PATH = Environment.getExternalStoragePublicDirectory(Environment
            .DIRECTORY_DCIM).getAbsolutePath() + File.separator + "ZLApp" + File.separator + "Community";
    private ChatView mChatView;
    private int userId;
    private OptionsCircleCornerView mOptionsCircleCornerView;
    /**
     * Pending photo messages: photoPaths and photoIds are parallel lists, so entry i of one
     * belongs to entry i of the other. Entries are removed by value when a photo message is sent
     * or fails, and both lists are cleared when an upload fails.
     */
    List<String> photoPaths = new ArrayList<>();
    List<Integer> photoIds = new ArrayList<>();
    private List<String> mOptions = new ArrayList<>();
    private String mCameraFilePath;
    /**
     * Set while a posted album insert is waiting to run, and cleared once it has run.
     */
    private boolean needInsertPhoto = false;
    private ChatPresenter mChatPresenter;
    /**
     * The list the chat view's adapter displays; code that changes it then calls
     * notifyDateChanged.
     */
    private List<ChatInfo> mChatInfos = new ArrayList<>();
    /**
     * The album selection last received; insertImage compares references with it to drop results
     * that belong to an older or cleared selection.
     */
    private List<ImageItem> mImageItemList;
    private ChatRecordDAO mChatRecordDAO;
    /**
     * Maps each item's position in the album selection to its ready-to-upload path. The handler
     * acts only when the map holds one entry per selected item, keyed 0 to size minus one.
     */
    private Map<Integer, String> uploadPhotos = new HashMap<>();
    private Handler mHandler;
    private Socket mSocket;
    /**
     * Keeps GetChatRecordEvent from starting a second older-page request while one is running;
     * both record callbacks reset it.
     */
    private boolean isLoadingRecord = false;
    /**
     * Ids of the photos in the upload now running, in the same order as the paths sent, so
     * uploadPhotoSuccess can match each returned URL to its message.
     */
    private List<Integer> mUploadingIds = new ArrayList<>();
    /**
     * Photos waiting for the running upload to finish. mQueuedIds and mQueuedPaths are parallel
     * and are moved together into one upload by uploadQueuedPhotos.
     */
    private List<Integer> mQueuedIds = new ArrayList<>();
    private List<String> mQueuedPaths = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_chat, container, false);
        return init(v);
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        mChatView = (ChatView) v.findViewById(R.id.view_chat);
        mOptionsCircleCornerView = (OptionsCircleCornerView) v.findViewById(R.id.optionsview);
    }

    @Override
    @SuppressLint("HandlerLeak")
    protected void initWorkers() {
        super.initWorkers();
        initOptions();

        // Registered here so the subscribers below receive their events; onDestroy unregisters.
        EventBus.getDefault().register(this);
        mChatRecordDAO = ChatRecordDAO.getInstance();
        mChatView.setOnOptionClickListener(this);

        mChatPresenter = new ChatPresenter(this);

        // The arguments are read without a null check, so the fragment must be opened with a
        // bundle that holds photoUrl, username and userId.
        Bundle bundle = getArguments();

        mChatView.initAdapter(mChatInfos, bundle.getString("photoUrl"), CookieUtils.getInstance()
                .getCommunityAvatarUrl());
        mTitleTextView.setText(bundle.getString("username"));
        mChatView.setOnItemOptionClickListener(this);

        // userId is the peer: it filters incoming socket messages and is the target of every post.
        userId = bundle.getInt("userId");

        // Each message to this handler means more entries were put in uploadPhotos, and
        // handleMessage checks whether the selection is now complete.
        mHandler = new Handler() {

            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                // Acts once per selection. With three selected items, messages that find one or
                // two entries return without effect, and only the message that finds all three
                // builds the chat entries.
                if (uploadPhotos.size() == mImageItemList.size()) {
                    // Photo ids are consecutive values starting from the current time cast to int,
                    // which keeps only the low 32 bits. uploadPhotoSuccess pairs urls[i] with the
                    // i-th id of the upload in progress, and photoIds and photoPaths must stay in
                    // the same order and length.
                    int photoId = (int) System.currentTimeMillis();
                    // start marks where this selection's entries begin, so the second loop skips
                    // photos already pending. With 1 pending photo and 3 new ones, start is 1 and
                    // indices 1 to 3 become messages.
                    int start = photoPaths.size();
                    for (int i = 0; i < uploadPhotos.size(); i++) {
                        photoPaths.add(uploadPhotos.get(i));
                        photoIds.add(photoId);
                        photoId++;
                    }
                    // Cleared so the next selection starts counting from zero.
                    uploadPhotos.clear();
                    for (int i = start; i < photoPaths.size(); i++) {
                        ChatInfo chatInfo = new ChatInfo(photoIds.get(i), new SpannableString(""), photoPaths.get(i),
                                CookieUtils.getInstance().getCommunityUserId(), userId, 1, CommonUtils.getEasyTime
                                (System.currentTimeMillis()), 0,
                                true, false);
                        mChatInfos.add(chatInfo);
                        mChatRecordDAO.insertChat(chatInfo);
                        // Queued rather than uploaded directly, so an upload already running is
                        // not mixed with this one.
                        mQueuedIds.add(photoIds.get(i));
                        mQueuedPaths.add(photoPaths.get(i));
                    }
                    mChatView.notifyDateChanged();
                    // Starts the upload now if none is running; otherwise uploadPhotoSuccess picks
                    // up the queue later.
                    uploadQueuedPhotos();
                }
            }
        };
        initWebSocket();
        // Hidden until the first record page returns; getChatRecordSuccess shows it again after a
        // delay.
        mChatView.setVisibility(View.INVISIBLE);
        // First page request with an empty anchor id; later pages are anchored on the first
        // displayed message.
        mChatPresenter.getChatRecord(userId, "before", "");
    }

    /**
     * The labels are stored in the order the options view shows them, and onItemClick maps a
     * clicked position back to a label through this list.
     */
    private void initOptions() {
        mOptions.add(getResources().getString(R.string.camera));
        mOptions.add(getResources().getString(R.string.from_gallery));
        mOptions.add(getResources().getString(R.string.cancel));
        mOptionsCircleCornerView.initOptions(mOptions);
        mOptionsCircleCornerView.setOnOptionItemClickListener(this);
    }

    private void initWebSocket() {
        try {
            // A malformed chat URL throws URISyntaxException, which is only logged and leaves
            // mSocket null.
            mSocket = IO.socket(new URI(CommunityConfig.COMMUNITY_CHAT_URL));
            mSocket
                    .on("connect", new Emitter.Listener() {
                        @Override
                        public void call(Object... args) {
                            // The connect and disconnect toasts appear only in the qa flavor and
                            // go through runOnUiThread, because these listeners are not called on
                            // the UI thread.
                            if ("qa".equals(CommunityConfig.mCommunityConfigListener.getFlavor())) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CommonUtils.showToast(getContext(), "连接成功");
                                    }
                                });
                            }
                        }

                    })
                    .on("messages:newMessage", new Emitter.Listener() {

                        @Override
                        public void call(Object... args) {
                            Gson gson = new Gson();
                            // The first event argument is the message JSON, which Gson turns into
                            // a ReceiveChatModel.
                            ReceiveChatModel receiveChatModel = gson.fromJson(args[0].toString(), ReceiveChatModel.class);
                            // Only messages sent by the open peer to the signed-in user are shown;
                            // messages from other conversations on the same socket are ignored.
                            if (receiveChatModel.getFrom().getId() == userId && receiveChatModel.getTo().getId() ==
                                    CookieUtils.getInstance().getCommunityUserId()) {
                                ChatInfo chatInfo;
                                // The message body is HTML. If it holds an img element with class
                                // message_image, the src of the first one becomes an image
                                // message; otherwise the whole text becomes a text message.
                                Elements elements = Jsoup.parse(receiveChatModel.getMessage()).select("img.message_image");
                                if (elements
                                        != null && elements.size() > 0) {
                                    String photoUrl = elements.get(0).attr
                                            ("src");
                                    // A received entry uses the current time cast to int as its
                                    // local id, like outgoing entries, and has the peer as sender.
                                    chatInfo = new ChatInfo((int) System.currentTimeMillis(), new SpannableString(""),
                                            photoUrl, userId, CookieUtils.getInstance().getCommunityUserId(), 0,
                                            CommonUtils.getEasyTime(System
                                                    .currentTimeMillis()), 1, false, false);
                                } else {
                                    chatInfo = new ChatInfo((int) System.currentTimeMillis(), new SpannableString
                                            (receiveChatModel.getMessage()), "", userId,
                                            CookieUtils.getInstance().getCommunityUserId(), 0, CommonUtils
                                            .getEasyTime(System
                                                    .currentTimeMillis()), 1, false, false);
                                }
                                final ChatInfo info = chatInfo;
                                // Posted to the view so the record insert, the list change and the
                                // refresh all run on the UI thread instead of the socket's thread.
                                mChatView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mChatRecordDAO.insertChat(info);
                                        mChatInfos.add(info);
                                        mChatView.notifyDateChanged();
                                    }
                                });
                            }
                        }

                    })
                    .on("disconnect", new Emitter.Listener() {
                        @Override
                        public void call(Object... args) {
                            if ("qa".equals(CommunityConfig.mCommunityConfigListener.getFlavor())) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CommonUtils.showToast(getContext(), "断开连接");
                                    }
                                });
                            }
                        }

                    });
            // All listeners are attached before connecting.
            mSocket.connect();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(int position) {
        // Options are identified by their label text; the clicked position is first turned into a
        // label through mOptions.
        String s = mOptions.get(position);
        if (getResources().getString(R.string.camera).equals(s)) {
            Intent intent = createCameraIntent();
            // The result comes back to onActivityResult with CAMERA_CODE, after the camera has
            // written to mCameraFilePath.
            startActivityForResult(intent, CAMERA_CODE);
        } else {
            // 从相册获取照片
            CommonUtils.hideSoftInputFromWindow(getContext(), mChatView);
            Bundle bundle = new Bundle();
            bundle.putInt("loadsituation", AlbumPickFragment.LOADIMAGE);
            bundle.putInt("count", 4);
            bundle.putInt("totalCount", 4);
            bundle.putBoolean("isFromPostThread", false);
            FragmentUtils.enterNewF((FragmentActivity) getContext(), R.id.rootView, this, new
                    AlbumPickFragment(), bundle);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 相机获取照片
            case CAMERA_CODE:
                // Only a successful capture is handled; cancelling the camera does nothing.
                if (resultCode == getActivity().RESULT_OK) {
                    File dir = new File(PHOTO_PATH);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // The capture in mCameraFilePath is compressed into PHOTO_PATH, and the
                    // compressed file is the one shown and uploaded.
                    ImageCompressor.with(getContext()).load(mCameraFilePath).ignoreBy(200).setTargetDir(PHOTO_PATH).setCompressListener(new
                            CompressListener() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onSuccess(File file) {
                                    // This time-based id ties the chat entry, the pending lists
                                    // and the later postChat result together.
                                    int photoId = (int) System.currentTimeMillis();
                                    ChatInfo chatInfo = new ChatInfo(photoId, new SpannableString(""), file.getPath
                                            (), CookieUtils.getInstance()
                                            .getCommunityUserId(), userId, 1, CommonUtils.getEasyTime(System
                                            .currentTimeMillis()), 1, true, true);
                                    // The camera photo joins the pending lists and is queued
                                    // for upload.
                                    photoIds.add(photoId);
                                    photoPaths.add(file.getPath());
                                    mQueuedIds.add(photoId);
                                    mQueuedPaths.add(file.getPath());
                                    mChatInfos.add(chatInfo);
                                    mChatView.notifyDateChanged();
                                    // Uploads right away if no upload is running; otherwise the
                                    // photo waits in the queue.
                                    uploadQueuedPhotos();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // Clears the collected album paths and the selection, then
                                    // tells the user the photo failed.
                                    uploadPhotos.clear();
                                    // the gallery list is only set once photos were picked from the album
                                    if (mImageItemList != null) {
                                        mImageItemList.clear();
                                    }
                                    CommonUtils.showToast(getContext(), R.string.post_photo_fail);
                                }
                            }).launch();
                }
                break;
        }
    }

    @Subscribe
    public void onEventMainThread(DeleteFaceOrTextEvent event) {
        mChatView.deleteFaceOrText();
    }

    @Subscribe
    public void onEventMainThread(GetChatRecordEvent event) {
        // Older pages are requested only when something is displayed, anchored on the chatId of
        // the first displayed entry.
        if (mChatInfos.size() > 0) {
            if (!isLoadingRecord) {
                isLoadingRecord = true;
                mChatPresenter.getChatRecord(userId, "before", mChatInfos.get(0).getChatId() + "");
            }
        }

    }

    @Subscribe
    public void onEventMainThread(final UploadPhotoPathsEvent event) {
        // The selection is stored even when it is empty. This replaces any earlier selection, so
        // insertImage drops results that are still arriving for the earlier one.
        mImageItemList = event.getmImageItemList();
        if (event.getmImageItemList().size() > 0) {
            needInsertPhoto = true;
            // Posted to the view so the work runs on the UI thread after this event handler
            // returns.
            mChatView.post(new Runnable() {
                @Override
                public void run() {
                    if (needInsertPhoto) {
                        ArrayList<String> imgList = new ArrayList<>();
                        int i = 0;
                        // Splits the selection into runs of non-GIF images, each compressed as one
                        // batch, while each GIF is used as picked. For a.jpg, b.gif, c.jpg, d.jpg:
                        // reaching b sends run [a] with index 0, b is put at index 1, and after
                        // the loop run [c, d] is sent with index 4 - 2 = 2.
                        for (i = 0; i < event.getmImageItemList().size(); i++) {
                            if (event.getmImageItemList().get(i).sourcePath.endsWith(".gif")) {
                                if (imgList.size() > 0) {
                                    // i - imgList.size() is the selection index of the run's first
                                    // image, so the compressed paths land at their own positions
                                    // in uploadPhotos.
                                    insertImage(imgList, i - imgList.size());
                                    imgList.clear();
                                }
                                List<String> gifList = new ArrayList<>();
                                gifList.add(event.getmImageItemList().get(i).sourcePath);
                                // A GIF skips compression and is stored under its own index at
                                // once; the handler message makes the handler check whether the
                                // selection is complete.
                                uploadPhotos.put(i, event.getmImageItemList().get(i).sourcePath);
                                mHandler.sendEmptyMessage(0);
                            } else {
                                imgList.add(event.getmImageItemList().get(i).sourcePath);
                            }
                        }
                        // After the loop i equals the selection size, so a trailing run starts at
                        // the size minus the run's length.
                        if (imgList.size() > 0) {
                            insertImage(imgList, i - imgList.size());
                        }
                        needInsertPhoto = false;
                    }
                }
            });
        }
    }

    /**
     * Compresses one run of images and passes the paths on only when every image in the run has
     * succeeded.
     */
    private void insertImage(final List<String> imgList, final int index) {
        final List<String> successedList = new ArrayList<>();
        final int len = imgList.size();
        // Captured so that results can be checked against whatever selection is current when they
        // arrive.
        final List<ImageItem> itemList = mImageItemList;
        File dir = new File(PHOTO_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        ImageCompressor.with(getContext()).load(imgList).ignoreBy(200).setTargetDir(PHOTO_PATH).setCompressListener(new CompressListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(File file) {
                successedList.add(file.getPath());
                // Three conditions must hold: every image in this run is done, no newer selection
                // has replaced this one, and no error has cleared it; otherwise the results are
                // dropped. Because onError clears the same list object, a failure in one run also
                // stops the other runs of that selection.
                if (successedList.size() == len && itemList == mImageItemList && !itemList.isEmpty()) {
                    insertUploadPhotos(successedList, index);
                }
            }

            @Override
            public void onError(Throwable e) {
                uploadPhotos.clear();
                // Clears the shared selection list in place, which is what makes the empty check
                // above reject later results.
                mImageItemList.clear();
                CommonUtils.showToast(getContext(), R.string.post_photo_fail);
            }
        }).launch();
    }

    /**
     * Stores the compressed paths at consecutive selection indices starting at index, then wakes
     * the handler to test for completion. With index 2 and two paths, they go to keys 2 and 3.
     */
    private void insertUploadPhotos(List<String> successedList, int index) {
        for (String path : successedList) {
            uploadPhotos.put(index, path);
            index++;
        }
        mHandler.sendEmptyMessage(0);
    }

    /**
     * Moves the whole queue into a single upload request. Callers can call it at any time, because
     * it simply returns when there is nothing to start.
     */
    private void uploadQueuedPhotos() {
        // Only one upload runs at a time, so each result belongs to mUploadingIds.
        if (!mUploadingIds.isEmpty() || mQueuedIds.isEmpty()) {
            return;
        }
        mUploadingIds.addAll(mQueuedIds);
        // The paths are copied before the queue is cleared, so the presenter gets a list this
        // class no longer changes.
        List<String> paths = new ArrayList<>(mQueuedPaths);
        mQueuedIds.clear();
        mQueuedPaths.clear();
        mChatPresenter.uploadImage(paths);
    }

    // 调取相机，拍照获取照片
    private Intent createCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File photoDirectory = new File(file.getAbsolutePath() + File.separator + "ZLApp" + File.separator + "Community");
        // The DCIM folder is created here because the camera app writes straight into it.
        photoDirectory.mkdirs();
        // The capture file is named after the current time in milliseconds, and the path is saved
        // so onActivityResult can find the photo.
        mCameraFilePath = PHOTO_PATH + File.separator + System.currentTimeMillis() + ".jpg";
        // EXTRA_OUTPUT with a file Uri makes the camera app write the full image to that file.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));
        return cameraIntent;
    }

    @Override
    public void selectPhoto() {
        // Hides the keyboard before showing the options view.
        CommonUtils.hideSoftInputFromWindow(getContext(), mChatView);
        mOptionsCircleCornerView.show();
    }

    @Override
    public void sumbitMessage(Editable editable) {
        // The time-based id links this entry to the postChatSuccess or postChatFail call that
        // reports on it.
        int messageId = (int) System.currentTimeMillis();
        ChatInfo chatInfo = new ChatInfo(messageId, new SpannableString(editable), "",
                CookieUtils.getInstance().getCommunityUserId(), userId, 1, CommonUtils.getEasyTime(System
                .currentTimeMillis()), 1, true, true);
        mChatInfos.add(chatInfo);
        mChatView.notifyDateChanged();
        // Saved locally while sending; the record is deleted on success and updated on failure.
        mChatRecordDAO.insertChat(chatInfo);
        // A text post passes null as the image and the typed text as the message.
        mChatPresenter.postChat(messageId, userId, null, editable.toString());
    }

    @Override
    public void getChatListSuccess(ChatRecordModel model) {
    }

    @Override
    public void getChatListFail() {
    }

    @Override
    public void getChatRecordSuccess(ChatRecordModel model, boolean append) {
        // Reset first so a new older-page request can start even when this page is empty.
        isLoadingRecord = false;
        if (model.getData().size() > 0) {
            List<ChatInfo> chatInfos = new ArrayList<>();
            // Server items are read from last to first, so the built list is in the reverse of the
            // server's order.
            for (int i = model.getData().size() - 1; i >= 0; i--) {
                ChatListModel.ChatData chatData = model.getData().get(i);
                ChatInfo chatInfo;
                // As with socket messages, an img.message_image element in the stored HTML makes
                // an image entry from its first src; otherwise the text is kept.
                Elements elements = Jsoup.parse(chatData.getMessage()).select("img.message_image");
                if (elements != null && elements.size() > 0) {
                    String photoUrl = elements.get(0).attr("src");
                    chatInfo = new ChatInfo((int) System.currentTimeMillis(), new SpannableString
                            (""), photoUrl, chatData.getFrom().getId(),
                            chatData.getTo().getId(), chatData.getId(), chatData
                            .getCreatedAt(), 1, false, false);
                } else {
                    chatInfo = new ChatInfo((int) System.currentTimeMillis(), new SpannableString(chatData
                            .getMessage
                                    ()), "", chatData
                            .getFrom().getId(), chatData
                            .getTo()
                            .getId(),
                            chatData.getId(), chatData.getCreatedAt(), 1, false, false);
                }
                chatInfos.add(chatInfo);
            }
            // With append, the page is added to the end of the list; otherwise it goes to
            // insertDatas and further loading is enabled.
            if (append) {
                mChatInfos.addAll(chatInfos);
                mChatView.notifyDateChanged();
            } else {
                mChatView.insertDatas(chatInfos);
                mChatView.setCanLoad(true);
            }
        } else {
            // An empty page disables further loading after 300 ms, through an empty insert.
            mChatView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mChatView.insertDatas(new ArrayList<ChatInfo>());
                    mChatView.setCanLoad(false);
                }
            }, 300);
        }

        // Shows the view 500 ms after any successful result, ending the invisible state set in
        // initWorkers.
        mChatView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mChatView.setVisibility(View.VISIBLE);
            }
        }, 500);
    }

    @Override
    public void getChatRecordFail() {
        // Only the loading flag is reset, so a later GetChatRecordEvent can try again.
        isLoadingRecord = false;
    }

    @Override
    public void postChatSuccess(int messageId, PostChatModel model, boolean isImage) {
        // Searches from the newest entry and stops at the first entry with this id.
        for (int i = mChatInfos.size() - 1; i >= 0; i--) {
            if (mChatInfos.get(i).getId() == messageId) {
                mChatInfos.get(i).setIsSuccessful(1);
                mChatInfos.get(i).setSending(false);
                if (!isImage) {
                    // A text message takes the server's version of the text and is no longer
                    // marked local; an image entry keeps its image.
                    mChatInfos.get(i).setMessage(new SpannableString(model.getMessage()));
                    mChatInfos.get(i).setFromLocal(false);
                }
                // The local record is deleted once the server has the message.
                mChatRecordDAO.deleteChat(mChatInfos.get(i));
                if (isImage) {
                    // Integer.valueOf makes remove take an object, so the id is removed by value;
                    // with a plain int it would be treated as a list index.
                    photoIds.remove(Integer.valueOf(messageId));
                    photoPaths.remove(mChatInfos.get(i).getImage());
                }
                mChatView.notifyDateChanged();
                return;
            }
        }
    }

    @Override
    public void postChatFail(int messageId, boolean isImage) {
        for (int i = mChatInfos.size() - 1; i >= 0; i--) {
            if (mChatInfos.get(i).getId() == messageId) {
                // A failed entry stays in the record store, updated, and can be sent again through
                // resend.
                mChatInfos.get(i).setIsSuccessful(0);
                mChatInfos.get(i).setSending(false);
                if (isImage) {
                    photoIds.remove(Integer.valueOf(messageId));
                    photoPaths.remove(mChatInfos.get(i).getImage());
                }
                mChatRecordDAO.updateChat(mChatInfos.get(i));
                mChatView.notifyDateChanged();
                return;
            }
        }
    }

    @Override
    public void uploadPhotoSuccess(String[] urls) {
        // Assumes urls arrive in the same order and count as the paths of the upload in progress.
        List<Integer> ids = new ArrayList<>(mUploadingIds);
        // Cleared before posting so that uploadQueuedPhotos below can start the next batch.
        mUploadingIds.clear();
        for (int i = 0; i < urls.length; i++) {
            // Each URL is posted as its own image message under its photo's id, with no text.
            mChatPresenter.postChat(ids.get(i), userId, urls[i], null);
        }
        uploadQueuedPhotos();
    }

    @Override
    public void uploadPhotoFail(ErrorModel errorModel) {
        // Every pending photo is marked failed, including photos still in the queue, because
        // photoIds holds both.
        for (int photoId : photoIds) {
            for (ChatInfo chatInfo : mChatInfos) {
                if (chatInfo.getId() == photoId) {
                    chatInfo.setIsSuccessful(0);
                    chatInfo.setSending(false);
                    mChatRecordDAO.updateChat(chatInfo);
                }
            }
        }
        mChatView.notifyDateChanged();
        // All pending and queued state is dropped; failed photos can be sent again one at a time
        // through resend.
        photoPaths.clear();
        photoIds.clear();
        mUploadingIds.clear();
        mQueuedIds.clear();
        mQueuedPaths.clear();
    }

    @Override
    public void resend(ChatInfo info) {
        // 再次发送
        mChatInfos.remove(info);
        // The entry is moved to the end of the list and shown as sending again.
        info.setIsSuccessful(1);
        info.setSending(true);
        mChatInfos.add(info);
        mChatView.notifyDateChanged();
        if (TextUtils.isEmpty(info.getImage())) {
            mChatPresenter.postChat(info.getId(), userId, null, info.getMessage().toString());
        } else {
            // For an image, the pending lists are reset to hold only this photo and the photo is
            // queued; if an upload is running, it waits for that upload to finish.
            photoPaths.clear();
            photoIds.clear();
            photoIds.add(info.getId());
            photoPaths.add(info.getImage());
            mQueuedIds.add(info.getId());
            mQueuedPaths.add(info.getImage());
            uploadQueuedPhotos();
        }
        // The stored record is updated with the new sending state.
        mChatRecordDAO.updateChat(info);
    }

    @Override
    public void browseImage(String url) {
        List<String> imageList = new ArrayList<>();
        int position = 0;
        int index = 0;
        // Collects every image entry in list order. position is the index of the last entry whose
        // image equals url, or 0 if none matches.
        for (int i = 0; i < mChatInfos.size(); i++) {
            if (!TextUtils.isEmpty(mChatInfos.get(i).getImage())) {
                imageList.add(mChatInfos.get(i).getImage());
                if (url.equals(mChatInfos.get(i).getImage())) {
                    position = index;
                }
                index++;
            }
        }
        CommonUtils.hideSoftInputFromWindow(getContext(), mChatView);
        Bundle bundle = new Bundle();
        bundle.putBoolean("frompick", false);
        bundle.putInt("position", position);
        // The image browser receives the list, frompick false and the start position.
        bundle.putSerializable("list", (Serializable) imageList);
        FragmentUtils.enterNewF(getActivity(), R.id.rootView, this, new ImageBrowseFragment(), bundle);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                CommonUtils.hideSoftInputFromWindow(getContext(), v);
                // The socket is disconnected before the fragment is left.
                mSocket.disconnect();
                FragmentUtils.exitF(getActivity());
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered here to pair with the register call in initWorkers.
        EventBus.getDefault().unregister(this);
        if (mSocket != null) {
            // off removes every listener first, so the listeners above are no longer called once
            // the fragment is destroyed.
            mSocket.off();
            mSocket.disconnect();
        }
        super.onDestroy();
    }

    /**
     * Back handler with the same steps as the back button: close the socket, then leave.
     */
    public void onBackPressed() {
        mSocket.disconnect();
        FragmentUtils.exitF(getActivity());
    }
}
