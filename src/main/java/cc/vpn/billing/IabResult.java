/*
 * Pairs a response code with a readable message; success depends on the code alone, 0 being
 * success and every other value, the helper's negative codes included, failure.
 */
package cc.vpn.billing;

/**
 * The outcome of a billing operation: a response code of the store (0 is success) or one of the
 * helper's own negative codes, and a message that says what happened.
 */
public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        // The code is appended once here, so IabResult(3, "No billing.") gives "No billing.
        // (response 3)" from both getMessage and toString.
        this.message = message + " (response " + response + ")";
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return message;
    }
}
