/*
 * Unchecked Error that carries a DioErrorCode alongside its message in a public field.
 */
package com.calsavex.ads.exceptions;

public class DIOError extends Error {

    public DioErrorCode errorCode;

    public DIOError (DioErrorCode errorCode, String msg){
        super(msg);

        this.errorCode = errorCode;
    }

}
