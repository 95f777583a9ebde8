package com.torberel.news360app.controller.article;

import com.torberel.news360app.R;
import com.torberel.news360app.tools.font.FontsManager;

/**
 * Tablet excerpt layout (fragment_article_text_large); like the phone excerpt, only the typefaces
 * differ from the base text fragment.
 */
public class TabletExcerptFragment extends ArticleTextFragment {

    @Override
    protected void initUI() {
        FontsManager fontsManager = FontsManager.getInstance(getActivity());

        // The title style comes from an integer resource, so large screens can use their own.
        FontsManager.FontStyle titleFontStyle = FontsManager.FontStyle.fromTypeValue(getContext().getResources().getInteger(R.integer.article_title_style));
        getTitle().setTypeface(fontsManager.getDefaultTypeface(titleFontStyle));

        getTimeView().setTypeface(fontsManager.getDefaultTypeface());
        getMoreView().setTypeface(fontsManager.getDefaultTypeface());
        getRelatedTextView().setTypeface(fontsManager.getDefaultTypeface());
        getAuthorsTextView().setTypeface(fontsManager.getDefaultTypeface());

        getSummaryTitleView().setTypeface(fontsManager.getDefaultTypeface(FontsManager.FontStyle.BoldItalic));
        getSummaryReadTimeView().setTypeface(fontsManager.getDefaultTypeface(FontsManager.FontStyle.Italic));
    }
}
