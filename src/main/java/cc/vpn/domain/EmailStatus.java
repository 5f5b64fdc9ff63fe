/*
 * Enum with three states, UNKNOWN, VALID and INVALID, and no other data.
 */
package cc.vpn.domain;

public enum EmailStatus {

    UNKNOWN,
    VALID,
    INVALID;

    private EmailStatus() {

    }
}
