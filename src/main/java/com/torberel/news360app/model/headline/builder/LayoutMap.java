/*
 * Keeps an occupancy grid for packing rectangles of cells, where each cell holds 0 when free or
 * the id of the rectangle covering it, with ids counting up from 1 in placement order. fillRect
 * tries candidate top-left positions row by row, or column by column when the vertical flag is
 * set, and hands each one to a FillRectCompletion that keeps the best candidate and says when to
 * stop. The chosen rectangle is then stamped with the next id. When collision minimizing is on,
 * multi-cell rectangles are scored by how they border rectangles already placed, instead of taking
 * the first free spot. revertLastAction undoes the latest placement by clearing the cells that
 * hold the highest id.
 */
package com.torberel.news360app.model.headline.builder;

import android.graphics.Rect;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class LayoutMap extends ArrayList<List<Integer>>{

    private static final long serialVersionUID = 5693339973013990313L;

    /**
     * Id of the most recently placed rectangle; it is 0 before any placement, so the next
     * rectangle gets rectCount + 1.
     */
    private int rectCount;

    private boolean isMinimizeRectCollisions;
    private boolean isVerticalLayout;

    /**
     * Matrix with size columns x rows
     */
    public LayoutMap(int columns, int rows) {
        super(rows);
        // Rows form the outer list and columns the inner one, and every cell starts at 0 (free);
        // e.g. new LayoutMap(3, 2) gives two rows of three zeros, read as get(y).get(x).
        for (int i = 0; i < rows; i++) {
            ArrayList<Integer> rowList = new ArrayList<>();
            for (int j = 0; j < columns; j++) {
                rowList.add(0);
            }
            add(rowList);
        }
    }

    public boolean isMinimizeRectCollisions() {
        return isMinimizeRectCollisions;
    }

    public void setMinimizeRectCollisions(boolean isMinimizeRectCollisions) {
        this.isMinimizeRectCollisions = isMinimizeRectCollisions;
    }

    public boolean isVerticalLayout() {
        return isVerticalLayout;
    }

    public void setVerticalLayout(boolean isVerticalLayout) {
        this.isVerticalLayout = isVerticalLayout;
    }

    private int getRectCount() {
        return rectCount;
    }

    private void setRectCount(int rectCount) {
        this.rectCount = rectCount;
    }

    public int getWidth() {
        // Width is taken from the first row, so a map with no rows reports 0.
        return size() > 0 ? get(0).size() : 0;
    }

    public int getHeight() {
        return size();
    }

    /**
     * Returns the placed rectangle in cell coordinates, with right and bottom exclusive, or null
     * when no free block of that size fits; on null the map is left unchanged.
     */
    public Rect fillRect(int width, int height) {
        return fillNewRect(width, height, isVerticalLayout());
    }

    private Rect fillNewRect(int width, int height, boolean isVertical) {
        FillRectCompletion fillRectCompletion = new FillRectCompletion();
        iterateMap(width, height, isVertical, fillRectCompletion);

        Rect rect = fillRectCompletion.rect;
        if (rect != null) {
            setRectFilled(rect);
        }
        return rect;
    }

    /**
     * Clears every cell holding the current count and then decrements it, so each call undoes one
     * placement and repeated calls walk back through earlier ids.
     */
    public void revertLastAction() {
        int lastRect = getRectCount();
        setRectCount(getRectCount() - 1);

        for (int i = 0, size = size(); i < size; i++) {
            for (int j = 0, widthSize = get(i).size(); j < widthSize; j++) {
                if (getMapValue(j, i) == lastRect) {
                    setMapValue(j, i, 0);
                }
            }
        }
    }

    /**
     * Only positions where the block fits are tried: on a width-5 map a width-2 block starts at
     * columns 0 to 3 (5 - 2 + 1 = 4 values). Scanning stops once the completion reports done;
     * otherwise every position is visited and the completion keeps its best candidate.
     */
    private void iterateMap(int width, int height, boolean isVertical, FillRectCompletion completion) {

        if (isVertical) {
            int widthSize = getWidth();
            for (int i = 0; i < widthSize - width + 1; i++) {

                iterateColumn(i, width, height, completion);
                if (completion.isCompleted) {
                    break;
                }
            }
        } else {
            int heightSize = getHeight();
            for (int i = 0; i < heightSize - height + 1; i++) {

                iterateRow(i, width, height, completion);
                if (completion.isCompleted) {
                    break;
                }
            }
        }
    }

    private void iterateColumn(int column, int width, int height, FillRectCompletion completion) {
        int heigth = getHeight();
        for (int j = 0; j < heigth - height + 1; j++) {

            completion.invoke(column, j, width, height);
            if (completion.isCompleted) {
                break;
            }
        }
    }

    private void iterateRow(int row, int width, int height, FillRectCompletion completion) {
        int lineWidth = getWidth();
        for (int i = 0; i < lineWidth - width + 1; i++) {

            completion.invoke(i, row, width, height);
            if (completion.isCompleted) {
                break;
            }
        }
    }

    /**
     * Checks the top-left cell before scanning the whole block, and returns null when any covered
     * cell already holds an id.
     */
    private Rect checkRect(int x, int y, int width, int height) {

        if (getMapValue(x, y) == 0) {
            Rect checkRect = new Rect(x, y, x + width, y + height);
            if (!isRectFilled(checkRect)) {
                return checkRect;
            }
        }
        return null;
    }

    /**
     * Scores a candidate by its neighbours. It walks the one-cell ring around the rectangle,
     * clipped to the map and skipping the ring corners and the cells inside, counts ring cells per
     * neighbouring id, and returns total cells divided by distinct ids, or 0 when nothing borders
     * it. Example: a 2x1 rectangle at (1,1) has ring cells (1,0), (2,0), (0,1), (3,1), (1,2),
     * (2,2); if id 1 fills (1,0) and (2,0) and id 2 fills (0,1), the result is (2 + 1) / 2 = 1.5.
     */
    private float getAverageCollisionCount(Rect rect) {
        SparseArray<Integer> collisionsArray = new SparseArray<>();
        // Only left and top are widened, because right and bottom are already one past the
        // rectangle and the loops below include them (<=), so the ring has one cell on each side.
        Rect collisionsRect = new Rect(rect.left - 1, rect.top - 1, rect.right, rect.bottom);

        // The bounds are inclusive indices of the last column and row, to match the <= loops.
        collisionsRect.intersect(0, 0, getWidth() - 1, getHeight() - 1);

        int top = collisionsRect.top;
        int left = collisionsRect.left;
        int right = collisionsRect.right;
        int bottom = collisionsRect.bottom;

        for (int j = top; j <= bottom; j++) {
            for (int i = left; i <= right; i++) {
                boolean isCorner = (j == top && i == left) ||
                        (j == top && i == right) ||
                        (j == bottom && i == left) ||
                        (j == bottom && i == right);
                if (!isCorner && !rect.contains(i, j)) {

                    int collisionID = getMapValue(i, j);
                    if (collisionID > 0) {
                        Integer collisionCount = collisionsArray.get(collisionID);
                        if (collisionCount == null) {
                            collisionCount = 0;
                        }
                        collisionsArray.put(collisionID, collisionCount + 1);
                    }
                }
            }
        }

        float averageCollision = 0f;
        int count = collisionsArray.size();
        if (count > 0) {
            int sum = 0;
            for (int i = 0; i < count; i++) {
                sum += collisionsArray.get(collisionsArray.keyAt(i));
            }
            averageCollision = (float) sum / (float) count;
        }
        return averageCollision;
    }

    private boolean isRectFilled(Rect rect) {
        for (int i = rect.top; i < rect.bottom; i++) {
            for (int j = rect.left; j < rect.right; j++) {
                if (getMapValue(j, i) > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private void setRectFilled(Rect rect) {
        // The count is raised before filling, so revertLastAction can later find these cells by
        // the count.
        int lastRect = getRectCount() + 1;
        setRectCount(lastRect);
        fillRect(rect, lastRect);
    }

    private void fillRect(Rect rect, int value) {
        for (int i = rect.top; i < rect.bottom; i++) {
            for (int j = rect.left; j < rect.right; j++) {
                setMapValue(j, i, value);
            }
        }
    }

    private int getMapValue(int x, int y) {
        return get(y).get(x);
    }

    private void setMapValue(int x, int y, int value) {
        get(y).set(x, value);
    }

    /**
     * Holds the state of one search: the best rectangle so far, its score, and whether scanning
     * can stop.
     */
    private class FillRectCompletion {
        public Rect rect;
        public boolean isCompleted;
        private float averageCollision = Float.MAX_VALUE;

        public void invoke(int x, int y, int width, int height) {
            // Single-cell requests skip scoring and take the first free position, even when
            // minimizing is on.
            boolean isCollisionNeedCheck = LayoutMap.this.isMinimizeRectCollisions() && (width * height) > 1;
            Rect currentRect = checkRect(x, y, width, height);
            if (currentRect != null) {
                if (isCollisionNeedCheck) {
                    float collisionCount = getAverageCollisionCount(currentRect);
                    // Keeps the lowest positive average seen, and takes a zero score only when
                    // nothing has been chosen yet. E.g. candidates scoring 3, 0 and 1.5 in that
                    // order keep 3, then switch to 1.5, so rectangles touching existing ones win
                    // over isolated ones.
                    if (averageCollision > collisionCount && (collisionCount > 0 || rect == null)) {
                        rect = currentRect;
                        averageCollision = collisionCount;
                    }
                    // The search ends early only when the chosen score is 0, which happens when
                    // the first free candidate borders nothing; otherwise every position is
                    // scored.
                    if (averageCollision == 0) {
                        isCompleted = true;
                    }
                } else {
                    rect = currentRect;
                    isCompleted = true;
                }
            }
        }
    }
}
