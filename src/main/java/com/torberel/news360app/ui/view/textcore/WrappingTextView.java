/*
 * Draws a prebuilt text Layout inside a ViewGroup and lets the user select and copy its text. The
 * layout is painted by two full-size child views, one for the selection fill and one for the
 * glyphs, and the layout's insertions become child views placed where the layout says. setLayout
 * installs a layout, attaches a SpanWatcher so selection and appearance spans trigger redraws, and
 * puts back any saved selection. onMeasure checks the layout against the current width and insets;
 * on a mismatch it saves selection and scroll point, drops the layout and asks the listener for a
 * new one. Selection starts on double tap, long press or select all, and uses two popup handles
 * plus a subclass-made menu, while insertions are reported visible or hidden as the enclosing
 * ScrollView scrolls.
 */
package com.torberel.news360app.ui.view.textcore;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.text.ClipboardManager;
import android.text.ParcelableSpan;
import android.text.Selection;
import android.text.SpanWatcher;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ParagraphStyle;
import android.text.style.UpdateAppearance;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import com.torberel.news360app.tools.Constants;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.ui.span.TextStyleSpan;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Subclasses supply the selection menu, the handle drawables and their tint; the view registers
 * itself on the parent ScrollView's tree observer to follow scrolling.
 */
public abstract class WrappingTextView extends ViewGroup implements ViewTreeObserver.OnScrollChangedListener {

    /**
     * Length in milliseconds of the fade that animateLayoutAlpha runs after updateLayoutAnimated.
     */
    public static final int LAYOUT_UPDATE_ANIMATION_DURATION = 300;

    /**
     * Tag for the warnings and errors this class logs.
     */
    final static String LOG_TAG = "TextView";

    /**
     * Menu id handled by onTextContextMenuItem to copy the selected range.
     */
    private static final int ID_COPY = android.R.id.copy;

    /**
     * Menu id handled by onTextContextMenuItem to select all text.
     */
    private static final int ID_SELECT_ALL = android.R.id.selectAll;

    /**
     * Priority packed into the ChangeWatcher span flags through SPAN_PRIORITY_SHIFT when setLayout
     * attaches it.
     */
    private static int PRIORITY = 100;

    /**
     * Scratch rect reused by every handle's positionAtCursor; its value is only meaningful within
     * one such call.
     */
    private static Rect sCursorControllerTempRect = new Rect();

    /* Offscreen interval to check for insertions visibility */
    private int OFFSCREEN_VISIBILITY_GAP;

    /**
     * Child view created for each insertion, filled lazily by getViewForInsertion and emptied by
     * clearInsertions whenever the layout is dropped.
     */
    private final Map<Insertion, View> insertionsMap;

    /**
     * Text layout.
     */
    private Layout mLayout;
    /**
     * Receiver for insertion views, insertion visibility, layout invalidation and selection start;
     * without it no insertion views are created.
     */
    private WrappingTextViewListener listener;

    /**
     * Shared buffers.
     */
    final int[] mTempCoords = new int[2];
    /**
     * Scratch rect created lazily by HandleView.isPositionVisible.
     */
    Rect mTempRect;

    /**
     * Selection handle drawables.
     */
    Drawable mSelectHandleLeft;
    /**
     * Loaded once from getTextSelectHandleRightRes in HandleView.setOrientation and shared by
     * later handle instances.
     */
    Drawable mSelectHandleRight;

    /**
     * Text drawing.
     */
    private View highlightLayer;
    /**
     * Child view that draws the glyphs; its invalidate is filtered so a redraw only happens when
     * something visible to the text changed.
     */
    private View textLayer;
    /**
     * Anti-aliased paint whose color and style drawLayer sets before filling the selection path.
     */
    private final Paint mHighlightPaint;
    /**
     * Cached selection outline, rebuilt by drawLayer only while mHighlightPathBogus is true.
     */
    private Path mHighlightPath;
    /**
     * Fill color of the selection; setHighlightColor replaces it and redraws.
     */
    private int mHighlightColor = 0xCC475925;

    /**
     * Left inset requested through setInsets; isLayoutValid compares it with the current
     * WrappingLayout's inset.
     */
    private int leftInset;
    /**
     * Right inset counterpart of leftInset.
     */
    private int rightInset;
    /**
     * Layout replaced by updateLayoutAnimated; onMeasure uses it once to start the fade and then
     * clears it.
     */
    private Layout previousLayout;
    /**
     * Width requested by the last invalidateLayout; while no layout exists, onMeasure compares
     * against it so the same width does not trigger another request.
     */
    private int expectedLayoutWidth;
    /**
     * Left inset recorded with expectedLayoutWidth.
     */
    private int expectedLeftInset;
    /**
     * Right inset recorded with expectedLayoutWidth.
     */
    private int expectedRightInset;

    /**
     * Text selected.
     */
    protected BaseTextSelectionMenu selectionPopupMenu;
    /**
     * Nearest ScrollView ancestor, set on attach and cleared on detach; scroll restore and
     * insertion visibility depend on it.
     */
    private ScrollView parentScrollView;

    /**
     * Guards startTextSelectionMode and stopTextSelectionMode so each runs its work only once per
     * mode change.
     */
    private boolean mIsInTextSelectionMode = false;
    /**
     * Result of prepareCursorControllers; when false getSelectionController returns null and
     * selection cannot start.
     */
    private boolean mSelectionControllerEnabled;

    /**
     * One past the last non-whitespace character; setSelection clamps the end to it, and -1 means
     * no clamp.
     */
    private int maxSelectionEnd = -1;
    /**
     * Single watcher instance, moved from text to text as layouts change.
     */
    private ChangeWatcher mChangeWatcher;

    /**
     * Desired height computed at the last non-exact measure, or -1 after an exact one;
     * checkForResize uses it for MATCH_PARENT heights.
     */
    private int mDesiredHeightAtMeasure = -1;
    /**
     * Set whenever selection, spans or text change so the highlight path is recomputed on the next
     * draw.
     */
    private boolean mHighlightPathBogus = true;
    /**
     * Lazily created by getSelectionController and dropped when prepareCursorControllers disables
     * selection.
     */
    private SelectionModifierCursorController mSelectionModifierCursorController;
    /**
     * Set after a long press starts selection so the matching ACTION_UP is ignored by
     * onTouchEvent.
     */
    private boolean mEatTouchRelease = false;
    /**
     * Reset on ACTION_DOWN and set by cancelLongPress; when true the release is not treated as a
     * tap.
     */
    private boolean mScrolled = false;

    // Set on double tap; a following tap up inside the previous selection keeps it selected.
    private boolean mNoContextMenuOnUp = false;
    /**
     * Top screen offset passed to every selection menu, current or future.
     */
    protected int popupTopScreenOffset;
    /**
     * Bottom screen offset passed to every selection menu, current or future.
     */
    protected int popupBottomScreenOffset;

    /**
     * Movement method that turns touches into selection changes and tap state on the text.
     */
    private MovementMethod mMovement;

    /**
     * Text insertions visible.
     */
    private final Set<Insertion> visibleInsertions;
    /**
     * Top of the band last passed to updateInsertionsVisibility; an identical band returns early.
     */
    private int lastInsertionsUpdateTop;
    /**
     * Bottom of the band last passed to updateInsertionsVisibility.
     */
    private int lastInsertionsUpdateBottom;
    /**
     * Lets the next textLayer invalidate through even when layout and color are unchanged; cleared
     * once used.
     */
    private boolean forceInvalidateText;

    /**
     * System.
     */
    private boolean clearSelectionOnWindowFocus;

    /**
     * Saved values from last layout.
     */
    private int restoreCharacterIndex = -1;
    /**
     * Selection start saved before the layout was dropped; setLayout restores it and resets it to
     * -1.
     */
    private int restoreSelectionStart = -1;
    /**
     * Selection end saved before the layout was dropped.
     */
    private int restoreSelectionEnd = -1;

    /**
     * Code-side constructor; delegates with no attributes.
     */
    public WrappingTextView(Context context) {
        this(context, null);
    }

    /**
     * Builds the two drawing layers, accessibility support and default click behavior; with no
     * layout yet, selection stays disabled.
     */
    public WrappingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        visibleInsertions = new HashSet<>();
        insertionsMap = new HashMap<>();

        // Needs a Context for the window size, so it is computed here and again on configuration
        // change.
        updateOffscreenGap(context);

        // Glyph layer; it draws the layout without highlight and remembers the layout hash and
        // paint color of its last redraw.
        textLayer = new View(context) {
            private int layoutHash;
            private int textColor;

            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                drawLayer(canvas, false);
            }

            @Override
            public void invalidate() {
                Layout layout = getLayout();
                // Redraws only if the layout's hash or paint color differs from the last redraw,
                // forceInvalidateText is set, or an animation is attached (so every fade frame is
                // drawn); with no layout the call is dropped.
                if (layout != null && (layoutHash != layout.hashCode()
                        || textColor != layout.getPaint().getColor() || forceInvalidateText || getAnimation() != null)) {
                    layoutHash = layout.hashCode();
                    textColor = layout.getPaint().getColor();
                    forceInvalidateText = false;
                    super.invalidate();
                }
            }
        };

        // Highlight layer; draws only the selection fill through drawLayer.
        highlightLayer = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                drawLayer(canvas, true);
            }
        };
        // Children draw in the order added, so the selection fill is painted beneath the glyphs.
        addView(highlightLayer);
        addView(textLayer);

        // Since the text is drawn rather than held by a TextView, the delegate copies it into
        // accessibility events and node info.
        ViewCompat.setAccessibilityDelegate(this, new AccessibilityDelegateCompat() {
            @Override
            public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
                super.onPopulateAccessibilityEvent(host, event);

                Spannable text = getText();
                if (!TextUtils.isEmpty(text)) {
                    event.getText().add(text);
                }
            }

            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // Marked clickable to match setClickable(true) below.
                info.setClickable(true);

                CharSequence text = getText();
                if (!TextUtils.isEmpty(text)) {
                    info.setText(text);
                }
            }
        });

        // Anti-aliasing smooths the edges of the selection fill.
        mHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Shared movement method; setLayout initializes it for each new text.
        mMovement = UniversalMovementMethod.getInstance();

        // Transparent background, not focusable, but clickable and long clickable so
        // performLongClick can start selection.
        this.setBackgroundColor(0);
        this.setFocusable(false);
        this.setFocusableInTouchMode(false);
        this.setClickable(true);
        this.setLongClickable(true);

        // mLayout is still null here, so this only records that selection is disabled.
        prepareCursorControllers();
    }

    public Spannable getText() {
        // With no layout a fresh empty string is returned each call, so a selection set on it is
        // not kept.
        return mLayout != null ? mLayout.getText() : new SpannableString("");
    }

    /**
     * Length of getText, 0 without a layout.
     */
    public int length() {
        return getText().length();
    }

    /**
     * Line height from font spacing, multiplier and extra spacing, rounded; 0 without a layout.
     */
    public int getLineHeight() {
        if (mLayout != null) {
            TextPaint paint = mLayout.getPaint();

            float spacingMultiplier = mLayout.getSpacingMultiplier();
            float spacingAdd = mLayout.getSpacingAdd();
            // Example: font spacing 20 px, multiplier 1.2, add 2 gives 26.0, rounded to 26.
            float lineHeight = paint.getFontMetricsInt(null) * spacingMultiplier + spacingAdd;

            return Math.round(lineHeight);
        } else {
            return 0;
        }
    }

    /**
     * Returns the current text layout.
     */
    public final Layout getLayout() {
        return mLayout;
    }

    /**
     * Redraws only when the color actually changes.
     */
    public void setHighlightColor(int color) {
        if (mHighlightColor != color) {
            mHighlightColor = color;
            invalidate();
        }
    }

    /**
     * Stored for menus created later and pushed to the open one, if any.
     */
    public void setSelectionPopupTopOffset(int popupTopScreenOffset) {
        this.popupTopScreenOffset = popupTopScreenOffset;
        if (selectionPopupMenu != null) {
            selectionPopupMenu.setTopScreenOffset(this.popupTopScreenOffset);
        }
    }

    /**
     * Stored for menus created later and pushed to the open one, if any.
     */
    public void setSelectionPopupBottomOffset(int popupBottomScreenOffset) {
        this.popupBottomScreenOffset = popupBottomScreenOffset;
        if (selectionPopupMenu != null) {
            selectionPopupMenu.setBottomScreenOffset(this.popupBottomScreenOffset);
        }
    }

    /**
     * Does not request layout; the new insets take effect at the next onMeasure, which then
     * rebuilds the layout if they differ.
     */
    public void setInsets(int leftInset, int rightInset) {
        this.leftInset = leftInset;
        this.rightInset = rightInset;
    }

    public int getLeftInset() {
        return leftInset;
    }

    public int getRightInset() {
        return rightInset;
    }

    /**
     * Layout update handling.
     */

    public void updateLayoutAnimated(Layout layout) {
        // The replaced layout is kept so the next onMeasure fades in text past its end.
        previousLayout = mLayout;
        setLayout(layout);
    }

    /**
     * Installs a layout while keeping any saved selection and scroll point.
     */
    public void setLayout(Layout layout) {
        setLayout(layout, false);
    }

    /**
     * First clears the old layout, which detaches its watcher and removes every insertion view,
     * then attaches a watcher to the new text, adds insertion views, restores any saved selection
     * and schedules measure and redraw.
     */
    public void setLayout(Layout layout, boolean isInitial) {
        final CharSequence text;

        // update references
        clearLayout();

        // An initial layout discards values saved by beforeLayoutInvalidated; a rebuilt one gets
        // the old selection and reading position back.
        if (isInitial) {
            restoreCharacterIndex = -1;
            restoreSelectionStart = -1;
            restoreSelectionEnd = -1;
        }

        // The highlight path belongs to the old layout and must be rebuilt.
        mHighlightPathBogus = true;
        if (layout != null) {
            text = layout.getText();
        } else {
            text = "";
        }

        int textLength = text.length();
        // Only spannable text can carry the watcher, so plain text gets no selection or span
        // notifications.
        if (text instanceof Spannable) {
            Spannable sp = (Spannable) text;
            // Drops any ChangeWatcher already on this text so only this view's watcher remains.
            removeTextWatchers(sp);
            if (mChangeWatcher == null) {
                mChangeWatcher = new ChangeWatcher();
            }
            // Covering 0..length with INCLUSIVE_INCLUSIVE makes the watcher span the whole text
            // and grow with inserts at either end.
            sp.setSpan(mChangeWatcher, 0, textLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE | (PRIORITY << Spanned.SPAN_PRIORITY_SHIFT));
            // Lets the movement method prepare its state on the new text.
            mMovement.initialize(this, sp);
        }

        // Assigned after the watcher is attached; spanChange calls triggered above still see the
        // cleared layout.
        mLayout = layout;

        if (mLayout != null) {
            // add insertions
            if (listener != null && mLayout.getInsertions() != null) {
                for (Insertion insertion : mLayout.getInsertions()) {
                    View view = getViewForInsertion(insertion);
                    if (view != null && !this.equals(view.getParent())) {
                        if (view.getParent() instanceof ViewGroup) {
                            ((ViewGroup) view.getParent()).removeView(view);
                        }
                        this.addView(view, -1);
                    }
                }
            }

            // Restores only a real range (start differs from end) and reopens handles and menu so
            // an active selection survives a relayout.
            if (restoreSelectionStart >= 0 && restoreSelectionEnd >= 0 && restoreSelectionStart != restoreSelectionEnd) {
                Selection.setSelection(mLayout.getText(), restoreSelectionStart, restoreSelectionEnd);
                getSelectionController().show();
                showSelectionPopupMenu();
                mIsInTextSelectionMode = true;
            }
            // Cleared whether or not used, so a saved selection is restored at most once.
            restoreSelectionStart = -1;
            restoreSelectionEnd = -1;
        }

        // The new layout may change size; both layers also redraw.
        requestLayout();
        invalidate();

        // Trailing whitespace depends on the new text.
        updateMaxSelectionEnd();
        // Selection may now be enabled since a layout exists.
        prepareCursorControllers();
    }

    /**
     * Removes every ChangeWatcher span over the whole text, not only this view's instance.
     */
    private void removeTextWatchers(Spannable spannable) {
        ChangeWatcher[] watchers = spannable.getSpans(0, spannable.length(), ChangeWatcher.class);
        for (ChangeWatcher watcher : watchers) {
            spannable.removeSpan(watcher);
        }
    }

    /**
     * Span tap state can change colors without changing layout or paint color, so the glyph filter
     * is forced open once.
     */
    protected void onSpanTapStateChanged() {
        forceInvalidateText = true;
        invalidateText();
    }

    /**
     * @see android.view.View#invalidate()
     */
    @Override
    public void invalidate() {
        // Besides this view, both layers are invalidated; the glyph layer still applies its own
        // filter.
        super.invalidate();
        invalidateText();
        if (highlightLayer != null) {
            highlightLayer.invalidate();
        }
    }

    /**
     * Passes through textLayer's filter, so it may not redraw.
     */
    public void invalidateText() {
        if (textLayer != null) {
            textLayer.invalidate();
        }
    }

    /**
     * Invalidate the cursor and selection handles.
     */
    private void invalidateCursor(int a, int b, int c) {
        // Without a layout everything is redrawn; otherwise only the lines touched by the given
        // offsets on the highlight layer.
        if (mLayout == null) {
            invalidate();
        } else {
            // All three offsets negative means there is no caret to repaint.
            if (a < 0 && b < 0 && c < 0) {
                return;
            }

            // The lines spanning the lowest and highest offset are repainted; example: offsets 5,
            // 40, 12 cover offsets 5 to 40.
            int start = Math.min(Math.min(a, b), c);
            int end = Math.max(Math.max(a, b), c);

            int lineTop = mLayout.getLineForOffset(start);
            int lineBottom = lineTop;
            if (start != end) {
                lineBottom = mLayout.getLineForOffset(end);
            }

            int top = mLayout.getLineTop(lineTop);
            // Extends up by the previous line's descent so parts of the selection shape above the
            // line top are repainted too.
            if (lineTop > 0) {
                top -= mLayout.getLineDescent(lineTop - 1);
            }

            // The top of the following line is the bottom of the last affected line.
            int bottom = mLayout.getLineTop(lineBottom + 1);
            int left = getPaddingLeft() + getScrollX();
            int right = left + getWidth() - getPaddingLeft() - getPaddingRight();

            // Only the highlight layer is invalidated because selection changes do not change the
            // glyphs.
            highlightLayer.invalidate(left, top + 0 + getPaddingTop(), right, bottom + 0 + getPaddingTop());
        }
    }

    /**
     * Offset of the line at the vertical middle of the ScrollView's viewport, or -1 without layout
     * or scroll view.
     */
    public int getRestoreIndex() {
        if (null != mLayout && null != parentScrollView) {
            // Converts the viewport middle into this view's coordinates; example: scrollY 1000,
            // view top 200 inside the scroll content, height 800 gives 1000 - 200 + 400 = 1200.
            int position = parentScrollView.getScrollY() - getRelativeScrollTop(this) + parentScrollView.getHeight() / 2;
            int line = mLayout.getLineForVertical(position);
            // Caps the line at the layout's line count.
            line = Math.min(line, mLayout.getLineCount());
            return mLayout.getLineStart(line);
        } else {
            return -1;
        }

    }

    /**
     * Inverse of getRestoreIndex: the scroll position that puts the given character's line top at
     * the middle of the ScrollView.
     */
    public int getRestoreScroll(int characterIndex) {
        if (null != mLayout && null != parentScrollView) {
            int line = mLayout.getLineForOffset(characterIndex);
            // Example: line top 1200, view top 200, scroll view height 800 gives 1200 + 200 - 400
            // = 1000.
            return mLayout.getLineTop(line) + getRelativeScrollTop(this) - parentScrollView.getMeasuredHeight() / 2;
        } else {
            return 0;
        }
    }

    /**
     * Sums getTop up the parent chain until reaching the direct child of parentScrollView, giving
     * this view's top in the scroll content.
     */
    private int getRelativeScrollTop(View view) {
        if (view.getParent() == parentScrollView) {
            return view.getTop();
        } else {
            return view.getTop() + getRelativeScrollTop((View) view.getParent());
        }
    }


    /**
     * Recomputes the offscreen gap since rotation changes window dimensions.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateOffscreenGap(getContext());
    }

    /**
     * The larger window dimension is used so the gap is the same in both orientations.
     */
    private void updateOffscreenGap(Context context) {
        OFFSCREEN_VISIBILITY_GAP = Math.max(UIUtils.getWindowHeight(context), UIUtils.getWindowWidth(context));
    }

    /**
     * Re-registers a controller that survived an earlier detach and starts listening to the parent
     * scroll view.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A controller created earlier was unregistered on detach and must be registered again
        // here.
        if (mSelectionModifierCursorController != null) {
            ViewTreeObserver viewTreeObserver = getViewTreeObserver();
            if (viewTreeObserver != null) {
                viewTreeObserver.addOnTouchModeChangeListener(mSelectionModifierCursorController);
            }
        }

        subscribeOnParentScrollView();
    }

    /**
     * Unregisters listeners, ends selection mode, hides handles and drops the layout with all
     * insertion views; nothing here requests a new layout.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Only a controller that exists was registered, so the null check matches registration.
        ViewTreeObserver ob = getViewTreeObserver();
        if (ob != null && mSelectionModifierCursorController != null) {
            ob.removeOnTouchModeChangeListener(mSelectionModifierCursorController);
        }
        unsubscribeFromParentScrollView();

        if (mSelectionModifierCursorController != null) {
            mSelectionModifierCursorController.onDetached();
        }

        // Selection mode must end before the layout is cleared, since it reads the selection from
        // the layout's text.
        removeSelection();
        hideControllers();
        // Detaches the ChangeWatcher from the text so the text no longer calls back into this
        // view.
        clearLayout();
    }

    /**
     * Scroll view listener.
     */

    @Override
    public void onScrollChanged() {
        // Handles move with the text and the band of live insertions shifts with scrolling.
        updateCursorControllerPositions();
        updateInsertionsVisibility();
    }

    /**
     * Stores the nearest ScrollView so later calls reuse it.
     */
    void subscribeOnParentScrollView() {
        parentScrollView = getParentScrollView();
        if (parentScrollView != null) {
            ViewTreeObserver observer = parentScrollView.getViewTreeObserver();
            if (observer != null) {
                observer.addOnScrollChangedListener(this);
            }
        }
    }

    /**
     * Looks the ScrollView up again through the current parents and clears the stored reference.
     */
    void unsubscribeFromParentScrollView() {
        ScrollView scrollView = getParentScrollView();
        if (parentScrollView != null) {
            ViewTreeObserver ob = scrollView.getViewTreeObserver();
            if (ob != null) {
                ob.removeOnScrollChangedListener(this);
            }
            parentScrollView = null;
        }
    }

    /**
     * Walks up the parent chain and returns the first ScrollView found, or null when none.
     */
    ScrollView getParentScrollView() {
        ScrollView topParent = null;
        ViewParent parent = getParent();
        while (parent != null) {
            if (parent instanceof ScrollView) {
                topParent = (ScrollView) parent;
                return topParent;
            }
            parent = parent.getParent();
        }
        return topParent;
    }

    /**
     * Drawing.
     */

    void drawLayer(Canvas canvas, boolean drawHighlight) {
        // Shared by both layers: each clips to the padded content area, translates by padding and
        // paints either the selection fill or the glyphs.
        if (mLayout == null) {
            return;
        }

        // Padding decides both the clip and the translation below.
        final int compoundPaddingLeft = getPaddingLeft();
        final int compoundPaddingRight = getPaddingRight();

        final int left = getScrollX();
        final int scrollY = getScrollY();
        final int right = getRight();
        final int viewLeft = getLeft();
        final int bottom = getBottom();
        final int top = getTop();

        Layout layout = mLayout;

        Path highlight;
        final Paint highlightPaint = mHighlightPaint;
        final int selStart = getSelectionStart();
        final int selEnd = getSelectionEnd();

        // Gives spans that depend on view state the current drawable state.
        layout.getPaint().drawableState = getDrawableState();

        // Saved so the clip and translation do not leak into the layer's later drawing.
        canvas.save();

        // Clip in scrolled coordinates; example: width 1000, padding 16 each side, scrollX 0 gives
        // 16 to 984.
        float clipLeft = compoundPaddingLeft + left;
        float clipRight = right - viewLeft - compoundPaddingRight + left;
        float clipTop = getPaddingTop() + scrollY;
        float clipBottom = bottom - top - getPaddingBottom() + scrollY;

        // draw layer
        canvas.clipRect(clipLeft, clipTop, clipRight, clipBottom);
        // Layout coordinates start at the padded origin.
        canvas.translate(compoundPaddingLeft, getPaddingTop());

        // Stays null when there is no range, so drawHighlight gets no path to fill.
        highlight = null;
        // A negative start means the text has no selection.
        if (selStart >= 0) {
            if (isEnabled()) {
                if (mHighlightPath == null) mHighlightPath = new Path();
                if (selStart != selEnd) {
                    // The path is cached between draws and rebuilt only after a selection, text or
                    // span change.
                    if (mHighlightPathBogus) {
                        mHighlightPath.reset();
                        layout.getSelectionPath(selStart, selEnd, mHighlightPath);
                        mHighlightPathBogus = false;
                    }
                    highlightPaint.setColor(mHighlightColor);
                    highlightPaint.setStyle(Paint.Style.FILL);
                    highlight = mHighlightPath;
                }
            }
        }

        // The highlight layer paints only the selection, the text layer only glyphs.
        if (drawHighlight == true) {
            layout.drawHighlight(canvas, highlight, highlightPaint);
        } else {
            layout.draw(canvas);
        }

        canvas.restore();

        // Every redraw repositions visible handles so they follow text changes.
        updateCursorControllerPositions();
    }

    /**
     * Repositions the handles only while they are shown.
     */
    protected void updateCursorControllerPositions() {
        if (mSelectionModifierCursorController != null) {
            if (mSelectionModifierCursorController.isShowing()) {
                mSelectionModifierCursorController.updatePosition();
            }
        }
    }

    /**
     * Selection processing.
     */

    public void updateMaxSelectionEnd() {
        // Scans from the end for the last non-whitespace character; example: "Hello \n" sets 5,
        // while empty or all-whitespace text leaves the old value.
        int i = getText().length() - 1;
        while (i >= 0) {
            char c = getText().charAt(i);
            if (!Character.isWhitespace(c)) {
                maxSelectionEnd = i + 1;
                return;
            }
            i--;
        }
    }

    /**
     * Places a caret; subject to the same clamping as a range.
     */
    public void setSelection(int index) {
        setSelection(index, index);
    }

    /**
     * Clamps the end to maxSelectionEnd and both ends to at least 0; example: text "Hi  " with
     * maxSelectionEnd 2 turns (0, 4) into (0, 2).
     */
    public void setSelection(int start, int stop) {
        int correctedStop = stop;
        if (maxSelectionEnd != -1) {
            correctedStop = Math.min(stop, maxSelectionEnd);
        }

        // Selection is stored as spans on the text, so the ChangeWatcher reports this change.
        Selection.setSelection(getText(), Math.max(0, start), Math.max(0, correctedStop));
    }

    /**
     * Reports a one-pixel-wide rect at the selection end, so ancestors asking for the focused area
     * see the caret's line.
     */
    @Override
    public void getFocusedRect(Rect r) {
        if (mLayout == null) {
            super.getFocusedRect(r);
            return;
        }

        int selectionEnd = getSelectionEnd();
        if (selectionEnd < 0) {
            super.getFocusedRect(r);
            return;
        }

        int line = mLayout.getLineForOffset(selectionEnd);
        r.top = mLayout.getLineTop(line);
        r.bottom = mLayout.getLineBottom(line);
        r.left = (int) mLayout.getPrimaryHorizontal(selectionEnd);
        r.right = r.left + 1;

        // Adjust for padding
        r.offset(getPaddingLeft(), getPaddingTop());
    }

    /**
     * Layout processing.
     */

    public int getLineCount() {
        // 0 lines when no layout is set.
        return mLayout != null ? mLayout.getLineCount() : 0;
    }

    /**
     * Line bounds and baseline from the layout, shifted into view coordinates by padding; empty
     * bounds and 0 without a layout.
     */
    public int getLineBounds(int line, Rect bounds) {
        if (mLayout == null) {
            if (bounds != null) {
                bounds.set(0, 0, 0, 0);
            }
            return 0;
        } else {
            // The baseline is in layout coordinates and gets the top padding added before
            // returning.
            int baseline = mLayout.getLineBounds(line, bounds);

            int voffset = this.getPaddingTop();
            if (bounds != null) {
                bounds.offset(getPaddingLeft(), voffset);
            }
            return baseline + voffset;
        }
    }

    /**
     * First line's baseline plus top padding, so parents can align this view by baseline.
     */
    @Override
    public int getBaseline() {
        if (mLayout == null) {
            return super.getBaseline();
        }
        int voffset = 0;
        // The offset term is 0, so only padding shifts the baseline.
        return voffset + getPaddingTop() + mLayout.getLineBaseline(0);
    }

    /**
     * Removes every ParcelableSpan overlapping the range; getSpans returns an array, so removing
     * spans inside the loop does not disturb it.
     */
    static void removeParcelableSpans(Spannable spannable, int start, int end) {
        Object[] spans = spannable.getSpans(start, end, ParcelableSpan.class);
        int i = spans.length;
        while (i > 0) {
            i--;
            spannable.removeSpan(spans[i]);
        }
    }

    /**
     * After a text edit: redraw, mark the highlight stale when a selection exists, and check
     * whether size must change.
     */
    void updateAfterEdit() {
        invalidate();
        int curs = getSelectionStart();
        if (curs >= 0) {
            mHighlightPathBogus = true;
        }
        checkForResize();
    }

    /**
     * Records the width and insets a new layout must match, drops the current layout and asks the
     * listener for a replacement.
     */
    private void invalidateLayout(int layoutWidth) {
        // Must run before clearLayout because it reads the selection and scroll point from the
        // still-present layout.
        beforeLayoutInvalidated();

        // Used by isExpectedLayoutValid while no layout exists, so another measure at the same
        // width does not request again.
        expectedLayoutWidth = layoutWidth;
        expectedLeftInset = leftInset;
        expectedRightInset = rightInset;

        // Also removes insertion views, since their positions belong to the old layout.
        clearLayout();

        // The listener may set a new layout synchronously; onMeasure checks for that afterwards.
        if (listener != null) {
            listener.onLayoutInvalidated();
        }
    }

    /**
     * Saves selection and reading position, then ends selection mode.
     */
    private void beforeLayoutInvalidated() {
        // Without a layout there is nothing to save, so earlier saved values stay.
        if (mLayout != null) {
            restoreSelectionStart = getSelectionStart();
            restoreSelectionEnd = getSelectionEnd();
            restoreCharacterIndex = getRestoreIndex();
        }
        // Runs after saving because stopping collapses the selection to a caret.
        stopTextSelectionMode();
    }

    /**
     * Detaches the watcher from the old text and removes all insertion views; safe to call with no
     * layout.
     */
    private void clearLayout() {
        if (mLayout != null) {
            removeTextWatchers(mLayout.getText());
            mLayout = null;
        }
        clearInsertions();
    }

    /**
     * Removes every insertion child and forgets which insertions were visible.
     */
    private void clearInsertions() {
        for (View view : insertionsMap.values()) {
            removeView(view);
        }
        insertionsMap.clear();
        visibleInsertions.clear();
        // Zeroing the last band ensures the next visibility update is not skipped as unchanged.
        lastInsertionsUpdateTop = 0;
        lastInsertionsUpdateBottom = 0;
    }

    /**
     * Widest line if no line was soft-wrapped, else -1; example: lines "ab\n" width 20 and "cdef"
     * width 40 give 40.
     */
    private static int desired(Layout layout) {
        int n = layout.getLineCount();
        CharSequence text = layout.getText();
        float max = 0;

        // if any line was wrapped, we can't use it.
        // but it's ok for the last line not to have a newline
        for (int i = 0; i < n - 1; i++) {
            // Each line except the last must end in a newline; a line that ends elsewhere was
            // wrapped, so its width says nothing about the text's natural width.
            if (text.charAt(layout.getLineEnd(i) - 1) != '\n') {
                return -1;
            }
        }

        // Widest line across every line, including the last.
        for (int i = 0; i < n; i++) {
            max = Math.max(max, layout.getLineWidth(i));
        }

        // Rounds up so fractional pixel widths are not cut off.
        return (int) Math.ceil(max);
    }

    /**
     * True only when shown and the view's left edge on screen lies within half its width of the
     * screen's left edge.
     */
    private boolean isInsertionsVisible() {
        if (!isShown()) {
            return false;
        }

        // Screen position catches horizontal offsets applied by ancestors, not only this view's
        // own position.
        int xy[] = new int[2];
        getLocationOnScreen(xy);
        // Example: width 1080 accepts screen x strictly between -540 and 540.
        return xy[0] > -(getWidth() / 2) && xy[0] < (getWidth() / 2);
    }

    /**
     * Computes the vertical band of this view that is on screen, widened by
     * OFFSCREEN_VISIBILITY_GAP, and reports changes; off screen it reports an empty band and ends
     * selection.
     */
    void updateInsertionsVisibility() {
        if (isInsertionsVisible()) {
            // Negating the top turns the parent's scroll position into this view's coordinates.
            int scrollTop = -getTop();

            if (parentScrollView != null) {
                scrollTop += parentScrollView.getScrollY();
            }

            // The band is one viewport tall: the scroll view's height, or the parent's height
            // without one.
            int scrollBottom = scrollTop;

            if (parentScrollView != null) {
                scrollBottom += parentScrollView.getHeight();
            } else {
                ViewParent parent = getParent();
                int prentViewHeight = 0;

                if (parent instanceof View) {
                    prentViewHeight = ((View) parent).getHeight();
                }

                scrollBottom += prentViewHeight;
            }

            // Example: top 300, scrollY 1000, height 800, gap 1920 gives band 700..1500, widened
            // to 0..3420.
            scrollTop = Math.max(0, scrollTop - OFFSCREEN_VISIBILITY_GAP);
            scrollBottom = Math.max(0, scrollBottom + OFFSCREEN_VISIBILITY_GAP);

            updateInsertionsVisibility(scrollTop, scrollBottom);
        } else {
            // Passing (0, 0) sends a band that differs from any live one, so visible insertions
            // are recomputed.
            updateInsertionsVisibility(0, 0);

            // removeSelection all the stuff when coming outside of text visibility range
            removeSelection();
        }
    }

    /**
     * Diffs the insertions inside the band against the visible set: new ones are reported visible,
     * ones that left the band hidden.
     */
    void updateInsertionsVisibility(int scrollTop, int scrollBottom) {
        if (mLayout == null || mLayout.getInsertions() == null || mLayout.getInsertions().size() <= 0) {
            return;
        }

        // An unchanged band returns early, since onLayout and scroll events may repeat it.
        if (lastInsertionsUpdateTop == scrollTop && lastInsertionsUpdateBottom == scrollBottom) {
            return;
        } else {
            lastInsertionsUpdateTop = scrollTop;
            lastInsertionsUpdateBottom = scrollBottom;
        }

        // The layout selects which insertions fall within the band.
        Collection<Insertion> visibilityUpdates = mLayout.getInsertionsSublist(scrollTop, scrollBottom);

        // Starts as every visible insertion; each one still in the band is removed, leaving the
        // ones that left.
        List<Insertion> hiddenInsertions = new LinkedList<>(visibleInsertions);
        for (Insertion insertion : visibilityUpdates) {
            if (!visibleInsertions.contains(insertion)) {
                visibleInsertions.add(insertion);
                updateInsertionVisibility(insertion, true);
            } else {
                hiddenInsertions.remove(insertion);
            }
        }

        // Whatever remains has left the band and is reported hidden.
        for (Insertion insertion : hiddenInsertions) {
            visibleInsertions.remove(insertion);
            updateInsertionVisibility(insertion, false);
        }
    }

    /**
     * Reports a visibility change to the listener on a later pass.
     */
    void updateInsertionVisibility(final Insertion insertion, final boolean visible) {
        // Posting runs the callback after the current layout or scroll pass; listener and view are
        // read at run time, so an insertion cleared meanwhile is not reported.
        post(new Runnable() {

            @Override
            public void run() {
                if (listener != null) {
                    View view = insertionsMap.get(insertion);
                    if (view != null) {
                        listener.onInsertionVisibilityChanged(insertion, view, visible);
                    }
                }
            }
        });
    }

    /**
     * Measurement.
     */

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Both layers fill the whole view so their drawing lines up.
        highlightLayer.layout(0, 0, right - left, bottom - top);
        textLayer.layout(0, 0, right - left, bottom - top);

        // Insertions span the full height the layout assigns them, with their frame's width.
        if (insertionsMap.size() > 0) {
            Set<Insertion> insertions = insertionsMap.keySet();
            for (Insertion insertion : insertions) {
                View view = getViewForInsertion(insertion);
                if (view != null) {
                    Insertion.Frame frame = insertion.getFrame();
                    // Right-aligned frames sit against the right edge; example: width 1080, frame
                    // width 300 gives left 780.
                    int offset = frame.alignRight ? (right - left) - frame.width : 0;
                    view.layout(offset, insertion.getTop(), offset + frame.width, insertion.getBottom());
                }
            }

            // Posted so visibility is computed after this layout pass has placed everything.
            post(new Runnable() {
                @Override
                public void run() {
                    updateInsertionsVisibility();
                }
            });
        }
    }

    /**
     * Returns the cached view, or asks the listener for one, sizes it to the insertion frame and
     * caches it; null without listener or view.
     */
    public View getViewForInsertion(Insertion insertion) {
        View view = insertionsMap.get(insertion);
        // Cached views are reused, so the listener is asked at most once per insertion until the
        // insertions are cleared.
        if (view == null && listener != null) {
            view = listener.getViewForInsertion(insertion);
            if (view != null) {
                Insertion.Frame frame = insertion.getFrame();
                // The frame size set here is what onMeasure later measures exactly.
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(frame.width, frame.height);
                view.setLayoutParams(params);

                insertionsMap.put(insertion, view);
            }
        }
        return view;
    }

    /**
     * Measures against the current layout, then rebuilds the layout when width or insets no longer
     * match, and finally runs any pending scroll restore or fade.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        width = measureWidth(widthMode, widthSize);
        height = measureHeight(heightMode, heightSize);

        // The measured size is set before the layout check so the width it derives from is final.
        setMeasuredDimension(width, height);

        // Width left for text once padding is removed; the layout must match it.
        int availWidth = width - getPaddingLeft() - getPaddingRight();
        boolean layoutValid;

        // A current layout is compared with width and insets directly.
        if (mLayout != null) {
            layoutValid = isLayoutValid(availWidth);
            if (!layoutValid) {
                invalidateLayout(availWidth);
            }

        } else {
            // Without a layout, compares against the last request to avoid repeated invalidation.
            layoutValid = isExpectedLayoutValid(availWidth);
            if (!layoutValid) {
                invalidateLayout(availWidth);
            }
        }

        // Only if the listener supplied a new layout synchronously is the height measured again
        // from it.
        if (!layoutValid && mLayout != null) {
            height = measureHeight(heightMode, heightSize);
            setMeasuredDimension(width, height);
        }

        // Insertion views get exactly their frame size.
        if (insertionsMap.size() > 0) {
            Collection<View> insertions = insertionsMap.values();
            for (View view : insertions) {
                view.measure(MeasureSpec.makeMeasureSpec(view.getLayoutParams().width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(view.getLayoutParams().height, MeasureSpec.EXACTLY));
            }
        }

        // Layers are measured to match this view exactly.
        highlightLayer.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        textLayer.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

        // A stored restore index greater than 0 scrolls the ScrollView so that character sits at
        // mid-viewport; 0 needs no scroll.
        if (mLayout != null && restoreCharacterIndex > 0) {
            if (parentScrollView != null) {
                final int top = getRestoreScroll(restoreCharacterIndex);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (parentScrollView != null) {
                            parentScrollView.scrollTo(0, top);
                        }
                    }
                });
            }
            // Cleared even without a scroll view so the restore happens at most once.
            restoreCharacterIndex = -1;
        }

        // Fades in new content once the new layout is measured, and only once per
        // updateLayoutAnimated.
        if (previousLayout != null) {
            animateLayoutChange(previousLayout);
            previousLayout = null;
        }
    }

    /**
     * Takes the exact width, or the content width plus padding, capped by the spec when AT_MOST.
     */
    private int measureWidth(int widthMode, int widthSize) {
        int width;
        int des = -1;
        // Only non-exact modes need the content width.
        if (widthMode != MeasureSpec.EXACTLY) {
            if (mLayout != null) {
                /*
                 * Use the widest line if no line was wrapped,
                 * otherwise the desired width of the whole text.
                 */
                des = desired(mLayout);
                // Wrapped text falls back to the width needed to lay it out on one line.
                if (des < 0) {
                    des = (int) Math.ceil(Layout.getDesiredWidth(getText(), mLayout.getPaint()));
                }
            }
            // Example: content 300 plus padding 16 and 16 gives 332; with no layout des stays -1.
            width = des + getPaddingLeft() + getPaddingRight();

            // Never below the suggested minimum from background and minimum width.
            width = Math.max(width, getSuggestedMinimumWidth());

            // AT_MOST 320 turns 332 into 320.
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(widthSize, width);
            }

        } else {
            /*
             * Easy case: we have an exact width.
             */
            width = widthSize;
        }
        return width;
    }

    /**
     * Exact height or desired height, capped when AT_MOST; records what was desired for
     * checkForResize.
     */
    private int measureHeight(int heightMode, int heightSize) {
        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
            // An exact height says nothing about content, so the record is cleared.
            mDesiredHeightAtMeasure = -1;
        } else {
            height = getDesiredHeight();
            // Example: layout 900 tall with padding 20 gives 920, recorded before AT_MOST 800 caps
            // it.
            mDesiredHeightAtMeasure = height;

            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        return height;
    }

    /**
     * Requires mLayout to be a WrappingLayout; valid when its width and both insets match.
     */
    private boolean isLayoutValid(int width) {
        WrappingLayout layout = (WrappingLayout) mLayout;
        boolean widthMatch = mLayout.getWidth() == width;
        boolean leftInsetMatch = leftInset == layout.getLeftInset();
        boolean rightInsetMatch = rightInset == layout.getRightInset();

        return widthMatch && leftInsetMatch && rightInsetMatch;
    }

    /**
     * Valid when the width and insets recorded at the last invalidation equal the current ones.
     */
    private boolean isExpectedLayoutValid(int width) {
        boolean widthMatch = expectedLayoutWidth == width;
        boolean leftInsetMatch = expectedLeftInset == leftInset;
        boolean rightInsetMatch = expectedRightInset == rightInset;

        return widthMatch && leftInsetMatch && rightInsetMatch;
    }

    /**
     * Layout animation.
     */

    private void animateLayoutChange(Layout layout) {
        // Bottom of the old text, used to find where the new content starts.
        int top = layout.getTextBottom();
        int line = layout.getLineForVertical(top);
        // Backs up three characters from the end of the old layout's last line, but not below 0.
        int offset = Math.max(layout.getLineEnd(line) - 3, 0);
        int length = getText().length();

        // Passing top - 1 includes insertions starting exactly at the old text bottom.
        List<View> insertions = getInsertionViewsBelow(top - 1);
        // Fades only when the new text extends beyond the start point; example: offset 117 and
        // length 400 fade 117..400.
        if (offset < length) {
            animateLayoutAlpha(offset, length, insertions);
        }
    }

    /**
     * Overlays a transparent color span on the range, ramps its alpha toward the paint color, and
     * fades the listed insertion views with it.
     */
    private void animateLayoutAlpha(int start, int end, final List<View> insertions) {
        final TextStyleSpan span = new TextStyleSpan();
        // Color 0 makes the range invisible until the first frame.
        span.setTextColor(0);

        // The span is set on the live text, so the ChangeWatcher triggers a redraw.
        getText().setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Alpha rises with time; example: time 0.5 gives 127, so the color becomes
                // 0x7FFFFFFF.
                int color = ((int) (255 * interpolatedTime)) << 24 | 0xFFFFFF;
                // ANDing keeps the paint's RGB; example: paint 0xFF336699 gives 0x7F336699.
                color = color & getLayout().getPaint().getColor();
                span.setTextColor(color);

                // Insertion views below the old text fade in step with the text.
                for (View view : insertions) {
                    view.setAlpha(interpolatedTime);
                }

                // The animation attached to textLayer lets its invalidate through the filter on
                // every frame.
                invalidate();
            }
        };

        animation.setDuration(LAYOUT_UPDATE_ANIMATION_DURATION);
        // Accelerating interpolation keeps the new content faint early and brightens it toward the
        // end.
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removing the span returns the text to its normal colors.
                getText().removeSpan(span);

                for (View view : insertions) {
                    view.setAlpha(1f);
                }
                invalidate();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Running on textLayer is what opens its invalidate filter during the fade.
        textLayer.startAnimation(animation);
    }

    /**
     * Insertion views whose top lies strictly below the given y.
     */
    private List<View> getInsertionViewsBelow(int top) {
        List<View> views = new ArrayList<>();
        for (Map.Entry<Insertion, View> entry : insertionsMap.entrySet()) {
            // Strict comparison excludes an insertion starting exactly at the given y.
            if (entry.getKey().getTop() > top) {
                views.add(entry.getValue());
            }
        }
        return views;
    }

    /**
     * Desired height for the current layout.
     */
    private int getDesiredHeight() {
        return getDesiredHeight(mLayout);
    }

    /**
     * Layout height plus vertical padding, at least the suggested minimum; 0 without a layout.
     */
    private int getDesiredHeight(Layout layout) {
        if (layout == null) {
            return 0;
        }

        int padding = getPaddingTop() + getPaddingBottom();

        // Example: layout 900, padding 10 and 10 gives 920 unless the minimum is larger.
        return Math.max(layout.getHeight() + padding, getSuggestedMinimumHeight());
    }

    /**
     * Requests layout when the content could change the view's size, depending on its layout
     * params.
     */
    private void checkForResize() {
        boolean sizeChanged = false;

        if (mLayout != null) {
            // Width follows the content
            if (getLayoutParams().width == LayoutParams.WRAP_CONTENT) {
                sizeChanged = true;
                invalidate();
            }

            // Check if our height changed
            if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
                // For wrap-content height, any difference from the current height needs a
                // relayout.
                int desiredHeight = getDesiredHeight();

                if (desiredHeight != getHeight()) {
                    sizeChanged = true;
                }
            } else if (getLayoutParams().height == LayoutParams.MATCH_PARENT) {
                // For match-parent, compares against the height desired at the last non-exact
                // measure; -1 means it was exact and is skipped.
                if (mDesiredHeightAtMeasure >= 0) {
                    int desiredHeight = getDesiredHeight();

                    if (desiredHeight != mDesiredHeightAtMeasure) {
                        sizeChanged = true;
                    }
                }
            }
        }
        if (sizeChanged) {
            requestLayout();
        }
    }

    /**
     * Moves a caret to a visible offset; returns true only if it moved, and false for a range.
     */
    public boolean moveCursorToVisibleOffset() {
        // A range is left alone.
        if (!(getSelectionStart() == getSelectionEnd())) {
            return false;
        }

        // First: make sure the line is visible on screen:
        int line = mLayout.getLineForOffset(getSelectionStart());
        final int top = mLayout.getLineTop(line);
        final int bottom = mLayout.getLineTop(line + 1);
        final int vspace = getBottom() - getTop() - getPaddingTop() - getPaddingBottom();
        int vslack = (bottom - top) / 2;
        if (vslack > vspace / 4)
            vslack = vspace / 4;
        final int vs = getScrollY();

        // A line above or below the margins is replaced by the nearest line fully inside.
        if (top < vs + vslack) {
            line = mLayout.getLineForVertical(vs + vslack + (bottom - top));
        } else if (bottom > vspace + vs - vslack) {
            line = mLayout.getLineForVertical(vspace + vs - vslack - (bottom - top));
        }

        // Next: make sure the character offset, when transformed into x can be
        // seen.
        final int hspace = getRight() - getLeft() - getPaddingLeft() - getPaddingRight();
        final int hs = getScrollX();

        // Offsets at the left and right visible edges of the chosen line.
        int leftChar = mLayout.getOffsetForHorizontal(line, hs);
        int rightChar = mLayout.getOffsetForHorizontal(line, hspace + hs);

        // The caret is clamped into those offsets.
        int newStart = getSelectionStart();
        if (newStart < leftChar) {
            newStart = leftChar;
        } else if (newStart > rightChar) {
            newStart = rightChar;
        }

        // Only a real move changes the selection.
        if (newStart != getSelectionStart()) {
            setSelection(newStart);
            return true;
        }
        return false;
    }

    /**
     * Adds padding and subtracts scroll; positionAtCursor adds the scroll first, so the net shift
     * there is padding only.
     */
    private void convertFromViewportToContentCoordinates(Rect r) {
        int horizontalOffset = viewportToContentHorizontalOffset();
        r.left += horizontalOffset;
        r.right += horizontalOffset;

        int verticalOffset = viewportToContentVerticalOffset();
        r.top += verticalOffset;
        r.bottom += verticalOffset;
    }

    /**
     * Shift from viewport x to layout x.
     */
    public int viewportToContentHorizontalOffset() {
        return getPaddingLeft() - getScrollX();
    }

    /**
     * Shift from viewport y to layout y.
     */
    public int viewportToContentVerticalOffset() {
        return getPaddingTop() - getScrollY();
    }

    /**
     * Change notifications.
     */

    @ViewDebug.ExportedProperty(category = "text")
    public int getSelectionStart() {
        // -1 when the text has no selection.
        return Selection.getSelectionStart(getText());
    }

    @ViewDebug.ExportedProperty(category = "text")
    public int getSelectionEnd() {
        return Selection.getSelectionEnd(getText());
    }

    /**
     * True only for a non-empty range; a caret does not count.
     */
    public boolean hasSelection() {
        final int selectionStart = getSelectionStart();
        final int selectionEnd = getSelectionEnd();

        // A negative start also rules out a missing selection.
        return selectionStart >= 0 && selectionStart != selectionEnd;
    }

    /**
     * Handles every span add, remove or change on the text: selection endpoints repaint the
     * affected lines and report the new selection, appearance and paragraph spans redraw and
     * recheck size.
     */
    void spanChange(Spanned buf, Object what, int oldStart, int newStart, int oldEnd, int newEnd) {
        boolean selChanged = false;
        int newSelStart = -1;
        int newSelEnd = -1;

        // For a point span like SELECTION_END, newStart is the new caret position, or -1 on
        // removal.
        if (what == Selection.SELECTION_END) {
            mHighlightPathBogus = true;
            selChanged = true;
            newSelEnd = newStart;

            // Repaints the lines spanning the other endpoint and old and new positions of this one
            // when it moved.
            if (oldStart != newStart && (oldStart >= 0 || newStart >= 0)) {
                int start = Selection.getSelectionStart(buf);
                invalidateCursor(start, oldStart, newStart);
            }
        }

        if (what == Selection.SELECTION_START) {
            mHighlightPathBogus = true;
            selChanged = true;
            newSelStart = newStart;

            if (oldStart != newStart && (oldStart >= 0 || newStart >= 0)) {
                int end = Selection.getSelectionEnd(buf);
                invalidateCursor(end, oldStart, newStart);
            }
        }

        // Both endpoint checks run before reporting, so one call can carry either endpoint.
        if (selChanged) {
            // A change flagged SPAN_INTERMEDIATE is part of a multi-step update, so reporting
            // waits for the final one, filling the missing endpoint from the buffer.
            if ((buf.getSpanFlags(what) & Spanned.SPAN_INTERMEDIATE) == 0) {
                if (newSelStart < 0) {
                    newSelStart = Selection.getSelectionStart(buf);
                }
                if (newSelEnd < 0) {
                    newSelEnd = Selection.getSelectionEnd(buf);
                }
                onSelectionChanged(newSelStart, newSelEnd);
            }
        }

        // These spans change drawing or line metrics, so all is redrawn and the size rechecked.
        if (what instanceof UpdateAppearance || what instanceof ParagraphStyle) {
            invalidate();
            mHighlightPathBogus = true;
            checkForResize();
        }
    }

    /**
     * Processing touch events, e.g. clicks.
     */

    private int getLastTapPosition() {
        // Offset of the last touch-down from the controller, or -1 when none was recorded.
        if (mSelectionModifierCursorController != null) {
            int lastPosition = mSelectionModifierCursorController.getMinTouchOffset();
            if (lastPosition >= 0) {
                // Safety check, should not be possible.
                if (lastPosition > getText().length()) {
                    // Clamped to the text length if it exceeds it.
                    Log.e(LOG_TAG, "Invalid tap focus position (" + lastPosition + " vs " + getText().length() + ")");
                    lastPosition = getText().length();
                }
                return lastPosition;
            }
        }
        return -1;
    }

    /**
     * Losing window focus hides handles unless the menu is open; regaining it ends selection mode
     * when clearSelectionOnWindowFocus is set.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        // An open menu handles focus loss itself, so handles stay when it is showing.
        if (!hasWindowFocus) {
            // Selection menu must handle focus change by itself, check if its open
            if (selectionPopupMenu == null || !selectionPopupMenu.isShowing()) {
                hideControllers();
            }
        } else if (clearSelectionOnWindowFocus) {
            stopTextSelectionMode();
            clearSelectionOnWindowFocus = false;
        }
    }

    /**
     * Visibility affects insertion reporting; anything other than VISIBLE hides handles.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // An invisible view fails isShown, so insertions are reported hidden and selection ends.
        updateInsertionsVisibility();

        if (visibility != VISIBLE) {
            hideControllers();
        }
    }

    /**
     * Process tap up: keeps the previous selection after a double tap inside it, otherwise removes the selection.
     */
    private void onTapUpEvent(int selectionStart, int selectionEnd) {
        // Compares the selection after the movement method ran with the range captured before it.
        final int currentStart = getSelectionStart();
        // Acts only when the selection is now a caret.
        if (currentStart == getSelectionEnd()) {
            // Example: earlier range 10..20 and caret 15 is inside; 25 is outside.
            if (currentStart >= selectionStart && currentStart < selectionEnd) {
                if (!mNoContextMenuOnUp) {
                    // Tapping inside a selection removes it.
                    removeSelection();
                } else {
                    // Tapping on finger up, in an already selected region: 1. continue defining the selection;
                    // 2. make the context menu visible if it is hidden.
                    setSelection(selectionStart, selectionEnd);
                    // After a double tap the range is kept and selection mode stays active.
                    displaySelectionMenu(!mNoContextMenuOnUp);
                }
            } else {
                // A tap outside the earlier range ends selection.
                removeSelection();
            }
        }
    }

    /**
     * Feeds the controller, the default handling and the movement method in that order, then
     * decides whether the release was a tap.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();

        // Runs first so touch offsets and double tap are recorded before the movement method moves
        // the caret.
        if (hasSelectionController()) {
            getSelectionController().onTouchEvent(event);
        }

        if (action == MotionEvent.ACTION_DOWN) {
            mScrolled = false;
        }

        // Default handling detects clicks and long presses.
        boolean superResult = super.onTouchEvent(event);

        /*
         * Don't handle the release after a long press, because it will move the selection away from
         * whatever the menu action was trying to affect.
         */
        if (mEatTouchRelease && action == MotionEvent.ACTION_UP) {
            mEatTouchRelease = false;
        } else if (mLayout != null) {
            // Captured before the movement method changes the selection, for onTapUpEvent.
            boolean handled = false;
            int selectionStart = getSelectionStart();
            int selectionEnd = getSelectionEnd();

            int scrollX = getScrollX();
            int scrollY = getScrollY();

            // The movement method may change selection or scroll.
            handled |= mMovement.onTouchEvent(this, getText(), event);

            // Scrolling moves the text, so visible handles must move too.
            boolean scrolled = getScrollX() != scrollX || getScrollY() != scrollY;
            if (scrolled && mSelectionModifierCursorController != null
                    && mSelectionModifierCursorController.isShowing()) {
                mSelectionModifierCursorController.updatePosition();
            }

            // Only a release with no cancelled long press counts as a tap.
            if (action == MotionEvent.ACTION_UP && !mScrolled) {
                onTapUpEvent(selectionStart, selectionEnd);
                handled = true;
            }

            if (handled) {
                superResult = true;
            }
        }

        // The double-tap flag lasts only for one gesture.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mNoContextMenuOnUp = false;
        }
        return superResult;
    }

    /**
     * Enables selection only when the window is not a sub-window, the movement method allows
     * arbitrary selection and a layout exists; otherwise ends selection and drops the controller.
     */
    private void prepareCursorControllers() {
        boolean windowSupportsHandles = false;

        // The root's layout params describe the window type.
        ViewGroup.LayoutParams params = getRootView().getLayoutParams();
        if (params instanceof WindowManager.LayoutParams) {
            WindowManager.LayoutParams windowParams = (WindowManager.LayoutParams) params;
            // Windows outside the sub-window range count as supporting handles; params that are
            // not window params leave it false.
            windowSupportsHandles = windowParams.type < WindowManager.LayoutParams.FIRST_SUB_WINDOW
                    || windowParams.type > WindowManager.LayoutParams.LAST_SUB_WINDOW;
        }

        // Without a layout there is nothing to select.
        boolean enabled = windowSupportsHandles && textCanBeSelected() && mLayout != null;
        mSelectionControllerEnabled = enabled;

        // Disabling also ends an active selection mode.
        if (!mSelectionControllerEnabled) {
            stopTextSelectionMode();
            if (mSelectionModifierCursorController != null) {
                mSelectionModifierCursorController = null;
            }
        }
    }

    /**
     * Marks the gesture so its release is not treated as a tap.
     */
    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        mScrolled = true;
    }

    /**
     * Layout width sets the horizontal scroll range when a layout exists.
     */
    @Override
    protected int computeHorizontalScrollRange() {
        if (mLayout != null) {
            return mLayout.getWidth();
        }
        return super.computeHorizontalScrollRange();
    }

    /**
     * Layout height sets the vertical scroll range when a layout exists.
     */
    @Override
    protected int computeVerticalScrollRange() {
        if (mLayout != null) {
            return mLayout.getHeight();
        }
        return super.computeVerticalScrollRange();
    }

    /**
     * Visible height excludes padding.
     */
    @Override
    protected int computeVerticalScrollExtent() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /**
     * Shortcut A selects all and C copies when allowed; other keys go to the default handling.
     */
    @Override
    public boolean onKeyShortcut(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_A:
                if (canSelectText()) {
                    return onTextContextMenuItem(ID_SELECT_ALL);
                }
                break;

            case KeyEvent.KEYCODE_C:
                if (canCopy()) {
                    return onTextContextMenuItem(ID_COPY);
                }
                break;
        }
        return super.onKeyShortcut(keyCode, event);
    }

    /**
     * Needs an enabled controller with handle resources and non-empty text.
     */
    private boolean canSelectText() {
        return hasSelectionController() && getText().length() != 0;
    }

    /**
     * Decided by the movement method.
     */
    private boolean textCanBeSelected() {
        return mMovement.canSelectArbitrarily();
    }

    /**
     * Needs text and a non-empty range.
     */
    private boolean canCopy() {
        return getText().length() > 0 && hasSelection();
    }

    /**
     * Selection.
     */

    private static long packRangeInLong(int start, int end) {
        // Start in the upper 32 bits, end in the lower; example: (3, 8) gives 0x0000000300000008.
        // A negative end would sign-extend into the upper bits.
        return (((long) start) << 32) | end;
    }

    /**
     * Unsigned shift recovers the start.
     */
    private static int extractRangeStartFromLong(long range) {
        return (int) (range >>> 32);
    }

    /**
     * Masking recovers the end.
     */
    private static int extractRangeEndFromLong(long range) {
        return (int) (range & 0x00000000FFFFFFFFL);
    }

    /**
     * Word range around an index as a packed long, or -1; words are letters, digits and
     * apostrophes, at most 48 long, containing at least one letter.
     */
    private long getWordLimitsAt(int index) {
        final int len = getText().length();
        // An index past the end is clamped; a negative one returns -1.
        int start = Math.min(index, len);

        if (start < 0) {
            return -1;
        }

        int end = start;

        // Walks left while the previous character is a word character.
        while (start > 0) {
            char c = getText().charAt(start - 1);
            int type = Character.getType(c);

            // Apostrophes count as word characters so contractions stay whole; example: "don't" at
            // index 2 spans 0..5.
            if (c != '\'' && type != Character.UPPERCASE_LETTER && type != Character.LOWERCASE_LETTER
                    && type != Character.TITLECASE_LETTER && type != Character.MODIFIER_LETTER
                    && type != Character.DECIMAL_DIGIT_NUMBER) {
                break;
            }
            start--;
        }

        // Walks right while the current character is a word character.
        while (end < len) {
            char c = getText().charAt(end);
            int type = Character.getType(c);

            if (c != '\'' && type != Character.UPPERCASE_LETTER && type != Character.LOWERCASE_LETTER
                    && type != Character.TITLECASE_LETTER
                    && type != Character.MODIFIER_LETTER && type != Character.DECIMAL_DIGIT_NUMBER) {
                break;
            }
            end++;
        }

        // No word characters at the index.
        if (start == end) {
            return -1;
        }

        // Runs longer than 48 characters are rejected.
        if (end - start > 48) {
            return -1;
        }

        // Digit-only runs are rejected.
        boolean hasLetters = false;
        for (int i = start; i < end; i++) {
            if (Character.isLetter(getText().charAt(i))) {
                hasLetters = true;
                break;
            }
        }

        if (!hasLetters) {
            return -1;
        }

        // A valid range packs a non-negative start, so the result is never negative and -1 stays
        // distinct.
        return packRangeInLong(start, end);
    }

    /**
     * Selects from the word at the lowest touch offset to the word at the highest; an existing
     * range is kept.
     */
    private void selectCurrentWord() {
        if (hasSelection()) {
            return;
        }

        // Only reached after hasSelectionController succeeded, so a controller exists.
        CursorController selectionController = getSelectionController();
        SelectionModifierCursorController controller = (SelectionModifierCursorController) selectionController;

        int minOffset = controller.getMinTouchOffset();
        int maxOffset = controller.getMaxTouchOffset();

        // Start comes from the word at the lower offset.
        long wordLimits = getWordLimitsAt(minOffset);
        int wordSelectionStart;

        if (wordLimits >= 0) {
            wordSelectionStart = extractRangeStartFromLong(wordLimits);
        } else {
            // Without a word, the start falls back five characters; example: offset 30 gives 25,
            // offset 3 gives 0.
            wordSelectionStart = Math.max(minOffset - 5, 0);
        }

        wordLimits = getWordLimitsAt(maxOffset);
        int wordSelectionEnd;

        if (wordLimits >= 0) {
            wordSelectionEnd = extractRangeEndFromLong(wordLimits);
        } else {
            // Without a word, the end extends five characters, capped at the text length.
            wordSelectionEnd = Math.min(maxOffset + 5, getText().length());
        }

        // The end is also clamped to maxSelectionEnd.
        setSelection(wordSelectionStart, wordSelectionEnd);
    }

    /**
     * Runs select all or copy and returns true, or false for any other id.
     */
    public boolean onTextContextMenuItem(int id) {
        int selStart = getSelectionStart();
        int selEnd = getSelectionEnd();

        // Normalizes a reversed or missing selection; with no selection both are 0 and copying
        // yields empty text.
        int min = Math.max(0, Math.min(selStart, selEnd));
        int max = Math.max(0, Math.max(selStart, selEnd));

        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);

        // Select all enters selection mode; since a range then exists, no word is selected over
        // it.
        if (id == android.R.id.selectAll) {
            // setSelection trims trailing whitespace from the end.
            setSelection(0, getText().length());
            startTextSelectionMode();

            getSelectionController().show();
            clearSelectionOnWindowFocus = false;
            return true;
        }

        // Copies the normalized range to the clipboard.
        if (id == android.R.id.copy) {
            clipboard.setText(getText().subSequence(min, max));
            return true;
        }

        // Unknown ids are not handled.
        return false;
    }

    /**
     * Starting selection mode on long press consumes it; if selection cannot start, the long press
     * is not handled.
     */
    @Override
    public boolean performLongClick() {
        boolean handled = false;

        if (!handled) {
            // Fails when selection is disabled or the text is empty.
            final boolean selectionStarted = displaySelectionMenu(true);
            if (selectionStarted) {
                handled = true;
                // Clearing tap state keeps the movement method from acting on the pending tap.
                mMovement.clearTapState(this, getText());

                // Ignore the touch release that ends this long press.
                mEatTouchRelease = true;
            }
        }

        return handled;
    }

    /**
     * Returns whether selection mode is active after trying to start it.
     */
    private boolean displaySelectionMenu(boolean showMenu) {
        return startTextSelectionMode();
    }

    /**
     * Creates the menu on first use through the subclass factory, wires copy and select all,
     * applies offsets and shows it.
     */
    void showSelectionPopupMenu() {
        if (null == selectionPopupMenu) {
            selectionPopupMenu = createSelectionMenu(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // The next show builds a new menu after this one is dismissed.
                    selectionPopupMenu = null;
                }
            });
            // Copy also collapses the selection and hides the handles; select all keeps the menu
            // open.
            selectionPopupMenu.setActionListener(new BaseTextSelectionMenu.TextViewContextMenuActionListener() {
                @Override
                public void onCopyPressed() {
                    onTextContextMenuItem(ID_COPY);
                    if (selectionPopupMenu != null) {
                        selectionPopupMenu.hide();
                    }
                    removeSelection();
                    hideControllers();
                    selectionPopupMenu = null;
                }

                @Override
                public void onSelectAllPressed() {
                    onTextContextMenuItem(ID_SELECT_ALL);
                }
            });
        }

        // Offsets are reapplied on every show.
        selectionPopupMenu.setTopScreenOffset(popupTopScreenOffset);
        selectionPopupMenu.setBottomScreenOffset(popupBottomScreenOffset);
        selectionPopupMenu.show();
    }

    /**
     * Hides without dropping the menu instance.
     */
    public void hideSelectionPopupMenu() {
        if (null != selectionPopupMenu) {
            selectionPopupMenu.hide();
        }
    }

    /**
     * Ends selection mode, leaving a caret at the previous selection end.
     */
    public void removeSelection() {
        stopTextSelectionMode();
    }

    /**
     * Returns true if already selecting; otherwise needs a controller and text, selects the
     * touched word and shows handles and menu.
     */
    private boolean startTextSelectionMode() {
        // An active mode returns true without reselecting.
        if (!mIsInTextSelectionMode) {
            if (!hasSelectionController()) {
                Log.w(LOG_TAG, "TextView has no selection controller. Action mode cancelled.");
                return false;
            }

            // Empty text cannot be selected.
            if (!canSelectText()) {
                return false;
            }

            // Selects the word at the recorded touch offsets unless a range already exists.
            selectCurrentWord();

            getSelectionController().show();
            showSelectionPopupMenu();
            mIsInTextSelectionMode = true;

            // Posted so handles are positioned again after the popups have appeared.
            post(new Runnable() {
                @Override
                public void run() {
                    updateCursorControllerPositions();
                }
            });
        }

        return true;
    }

    /**
     * Collapses to a caret at the selection end, hides handles and menu; does nothing when the
     * mode is inactive.
     */
    private void stopTextSelectionMode() {
        if (mIsInTextSelectionMode) {
            // Make sure selection mode can restart from a good known state
            setSelection(getSelectionEnd());

            // Hidden after collapsing so no handle is shown for an empty range.
            hideSelectionModifierCursorController();
            hideSelectionPopupMenu();
            mIsInTextSelectionMode = false;
        }
    }


    /**
     * Hides the handles when a controller exists.
     */
    private void hideSelectionModifierCursorController() {
        if (mSelectionModifierCursorController != null) {
            mSelectionModifierCursorController.hide();
        }
    }

    /**
     * Only the selection handles are hidden.
     */
    private void hideControllers() {
        hideSelectionModifierCursorController();
    }

    /**
     * Clamps x into the padded content width, converts to layout coordinates and returns the
     * offset on the line; example: width 1000, paddings 20, x 1500 gives 979 before scroll.
     */
    private int getOffsetForHorizontal(int line, int x) {
        x = Math.max(0, x - getPaddingLeft());
        x = Math.min(getWidth() - getPaddingRight() - 1, x);
        x += getScrollX();
        return getLayout().getOffsetForHorizontal(line, x);
    }

    /**
     * Offset under a view point, or -1 without a layout; y is clamped like x.
     */
    public int getOffset(int x, int y) {
        if (getLayout() == null) {
            return -1;
        }

        y = Math.max(0, y - getPaddingTop());
        y = Math.min(getHeight() - getPaddingBottom() - 1, y);
        y += getScrollY();

        int line = getLayout().getLineForVertical(y);
        return getOffsetForHorizontal(line, x);
    }

    /**
     * Like getOffset, but stays on the previous line when the finger just crossed into an adjacent
     * line by less than an eighth of its height.
     */
    int getHysteresisOffset(int x, int y, int previousOffset) {
        Layout layout = getLayout();
        if (layout == null) {
            return -1;
        }
        y = Math.max(0, y - getPaddingTop());
        y = Math.min(getHeight() - getPaddingBottom() - 1, y);
        y += getScrollY();

        final int line = getLayout().getLineForVertical(y);
        final int previousLine = layout.getLineForOffset(previousOffset);
        final int previousLineTop = layout.getLineTop(previousLine);
        final int previousLineBottom = layout.getLineBottom(previousLine);
        // Example: a 40-pixel line gives a threshold of 5.
        final int hysteresisThreshold = (previousLineBottom - previousLineTop) / 8;

        // A point 3 pixels below the previous line, on the next line, stays on the previous line.
        boolean isInsideHysteresisAndDoesnotCrossLine = (line == previousLine + 1 && y - previousLineBottom < hysteresisThreshold)
                || (line == previousLine - 1 && previousLineTop - y < hysteresisThreshold);
        final int actualLine = isInsideHysteresisAndDoesnotCrossLine ? previousLine : line;

        return getOffsetForHorizontal(actualLine, x);
    }

    /**
     * CursorController.
     */

    boolean hasSelectionController() {
        // Both handle resource ids must be non-zero or no handles can be drawn.
        return mSelectionControllerEnabled && getTextSelectHandleLeftRes() != 0 && getTextSelectHandleRightRes() != 0;
    }

    /**
     * Creates the controller on first use and registers it for touch mode changes; null while
     * disabled.
     */
    CursorController getSelectionController() {
        if (!mSelectionControllerEnabled) {
            return null;
        }

        // Created lazily so views that never select text never load handle drawables.
        if (mSelectionModifierCursorController == null) {
            mSelectionModifierCursorController = new SelectionModifierCursorController();

            ViewTreeObserver observer = getViewTreeObserver();
            if (observer != null) {
                observer.addOnTouchModeChangeListener(mSelectionModifierCursorController);
            }
        }

        return mSelectionModifierCursorController;
    }

    /**
     * Restores only the reading position; the state must be a SavedState.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        // onMeasure scrolls to this character once a layout exists; requestLayout starts that
        // pass.
        restoreCharacterIndex = ss.restoreCharacterIndex;
        requestLayout();
    }

    /**
     * Saves the character at mid-viewport; -1 without layout or scroll view.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        // A saved 0 or -1 causes no scroll on restore.
        ss.restoreCharacterIndex = getRestoreIndex();
        return ss;
    }

    /**
     * Set before setLayout for insertion views to be created.
     */
    public void setListener(WrappingTextViewListener listener) {
        this.listener = listener;
    }

    /**
     * Forwards to an open menu only.
     */
    public void updateSelectionColor() {
        if (null != selectionPopupMenu) {
            selectionPopupMenu.updateColor();
        }
    }

    /**
     * The given listener resets selectionPopupMenu on dismiss so the next show builds a new menu.
     */
    protected abstract BaseTextSelectionMenu createSelectionMenu(PopupWindow.OnDismissListener dismissListener);

    /**
     * Tint applied to handle drawables when Constants.SUPPORT_LOLLIPOP is false.
     */
    abstract public int getTextSelectHandleAccentColor();

    /**
     * Hook called once per completed selection change from spanChange.
     */
    protected void onSelectionChanged(int selStart, int selEnd) {
    }

    /**
     * Drawable for the start handle; 0 disables selection.
     */
    abstract public int getTextSelectHandleLeftRes();

    /**
     * Drawable for the end handle; 0 disables selection.
     */
    abstract public int getTextSelectHandleRightRes();

    /**
     * Owns the two handles, keeps them aligned with the selection through a pre-draw listener
     * while shown, detects double taps and records touch offsets for word selection.
     */
    private class SelectionModifierCursorController implements ViewTreeObserver.OnPreDrawListener, CursorController {
        // The cursor controller images
        private HandleView mStartHandle, mEndHandle;
        // Whether selection anchors are active
        private boolean mIsShowing;
        // Double tap detection
        private long mPreviousTapUpTime = 0;
        /**
         * Position of the last touch-down, compared for double tap.
         */
        private int mPreviousTapPositionX;
        private int mPreviousTapPositionY;

        /*
         * Store the bounds of line between fingers when using multitouch
         * to move both selection anchors simultaneously.  Otherwise, center
         * it on the first touch-down location.
         */
        private int mMinTouchOffset;
        /**
         * Highest offset under any finger; equals mMinTouchOffset for a single touch.
         */
        private int mMaxTouchOffset;

        /**
         * Creating the handles loads their drawables; offsets start at -1.
         */
        SelectionModifierCursorController() {
            mStartHandle = new HandleView(this, HandleView.LEFT);
            mEndHandle = new HandleView(this, HandleView.RIGHT);
            resetTouchOffsets();
        }

        /**
         * Sets the flag first because updatePosition returns early while not showing.
         */
        @Override
        public void show() {
            mIsShowing = true;
            updatePosition();
            mStartHandle.show();
            mEndHandle.show();
            onShown();
        }

        /**
         * Repositions before every frame while shown and tells the listener selection started.
         */
        private void onShown() {
            getViewTreeObserver().addOnPreDrawListener(this);
            if (listener != null) {
                listener.onStartSelecting();
            }
        }

        /**
         * Hides both handles and stops the per-frame repositioning.
         */
        @Override
        public void hide() {
            mStartHandle.hide();
            mEndHandle.hide();
            mIsShowing = false;
            onHidden();
        }

        /**
         * Pairs with the registration in onShown.
         */
        private void onHidden() {
            getViewTreeObserver().removeOnPreDrawListener(this);
        }

        /**
         * Returning true lets drawing proceed.
         */
        @Override
        public boolean onPreDraw() {
            updatePosition();
            return true;
        }

        @Override
        public boolean isShowing() {
            return mIsShowing;
        }

        /**
         * Moves the dragged handle's endpoint to the offset under the finger; the handles cannot
         * cross, and meeting keeps one character selected.
         */
        @Override
        public void updatePosition(HandleView handle, int x, int y) {
            int selectionStart = getSelectionStart();
            int selectionEnd = getSelectionEnd();

            // Hysteresis is relative to the dragged endpoint's current offset.
            final int previousOffset = (handle == mStartHandle) ? selectionStart : selectionEnd;
            final int offset = getHysteresisOffset(x, y, previousOffset);

            // Example: selection 10..20, dragging start to 20 gives 19, to 25 is ignored.
            if (handle == mStartHandle) {
                if (selectionStart == offset) {
                    return; // no change, no need to redraw.

                } else if (offset > selectionEnd) {
                    return;
                } else if (offset == selectionEnd) {
                    // Meeting the end leaves one character selected.
                    selectionStart = selectionEnd - 1;
                } else {
                    selectionStart = offset;
                }
            } else {
                if (selectionEnd == offset) {
                    return; // no change, no need to redraw.

                } else if (offset < selectionStart) {
                    return;
                } else if (offset == selectionStart) {
                    // Example: selection 10..20, dragging end to 10 gives 11, to 8 is ignored.
                    selectionEnd = selectionStart + 1;
                } else {
                    selectionEnd = offset;
                }
            }

            // Start is kept at least 0; the end is clamped by setSelection.
            WrappingTextView.this.setSelection(Math.max(0, selectionStart), selectionEnd);
            updatePosition();
        }

        /**
         * Places both handles at the selection ends; hides them if the selection is gone.
         */
        @Override
        public void updatePosition() {
            if (!isShowing()) {
                return;
            }

            final int startOffset = WrappingTextView.this.getSelectionStart();
            int endOffset = WrappingTextView.this.getSelectionEnd();
            // A negative endpoint means the text lost its selection.
            if (startOffset < 0 || endOffset < 0) {
                // Should never happen, except if the text has been relayed out to be blank.
                Log.w(LOG_TAG, "Update selection controller position called with no cursor");
                hide();
                return;
            }

            // Both handles sit below their lines.
            mStartHandle.positionAtCursor(startOffset, true);
            mEndHandle.positionAtCursor(endOffset, true);
        }

        /**
         * Records offsets and detects double taps; returns false so the event continues to the
         * view.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    /*
                     * Remember finger down position, to be able to start selection from there.
                     */
                    mMinTouchOffset = mMaxTouchOffset = WrappingTextView.this.getOffset(x, y);

                    /* Double tap detection */
                    long duration = SystemClock.uptimeMillis() - mPreviousTapUpTime;
                    // Double tap: the tap up came within the double-tap timeout;
                    // mPreviousTapUpTime starts at 0, so the first tap compares against the full
                    // uptime.
                    if (duration <= ViewConfiguration.getDoubleTapTimeout()) {
                        int deltaX = x - mPreviousTapPositionX;
                        int deltaY = y - mPreviousTapPositionY;
                        // Squared distances avoid a square root.
                        int distanceSquared = deltaX * deltaX + deltaY * deltaY;

                        int doubleTapSlop = ViewConfiguration.get(getContext()).getScaledDoubleTapSlop();
                        // Example: slop 100 requires a squared distance below 10000.
                        boolean stayedInArea = distanceSquared < doubleTapSlop * doubleTapSlop;
                        if (stayedInArea) {
                            // Starts selection and flags the gesture so the release keeps the
                            // range.
                            startTextSelectionMode();
                            mNoContextMenuOnUp = true;
                        }
                    }

                    // Stored on every down for the next double-tap check.
                    mPreviousTapPositionX = x;
                    mPreviousTapPositionY = y;
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_UP:
                    /*
                     * Handle multi-point gestures. Keep min and max offset positions.
                     * Only activated for devices that correctly handle multi-touch.
                     */
                    if (getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT)) {
                        // Widens the offset range to every finger on devices with distinct
                        // multi-touch.
                        updateMinAndMaxOffsets(event);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    // Release time feeds the double-tap check.
                    mPreviousTapUpTime = SystemClock.uptimeMillis();
                    break;
            }
            // Never consumes, so the view's own handling always runs.
            return false;
        }

        /**
         * Expands min and max across all current pointers.
         */
        private void updateMinAndMaxOffsets(MotionEvent event) {
            int pointerCount = event.getPointerCount();

            for (int index = 0; index < pointerCount; index++) {
                int offset = WrappingTextView.this.getOffset((int) event.getX(index), (int) event.getY(index));

                if (offset < mMinTouchOffset) {
                    mMinTouchOffset = offset;
                }
                if (offset > mMaxTouchOffset) {
                    mMaxTouchOffset = offset;
                }
            }
        }

        /**
         * Lowest touch offset, -1 before any touch.
         */
        public int getMinTouchOffset() {
            return mMinTouchOffset;
        }

        public int getMaxTouchOffset() {
            return mMaxTouchOffset;
        }

        /**
         * -1 marks no recorded touch.
         */
        public void resetTouchOffsets() {
            mMinTouchOffset = mMaxTouchOffset = -1;
        }

        /**
         * @see android.view.ViewTreeObserver.OnTouchModeChangeListener#onTouchModeChanged(boolean)
         */
        @Override
        public void onTouchModeChanged(boolean isInTouchMode) {
            // Handles are only meaningful in touch mode.
            if (!isInTouchMode) {
                hide();
            }
        }

        /**
         * Nothing to release on detach.
         */
        @Override
        public void onDetached() {
        }
    }

    /**
     * HandleView: a view to move a selection boundary. Displays the corresponding selection handle and
     * manages physical events,
     * such as finger being moved and searching for actual boundary location.
     */
    private class HandleView extends View {
        /** Type of arrow to use: LEFT is left arrow for START position, RIGHT is right arrow for END position. */
        public static final int LEFT = 0x00, RIGHT = 0x02;

        /**
         * Drawable painted for this handle; also sets the view's measured size.
         */
        private Drawable mDrawable;
        /**
         * Popup window hosting the handle so it can draw outside the text view.
         */
        private PopupWindow mContainer;
        /**
         * Top-left of the handle in this text view's coordinates, scroll removed.
         */
        private int mPositionX, mPositionY;
        /**
         * Controller notified of drags.
         */
        private CursorController mController;
        /**
         * True between touch-down and release; keeps the handle shown even off screen.
         */
        private boolean mIsDragging;
        /**
         * Distance between the finger's screen point and the handle's position at touch-down.
         */
        private float mTouchToWindowOffsetX, mTouchToWindowOffsetY;
        /**
         * Point within the drawable that marks the selection boundary.
         */
        private float mHotspotX, mHotspotY;
        /**
         * Upward shift of the drag target so the finger does not hide the text.
         */
        private float mTouchOffsetY;
        /**
         * Text view's window position last seen during a drag.
         */
        private int mLastParentX, mLastParentY;
        /**
         * Drawable height, used when placing the handle above a line.
         */
        private int mHeight;
        /**
         * When true, onDraw rotates the drawable 180 degrees.
         */
        private boolean mPositionOnTop = false;

        /**
         * Hosts the handle in a popup with the system handle style.
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public HandleView(CursorController controller, int orientation) {
            super(WrappingTextView.this.getContext());
            mController = controller;
            mContainer = new PopupWindow(WrappingTextView.this.getContext(), null, android.R.attr.textSelectHandleWindowStyle);
            // Split touch lets both handle popups take separate fingers.
            mContainer.setSplitTouchEnabled(true);
            // Without clipping the handle can extend past the window edges.
            mContainer.setClippingEnabled(false);

            setOrientation(orientation);
        }

        /**
         * Picks the drawable and horizontal hotspot for the handle type, tints it when needed and
         * derives the vertical touch shift.
         */
        public void setOrientation(int orientation) {
            int handleWidth = 0;
            switch (orientation) {
                case LEFT: {
                    if (mSelectHandleLeft == null) {
                        mSelectHandleLeft = getContext().getResources().getDrawable(getTextSelectHandleLeftRes());
                    }
                    mDrawable = mSelectHandleLeft;
                    handleWidth = mDrawable.getIntrinsicWidth();
                    // Left handle hotspot at three quarters of its width; example: width 44 gives
                    // 33.
                    mHotspotX = (handleWidth * 3) / 4;
                    break;
                }

                case RIGHT: {
                    if (mSelectHandleRight == null) {
                        mSelectHandleRight = getContext().getResources().getDrawable(getTextSelectHandleRightRes());
                    }
                    mDrawable = mSelectHandleRight;
                    handleWidth = mDrawable.getIntrinsicWidth();
                    // Right handle hotspot at a quarter of its width; example: width 44 gives 11.
                    mHotspotX = handleWidth / 4;
                    break;
                }

                default: {
                    // Unknown types get a transparent drawable.
                    mDrawable = new ColorDrawable(Color.TRANSPARENT);
                    handleWidth = mDrawable.getIntrinsicWidth();
                    mHotspotX = handleWidth / 2;
                    break;
                }
            }

            // Tints the drawable with the accent color.
            if (!Constants.SUPPORT_LOLLIPOP) {
                mDrawable.setColorFilter(getTextSelectHandleAccentColor(), PorterDuff.Mode.SRC_ATOP);
            }

            int handleHeight = mDrawable.getIntrinsicHeight();
            // Example: height 40 gives -12, lifting the drag point 12 pixels.
            mTouchOffsetY = -handleHeight * 0.3f;
            mHotspotY = 0;
            mHeight = handleHeight;
            invalidate();
        }

        /**
         * Size equals the drawable's intrinsic size.
         */
        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
        }

        /**
         * Shows the popup at the handle position unless that position is clipped away.
         */
        public void show() {
            if (!isPositionVisible()) {
                hide();
                return;
            }

            // The popup content is this handle view.
            mContainer.setContentView(this);

            final int[] coords = mTempCoords;

            // Take TextView's padding and scroll into account.
            WrappingTextView.this.getLocationInWindow(coords);

            // Window position of the text view plus the handle's offset.
            final int left = coords[0] + mPositionX;
            final int top = coords[1] + mPositionY;

            // Gravity 0 places the popup from the window's top-left corner.
            mContainer.showAtLocation(WrappingTextView.this, 0, left, top);
        }

        /**
         * Hiding also ends a drag.
         */
        public void hide() {
            mIsDragging = false;
            mContainer.dismiss();
        }

        /**
         * True while dragging, otherwise only when the hotspot lies inside the visible content
         * rect, with one pixel of tolerance.
         */
        private boolean isPositionVisible() {
            // A dragged handle stays visible.
            if (mIsDragging) {
                return true;
            }

            final int paddingTop = getPaddingTop();
            final int paddingBottom = getPaddingBottom();
            final int paddingLeft = getPaddingLeft();
            final int paddingRight = getPaddingRight();

            int width = WrappingTextView.this.getWidth();
            int height = WrappingTextView.this.getHeight();

            // Reused across calls to avoid allocation.
            if (mTempRect == null) {
                mTempRect = new Rect();
            }

            Rect clip = mTempRect;
            clip.left = paddingLeft;
            clip.top = paddingTop;
            clip.right = width - paddingRight;
            clip.bottom = height - paddingBottom;

            final ViewParent parent = WrappingTextView.this.getParent();
            // Narrows the rect to what ancestors show; a fully hidden view fails here.
            if (parent == null || !parent.getChildVisibleRect(WrappingTextView.this, clip, null)) {
                return false;
            }

            final int[] coords = mTempCoords;
            WrappingTextView.this.getLocationInWindow(coords);
            // The hotspot point, not the handle's corner, is tested.
            final int posX = coords[0] + mPositionX + (int) mHotspotX;
            final int posY = coords[1] + mPositionY + (int) mHotspotY;

            // One pixel of tolerance keeps handles at the very edge visible.
            return posX >= clip.left - 1 && posX <= clip.right + 1 && posY >= clip.top - 1 && posY <= clip.bottom + 1;
        }

        /**
         * Stores the handle position in viewport coordinates, shows, moves or hides the popup, and
         * during a drag compensates for the text view moving in its window.
         */
        private void moveTo(int x, int y) {
            mPositionX = x - WrappingTextView.this.getScrollX();
            mPositionY = y - WrappingTextView.this.getScrollY();

            // Off-screen positions hide the popup.
            if (isPositionVisible()) {
                int[] coords = null;
                // A shown popup is moved in place; a hidden one is shown.
                if (mContainer.isShowing()) {
                    coords = mTempCoords;
                    WrappingTextView.this.getLocationInWindow(coords);
                    int x1 = coords[0] + mPositionX;
                    int y1 = coords[1] + mPositionY;

                    mContainer.update(x1, y1, getRight() - getLeft(), getBottom() - getTop());
                } else {
                    show();
                }

                // If the text view moved while dragging, finger offsets shift by the same amount
                // so the handle stays under the finger.
                if (mIsDragging) {
                    if (coords == null) {
                        coords = mTempCoords;
                        WrappingTextView.this.getLocationInWindow(coords);
                    }
                    // Example: the view moving up 50 pixels reduces both offsets' y by 50.
                    if (coords[0] != mLastParentX || coords[1] != mLastParentY) {
                        mTouchToWindowOffsetX += coords[0] - mLastParentX;
                        mTouchToWindowOffsetY += coords[1] - mLastParentY;
                        mLastParentX = coords[0];
                        mLastParentY = coords[1];
                    }
                }
            } else {
                // Hiding also clears the drag flag.
                hide();
            }
        }

        /**
         * Stretches the drawable over the view, rotated when mPositionOnTop is set.
         */
        @Override
        public void onDraw(Canvas c) {
            super.onDraw(c);

            mDrawable.setBounds(0, 0, getRight() - getLeft(), getBottom() - getTop());

            // Rotation turns the drawable upside down around its center.
            if (mPositionOnTop) {
                c.save();
                c.rotate(180, (getRight() - getLeft()) / 2, (getBottom() - getTop()) / 2);
                mDrawable.draw(c);
                c.restore();
            } else {
                mDrawable.draw(c);
            }
        }

        /**
         * Down starts a drag, move reports the hotspot point to the controller, up or cancel ends
         * it; always consumes.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    final float rawX = event.getRawX();
                    final float rawY = event.getRawY();

                    // Offsets convert later screen points into the handle's coordinates.
                    mTouchToWindowOffsetX = rawX - mPositionX;
                    mTouchToWindowOffsetY = rawY - mPositionY;

                    final int[] coords = mTempCoords;
                    WrappingTextView.this.getLocationInWindow(coords);

                    // Baseline for detecting the text view moving during the drag.
                    mLastParentX = coords[0];
                    mLastParentY = coords[1];

                    // Keeps the handle visible even when it leaves the content rect.
                    mIsDragging = true;
                    break;
                }

                // Example: handle x 100, down at screen x 500 gives offset 400; a move to 520
                // gives 120 plus hotspot.
                case MotionEvent.ACTION_MOVE: {
                    final float rawX = event.getRawX();
                    final float rawY = event.getRawY();

                    /*
                     * Offsets the finger down in order to let the user see what is actually being selected.
                     */
                    final float newPosX = rawX - mTouchToWindowOffsetX + mHotspotX;
                    // The vertical shift targets text above the fingertip.
                    final float newPosY = rawY - mTouchToWindowOffsetY + mHotspotY + mTouchOffsetY;

                    // The controller turns the point into a selection offset and repositions both
                    // handles.
                    mController.updatePosition(this, Math.round(newPosX), Math.round(newPosY));

                    break;
                }

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Ends the drag so visibility checks resume.
                    mIsDragging = false;
                    break;
            }
            // Consumes every event so the drag stays with this handle.
            return true;
        }

        /**
         * Places the handle so its hotspot sits at the offset's horizontal position, below its
         * line or above it when bottom is false.
         */
        void positionAtCursor(final int offset, boolean bottom) {
            int width = mDrawable.getIntrinsicWidth();
            int height = mDrawable.getIntrinsicHeight();

            int line = WrappingTextView.this.mLayout.getLineForOffset(offset);

            int top = WrappingTextView.this.mLayout.getLineTop(line);
            int bottom2 = WrappingTextView.this.mLayout.getLineBottom(line);

            int vertOffset;
            // Above the line the handle's full height is subtracted.
            if (!bottom) {
                vertOffset = top - mHeight;
            } else {
                vertOffset = bottom2;
            }

            Rect bounds = sCursorControllerTempRect;
            float primaryHorizontal = WrappingTextView.this.mLayout.getPrimaryHorizontal(offset);
            // Example: caret x 200, hotspot 33 gives 167; scroll is added here and removed by the
            // conversion below.
            bounds.left = (int) (primaryHorizontal - mHotspotX) + WrappingTextView.this.getScrollX();
            bounds.top = vertOffset + WrappingTextView.this.getScrollY();

            bounds.right = bounds.left + width;
            bounds.bottom = bounds.top + height;

            // Net effect: layout coordinates shifted by padding.
            convertFromViewportToContentCoordinates(bounds);

            // moveTo subtracts the scroll again to get viewport coordinates.
            moveTo(bounds.left, bounds.top);
        }
    }

    /**
     * Saves only the reading position alongside the superclass state.
     */
    static class SavedState extends BaseSavedState {
        public int restoreCharacterIndex;

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // Written after the superclass state; the reading constructor must read in the same
            // order.
            out.writeInt(restoreCharacterIndex);
        }

        /**
         * Creator required to rebuild the state from a Parcel.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        /**
         * Reads the superclass state first, then the index, matching writeToParcel.
         */
        public SavedState(Parcel in) {
            super(in);

            restoreCharacterIndex = in.readInt();
        }
    }

    /**
     * Controller of the text selection handles.
     */
    private interface CursorController extends ViewTreeObserver.OnTouchModeChangeListener {
        /**
         * Makes the cursor controller visible on screen.
         * See also {@link #hide()}.
         */
        public void show();

        /**
         * Hide the cursor controller from screen.
         * See also {@link #show()}.
         */
        public void hide();

        /**
         * Update the controller's position.
         */
        public void updatePosition();

        /**
         * Moves the given handle's boundary to the offset under a point in this view's
         * coordinates.
         */
        public void updatePosition(HandleView handle, int x, int y);

        /**
         * Gives the controller a chance to become active and/or visible.
         */
        public boolean onTouchEvent(MotionEvent event);

        /**
         * Called when the view is detached from window.
         */
        public void onDetached();

        /**
         * True while the handles are shown.
         */
        public boolean isShowing();
    }

    /**
     * Callbacks through which the owner provides insertion views and learns of layout, visibility
     * and selection events.
     */
    public static interface WrappingTextViewListener {
        /**
         * Returns the view for an insertion, or null for none; called at most once per insertion
         * until insertions are cleared.
         */
        public View getViewForInsertion(Insertion insertion);

        /**
         * Called after the layout was dropped for a width or inset mismatch; a new layout can be
         * given through setLayout.
         */
        public void onLayoutInvalidated();

        /**
         * Posted when an insertion enters or leaves the widened visible band.
         */
        public void onInsertionVisibilityChanged(Insertion insertion, View view, boolean visible);

        /**
         * Called each time the selection handles are shown.
         */
        public void onStartSelecting();
    }

    /**
     * Forwards span notifications to spanChange, using -1 for the side that does not exist.
     */
    private class ChangeWatcher implements SpanWatcher {
        @Override
        public void onSpanAdded(Spannable text, Object what, int start, int end) {
            // An added span has no old position; example: adding at 5..5 passes old -1, new 5.
            spanChange(text, what, -1, start, -1, end);
        }

        @Override
        public void onSpanRemoved(Spannable text, Object what, int start, int end) {
            // A removed span has no new position.
            spanChange(text, what, start, -1, end, -1);
        }

        @Override
        public void onSpanChanged(Spannable text, Object what, int s, int e, int st, int en) {
            // Passes old start, new start, old end, new end in spanChange's order.
            spanChange(text, what, s, st, e, en);
        }
    }

    /**
     * Routes a menu item's id to onTextContextMenuItem.
     */
    private class MenuHandler implements MenuItem.OnMenuItemClickListener {
        public boolean onMenuItemClick(MenuItem item) {
            return onTextContextMenuItem(item.getItemId());
        }
    }

}
