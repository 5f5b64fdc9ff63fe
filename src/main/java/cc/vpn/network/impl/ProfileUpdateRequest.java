/*
 * Sends a new profile email address and keeps the server's reply text. buildBody adds an email
 * child only for non-blank input. parseResponse looks at the name of the reply root itself and
 * stores its text as successMessage or errorMessage. After the superclass part, the Parcel order
 * is email, successMessage, errorMessage.
 */
package cc.vpn.network.impl;

import org.apache.commons.lang3.StringUtils;
import org.jdom2.Element;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import cc.vpn.content.Database;

public class ProfileUpdateRequest extends AbstractRequest {

    public static final Parcelable.Creator CREATOR = new ProfileUpdateRequestCreator();

    private String email;
    private String successMessage;
    private String errorMessage;

    public ProfileUpdateRequest() {
    }

    public ProfileUpdateRequest(Parcel in) {
        super(in);
        email = in.readString();
        successMessage = in.readString();
        errorMessage = in.readString();
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSuccessMessage() {
        return successMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    protected Element buildBody(Context context, Database db) {
        Element root = new Element("profile-update");
        // With a blank or null email, the profile-update element goes out empty.
        if (!StringUtils.isBlank(email)) {
            Element email = new Element("email");
            email.setText(this.email);
            root.addContent(email);
        }
        return root;
    }

    @Override
    public boolean parseResponse(Context context, Database db, Element root) {
        // "success" is matched ignoring case, but "error" must match exactly. A root with any
        // other name leaves both messages untouched, and the method still returns true.
        if (StringUtils.equalsIgnoreCase(root.getName(), "success")) {
            successMessage = root.getText();
        } else if (StringUtils.equals(root.getName(), "error")) {
            errorMessage = root.getText();
        }
        return true;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(this.email);
        out.writeString(successMessage);
        out.writeString(errorMessage);
    }
}
