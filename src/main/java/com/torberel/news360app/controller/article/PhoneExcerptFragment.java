/*
 * Sets fonts on the article excerpt views inherited from ArticleTextFragment when the UI is set
 * up. The title style comes from an integer resource. The time, more, related and authors views
 * get the default face, and the summary title and read time get bold italic and italic.
 */
package com.torberel.news360app.controller.article;

import com.torberel.news360app.R;
import com.torberel.news360app.tools.font.FontsManager;

public class PhoneExcerptFragment extends ArticleTextFragment {

    @Override
    protected void initUI() {
        FontsManager fontsManager = FontsManager.getInstance(getActivity());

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
