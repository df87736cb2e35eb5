/*
 * Auth error that carries a code string next to the message given to the superclass.
 */
package com.telteria.wilddogauth.core.exception;

import com.telteria.wilddogauth.core.Utilities;

public class TelteriaAuthException extends TelteriaException {
    /**
     * error code for type
     */
    private String errorCode;

    public String getErrorCode() {
        return errorCode;
    }

    public TelteriaAuthException(String errorCode, String message) {
        super(message);
        // The code is stored as given and may be null.
        this.errorCode = Utilities.validationStringEmpty(errorCode);
    }
}
