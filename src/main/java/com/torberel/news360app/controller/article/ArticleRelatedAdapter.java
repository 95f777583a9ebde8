/*
 * Feeds a horizontal list with up to three related-article cards, each showing a title, a short
 * relative publish date with a styled source name, and an image. The constructor keeps copies of
 * the leading articles as headlines and inflates one spare cell that is never bound and serves
 * only for sizing. setCellWidth makes that spare cell's content square and triggers a rebind, and
 * getView copies the spare cell's measured size into each bound cell. Taps, placeholder
 * backgrounds and image loading go through an optional listener, so with none set the cards show
 * only text and ignore taps.
 */
package com.torberel.news360app.controller.article;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.headline.HeadlineColorScheme;
import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.deprecated.model.articles.Article;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.model.deprecated.ui.HorizontalListViewAdapter;
import com.torberel.news360app.tools.DateTools;
import com.torberel.news360app.tools.ParcelUtils;
import com.torberel.news360app.tools.StringUtil;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.font.FontsManager;
import com.torberel.news360app.ui.span.CustomTypefaceSpan;
import com.torberel.news360app.ui.view.image.AlignedImageView;

import java.util.ArrayList;
import java.util.List;

public class ArticleRelatedAdapter extends HorizontalListViewAdapter {
	private static final int MAX_COUNT = 3;

	private final List<Headline> headlines = new ArrayList<Headline>();
	private final Context context;
	private ArticleRelatedAdapterListener listener;
    private View viewForMeasuring;

    public ArticleRelatedAdapter(Context context, List<Article> articles) {
		super();
		this.context = context;
		// Caps the cards at MAX_COUNT: five articles give three headlines, and an empty list gives
		// none.
		int size = Math.min(MAX_COUNT, articles.size());
		for (int i = 0; i < size; i++) {
            headlines.add(ParcelUtils.copy(articles.get(i)));
		}
        // This cell is only measured, so its size, not its content, decides every card's size.
        viewForMeasuring = View.inflate(context, R.layout.view_article_related_article_item, null);
	}

	public void setListener(ArticleRelatedAdapterListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return headlines.size();
	}

	@Override
	public Headline getItem(int position) {
		return headlines.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    @Override
    public View getViewForMeasuring(int position, ViewGroup parent) {
        return viewForMeasuring;
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Headline headline = getItem(position);
		return getHeadlineView(headline, convertView);
	}

	private View getHeadlineView(Headline headline, View convertView) {
		if (convertView == null) {
            convertView = View.inflate(context, R.layout.view_article_related_article_item, null);
            convertView.setTag(new HeadlineHolder(convertView));
		}

		HeadlineHolder holder = (HeadlineHolder) convertView.getTag();
		bindHeadlineHolder(holder, headline);
        ViewGroup.LayoutParams params = holder.content.getLayoutParams();
        // Reads the measured size, not the layout params set by updateCellWidth, so a new width
        // shows only after the spare cell has been measured again; before its first measure both
        // values are zero.
        params.width = viewForMeasuring.getMeasuredWidth();
        params.height = viewForMeasuring.getMeasuredHeight();

		return convertView;
	}

    public void setCellWidth(int width) {
        // Skips the rebind when the width already matches the last measured one.
        if (width != viewForMeasuring.getMeasuredWidth()) {
            updateCellWidth(width);
        }
    }

    private void updateCellWidth(int width) {
        View content = viewForMeasuring.findViewById(R.id.content);
        ViewGroup.LayoutParams params = content.getLayoutParams();

        // Height follows width so the content is square, e.g. 300 gives 300 by 300.
        params.width = width;
        params.height = width;

        // Rebinds the visible cells so each copies the spare cell's size again.
        notifyDataSetChanged();
    }

	private void bindHeadlineHolder(HeadlineHolder holder, final Headline headline) {
		holder.title.setText(headline.getTitle());
		bindBgPlaceHolder(holder.root);

		// A missing source gives an empty name, so no source suffix is appended below.
		String name = headline.getSource() != null ? headline.getSource().getName() : "";

		SpannableStringBuilder sb = new SpannableStringBuilder();
		sb.append(DateTools.createRelativeDateShort(headline.getPublishDate()));
		if (!StringUtil.isNullOrEmpty(name)) {
			sb.append(" ").append(context.getString(R.string.from_source_short_template, name));
			// Styles the final name.length() characters, which are the source name when the
			// template ends with it, e.g. a five-letter name styles the last five characters.
			sb.setSpan(getSourceSpan(), sb.length() - name.length(), sb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}

		holder.info.setText(sb);

		bindImage(holder.image, headline.getImage());

		// The listener is read at click time, so one set after binding still receives taps.
		holder.root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.showRelatedHeadline(headline);
				}
			}
		});
        holder.updateLayoutIfNeeded();
	}

	/**
	 * Builds a new span each time from the current headline color scheme and the semi-bold default
	 * typeface.
	 */
	private Object getSourceSpan() {
		int color = getHeadlineColorScheme().getSourceColor();
		Typeface typeface = FontsManager.getInstance(context).getDefaultTypeface(FontsManager.FontStyle.SemiBold);
		return new CustomTypefaceSpan(typeface, color);
	}

	private HeadlineColorScheme getHeadlineColorScheme() {
		return ColorSchemeManager.getInstance(context).getApplicationColorScheme().getHeadlineColorScheme();
	}

	private void bindImage(AlignedImageView imageView, NewsImage image) {
		if (image != null) {
			// Medium size and face rectangles are set before the listener loads the image; a null
			// image is still handed to the listener, which decides what to show.
			image.setImageSize(ImageCommand.ImageSize.MEDIUM);
			image.setUseMixedSoftReferenceImage(true);
			imageView.setRects(image.getFaces());
		}

		if (listener != null) {
			listener.bindArticleRelatedAdapterImage(image, imageView);
		}
	}

	private void bindBgPlaceHolder(View view) {
		if (listener != null) {
			// Without a listener the cell keeps whatever background it already had.
			view.setBackgroundResource(listener.getRelatedImagePlaceHolder());
		}
	}

	public interface ArticleRelatedAdapterListener {
		void showRelatedHeadline(Headline headline);

		int getRelatedImagePlaceHolder();

		void bindArticleRelatedAdapterImage(NewsImage image, ImageView imageView);
	}

	/**
	 * Caches a cell's subviews and the screen layout size seen when the holder last applied its
	 * layout.
	 */
	private static class HeadlineHolder {
		public View root;
		public TextView title;
		public TextView info;
		public AlignedImageView image;
		public View textContainer;
        public View content;
        int screenLayoutSize;

		public HeadlineHolder(View root) {
			this.root = root;

			image = (AlignedImageView) this.root.findViewById(R.id.image);
			textContainer = this.root.findViewById(R.id.text_container);
			title = (TextView) this.root.findViewById(R.id.title);
			info = (TextView) this.root.findViewById(R.id.info);
            content = this.root.findViewById(R.id.content);

			FontsManager fm = FontsManager.getInstance(root.getContext());
			title.setTypeface(fm.getDefaultTypeface());
			info.setTypeface(fm.getDefaultTypeface());

            // Recording the current size here means a new holder skips updateLayout until the
            // screen layout size changes.
            updateScreenLayoutSize();
		}

        /**
         * Re-applies padding and margins only when the screen layout size differs from the
         * recorded one, then records the new size.
         */
        public void updateLayoutIfNeeded() {
            if(isScreenLayoutInvalid()) {
                updateScreenLayoutSize();
                updateLayout();
            }
        }

        private void updateLayout() {
            updateTextContainerLayout();
            updateTitleLayout();
        }

        private void updateTextContainerLayout() {
            Resources resources = root.getResources();
            int padding = resources.getDimensionPixelOffset(R.dimen.article_related_item_content_padding);
            // Keeps the existing top padding and replaces left, right and bottom with the content
            // padding dimension.
            textContainer.setPadding(padding, textContainer.getPaddingTop(), padding, padding);
        }

        private void updateTitleLayout() {
            Resources resources = root.getResources();
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) title.getLayoutParams();
            // Changes the margin in place without requesting a new layout, so it shows on the next
            // layout pass.
            layoutParams.bottomMargin = resources.getDimensionPixelOffset(R.dimen.article_related_title_bottom_margin);
        }

        private boolean isScreenLayoutInvalid() {
            return screenLayoutSize != currentScreenLayoutSize();
        }

        private void updateScreenLayoutSize() {
            screenLayoutSize = currentScreenLayoutSize();
        }

        private int currentScreenLayoutSize() {
            return UIUtils.getScreenLayoutSizeParam(root.getContext());
        }
	}
}
