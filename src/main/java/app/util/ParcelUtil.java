/*
 * Writes nullable enums, Integers and Dates to a Parcel as single int or long values, with a
 * reserved encoding for null, and reads them back. Each read must mirror its write, in the same
 * order.
 */
package app.util;

import android.os.Parcel;
import android.support.annotation.NonNull;

import java.util.Date;
import java.util.List;

/**
 * Utilities for writing or reading values to-from Parcel
 */
@SuppressWarnings("unchecked")
public final class ParcelUtil {

    /**
     * An ordinal below zero, or one past the last constant, yields null instead of an exception.
     */
    private static Enum enumByOrdinal(int ordinal, Class enumClass) {
        Enum result = null;
        if (ordinal >= 0) {
            List enumConstants = EnumUtil.enumConstants(enumClass);
            if (enumConstants.size() > ordinal) {
                result = (Enum) enumConstants.get(ordinal);
            }
        }
        return result;
    }

    public static Enum readEnum(@NonNull Parcel in, Class enumClass) {
        return enumByOrdinal(in.readInt(), enumClass);
    }

    /**
     * Any long whose upper half is zero reads as null. For example, writeInteger(-1) sends
     * 0x1FFFFFFFF; its upper half is 1, and the int cast keeps the low 32 bits, giving -1.
     */
    public static Integer readInteger(@NonNull Parcel in) {
        long temp = in.readLong();
        return (temp >>> 32) == 0 ? null : (Integer)(int) temp;
    }

    public static void writeEnum(@NonNull Parcel dest, Enum val) {
        dest.writeInt(val != null ? val.ordinal() : -1);
    }

    public static void writeInteger(@NonNull Parcel dest, Integer val) {
        if (val == null) {
            dest.writeLong(0L);
        } else {
            // Upper bit marks a present value, lower 32 bits hold the value
            dest.writeLong(0x0000000100000000L | (val & 0xFFFFFFFFL));
        }
    }

    public static void writeDate(@NonNull Parcel dest, Date date) {
        dest.writeLong(date != null ? date.getTime() : -1);
    }


    /**
     * Only positive timestamps become dates, so the -1 that writeDate uses for null, and also 0,
     * read back as null.
     */
    public static Date readDate(Parcel in) {
        long ts = in.readLong();
        return ts > 0 ?  new Date(ts) : null;
    }

}
