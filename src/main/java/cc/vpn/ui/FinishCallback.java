/*
 * Callback interface whose single method runs when some operation finishes.
 */
package cc.vpn.ui;

public interface FinishCallback {
	void onFinished();
}
