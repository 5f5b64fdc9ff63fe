/*
 * Turns a failed billing response into a checked exception, building an IabResult from the same
 * code and message so the catcher can pass that result on unchanged.
 */
package cc.vpn.billing;

/**
 * Thrown by the helper's blocking operations; it carries the failed result.
 */
public class IabException extends Exception {

    private final IabResult result;

    public IabException(int response, String message) {
        super(message);
        result = new IabResult(response, message);
    }

    public IabResult getResult() {
        return result;
    }
}
