/*
 * Binds a list of chat messages into RecyclerView rows, each inflated from one layout that holds a
 * date header, a notice line and a left and right message side, with sent messages on the right
 * and received ones on the left. Each bind hides every view, shows a date header when needed, then
 * fills a content bubble or a notice line according to the sender type. Clicks come back through
 * the adapter: links go to openUrl, images open a gallery of every image in the list, failed sends
 * go to the SendListener, and voice clips play on one MediaPlayer shared by all rows. The
 * adapter's playingMessage and each Message's playing flag track the active clip, and every change
 * calls notifyDataSetChanged so rows redraw their voice icons. addMessage inserts at index 0,
 * while appendMessages adds to the end.
 */
package com.torretro.wskcss.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.torretro.core.CircleCropTransformation;
import com.torretro.wskcss.R;
import com.torretro.wskcss.ServerUrls;
import com.torretro.wskcss.ShowImageActivity;
import com.torretro.wskcss.WebViewActivity;
import com.torretro.wskcss.WskCS;
import com.torretro.wskcss.emoji.TextFormatter;
import com.torretro.wskcss.util.DateFormatter;
import com.torretro.wskcss.bean.Message;
import com.torretro.wskcss.bean.WskCsUIConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {
    private Context context;
    /**
     * Backing list, held by reference and not copied; addMessage, setMessages and appendMessages
     * change it and then redraw all rows.
     */
    private List<Message> messages;
    /**
     * Called with a failed message when the user picks the first option in the failed-send dialog;
     * it may be null, in which case that option does nothing.
     */
    private SendListener listener;

    private TextFormatter textFormatter;
    private AudioManager audioManager;
    private SensorManager sensorManager;
    private Sensor proximitySensor;
    /**
     * Single player shared by every row, so only one clip sounds at a time; playVoice resets it
     * before each new clip.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Message last started by playVoice; its playing flag is cleared when another clip starts or
     * stopPlaying runs.
     */
    private Message playingMessage;

    /**
     * The Context must be an Activity if image messages can be tapped, because openImageGallery
     * casts it to start the gallery.
     */
    public MessageAdapter(Context context, List<Message> messages) {
        super();
        this.context = context;
        this.messages = messages;
        textFormatter = new TextFormatter(context);

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        mediaPlayer = new MediaPlayer();

    }

    /**
     * Acts only when the tracked message is still flagged playing, so repeated calls from
     * completion and error paths stop the player once. The full redraw returns its voice icon from
     * the animation to the static image.
     */
    private void stopPlaying(){
        if(playingMessage!=null && playingMessage.isPlaying()){
            playingMessage.setPlaying(false);
            mediaPlayer.stop();
            notifyDataSetChanged();
        }
    }

    /**
     * A globally registered URL handler gets the first chance; if there is none, or its
     * handlerUrlClick returns false, the URL opens in the in-app WebViewActivity with the given
     * title.
     */
    private void openUrl(String url,String title){
        if(WskCS.getUrlMsgClickListener()==null || !WskCS.getUrlMsgClickListener().handlerUrlClick(context,url)){
            WebViewActivity.start(context,url,title);
        }

    }

    /**
     * viewType is ignored: every row uses the same layout containing both sides, and binding
     * decides which parts are visible.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.wskcss_item_message,parent,false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder,final int position) {
        Message message = messages.get(position);
        holder.hideAllViews();
        // A date header is shown for the last item and wherever this message is more than 60 000
        // ms later than the one at position+1. If position+1 is later or within a minute, the
        // header stays hidden; for example, a 90-second gap shows it and a 30-second gap does not.
        if(position==getItemCount()-1){
            holder.showDate(message);
        }else{
            Message nextMessage = messages.get(position+1);

            if(message.getCreateDate()-nextMessage.getCreateDate()>60*1000){
                holder.showDate(message);
            }
        }
        // Sender types 1, 2, 6 and 7 get a content bubble, and 3, 4 and 5 get only a notice line.
        // Any other type leaves the row blank apart from a possible date header.
        switch (message.getSenderType()){
            case 1:
            case 2:
            case 6:
            case 7:
                holder.bindContent(message);
                break;
            case 3:
            case 4:
            case 5:
                holder.showPrompt(message);
                break;
            default:
                break;
        }

    }

    /**
     * Delegating to the base class means RecyclerView's default handling runs, which binds fully
     * through the two-argument overload, so payloads have no effect.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    public void setListener(SendListener listener){
        this.listener = listener;
    }

    /**
     * Each holder keeps references to both sides of the row; initSideViews groups them into
     * SideViews so binding code can work on either side the same way.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView dateText;
        TextView noticeText;
        LinearLayout leftContainer;
        LinearLayout rightContainer;
        LinearLayout leftBubble;
        LinearLayout rightBubble;
        TextView leftText;
        TextView rightText;
        ImageView leftImage;
        ImageView rightImage;
        ImageView rightVoiceIcon;
        ImageView rightVideoIcon;
        ImageView leftVoiceIcon;
        ImageView leftVideoIcon;
        ImageView leftAvatar;
        ImageView rightAvatar;
        TextView leftTime;
        TextView rightTime;
        TextView leftDuration;
        TextView rightDuration;
        LinearLayout leftNewsBlock;
        LinearLayout rightNewsBlock;

        /**
         * The spinner and failed icon sit only on the right side, because send status is shown
         * only for messages this user sent.
         */
        ProgressBar sendingProgress;
        ImageView failedIcon;
        private SideViews leftViews;
        private SideViews rightViews;
        /**
         * Created while the holder is built on the main thread, so runnables posted from the
         * playback thread run back on the UI thread.
         */
        private Handler handler = new Handler();
        public ViewHolder(View itemView) {
            super(itemView);

            dateText = (TextView) itemView.findViewById(R.id.tv_date);
            noticeText = (TextView) itemView.findViewById(R.id.tv_notice);

            leftImage = (ImageView) itemView.findViewById(R.id.iv_left);
            leftAvatar = (ImageView) itemView.findViewById(R.id.iv_left_user);
            leftVoiceIcon = (ImageView) itemView.findViewById(R.id.iv_left_voice);
            leftVideoIcon = (ImageView) itemView.findViewById(R.id.iv_left_video);
            leftText = (TextView) itemView.findViewById(R.id.tv_left_content);
            leftTime = (TextView) itemView.findViewById(R.id.tv_left_time);
            leftDuration = (TextView) itemView.findViewById(R.id.tv_left_duration);
            leftContainer = (LinearLayout) itemView.findViewById(R.id.ll_left);
            leftNewsBlock = (LinearLayout) itemView.findViewById(R.id.v_left_news);
            rightNewsBlock = (LinearLayout) itemView.findViewById(R.id.v_right_news);
            leftBubble = (LinearLayout) itemView.findViewById(R.id.ll_left_content);
            rightBubble = (LinearLayout) itemView.findViewById(R.id.ll_right_content);

            rightImage = (ImageView) itemView.findViewById(R.id.iv_right);
            rightAvatar = (ImageView) itemView.findViewById(R.id.iv_right_user);
            rightVoiceIcon = (ImageView) itemView.findViewById(R.id.iv_right_voice);
            rightVideoIcon = (ImageView) itemView.findViewById(R.id.iv_right_video);
            rightText = (TextView) itemView.findViewById(R.id.tv_right_content);
            rightText.setMovementMethod(LinkMovementMethod.getInstance());
            rightTime = (TextView) itemView.findViewById(R.id.tv_right_time);
            rightDuration = (TextView) itemView.findViewById(R.id.tv_right_duration);
            rightContainer = (LinearLayout) itemView.findViewById(R.id.ll_right);
            sendingProgress = (ProgressBar) itemView.findViewById(R.id.pb_right_sending);
            failedIcon = (ImageView) itemView.findViewById(R.id.iv_right_failed);

            // Styling runs before initSideViews and needs the text, notice, date and progress
            // views already looked up above.
            applyStyle(itemView);
            initSideViews();

        }

        /**
         * Loads the URL cropped to a circle, and shows the default resource both while it loads
         * and if loading fails.
         */
        private void loadAvatar(int def,ImageView imageView,String url){
            Glide.with(context).load(url).placeholder(def).transform(new BitmapTransformation[]{new CircleCropTransformation(context)}).error(def).into(imageView);
        }

        /**
         * A drawable id of 0 or a null colour means the UI config does not set that value, and the
         * layout's own style is kept.
         */
        private  void applyStyle(View container){
            WskCsUIConfig config = WskCS.getUIConfig();
            int leftBg = config.getServiceChatBgDraweableId();
            int rightBg = config.getCustomerChatBgDraweableId();
            if(leftBg!=0) {
                container.findViewById(R.id.ll_left_content)
                        .setBackgroundResource(leftBg);
            }
            if(rightBg!=0) {
                container.findViewById(R.id.ll_right_content)
                    .setBackgroundResource(rightBg);
            }

            Integer customerTextColor = config.getCustomerTextColor();
            if(customerTextColor!=null){
                rightText.setTextColor(customerTextColor);
            }

            Integer serviceTextColor = config.getServiceTextColor();
            if(serviceTextColor!=null){
                leftText.setTextColor(serviceTextColor);
            }

            Integer datetimeTextColor = config.getDateTimeTextColor();
            if(datetimeTextColor!=null) {
                dateText.setTextColor(datetimeTextColor);

            }

            Integer promptTextColor = config.getPromptTextColor();
            if(promptTextColor!=null){
                noticeText.setTextColor(promptTextColor);
            }

            int promptBgId = config.getPromptBgDrawableId();
            if(promptBgId!=0){
                noticeText.setBackgroundResource(promptBgId);
            }

            // Tints the indeterminate spinner with the configured sending colour; SRC_ATOP keeps
            // the drawable's shape and replaces only its colour.
            Drawable drawable = sendingProgress.getIndeterminateDrawable();
            drawable.setColorFilter(WskCS.getUIConfig().getSendingColor(), PorterDuff.Mode.SRC_ATOP);
            sendingProgress.setIndeterminateDrawable(drawable);
        }
        /**
         * Replaces each URLSpan whose URL contains a web-address match with a MyUrlSpan, so taps
         * go through openUrl and not the system browser. Other spans stay as they are. Does
         * nothing if the text is not Spannable.
         */
        private void linkifyUrls(TextView textView) {
            final CharSequence text = textView.getText();
            final int len = text.length();

            if (text instanceof Spannable) {

                final Spannable s = (Spannable) text;

                final URLSpan[] spans = s.getSpans(0, len, URLSpan.class);
                for (final URLSpan span : spans) {
                    final int start = s.getSpanStart(span);
                    final int end = s.getSpanEnd(span);

                    final String url = span.getURL();
                    final Matcher m = Patterns.WEB_URL.matcher(url);
                    if (m.find()) {
                        final MyUrlSpan newSpan = new MyUrlSpan(span.getURL());

                        s.removeSpan(span);
                        s.setSpan(newSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                }
                // The auto-link mask is cleared before setting the text again; otherwise setText
                // would run Linkify again and add fresh URLSpans over the replaced ones.
                textView.setAutoLinkMask(0);
                textView.setText(s);
            }
        }

        /**
         * Holds one side's views (left or right) so binding code can fill either side through the
         * same fields.
         */
        class SideViews{
            TextView time;
            TextView text;
            TextView duration;
            ImageView image;
            ImageView avatar;
            ImageView voiceIcon;
            ImageView videoIcon;
            LinearLayout container;
            LinearLayout bubble;
            LinearLayout newsBlock;
        }
        /**
         * Handles taps on a bubble, image or failed icon. The failed-send dialog takes priority;
         * otherwise the action depends on the message type.
         */
        private class MessageClickListener implements View.OnClickListener{
            private Message message;
            private SideViews sideViews;

            public MessageClickListener(Message message,SideViews sideViews){
                this.message = message;
                this.sideViews = sideViews;
            }
            @Override
            public void onClick(View v) {
                // Status 3 marks a failed send; only a tap on the failed icon opens the resend
                // dialog, and a tap on the bubble of such a message falls through to the type
                // handling.
                if(message.getSendStatus()==3 && v==failedIcon){
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setItems(R.array.wskcss_msg_send_failed_handles, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case 0:
                                    if(listener!=null){
                                        listener.send(message);
                                    }
                                    break;
                            }
                        }
                    });
                    builder.create().show();
                    return;
                }

                switch (message.getMessageType()){
                    case "voice":
                    case "audio":
                        // Relative message URLs are made absolute before playing; playVoice still
                        // prefers the message's local file path when one is set.
                        String url =  ServerUrls.buildUrl(context.getApplicationContext(), message.getMessageUrl());
                        playVoice(url,message, sideViews.voiceIcon);
                        break;
                    case "video":
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("oneshot", 0);
                        intent.putExtra("configchange", 0);
                        intent.setDataAndType(Uri.parse(message.getMessageUrl()), "video/*");
                        context.startActivity(intent);
                        break;
                    case "link":
                        openUrl(message.getMessageUrl(), "");
                        break;
                    // A locally held file path is preferred over the server URL; it must match the
                    // string openImageGallery builds for the same message, so the gallery can find
                    // the tapped image.
                    case "image":
                        openImageGallery(message.getFilePath()!=null? message.getFilePath()
                                : ServerUrls.buildUrl(context.getApplicationContext(),message.getMessageUrl()));
                        break;
                    case "news":
                        String newsUrl = ServerUrls.buildUrl(context.getApplicationContext(),message.getMessageUrl());
                        WebViewActivity.start(context,newsUrl,message.getFileTitle());
                        break;

                }
            }


        }

        /**
         * Link span whose click goes through openUrl with an empty title, so the global URL
         * handler or WebViewActivity opens it.
         */
        private class MyUrlSpan extends URLSpan{
            String url;
            public MyUrlSpan(String url){
                super(url);
                this.url =url;
            }

            @Override
            public void onClick(View widget) {
                openUrl(url, "");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
            }

        }
        /**
         * Long-press handler that offers a one-item dialog; choosing the first item copies the
         * message text to the clipboard.
         */
        private class CopyLongClickListener implements View.OnLongClickListener{

            private String content;
            public CopyLongClickListener(String content){
                this.content =content;
            }
            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setItems(R.array.wskcss_msg_copy, new DialogInterface.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case 0:
                                ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                clipboardManager.setText(content);
                                break;
                        }
                    }
                });
                builder.create().show();
                // Returning true consumes the long press so it does not also count as a click.
                return true;
            }
        }

        /**
         * Only sent messages show status: 1 shows the spinner and 3 shows the failed icon with a
         * resend click handler. Any other status leaves both hidden, as hideAllViews set them.
         */
        private void updateSendStatus(Message message, SideViews sideViews) {
            if(!message.isSender())  return;
            switch (message.getSendStatus()){
                case 1:
                    showViews(sendingProgress);
                    break;
                case 3:
                    showViews(failedIcon);
                    failedIcon.setOnClickListener(new MessageClickListener(message,sideViews));
                    break;
            }

        }

        @SuppressLint("NewApi")
        private void bindContent(final Message message) {
            SideViews side = null;
            if(message.isSender()){
                side = rightViews;
            }else {
                side = leftViews;
            }
            // Must run after hideAllViews; it only shows views and never hides them.
            updateSendStatus(message, side);
            side.container.setVisibility(View.VISIBLE);
            // Click handlers are cleared first because a recycled bubble may still carry the
            // previous message's listener.
            side.bubble.setOnClickListener(null);
            // Sender bubbles are reset to the right background on every bind because the
            // news branch replaces it. The right background from the UI config is used when set.
            if(message.isSender()) {
                int rightBg = WskCS.getUIConfig().getCustomerChatBgDraweableId();
                side.bubble.setBackgroundResource(rightBg!=0? rightBg : R.drawable.wskcss_chat_right_bg);
            }

            try {
                // Keeps the text from index 11 onward; a date string shorter than 11 characters
                // throws, and the catch below skips the rest of the binding.
                String timeText = message.getCreateDateStr().substring(11);
                side.time.setText(timeText);

                String avatarUrl = ServerUrls.buildUrl(context.getApplicationContext(),message.getAvatar());
                // A sent message with no avatar of its own uses the configured customer photo URL
                // if set. Otherwise it uses the built URL, with the configured default drawable as
                // placeholder when that id is non-zero, else the stock default.
                if(message.isSender() && message.getAvatar()==null){
                    String customer = WskCS.getUIConfig().getCustomerPhotoUrl();
                    int defImgResId = WskCS.getUIConfig().getCustomerPhotoDraweableId();
                    if(customer!=null){
                        loadAvatar(R.mipmap.wskcss_icon_user_def,side.avatar,customer);
                    }else if(defImgResId!=0){
                        loadAvatar(defImgResId,side.avatar,avatarUrl);
                    }else{
                        loadAvatar(R.mipmap.wskcss_icon_user_def,side.avatar,avatarUrl);
                    }
                }else {
                    loadAvatar(R.mipmap.wskcss_icon_user_def,side.avatar,avatarUrl);
                }

                MessageClickListener bubbleClickListener = new MessageClickListener(message,side);
                if("image".equals(message.getMessageType())){
                    side.image.setVisibility(View.VISIBLE);
                    showImageMessage(message, side);
                    side.image.setOnClickListener(bubbleClickListener);
                }else if("audio".equals(message.getMessageType()) || "voice".equals(message.getMessageType())){
                    showViews(side.voiceIcon, side.duration);
                    // Duration is shown followed by two apostrophes, for example 12 becomes 12''.
                    side.duration.setText(message.getDuration()+"''");
                    // Padding grows with the clip length so longer clips give wider bubbles: a
                    // 10-second clip gets 38 + 10*5 = 88 px. It sits on the left for sent messages
                    // and on the right for received ones.
                    if(message.isSender()){
                        side.voiceIcon.setPadding(38+message.getDuration()*5, 0, 0, 0);
                    }else{
                        side.voiceIcon.setPadding(0, 0, 38+message.getDuration()*5, 0);
                    }

                    // The animated drawable is loaded fresh on each bind and started only for the
                    // playing message; stopPlaying's redraw replaces it with the static icon.
                    if(message.isPlaying()){
                        AnimationDrawable ad = (AnimationDrawable) context.getResources().getDrawable(message.isSender()? R.drawable.wskcss_right_voice_anim : R.drawable.wskcss_left_voice_anim);
                        side.voiceIcon.setImageDrawable(ad);
                        ad.start();
                    }else{
                        side.voiceIcon.setImageResource(message.isSender()? R.mipmap.wskcss_icon_voice_right: R.mipmap.wskcss_icon_voice_left);
                    }
                    side.bubble.setOnClickListener(bubbleClickListener);
                }else if(message.getMessageType().contains("video")) {
                    side.videoIcon.setVisibility(View.VISIBLE);
                }else if("news".equals(message.getMessageType())){
                    side.newsBlock.setVisibility(View.VISIBLE);
                    bindNews(message, side);
                    side.bubble.setOnClickListener(bubbleClickListener);

                    // Sent news items swap in a news background; this is why the sender background
                    // is reset near the top of every bind.
                    if(message.isSender()) {
                        side.bubble.setBackgroundResource(R.drawable.wskcss_chat_right_news_bg);
                    }
                }else {

                    side.text.setVisibility(View.VISIBLE);
                    side.text.setOnLongClickListener(new CopyLongClickListener(message.getMessageContent()));

                    // The auto-link mask is cleared before link handling so Linkify does not add
                    // its own spans over the single link span set below.
                    side.text.setAutoLinkMask(0);
                    if("link".equals(message.getMessageType())){
                        side.text.setOnClickListener(null);
                        side.bubble.setOnClickListener(null);

                        // For sender type 7 the grade text is appended and only that tail is
                        // clickable. For example, 5 characters of content followed by the grade
                        // string give a span from 5 to the full length.
                        if(message.getSenderType() == 7){
                            String gradeName = context.getString(R.string.wskcss_grade);
                            SpannableString sp = new SpannableString(message.getMessageContent() + gradeName );

                            MyUrlSpan span = new MyUrlSpan(message.getMessageUrl());
                            int start = message.getMessageContent()==null? 0 : message.getMessageContent().length();
                            int end = sp.length();
                            sp.setSpan(span,start,end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            side.text.setText(sp);
                            side.text.setMovementMethod(LinkMovementMethod.getInstance());
                        }else {
                            // Other link messages make their whole content one clickable span that
                            // opens the message URL.
                            SpannableStringBuilder sp = new SpannableStringBuilder(message.getMessageContent());
                            MyUrlSpan span = new MyUrlSpan(message.getMessageUrl());
                            sp.setSpan(span,0,sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            side.text.setMovementMethod(LinkMovementMethod.getInstance());
                            side.text.setText(sp);
                        }
                    }else {
                        // Plain text is auto-linked for web, email, phone and map addresses as
                        // textFormatter sets it; linkifyUrls then moves the web links onto
                        // MyUrlSpan.
                        side.text.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);
                        side.text.setOnLongClickListener(new CopyLongClickListener(message.getMessageContent()));
                        textFormatter.format(side.text, message.getMessageContent(), false);
                        linkifyUrls(side.text);
                        side.text.setOnClickListener(null);
                        side.bubble.setOnClickListener(null);
                    }
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }


        @SuppressLint("NewApi")
        private void showImageMessage(Message message, SideViews side) {
            String url = ServerUrls.buildUrl(context.getApplicationContext(),message.getMessageUrl());

            int width, height;
            // A sent message with a local file path is still uploading or was just sent, so its
            // size is read from the file itself.
            boolean sendingToSvr = message.isSender() && message.getFilePath()!=null;

            width = side.image.getMaxWidth();
            height = side.image.getMaxHeight();
            int maxWidth = side.image.getMaxWidth();
            int maxHeight = side.image.getMaxHeight();
            if(sendingToSvr){
                url = message.getFilePath();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inJustDecodeBounds fills only outWidth and outHeight without loading the pixels
                // into memory.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(url,options);
                width = options.outWidth;
                height = options.outHeight;
            }else{
                //加载服务器图片 获取宽度和高度
                int sizeIndex = url.lastIndexOf("_");
                if(sizeIndex>0){
                    Pattern pattern = Pattern.compile("\\_\\d+\\*\\d+\\.",Pattern.CASE_INSENSITIVE);
                    Matcher matcher = pattern.matcher(url);
                    boolean find = matcher.find(sizeIndex);
                    if(find){
                        // For a name ending in _640*480.jpg, the text between the last underscore
                        // and the last dot is "640*480", giving width 640 and height 480.
                        String size = url.substring(sizeIndex+1, url.lastIndexOf("."));
                        String[] wh = size.split("\\*");
                        width = Integer.parseInt(wh[0]);
                        height = Integer.parseInt(wh[1]);
                    }
                }
            }

            DrawableTypeRequest<String> stringBuilder = Glide.with(context).load(url);
            double scaleW = width*1.0/maxWidth;
            double scaleH = height*1.0/maxHeight;

            // When either side exceeds the maximum, both are divided by the larger ratio. With a
            // 400×400 maximum and 640×480, scaleW is 1.6 and scaleH is 1.2, so the load size is
            // 400×300. Images that already fit keep their own size.
            if(scaleW>1 || scaleH>1){
                if(scaleW>scaleH) {
                    stringBuilder.override(maxWidth, (int) (height / scaleW)).into(side.image);
                }else{
                    stringBuilder.override((int) (width / scaleH), maxHeight).into(side.image);
                }
            }else{
                stringBuilder.override(width, height).into(side.image);
            }
        }

        /**
         * Fills the news card's title, summary and picture; the picture URL is built from the
         * message's pic URL and falls back to the default image.
         */
        private void bindNews(Message message,SideViews side){
            TextView titleView = (TextView) side.newsBlock.findViewById(R.id.tv_title);
            TextView contentView = (TextView) side.newsBlock.findViewById(R.id.tv_content);
            ImageView imageView = (ImageView) side.newsBlock.findViewById(R.id.iv_img);

            titleView.setText(message.getFileTitle());
            contentView.setText(message.getMessageContent());
            String url = ServerUrls.buildUrl(context.getApplicationContext(),message.getPicUrl());
            Glide.with(context).load(url)
                    .placeholder(R.drawable.wskcss_img_def)
                    .error(R.drawable.wskcss_img_def).into(imageView);
        }

        /**
         * Inserting each image at index 0 reverses the list order in the gallery. Entries use the
         * same path-or-URL choice as the click handler so imageUrl matches one of them.
         */
        private void openImageGallery(String imageUrl){
            ArrayList<String> images = new ArrayList<>();
            for (Message msg : messages) {
                if ("image".equals(msg.getMessageType())) {
                    images.add(0,msg.getFilePath() != null ? msg.getFilePath()
                            : ServerUrls.buildUrl(context.getApplicationContext(), msg.getMessageUrl()));
                }
            }

            ShowImageActivity.start((Activity) context,images,imageUrl);
        }
        /**
         * Shared completion handler that clears the playing state when a clip ends.
         */
        private MediaPlayer.OnCompletionListener onCompletion = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlaying();
            }
        };
        /**
         * Tapping the clip that is already playing stops it. Otherwise prepare and start run on a
         * background thread, because prepare blocks while the source loads. The playing flags are
         * updated at once, so the icon animates before the sound starts.
         */
        private void playVoice(final String url, final Message message, final ImageView voiceIcon){
            if(message.isPlaying()){
                stopPlaying();
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Locking the shared player keeps two quick taps from resetting it while
                        // another thread is in the middle of preparing it.
                        synchronized (mediaPlayer) {
                            mediaPlayer.reset();
                            if(message.getFilePath()!=null){
                                mediaPlayer.setDataSource(message.getFilePath());
                            }else{
                                mediaPlayer.setDataSource(url);
                            }

                            mediaPlayer.prepare();
                            mediaPlayer.start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On failure the playing state is cleared through the main-thread handler,
                        // because stopPlaying redraws the list.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                stopPlaying();

                            }
                        });
                    }
                }
            }).start();

            mediaPlayer.setOnCompletionListener(onCompletion);

            // Only one message is flagged playing at a time; the previous one is cleared before
            // the new one is marked.
            if(playingMessage!=null){
                playingMessage.setPlaying(false);
            }
            message.setPlaying(true);
            playingMessage = message;
            notifyDataSetChanged();

        }


        private void initSideViews(){
            leftViews = new SideViews();
            leftViews.time = leftTime;
            leftViews.text = leftText;
            leftViews.duration = leftDuration;
            leftViews.image = leftImage;
            leftViews.avatar = leftAvatar;
            leftViews.voiceIcon = leftVoiceIcon;
            leftViews.videoIcon = leftVideoIcon;
            leftViews.container = leftContainer;
            leftViews.bubble = leftBubble;
            leftViews.newsBlock = leftNewsBlock;

            rightViews = new SideViews();
            rightViews.time = rightTime;
            rightViews.text = rightText;
            rightViews.image = rightImage;
            rightViews.avatar = rightAvatar;
            rightViews.container = rightContainer;
            rightViews.voiceIcon = rightVoiceIcon;
            rightViews.videoIcon = rightVideoIcon;
            rightViews.duration = rightDuration;
            rightViews.bubble = rightBubble;
            rightViews.newsBlock = rightNewsBlock;

        }
        /**
         * Hides every optional view in the row, both sides and the status views, so a recycled
         * holder shows nothing from its previous message.
         */
        public void hideAllViews(){
            hideViews(dateText, noticeText, leftText, rightText, leftContainer, rightContainer, rightVoiceIcon,  leftVoiceIcon,leftImage, rightImage,rightDuration,leftDuration,leftVideoIcon,rightVideoIcon,failedIcon,sendingProgress,leftNewsBlock,rightNewsBlock);
        }

        /**
         * Used for sender types 3, 4 and 5, which show only the message content as a notice line.
         */
        public void showPrompt(Message message) {
            noticeText.setVisibility(View.VISIBLE);
            noticeText.setText(message.getMessageContent());
        }


        /**
         * GONE removes the views from layout, so hidden parts take no space.
         */
        public void hideViews(View ...views){
            for (View v : views){
                v.setVisibility(View.GONE);
            }
        }

        /**
         * Shows the header with the message's creation timestamp passed through DateFormatter.
         */
        public void showDate(Message message){
            dateText.setVisibility(View.VISIBLE);
            String timeText = DateFormatter.format(message.getCreateDate());
            dateText.setText(timeText);

        }
    }

    /**
     * Counterpart to hideViews, kept on the adapter and used by holders to reveal status, voice
     * and duration views.
     */
    public void showViews(View ...views){
        for (View v : views){
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates the list if none exists and puts the new message at index 0, the first row.
     */
    public void addMessage(Message message){
        if(messages==null){
            messages = new ArrayList<>();
        }
        messages.add(0,message);
        notifyDataSetChanged();
    }
    /**
     * Replaces the list reference outright; later changes the caller makes to this list show up
     * after the next redraw.
     */
    public void setMessages(List<Message>ms){
        messages = ms;
        notifyDataSetChanged();
    }

    /**
     * Adds the messages after the existing ones, so with newest at index 0 they appear as older
     * history.
     */
    public void appendMessages(List<Message> messages) {
        if(this.messages==null){
            this.messages = new ArrayList<>();
        }
        this.messages.addAll(messages);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return messages==null? 0 : messages.size();
    }


    /**
     * Implemented by the chat screen to send a message again after the user picks resend from the
     * failed-send dialog.
     */
    public interface SendListener{
        void send(Message message);
    }
}
