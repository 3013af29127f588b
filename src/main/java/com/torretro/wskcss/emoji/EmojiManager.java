package com.torretro.wskcss.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.torretro.wskcss.R;
import com.torretro.wskcss.bean.ChatEmoji;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The emoji panel's pages, built once from EmojiMap: PAGE_SIZE emojis per page followed by a
 * delete cell.
 */
public class EmojiManager {

    private static final int PAGE_SIZE = 20;
    private static EmojiManager instance;

    public final List<List<ChatEmoji>> emojiLists = new ArrayList<>();

    private EmojiManager() {
        List<ChatEmoji> page = null;
        for (Map.Entry<String, Integer> entry : EmojiMap.getEmojiMap().entrySet()) {
            if (page == null || page.size() == PAGE_SIZE) {
                page = new ArrayList<>();
                emojiLists.add(page);
            }
            page.add(new ChatEmoji(entry.getValue(), entry.getKey()));
        }
        for (List<ChatEmoji> p : emojiLists) {
            p.add(new ChatEmoji(R.drawable.wskcss_selector_chat_face_del_bt, ""));
        }
    }

    public static synchronized EmojiManager getInstance() {
        if (instance == null) {
            instance = new EmojiManager();
        }
        return instance;
    }

    /**
     * The code as text, shown as the emoji image.
     */
    public SpannableString getEmojiSpannable(Context context, int resId, String character) {
        SpannableString spannable = new SpannableString(character);
        spannable.setSpan(createSpan(context, resId, 0), 0, character.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * An image span sized to the given text size in pixels, or to the drawable's own size for 0.
     */
    static ImageSpan createSpan(Context context, int resId, int size) {
        Drawable drawable = context.getResources().getDrawable(resId);
        int w = size > 0 ? size : drawable.getIntrinsicWidth();
        int h = size > 0 ? size : drawable.getIntrinsicHeight();
        drawable.setBounds(0, 0, Math.max(w, 1), Math.max(h, 1));
        return new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
    }
}
