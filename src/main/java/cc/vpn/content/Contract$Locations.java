/*
 * Adds nothing beyond the _ID and _COUNT constants it inherits from BaseColumns.
 */
package cc.vpn.content;

import android.provider.BaseColumns;

public class Contract$Locations implements BaseColumns {

}
