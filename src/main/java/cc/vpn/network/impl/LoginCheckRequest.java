/*
 * Asks the server to check a login, optionally by token, and records the outcome. buildBody sends
 * a login-check element that carries the token when one is set. parseResponse marks failure when
 * an error-message child is present, copies any returned username and password back into the
 * request, and notes whether that password is flagged as hashed. After the superclass part, the
 * Parcel order is errorMessage, success, hashed, token.
 */
package cc.vpn.network.impl;

import org.apache.commons.lang3.StringUtils;
import org.jdom2.Element;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.util.ItemFieldUtil;
import cc.vpn.content.Database;

public class LoginCheckRequest extends AbstractRequest {

    public static final Parcelable.Creator CREATOR = new LoginCheckRequestCreator();

    private boolean success;
    private String errorMessage;
    private boolean hashed;
    private String token;

    public LoginCheckRequest() {
    }

    public LoginCheckRequest(String username, String password) {
        setUsername(username);
        setPassword(password);
    }

    /**
     * Reads in writeToParcel order: errorMessage, success, hashed, token.
     */
    LoginCheckRequest(Parcel in) {
        super(in);
        errorMessage = in.readString();
        // Read with > 0, so only positive ints count as true; writeToParcel writes only 1 or 0.
        success = in.readInt() > 0;
        hashed = in.readInt() > 0;
        token = in.readString();
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    protected Element buildBody(Context context, Database db) {
        Element root = new Element("login-check");
        // Without a token, the login-check element goes out with no children.
        if (token != null) {
            ItemFieldUtil.addChild(root, "token", token);
        }
        return root;
    }

    @Override
    public boolean parseResponse(Context context, Database db, Element root) {
        Element errorMessage = root.getChild("error-message");
        // Presence alone decides the outcome: even an empty error-message element sets success to
        // false.
        if (errorMessage != null) {
            this.errorMessage = errorMessage.getText();
            success = false;
        } else {
            success = true;
        }

        String username = ItemFieldUtil.getValue(root, "username");
        if (username != null) {
            setUsername(username);
        }

        Element password = root.getChild("password");
        if (password != null) {
            String text = password.getText();
            if (text != null) {
                setPassword(text);
                // hashed is true only when the hash attribute is exactly "true"; a missing
                // attribute gives false. It is updated only when password text is present.
                hashed = StringUtils.equals(password.getAttributeValue("hash"), "true");
            }
        }

        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(errorMessage);
        out.writeInt(success ? 1 : 0);
        out.writeInt(hashed ? 1 : 0);
        out.writeString(token);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean isHashed() {
        return hashed;
    }
}
