/*
 * Writes a map as an int count followed by key/value pairs in the map's iteration order.
 * readParcelableStringMap must read that same layout from the same Parcel position, and it
 * rebuilds a HashMap, so the entry order is not kept.
 */
package it.ixdevex.muam.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * Writes and reads maps from String keys to Parcelable values. A null map is written as size -1
 * and read back as null.
 */
public class ParcelUtils {

    public static <T extends Parcelable> void writeParcelableStringMap(Parcel dest, int flags, Map<String, T> map) {
        if (map == null) {
            dest.writeInt(-1);
            return;
        }
        dest.writeInt(map.size());
        for (Map.Entry<String, T> entry : map.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeParcelable(entry.getValue(), flags);
        }
    }

    public static <T extends Parcelable> Map<String, T> readParcelableStringMap(Parcel in, Class<T> clazz) {
        int size = in.readInt();
        if (size < 0) {
            return null;
        }
        // A count of 0 gives an empty map, not null; only a negative count gives null.
        Map<String, T> map = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            // Each value is recreated with clazz's class loader, so clazz must be able to load the
            // stored value types.
            map.put(key, in.readParcelable(clazz.getClassLoader()));
        }
        return map;
    }
}
