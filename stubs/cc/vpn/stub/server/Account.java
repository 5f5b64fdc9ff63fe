/*
 * Part of the stand-in for the provider's account server (see AccountServer): one user account as
 * that stand-in keeps it in memory.
 */
package cc.vpn.stub.server;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

final class Account {

    final String username;
    final String passwordSha1;
    final Set<String> issuedHashes = new HashSet<String>();
    String email;
    boolean emailVerified;
    String mobile;
    Date termStart;
    Date termEnd;
    Date trialStart;
    boolean admin;
    String vpnUsername;
    String vpnPassword;

    Account(String username, String passwordSha1) {
        this.username = username;
        this.passwordSha1 = passwordSha1;
    }

    /** A password from a request header: the SHA-1 hex of the password, or a hash issued by a token login. */
    boolean acceptsPassword(String password) {
        return password != null
                && (password.equalsIgnoreCase(passwordSha1) || issuedHashes.contains(password));
    }

    boolean hasTerm(Date now) {
        return termEnd != null && now.before(termEnd) && (termStart == null || !now.before(termStart));
    }

    boolean hasTrial(Date now, int trialDays) {
        return trialStart != null && now.getTime() < trialStart.getTime() + trialDays * 86400000L;
    }
}
