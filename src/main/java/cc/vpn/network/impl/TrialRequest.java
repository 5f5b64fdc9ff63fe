/*
 * Requests a trial account and receives the issued credentials. The request sends an optional
 * email and mobile number plus the device's MAC addresses as identifiers. buildBody builds a trial
 * element and tags the mobile number with the mobile network's country code when one can be read.
 * parseResponse stores the issued username and password, the email and mobile as the server echoes
 * them, and any error message. getUsername and getPassword report the issued credentials, so they
 * stay null until a reply carrying both has been parsed.
 */
package cc.vpn.network.impl;

import org.apache.commons.lang3.StringUtils;
import org.jdom2.Element;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.TelephonyManager;

import app.util.ItemFieldUtil;
import app.util.NetworkUtil;
import cc.vpn.content.Database;

import java.util.List;

public class TrialRequest extends AbstractRequest {

    public static final Parcelable.Creator CREATOR = new TrialRequestCreator();

    private String email;
    /**
     * responseEmail and responseMobile hold what the server sent back, kept apart from the values
     * entered for the request.
     */
    private String responseEmail;
    private String mobile;
    private String responseMobile;
    private String issuedUsername;
    private String issuedPassword;
    /**
     * True only when both issued values are non-blank; nothing here sets it back to false.
     */
    private boolean succeeded;
    private String errorMessage;

    public TrialRequest(String email, String mobile) {
        this.email = email;
        this.mobile = mobile;
    }

    public TrialRequest(Parcel in) {
        super(in);
        email = in.readString();
        responseEmail = in.readString();

        mobile = in.readString();
        responseMobile = in.readString();

        issuedUsername = in.readString();
        issuedPassword = in.readString();
        succeeded = in.readInt() != 0;
        errorMessage = in.readString();
    }

    @Override
    public String getUsername() {
        return issuedUsername;
    }

    @Override
    public String getPassword() {
        return issuedPassword;
    }

    @Override
    protected Element buildBody(Context context, Database db) {
        Element element = new Element("trial");
        if (!StringUtils.isBlank(email)) {
            ItemFieldUtil.addChild(element, "email", email);
        }
        if (!StringUtils.isBlank(mobile)) {
            Element mobileNumberTag = new Element("mobile");

            // Country of the current mobile network, left out when unknown
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String iso = null;

            // Not taken on CDMA networks
            if (tm != null && tm.getNetworkType() != TelephonyManager.NETWORK_TYPE_CDMA) {
                iso = tm.getNetworkCountryIso();
            }

            if (!StringUtils.isBlank(iso)) {
                mobileNumberTag.setAttribute("country", iso);
            }
            mobileNumberTag.setText(mobile);
            element.addContent(mobileNumberTag);
        }

        // The identifiers element is always added, and is empty when no MAC addresses are found.
        // Each address becomes an identifier child of type eth-mac.
        Element identifiersParent = new Element("identifiers");

        List<String> macAddresses = NetworkUtil.getMacAddresses(context);
        for (String macAddress : macAddresses) {
            Element ethMac = new Element("identifier");
            ethMac.setAttribute("type", "eth-mac");
            ethMac.setText(macAddress);

            identifiersParent.addContent(ethMac);
        }

        element.addContent(identifiersParent);
        return element;
    }

    @Override
    public boolean parseResponse(Context context, Database db, Element root) {
        Element username = root.getChild("username");
        Element password = root.getChild("password");

        // Both children must be present; a lone username or password is ignored and the issued
        // values stay as they were.
        if (username != null && password != null) {
            issuedUsername = username.getText();
            issuedPassword = password.getText();

            if (!StringUtils.isBlank(issuedUsername) && !StringUtils.isBlank(issuedPassword)) {
                succeeded = true;
            }
        }

        Element responseEmail = root.getChild("email");
        if (responseEmail != null) {
            this.responseEmail = responseEmail.getText();
        }

        Element responseMobile = root.getChild("mobile");
        if (responseMobile != null) {
            this.responseMobile = responseMobile.getText();
        }

        // Assigned on every parse, replacing any earlier error message with whatever getValue
        // returns for this reply.
        errorMessage = ItemFieldUtil.getValue(root, "error-message");
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getEmail() {
        return email;
    }

    public String getResponseEmail() {
        return responseEmail;
    }

    public String getMobile() {
        return mobile;
    }

    public String getResponseMobile() {
        return responseMobile;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(email);
        out.writeString(responseEmail);

        out.writeString(mobile);
        out.writeString(responseMobile);

        out.writeString(issuedUsername);
        out.writeString(issuedPassword);
        out.writeInt(succeeded ? 1 : 0);
        out.writeString(errorMessage);
    }
}
