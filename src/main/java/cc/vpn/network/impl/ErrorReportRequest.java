/*
 * Sends an ErrorReport as the request body, serialized by the report itself, and reads no data
 * back from the response.
 */
package cc.vpn.network.impl;

import org.jdom2.Element;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import cc.vpn.content.Database;
import cc.vpn.domain.ErrorReport;

public class ErrorReportRequest extends AbstractRequest {

    private ErrorReport report;
    public static final Parcelable.Creator CREATOR = new ErrorReportRequestCreator();

    public ErrorReportRequest() {
        super();
    }

    public ErrorReportRequest(Parcel in) {
        super(in);
        this.report = in.readParcelable(ErrorReport.class.getClassLoader());
    }

    @Override
    public boolean parseResponse(Context context, Database db,
                                 Element documentElement) {
        // Always false, and nothing from the response is kept.
        return false;
    }

    @Override
    protected Element buildBody(Context context, Database db) {
        // Without a report, the body is an empty error-report element, so the payload still has a
        // body element.
        return report != null
                ? report.toElement()
                : new Element("error-report");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The report follows the base fields in the Parcel, and the Parcel constructor reads it
        // back with ErrorReport's class loader.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.report, 0);
    }
}
