package com.torberel.news360app.controller.article;

/**
 * Tablet excerpt layout (fragment_article_text_large); it sets the same typefaces as the phone
 * excerpt.
 */
public class TabletExcerptFragment extends PhoneExcerptFragment {
}
