/*
 * Replaces each known smiley code in a piece of text with its emoji and returns the result as a
 * Spannable.
 */
package com.easemob.helpdesk.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Turns the smiley codes of chat text into emoji.
 */
public class SmileUtils {
    /**
     * LinkedHashMap keeps insertion order, so the codes are replaced in the order listed.
     */
    private static final Map<String, String> SMILEYS = new LinkedHashMap<String, String>();

    static {
        SMILEYS.put("[):]", "\uD83D\uDE0A");
        SMILEYS.put("[:D]", "\uD83D\uDE03");
        SMILEYS.put("[;)]", "\uD83D\uDE09");
        SMILEYS.put("[:(]", "\uD83D\uDE1E");
    }

    public static Spannable getSmiledText(Context context, CharSequence text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        for (Map.Entry<String, String> smiley : SMILEYS.entrySet()) {
            int index;
            // The text is searched again after each replacement, because the indexes shift.
            // Example: "a[:D]b[:D]" has both codes replaced before the next code is tried.
            while ((index = builder.toString().indexOf(smiley.getKey())) >= 0) {
                builder.replace(index, index + smiley.getKey().length(), smiley.getValue());
            }
        }
        return builder;
    }
}
