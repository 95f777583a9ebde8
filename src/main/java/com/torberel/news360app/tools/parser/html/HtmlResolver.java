/*
 * Holds the fixed tag categories that the HTML parser consults and resolves entity names, shared
 * through one lazily created instance. Each category check is a set lookup on a lower-case name
 * and returns false for null. Some names fall in several sets: p is both block and
 * closing-optional, and pre is both block and preformatted, so callers combine the checks.
 */
package com.torberel.news360app.tools.parser.html;

import android.text.Html;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class HtmlResolver {

	/**
	 * volatile lets the double-checked lock in getInstance publish a fully built instance to other
	 * threads.
	 */
	private static volatile HtmlResolver instance;

	public static HtmlResolver getInstance() {
		if (instance == null) {
			synchronized (HtmlResolver.class) {
				if (instance == null) {
					instance = new HtmlResolver();
				}
			}
		}
		return instance;
	}

	private Map<String, String> entitiesMap;

	// Block tags start a new line
	private Set<String> blockTags = new HashSet<>(Arrays.asList(
			"p", "h1", "h2", "h3", "h4", "h5", "h6",
			"address", "article", "aside", "audio",
			"blockquote", "canvas", "div", "dl",
			"fieldset", "figcaption", "figure", "footer",
			"form", "header", "hgroup", "hr",
			"noscript", "ol",
			"output", "pre", "code", "samp", "kbd", "section", "table", "tfoot",
			"ul", "video"
	));

	// Tags do not need closing tag
	private Set<String> closingForbiddenTags = new HashSet<>(Arrays.asList(
			"br", "img", "area", "base", "basefont",
			"col", "frame", "hr", "input", "isindex",
			"link", "meta", "param", "video"
	));

	// Tags closing tag is optional, means would be closed automatically
	private Set<String> closingOptionalTags = new HashSet<>(Arrays.asList(
			"p", "colgroup", "dd", "dt", "li", "option",
			"tbody", "td", "tfoot", "th",
			"thead", "tr"
	));

	// Whitespace is not skipped
	private Set<String> preformattedTags = new HashSet<>(Arrays.asList(
			"pre", "code", "samp", "kbd"
	));

	// List container tags
	private Set<String> listTags = new HashSet<>(Arrays.asList(
			"ul", "ol", "dl"
	));
	// List item tags
	private Set<String> listItemTags = new HashSet<>(Arrays.asList(
			"li", "dt", "dd"
	));

	// Inline format tags
	private Set<String> formatTags = new HashSet<>(Arrays.asList(
			"a", "b", "strong", "i", "em", "dfn", "var", "u", "ins",
			"s", "del", "strike", "abbr", "acronym", "big", "small", "sub", "sup"
	));

	/**
	 * The map is created empty on first use, so each lookup falls back to Html.fromHtml on the
	 * rebuilt "&name;" text. Example: "amp" is wrapped as "&amp;" and rendered by that call.
	 */
	public String resolveEntity(String value) {
		if (value == null) {
			return null;
		}
		if (entitiesMap == null) {
			initEntitiesMap();
		}

		String entity = entitiesMap.get(value);
		return entity != null ? entity :
		                        Html.fromHtml("&" + value + ";").toString();
	}

	private void initEntitiesMap() {
		entitiesMap = new HashMap<>();
	}

	/**
	 * Only br counts as a line-break tag.
	 */
	public boolean isNewLineTag(String tag) {
		return "br".equals(tag);
	}

	public boolean isBlockTag(String tag) {
		return isSetContainsTag(blockTags, tag);
	}

	public boolean isClosingOptionalTag(String tag) {
		return isSetContainsTag(closingOptionalTags, tag);
	}

	public boolean isClosingForbiddenTag(String tag) {
		return isSetContainsTag(closingForbiddenTags, tag);
	}

	public boolean isPreformattedTag(String tag) {
		return isSetContainsTag(preformattedTags, tag);
	}

	public boolean isListTag(String tag) {
		return isSetContainsTag(listTags, tag);
	}

	public boolean isListItemTag(String tag) {
		return isSetContainsTag(listItemTags, tag);
	}

	public boolean isFormatTag(String tag) {
		return isSetContainsTag(formatTags, tag);
	}

	/**
	 * A null tag or set yields false instead of throwing.
	 */
	private boolean isSetContainsTag(Set<String> tagSet, String tag) {
		return tagSet != null && tag != null ? tagSet.contains(tag) : false;
	}
}
