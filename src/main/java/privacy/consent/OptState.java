/*
 * Two opt states, each carrying the string getValue returns.
 */
package privacy.consent;

import androidx.annotation.NonNull;

public enum OptState
{
    OPT_IN("opted_in"),
    OPT_OUT("opted_out");

    @NonNull
    private final String value;

    OptState(@NonNull String state)
    {
        this.value = state;
    }

    @NonNull
    public final String getValue()
    {
        return value;
    }
}
