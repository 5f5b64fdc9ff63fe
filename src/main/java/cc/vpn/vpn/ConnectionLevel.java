/*
 * Auth failure is its own level, kept separate from plain not connected.
 */
package cc.vpn.vpn;

/**
 * How far the connection has come; VpnStatus maps each engine state to one of these.
 */
public enum ConnectionLevel {
    LEVEL_CONNECTED,
    LEVEL_CONNECTING_NO_SERVER_REPLY_YET,
    LEVEL_CONNECTING_SERVER_REPLIED,
    LEVEL_AUTH_FAILED,
    LEVEL_NOTCONNECTED
}
