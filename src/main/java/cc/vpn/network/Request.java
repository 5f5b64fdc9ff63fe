/*
 * Contract for a parcelable network call: a unique id, an XML payload built from context and
 * database, and parsing of the response into the request itself. It also carries finished,
 * persistent and retryable flags, plus optional credentials.
 */
package cc.vpn.network;

import org.jdom2.Document;
import org.jdom2.Element;

import android.content.Context;
import android.os.Parcelable;

import cc.vpn.content.Database;

public interface Request extends Parcelable {

    public long getId();

    public Document buildPayload(Context context, Database database);

    public void setFinished(boolean finished);

    public boolean isRequired(Context context, Database database);

    public boolean parseResponse(Context context, Database database,
                                 Element element);

    public void setPersistent(boolean persistent);

    public boolean isRetryable(Context context, Database database);

    public String getPassword();

    public String getUsername();
}
