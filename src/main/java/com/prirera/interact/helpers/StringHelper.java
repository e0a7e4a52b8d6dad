/*
 * Static text helpers: JSON decoding with Gson, HTML to Spanned conversion, bold spans taken from
 * <strong> markup, UTC timestamp text and relative-time labels, text and span comparison,
 * word-boundary lookup, and mention markup of the form @[name](type:id) turned into bold,
 * clickable spans. The span builders share one technique. Matcher.appendReplacement writes the gap
 * text plus the replacement into a StringBuffer that is cleared for each match. That buffer is
 * appended to a SpannableStringBuilder, and the span start is the match start corrected by how far
 * the output has drifted from the input. Several methods read services from ServiceLocator, which
 * must be set up before they run.
 */
package com.prirera.interact.helpers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.format.DateUtils;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;

import androidx.annotation.Nullable;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.prirera.interact.R;
import com.prirera.interact.ServiceLocator;
import com.prirera.interact.enums.MentionsType;
import com.prirera.interact.exceptions.StringHelperException;
import com.prirera.interact.interfaces.IAnalyticsService;
import com.prirera.interact.interfaces.IContextService;
import com.prirera.interact.interfaces.ITenantInformationService;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class StringHelper {
    /**
     * Three lazy groups hold display name, type and id: "@[Ann](Person:42)" gives "Ann", "Person"
     * and "42". The type group stops at the first colon, so "(a:b:c)" yields type "a" and id
     * "b:c".
     */
    private static final String MENTIONS_REGEX_STRING = "@\\[(.*?)\\]\\((.*?):(.*?)\\)";

    /**
     * The JSONObject is built only to check that the input parses as a JSON object. If it does
     * not, the JSONException is printed and null is returned without calling Gson. Exceptions
     * thrown by Gson itself are not caught here.
     */
    public static <T> T fromJson(String json, Type classnameType) {
        Gson gson = new GsonBuilder().create();
        T obj = null;

        try {
            JSONObject jsonObject = new JSONObject(json);
            obj = gson.fromJson(json, classnameType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * A null input yields an empty SpannableString instead of failing; legacy mode separates block
     * elements with blank lines.
     */
    public static Spanned fromHtml(String html) {
        if (html == null) {
            return new SpannableString("");
        }
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * Whitespace-only targets count as blank, so "  " also returns the default.
     */
    public static String defaultIfBlank(@Nullable String target, String defaultString) {
        if (StringHelper.isBlank(target)) {
            return defaultString;
        }

        return target;
    }

    /**
     * Placeholder definition for applyRegions. key is compared with the whole matched token
     * including braces, such as "{name}", and replacement is the text put in its place. span, when
     * not null, is set over the inserted replacement.
     */
    public static class Region {
        final String key;
        final String replacement;
        Object span;

        public Region(String key, String replacement) {
            this.key = key;
            this.replacement = replacement;
        }

        public Region(String key, String replacement, Object span) {
            this.key = key;
            this.replacement = replacement;
            this.span = span;
        }
    }

    /**
     * Returns the tag-free text with a bold StyleSpan over each bare <strong> element. The markup
     * is normalised first, then positions found in the normalised HTML are mapped onto the
     * stripped text through extralength, the running sum of characters each earlier match lost
     * when its tags were dropped. For "a <strong>bc</strong> d" the match at 2 gives value "bc"
     * and a span 2..4 in "a bc d", and extralength becomes 2 - 19 = -17 for later matches. Only
     * characters lost inside strong matches are counted.
     */
    public static SpannableString toBoldSpannable(String text) {
        if (text != null) {
            text = removeEmptyBold(text);
            text = removeLineBreaks(text);
            text = collapseSpaces(text);
            text = trimNewlines(text);

            String pattern = "(?s)<strong\\b[^>]*>(.*?)</strong>"; // single line

            Matcher m = Pattern.compile(pattern).matcher(text);
            // The stripped text is built from the same normalised string, so the computed offsets
            // index into it.
            CharSequence str = stripHtml(text);
            SpannableString ssb = new SpannableString(str);

            int extralength = 0;

            try {
                while (m.find()) {

                    String fullMatch = m.group();
                    int matchStart = m.start();

                    // The pattern is lowercase and allows attributes, but only bare tags are
                    // bolded; a tag with attributes is skipped here, and its length is not added
                    // to extralength.
                    if (!fullMatch.toLowerCase(Locale.ENGLISH).startsWith("<strong>") || !fullMatch.toLowerCase(Locale.ENGLISH).endsWith("</strong>")) {
                        continue;
                    }

                    // value is the element's visible text; its length sets the span end in the
                    // stripped string.
                    String value = fromHtml(fullMatch).toString();
                    int startTextPosition = matchStart + extralength;
                    int endTextPosition = startTextPosition + value.length();

                    StyleSpan style = new StyleSpan(Typeface.BOLD);
                    ssb.setSpan(style, startTextPosition, endTextPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    extralength += value.length() - fullMatch.length();
                }
            } catch (IndexOutOfBoundsException e) {
                // An offset past the end of the stripped text stops the loop. The error is sent to
                // analytics together with the input, and the spans set up to that point are kept.
                ServiceLocator.Instance.getService(IAnalyticsService.class).trackError(new StringHelperException(text, e));
            }

            return ssb;
        }
        // Null input gives an empty string rather than null.
        return new SpannableString(stripHtml(""));
    }

    @Nullable
    public static String formatText(@Nullable String text) {
        return formatText(text, false);
    }

    /**
     * Blank input, including null, is returned unchanged. Unescaping twice resolves double-encoded
     * entities: "&amp;lt;b&amp;gt;" becomes "&lt;b&gt;" and then "<b>". With allowStrong and a
     * <strong> tag present, the unescaped markup is returned as is. Otherwise newlines become <br
     * /> so Html keeps them as line breaks, and toString drops the markup.
     */
    @Nullable
    public static String formatText(@Nullable String text, boolean allowStrong) {
        if (isBlank(text)) {
            return text;
        }

        text = StringEscapeUtils.unescapeHtml4(text);
        text = StringEscapeUtils.unescapeHtml4(text);

        if (text.toLowerCase(Locale.ENGLISH).contains("<strong>") && allowStrong) {
            return text;
        }

        Spanned html = fromHtml(text.replace("\n", "<br />"));

        return html.toString();
    }

    /**
     * Gives the current instant as seconds-precision text in UTC with no zone suffix, the same
     * pattern parseUtcDate reads. The fixed locale keeps the output independent of the device
     * locale.
     */
    public static String formatNowUtc() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.UK);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(new Date());
    }

    /**
     * The value round-trips through text, so now is truncated to whole seconds and read by the
     * same parser as stored dates. This keeps the differences in formatRelativeTime comparable.
     */
    private static Date nowUtcDate() {
        return parseUtcDate(formatNowUtc());
    }

    /**
     * Null or unparseable input yields the epoch, Date(0), rather than an exception. parse reads
     * only the leading pattern, so trailing text such as ".123Z" after the seconds is ignored.
     */
    public static Date parseUtcDate(String dateString) {
        if (dateString == null) {
            return new Date(0);
        }

        Date date;

        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.UK);
            date = formatter.parse(dateString);

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.setTimeZone(TimeZone.getTimeZone("UTC"));
            date = cal.getTime();
        } catch (ParseException e) {
            date = new Date(0);
        }

        return date;
    }

    public static String getRelativeTime(Date dateUtc) {
        return formatRelativeTime(nowUtcDate(), dateUtc);
    }

    /**
     * Differences under 120 seconds give the "just now" string, and so do negative ones from dates
     * in the future. Anything older goes to DateUtils at minute resolution with no flags, so a
     * difference of 300 seconds renders as a localized "5 minutes ago".
     */
    public static String formatRelativeTime(Date dateNowUtc, Date dateUtc) {
        IContextService contextService = ServiceLocator.Instance.getService(IContextService.class);

        long timeDiffSeconds = TimeUnit.MILLISECONDS.toSeconds(dateNowUtc.getTime() - dateUtc.getTime());

        if (timeDiffSeconds < 120) {
            return contextService.getString(R.string.time_justnow);
        } else {
            return DateUtils
                    .getRelativeTimeSpanString(dateUtc.getTime(), dateNowUtc.getTime(), DateUtils.MINUTE_IN_MILLIS, 0)
                    .toString();
        }
    }

    /**
     * Any two blank values (null, empty or whitespace only) are equal, and a blank value never
     * equals a non-blank one. Otherwise the comparison is exact and case-sensitive, so "a " and
     * "a" differ.
     */
    public static boolean isSameText(String string1, String string2) {
        if (isBlank(string1) && isBlank(string2)) {
            return true;
        } else if (isBlank(string1) && !isBlank(string2)) {
            return false;
        } else if (!isBlank(string1) && isBlank(string2)) {
            return false;
        } else {
            return string1.equals(string2);
        }
    }

    /**
     * Emptiness here means null or zero length, so a builder holding only spaces is not empty.
     * Non-empty builders match only when both their text, compared through isSameText, and their
     * LinkSpan positions agree; other span types are ignored.
     */
    public static boolean areTextsEqual(SpannableStringBuilder text1, SpannableStringBuilder text2) {
        if (isEmptyText(text1) && isEmptyText(text2)) {
            return true;
        } else if (isEmptyText(text1) && !isEmptyText(text2)) {
            return false;
        } else if (!isEmptyText(text1) && isEmptyText(text2)) {
            return false;
        } else {
            boolean textMatches = isSameText(text1.toString(), text2.toString());
            boolean linksMatches = haveSameLinks(text1, text2);
            if (textMatches && linksMatches) {
                return true;
            } else {
                return false;
            }
        }
    }

    public static boolean isEmptyText(@Nullable SpannableStringBuilder text1) {
        return text1 == null || text1.length() == 0;
    }

    /**
     * Ignoring case, returns how many leading characters of s1 occur as one run somewhere in s2,
     * or 0 when either is blank. For s1 "Hello" and s2 "say hell", the shared prefix is "hell",
     * found at index 4. The loop compares it with s2 from there and returns 4.
     */
    public static int mismatchPosition(String s1, String s2) {
        int mismatchPosition = 0;

        if (isBlank(s1) || isBlank(s2)) {
            return mismatchPosition;
        }

        s1 = s1.toLowerCase(Locale.ENGLISH);
        s2 = s2.toLowerCase(Locale.ENGLISH);

        // longest prefix of s1 that occurs anywhere in s2
        String commonPrefix = s1.substring(0, commonPrefixLength(s1, s2));
        int matchIndex = s2.indexOf(commonPrefix);

        if (matchIndex <= 0) {
            matchIndex = 0;
        }

        for (; mismatchPosition < commonPrefix.length(); mismatchPosition++) {
            if (commonPrefix.charAt(mismatchPosition) != s2.charAt(mismatchPosition + matchIndex)) {
                return mismatchPosition;
            }
        }

        return mismatchPosition;
    }

    /**
     * The text is cut between wordStart and wordEnd and then trimmed, which removes spaces that
     * wordStart can include. For "a  bc" at 4, the bounds are 2 and 5, so " bc" becomes "bc". For
     * "foo bar" at 3, the space itself, both bounds are 3 and the result is empty.
     */
    public static String wordAt(String text, int index) {
        return text.substring(wordStart(text, index), wordEnd(text, index)).trim();
    }

    /**
     * trim removes characters up to U+0020 only, so a string holding just a no-break space is not
     * blank.
     */
    public static boolean isBlank(@Nullable String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * Removes only the exact lowercase pair with nothing inside; a pair with a space inside is
     * left.
     */
    private static String removeEmptyBold(String text) {
        return text.replaceAll("<strong></strong>", "");
    }

    /**
     * The break tags are deleted, not replaced by spaces, so "a<br>b" becomes "ab" before
     * toBoldSpannable computes its offsets.
     */
    private static String removeLineBreaks(String text) {
        text = text.replaceAll("<br />", "").replaceAll("<br>", "");

        return text;
    }

    /**
     * Returns the rendered text with space runs collapsed; toBoldSpannable's offsets index into
     * this result.
     */
    private static CharSequence stripHtml(String html) {
        return collapseSpaces(fromHtml(html).toString());
    }

    /**
     * Trims both ends, then deletes every remaining line feed, which joins lines without a
     * separator.
     */
    private static String trimNewlines(String text) {
        text = text.trim().replaceAll("\n", "");

        return text;
    }

    /**
     * Shrinks runs of ASCII spaces to one and removes spaces just inside lowercase strong tags: "x
     * <strong> y </strong>" becomes "x <strong>y</strong>". Tabs and other whitespace are left.
     */
    public static String collapseSpaces(String text) {
        text = text
                .replaceAll("[ ]+", " ")
                .replaceAll("[ ]+(</strong>)", "</strong>")
                .replaceAll("(<strong>[ ]+)", "<strong>");

        return text;
    }

    /**
     * Replaces each mention with buildMentionLink's text and makes it bold with a LinkSpan. Types
     * not listed in isOtherMentionType get the tenant accent color and a click that opens the
     * mention through EventHandler. Listed types get a black span with an empty action. Afterwards
     * Linkify finds web URLs, and each URLSpan is swapped for a bold accent LinkSpan that opens
     * the URL through EventHandler with the service context. Blank input is wrapped as is.
     */
    public static SpannableStringBuilder parseMentions(String input) {
        if (isBlank(input)) {
            return new SpannableStringBuilder(input);
        }

        StringBuffer refs = new StringBuffer();

        Matcher m = Pattern.compile(MENTIONS_REGEX_STRING).matcher(input);

        IContextService contextService = ServiceLocator.Instance.getService(IContextService.class);

        Context context = contextService.getContext();
        int primaryColor = ServiceLocator.Instance.getService(ITenantInformationService.class).getTenantInfo().getTenantColors().getAccentColor();

        int index = 0;

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        while (m.find()) {
            // appendReplacement appends to refs, so refs is cleared on each pass to hold only this
            // gap and its replacement.
            refs.setLength(0);

            String name = m.group(1);
            String type = m.group(2);
            String guid = m.group(3);

            m.appendReplacement(refs, Matcher.quoteReplacement(buildMentionLink(name, type, guid)));
            // index is the end of the previous match, so m.start() - index is the gap length, and
            // adding ssb.length() gives where the replacement lands once refs is appended. For "hi
            // @[Ann](Person:1)", the match starts at 3 with index 0 and ssb empty, so the span
            // starts at 3.
            int startTextPosition = m.start() + ssb.length() - index;

            ssb.append(refs);

            int endTextPosition = ssb.length();

            if (!isOtherMentionType(type)) {
                LinkSpan linkSpan = new LinkSpan(primaryColor, () ->
                {
                    EventHandler.INSTANCE.openMention(MentionsType.getEnumIgnoreCase(type), guid);
                });

                ssb.setSpan(linkSpan, startTextPosition, endTextPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // Show plain text for other mention types
                LinkSpan linkSpan = new LinkSpan(Color.BLACK, () ->
                {
                });

                ssb.setSpan(linkSpan, startTextPosition, endTextPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            StyleSpan style = new StyleSpan(Typeface.BOLD);
            ssb.setSpan(style, startTextPosition, endTextPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


            // Recording the match end keeps the next gap calculation aligned with
            // appendReplacement's append position.
            index = m.end();
        }

        refs.setLength(0);
        // Copies the text after the last mention, or the whole input when there was none.
        m.appendTail(refs);
        ssb.append(refs.toString());

        // Linkify runs on the assembled text, so the offsets of its URLSpans refer to the final
        // builder.
        Linkify.addLinks(ssb, Linkify.WEB_URLS);

        URLSpan[] urlSpans = ssb.getSpans(0, ssb.length(), URLSpan.class);

        for (URLSpan urlSpan : urlSpans) {
            LinkSpan newSpan = new LinkSpan(primaryColor, () ->
            {
                EventHandler.INSTANCE.openUrl(urlSpan.getURL(), context);
            });

            StyleSpan style = new StyleSpan(Typeface.BOLD);
            ssb.setSpan(style, ssb.getSpanStart(urlSpan), ssb.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ssb.setSpan(newSpan, ssb.getSpanStart(urlSpan), ssb.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Removing the URLSpan leaves the LinkSpan's EventHandler call in place of the
            // URLSpan's own click handling.
            ssb.removeSpan(urlSpan);
        }

        return ssb;
    }

    /**
     * True for the listed enum values; both mention builders render these as bold text with a
     * black, no-op LinkSpan. The type goes through getEnumIgnoreCase, so letter case does not
     * matter here, unlike in buildMentionLink's switch.
     */
    private static boolean isOtherMentionType(String type) {
        MentionsType mentionsType = MentionsType.getEnumIgnoreCase(type);
        return mentionsType == MentionsType.all ||
                mentionsType == MentionsType.forumidealist ||
                mentionsType == MentionsType.forumquestion ||
                mentionsType == MentionsType.forumidea ||
                mentionsType == MentionsType.forumdiscussion ||
                mentionsType == MentionsType.profilepost ||
                mentionsType == MentionsType.profilecomment ||
                mentionsType == MentionsType.group ||
                mentionsType == MentionsType.workflow ||
                mentionsType == MentionsType.site ||
                mentionsType == MentionsType.topmenusection ||
                mentionsType == MentionsType.sidemenuitem ||
                mentionsType == MentionsType.teamsection ||
                mentionsType == MentionsType.galleryimage ||
                mentionsType == MentionsType.externalcontact ||
                mentionsType == MentionsType.blog ||
                mentionsType == MentionsType.category ||
                mentionsType == MentionsType.calendar ||
                mentionsType == MentionsType.teamblog ||
                mentionsType == MentionsType.teamblogpost ||
                mentionsType == MentionsType.externallink ||
                mentionsType == MentionsType.media ||
                mentionsType == MentionsType.sharepointpage ||
                mentionsType == MentionsType.searchapplication ||
                mentionsType == MentionsType.forumpost ||
                mentionsType == MentionsType.persona;
    }

    /**
     * The switch is case-sensitive. Only the exact type names listed produce anchor markup with
     * the id in the href, and any other type, including a lowercase "person", returns just the
     * name.
     */
    private static String buildMentionLink(String name, String type, String guid) {
        switch (type) {
            case "Person":
            case "SearchApplication":
                return "<a class=\"mention\" contenteditable=\"false\" data-personid=\"" + guid + "\" data-type=\"" + type + "\" href=\"/person/" + guid + "\">" + name + "</a>";
            case "Department":
            case "Company":
            case "Team":
            case "Location":
                return "<a class=\"mention\" contenteditable=\"false\" data-personid=\"" + guid + "\" data-type=\"" + type + "\" href=\"/Interact/Pages/Modules/Networkdirectory/Entry.aspx?" + guid + "\">" + name + "</a>";
            case "BlogPost":
                return "<a class=\"mention\" contenteditable=\"false\" data-personid=\"" + guid + "\" data-type=\"" + type + "\" href=\"/blog/post/" + guid + "\">" + name + "</a>";
            case "Document":
                return "<a class=\"mention\" contenteditable=\"false\" data-personid=\"" + guid + "\" data-type=\"" + type + "\" href=\"/Interact/Pages/Content/Document.aspx?id=" + guid + "\">" + name + "</a>";
            case "Event":
                return "<a class=\"mention\" contenteditable=\"false\" data-personid=\"" + guid + "\" data-type=\"" + type + "\" href=\"/Interact/Pages/Modules/Calendar/Event.aspx?id=" + guid + "\">" + name + "</a>";
            case "Forum":
                return "<a class=\"mention\" contenteditable=\"false\" data-personid=\"" + guid + "\" data-type=\"" + type + "\" href=\"/Interact/Pages/Modules/Forum/Forum.aspx?id=" + guid + "\">" + name + "</a>";
            default:
                return name;
        }
    }

    /**
     * Mentions become bold names with no click action and no URL detection. Types listed in
     * isOtherMentionType still carry a black LinkSpan, which haveSameLinks counts.
     */
    public static SpannableStringBuilder toPlainSpannable(String html) {
        return buildMentionSpannable(html, 0, false, false);
    }


    /**
     * Mentions become bold links in the tenant accent color, and web URLs are linkified.
     */
    public static SpannableStringBuilder toLinkedSpannable(String html) {
        int primaryColor = ServiceLocator.Instance.getService(ITenantInformationService.class).getTenantInfo().getTenantColors().getAccentColor();
        return buildMentionSpannable(html, primaryColor, true,true);
    }

    /**
     * Uses the same span-building walk as parseMentions, but each mention is replaced by its name
     * alone, quoted so that $ or \ in a name stay literal. When createLink is false, the color is
     * forced to black and link types get no LinkSpan. applyLinkify controls URL detection.
     */
    private static SpannableStringBuilder buildMentionSpannable(String input, int primaryColor, boolean createLink, boolean applyLinkify) {
        if (isBlank(input)) {
            return new SpannableStringBuilder(input);
        }

        StringBuffer refs = new StringBuffer();

        Matcher m = Pattern.compile(MENTIONS_REGEX_STRING).matcher(input);

        IContextService contextService = ServiceLocator.Instance.getService(IContextService.class);

        Context context = contextService.getContext();

        if (!createLink) {
            primaryColor = Color.BLACK;
        }

        int index = 0;

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        while (m.find()) {
            refs.setLength(0);

            String name = m.group(1);
            String type = m.group(2);
            String guid = m.group(3);

            m.appendReplacement(refs, Matcher.quoteReplacement(name));
            int startTextPosition = m.start() + ssb.length() - index;

            ssb.append(refs);

            int endTextPosition = ssb.length();

            if (!isOtherMentionType(type)) {
                if (createLink) {
                    LinkSpan linkSpan = new LinkSpan(primaryColor, () ->
                    {
                        EventHandler.INSTANCE.openMention(MentionsType.getEnumIgnoreCase(type), guid);
                    });

                    ssb.setSpan(linkSpan, startTextPosition, endTextPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else {
                // Show plain text for other mention types
                LinkSpan linkSpan = new LinkSpan(Color.BLACK, () ->
                {
                });

                ssb.setSpan(linkSpan, startTextPosition, endTextPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            StyleSpan style = new StyleSpan(Typeface.BOLD);
            ssb.setSpan(style, startTextPosition, endTextPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


            index = m.end();
        }

        refs.setLength(0);
        m.appendTail(refs);
        ssb.append(refs.toString());

        if (applyLinkify) {
            Linkify.addLinks(ssb, Linkify.WEB_URLS);

            URLSpan[] urlSpans = ssb.getSpans(0, ssb.length(), URLSpan.class);

            for (URLSpan urlSpan : urlSpans) {
                LinkSpan newSpan = new LinkSpan(primaryColor, () ->
                {
                    EventHandler.INSTANCE.openUrl(urlSpan.getURL(), context);
                });

                StyleSpan style = new StyleSpan(Typeface.BOLD);
                ssb.setSpan(style, ssb.getSpanStart(urlSpan), ssb.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                ssb.setSpan(newSpan, ssb.getSpanStart(urlSpan), ssb.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                ssb.removeSpan(urlSpan);
            }
        }

        return ssb;
    }

    private static boolean haveSameLinks(SpannableStringBuilder content1, SpannableStringBuilder content2) {
        // Only LinkSpans are compared, pairwise in the order getSpans returns them, by start and
        // end offset. Colors and click targets are not compared, so two mentions of different ids
        // at the same positions count as equal.
        LinkSpan[] links1 = content1.getSpans(0, content1.length() - 1, LinkSpan.class);
        LinkSpan[] links2 = content2.getSpans(0, content2.length() - 1, LinkSpan.class);

        if (links1 == null && links2 == null) {
            return true;
        } else if (links1 == null && links2 != null) {
            return false;
        } else if (links1 != null && links2 == null) {
            return false;
        } else if (links1.length != links2.length) {
            return false;
        } else {
            for (int i = 0; i < links1.length; i++) {
                if (content1.getSpanStart(links1[i]) != content2.getSpanStart(links2[i])) {
                    return false;
                } else if (content1.getSpanEnd(links1[i]) != content2.getSpanEnd(links2[i])) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Removes LinkSpans and StyleSpans from the given builder in place and returns that same
     * instance; other span types stay.
     */
    public static SpannableStringBuilder clearSpans(SpannableStringBuilder content) {
        LinkSpan[] links1 = content.getSpans(0, content.length() - 1, LinkSpan.class);
        for (LinkSpan linkSpan : links1) {
            content.removeSpan(linkSpan);
        }

        StyleSpan[] styles = content.getSpans(0, content.length() - 1, StyleSpan.class);
        for (StyleSpan styleSpan : styles) {
            content.removeSpan(styleSpan);
        }

        return content;
    }

    /**
     * Counts growing prefixes of s1, ignoring case, while each still appears anywhere in s2, and
     * stops at the first that does not; an empty s1 gives 0. For "cart" and "a cat", "c" and "ca"
     * are found but "car" is not, so the result is 2.
     */
    private static int commonPrefixLength(String s1, String s2) {
        s1 = s1.toLowerCase(Locale.ENGLISH);
        s2 = s2.toLowerCase(Locale.ENGLISH);

        int commonPrefixLength = 0;
        for (int i = 1; i <= s1.length(); i++) {
            String substring = s1.substring(0, i);

            if (s2.contains(substring)) {
                commonPrefixLength++;
            } else {
                break;
            }
        }

        return commonPrefixLength;
    }

    /**
     * Returns the index where the word containing offset begins, scanning back from it. At the end
     * of "foo bar" (offset 7), the scan starts at the last character and stops at the space after
     * "foo", returning 4. An offset on a space that follows a word returns the offset itself, and
     * an empty string returns 0.
     */
    public static int wordStart(String str, int offset) {
        // offset past the end or right after a trailing space
        if (offset > str.length() || offset == str.length() && offset > 0 && Character.isSpaceChar(str.charAt(offset - 1))) {
            // wordEnd returns the same length - 1 in this case, so wordAt yields an empty string.
            if (str.length() > 0) {
                return str.length() - 1;
            }

            return 0;
        }

        int start = offset;
        // An offset at the end of a string that ends in a word steps back to the last character,
        // so charAt stays in range.
        if (offset == str.length() && offset > 0 && !Character.isSpaceChar(str.charAt(offset - 1))) {
            start = str.length() - 1;
        }

        if (start == str.length() || str.length() == 0) {
            return 0;
        }

        // walk back to the first space that follows a word and return the position after it
        int previous = offset;
        for (int i = start; i >= 0; i--) {
            boolean isStart = (i == 0);
            // isEnd marks a space whose left neighbour is not a space. A space preceded by another
            // space is passed over, which is how a run of spaces ends up at the front of the
            // result.
            boolean isEnd = (i > 0 && !Character.isSpaceChar(str.charAt(i-1)));

            if (Character.isSpaceChar(str.charAt(i)) && (isStart || isEnd)) {
                return previous;
            }

            previous = i;
        }

        return previous;
    }

    /**
     * Scans forward from offset to the first space character and returns its index, or the string
     * length when none follows. offset advances with i, so the fall-through value equals the
     * length. Out-of-range offsets, and offsets right after a trailing space, return length - 1,
     * matching wordStart.
     */
    public static int wordEnd(String str, int offset) {
        if (offset > str.length() || offset == str.length() && offset > 0 && Character.isSpaceChar(str.charAt(offset - 1))) {
            if (str.length() > 0) {
                return str.length() - 1;
            }

            return 0;
        }

        for (int i = offset; i < str.length(); i++) {
            if (Character.isSpaceChar(str.charAt(i))) {
                return i;
            }

            offset++;
        }

        return offset;
    }

    /**
     * Lays out the whole string with normal alignment and no extra line spacing (add 0, multiplier
     * 1); includeFontPadding maps to setIncludePad.
     */
    public static StaticLayout createStaticLayout(String string, TextPaint paint, int width, boolean includeFontPadding) {
        return StaticLayout.Builder.obtain(string, 0, string.length(), paint, width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(0, 1)
                .setIncludePad(includeFontPadding)
                .build();
    }

    /**
     * Replaces {...} placeholders, which contain no closing brace, with the matching Region text
     * and sets each region's span over its replacement. For "Hi {name}!" with a Region("{name}",
     * "Ann", span), the match starts at 3 with index 0 and ssb empty, so the span covers 3..6 in
     * "Hi Ann!". When keys repeat, the first region with an equal key wins.
     */
    public static SpannableStringBuilder applyRegions(String string, List<Region> regions) {
        StringBuffer refs = new StringBuffer();

        final Pattern pattern = Pattern.compile("(\\{[^}]+\\})");
        final Matcher m = pattern.matcher(string);

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        int index = 0;

        while (m.find()) {
            refs.setLength(0);

            String match = m.group();

            Optional<Region> first = Stream.of(regions)
                    .filter(r -> r.key.equals(match))
                    .findFirst();

            if (first.isPresent()) {
                m.appendReplacement(refs, Matcher.quoteReplacement(first.get().replacement));

                int startTextPosition = m.start() + ssb.length() - index;

                ssb.append(refs);

                if (first.get().span != null) {
                    ssb.setSpan(first.get().span, startTextPosition, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                index = m.end();
            } else {
                // refs was just cleared, so nothing is appended. appendReplacement was not called,
                // so the unknown placeholder stays in the matcher's pending text and is copied
                // literally by the next appendReplacement or appendTail, while index still points
                // at the last replaced match.
                ssb.append(refs.toString());
            }
        }

        refs.setLength(0);
        m.appendTail(refs);
        ssb.append(refs.toString());

        return ssb;
    }

    /**
     * Only null counts as missing. Empty strings are still joined, so ("", "b") gives " • b", and
     * two nulls give an empty string.
     */
    public static String joinWithBullet(String first, String second) {
        if (first != null && second != null) {
            return first + " • " + second;
        } else if (first != null) {
            return first;
        } else if (second != null) {
            return second;
        } else {
            return "";
        }
    }
}
