// Stand-in for the app's emoticons keyboard (com.keyboard, a customised XhsEmoticonsKeyboard), not
// served by any registry: turns faces ("brows") between the codes sent to the server and the
// emoji shown on screen.
package com.keyboard.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * Messages, comments and drafts carry faces as codes like "[微笑]"; text fields show them as the
 * emoji the keyboard types.
 */
public class TextBrowUtils {

    private static final int NAME_COLOR = Color.parseColor("#7a809b");
    private static final int DRAFT_COLOR = Color.parseColor("#e64340");

    private static TextBrowUtils instance;

    private TextBrowUtils() {
    }

    public static synchronized TextBrowUtils getInstance(Context context) {
        if (instance == null) {
            instance = new TextBrowUtils();
        }
        return instance;
    }

    /** The text to send: every face emoji in the typed text becomes its code. */
    public String getHtmlToString(String text) {
        if (text == null) {
            return null;
        }
        for (String[] face : EmoticonsUtils.FACES) {
            text = text.replace(face[1], face[0]);
        }
        return text;
    }

    /** Plain text: every face code becomes its emoji, e.g. for the clipboard or a draft. */
    public String filterExpression(String content) {
        if (content == null) {
            return null;
        }
        for (String[] face : EmoticonsUtils.FACES) {
            content = content.replace(face[0], face[1]);
        }
        return content;
    }

    /** Shows content with its faces. */
    public void setBrowText(TextView textView, String content) {
        textView.setText(filterExpression(content));
    }

    /** Shows content with its faces in the colour given as "#rrggbb". */
    public void setBrowText(String color, TextView textView, String content) {
        textView.setTextColor(Color.parseColor(color));
        setBrowText(textView, content);
    }

    /** Shows content with its faces, the first occurrence of name in the name colour. */
    public void setBrowText2color(TextView textView, String content, String name) {
        textView.setText(highlight(filterExpression(content), name, NAME_COLOR));
    }

    /**
     * Shows a reply line "name 回复 toName: content" with its faces, both names in the colour
     * given as "#rrggbb"; line is the same text, in which the names are looked up in order.
     */
    public void setBrowText(TextView textView, String content, String name, String toName, String line,
                            String color) {
        String text = filterExpression(content);
        String shown = filterExpression(line);
        SpannableString spannable = new SpannableString(text);
        int c = Color.parseColor(color);
        int first = shown == null || name == null ? -1 : shown.indexOf(name);
        if (first >= 0 && first + name.length() <= text.length()) {
            spannable.setSpan(new ForegroundColorSpan(c), first, first + name.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        int second = shown == null || toName == null ? -1
                : shown.indexOf(toName, first < 0 ? 0 : first + name.length());
        if (second >= 0 && second + toName.length() <= text.length()) {
            spannable.setSpan(new ForegroundColorSpan(c), second, second + toName.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
    }

    /** Shows a draft line with its faces, the mark (e.g. "[草稿]") in red. */
    public void setChatDraftText(TextView textView, String content, String mark) {
        textView.setText(highlight(filterExpression(content), mark, DRAFT_COLOR));
    }

    private static CharSequence highlight(String text, String part, int color) {
        if (text == null) {
            return null;
        }
        SpannableString spannable = new SpannableString(text);
        int start = part == null || part.length() == 0 ? -1 : text.indexOf(part);
        if (start >= 0) {
            spannable.setSpan(new ForegroundColorSpan(color), start, start + part.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
