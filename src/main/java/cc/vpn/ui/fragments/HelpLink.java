/*
 * Immutable value holding one help link. All three strings are fixed at construction, and any of
 * them may be null because the constructor does not check them.
 */
package cc.vpn.ui.fragments;

/**
 * One row of the help links list: the link type (home, support, tutorial, faq), its URL and the
 * label shown for it.
 */
class HelpLink {
    private final String type;
    private final String url;
    private final String label;

    HelpLink(String type, String url, String label) {
        this.type = type;
        this.url = url;
        this.label = label;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getLabel() {
        return label;
    }
}
