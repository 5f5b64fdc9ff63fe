/*
 * Lists an enum class's constants in declaration order by calling its static values() method
 * through reflection, rethrowing any failure unchecked.
 */
package app.util;

import java.util.Arrays;
import java.util.List;

public final class EnumUtil {

    @SuppressWarnings("unchecked") public static List enumConstants(Class enumClass) {
        try {
            return Arrays.asList((Enum[]) enumClass.getMethod("values").invoke(null));
        } catch (Exception e) {
            throw new RuntimeException("Exceptions here should be impossible", e);
        }
    }

}
