/*
 * Combines an array's content hash with a class hash: content times 31, plus class.
 */
package request;

import java.util.Arrays;

public abstract class HashCodes {

    public static int hash(Class cls, Object[] objArray) {
        return Arrays.hashCode(objArray) * 31 + cls.hashCode();
    }
}
