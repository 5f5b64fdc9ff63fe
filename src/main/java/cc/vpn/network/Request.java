package cc.vpn.network;

import xml.RequestDocument;
import xml.Element;

import android.content.Context;
import android.os.Parcelable;

import cc.vpn.content.Database;

public interface Request extends Parcelable {

    public long getId();

    public RequestDocument buildPayload(Context context, Database database);

    public void setFinished(boolean finished);

    public boolean isRequired(Context context, Database database);

    public boolean parseResponse(Context context, Database database,
                                 Element element);

    public void setPersistent(boolean persistent);

    public boolean isRetryable(Context context, Database database);

    public String getPassword();

    public String getUsername();
}
