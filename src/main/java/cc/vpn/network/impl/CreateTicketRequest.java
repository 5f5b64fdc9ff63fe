/*
 * Sends a support ticket built from optional email, subject, message and log text, and collects
 * the reply. buildBody adds only the non-empty fields, and parseResponse stores any error texts
 * and the success text in the request itself. All fields, results included, go through the Parcel
 * in one fixed order, so the results come back with the request.
 */
package cc.vpn.network.impl;

import org.jdom2.Element;

import org.apache.commons.lang3.StringUtils;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.util.ItemFieldUtil;

import cc.vpn.content.Database;

import java.util.ArrayList;
import java.util.List;

public class CreateTicketRequest extends AbstractRequest {

    private String email;
    private String subject;
    private String message;
    private String log;
    /**
     * Accumulates across parses, and stays empty when the response has no errors element.
     */
    private final List errors = new ArrayList();

    /**
     * Stays null unless the response carries a success element.
     */
    private String success;

    public static final Parcelable.Creator CREATOR = new CreateTicketRequestCreator();

    public CreateTicketRequest() {
        super();
    }

    public CreateTicketRequest(Parcel in) {
        super(in);
        this.email = in.readString();
        this.subject = in.readString();
        this.message = in.readString();
        this.log = in.readString();
        // The read order matches writeToParcel: base fields, then email, subject, message, log,
        // errors, success.
        in.readList(this.errors, String.class.getClassLoader());
        this.success = in.readString();
    }

    @Override
    public boolean parseResponse(Context context, Database db,
                                 Element documentElement) {

        Element errorsElement = documentElement.getChild("errors");
        if (errorsElement != null) {
            for (Element errorElement : (List<Element>) errorsElement
                    .getChildren("error")) {
                // Each error element adds its text, so two error elements give two entries in
                // document order.
                this.errors.add(errorElement.getText());
            }
        }

        Element successElement = documentElement.getChild("success");
        if (successElement != null) {
            this.success = successElement.getText();
        }
        // Returns true whether or not errors were present, so the outcome lives only in errors and
        // success.
        return true;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    protected Element buildBody(Context context, Database db) {
        Element bodyElement = new Element("create-ticket");
        // StringUtils.isEmpty treats null and "" alike, so unset fields add no child. Email and
        // subject go through addChild, while message and log use addNullableValue.
        if (!StringUtils.isEmpty(this.email)) {
            ItemFieldUtil.addChild(bodyElement, "email", this.email);
        }

        if (!StringUtils.isEmpty(this.subject)) {
            ItemFieldUtil.addChild(bodyElement, "subject",
                    this.subject);
        }

        if (!StringUtils.isEmpty(this.message)) {
            ItemFieldUtil.addNullableValue(bodyElement, "message",
                    this.message);
        }

        if (!StringUtils.isEmpty(this.log)) {
            ItemFieldUtil.addNullableValue(bodyElement, "log",
                    this.log);
        }

        return bodyElement;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List getErrors() {
        return this.errors;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public String getSuccess() {
        return success;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.email);
        dest.writeString(this.subject);
        dest.writeString(this.message);
        dest.writeString(this.log);
        dest.writeList(this.errors);
        dest.writeString(this.success);
    }
}
