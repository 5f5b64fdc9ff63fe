/*
 * Kinds of message shown to the user; reordering the constants changes their ordinals.
 */
package cc.vpn.domain;

/**
 * Declaration order fixes the ordinals, from INFO = 0 to ERROR = 3.
 */
public enum UserMessageType
{

    INFO,
    SUCCESS,
    WARNING,
    ERROR;

    private UserMessageType()
    {
    }
}
