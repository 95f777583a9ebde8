/*
 * Backs a more-coverage list with article rows, followed by one loading row when another page
 * exists; binding that loading row asks the listener for the next page. setArticlesList copies the
 * given articles and rebuilds mDataObjects. The view type, layout id and holder kind all depend on
 * whether an item is a Headline. Binding an article row sets its title and a date line that ends
 * with the source name in a semibold, source-coloured span, then applies the current colour
 * scheme. Row taps and page requests are forwarded through ArticleMoreAdapterListener.
 */
package com.torberel.news360app.controller.article.morecoverage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.colorscheme.ApplicationColorScheme;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.article.ArticleColorScheme;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.model.deprecated.model.articles.Article;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.tools.DateTools;
import com.torberel.news360app.tools.StringUtil;
import com.torberel.news360app.tools.font.FontsManager;
import com.torberel.news360app.tools.font.FontsManager.FontStyle;
import com.torberel.news360app.ui.adapter.BaseListAdapter;
import com.torberel.news360app.ui.span.CustomTypefaceSpan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ArticleMoreAdapter extends BaseListAdapter {

        /**
         * View type ids; getViewTypeCount returns 2 to match these two values.
         */
        private static final int TYPE_LOAD_MORE = 0;
        private static final int TYPE_ARTICLE = 1;

        private ArticleMoreAdapterListener listener;
        private List<Article> articles;
        /**
         * Starts true, but setArticlesList always overwrites it before buildItems runs.
         */
        private boolean isNextPageAvailable = true;
        /**
         * Set once the loading row has asked for the next page, so rebinding that row while the
         * page is in flight doesn't ask again; buildItems clears it when new data arrives.
         */
        private boolean isLoadingNextPage;

        /**
         * A single span, built in the constructor and reused for the source name in every bound
         * row.
         */
        private Object span;

        public ArticleMoreAdapter(Context context) {
            super(context, -1, null);

            span = createSourceSpan();
        }

        /**
         * The semibold typeface and the default colour of the scheme's source colour state list
         * are read once, at construction, so later scheme changes don't reach this span.
         */
        private Object createSourceSpan() {
            Typeface typeface = FontsManager.getInstance(context).getDefaultTypeface(FontStyle.SemiBold);
            int sourceColor = getArticleColorScheme().getSourceColor().getDefaultColor();
            return new CustomTypefaceSpan(typeface, sourceColor);
        }

        private ApplicationColorScheme getAppColorScheme() {
            return ColorSchemeManager.getInstance(context).getApplicationColorScheme();
        }

        public ArticleColorScheme getColorScheme() {
            return getAppColorScheme().getArticleColorScheme();
        }

        protected MainColorScheme getMainColorScheme() {
            return getAppColorScheme().getMainColorScheme();
        }

        private ArticleColorScheme getArticleColorScheme() {
            return getAppColorScheme().getArticleColorScheme();
        }

        /**
         * A null list is treated as empty. The adapter keeps its own list, so later changes to the
         * caller's list don't show until this is called again.
         */
        public void setArticlesList(List<Article> articleList, boolean isNextPageAvailable) {
            if (articleList != null) {
                articles = new ArrayList<Article>(articleList);
                Collections.copy(articles, articleList);
            } else {
                articles = new ArrayList<Article>();
            }
            this.isNextPageAvailable = isNextPageAvailable;

            buildItems();
        }

        private void buildItems() {
            // New data ends any pending page load, so the next bind of the loading row may request
            // another page.
            isLoadingNextPage = false;

            mDataObjects.clear();
            mDataObjects.addAll(articles);

            if (isNextPageAvailable) {
                // A plain Object is never a Headline, so getItemViewType maps it to the loading
                // row.
                Object loadingItem = new Object();
                mDataObjects.add(loadingItem);
            }

            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // Anything that isn't a Headline, including the placeholder added by buildItems, is
            // treated as the loading row.
            Object itemData = mDataObjects.get(position);
            if (itemData instanceof Headline) {
                return TYPE_ARTICLE;
            }
            return TYPE_LOAD_MORE;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getViewId(int position) {
            int type = getItemViewType(position);
            switch (type) {
                case TYPE_ARTICLE:
                    return R.layout.view_more_coverage_item;
                default:
                    return R.layout.smart_listitem_loading_row;
            }
        }

        @Override
        protected ViewHolder createHolder(View root, int position) {
            // Loading rows get a bare ViewHolder because they bind no data.
            int type = getItemViewType(position);
            switch (type) {
                case TYPE_ARTICLE:
                    return createMoreCoverageHolder(root);
                default:
                    return new ViewHolder();
            }
        }

        private ViewHolder createMoreCoverageHolder(View root) {
            MoreCoverageHolder holder = new MoreCoverageHolder(root);

            // holder.data is read when the row is tapped, so the click opens whichever headline
            // the holder is bound to at that moment.
            holder.root.setOnClickListener(new OnClickListener(holder) {

                @Override
                public void onClick(View v, ViewHolder holder) {
                    if (ArticleMoreAdapter.this.listener != null && holder != null) {
                        ArticleMoreAdapter.this.listener.openArticle((Headline) holder.data);
                    }
                }

            });

            FontsManager fontsManager = FontsManager.getInstance(root.getContext());
            holder.source.setTypeface(fontsManager.getDefaultTypeface());

            Resources resources = context.getResources();
            // The title style comes from an integer resource converted to a FontStyle, so it can
            // differ between resource configurations.
            int fontStyleValue = resources.getInteger(R.integer.headline_title_large_style);
            FontStyle fontStyle = FontStyle.fromTypeValue(fontStyleValue);
            holder.title.setTypeface(fontsManager.getDefaultTypeface(fontStyle));

            return holder;
        }

        @Override
        protected void bindHolder(ViewHolder holder) {
            // The type is recomputed from the holder's position rather than stored in the holder.
            int type = getItemViewType(holder.position);

            switch (type) {
                case TYPE_ARTICLE:
                    bindMoreCoverageHolder((MoreCoverageHolder) holder, (Headline) holder.data);
                    break;
                case TYPE_LOAD_MORE:
                    bindLoadMoreHolder();
                    break;
            }
        }

        private void bindLoadMoreHolder() {
            // Requests at most one page per buildItems cycle. Without a listener nothing is
            // requested and the flag stays false.
            if (!isLoadingNextPage && listener != null) {
                listener.loadNextMoreCoverage();
                isLoadingNextPage = true;
            }
        }

        private void bindMoreCoverageHolder(MoreCoverageHolder holder, Headline article) {
            if (holder == null || article == null) {
                return;
            }

            String title = article.getTitle();
            holder.title.setText(title);

            // A missing source object or an empty name leaves the line as the relative date alone.
            String sourceName = article.getSource() != null ? article.getSource().getName() : null;

            String dateText = DateTools.createRelativeDateShort(article.getPublishDate());
            SpannableStringBuilder sb = new SpannableStringBuilder(dateText);

            if (!StringUtil.isNullOrEmpty(sourceName)) {
                sb.append(" " + context.getResources().getString(R.string.from_source_short_template, sourceName));

                // the source name is expected at the end of the appended template
                int lastPosition = sb.length();
                // Example: if the builder is 20 characters long after the append and the name has
                // 5, the span covers 15 to 20; if the template didn't end with the name, other
                // characters would be styled.
                int start = lastPosition - sourceName.length();

                sb.setSpan(span, start, lastPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            holder.source.setText(sb);

            // Colours are reapplied on every bind, so a recycled row picks up the current scheme.
            updateColors(holder);
        }

        private void updateColors(MoreCoverageHolder holder) {
            holder.title.setTextColor(getColorScheme().getTextColor());
            holder.source.setTextColor(getColorScheme().getTimeColor());
        }

        public void setListener(ArticleMoreAdapterListener listener) {
            this.listener = listener;
        }

        /**
         * MoreCoverageFragment implements this. openArticle receives the tapped headline, and
         * loadNextMoreCoverage is called when the loading row is bound.
         */
        public interface ArticleMoreAdapterListener {

            void openArticle(Headline article);

            void loadNextMoreCoverage();

        }

    }
