/*
 * Builds and reads JDOM child elements that hold text values. Writers append a named child to a
 * parent and differ in how they treat blank or null values. Readers look up a named child's text,
 * and getDate parses it with a per-thread yyyy-MM-dd HH:mm:ss format.
 */
package app.util;

import org.apache.commons.lang3.StringUtils;
import org.jdom2.Element;
import org.jdom2.Text;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helper methods for dealing with XML
 */
public final class ItemFieldUtil {

    private static ThreadLocal DATE_FORMAT = new DateOnlyFormatHolder();
    private static ThreadLocal DATE_TIME_FORMAT = new DateTimeFormatHolder();

    public static Element addChild(Element parent, String name, String value) {
        Element field = new Element(name);
        field.setText(value);
        parent.addContent(field);
        return field;
    }

    /**
     * Null, empty or whitespace-only values add nothing, whereas addChild always appends a child.
     */
    public static void addValueIfNotBlank(Element parent, String name, String value) {
        if (!StringUtils.isBlank(value)) {
            Element field = new Element(name);
            field.setText(value);
            parent.addContent(field);
        }
    }

    /**
     * Add child element even if value is null; it gets a text node only for a non-null value.
     */
    public static void addNullableValue(Element parent, String name, String value) {
        Element field = new Element(name);
        if (value != null) {
            field.addContent(new Text(value));
        }
        parent.addContent(field);
    }

    /**
     * Returns null when the child is missing or its text does not parse; for example, "2015-03-01"
     * with no time part fails the pattern, its stack trace is printed, and null comes back.
     */
    public static Date getDate(Element parent, String name) {
        String val = parent.getChildText(name);
        if (val != null) {
            try {
                return ((SimpleDateFormat)DATE_TIME_FORMAT.get()).parse(val);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * A missing child gives null, while a present child with no text gives an empty string.
     */
    public static String getValue(Element parent, String name) {
        Element child = parent.getChild(name);
        return child != null ? child.getText() : null;
    }

}
