/*
 * Binder returned from AccountService.onBind that gives clients in the same process a reference to
 * the service.
 */
package cc.vpn.service;

import android.os.Binder;

public class AccountServiceBinder extends Binder {
    final AccountService service;
    public AccountServiceBinder(AccountService service) {
        super();
        this.service = service;
    }
}
