/*
 * Reports whether a string matches a simple case-insensitive email pattern; null, empty or
 * whitespace-only input returns false before matching.
 */
package app.util;

import org.apache.commons.lang3.StringUtils;

public final class EmailValidator {

    public static boolean isValidEmail(String eMail) {
        if (StringUtils.isBlank(eMail)) return false;
        java.util.regex.Pattern pattern = java.util.regex.Pattern
                .compile("^[0-9a-z\\-\\._]+@[a-z0-9\\.\\-]+(\\.[a-z]{2,5})$",
                        java.util.regex.Pattern.CASE_INSENSITIVE);
        return pattern.matcher(eMail).find();
    }

}
