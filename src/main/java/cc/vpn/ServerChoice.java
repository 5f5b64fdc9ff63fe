/*
 * Plain two-value setting with no behaviour of its own, naming the quick-connect options.
 */
package cc.vpn;

/**
 * Which server a quick connect picks: the best one, or the one used last.
 */
public enum ServerChoice {
    BEST,
    LATEST
}
