/*
 * Three-state COPPA setting: getValue gives true, false, or null when not set.
 */
package privacy.consent;

import androidx.annotation.Nullable;

public enum CoppaFlag
{
    COPPA_ENABLED(true),
    COPPA_DISABLED(false),
    COPPA_NOTSET(null);

    @Nullable
    private final Boolean value;

    CoppaFlag(@Nullable Boolean value)
    {
        this.value = value;
    }

    @Nullable
    public final Boolean getValue()
    {
        return value;
    }
}
