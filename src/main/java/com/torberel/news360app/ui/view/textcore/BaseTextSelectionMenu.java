/*
 * Shows a popup with copy and select-all buttons over a text view's selection and keeps it in
 * place as the text scrolls or redraws. Subclasses supply the popup content and the layout
 * queries: selection ends, line tops and bottoms, horizontal positions and scroll offsets. show
 * registers a pre-draw listener so that updatePosition runs before each frame. updatePosition
 * measures the popup, centers it above the first selected line, clips it to the visible window,
 * and then updates or opens the PopupWindow. hide removes the listener and dismisses the window,
 * and it also runs when the window is dismissed any other way.
 */
package com.torberel.news360app.ui.view.textcore;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;
import android.widget.TextView;

public abstract class BaseTextSelectionMenu implements ViewTreeObserver.OnPreDrawListener {

  protected Context context;

  protected View textView;

  protected PopupWindow mPopupWindow;
  protected ViewGroup mContentView;

  protected TextView mSelectAllButton;
  protected TextView mCopyButton;

  /**
   * Popup position relative to the text view, computed in computeLocalPosition and added to the
   * view's window location.
   */
  protected int mPositionX;
  protected int mPositionY;

  protected int topLine;
  protected int bottomLine;

  /**
   * Extra space at the top of the visible window that the popup must stay below.
   */
  protected int topScreenOffset;
  protected int bottomScreenOffset;

  /**
   * Records a forced update requested while no layout existed, so that the next update made with a
   * layout is forced.
   */
  private boolean mPendingForcedUpdate;

  protected abstract View createPopupView();

  protected abstract boolean hasLayout();

  protected abstract int getSelectionStart();

  protected abstract int getSelectionEnd();

  protected abstract int getLineForOffset(int offset);

  protected abstract float getPrimaryHorizontal(int offset);

  protected abstract int getLineTop(int line);

  protected abstract int getLineBottom(int line);

  protected abstract int viewportToContentHorizontalOffset();

  protected abstract int viewportToContentVerticalOffset();

  public abstract void updateColor();

  public interface TextViewContextMenuActionListener {
    void onSelectAllPressed();
    void onCopyPressed();
  }

  TextViewContextMenuActionListener actionListener;

  /**
   * Constructs a new selection pop-up.
   */
  public BaseTextSelectionMenu(View textView, final PopupWindow.OnDismissListener onDismissListener) {
    this.textView = textView;
    this.context = textView.getContext();
    // Called from the constructor, so the subclass createPopupView runs before the subclass's own
    // field initializers.
    createPopupWindow(onDismissListener);
    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    mContentView.setLayoutParams(params);
  }

  public void setTopScreenOffset(int topScreenOffset) {
    // Repositions only when the value changes, and without forcing, so a closed menu stays closed.
    if (this.topScreenOffset != topScreenOffset) {
      this.topScreenOffset = topScreenOffset;
      updatePosition(false);
    }
  }

  public void setBottomScreenOffset(int bottomScreenOffset) {
    if (this.bottomScreenOffset != bottomScreenOffset) {
      this.bottomScreenOffset = bottomScreenOffset;
      updatePosition(false);
    }
  }

  public void setActionListener(TextViewContextMenuActionListener actionListener) {
    this.actionListener = actionListener;
  }

  protected void createPopupWindow(final PopupWindow.OnDismissListener onDismissListener) {
    if (mPopupWindow == null) {
      // createPopupView has to assign mCopyButton and mSelectAllButton, because both are
      // dereferenced just below.
      View view = createPopupView();
      mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
      mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
          // Running hide on every dismissal removes the pre-draw listener even when the window
          // closes without hide being called.
          BaseTextSelectionMenu.this.hide();

          if (onDismissListener != null) {
            onDismissListener.onDismiss();
          }
        }
      });
      mContentView = (ViewGroup) mPopupWindow.getContentView();

      mCopyButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (actionListener != null) {
            actionListener.onCopyPressed();
          }
        }
      });

      mSelectAllButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (actionListener != null) {
            actionListener.onSelectAllPressed();
          }
        }
      });

      updateColor();
    }
  }

  /**
   * Returns the middle of the selection
   */
  protected int getTextOffset() {
    // For example, selection 10..20 gives offset 15, the x anchor for a single-line selection.
    return (getSelectionStart() + getSelectionEnd()) / 2;
  }

  protected int getVerticalLocalPosition(int line) {
    // Places the popup's bottom edge on the top of the given line.
    return getLineTop(line) - mContentView.getMeasuredHeight();
  }


  public void show() {
    if (!isShowing()) {
      // Registers only while not showing, which avoids adding the listener again while the popup
      // is visible.
      textView.getViewTreeObserver().addOnPreDrawListener(this);
    }

    updatePosition(true);
  }

  @Override
  public boolean onPreDraw() {
    updatePosition(false);
    return true;
  }

  protected void measureContent() {
    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    // AT_MOST with the display size lets the wrap-content popup choose its own size, no larger
    // than the screen.
    mContentView.measure(
        View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.AT_MOST),
        View.MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels, View.MeasureSpec.AT_MOST)
    );
  }

  /**
   * Updates the coordinates of the pop-up.
   */
  public void updatePosition(boolean force) {
    if (!hasLayout()) {
      // Will update later
      mPendingForcedUpdate |= force;
      return;
    }
    force |= mPendingForcedUpdate;
    mPendingForcedUpdate = false;

    int[] location = new int[2];
    textView.getLocationInWindow(location);
    int x = location[0];
    int y = location[1];

    topLine = getLineForOffset(getSelectionStart());
    bottomLine = getLineForOffset(getSelectionEnd());

    // Unforced updates never open the window. When it is open but needShowMenu finds the selection
    // off screen, the popup turns transparent instead of closing, so it reappears without a new
    // show.
    if (!force && (!isShowing() || !needShowMenu(x, y))) {
      mContentView.setAlpha(0.0f);
      return;
    }

    mContentView.setAlpha(1.0f);

    computeLocalPosition();
    updatePosition(x, y);
  }

  private void computeLocalPosition() {
    measureContent();
    int width = mContentView.getMeasuredWidth();
    int offset = getTextOffset();

    // Centered horizontally
    if (topLine == bottomLine) {
      // A single-line selection centers the popup on its midpoint: an anchor at x 200 and a width
      // of 100 give 150. A multi-line selection centers it on the view.
      mPositionX = (int) (getPrimaryHorizontal(offset) - width / 2.0f);
    } else {
      mPositionX = (int) (textView.getWidth() / 2.0f  - width / 2.0f);
    }
    mPositionX += viewportToContentHorizontalOffset();
    mPositionY = getVerticalLocalPosition(topLine);
    mPositionY += viewportToContentVerticalOffset();
  }
  private void updatePosition(int parentPositionX, int parentPositionY) {
    int positionX = parentPositionX + mPositionX;
    int positionY = parentPositionY + mPositionY;

    positionY = clipVertically(positionY);
    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    // Keeps the popup on screen horizontally: with a 1080 px screen and a 300 px popup, x 900
    // becomes 780 and x −40 becomes 0.
    positionX = Math.max(0, Math.min(displayMetrics.widthPixels - mContentView.getMeasuredWidth(), positionX));

    if (isShowing()) {
      // A width and height of -1 keep the current popup size.
      mPopupWindow.update(positionX, positionY, -1, -1);
    } else {
      mPopupWindow.showAtLocation(textView, Gravity.NO_GRAVITY, positionX, positionY);
    }
  }

  /**
   * If the popup placed above the selection would start above the visible top plus
   * topScreenOffset, it moves down by the selection height, from the top line's top to the bottom
   * line's bottom, to sit below it. If it still leaves the visible area, it is centered on the
   * visible height.
   */
  protected int clipVertically(int positionY) {
    Rect visibleWindowRect = getVisibleWindowRect();

    if (positionY - topScreenOffset - visibleWindowRect.top < 0) {
      // Has to translate the popup Vertically because the cursor is out of bounds.
      int cursorHeight = getLineBottom(bottomLine) - getLineTop(topLine);

      // Clipped to bottom
      positionY += cursorHeight;

      // Checks the bottom position
      if (positionY - topScreenOffset - visibleWindowRect.top < 0
          || positionY + mContentView.getMeasuredHeight() > visibleWindowRect.bottom) {
        // The bottom position is clipped as well, so user won't see the pop-up anyway.
        // Clipped to center.
        positionY = (int) (visibleWindowRect.height() / 2.0f - mContentView.getMeasuredHeight() / 2.0f);
      }
    }

    return positionY;
  }

  private Rect getVisibleWindowRect() {
    Rect visibleWindowRect = new Rect();

    // Outside an Activity the rect stays empty.
    if (context instanceof Activity) {
      ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleWindowRect);
    }

    return visibleWindowRect;
  }

  public void hide() {
    mPendingForcedUpdate = false;
    textView.getViewTreeObserver().removeOnPreDrawListener(this);
    mPopupWindow.dismiss();
  }

  /**
   * Checks whether the menu would be visible above or below the selection.
   *
   * @param parentPositionX view X position in window
   * @param parentPositionY view Y position in window
   * @return true to show, false if there is no need to show
   */
  private boolean needShowMenu(int parentPositionX, int parentPositionY) {

    // Candidate tops for the popup, one above the first line's top and one above the last line's
    // bottom.
    int nTopPositionY = parentPositionY + getVerticalSelectionLocalPosition(true) - mContentView.getMeasuredHeight();
    int nBottomPositionY = parentPositionY + getVerticalSelectionLocalPosition(false) - mContentView.getMeasuredHeight();

    // The menu is hidden only when both candidates lie above the visible top plus topScreenOffset,
    // or when both popup bottoms lie below the visible bottom; && binds tighter than ||.
    Rect visibleWindowRect = getVisibleWindowRect();

    // Return false, not need show
    return !((nTopPositionY < visibleWindowRect.top + topScreenOffset)
        && (nBottomPositionY < visibleWindowRect.top + topScreenOffset)
        || (nTopPositionY + mContentView.getMeasuredHeight()) > visibleWindowRect.bottom
        && (nBottomPositionY + mContentView.getMeasuredHeight()) > visibleWindowRect.bottom);
  }

  private int getVerticalSelectionLocalPosition(boolean top) {
    return (top ? getLineTop(topLine) : getLineBottom(bottomLine)) + viewportToContentVerticalOffset();
  }

  public boolean isShowing() {
    return mPopupWindow.isShowing();
  }
}
