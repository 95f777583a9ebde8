/*
 * Writes maps, arrays, sparse arrays and integer lists into a Parcel and reads them back. It
 * deep-copies Parcelables by writing them into a fresh Parcel and reading them out again. A Parcel
 * carries no field names, so each reader must consume exactly what its writer wrote, in the same
 * order.
 */
package com.torberel.news360app.tools;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParcelUtils {
	
    /**
     * Writes the entry count, then each key followed by its value; readParcelableMap reads them
     * back in that order.
     */
    public static <K extends Parcelable,V extends Parcelable> void writeParcelableMap(Parcel parcel, int flags, final Map<K, V> map) {
        parcel.writeInt(map.size());
        for (Map.Entry<K, V> e : map.entrySet()) {
            parcel.writeParcelable(e.getKey(), flags);
            parcel.writeParcelable(e.getValue(), flags);
        }
    }

    public static <K extends Parcelable,V extends Parcelable> Map<K, V> readParcelableMap(Parcel parcel,Class<K> kClass,Class<V> vClass) {
        int size = parcel.readInt();
        Map<K, V> map = new HashMap<K, V>(size);
        for (int i = 0; i < size; i++) {
            map.put(kClass.cast(parcel.readParcelable(kClass.getClassLoader())),vClass.cast(parcel.readParcelable(vClass.getClassLoader())));
        }
        return map;
    }
    
    public static <T> T[] readParcelableArray(Parcel parcel,Class<T> tClass) {
		return readParcelableArray(parcel.readParcelableArray(tClass.getClassLoader()), tClass);
	}

    @SuppressWarnings("unchecked")
    public static <T> T[]  readParcelableArray(Parcelable[] parcelables,Class<T> tClass) {
		T[] result = (T[]) Array.newInstance(tClass, parcelables.length);
		for (int i = 0; i < parcelables.length; i++) {
			result[i] = (T) parcelables[i];
		}
		return result;
	}
    
    /**
     * Renumbers keys to 0 through n-1 and takes each value by position, so
     * the original sparse keys are not kept.
     */
    public static void writeSparseArray(SparseArray<?> sparseArray,Parcel parcel) {
    	SparseArray<Object> writeArray = new SparseArray<Object>();
    	for (int index = 0; index < sparseArray.size(); index++) {
			writeArray.put(index, sparseArray.valueAt(index));
		}
        parcel.writeSparseArray(writeArray);
	}
    
    public static void writeParcelableArray(List<? extends Parcelable> list,Parcel parcel,int flags) {
		parcel.writeParcelableArray(list.toArray(new Parcelable[list.size()]), flags);
	}
    
    /**
     * Writes an extra count ahead of writeIntArray, which readIntegerArray consumes first, so only
     * that reader matches this layout. A null element fails when it is unboxed.
     */
    public static void writeIntegerArray(List<Integer> list,Parcel parcel) {
		int[] integers = new int[list.size()];
		for (int i = 0; i < list.size(); i++) {
			integers[i] = list.get(i);
		}
		parcel.writeInt(integers.length);
		parcel.writeIntArray(integers);
	}
	
	public static Integer[] readIntegerArray(Parcel parcel) {
		int length = parcel.readInt();
		int[] result = new int[length];
		parcel.readIntArray(result);
		Integer[] integers = new Integer[result.length];
		for (int i = 0; i < length; i++) {
			integers[i] = result[i];
		}
		return integers;
	}
	
	@SuppressWarnings("unchecked")
	public static <T extends Parcelable> T copy(Parcelable parcelable) {
		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(parcelable, 0);
		parcel.setDataPosition(0);
		Parcelable readParcelableCopy = parcel.readParcelable(parcelable.getClass().getClassLoader());
		parcel.recycle();
		return (T) readParcelableCopy;
	}
	
	@SuppressWarnings("unchecked")
	public static <T extends Parcelable> List<T> copyList(List<T> list,Class<T> tClass) {
		Parcel parcel = Parcel.obtain();
        writeParcelableArray(list, parcel, 0);
        parcel.setDataPosition(0);
        List<T> copy = Arrays.asList(readParcelableArray(parcel,tClass));
        parcel.recycle();
		return copy;
	}
}
