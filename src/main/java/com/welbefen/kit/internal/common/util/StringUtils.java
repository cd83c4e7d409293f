package com.welbefen.kit.internal.common.util;

import android.text.Html;

import java.util.regex.Pattern;

/**
 * Text helpers of the conversation's rows. A message's text is plain text, except where the kit
 * marked people, topics and other links in it with HTML links (<a href="#users/12">@Bob</a>).
 */
public class StringUtils {

    private static final Pattern LINK = Pattern.compile("<a\\s[^>]*href\\s*=", Pattern.CASE_INSENSITIVE);

    /** Whether the text carries HTML links, and so is HTML already. */
    public static boolean checkLink(String text) {
        return text != null && LINK.matcher(text).find();
    }

    /** The text's special characters as HTML entities, so that HTML shows the text as it is. */
    public static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&#39;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Plain text as HTML: escaped, with its line breaks and runs of spaces kept. */
    public static String textToHtml(String text) {
        if (text == null) {
            return null;
        }
        return escapeHtml(text).replace("\r\n", "<br/>").replace("\n", "<br/>").replace("  ", "&nbsp;&nbsp;");
    }

    /** The text an HTML text reads as (its links' words, without the markup). */
    public static String getLinkPlainText(String text) {
        if (text == null) {
            return "";
        }
        return Html.fromHtml(text.replace("\n", "<br/>")).toString();
    }
}
