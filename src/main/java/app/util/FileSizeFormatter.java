package app.util;

import java.util.Locale;

/**
 * Formatting data sizes
 */
public class FileSizeFormatter {

    /**
     * Create human readable file size strings.
     * @param value number of bytes
     * @param binary if true, format as bits with factor 1000, else as bytes with factor 1024
     * @return formatted file size string, e.g. "7.4 KB" or "4.5 Mbit"
     */
    public static String formatBytes(long value, boolean binary) {
        if (binary) {
            // The file size unit is bit (byte * 8 = bit)
            value = value * 8;
        }

        String result;
        int unit = binary ? 1000 : 1024;
        if (value < unit) {
            result = value + (binary ? " bit" : " B");
        } else {
            // exp is the largest power of unit not above value. 7578 bytes give exp 1 and "7.4
            // KB"; 4,500,000 bits give exp 2 and "4.5 Mbit". A long never reaches exp 7, so charAt
            // stays inside the six prefixes.
            int exp = (int) (Math.log(value) / Math.log(unit));
            // Bit sizes use the lower-case prefix k, byte sizes the upper-case K
            String prefixChar = "" + (binary ? "kMGTPE" : "KMGTPE").charAt(exp - 1);
            // The default locale may print a comma as the decimal separator, as in "7,4 KB".
            result = binary ?
                    String.format(Locale.getDefault(), "%.1f %sbit", value / Math.pow(unit, exp), prefixChar) :
                    String.format(Locale.getDefault(), "%.1f %sB", value / Math.pow(unit, exp), prefixChar);
        }
        return result;
    }
}
