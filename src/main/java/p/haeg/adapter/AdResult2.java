/*
 * Three result constants; getAllValues builds a new array holding them in declaration order on
 * each call.
 */
package p.haeg.adapter;

public enum AdResult2 {

    SUCCESS,
    FAILURE,
    FAILURE_AND_STOP,;

    public static AdResult2[] getAllValues(){
        return new AdResult2[]{SUCCESS, FAILURE, FAILURE_AND_STOP};
    }
}
