/*
 * Reads a variables element into three maps owned by the caller: localized strings grouped by
 * two-letter language, URLs by key, and typed preferences by name. Each section is optional.
 * Entries are added to whatever the maps already hold, and a repeated key overwrites the earlier
 * value.
 */
package cc.vpn.network;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.jdom2.Element;

import java.util.HashMap;
import java.util.List;

public class ConfigParser {

    public static void parseConfig(Element variablesElement,
                                   HashMap strings, HashMap urls, HashMap prefs) {

        Element stringTableElement = variablesElement.getChild("strings");
        if (stringTableElement != null) {
            for (Element stringElement : (List<Element>) stringTableElement.getChildren("string")) {
                String id = stringElement.getAttributeValue("key");
                // Strings without a key attribute are skipped.
                if (id != null) {
                    String lang = stringElement.getAttributeValue("lang");
                    // Language codes are cut to two characters, so "en-US" is filed under "en". A
                    // missing lang attribute stays null and falls back to "en".
                    lang = StringUtils.substring(lang, 0, 2);
                    if (lang == null) {
                        lang = "en";
                    }

                    // Each language gets its own inner map, created when its first string appears.
                    if (!strings.containsKey(lang)) {
                        strings.put(lang, new HashMap());
                    }
                    ((HashMap) strings.get(lang)).put(id, stringElement.getText());
                }
            }
        }

        Element urlTableElement = variablesElement.getChild("urls");
        if (urlTableElement != null) {
            for (Element urlElement : (List<Element>) urlTableElement.getChildren("url")) {
                String id = urlElement.getAttributeValue("key");
                if (id != null) {
                    urls.put(id, urlElement.getText());
                }
            }
        }

        Element prefTableElement = variablesElement.getChild("prefs");
        if (prefTableElement != null) {
            for (Element prefElement : (List<Element>) prefTableElement.getChildren()) {
                // The element name selects the value type, and children other than int, bool and
                // string are ignored.
                String type = prefElement.getName();
                String name = prefElement.getAttributeValue("name");
                if ("int".equals(type)) {
                    // Non-numeric text such as "abc" is stored as 0.
                    prefs.put(name,
                            NumberUtils.toInt(prefElement.getText(), 0));
                } else if ("bool".equals(type)) {
                    // Whitespace is collapsed and trimmed first, so " on " counts as true. Any
                    // other text, such as "yes" or "TRUE", stores false.
                    String boolStr =
                            StringUtils.normalizeSpace(prefElement.getText());
                    prefs.put(name,
                            ("true".equals(boolStr) || "1".equals(boolStr) || "on"
                                    .equals(boolStr)));
                } else if ("string".equals(type)) {
                    prefs.put(name, prefElement.getText());
                }
            }
        }
    }
}
