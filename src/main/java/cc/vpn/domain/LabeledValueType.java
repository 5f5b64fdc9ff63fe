package cc.vpn.domain;

/**
 * DEFAULT is what LabeledValue uses for an unrecognised type.
 */
public enum LabeledValueType {

    DEFAULT,
    USERNAME,
    SIGN_UP;

    private LabeledValueType() {
    }
}
