package com.valdavio.littleant.utils;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文字着色：关键字高亮、网址识别和点击。
 */
public class TextViewUtils {

    private static TextViewUtils sInstance = new TextViewUtils();

    /**
     * http, https and ftp addresses.
     */
    private static final Pattern URL_PATTERN = Pattern.compile(
            "(https?|ftp)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]*[-A-Za-z0-9+&@#/%=~_|]");

    public static TextViewUtils getInstance() {
        return sInstance;
    }

    /**
     * Shows text in the view with every occurrence of keyword in the given colour ("#9cc232").
     */
    public static void ChangeColor(TextView textView, String keyword, String text, String color) {
        SpannableString spannable = new SpannableString(text);
        if (keyword != null && keyword.length() > 0) {
            int start = text.indexOf(keyword);
            while (start >= 0) {
                spannable.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start,
                        start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = text.indexOf(keyword, start + keyword.length());
            }
        }
        textView.setText(spannable);
    }

    /**
     * The first web address in the text, or "" when it holds none (or is null).
     */
    public String patternUrl(String text) {
        if (text == null) {
            return "";
        }
        Matcher matcher = URL_PATTERN.matcher(text);
        if (matcher.find()) {
            return matcher.group();
        }
        return "";
    }

    /**
     * Shows the text with each web address in the given colour; tapping an address hands it to the
     * listener.
     */
    public void changeLinkColor2Click(TextView textView, String text, final String color,
                                      final OnClickListener listener) {
        SpannableString spannable = new SpannableString(text);
        Matcher matcher = URL_PATTERN.matcher(text);
        while (matcher.find()) {
            final String url = matcher.group();
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.onClick(url);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Color.parseColor(color));
                    ds.setUnderlineText(false);
                }
            }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public interface OnClickListener {
        void onClick(String content);
    }
}
