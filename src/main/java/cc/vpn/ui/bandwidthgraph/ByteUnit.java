/*
 * Display scale for bandwidth values, chosen by GraphSeriesManager from sample size.
 */
package cc.vpn.ui.bandwidthgraph;

enum ByteUnit {
    Bytes,
    KiloBytes,
    MegaBytes
}
