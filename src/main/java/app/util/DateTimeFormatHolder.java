package app.util;

import java.text.SimpleDateFormat;

/**
 * For using date / time format inside threads
 */
final class DateTimeFormatHolder extends ThreadLocal {

    /**
     * Runs once per thread, on that thread's first get().
     */
    @Override protected Object initialValue() {
        return createFormat();
    }

    protected SimpleDateFormat createFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }
}
