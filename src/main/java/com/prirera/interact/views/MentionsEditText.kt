/*
 * Keeps an EditText's visible text in step with a hidden backing string in which each mention is
 * stored as markup of the form @[text](type:id). Each edit reaches onTextChanged, which hands the
 * TextWatcher arguments to MentionsParser.applyTextChange; that maps visible positions into the
 * backing string through Paragraph.toExpandedIndex, edits the backing string and reparses it into
 * a fresh Paragraph of Mention records. afterTextChanged then calls syncTextWithParser, which
 * rebuilds the displayed text from the backing string and moves the caret out of mentions. The
 * isUpdatingText flag spans that pair of callbacks, so replacing the displayed text does not feed
 * back into the parser. A typed word that starts with '@' opens a search through IMentionsSearch,
 * and completeMention splices the chosen markup over it.
 */
package com.prirera.interact.views

import android.content.Context
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.inputmethod.InputMethodManager
import androidx.annotation.VisibleForTesting
import com.prirera.interact.enums.MentionsType
import com.prirera.interact.helpers.StringHelper
import com.prirera.interact.timeline.mentions.MentionIgnore
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * The view is its own TextWatcher; every constructor seeds an empty SpannableStringBuilder and
 * then registers itself.
 */
class MentionsEditText : CustomEditText, TextWatcher {

    interface IMentionsSearch {
        fun onSearch(query: String, ignoreList: ArrayList<MentionIgnore>)
        fun onSearchDismissed()
    }

    /**
     * While a search is open, the view's layout height is set to lineHeight times this count.
     */
    private val searchLineCount = 2
    /**
     * True only during insertMention's own insert, so onTextChanged neither opens nor dismisses a
     * search for it.
     */
    private var isInsertingMention: Boolean = false

    /**
     * The Paragraph last returned by the parser; its indices are positions in the visible text,
     * used for caret fixes and the ignore list.
     */
    private var paragraph = Paragraph()

    var mentionSearch: IMentionsSearch? = null

    private var parser: MentionsParser? = MentionsParser()
    private var mentionQuery: String = ""
    /**
     * Stays -1 while no search is open; dismissMentionSearch acts only when it is 0 or more.
     */
    private var mentionStart: Int = -1

    /**
     * The layout height seen at the first layout that has params; dismissMentionSearch restores
     * it.
     */
    private var originalHeight: Int? = null
    private var isUpdatingText = false

    constructor(context: Context) : super(context) {
        setText(SpannableStringBuilder(""))
        addTextChangedListener(this)
        // setText above goes through onTextChanged, which leaves the flag set
        isUpdatingText = false
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setText(SpannableStringBuilder(""))
        addTextChangedListener(this)
        // setText above goes through onTextChanged, which leaves the flag set
        isUpdatingText = false
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        setText(SpannableStringBuilder(""))
        addTextChangedListener(this)
        // setText above goes through onTextChanged, which leaves the flag set
        isUpdatingText = false
    }

    /**
     * Left empty because the parser keeps the previous visible text itself, in parString.
     */
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        return
    }

    /**
     * index is the position of the visible text and expandedIndex the position of the markup in
     * the backing string; length is the full markup length. For backing text "hi @[Ann](x:7)" they
     * are 3, 3 and 11, with visString "Ann".
     */
    @VisibleForTesting
    class Mention(
        val id: String,
        val index: Int,
        val expandedIndex: Int,
        val length: Int,
        val type: MentionsType,
        val visString: String
    ) {
        /**
         * Half-open range over the visible text: with index 3 and visString "Ann", indices 3 to 5
         * match.
         */
        fun containsIndex(index: Int): Boolean {
            return index >= this.index && index < this.index + visString.length
        }

        fun isBeforeIndex(index: Int): Boolean {
            return index < this.index
        }

        /**
         * True once the mention's visible text ends at or before index; for the example above that
         * is index 6 or more.
         */
        fun isAfterIndex(index: Int): Boolean {
            return this.index + visString.length <= index
        }
    }

    @VisibleForTesting
    class MentionsParser {

        /**
         * The full text including markup; only replaceMentionText and applyTextChange assign it.
         */
        var backingString = ""
            private set
        /**
         * During a parse, this holds the text with the mentions found so far collapsed to their
         * visible text; once the parse ends it equals the visible text, which applyTextChange
         * reads as the old text.
         */
        private var parString: String? = null
        /**
         * Group 1 is the visible text, group 2 the type and group 3 the id; the lazy quantifiers
         * stop each group at its first closing delimiter.
         */
        private val pattern = "@\\[(.*?)\\]\\((.*?):(.*?)\\)"
        private val compiledPattern: Pattern = Pattern.compile(pattern)
        private var paragraph = Paragraph()

        private fun parseParagraph(text: String): Paragraph {
            return parseInto(Paragraph(), text)
        }

        /**
         * Each extraction collapses one match in parString, so every new scan starts at the text's
         * beginning and finds the next markup; mentions are therefore added from left to right.
         */
        private fun parseInto(paragraph: Paragraph, text: String): Paragraph {
            val p = paragraph
            parString = text
            val sourceText = parString
            var mention = extractNextMention(p)
            while (mention != null) {
                p.addMention(mention)
                mention = extractNextMention(p)
            }
            if (sourceText != null) {
                p.setSourceText(sourceText)
            }
            return p
        }

        /**
         * delta adds up the markup overhead (length minus visible length) of the mentions found so
         * far. That turns a match position in the partly collapsed text into a backing-string
         * position. After "@[Ann](x:7)" collapses, delta is 8, so a later markup at collapsed
         * index 10 gets expandedIndex 18.
         */
        private fun extractNextMention(paragraph: Paragraph): Mention? {
            val s = parString
            if (s == null || s.isEmpty()) {
                return null
            }

            val m: Matcher = compiledPattern.matcher(s)
            var delta = 0
            for (mention in paragraph.mentions) {
                delta += mention.length - mention.visString.length
            }
            while (m.find()) {
                // A missing group or an unknown type skips that match, which gets no Mention, and
                // the search goes on to later markup.
                try {
                    val text = m.group(1)?:throw IllegalArgumentException("group 1 missing")
                    val typeString = m.group(2)?:throw IllegalArgumentException("group 2 missing")
                    val id = m.group(3)?:throw IllegalArgumentException("group 3 missing")
                    val start = m.start()
                    val length = m.group(0)?.length?:throw IllegalArgumentException("group 0 missing")
                    val type = MentionsType.getEnumIgnoreCase(typeString) ?: throw IllegalArgumentException("no MentionsType enum found that matches '$typeString'")
                    val mention = Mention(
                        id,
                        start,
                        start + delta,
                        length,
                        type,
                        text
                    )

                    // Remove mention from parString
                    // When found, insert the text without the mention markup on the parString
                    // for correct indexing on further regex matching
                    val str = StringBuilder(s)
                    // Swapping the markup for its text keeps every later match position in
                    // visible-text coordinates.
                    str.delete(start, length + start).insert(start, text)
                    parString = str.toString()
                    return mention
                } catch (e: IllegalArgumentException) {
                }
            }
            return null
        }

        /**
         * Replaces the mention being typed after the last '@' before oldIndex
         * with the given mention markup in the backing string.
         */
        fun replaceMentionText(oldIndex: Int, oldString: String, newString: CharSequence, title: String): Paragraph {
            // Searches the visible text back from the caret for the '@' that began the query.
            val oldReplacedIndex = oldString.lastIndexOf('@', oldIndex)
            if (oldReplacedIndex >= 0) {
                val subStr = oldString.substring(oldReplacedIndex + 1)

                // oldMentionTrimmed is the part of the mention typed after the '@'
                val oldMentionTrimmed = oldString.substring(
                    oldReplacedIndex + 1,
                    oldReplacedIndex + 1 + StringHelper.mismatchPosition(subStr, title)
                )
                // The '@' position is visible, so it is mapped into the backing string before
                // editing there.
                val parIndex = paragraph.toExpandedIndex(oldReplacedIndex)
                // Removes the '@' plus the typed part (its length + 1 characters) and puts the new
                // markup in their place; for visible "hi @An" with typed part "An", three
                // characters go at position 3.
                backingString = StringBuffer(backingString)
                    .delete(
                        parIndex,
                        parIndex + oldMentionTrimmed.length - 0 + 1
                    )
                    .insert(parIndex, newString)
                    .toString()

            }
            // Reparses even when no '@' was found, so the parser's Paragraph always matches
            // backingString.
            paragraph = parseParagraph(backingString)
            return paragraph
        }

        /**
         * Receives onTextChanged's arguments (count characters replaced before characters at start
         * in s) and reduces them to mStart, mBefore removed characters and mText inserted. It
         * applies that to backingString using the pre-change Paragraph, then reparses.
         */
        fun applyTextChange(
            s: CharSequence,
            start: Int,
            before: Int,
            count: Int
        ): Paragraph {
            val oldString = parString ?: s // if is first usage, parString is not initiated
            var ignoreLastChar = false
            var mText = s
            var mStart = start
            var mBefore = before
            var mCount = count

            when {
                // If the new region begins with the old one, as when an input method extends a
                // composing word, only the tail counts as inserted. For "hi" becoming "hip" at 0,
                // the result is mText "p", mBefore 0, mCount 1, mStart 2. Otherwise the whole
                // region is replaced.
                count > before -> { // add

                    val oldStr = oldString.subSequence(mStart, mStart + mBefore).toString()
                    val newStr = s.subSequence(mStart, mStart + mCount).toString()
                    val oldSpanOffset = newStr.indexOf(oldStr)

                    if (oldSpanOffset != 0){
                        mText = s.subSequence(mStart, mStart + mCount).toString()

                    } else {
                        mText = s.subSequence(mStart + mBefore, mStart + mCount).toString()
                        mCount -= mBefore
                        mBefore -= mBefore
                        mStart += before
                    }
                }
                // If the old region begins with the new one, only its tail is removed. For "hip"
                // becoming "hi" at 0, the result is mBefore 1, mCount 0, mStart 2, so the insert
                // step below is skipped.
                mBefore > mCount -> { // delete
                    val earlierStr = oldString.subSequence(mStart, mStart + mBefore).toString()
                    val laterStr = s.subSequence(mStart, mStart + mCount).toString()
                    if (earlierStr.indexOf(laterStr) == 0) {
                        mText = laterStr
                        mBefore -= mCount
                        mCount -= mCount
                        mStart += count
                    } else {
                        mText = s.subSequence(mStart, mStart + mCount).toString()
                    }
                }
                mBefore == mCount -> { // change
                    val earlierStr = oldString.subSequence(mStart, mStart + mBefore).toString()
                    val laterStr = s.subSequence(mStart, mStart + mCount).toString()

                    // An identical region removes nothing. With mText empty and mCount still equal
                    // to count, the insert step runs only when count is 0.
                    if (earlierStr == laterStr) {
                        ignoreLastChar = true
                        mText = ""
                        mBefore = 0
                    } else {
                        mText = s.subSequence(mStart, mStart + mCount).toString()
                    }
                }
            }

            // Maps the visible start into the backing string with the Paragraph from before this
            // change.
            val parIndex = paragraph.toExpandedIndex(mStart)

            if (mBefore > 0) { // delete previous text

                // Deleting inside a mention's visible text turns that mention into plain text
                // before the deletion.
                if (paragraph.hasMentionAt(mStart)) { // if the cursor is inside the span range
                    if (paragraph.hasMentionInRange(
                            mStart,
                            before = 0,
                            count = -1
                        )) {

                        val mention = paragraph.findMentionAt(mStart)

                        // The -2 below works because toExpandedIndex adds 2 for "@[" inside a
                        // mention and the collapsed text starts at expandedIndex. For a mention at
                        // 3/3 and mStart 4, toExpandedIndex gives 6 and the deletion starts at 4,
                        // the second letter.
                        val i = mention!!.expandedIndex
                        val j = i + mention.length

                        // Replace the mention markup in backingString with its visible text,
                        // then delete the removed characters
                        backingString = StringBuilder(backingString)
                            .delete(i, j)
                            .insert(i, mention.visString)
                            .delete( paragraph.toExpandedIndex(mStart) - 2, mBefore + (paragraph.toExpandedIndex(mStart) - 2))
                            .toString()


                        paragraph = parseParagraph(backingString)

                        return paragraph
                    }
                } else { // outside the mention span
                    // No mention at mStart, so the removed characters come out at the mapped
                    // position.
                    backingString = StringBuilder(backingString)
                        .delete(parIndex, parIndex + mBefore)
                        .toString()

                    paragraph =
                        parseParagraph(backingString)

                }
            }

            if ((mCount > 0 || ignoreLastChar) && mText.length >= mCount) { // updating existent text

                if (paragraph.hasMentionAt(mStart)) { // if the cursor is inside the span range
                    val mention = paragraph.findMentionAt(mStart)
                    val sb = StringBuilder(backingString)
                    // Also true when the character before mStart lies inside a mention, so the
                    // insert falls strictly within visible mention text. The mention is collapsed
                    // to plain text and mText goes in at the same -2 offset.
                    if (paragraph.hasMentionInRange(mStart, before = -1, count = -1)) {

                        backingString = sb
                            .delete(mention!!.expandedIndex, mention.expandedIndex + mention.length)
                            .insert(mention.expandedIndex, mention.visString)
                            .insert(paragraph.toExpandedIndex(mStart) - 2, mText)
                            .toString()

                        paragraph = parseParagraph(backingString)

                        return paragraph
                    } else {
                        // mStart is a mention's first character, so mText goes in front of the
                        // untouched markup.
                        backingString = sb
                            .insert(mention!!.expandedIndex, mText)
                            .toString()

                        paragraph = parseParagraph(backingString)
                    }
                } else { // outside the mention span
                    // Plain insert at the mapped position; markup typed or inserted here becomes a
                    // Mention on the reparse.
                    backingString = StringBuilder(backingString)
                        .insert(parIndex, mText)
                        .toString()

                    paragraph = parseParagraph(
                        backingString
                    )

                }

            }

            return paragraph
        }

    }

    @VisibleForTesting
    class Paragraph {
        val mentions = ArrayList<Mention>()

        /**
         * before and count are offsets added to index. The test is whether index + before is at or
         * after a mention's start and index + count falls before its visible end.
         */
        fun hasMentionInRange(index: Int, before: Int, count: Int): Boolean {
            for (mention in mentions) {
                if (index + before >= mention.index
                    && index + count < mention.index + mention.visString.length
                ) return true
            }
            return false
        }

        fun hasMentionAt(index: Int): Boolean {
            return hasMentionInRange(index, 0, 0)
        }

        fun addMention(m: Mention) {
            mentions.add(m)
        }

        /**
         * Indices before the first mention, or with no mentions, map unchanged.
         */
        fun toExpandedIndex(index: Int): Int {
            if (mentions.size != 0 && index >= mentions[0].index) {
                var i = 0
                val size = mentions.size

                while (i < size) {
                    val m = mentions[i]
                    val last = i == mentions.size - 1
                    val containsIndex = m.containsIndex(index)
                    val isAfterIndex = m.isAfterIndex(index)
                    val isBeforeNextMention = !last && mentions[i + 1].isBeforeIndex(index)
                    if (containsIndex) {
                        // Inside a mention, the result points into the visible text within the
                        // markup, past "@[". With the mention at 3/3, index 4 maps to 6.
                        return index - m.index + m.expandedIndex + 2
                    } else if (isAfterIndex && (last || isBeforeNextMention)) {
                        // Between mention m and the next mention (or after the last), the distance
                        // past m's visible end is added to m's markup end. For "hi Ann ok" against
                        // "hi @[Ann](x:7) ok", visible 7 gives 7-3-3+3+11 = 15, the 'o'.
                        return index - m.index - m.visString.length + m.expandedIndex + m.length
                    }
                    i++
                }
            }
            return index
        }

        fun findMentionAt(index: Int): Mention? {
            return findMentionInRange(index, 0, 0)
        }

        /**
         * Returns the first mention in list order that meets the same test as hasMentionInRange.
         */
        fun findMentionInRange(index: Int, before: Int, count: Int): Mention? {
            for (mention in mentions) {
                if (index + before >= mention.index
                    && index + count < mention.index + mention.visString.length
                ) return mention
            }
            return null
        }

        fun setSourceText(sourceText: String) { // does nothing
        }

    }

    /**
     * Pairs the type and id of every current mention; onSearch receives this list with each query.
     */
    private fun buildIgnoreList(): ArrayList<MentionIgnore> =
        ArrayList<MentionIgnore>().apply {
            for (mention in paragraph.mentions) {
                add(MentionIgnore(mention.type, mention.id))
            }
        }

    /**
     * Sets the flag and opens a batch edit so the replacement below does not run applyTextChange
     * again.
     */
    private fun syncTextWithParser() {
        isUpdatingText = true
        beginBatchEdit()
        // The range (-1, 0) matches a caret after a mention's first character and up to its last.
        // Such a caret moves to the mention's end; for a mention at 3 with "Ann", 4 and 5 become
        // 6.
        var selStart = selectionStart
        val mention =
            paragraph.findMentionInRange(
                selStart,
                -1,
                0
            )
        if (mention != null) {
            selStart = mention.index + mention.visString.length
        }
        val superStringified =
            StringHelper.toLinkedSpannable(
                parser?.backingString
            )
        // Clamps the caret in case the rebuilt text is shorter.
        if (selStart > superStringified.length) {
            selStart = superStringified.length
        }


        if (text is SpannableStringBuilder) {
            if (!StringHelper.areTextsEqual(
                    text as SpannableStringBuilder,
                    superStringified
                )) {
                // Spans are cleared before the whole content is replaced, and only when the texts
                // differ.
                StringHelper.clearSpans(text as SpannableStringBuilder)
                text!!.replace(0, text!!.length, superStringified)

                // For a collapsed caret that sits on a space, or at the end after a non-space
                // character, the input method gets the new selection and the word around it as the
                // composing region, and input restarts. This path returns early without
                // setSelection, so it closes the batch edit and clears the flag itself.
                if (selectionStart == selectionEnd && (selectionStart < text!!.length && Character.isSpaceChar(text.toString()[selectionStart])
                            || selectionStart == text!!.length && selectionStart > 0 && !Character.isSpaceChar(text.toString()[selectionStart - 1]))
                ) {
                    val composingStart = StringHelper.wordStart(text.toString(), selectionStart - 1)
                    val composingEnd = StringHelper.wordEnd(text.toString(), selectionEnd)
                    val imm =
                        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.updateSelection(this, selectionStart, selectionEnd, composingStart, composingEnd)
                    imm.restartInput(this)
                    endBatchEdit()
                    isUpdatingText = false
                    return
                }
            }
        } else if (text is Editable && text.toString() != superStringified.toString()) {
            (text as Editable).replace(0, text!!.length, superStringified)
        }

        // Applies the adjusted caret, then closes the batch edit and clears the flag opened at the
        // start.
        setSelection(selStart)
        endBatchEdit()
        isUpdatingText = false
    }

    /**
     * The raw markup, with a trailing space, goes into the visible text. onTextChanged stores it
     * in the backing string, and the sync after the change shows it as the rebuilt text.
     */
    fun insertMention(index: Int, displayableStr: String, type: MentionsType, mentionId: Int) {
        isInsertingMention = true
        val mentionString =
            "@[${displayableStr}](${type.value}:${mentionId}) "
        text!!.insert(index, mentionString)
        isInsertingMention = false
        // The markup is shown as its display name, so the cursor goes after that name and the
        // trailing space.
        setSelection(index + displayableStr.length + 1)
    }

    /**
     * Each change ends with the displayed text rebuilt from backingString; this also clears
     * isUpdatingText.
     */
    override fun afterTextChanged(s: Editable?) {
        syncTextWithParser()

    }

    /**
     * The text including markup, as opposed to the visible text the view shows.
     */
    fun getFullText(): String {
        return parser!!.backingString
    }

    /**
     * Only the first layout that has layout params records the height.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if(originalHeight == null && layoutParams != null)
            originalHeight = layoutParams.height

    }

    override fun onTextChanged(
        s: CharSequence?,
        start: Int,
        before: Int,
        added: Int
    ) {
        val parser = this.parser ?: return
        if (isUpdatingText) return // prevent recursion from 'afterTextChanged'
        isUpdatingText = true // triggers for 'text.replace'

        val text =
            s!!

        paragraph =
            parser.applyTextChange(
                text,
                start,
                before,
                added
            )

        // With no search open, the query is the word at the change start, with newlines and tabs
        // read as spaces. With a search open, it runs from the last '@' at or before start to the
        // end of the inserted text.
        var newMentionQuery: String
        var newMentionStart = start

        if (StringHelper.isBlank(mentionQuery)) {
            newMentionQuery = StringHelper.wordAt(
                text.toString().replace("\n", " ").replace("\t", " "),
                newMentionStart
            )
        } else {
            newMentionStart = s.lastIndexOf('@', newMentionStart)
            if (newMentionStart >= 0) {
                newMentionQuery = s.subSequence(newMentionStart, start + added).toString()
            } else {
                newMentionQuery = ""
            }
        }

        if (!isInsertingMention) {
            // A search opens only for a query that starts with '@' and has at least four
            // characters, so "@Ann" searches and "@An" does not. The '@' is stripped before the
            // callback.
            if (newMentionQuery.isNotEmpty() && newMentionQuery[0] == '@'
                && newMentionQuery.length >= 4
            ) {
                mentionQuery = newMentionQuery.substringAfter("@")
                mentionStart = newMentionStart
                mentionSearch?.onSearch(mentionQuery, buildIgnoreList())

                this.layoutParams.height = lineHeight * searchLineCount

            } else {
                dismissMentionSearch()
            }
        }
    }

    /**
     * Does nothing unless a search is open; otherwise it resets the query state, notifies the
     * listener and restores the recorded height.
     */
    fun dismissMentionSearch() {
        if (mentionStart >= 0) {
            mentionStart = -1
            mentionQuery = ""
            mentionSearch?.onSearchDismissed()
            if(originalHeight != null)
                this.layoutParams.height = originalHeight!!
        }
    }

    /**
     * Builds markup without a trailing space from the chosen item and lets the parser replace the
     * '@' query before the caret. The result is shown at once, since syncTextWithParser sets
     * isUpdatingText around its own text replace, and the search is then closed.
     */
    fun completeMention(title: String, type: String, id: String) {
        val mentionsType = MentionsType.getEnumIgnoreCase(type)
        val new =
            "@[${title}](${mentionsType?.value}:${id})"
        val oldIndex = this.selectionStart
        val oldFull: String = this.text.toString()
        paragraph =
            parser!!.replaceMentionText(
                oldIndex,
                oldFull,
                new,
                title
            )
        syncTextWithParser()
        dismissMentionSearch()
    }
}
