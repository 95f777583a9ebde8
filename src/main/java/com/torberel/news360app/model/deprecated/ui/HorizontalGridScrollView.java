/*
 * Lays out items as a horizontally scrolling grid of columns and snaps scrolling to page edges. A
 * subclass fills columns from the item list in createColumnList; rebuild turns each column into a
 * vertical LinearLayout of horizontal row layouts and asks the subclass to create each cell.
 * rebindColumns, posted to the UI thread, binds the columns near the viewport and unbinds the
 * rest, using each column view's tag to remember its state. Touch release works out the nearest
 * page and animates to its edge, and no touch input reaches the scroll view until the animation
 * ends.
 */
package com.torberel.news360app.model.deprecated.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.torberel.news360app.R;

import java.util.ArrayList;
import java.util.List;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

public abstract class HorizontalGridScrollView extends HorizontalScrollView {

  /**
   * Tag that marks the row layouts, so rebinding goes into them instead of treating them as cells.
   */
  protected static final String GRID_SERVICE_VIEW = "gridServiceView";

  /**
   * Filled by the subclass in createColumnList and read by rebuild and the page arithmetic.
   */
  protected final List<GridColumn> columns = new ArrayList<>();
  protected int rowCount = 1;
  protected int columnWidth;
  protected int columnsOnPage = 1;
  /**
   * How many column-width units a wide column takes; verSpan is the layout weight of a tall row
   * against 1 for the others.
   */
  protected int horSpan = 1;
  protected int verSpan = 1;
  protected int scrollablePaddingLeft;
  protected int scrollablePaddingRight;
  protected boolean canLoadMore;
  protected boolean isLoadingNextPage;
  /**
   * Set whenever items or grid dimensions change; rebuild then calls createColumnList again before
   * making views.
   */
  protected boolean isSortObsolete;

  private int lastProcessedScrollX = 0;
  private boolean isScrollBeginProcessed;
  private boolean isAnimating;

  private List<? extends Object> items = new ArrayList<>();
  private LinearLayout container;

  public HorizontalGridScrollView(final Context context) {
    super(context);
    init(context);
  }

  public HorizontalGridScrollView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  private void init(Context context) {
    container = new LinearLayout(context);
    addView(container, new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
  }

  public void setSpans(int horSpan, int verSpan) {
    // Only the vertical span is checked against rowCount here; the horizontal span is checked in
    // setColumnsOnPage.
    if (verSpan > rowCount) {
      throw new RuntimeException("Vertical span (" + verSpan + ") must be less or equal to row count (" + rowCount + ")");
    }
    this.horSpan = horSpan;
    this.verSpan = verSpan;
    isSortObsolete = true;
  }

  public void setRowCount(int rowCount) {
    if (verSpan > rowCount) {
      throw new RuntimeException("Vertical span (" + verSpan + ") must be less or equal to row count (" + rowCount + ")");
    }
    this.rowCount = rowCount;
    isSortObsolete = true;
  }

  public int getRowCount() {
    return rowCount;
  }

  public void setColumnsOnPage(int columnsOnPage) {
    if (horSpan > columnsOnPage) {
      throw new RuntimeException("Horizontal span (" + horSpan + ") must be less or equal to columnsOnPage count (" + columnsOnPage + ")");
    }
    this.columnsOnPage = columnsOnPage;
    isSortObsolete = true;
  }

  public int getColumnsOnPage() {
    return columnsOnPage;
  }

  public void setColumnWidth(int width) {
    columnWidth = width;
  }

  public int getColumnWidth() {
    // Zero means no width was set, so columns become square cells, e.g. height 600 with 3 rows
    // gives 200.
    return columnWidth == 0 ? getHeight() / rowCount : columnWidth;
  }

  public int getContainerWidth() {
    return container != null ? container.getWidth() : 0;
  }

  public void setScrollablePadding(int scrollablePaddingLeft, int scrollablePaddingRight) {
    this.scrollablePaddingLeft = scrollablePaddingLeft;
    this.scrollablePaddingRight = scrollablePaddingRight;
  }

  public int getScrollablePaddingLeft() {
    return scrollablePaddingLeft;
  }

  public int getScrollablePaddingRight() {
    return scrollablePaddingRight;
  }

  @Override
  protected void onScrollChanged(int x, int y, int oldx, int oldy) {
    super.onScrollChanged(x, y, oldx, oldy);
  }

  protected void processScrollEvent(int x, int y, int oldx, int oldy) {
    rebindColumns(x, false);
  }

  public final void rebindColumns(int x, boolean force) {
    // Binding is posted to the main thread, which alone may touch the views, so calls made close
    // together run one after another.
    post(new Runnable() {
      @Override
      public void run() {
        rebindColumnsImpl(x, force);
      }
    });
  }

  void rebindColumnsImpl(int x, boolean force) {
    // Column positions are summed from their layout widths, starting after the left margin that
    // rebuild puts on the first column.
    int left = scrollablePaddingLeft;
    int right;
    int width;
    Boolean isVisible;
    Boolean isUninitialised;
    for (int i = 0; i < container.getChildCount(); i++) {
      LinearLayout view = (LinearLayout) container.getChildAt(i);
      isUninitialised = false;
      // The column's tag holds whether it was last bound as visible; a missing tag means it has
      // never been bound.
      if (view.getTag() instanceof Boolean) {
        isVisible = (Boolean) view.getTag();
      } else {
        isVisible = false;
        isUninitialised = true;
      }
      width = view.getLayoutParams().width;
      right = left + width;
      // A column is bound while it lies within one viewport width to the left and two to the right
      boolean isCurrentVisible = right > (x - getWidth()) && left < (x + 2 * getWidth());
      // Rebinds when the bound state changes, when forced for a column in range, or on first
      // sight, so columns already in the right state are skipped.
      if (isCurrentVisible != isVisible || (isCurrentVisible && force) || isUninitialised) {
        long start = System.currentTimeMillis();
        rebindChilds(view, isCurrentVisible);
        view.setTag(isCurrentVisible);
        Log.d("scrollgrid", "Binding column " + i + ", ellapsed time: " + (System.currentTimeMillis() - start) + "ms");
      }

      left = right;
    }
  }

  /**
   * Walks a column: row layouts are entered recursively, filler views are skipped, and every other
   * cell has its visibility tag updated and is bound.
   */
  private void rebindChilds(LinearLayout v, boolean isVisible) {
    View child = null;
    for (int i = 0; i < v.getChildCount(); i++) {
      child = v.getChildAt(i);
      if (GRID_SERVICE_VIEW.equals(child.getTag())) {
        rebindChilds((LinearLayout) child, isVisible);
      } else if (!ViewType.FAKE.equals(child.getTag())) {
        child.setTag(R.id.tag_grid_cell_visibility, isVisible);
        if (ViewType.LOAD_MORE.equals(child.getTag())) {
          bindLoadMoreView(isVisible);
        } else {
          // A cell's default tag holds its item, and its type is stored under a separate tag key
          // by createView.
          bindView(child, child.getTag(), (ViewType) child.getTag(R.id.tag_grid_cell_type), isVisible);
        }
      }
    }
  }

  public final void rebuild(List<? extends Object> items, boolean canLoadMore) {
    this.items = items;
    this.canLoadMore = canLoadMore;
    // Forces createColumnList to run for the new items even if no grid setting changed.
    isSortObsolete = true;
    rebuild();
  }

  public void rebuild() {
    if (isSortObsolete) {
      createColumnList(items);
      isSortObsolete = false;
    }
    isLoadingNextPage = false;
    // Every column view is recreated, so nothing bound earlier is reused.
    container.removeAllViews();
    for (GridColumn column : columns) {
      LinearLayout columnView = new LinearLayout(getContext());
      columnView.setOrientation(LinearLayout.VERTICAL);

      for (GridColumn.Row row : column.rows) {
        LinearLayout rowView = new LinearLayout(getContext());
        rowView.setTag(GRID_SERVICE_VIEW);

        for (GridColumn.Row.RowItem rowItem : row.rowItems) {
          switch (rowItem.type) {
            case LOAD_MORE:
              rowView.addView(createLoadMoreView(), new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT, 1.0f));
              break;
            case FAKE:
              rowView.addView(createFakeView(), new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT, 1.0f));
              break;
            case TALL:
            case LONG:
            case BIG:
            case DEFAULT:
            default:
              rowView.addView(createView(rowItem), new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT, 1.0f));
              break;
          }
        }
        // Rows have zero height and share the column by weight, e.g. with verSpan 2 a tall row is
        // twice the height of a normal one.
        columnView.addView(rowView, new LinearLayout.LayoutParams(MATCH_PARENT, 0, row.isTall ? verSpan : 1.0f));
      }

      // Wide columns are horSpan widths across; the width is set in layout params because
      // rebindColumnsImpl reads it from there.
      container.addView(columnView, new LinearLayout.LayoutParams(getColumnWidth() * (column.isWide ? horSpan : 1), MATCH_PARENT));
    }

    // The scrollable padding becomes margins on the first and last columns, so it scrolls with the
    // content.
    if (container.getChildCount() > 0) {
      MarginLayoutParams lp = (MarginLayoutParams) container.getChildAt(0).getLayoutParams();
      lp.leftMargin = scrollablePaddingLeft;

      lp = (MarginLayoutParams) container.getChildAt(container.getChildCount() - 1).getLayoutParams();
      lp.rightMargin = scrollablePaddingRight;
    }
    // Binds the columns near the current scroll position once the new views exist.
    rebindColumns(getScrollX(), false);

    onGridViewRebuilt();
  }

  private View createView(GridColumn.Row.RowItem rowItem) {
    View view = View.inflate(getContext(), getLayoutId(rowItem), null);
    onCreateView(view, rowItem.item, rowItem.type);
    // The default tag holds the item itself; visibility starts false so the first bind sees a
    // change.
    view.setTag(rowItem.item);
    view.setTag(R.id.tag_grid_cell_visibility, false);
    view.setTag(R.id.tag_grid_cell_type, rowItem.type);
    return view;
  }

  private View createFakeView() {
    View view = new View(getContext());
    // Filler cells are marked by tag so rebinding skips them.
    view.setTag(ViewType.FAKE);
    view.setFocusable(false);
    view.setClickable(false);
    return view;
  }

  private View createLoadMoreView() {
    View view = View.inflate(getContext(), getLoadMoreLayoutId(), null);
    // The load-more cell is found by this tag and bound through bindLoadMoreView instead of
    // bindView.
    view.setTag(ViewType.LOAD_MORE);
    view.setFocusable(false);
    view.setClickable(false);
    return view;
  }

  protected abstract int getLayoutId(GridColumn.Row.RowItem item);

  protected abstract void onCreateView(View view, Object item, ViewType viewType);

  protected abstract int getLoadMoreLayoutId();

  protected abstract void bindView(View view, Object item, ViewType viewType, boolean isVisible);

  protected abstract void bindLoadMoreView(boolean isVisible);

  protected abstract void createColumnList(List<? extends Object> items);

  protected void onGridViewRebuilt() {
  }

  /**
   * Finger x at touch down and at the latest move or up, compared on release to choose the snap
   * direction.
   */
  protected float fromPositionX;
  protected float toPositionX;

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // During the snap animation every event is consumed without reaching the scroll view, so a new
    // drag cannot fight the animation.
    if (!isAnimating) {
      switch (ev.getAction()) {
        case MotionEvent.ACTION_UP:
          // No break: release falls into the cancel case so both snap; on cancel toPositionX is
          // the last move position.
          toPositionX = ev.getX();
        case MotionEvent.ACTION_CANCEL:
          View closestChild = null;
          int distantX = Integer.MAX_VALUE;
          int positionPage = 0;
          for (int i = 0; i < container.getChildCount(); i++) {
            View childFromList = container.getChildAt(i);
            // Picks the column whose left edge is nearest the scroll position without being to its
            // right, i.e. the column the viewport's left edge is in.
            if (Math.abs(childFromList.getLeft() - getScrollX()) < Math.abs(distantX) && childFromList.getLeft() - getScrollX() <= 0) {
              distantX = childFromList.getLeft() - getScrollX();
              closestChild = childFromList;
              positionPage = getColumnPage(i);
            }
          }
          // A finger that moved left (start x greater than end x) means moving on to the next
          // page.
          boolean isJumpToNextPage = (fromPositionX - toPositionX > 0) ? true : false;
          onTouchUp(closestChild, positionPage, isJumpToNextPage);
          break;
        case MotionEvent.ACTION_DOWN:
          fromPositionX = ev.getX();
          break;
        case MotionEvent.ACTION_MOVE:
          toPositionX = ev.getX();
          break;
        default:
          break;
      }
      return super.onTouchEvent(ev);
    } else {
      return true;
    }
  }

  @Override
  public void fling(int velocityX) {

  }

  protected int getColumnPage(int columnIndex) {
    int columnsBefore = 0;
    // Counts column units before this one, e.g. normal, wide (horSpan 2), normal: index 2 has 3
    // units before it, and with 2 per page that is page 1.
    for (int i = 0; i < columnIndex; i++) {
      columnsBefore += columns.get(i).isWide ? horSpan : 1;
    }

    return columnsBefore / columnsOnPage;
  }

  protected int getDefaultColumnsCount() {
    int columnsCount = 0;
    for (GridColumn column : columns) {
      columnsCount += column.isWide ? horSpan : 1;
    }
    return columnsCount;
  }

  private void onTouchUp(View child, int nearestPage, boolean isNextPage) {
    int columnsOnPage = this.columnsOnPage;
    int width = getColumnWidth() * columnsOnPage;
    // Number of whole pages of column units; the last page index it allows is one less than this.
    int visibleColumnsCount = getDefaultColumnsCount() / columnsOnPage;

    // Moves forward one page only when another page follows; otherwise it snaps back to the left
    // edge of the nearest page.
    if (isNextPage && nearestPage < visibleColumnsCount - 1) {
      nearestPage++;
      // Distance to the page's left edge, e.g. columnWidth 200 and 2 per page give 400px pages, so
      // page 2 is 800 minus the current scroll.
      int toStopX = width * nearestPage - getScrollX();
      if (toStopX != 0) {
        animateScrollToEdge(toStopX);
      }
    } else {
      int toStopX = width * nearestPage - getScrollX();
      // must be left edge of scrollview
      if (toStopX != 0) {
        animateScrollToEdge(toStopX);
      }
    }
  }

  private void animateScrollToEdge(final int scrollAmount) {
    final int startScroll = getScrollX();
    Animation a = new Animation() {
      @Override
      protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Scrolls from the starting offset by the interpolated share of the distance, reaching
        // startScroll + scrollAmount at the end.
        scrollTo(startScroll + (int) (scrollAmount * interpolatedTime), 0);
      }

      @Override
      public boolean willChangeBounds() {
        return false;
      }
    };
    a.setAnimationListener(new Animation.AnimationListener() {

      @Override
      public void onAnimationEnd(Animation animation) {
        // Clears the touch block and binds the columns for the final position, since scrolling
        // during the animation did not rebind.
        isAnimating = false;
        rebindColumns(getScrollX(), false);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationStart(Animation animation) {
        isAnimating = true;
      }

    });
    a.setDuration(250);
    startAnimation(a);
  }

  /**
   * Types of cells placed in the grid
   */
  public enum ViewType {
    /**
     * The first four are content cells made from subclass layouts; LOAD_MORE and FAKE are
     * structural cells created by this class.
     */
    DEFAULT,
    BIG,
    LONG,
    TALL,
    LOAD_MORE,
    FAKE
  }

  public static class GridColumn {
    public List<Row> rows = new ArrayList<>();
    /**
     * A wide column spans horSpan column widths; a tall row gets verSpan weight within its column.
     */
    public boolean isWide;

    public static class Row {
      public List<RowItem> rowItems = new ArrayList<>();
      public boolean isTall;

      public static class RowItem {
        public Object item;
        public ViewType type;

        public RowItem(Object item, ViewType viewType) {
          this.item = item;
          this.type = viewType;
        }
      }
    }
  }
}
