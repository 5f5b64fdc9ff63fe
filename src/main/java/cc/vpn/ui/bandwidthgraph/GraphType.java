/*
 * Selects the colours and title of a chart: upload or download.
 */
package cc.vpn.ui.bandwidthgraph;

enum GraphType
{
	Download,
	Upload
}
