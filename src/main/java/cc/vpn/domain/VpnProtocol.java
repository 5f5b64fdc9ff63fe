/*
 * OpenVPN over TCP or UDP; VpnResource maps the attributes "ovpn_tcp" and "ovpn_udp" to these
 * values.
 */
package cc.vpn.domain;

public enum VpnProtocol
{
    OPENVPN_TCP, OPENVPN_UDP;
}
