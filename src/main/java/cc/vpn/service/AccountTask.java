/*
 * Serializable pairing of an action name with its service, carried in a Bundle's task list.
 */
package cc.vpn.service;

import java.io.Serializable;

class AccountTask implements Serializable {
	final AccountService service;

	private String action;

	public AccountTask(AccountService service, String action) {
		this.service = service;
		this.action = action;
	}

	public String getAction() {
		return action;
	}
}
