/*
 * Fills two kinds of recycled comment rows from a SoccerComment: the event cell (icon, optional
 * title, text) and the header cell (start or end label, or the match time). For event cells, bind
 * runs in a fixed order: first the top row, then the comment text, then a margin that depends on
 * both of their visibilities. The icon slot (left, right or middle) depends on whether the
 * comment's team matches leftTeamId. Colors come separately from the application's headline color
 * scheme through applyColorScheme, which the adapter calls right after binding.
 */
package com.torberel.news360app.controller.soccer.details.comments;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.headline.HeadlineColorScheme;
import com.torberel.news360app.model.entity.soccer.SoccerPlayer;
import com.torberel.news360app.model.entity.soccer.SoccerTime;
import com.torberel.news360app.model.entity.soccer.comments.SoccerComment;
import com.torberel.news360app.tools.UIUtils;

import java.util.Locale;

public class SoccerCommentCellBinder {

	public void bind(SoccerCommentCellViewHolder holder, SoccerComment comment, String leftTeamId) {

		bindTopInfoView(holder, comment, leftTeamId);
		bindCommentTextView(holder, comment);
		// This must run last, because it reads the visibilities that the two previous steps have
		// just set.
		setupAdditionalSpaces(holder);
	}

	private void bindTopInfoView(SoccerCommentCellViewHolder holder, SoccerComment comment, String leftTeamId) {
		int drawableId = getCommentImage(comment);
		CharSequence title = getCommentTopTitle(comment, holder.itemView.getContext());
		// Cells are recycled, so all three slots are cleared before one is set. Otherwise an icon
		// from an earlier comment would remain in a different slot.
		clearImages(holder);
		// The top row is shown only for comment types that have an icon. getCommentImage returns 0
		// for the rest.
		setTopInfoVisible(holder, drawableId > 0);

		ImageView imageView = getImageView(holder, comment, leftTeamId);
		imageView.setImageResource(drawableId);
		setupTitle(holder, imageView, title);
	}

	private void bindCommentTextView(SoccerCommentCellViewHolder holder, SoccerComment comment) {
		// getText must not return null. An empty text hides the view with GONE, so it takes no
		// space.
		boolean visible = comment.getText().length() > 0;

		if (visible) {
			holder.commentTextView.setVisibility(View.VISIBLE);
			holder.commentTextView.setText(comment.getText());
		} else {
			holder.commentTextView.setVisibility(View.GONE);
		}
	}

	private void setupAdditionalSpaces(SoccerCommentCellViewHolder holder) {
		boolean topInfoVisible = holder.topInfoView.getVisibility() != View.GONE;
		boolean commentVisible = holder.commentTextView.getVisibility() != View.GONE;

		// A 6 dp gap is placed under the top row only when both the top row and the text are
		// visible. Otherwise it is reset to 0, since the holder may have had the gap from a
		// previous comment.
		int topInfoBottomMargin = topInfoVisible && commentVisible ? (int)UIUtils.convertDipToPixels(6) : 0;

		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)holder.topInfoView.getLayoutParams();
		layoutParams.bottomMargin = topInfoBottomMargin;
		// Setting the params again makes the view pick up the changed margin and request a new
		// layout.
		holder.topInfoView.setLayoutParams(layoutParams);
	}

	private void clearImages(SoccerCommentCellViewHolder holder) {
		holder.leftImageView.setImageDrawable(null);
		holder.rightImageView.setImageDrawable(null);
		holder.middleImage.setImageDrawable(null);
	}

	private ImageView getImageView(SoccerCommentCellViewHolder holder, SoccerComment comment, String leftTeamId) {
		ImageView imageView = holder.middleImage;

		// If either team id is missing, the icon goes to the middle slot. The matching team goes
		// left and any other team goes right.
		if (comment.getTeamId() != null && leftTeamId != null) {
			if (comment.getTeamId().equals(leftTeamId)) {
				imageView = holder.leftImageView;
			} else {
				imageView = holder.rightImageView;
			}
		}

		return imageView;
	}

	private void setupTitle(SoccerCommentCellViewHolder holder, ImageView imageView, CharSequence title) {
		// The middle slot never gets a title. The gravity is left only for the left slot; the
		// right slot, and the titleless middle, align right.
		CharSequence resultTitle = imageView == holder.middleImage ? null : title;
		int textGravity = imageView == holder.leftImageView ? Gravity.LEFT : Gravity.RIGHT;

		holder.topTextView.setText(resultTitle);
		holder.topTextView.setGravity(textGravity | Gravity.CENTER_VERTICAL);
	}

	private void setTopInfoVisible(SoccerCommentCellViewHolder holder, boolean visible) {
		holder.topInfoView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private int getCommentImage(SoccerComment comment) {
		int id = 0;

		// Types not listed here, such as End, keep id 0, which bindTopInfoView treats as having no
		// top row.
		switch (comment.getType()) {
			case Start:
				id = R.drawable.soccer_comment_whistle;
				break;
			case Goal:
				id = R.drawable.soccer_comment_goal;
				break;
			case Substitution:
				id = R.drawable.soccer_comment_substitution;
				break;
			case Injury:
				id = R.drawable.soccer_comment_injury;
				break;
			case YellowCard:
				id = R.drawable.soccer_comment_yellow_card;
				break;
			case SecondYellowCard:
				id = R.drawable.soccer_comment_second_yellow_card;
				break;
			case RedCard:
				id = R.drawable.soccer_comment_red_card;
				break;
		}

		return id;
	}


	private CharSequence getCommentTopTitle(SoccerComment comment, Context context) {
		CharSequence title = null;

		// Start, End and any other type not listed here get a null title.
		switch (comment.getType()) {
			case Goal:
			case Injury:
			case YellowCard:
			case SecondYellowCard:
			case RedCard:
				title = getPlayerName(comment.getPlayer());
				break;

			case Substitution:
				title = createSubstitutionString(comment, context);
				break;

		}

		return title;
	}

	private CharSequence createSubstitutionString(SoccerComment comment, Context context) {
		CharSequence title = null;

		String outPlayerName = getPlayerName(comment.getOutPlayer());
		String inPlayerName = getPlayerName(comment.getInPlayer());

		// If either player or either name is missing, there is no title at all, not a half-filled
		// one.
		if (outPlayerName != null && inPlayerName != null) {
			SpannableStringBuilder coloredString = new SpannableStringBuilder();
			int inColor = context.getResources().getColor(R.color.soccer_comment_in_player);
			int outColor = context.getResources().getColor(R.color.soccer_comment_out_player);

			// The incoming player comes first. For example, in "Ann" and out "Bo" give "Ann > Bo":
			// the first span covers 0..3 and the second covers 6..8.
			coloredString.append(String.format(Locale.US, "%s > %s", inPlayerName, outPlayerName));

			coloredString.setSpan(new ForegroundColorSpan(inColor), 0, inPlayerName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The out span is measured back from the end, so it stays correct whatever the
			// separator between the names is.
			coloredString.setSpan(new ForegroundColorSpan(outColor), coloredString.length() - outPlayerName.length(), coloredString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			title = coloredString;
		}

		return title;
	}

	private String getPlayerName(SoccerPlayer player) {
		String name = null;

		if (player != null) {
			name = player.getName();
		}

		return name;
	}

	/**
	 * Sets the cell background and both text colors from the current headline scheme. Calling it
	 * again after a scheme change recolors the cell without rebinding its data.
	 */
	public void applyColorScheme(SoccerCommentCellViewHolder holder) {
		HeadlineColorScheme headlineColorScheme = getHeadlineColorScheme(holder.itemView.getContext());
		
		int textColor = headlineColorScheme.getTextColor();

		holder.background.setBackgroundDrawable(headlineColorScheme.getTextBackgroundDrawable());
		holder.topTextView.setTextColor(textColor);
		holder.commentTextView.setTextColor(textColor);
	}

	public void bind(SoccerCommentHeaderCellViewHolder holder, SoccerComment comment) {
		Context context = holder.itemView.getContext();
		String header = getHeader(context, comment);
		holder.textView.setText(header);
	}

	private String getHeader(Context context, SoccerComment comment) {
		String header;
		// Start and End get fixed strings; every other type shows the match time.
		switch (comment.getType()) {
			case Start:
				header = getStartHeader(context);
				break;
			case End:
				header = getEndHeader(context);
				break;
			default:
				header = getDefaultHeader(context, comment);
				break;
		}
		return header;
	}

	private String getStartHeader(Context context) {
		return context.getString(R.string.soccer_comments_start_header);
	}

	private String getEndHeader(Context context) {
		return context.getString(R.string.soccer_comments_end_header);
	}

	private String getDefaultHeader(Context context, SoccerComment comment) {
		SoccerTime time = comment.getTime();

		// Times are in seconds and are shown in whole minutes. A negative regular time means
		// before kick-off, and its absolute value is the time left. For example, regular -300
		// gives 5 in the time-to-match template; regular 2700 with additional 120 gives 45 and 2
		// in the overtime template.
		boolean beforeStart = time.getRegular() < 0;
		boolean overtime = time.getAdditional() > 0;

		int timeStringId;

		if (beforeStart) {
			timeStringId = R.string.soccer_comments_time_to_match;
		} else if (overtime) {
			timeStringId = R.string.ap_soccer_match_cell_in_progress_with_overtime_template;
		} else {
			timeStringId = R.string.ap_soccer_match_cell_in_progress_template;
		}


		String timeString = context.getString(timeStringId);

		// Both numbers are always passed; String.format ignores extra arguments that a template
		// does not use. Integer division truncates, so 89 s shows as 1.
		return String.format(Locale.US, timeString, Math.abs(time.getRegular()) / 60 , time.getAdditional() / 60);
	}

	public void applyColorScheme(SoccerCommentHeaderCellViewHolder holder) {
		HeadlineColorScheme headlineColorScheme = getHeadlineColorScheme(holder.itemView.getContext());
		holder.textView.setTextColor(headlineColorScheme.getTextColor());
	}
	
	/**
	 * Both applyColorScheme paths reach the color scheme singleton through this method.
	 */
	public ColorSchemeManager getColorSchemeManager(Context context) {
		return ColorSchemeManager.getInstance(context);
	}
	
	private HeadlineColorScheme getHeadlineColorScheme(Context context) {
		return getColorSchemeManager(context).getApplicationColorScheme().getHeadlineColorScheme();
	}
}
