/*
 * Handles a login link whose host is "login". It stores either the token from "t" or the username
 * and password from "u" and "p" through UserRegistry, then waits for an account callback. onLogin
 * opens MainActivity with the LOGIN action and finishes. onAuthFailed lets the base class offer
 * the login dialog and also finishes. A link with another host, or with neither a token nor both
 * credentials, finishes at once.
 */
package cc.vpn.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cc.vpn.R;
import app.state.UserRegistry;
import org.apache.commons.lang3.StringUtils;

/**
 * Handles a login deep link.
 */
public class DeepLinkActivity extends BaseActivity {
    private void handleIntent(final Intent intent) {
        boolean valid = true;
        if (intent != null) {
            final Uri uri = intent.getData();
            if (uri != null) {
                if (StringUtils.equals(uri.getHost(), "login")) {
                    final String token = uri.getQueryParameter("t");
                    final String username = uri.getQueryParameter("u");
                    final String password = uri.getQueryParameter("p");
                    final String force = uri.getQueryParameter("f");
                    if ("1".equals(force)) { }
                    // A token takes precedence: a link carrying t, u and p stores only the token.
                    // Blank credentials count as missing.
                    if (token != null)
                        UserRegistry.setLoginToken(this, token);
                    else if (!StringUtils.isBlank(username) && !StringUtils.isBlank(password))
                        UserRegistry.rememberCredentials(this, username, password);
                    else
                        valid = false;
                }
                else
                    valid = false;
                if (!valid)
                    finish();
            }
        }
    }

    @Override
    public void onAuthFailed() {
        super.onAuthFailed();
        finish();
    }

    @Override
    public void onLogin() {
        super.onLogin();
        final Intent intent = new Intent(this, MainActivity.class);
        intent.setAction("cc.vpn.action.LOGIN");
        // With CLEAR_TOP an existing MainActivity is brought forward and gets the intent through
        // onNewIntent, where the LOGIN action triggers its welcome alert.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.activity_deep_link);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the link being handled.
        setIntent(intent);
        handleIntent(intent);
    }
}
