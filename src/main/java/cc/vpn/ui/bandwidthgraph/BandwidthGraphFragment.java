/*
 * Shows download and upload bandwidth charts fed by VPN byte-count updates. It registers with
 * VpnStatus when its view is created and unregisters in onDestroy. Each update sends the incoming
 * delta to the download chart and the outgoing delta to the upload chart, and both charts save
 * their points when state is saved.
 */
package cc.vpn.ui.bandwidthgraph;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cc.vpn.R;
import cc.vpn.vpn.VpnStatus;
import cc.vpn.vpn.ByteCountListener;

public class BandwidthGraphFragment extends Fragment implements ByteCountListener {

	private LinearLayout uploadLayout;
	private LinearLayout downloadLayout;
	private BandwidthChart uploadChart;
	private BandwidthChart downloadChart;

	public BandwidthGraphFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bandwidth_graph, container, false);

		downloadLayout = (LinearLayout)view.findViewById(R.id.chartDownload);
		uploadLayout = (LinearLayout)view.findViewById(R.id.chartUpload);

		// These names are the Bundle keys used by saveState and restoreState, so they must differ
		// from each other and stay the same between saving and restoring.
		uploadChart = new BandwidthChart(this, uploadLayout, GraphType.Upload, savedInstanceState, "UploadGraph");
		downloadChart = new BandwidthChart(this, downloadLayout, GraphType.Download,savedInstanceState, "DownloadGraph");

		VpnStatus.addByteCountListener(this);
		return view;
	}

	@Override
	public void updateTraffic(long in, long out, long diffIn, long diffOut) {
		downloadChart.addSample(diffIn);
		uploadChart.addSample(diffOut);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		VpnStatus.removeByteCountListener(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		uploadChart.saveState(outState);
		// Both charts write into the same outState under their own keys before super saves it.
		downloadChart.saveState(outState);
		super.onSaveInstanceState(outState);
	}
}
