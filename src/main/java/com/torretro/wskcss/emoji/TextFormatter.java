package com.torretro.wskcss.emoji;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows message text with its emoji codes (such as "/::)") drawn as images.
 */
public class TextFormatter {

    private final Context context;

    public TextFormatter(Context context) {
        this.context = context;
    }

    /**
     * Sets the content on the view, each emoji code replaced by its image at the view's text size.
     * With altImages the second image set (EmojiMap.getEmojiMapAlt) is used.
     */
    public void format(TextView textView, String content, boolean altImages) {
        if (content == null) {
            textView.setText(null);
            return;
        }
        Map<String, Integer> map = altImages ? EmojiMap.getEmojiMapAlt() : EmojiMap.getEmojiMap();
        SpannableString spannable = new SpannableString(content);
        Matcher matcher = pattern(map).matcher(content);
        int size = (int) textView.getTextSize();
        while (matcher.find()) {
            spannable.setSpan(EmojiManager.createSpan(context, map.get(matcher.group()), size),
                    matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
    }

    /**
     * The codes hold regex characters, so each is quoted; longer codes come first so that "/::-O"
     * is not read as "/::-" plus text.
     */
    private static Pattern pattern(Map<String, Integer> map) {
        List<String> codes = new ArrayList<>(map.keySet());
        Collections.sort(codes, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return b.length() - a.length();
            }
        });
        StringBuilder sb = new StringBuilder();
        for (String code : codes) {
            if (sb.length() > 0) sb.append('|');
            sb.append(Pattern.quote(code));
        }
        return Pattern.compile(sb.toString());
    }
}
