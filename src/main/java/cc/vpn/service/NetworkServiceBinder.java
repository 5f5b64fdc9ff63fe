/*
 * Returned from onBind; gives same-package code the running NetworkService instance.
 */
package cc.vpn.service;

import android.os.Binder;

public class NetworkServiceBinder extends Binder {
    final NetworkService service;
	
	public NetworkServiceBinder(NetworkService service) {
	    this.service = service;
    }
}
