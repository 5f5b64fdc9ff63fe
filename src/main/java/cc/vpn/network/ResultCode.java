/*
 * Request lifecycle states. SUCCEEDED and FAILED are marked terminal, while STARTED and RUNNING
 * are not.
 */
package cc.vpn.network;

public enum ResultCode {

    STARTED(false),
    RUNNING(false),
    SUCCEEDED(true),
    FAILED(true);

    private boolean terminal;

    private ResultCode(boolean isTerminalResult) {
        this.terminal = isTerminalResult;
    }

    public boolean isTerminal() {
        return this.terminal;
    }
}
