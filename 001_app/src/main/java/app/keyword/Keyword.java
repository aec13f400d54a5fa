/*
 * Abstract contract for placeholder keywords: each supplies an id, display name, tag, required
 * permissions and a value computed from a Context.
 */
package app.keyword;

import android.content.Context;

import java.util.ArrayList;

public abstract class Keyword {
    public abstract String getDisplayName();

    public abstract String getId();

    public abstract ArrayList getRequiredPermissions();

    public abstract String getTag();

    public abstract String getValue(Context context);
}
