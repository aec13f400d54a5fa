/*
 * Contract for mapping keys to strings, building field-tag bundles and reading strings from
 * intents.
 */
package app.data;

import android.content.Intent;
import android.os.Bundle;

public interface IntentDataProvider
{
    String transform(String key);
    Bundle createBundle(String fieldTag);
    String getStringFromIntent(Intent intent);
}
