/*
 * Package-private class with no fields or methods.
 */
package cc.vpn.ui.server;

class EmptyPlaceholder {

}
