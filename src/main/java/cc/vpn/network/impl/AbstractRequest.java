/*
 * Base for the network requests. It gives each request a unique id and builds the shared XML
 * envelope: a request element with an id attribute, a header of device, locale and login data, and
 * a body filled by the subclass's buildBody. The same fields are written to and read from a Parcel
 * in one fixed order. Subclasses must append their own fields after calling super, in both
 * directions.
 */
package cc.vpn.network.impl;

import org.jdom2.Element;
import org.jdom2.Document;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Parcel;

import app.state.PrefsStore;
import app.util.DigestUtil;
import app.util.LocaleUtil;

import cc.vpn.content.Database;
import cc.vpn.domain.UserCredentials;
import cc.vpn.network.Request;
import cc.vpn.network.RequestIdGenerator;
import cc.vpn.ui.DisplayUtils;

import java.util.Locale;

public abstract class AbstractRequest implements Request {

    private long id;
    private boolean finished;
    private boolean persistent;
    private String username;
    private String password;

    public AbstractRequest() {
        super();

        // Only newly built requests draw a new id, while the Parcel constructor keeps the id the
        // request was written with.
        this.id = RequestIdGenerator.nextId();
    }

    public AbstractRequest(Parcel in) {
        // The read order must match writeToParcel exactly: id, finished, persistent, username,
        // password.
        this.id = in.readLong();
        this.finished = in.readInt() != 0;
        this.persistent = in.readInt() != 0;
        this.username = in.readString();
        this.password = in.readString();
    }

    @Override
    public long getId() {
        return this.id;
    }

    @Override
    public Document buildPayload(Context context,
                                        Database db) {

        Element requestElement = new Element("request");
        requestElement.setAttribute("id", Long.toString(this.id));

        // Build header
        Element headerElement = new Element("header");
        headerElement.setAttribute("language", LocaleUtil.getLanguage2());
        headerElement.setAttribute("utc-offset",
                Integer.toString(LocaleUtil.getTimeZoneOffsetMinutes()));

        headerElement.setAttribute("platform", "android");
        headerElement.setAttribute("arch", Build.CPU_ABI);

        // If the package lookup fails, the header carries an empty version instead of aborting the
        // payload.
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        headerElement.setAttribute("version", version);
        // Locale.US keeps a dot as the decimal mark, so a density of 2 is sent as "2.0" whatever
        // the device locale.
        headerElement.setAttribute("dpr", String.format(Locale.US, "%.1f", DisplayUtils.getDensityScale(context)));


        Element platformElement = new Element("platform");
        platformElement.setText(Build.VERSION.RELEASE);
        headerElement.addContent(platformElement);

        // Requests that skip login send no login element at all.
        if (!skipsLogin()) {
            String u = getUsername();
            String p = getPassword();
            // A password set on the request is sent as its SHA-1 hex digest.
            if (p != null) {
                p = DigestUtil.sha1Hex(p);
            }

            // When the request has no username, stored credentials replace both values, even a
            // password set on the request. Unless the credentials are remembered, the masked
            // password is sent.
            if ((u == null) || u.isEmpty()) {
                UserCredentials credentials = PrefsStore
                        .getCredentials(context);
                if (credentials != null) {
                    u = credentials.getUsername();
                    p = credentials.getPassword();

                    if (!credentials.isRemembered()) {
                        p = credentials.getMaskedPassword();
                    }
                }
            }
            // The element is added when either value is present. For example, an empty username
            // with no stored credentials still yields username="" plus any hashed password.
            if ((u != null) || (p != null)) {
                Element loginElement = new Element("login");
                if (u != null) {
                    loginElement.setAttribute("username", u);
                }
                if (p != null) {
                    loginElement.setAttribute("password", p);
                }

                headerElement.addContent(loginElement);
            }

        }
        requestElement.addContent(headerElement);

        // Build body
        Element bodyElement = new Element("body");
        // The element from the subclass becomes the only child of body.
        Element bodyTypeElement = buildBody(context, db);
        bodyElement.addContent(bodyTypeElement);
        requestElement.addContent(bodyElement);

        Document doc = new Document();
        doc.setRootElement(requestElement);
        return doc;
    }

    protected abstract Element buildBody(Context context, Database db);

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public synchronized void setFinished(boolean finished) {
        this.finished = finished;
        this.notifyAll();
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    public boolean isPersistent() {
        return this.persistent;
    }

    @Override
    public boolean isRetryable(Context context, Database db) {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean isRequired(Context context, Database db) {
        return false;
    }

    public boolean skipsLogin() {
        return false;
    }

    @Override
    public String getUsername() {
        return this.username;
    }

    @Override
    public String getPassword() {
        return this.password;
    }

    /**
     * The field order here defines the layout the Parcel constructor reads back, and booleans are
     * written as 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeInt(finished ? 1 : 0);
        dest.writeInt(persistent ? 1 : 0);
        dest.writeString(this.username);
        dest.writeString(this.password);
    }
}
