/*
 * Collects a server id, a message and a list of ErrorReportItem entries, and either builds an
 * error-report XML element from them or moves them through a Parcel. toElement emits only the
 * parts that are set: a server element when the id is positive, a message element when the text is
 * non-empty, and an items element when the list has entries. Each item's bytes become text
 * according to its declared encoding. Parcel read and write both use the order server id, message,
 * items.
 */
package cc.vpn.domain;

import org.apache.commons.lang3.StringUtils;

import org.jdom2.Text;
import org.jdom2.Element;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import app.util.ItemFieldUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ErrorReport implements Parcelable {

    public static final Creator CREATOR = new ErrorReportCreator();
    /**
     * Final and created empty; the Parcel constructor fills it with readList, which is given the
     * ErrorReportItem class loader to rebuild the entries.
     */
    private final List items = new ArrayList();
    private long serverId;
    private String message;

    public ErrorReport() {
    }

    public ErrorReport(Parcel parcel) {
        this.serverId = parcel.readLong();
        this.message = parcel.readString();
        parcel.readList(this.items, ErrorReportItem.class.getClassLoader());
    }

    public Element toElement() {
        Element report = new Element("error-report");
        // An id of 0, the default, or a negative id leaves the server element out entirely.
        if (this.serverId > 0L) {
            Element server = new Element("server");
            server.setAttribute("server-id", Long.toString(this.serverId));
            report.addContent(server);
        }

        if (!StringUtils.isEmpty(this.message)) {
            Element messageElement = new Element("message");
            messageElement.setText(this.message);
            report.addContent(messageElement);
        }

        if (!this.items.isEmpty()) {
            Element itemsElement = new Element("items");
            Iterator iterator = this.items.iterator();

            while (iterator.hasNext()) {
                ErrorReportItem item = (ErrorReportItem) iterator.next();
                // Null entries are skipped. An item with null or empty data gets only its name
                // child and no data element.
                if (item != null) {
                    Element itemElement = new Element("item");
                    ItemFieldUtil.addChild(itemElement, "name", item.getName());
                    if (item.getData() != null && item.getData().length > 0) {
                        Element dataElement = new Element("data");
                        dataElement.setAttribute("encoding", item.getEncoding());

                        try {
                            // base64 uses Android Base64 with DEFAULT flags, which inserts line
                            // breaks. The two named charsets decode the bytes as text, and any
                            // other encoding falls back to the platform default charset.
                            if (StringUtils.equals(item.getEncoding(), "base64")) {
                                dataElement.setText(Base64.encodeToString(item.getData(), Base64.DEFAULT));
                            } else if (StringUtils.equals(item.getEncoding(), "ISO-8859-1")) {
                                dataElement.addContent(new Text(new String(item.getData(), "ISO-8859-1")));
                            } else if (StringUtils.equals(item.getEncoding(), "UTF-8")) {
                                dataElement.addContent(new Text(new String(item.getData(), "UTF-8")));
                            } else {
                                dataElement.addContent(new Text(new String(item.getData())));
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        itemElement.addContent(dataElement);
                    }

                    itemsElement.addContent(itemElement);
                }
            }

            report.addContent(itemsElement);
        }

        return report;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(this.serverId);
        parcel.writeString(this.message);
        parcel.writeList(this.items);
    }
}
