/*
 * Holds a user's account state, parsed from an XML element or restored from a Parcel: VPN
 * credentials, configuration resources, email and its status, a message, labeled rows, a
 * subscription term, and trial and admin flags. getResources and getConfigResource select the
 * resources that match a server's provider and a protocol, preferring host-specific variants for
 * each key. buildConfiguration copies the account credentials into a VpnConfiguration. The Parcel
 * constructor and writeToParcel must keep the same field order, and the methods that read the
 * resource and row lists synchronize on the instance.
 */
package cc.vpn.domain;

import org.apache.commons.lang3.math.NumberUtils;
import app.util.ParcelUtil;
import org.apache.commons.lang3.StringUtils;
import org.jdom2.Element;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UserStatus
        implements Parcelable
{
    /**
     * Android uses this to recreate instances through the Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new UserStatusCreator();
    private boolean loaded;
    private VpnAccount vpnAccount;
    private final List<VpnResource> resources = new ArrayList<VpnResource>();
    private String username;
    private String email;
    /**
     * Stays UNKNOWN when the XML has no email element.
     */
    private EmailStatus emailStatus = EmailStatus.UNKNOWN;
    private UserMessage message;
    private final List<LabeledValue> rows = new ArrayList<LabeledValue>();
    private SubscriptionTerm term;
    private boolean trial;
    private boolean admin;
    /**
     * Set to the construction time; only the Parcel constructor replaces it.
     */
    private Date lastUpdated = new Date();

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a change on one side must be
     * mirrored on the other or every later field is misread. Field initializers run first, so the
     * values assigned here overwrite them.
     */
    public UserStatus(Parcel parcel)
    {
        this.loaded = parcel.readInt() != 0;
        this.vpnAccount = parcel.readParcelable(
            VpnAccount.class.getClassLoader());
        // readList appends into the existing final list instead of replacing it.
        parcel.readList(this.resources, VpnResource.class.getClassLoader());
        this.username = parcel.readString();
        this.email = parcel.readString();
        this.emailStatus = ((EmailStatus)ParcelUtil.readEnum(parcel,
            EmailStatus.class));
        this.message = parcel.readParcelable(
            UserMessage.class.getClassLoader());
        parcel.readList(this.rows, LabeledValue.class.getClassLoader());
        this.term = parcel.readParcelable(
            SubscriptionTerm.class.getClassLoader());
        this.trial = (parcel.readInt() != 0);
        this.admin = (parcel.readInt() != 0);
        this.lastUpdated = ParcelUtil.readDate(parcel);
    }

    /**
     * Every child element is optional: a missing one leaves its field null or its list empty.
     */
    public UserStatus(Element element)
    {
        Element accountElement = element.getChild("vpn-account");
        if (accountElement != null) {
            this.vpnAccount = new VpnAccount(accountElement);
        }
        Element resourcesElement = element.getChild("vpn-resources");
        if (resourcesElement != null)
        {
            Iterator resourceIterator = resourcesElement.getChildren("vpn-resource").iterator();
            while (resourceIterator.hasNext())
            {
                Element resourceElement = (Element)resourceIterator.next();
                this.resources.add(new VpnResource(resourceElement));
            }
        }
        Element usernameElement = element.getChild("username");
        if (usernameElement != null) {
            this.username = usernameElement.getText();
        }
        Element emailElement = element.getChild("email");
        if (emailElement != null)
        {
            this.email = emailElement.getText();
            // Maps the status attribute: "0" gives UNKNOWN and "1" gives VALID. Any other value
            // gives INVALID, including a missing or non-numeric attribute, because toInt then
            // falls back to -1.
            switch (NumberUtils.toInt(emailElement.getAttributeValue("status"), -1))
            {
                case 0:
                    this.emailStatus = EmailStatus.UNKNOWN;
                    break;
                case 1:
                    this.emailStatus = EmailStatus.VALID;
                    break;
                default:
                    this.emailStatus = EmailStatus.INVALID;
            }
        }
        Element messageElement = element.getChild("message");
        if (messageElement != null) {
            this.message = new UserMessage(messageElement);
        }
        Element rowsElement = element.getChild("rows");
        if (rowsElement != null)
        {
            Iterator rowIterator = rowsElement.getChildren("row").iterator();
            while (rowIterator.hasNext())
            {
                Element rowElement = (Element)rowIterator.next();
                this.rows.add(new LabeledValue(rowElement));
            }
        }
        Element termElement = element.getChild("term");
        if (termElement != null) {
            this.term = new SubscriptionTerm(termElement);
        }
        // These flags depend only on whether the child element exists; its text is ignored.
        this.trial = (element.getChild("trial") != null);
        this.admin = (element.getChild("admin") != null);
        // Instances built from XML are always marked loaded, whereas the Parcel path restores the
        // stored flag.
        this.loaded = true;
    }

    /**
     * Returns the first resource from getResources whose file name is exactly "config.ovpn", or
     * null if none matches. getResources builds its list from a HashMap, so when several keys
     * carry that file name, which one is returned is not defined.
     */
    public synchronized VpnResource getConfigResource(VpnServer vpnServer, VpnProtocol protocol)
    {
        Iterator resourceIterator = getResources(vpnServer, protocol).iterator();
        while (resourceIterator.hasNext())
        {
            VpnResource resource = (VpnResource)resourceIterator.next();
            if (StringUtils.equals(resource.getFileName(), "config.ovpn")) {
                return resource;
            }
        }
        return null;
    }

    /**
     * Exact negation of hasSubscription.
     */
    public boolean hasNoSubscription()
    {
        return (!this.trial) && (this.term == null);
    }

    /**
     * Keeps only the resources with the server's provider and the given protocol, then keeps one
     * resource per key. The first resource seen for a key stays unless its host is empty and a
     * later resource's host equals the server host. For example, with key k, A(host null) followed
     * by B(host "h1") and a server host of "h1" yields B, while a stored resource with host "h2"
     * is never replaced. The result is a new list whose order follows the HashMap, not the source
     * list.
     */
    public synchronized List<VpnResource> getResources(VpnServer vpnServer, VpnProtocol protocol)
    {
        Map<String, VpnResource> resourcesByKey = new HashMap<String, VpnResource>();
        Iterator resourceIterator = this.resources.iterator();
        while (resourceIterator.hasNext())
        {
            VpnResource resource = (VpnResource)resourceIterator.next();
            // Compares with !=, so enums match by identity; a resource with a null protocol
            // matches only a null protocol argument.
            if ((resource.getProvider() != vpnServer.getProvider()) || (resource.getProtocol() != protocol)) {
                continue;
            }
            String key = resource.getKey();
            if (!resourcesByKey.containsKey(key))
            {
                resourcesByKey.put(key, resource);
            }
            // a resource bound to the server's host replaces one without a host
            else if (StringUtils.isEmpty(resourcesByKey.get(key).getHost()) && StringUtils.equals(resource.getHost(), vpnServer.getHost())) {
                resourcesByKey.put(key, resource);
            }
        }
        return new ArrayList<VpnResource>(resourcesByKey.values());
    }

    /**
     * A trial counts as a subscription even without a term.
     */
    public boolean hasSubscription()
    {
        return (this.trial) || (this.term != null);
    }

    public boolean isEmailValid()
    {
        // Requires both a non-empty address and VALID status; VALID with an empty email still
        // returns false.
        return (!StringUtils.isEmpty(this.email)) && (this.emailStatus == EmailStatus.VALID);
    }

    public boolean isAdmin()
    {
        return this.admin;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Fills only username and password, and only when an account is present. serverName and
     * protocol stay unset, so getProtocolName reports "udp" until setProtocol is called.
     */
    public VpnConfiguration buildConfiguration()
    {
        VpnConfiguration configuration = new VpnConfiguration();
        if (this.vpnAccount != null)
        {
            configuration.setUsername(this.vpnAccount.getUsername());
            configuration.setPassword(this.vpnAccount.getPassword());
        }
        return configuration;
    }

    public String getEmail()
    {
        return this.email;
    }

    public EmailStatus getEmailStatus()
    {
        return this.emailStatus;
    }

    public UserMessage getMessage()
    {
        return this.message;
    }

    /**
     * Returns a copy, so callers cannot change the stored rows through it.
     */
    public synchronized List<LabeledValue> getLabeledValues()
    {
        return new ArrayList<LabeledValue>(this.rows);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        // Writes booleans as the ints 1 and 0, because the constructor reads them back with
        // readInt.
        parcel.writeInt(this.loaded ? 1 : 0);
        parcel.writeParcelable(this.vpnAccount, flags);
        parcel.writeList(this.resources);
        parcel.writeString(this.username);
        parcel.writeString(this.email);
        ParcelUtil.writeEnum(parcel, this.emailStatus);
        parcel.writeParcelable(this.message, flags);
        parcel.writeList(this.rows);
        parcel.writeParcelable(this.term, flags);
        parcel.writeInt(this.trial ? 1 : 0);
        parcel.writeInt(this.admin ? 1 : 0);
        ParcelUtil.writeDate(parcel, this.lastUpdated);
    }
}
