package cc.vpn.domain;

import org.jdom2.Element;

import app.util.ItemFieldUtil;

public class LabeledValue {

    private String label;
    private String value;
    /**
     * A missing or unrecognised type keeps DEFAULT.
     */
    private LabeledValueType type = LabeledValueType.DEFAULT;

    public LabeledValue(Element element) {
        String typeName = element.getAttributeValue("type");
        // Matching is case-sensitive: "Username" stays DEFAULT.
        if ("username".equals(typeName)) {
            this.type = LabeledValueType.USERNAME;
        } else if ("signup".equals(typeName)) {
            this.type = LabeledValueType.SIGN_UP;
        }

        this.label = ItemFieldUtil.getValue(element, "label");
        this.value = ItemFieldUtil.getValue(element, "value");
    }

    public String getLabel() {
        return this.label;
    }

    public String getValue() {
        return this.value;
    }

    public LabeledValueType getType() {
        return this.type;
    }
}
