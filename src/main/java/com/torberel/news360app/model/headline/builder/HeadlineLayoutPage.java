/*
 * Describes one page of a grid of headline cells: the grid size in portrait units, the type of
 * each cell, and each cell's frame for landscape and portrait. Cells are keyed by an integer index
 * into three parallel sparse arrays, which exchange and clear update together. A cell's size in
 * grid units comes from its type and the page's portrait width and height, and rotatable types
 * swap axes in landscape. Weight, a cell's area in grid units, is summed to decide whether the
 * page is full. The three offsets are plain integers that this class only stores, exposes and
 * parcels.
 */
package com.torberel.news360app.model.headline.builder;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.torberel.news360app.tools.ParcelUtils;
import com.torberel.news360app.tools.Size;

public class HeadlineLayoutPage implements Parcelable
{
    /**
     * Error and Loading span the whole page, the Small variants take one unit, and Large,
     * LargeText, Advertisement and ActionPromo change shape with the page width.
     */
    public static enum CellType
    {
        Error, Loading, ActionPromo, ActionPromoSmall, ActionPromoVertical, Advertisement, AdvertisementSmall, Normal, Large, LargeHorizontal, LargeVertical, LargeText, LargeTextHorizontal, LargeTextVertical,
    }

    public static final Parcelable.Creator<HeadlineLayoutPage> CREATOR = new Parcelable.Creator<HeadlineLayoutPage>()
    {

        @Override
        public HeadlineLayoutPage createFromParcel(Parcel source)
        {
            return new HeadlineLayoutPage(source);
        }

        @Override
        public HeadlineLayoutPage[] newArray(int size)
        {
            return new HeadlineLayoutPage[size];
        }

    };

    /**
     * Grid size in cell units for portrait orientation. Landscape reuses it with width and height
     * swapped, and it is never reassigned after construction.
     */
    final Size portraitSize;

    int indexOffset;
    int advertisementOffset;
    private int actionPromoOffset;
    private boolean isLoadingPage;
    /**
     * These three maps share one key per cell, so an index names the same cell in each.
     */
    SparseArray<RectF> cellFramesForLandscape;
    SparseArray<RectF> cellFramesForPortrait;
    SparseArray<CellType> cellTypes;

    public HeadlineLayoutPage(Size portraitSize)
    {
        this.cellFramesForLandscape = new SparseArray<RectF>();
        this.cellFramesForPortrait = new SparseArray<RectF>();
        this.cellTypes = new SparseArray<HeadlineLayoutPage.CellType>();

        this.portraitSize = portraitSize;
    }

    /**
     * Reads in the exact order that writeToParcel writes: size, the three offsets, the loading
     * flag, landscape frames, portrait frames, then types.
     */
    public HeadlineLayoutPage(Parcel parcel)
    {
        this.portraitSize = parcel.readParcelable(Size.class.getClassLoader());
        this.indexOffset = parcel.readInt();
        this.advertisementOffset = parcel.readInt();
        this.actionPromoOffset = parcel.readInt();
        // The flag travels as a one-element boolean array, so the receiving array must have the
        // same length of 1.
        boolean isLoadingPageFlags[] = new boolean[1];
        parcel.readBooleanArray(isLoadingPageFlags);
        isLoadingPage = isLoadingPageFlags[0];

        this.cellFramesForLandscape = parcel.readSparseArray(RectF.class.getClassLoader());
        this.cellFramesForPortrait = parcel.readSparseArray(RectF.class.getClassLoader());
        this.cellTypes = parcel.readSparseArray(CellType.class.getClassLoader());
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeParcelable(portraitSize, flags);
        dest.writeInt(indexOffset);
        dest.writeInt(advertisementOffset);
        dest.writeInt(actionPromoOffset);
        dest.writeBooleanArray(new boolean[] { this.isLoadingPage });

        SparseArray<RectF> rectFs = new SparseArray<RectF>();

        for (int i = 0; i < cellFramesForLandscape.size(); i++)
        {
            rectFs.put(i, cellFramesForLandscape.get(i));
        }

        ParcelUtils.writeSparseArray(cellFramesForLandscape, dest);
        ParcelUtils.writeSparseArray(cellFramesForPortrait, dest);
        ParcelUtils.writeSparseArray(cellTypes, dest);
    }

    public int getIndexOffset()
    {
        return indexOffset;
    }

    public void setIndexOffset(int indexOffset)
    {
        this.indexOffset = indexOffset;
    }

    public int getAdvertisementOffset()
    {
        return advertisementOffset;
    }

    public void setAdvertisementOffset(int advertisementOffset)
    {
        this.advertisementOffset = advertisementOffset;
    }
    
    public int getActionPromoOffset()
    {
        return actionPromoOffset;
    }

    public void setActionPromoOffset(int actionPromoOffset)
    {
        this.actionPromoOffset = actionPromoOffset;
    }

    /**
     * The loops below treat this count as the highest index plus one, so cell keys are expected to
     * run from 0 to n-1 without gaps.
     */
    public int getNumberOfCells()
    {
        return this.cellTypes.size();
    }

    public SparseArray<CellType> getCellTypes()
    {
        return this.cellTypes;
    }

    public boolean isLoadingPage()
    {
        return isLoadingPage;
    }

    public void setLoadingPage(boolean isLoadingPage)
    {
        this.isLoadingPage = isLoadingPage;
    }

    public Size getPortraitSize()
    {
        return portraitSize;
    }

    public int getPortraitWidth()
    {
        return this.portraitSize.getWidth();
    }

    public int getPortraitHeight()
    {
        return this.portraitSize.getHeight();
    }

    /**
     * Width of a cell of this type, in grid units, in portrait. On a page 2 wide, Large and
     * Advertisement take 2 columns; on a page 1 wide they shrink to 1. Error and Loading take the
     * full page width.
     */
    private int getTypePortraitWidth(CellType cellType)
    {
        switch (cellType)
        {
        case LargeHorizontal:
        case LargeTextHorizontal:
            return 2;
        case LargeVertical:
        case LargeTextVertical:
        case ActionPromoVertical:
            return 1;

        case Large:
        case LargeText:
            return getPortraitWidth() == 1 ? 1 : 2;

        case Advertisement:
        case ActionPromo:
            return getPortraitWidth() == 1 ? 1 : 2;

        case AdvertisementSmall:
        case ActionPromoSmall:
            return 1;

        case Normal:
            return 1;
        case Error:
        case Loading:
            return getPortraitWidth();
        }
        // Reached only by a constant that has no case above; such a cell then counts as zero width
        // and zero weight.
        return 0;
    }

    /**
     * Height, paired with the width above. On a 1x3 page a Large cell is 1 wide and min(2, 3) = 2
     * tall. On a 2x3 page it is 2 wide and 1 tall. Its weight is 2 either way.
     */
    private int getTypePortraitHeight(CellType cellType)
    {
        switch (cellType)
        {
        case LargeHorizontal:
        case LargeTextHorizontal:
            return 1;
        case LargeVertical:
        case LargeTextVertical:
        case ActionPromoVertical:
            return 2;

        case Large:
        case LargeText:
            return getPortraitWidth() == 1 ? Math.min(2, getPortraitHeight()) : 1;

        case Advertisement:
        case ActionPromo:
            return getPortraitWidth() == 1 ? Math.min(2, getPortraitHeight()) : 1;

        case AdvertisementSmall:
        case ActionPromoSmall:
            return 1;

        case Normal:
            return 1;
        case Error:
        case Loading:
            return getPortraitHeight();
        }
        return 0;
    }

    // Horizontal and vertical variants keep their orientation in landscape
    private boolean isRotatable(CellType cellType)
    {
        switch (cellType)
        {
        case Normal:
        case Large:
        case LargeText:
        case ActionPromo:
        case Advertisement:
        case ActionPromoSmall:
        case AdvertisementSmall:
            return true;
        case Error:
        case Loading:
            return true;
        default:
            break;
        }

        return false;
    }

    /**
     * The landscape grid is the portrait grid turned on its side, so a 2x3 portrait page is 3 wide
     * and 2 tall in landscape.
     */
    public int getWidth(boolean isLandscape)
    {
        return isLandscape ? getPortraitHeight() : getPortraitWidth();
    }

    public int getHeight(boolean isLandscape)
    {
        return isLandscape ? getPortraitWidth() : getPortraitHeight();
    }

    /**
     * Total grid units on the page, for example 2 * 3 = 6; it is the same in both orientations.
     */
    public int getMaxWeight()
    {
        return getPortraitWidth() * getPortraitHeight();
    }

    /**
     * For rotatable types the portrait height becomes the landscape width. On a 2x3 page a Large
     * cell is 2x1 in portrait and 1x2 in landscape, while LargeHorizontal stays 2x1.
     */
    public int getTypeWidth(CellType cellType, boolean isLandscape)
    {
        if (isLandscape && isRotatable(cellType))
        {
            return getTypePortraitHeight(cellType);
        }
        return getTypePortraitWidth(cellType);
    }

    public int getTypeHeight(CellType cellType, boolean isLandscape)
    {
        if (isLandscape && isRotatable(cellType))
        {
            return getTypePortraitWidth(cellType);
        }
        return getTypePortraitHeight(cellType);
    }

    /**
     * Weight uses portrait dimensions only; rotation swaps the axes and leaves the product
     * unchanged.
     */
    public int getTypeWeight(CellType cellType)
    {
        return getTypePortraitWidth(cellType) * getTypePortraitHeight(cellType);
    }

    public int getWeightSum()
    {
        int weightSum = 0;
        for (int i = 0; i < cellTypes.size(); i++)
        {
            weightSum += getTypeWeight(cellTypes.get(i));
        }
        return weightSum;
    }

    /**
     * The page counts as full once the summed weights reach the grid area; on a 2x3 page, three
     * Large cells of weight 2 give 6. Overlap is not checked, so a sum above the area also counts
     * as full.
     */
    public boolean isFull()
    {
        int maxWeight = getMaxWeight();
        int currentWeight = getWeightSum();
        return maxWeight <= currentWeight;
    }

    /**
     * A loading page reports no headlines even if its cells are headline types;
     * getSupposedHeadlineCount ignores the flag.
     */
    public int getHeadlineCount()
    {
        return isLoadingPage() ? 0 : getSupposedHeadlineCount();
    }

    public int getSupposedHeadlineCount()
    {
        int headlineCount = 0;
        for (int i = 0; i < getNumberOfCells(); i++)
        {
            if (isHeadlineCellType(getCellType(i)))
            {
                headlineCount++;
            }
        }
        return headlineCount;
    }

    public int getAdvertisementCount()
    {
        int advertisementCount = 0;
        for (int i = 0; i < getNumberOfCells(); i++)
        {
            if (isAdvertisementCellType(getCellType(i)))
            {
                advertisementCount++;
            }
        }
        return advertisementCount;
    }

    public int getActionPromoCount()
    {
        int actionPromoCount = 0;
        for (int i = 0; i < getNumberOfCells(); i++)
        {
            if (isActionPromoCellType(getCellType(i)))
            {
                actionPromoCount++;
            }
        }
        return actionPromoCount;
    }

    /**
     * Returns the first index with the smallest weight, because ties do not replace it. An empty
     * page returns 0 rather than -1.
     */
    public int getMinWeightCellIndex()
    {
        int minWeight = Integer.MAX_VALUE;
        int minWeightIndex = 0;
        for (int i = 0; i < getNumberOfCells(); i++)
        {
            int typeWeight = getTypeWeight(getCellType(i));
            if (typeWeight < minWeight)
            {
                minWeight = typeWeight;
                minWeightIndex = i;
            }
        }
        return minWeightIndex;
    }

    /**
     * Returns the first index with the largest weight, or -1 when there are no cells; a cell of
     * weight 0 is never chosen.
     */
    public int getMaxWeightCellIndex()
    {
        int maxWeight = 0;
        int maxWeightIndex = -1;
        for (int i = 0; i < getNumberOfCells(); i++)
        {
            int typeWeight = getTypeWeight(getCellType(i));
            if (typeWeight > maxWeight)
            {
                maxWeight = typeWeight;
                maxWeightIndex = i;
            }
        }
        return maxWeightIndex;
    }

    /**
     * Ranks a cell among headline cells by counting the headline cells before it. With types
     * Normal, Advertisement, Large, the Large cell at index 2 gets rank 1. Non-headline cells give
     * -1.
     */
    public int getHeadlineIndex(int cellIndex)
    {
        int headlineIndex = -1;
        if (isHeadlineCellType(getCellType(cellIndex)))
        {
            headlineIndex = 0;
            for (int i = 0; i < cellIndex; i++)
            {
                if (isHeadlineCellType(getCellType(i)))
                {
                    headlineIndex++;
                }
            }
        } 
        return headlineIndex;
    }

    /**
     * Inverse of getHeadlineIndex: with Normal, Advertisement, Large, headline 1 maps back to cell
     * 2. A negative index, or one beyond the headline count, gives -1.
     */
    public int getHeadlineCellIndex(int headlineIndex)
    {
        if (headlineIndex >= 0) 
        {
            int headlineCount = 0;
            for (int i = 0; i < getNumberOfCells(); i++)
            {
                if (isHeadlineCellType(getCellType(i)))
                {
                    if (headlineCount == headlineIndex)
                    {
                        return i;
                    }
                    headlineCount++;
                }
            }
        } 
        return -1;
    }

    /**
     * Returns null when no frame has been stored for that index in the chosen orientation.
     */
    public RectF getCellFrame(int index, boolean isLandscape)
    {
        return isLandscape ? cellFramesForLandscape.get(index) : cellFramesForPortrait.get(index);
    }

    public void setCellFrame(int index, RectF rect, boolean isLandscape)
    {
        if (isLandscape)
        {
            cellFramesForLandscape.put(index, rect);
        }
        else
        {
            cellFramesForPortrait.put(index, rect);
        }
    }

    public CellType getCellType(int index)
    {
        return cellTypes.get(index);
    }

    public boolean containsCellType(CellType cellType)
    {
        return getIndexOfType(cellType) > -1;
    }

    /**
     * Prefers the first AdvertisementSmall cell over a full Advertisement cell, and returns -1
     * when neither exists.
     */
    public int indexOfAdvertisementCellType()
    {
        int index = getIndexOfType(CellType.AdvertisementSmall);
        if (index == -1)
        {
            index = getIndexOfType(CellType.Advertisement);
        }
        return index;
    }
    
    /**
     * Tries ActionPromoSmall, then ActionPromo, then ActionPromoVertical, and returns the first
     * match or -1.
     */
    public int indexOfActionPromoCellType()
    {
        int index = getIndexOfType(CellType.ActionPromoSmall);
        if (index == -1)
        {
            index = getIndexOfType(CellType.ActionPromo);
        }
        if (index == -1)
        {
            index = getIndexOfType(CellType.ActionPromoVertical);
        }
        return index;
    }

    /**
     * indexOfValue returns a storage position rather than a key and compares by reference, which
     * is exact for enum constants. That position equals the cell index only while keys run from 0
     * to n-1.
     */
    public int getIndexOfType(CellType cellType)
    {
        return this.cellTypes.indexOfValue(cellType);
    }

    public void setCellType(int index, CellType cellType)
    {
        cellTypes.put(index, cellType);
    }

    /**
     * Static, so callers can classify a type without a page; Normal and all six Large variants
     * count as headlines.
     */
    public static boolean isHeadlineCellType(CellType cellType)
    {
        switch (cellType)
        {
        case Large:
        case LargeHorizontal:
        case LargeVertical:
        case LargeText:
        case LargeTextHorizontal:
        case LargeTextVertical:
        case Normal:
            return true;
        default:
            break;
        }
        return false;
    }

    public static boolean isActionPromoCellType(CellType cellType)
    {
        if (cellType == CellType.ActionPromo)
        {
            return true;
        }
        if (cellType == CellType.ActionPromoSmall)
        {
            return true;
        }
        if (cellType == CellType.ActionPromoVertical)
        {
            return true;
        }
        return false;
    }

    public static boolean isAdvertisementCellType(CellType cellType)
    {
        if (cellType == CellType.Advertisement)
        {
            return true;
        }
        if (cellType == CellType.AdvertisementSmall)
        {
            return true;
        }
        return false;
    }

    /**
     * Empties every cell but keeps the size, the offsets and the loading flag.
     */
    public void clear()
    {
        cellFramesForLandscape.clear();
        cellFramesForPortrait.clear();
        cellTypes.clear();
    }

    /**
     * Removes one index from all three maps, which leaves a gap in the keys unless it was the last
     * cell.
     */
    public void clear(int index)
    {
        cellFramesForLandscape.remove(index);
        cellFramesForPortrait.remove(index);
        cellTypes.remove(index);
    }

    /**
     * Swaps both frames and the type between two indices. All six values are read before any
     * write, so neither side is overwritten early. A missing frame moves across as null.
     */
    public void exchange(int position1, int position2)
    {
        RectF rect11 = getCellFrame(position1, true);
        RectF rect12 = getCellFrame(position1, false);
        CellType type1 = getCellType(position1);

        RectF rect21 = getCellFrame(position2, true);
        RectF rect22 = getCellFrame(position2, false);
        CellType type2 = getCellType(position2);

        setCellFrame(position2, rect11, true);
        setCellFrame(position2, rect12, false);
        setCellType(position2, type1);

        setCellFrame(position1, rect21, true);
        setCellFrame(position1, rect22, false);
        setCellType(position1, type2);

    }
}
