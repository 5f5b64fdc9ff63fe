/*
 * Empty package-private class with no members or behavior.
 */
package cc.vpn.ui.views;

class Placeholder {
}
