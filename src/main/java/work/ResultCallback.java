/*
 * Declares one callback that receives a string and a result object.
 */
package work;

import androidx.work.k_2;

public interface ResultCallback {
    void onResult(String s, k_2 result);
}
