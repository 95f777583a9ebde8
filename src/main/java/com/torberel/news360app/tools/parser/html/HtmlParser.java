/*
 * Turns loose HTML text into start, characters and end events in one pass over a CharBuffer. It
 * uses a four-state machine (text, tag name, attribute name, attribute value) plus a
 * quote-delimited string mode for attribute values. Text gathers in a StringBuilder, moves to the
 * characters field on flushBuilder, and is emitted by flushCharacters just before the next element
 * event, with whitespace collapsed unless inside a preformatted tag. Opened tags sit on a stack:
 * closing tags pop them, later block or list-item tags implicitly close optional-closing tags, and
 * anything still open is closed at the end. All state lives in instance fields reset by each parse
 * call, so one instance cannot parse two inputs concurrently.
 */
package com.torberel.news360app.tools.parser.html;

import android.util.Log;

import com.torberel.news360app.tools.parser.Parser;

import java.nio.CharBuffer;
import java.util.Stack;

/**
 * Lenient HTML parser that reports elements and text to the listener,
 * closing optional tags and unmatched format tags as it goes.
 *
 * @see HtmlResolver for more details
 */

public class HtmlParser extends Parser {

	/**
	 * Initial capacity of the text builder
	 */
	private static final int INITIAL_BUILDER_CAPACITY = 1024;

	/**
	 * Default collects text; TagBegin collects the tag name after '<' and records a leading '/' as
	 * a closing tag; TagAttributeName and TagAttributeValue collect attribute parts until
	 * whitespace, '=', a quote or '>'.
	 */
	enum ParseState {
		Default,
		TagBegin,
		TagAttributeName,
		TagAttributeValue,
	}

	private ParseState state = ParseState.Default;
	private boolean isClosingTag;
	private boolean isPreformattedText;

	/**
	 * Builder index just after the last '&' seen in text or attribute values, or -1 when no entity
	 * is pending; handleSemicolon reads the entity name from here.
	 */
	private int entityStartIndex = -1;
	/**
	 * Text already flushed from the builder but not yet emitted; flushCharacters trims it and
	 * sends it before the next element event.
	 */
	private String characters;

	private final Stack<Tag> tags = new Stack<>();
    // Holds the tag being opened
    private Tag openingTag;
    // Holds the name of the tag being closed
	private String closingTagName;

	/**
	 * True when one space may be appended to text in Default state; it is cleared after that
	 * space, so a run of whitespace collapses to a single space.
	 */
	private boolean canAppendWhitespace;
	/**
	 * Records whether the last emitted text ended in whitespace, so the next chunk is prefixed
	 * with one space instead.
	 */
	private boolean startCharsWithWhitespace;
	private boolean isFirstCharacters = true; // Do not add space in the beginning

	public HtmlParser(ParserListener listener) {
		super(listener);
	}

	@Override
	public void parse(String contentToParse) {
		// The previous call may have ended in any state, so reset must run before anything else.
		reset();
		onStartDocument();
		try {
			parse(CharBuffer.wrap(contentToParse));
		} catch (Exception e) {
			onError(e);
			return;
		}
		onEndDocument();
	}

	private void reset() {
		state = ParseState.Default;
		isClosingTag = false;
		isPreformattedText = false;

		resetEntityStartIndex();

		characters = null;

		tags.clear();

		openingTag = null;
		closingTagName = null;

		canAppendWhitespace = false;
		startCharsWithWhitespace = false;
		isFirstCharacters = true;
	}

	private void parse(CharBuffer charBuffer) throws Exception {
		char current;
		// previous holds the opening quote while in string mode, so only the same quote character
		// ends the string. Example: in title="it's" the apostrophe is appended and the second
		// double quote ends the value.
		char previous = '\0';
		StringBuilder builder = new StringBuilder(INITIAL_BUILDER_CAPACITY);
		boolean stringMode = false;
		while (charBuffer.hasRemaining()) {
			current = charBuffer.get();
			if (isStringModeChange(builder, current, previous)) {
				stringMode = !stringMode;
				if (stringMode) {
					previous = current;
					continue;
				}
				handleStringModeEnd(builder);
				previous = '\0';
			} else if (stringMode) {
				handleCharInStringMode(current, builder);
			} else if (isCommentsStart(current, builder)) {
				handleComments(builder, charBuffer);
			} else if (Character.isWhitespace(current)) {
				handleWhitespace(current, builder);
			} else {
				handleChar(current, builder, charBuffer);
			}
		}
		finishParsing(builder);
	}

	/**
	 * In a closing tag the quoted text is thrown away; otherwise it becomes the pending
	 * attribute's value and the machine returns to reading names, even with no whitespace before
	 * the next name.
	 */
	private void handleStringModeEnd(StringBuilder builder) {
		if (isClosingTag) {
			builder.setLength(0);
		} else {
			if (builder.length() > 0) {
				handleTagAttributeValue(builder);
			}
			state = ParseState.TagAttributeName;
		}
	}

	private void handleCharInStringMode(char current, StringBuilder builder) {
		switch (current) {
			case '&':
				handleAmpersand(builder);
				break;
			case ';':
				handleSemicolon(builder);
				break;
			default:
				builder.append(current);
				break;
		}
	}

	private void handleChar(char current, StringBuilder builder, CharBuffer charBuffer) {
		// Any non-whitespace character in Default state allows one following space, so "a   b"
		// comes out as "a b".
		if (state == ParseState.Default) {
			canAppendWhitespace = true;
		}
		switch (current) {
			case '/':
				handleBackslash(builder);
				break;
			case '<':
				handleOpenAngleBracket(builder);
				break;
			case '>':
				handleCloseAngleBracket(builder);
				break;
			case '=':
				handleEqualSign(builder);
				break;
			case '&':
				handleAmpersand(builder);
				break;
			case ';':
				handleSemicolon(builder);
				break;
			case '!':
				handleExclamationSign(builder, charBuffer);
				break;
			default:
				builder.append(current);
				break;
		}
	}

	private void finishParsing(StringBuilder builder) {
		// Text is flushed only when input ended outside a tag, so characters of an unfinished tag
		// are dropped. Tags still open are then closed innermost first.
		if (state == ParseState.Default) {
			flushBuilder(builder);
		}
		flushCharacters();
		while (tags.size() > 0) {
			onEndElement(tags.pop());
		}
	}

	/**
	 * A quote starts string mode only right after '=' with nothing collected yet, and ends it only
	 * when it matches the opening quote. Unquoted values such as width=10 never enter string mode.
	 */
	private boolean isStringModeChange(StringBuilder builder, char current, char previous) {
		return state == ParseState.TagAttributeValue &&
			   (current == '\'' || current == '"') &&
			   (previous == '\0' && builder.length() == 0 || previous == current);
	}

	/**
	 * True for the first non-alphanumeric character after "</", such as "</!" or "</ "; the rest
	 * up to the next '>' is then discarded.
	 */
	private boolean isCommentsStart(char current, StringBuilder builder) {
		return state == ParseState.TagBegin && isClosingTag && builder.length() == 0 && !Character.isLetterOrDigit(current);
	}

	private void resetEntityStartIndex() {
		entityStartIndex = -1;
	}

	/**
	 * In TagBegin a second '<' with an empty name, as in "<<", turns the first '<' into text: it
	 * is moved to the characters buffer and the new one still begins a tag. Otherwise '<' becomes
	 * part of the name.
	 */
	private void handleOpenAngleBracket(StringBuilder builder) {
		resetEntityStartIndex();
		switch (state) {
			case Default:
				flushBuilder(builder);
				state = ParseState.TagBegin;
				isClosingTag = false;
				break;
			case TagBegin:
				builder.append('<');
				if (builder.length() == 1) {
					flushBuilder(builder);
				}
				break;
			default:
				builder.append('<');
				break;
		}
	}

	/**
	 * A '>' ends the current tag. Example: "<>" has an empty name, so it is kept as literal text
	 * and no element is reported.
	 */
	private void handleCloseAngleBracket(StringBuilder builder) {
		resetEntityStartIndex();
		if (state == ParseState.Default) {
			builder.append('>');
		} else {
			switch (state) {
				case TagBegin:
					if (isClosingTag) {
						handleTagNameClose(builder);
						handleTagClose();
					} else if (builder.length() > 0) {
						handleTagNameOpen(builder);
						handleTagOpen();
					} else {
						state = ParseState.Default;
						builder.append("<>");
						canAppendWhitespace = true;
						break;
					}
					break;
				case TagAttributeName:
					if (isClosingTag) {
						builder.setLength(0);
						handleTagClose();
					} else {
						if (builder.length() > 0) {
							handleTagAttributeName(builder);
						}
						handleTagOpen();
					}
					break;
				case TagAttributeValue:
					if (isClosingTag) {
						builder.setLength(0);
						handleTagClose();
					} else {
						if (builder.length() > 0) {
							handleTagAttributeValue(builder);
						}
						handleTagOpen();
					}
					break;
			}
			state = ParseState.Default;
		}
	}

	/**
	 * A '/' right after '<' marks a closing tag. After a name, as in "<br/", it stores the name
	 * and moves to attributes. In an attribute name it ends the name, so "<input disabled/>"
	 * records disabled.
	 */
	private void handleBackslash(StringBuilder builder) {
		resetEntityStartIndex();
		switch (state) {
			case Default:
			case TagAttributeValue:
				builder.append('/');
				break;
			case TagBegin:
				if (builder.length() > 0 && !isClosingTag) {
					handleTagNameOpen(builder);
					state = ParseState.TagAttributeName;
				} else {
					isClosingTag = true;
				}
				break;
			case TagAttributeName:
				if (isClosingTag) {
					builder.setLength(0);
				} else if (builder.length() > 0) {
					handleTagAttributeName(builder);
				}
				break;
		}
	}

	/**
	 * Outside preformatted text each whitespace run outputs at most one space. Whitespace directly
	 * after '<' turns "< " into literal text; after a tag name it moves on to attributes.
	 */
	private void handleWhitespace(char current, StringBuilder builder) {
		resetEntityStartIndex();
		switch (state) {
			case Default:
				if (isPreformattedText) {
					builder.append(current);
				} else if (canAppendWhitespace) {
					builder.append(' ');
					canAppendWhitespace = false;
				}
				break;
			case TagBegin:
				if (builder.length() > 0) {
					if (isClosingTag) {
						handleTagNameClose(builder);
					} else {
						handleTagNameOpen(builder);
					}
					state = ParseState.TagAttributeName;
				} else {
					state = ParseState.Default;
					builder.append("< ");
					canAppendWhitespace = false;
					break;
				}
				break;
			case TagAttributeName:
				if (isClosingTag) {
					builder.setLength(0);
				} else if (builder.length() > 0) {
					handleTagAttributeName(builder);
				}
				break;
			// An unquoted value ends at whitespace. Whitespace before any value character, as in
			// "a= b", is skipped and the state stays TagAttributeValue.
			case TagAttributeValue:
				if (isClosingTag) {
					builder.setLength(0);
				} else if (builder.length() > 0) {
					handleTagAttributeValue(builder);
					state = ParseState.TagAttributeName;
				}
				break;
		}
	}

	/**
	 * A '=' ends an attribute name and switches to the value; anywhere else, including inside
	 * unquoted values, it is literal text.
	 */
	private void handleEqualSign(StringBuilder builder) {
		resetEntityStartIndex();
		switch (state) {
			case TagAttributeName:
				if (builder.length() > 0) {
					handleTagAttributeName(builder);
				}
				state = ParseState.TagAttributeValue;
				break;
			default:
				builder.append('=');
				break;
		}
	}

	/**
	 * The entity start is recorded only in text and attribute values. A later '&' moves the start,
	 * so only the last one before ';' can be resolved.
	 */
	private void handleAmpersand(StringBuilder builder) {
		builder.append('&');
		if (state == ParseState.Default || state == ParseState.TagAttributeValue) {
			entityStartIndex = builder.length();
		}
	}

	/**
	 * Example: for "a&amp;b", at ';' the entity name is "amp"; when HtmlResolver returns a value,
	 * the builder is cut back to "a" and that value is appended. A null result keeps the raw text
	 * and appends ';'.
	 */
	private void handleSemicolon(StringBuilder builder) {
		if (entityStartIndex >= 0) {
			String entity = builder.substring(entityStartIndex);
			long startResolveEntityTime = System.currentTimeMillis();
			String entityValue = HtmlResolver.getInstance().resolveEntity(entity);
			Log.d(TAG, "resolveEntity duration: " + (System.currentTimeMillis() - startResolveEntityTime) + "ms");
			if (entityValue != null) {
				// remove '&'
				builder.setLength(entityStartIndex - 1);
				builder.append(entityValue);
			} else {
				builder.append(';');
			}
			resetEntityStartIndex();
		} else {
			builder.append(';');
		}
	}

	/**
	 * A '!' directly after '<' covers "<!DOCTYPE ...>" and "<!-- ... -->": everything up to the
	 * next '>' is skipped and no event is reported.
	 */
	private void handleExclamationSign(StringBuilder builder, CharBuffer charBuffer) {
		resetEntityStartIndex();
		if (state == ParseState.TagBegin) {
			handleDeclaration(builder, charBuffer);
			builder.setLength(0);
			state = ParseState.Default;
		} else {
			builder.append('!');
		}
	}

	private void handleDeclaration(StringBuilder builder, CharBuffer charBuffer) {
		skipDeclaration(charBuffer);
	}

	private void skipDeclaration(CharBuffer charBuffer) {
		skipToChar('>', charBuffer);
	}

	private void handleComments(StringBuilder builder, CharBuffer charBuffer) {
		skipToChar('>', charBuffer);
		builder.setLength(0);
		state = ParseState.Default;
	}

	/**
	 * Consumes the target character as well; at end of input it simply stops.
	 */
	private void skipToChar(char charToSkip, CharBuffer charBuffer) {
		while (charBuffer.hasRemaining()) {
			if (charBuffer.get() == charToSkip) {
				break;
			}
		}
	}

	/**
	 * Tag and attribute names are lower-cased so that "BR" matches the lower-case sets in
	 * HtmlResolver.
	 */
	private void handleTagNameOpen(StringBuilder builder) {
		openingTag = new Tag(builder.toString().toLowerCase());
		builder.setLength(0);
	}

	private void handleTagNameClose(StringBuilder builder) {
		closingTagName = builder.toString().toLowerCase();
		builder.setLength(0);
	}

	private void handleTagAttributeName(StringBuilder builder) {
		// Attribute name was not closed with a value
		// In order to create valid opened tags fill it with ""
	    if (openingTag.pendingAttribute != null) {
            openingTag.addAttribute(openingTag.pendingAttribute, "", String.class);
        }
		openingTag.pendingAttribute = builder.toString().toLowerCase();
		builder.setLength(0);
	}

	/**
	 * A value with no pending name, as in "<a x=1 =2>", is discarded.
	 */
	private void handleTagAttributeValue(StringBuilder builder) {
		if (openingTag.pendingAttribute != null) {
            openingTag.addAttribute(openingTag.pendingAttribute, builder.toString(), String.class);
            openingTag.pendingAttribute = null;
        }
		builder.setLength(0);
	}

	/**
	 * Text before the tag is emitted first so events stay in document order, and handlePreviousTag
	 * may end an open optional tag before this one starts.
	 */
	private void handleTagOpen() {
		flushCharacters();
		Tag startTag = openingTag;
		handlePreviousTag(startTag.name);
		onStartElement(startTag);
		if (HtmlResolver.getInstance().isClosingForbiddenTag(startTag.name)) {
			// like <br>, <br/> or <br/>...
			// simulate valid closing
			onEndElement(startTag);
		} else {
			// put tag to the stack, when closing tag appears, output it properly
			tags.push(startTag);
		}
	}

	/**
	 * Example: in "<p>one<p>two" the second p is a block tag, and the first p is the topmost
	 * non-format tag with optional closing, so it is ended before the second starts.
	 */
	private void handlePreviousTag(String tagName) {
		if (isTagClosesPreviousOptional(tagName)) {
			int position = getPreviousOptionalTagPosition();
			if (position >= 0) {
				onEndElement(tags.remove(position));
			}
		}
	}

	/**
	 * Format tags are passed over, so in "<li>x<b>y<li>" the first li is ended while b stays on
	 * the stack.
	 */
	private int getPreviousOptionalTagPosition() {
		int position = -1;
		for (int i = tags.size() - 1; i >= 0; --i) {
			Tag tag = tags.get(i);
			// Topmost non-format tag, taken only if its closing is optional
			if (!HtmlResolver.getInstance().isFormatTag(tag.name)) {
				if (HtmlResolver.getInstance().isClosingOptionalTag(tag.name)) {
					position = i;
				}
				break;
			}
		}
		return position;
	}

	private Tag getPeekTag() {
		return tags.size() > 0 ? tags.peek() : null;
	}

	/**
	 * A match on top of the stack is popped; otherwise only the entry directly below the previous
	 * optional tag is tried. If both fail, or the stack is empty, a new unopened Tag with the name
	 * is returned.
	 */
	private Tag getClosingTag(String closingTagName) {
		Tag closingTag = getPeekTag();
		if (closingTag != null) {
			if (closingTag.name.equals(closingTagName)) {
				tags.pop();
			} else {
				closingTag = findClosingTagInStack(closingTagName);
			}
		}

		return closingTag == null ? new Tag(closingTagName) : closingTag;
	}

	/**
	 * Example: with stack [ul, li] and "</ul>", li is the optional tag at position 1 and the entry
	 * at position 0 is ul, so ul is removed here. li stays for handleCommonTagClose to end through
	 * handlePreviousTag, giving end li, then end ul.
	 */
	private Tag findClosingTagInStack(String closingTagName) {
		Tag closingTag = null;
		// No need to unwind whole stack, just go check previous tag
		int previousTagPosition = getPreviousOptionalTagPosition();
		if (previousTagPosition > 0 && isTagClosesPreviousOptional(closingTagName)) {
			closingTag = tags.get(previousTagPosition - 1);
			if (closingTag.name.equals(closingTagName)) {
				tags.remove(previousTagPosition - 1);
			} else {
				closingTag = null;
			}
		}
		return closingTag;
	}

	/**
	 * The whole stack is searched, so in "<b><i>x</b>" the b is removed and ended while i stays
	 * open.
	 */
	private Tag getClosingFormatTag(String closingTagName) {
	    Tag closingTag = null;
		for (int i = tags.size() - 1; i >= 0; --i) {
			Tag tag = tags.get(i);
			if (tag.name.equals(closingTagName)) {
				closingTag = tags.remove(i);
				break;
			}
		}
		return closingTag == null ? new Tag(closingTagName) : closingTag;
	}

	private void handleTagClose() {

	    if (HtmlResolver.getInstance().isFormatTag(closingTagName)) {
			handleFormatTagClose(closingTagName);
		} else {
			handleCommonTagClose(closingTagName);
        }

		// Reset closing tag name
		closingTagName = null;
	}

	/**
	 * An unmatched closer such as a lone "</b>" is reported as an empty start and end pair.
	 */
	private void handleFormatTagClose(String closingTagName) {

		Tag tag = getClosingFormatTag(closingTagName);
		flushCharacters();
		if (!tag.isOpened) {
			onStartElement(tag);
		}
		onEndElement(tag);
	}

	/**
	 * A closing li, dt, dd or void tag with no open match is dropped; other unmatched closers,
	 * such as "</div>", produce a start and end pair.
	 */
	private void handleCommonTagClose(String closingTagName) {

		Tag tag =  getClosingTag(closingTagName);
		if (!tag.isOpened && isOpenTagRequired(tag.name)) {
			// Skip closing tags if opening tag was not generated
			return;
		}
		flushCharacters();
		handlePreviousTag(tag.name);
		if (!tag.isOpened) {
		    // Closing tag without an opening one gets a synthetic start
			onStartElement(tag);
		}
		onEndElement(tag);
	}

	/**
	 * Appends to pending text rather than replacing it, because text can be flushed more than once
	 * before an element event, as in the "<<" case.
	 */
	private void flushBuilder(StringBuilder builder) {
		if (characters != null) {
			characters += builder.toString();
		} else {
			characters = builder.toString();
		}
		builder.setLength(0);
	}

	/**
	 * A leading space survives trim as one " " when the chunk starts with whitespace or the
	 * previous chunk ended with it. Example: "one <b>two</b>" emits "one", then " two".
	 * Preformatted text keeps its content and only drops a first whitespace character.
	 */
	private void flushCharacters() {
		if (characters != null && characters.length() > 0) {
			String spacesBefore = Character.isWhitespace(characters.charAt(0)) || startCharsWithWhitespace ? " " : "";
			startCharsWithWhitespace = Character.isWhitespace(characters.charAt(characters.length() - 1));
			if (isPreformattedText) {
				//Skip first character if it is a whitespace
				if (Character.isWhitespace(characters.charAt(0))) {
					characters = characters.substring(1);
				}
			} else {
				characters = characters.trim();
			}

			if (characters.length() > 0) {
				onCharacters(spacesBefore + characters);
			}

			characters = null;
			isFirstCharacters = false;
		}
	}

	// Simplify start element for tag
	private void onStartElement(Tag tag) {

	    // Attribute name left without a value gets an empty one
        if (tag.pendingAttribute != null) {
            tag.addAttribute(tag.pendingAttribute, "", String.class);
            tag.pendingAttribute = null;
        }

		tag.isOpened = true;
		onStartElement(tag.name, tag.attributes);

		checkWhitespaceReset(tag.name);
		if (HtmlResolver.getInstance().isPreformattedTag(tag.name)) {
			isPreformattedText = true;
		}
	}

	// Simplify end element for tag
	private void onEndElement(Tag tag) {
		onEndElement(tag.name);

		checkWhitespaceReset(tag.name);
		if (HtmlResolver.getInstance().isPreformattedTag(tag.name)) {
			isPreformattedText = false;
		}
	}

	/**
	 * Block, br and list-item tags drop any pending space so the text after them starts clean;
	 * other tags allow a space only after earlier text that did not already end in one.
	 */
	private void checkWhitespaceReset(String tag) {

	    if (isWhitespaceResetTag(tag)) {
			canAppendWhitespace = startCharsWithWhitespace = false;
		} else {
			canAppendWhitespace = !isFirstCharacters && !startCharsWithWhitespace;
		}
	}

	/**
	 * Block and list-item tags end an open optional-closing tag, such as p or li, that comes
	 * before them.
	 */
	private boolean isTagClosesPreviousOptional(String tag) {
		return HtmlResolver.getInstance().isListItemTag(tag) ||
			   HtmlResolver.getInstance().isBlockTag(tag);
	}

	private boolean isOpenTagRequired(String tag) {
	    return HtmlResolver.getInstance().isListItemTag(tag) ||
               HtmlResolver.getInstance().isClosingForbiddenTag(tag);
    }

	private boolean isWhitespaceResetTag(String tag) {
		return HtmlResolver.getInstance().isBlockTag(tag) ||
			   HtmlResolver.getInstance().isNewLineTag(tag) ||
			   HtmlResolver.getInstance().isListItemTag(tag);
	}
}
