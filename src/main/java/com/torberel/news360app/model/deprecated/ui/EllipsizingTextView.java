/*
 * Shows text cut to fit its width and line limit, ending in an ellipsis, while keeping the
 * untruncated text aside. Text changes, size changes and layout passes all call
 * ellipsizeTextIfNeeded, which works only while isStale is set. It packs characters into lines
 * greedily using measured glyph widths, then trims the tail to make room for the ellipsis. The
 * result is written back with setText under the programmaticChange flag so that onTextChanged does
 * not take the shortened text as the new full text.
 */
package com.torberel.news360app.model.deprecated.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.torberel.news360app.R;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class EllipsizingTextView extends AppCompatTextView {
  /**
   * A single character, so ELLIPSIS.length() is 1 in the length checks below.
   */
  private static final String ELLIPSIS = "\u2026";

  /**
   * Turning this off does not mark the view stale; it only affects later passes.
   */
  private boolean isEllipsizeEnabled = true;

  /**
   * Set by anything that can change the fitted result and cleared after each pass, so repeated
   * layout passes skip the work.
   */
  private boolean isStale;
  /**
   * True only around the internal setText call, so the resulting onTextChanged leaves fullText
   * alone.
   */
  private boolean programmaticChange;
  private String fullText;
  private int maxLines;
  private float lineSpacingMultiplier = 1.0f;
  private float lineAdditionalVerticalPadding = 0.0f;
  /**
   * Whether the last pass cut the text; isEllipsized reports it.
   */
  private boolean isEllipsized;

  public EllipsizingTextView(final Context context) {
    this(context, null);
  }

  public EllipsizingTextView(final Context context, final AttributeSet attrs) {
    super(context, attrs);

    TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.EllipsizingTextView);
    // Styleable index 0 is the line limit; it is applied only when positive, so zero or absent
    // leaves the default.
    int maxLinesAttr = a.getInteger(0, 0);
    if (maxLinesAttr > 0) {
      setMaxLines(maxLinesAttr);
    }
    // Styleable index 1 is the spacing multiplier, defaulting to 1.0; it goes through
    // setLineSpacing so the field copy used for layouts stays in step with the view.
    float multiplier = a.getFloat(1, lineSpacingMultiplier);
    setLineSpacing(lineAdditionalVerticalPadding, multiplier);
    a.recycle();

    // Turns off the platform's own ellipsizing, which the no-op setEllipsize below would otherwise
    // leave in place, so the two methods cannot both truncate.
    super.setEllipsize(null);
  }

  public boolean isEllipsized() {
    return isEllipsized;
  }

  @Override
  public void setEllipsize(TextUtils.TruncateAt where) {
    // Ellipsize settings are not respected
  }

  @Override
  public void setMaxLines(int maxlines) {
    super.setMaxLines(maxlines);

    // Stored here because getMaxLines reads this field rather than the superclass value.
    maxLines = maxlines;
    // Zero or negative disables truncation (see the maxLines > 0 test), so no new pass is needed.
    if (maxlines > 0) {
      isStale = true;
    }
  }

  @SuppressLint("Override")
  public int getMaxLines() {
    return maxLines;
  }

  @Override
  public void setLineSpacing(float add, float mult) {
    lineAdditionalVerticalPadding = add;
    lineSpacingMultiplier = mult;

    super.setLineSpacing(add, mult);
  }

  @Override
  protected void onTextChanged(final CharSequence text, final int start, final int lengthBefore,
                               final int lengthAfter) {
    super.onTextChanged(text, start, lengthBefore, lengthAfter);

    // An internal setText also lands here; skipping it keeps fullText as the untruncated source.
    if (!programmaticChange) {
      // Null text is stored as empty so later length checks never see null.
      fullText = text != null ? text.toString() : "";
      isStale = true;
      // Early in the view's life the measured size can be zero, and the width > 0 test then leaves
      // the text unchanged until a later size or layout call.
      ellipsizeTextIfNeeded(getMeasuredWidth(), getMeasuredHeight());
    }
  }

  @Override
  protected void onLayout(final boolean changed, final int left, final int top, final int right,
                          final int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    ellipsizeTextIfNeeded(right - left, bottom - top);
  }

  @Override
  protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  @Override
  protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    // A call with the same size does not mark the view stale, but one that is already stale is
    // still processed.
    if (w != oldw || h != oldh) {
      isStale = true;
    }

    ellipsizeTextIfNeeded(w, h);
  }

  @Override
  public void onRtlPropertiesChanged(final int layoutDirection) {
    // RTL property changes are ignored
  }

  private void ellipsizeTextIfNeeded(int width, int height) {
    if (isStale && isEllipsizeEnabled) {
      boolean ellipsized = false;

      // Local copy so it can be lowered to what fits in a fixed height without changing the stored
      // limit.
      int maxLines = getMaxLines();
      width -= getPaddingLeft() + getPaddingRight();
      height -= getPaddingTop() + getPaddingBottom();

      String workingText = fullText;

      // Text of one character or less is never cut, since it cannot be shorter than the ellipsis.
      if (maxLines > 0 && width > 0 && fullText.length() > ELLIPSIS.length()) {
        if (getLayoutParams().height != WRAP_CONTENT) {
          // With a fixed height the limit becomes the number of whole lines that fit, e.g. 100px
          // of content at a 30px line height allows 3 lines even if maxLines is 5.
          maxLines = Math.min(maxLines, height / getLineHeight());
        }

        // Widths are for the whole text, indexed by absolute position, so later lookups add
        // charsWritten.
        float[] charWidths = new float[workingText.length()];
        getPaint().getTextWidths(workingText, charWidths);
        // Rounded up per glyph, the same way line widths are summed, so the two measurements
        // agree.
        int requiredSpace = getEllipsisWidth();

        String separator = System.getProperty("line.separator");
        String maxLineText = workingText;
        String lineText;
        int charsWritten = 0;

        // Build each line...
        for (int line = 0; line < maxLines; line++) {

          // A line that starts with the separator takes only the separator, giving an empty visual
          // line.
          if (maxLineText.startsWith(separator)) {
            lineText = separator;
          } else {
            // Trim the next line of text from the work remaining...
            int writtenSize = 0;
            int lengthLine = 0;

            // Adds rounded-up widths until the next character would overflow, e.g. width 100 with
            // 30px glyphs takes 3 (90, and a 4th gives 120).
            while ((lengthLine + charsWritten) < charWidths.length &&
                (writtenSize += Math.ceil(charWidths[lengthLine + charsWritten])) <= width) {
              ++lengthLine;
            }
            lineText = maxLineText.substring(0, lengthLine);

            int lineSeparatorIndex = lineText.indexOf(separator);
            if (lineSeparatorIndex != -1) {
              // An embedded separator ends the line; it is kept with the line except on the last
              // allowed line, where only the text before it counts.
              int lengthLineTah = lineSeparatorIndex + (line != maxLines - 1 ? separator.length() : 0);
              lineText = lineText.substring(0, lengthLineTah);
            } else if (maxLineText.length() > lengthLine) {
              // The first character that did not fit decides the break: inside a word the line is
              // cut back to its last space or hyphen, on whitespace the whitespace is pulled into
              // this line.
              char firstRemovedSymbol = maxLineText.charAt(lengthLine);
              if (!isWhitespaceSymbol(firstRemovedSymbol)) {
                int lineEndIndex = getLineEndIndex(lineText);
                // The last line is not word-wrapped, so it keeps every character that fits before
                // truncation.
                if (line != maxLines - 1 && lineEndIndex != -1) {
                  lineText = lineText.substring(0, lineEndIndex + 1);
                }
              } else if (line != maxLines - 1) {
                lineText += firstRemovedSymbol;
              }
            }
          }

          charsWritten += lineText.length();
          // All text fit within the allowed lines, so no ellipsis is needed.
          if (charsWritten >= workingText.length()) {
            break;
          }

          maxLineText = workingText.substring(charsWritten);
        }

        // charsWritten now counts the characters that fit; anything after it is dropped.
        if (charsWritten < workingText.length()) {
          // Didn't write out all the text, so append the ellipsis character...
          workingText = workingText.substring(0, charsWritten);
          // A trailing separator is dropped on its own, with no width removed for the ellipsis.
          if (workingText.endsWith(separator)) {
            workingText = workingText.substring(0, charsWritten - separator.length());
          } else {
            int index = charsWritten - 1;
            if (index >= 0) {
              // Walks back from the last kept glyph until the freed width exceeds the ellipsis
              // width, e.g. ellipsis 10px and last glyphs 6px and 6px: after two glyphs 12 > 10,
              // so both are removed.
              int writtenSize = 0;
              charSequenceEasyCycle:
              for (int i = index; i >= 0; i--) {
                writtenSize += Math.ceil(charWidths[i]);
                if (writtenSize > requiredSpace) {
                  index = i;
                  break charSequenceEasyCycle;
                }
              }
              workingText = workingText.substring(0, index);
            }
          }
          // Trailing spaces are trimmed so the ellipsis follows text directly; if nothing but
          // whitespace is left, the result is empty with no ellipsis.
          String tmpWorkingText = workingText.trim();
          if (tmpWorkingText.length() > 0) {
            workingText = tmpWorkingText + ELLIPSIS;
          } else {
            workingText = tmpWorkingText;
          }
          ellipsized = true;
        }
      }

      // Do not perform an unneeded update when the text is identical to what it was before
      if (!workingText.equals(getText())) {
        // Raised around setText so the onTextChanged it triggers does not overwrite fullText or
        // start another pass.
        programmaticChange = true;
        setText(workingText);
        programmaticChange = false;
      }

      isStale = false;
      if (ellipsized != isEllipsized) {
        isEllipsized = ellipsized;
      }
    }
  }

  private int getLineEndIndex(String str) {
    // Returns the later of the last space or hyphen, or -1 when the string has neither.
    return Math.max(str.lastIndexOf(" "), str.lastIndexOf("-"));
  }

  private Layout createWorkingLayout(final String workingText, final int width) {
    return new StaticLayout(workingText,
        getPaint(), Math.max(width - getPaddingLeft() - getPaddingRight(), 0),
        Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineAdditionalVerticalPadding, false);
  }

  private boolean isWhitespaceSymbol(char currentChar) {
    return Character.isWhitespace(currentChar);
  }

  private int getEllipsisWidth() {
    float[] widths = new float[ELLIPSIS.length()];
    getPaint().getTextWidths(ELLIPSIS, widths);
    int ellipsisSize = 0;
    for(int i = 0; i < widths.length; i++) {
      // Each glyph width is rounded up before summing, as in the line-fitting loop.
      ellipsisSize += Math.ceil(widths[i]);
    }
    return ellipsisSize;
  }

  public void setEllipsizeEnabled(boolean isEllipsizeEnabled) {
    this.isEllipsizeEnabled = isEllipsizeEnabled;
  }
}
