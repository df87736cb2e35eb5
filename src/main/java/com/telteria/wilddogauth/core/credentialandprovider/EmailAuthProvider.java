/*
 * Static factory that turns an email and password into a credential; the private constructor stops
 * instances.
 */
package com.telteria.wilddogauth.core.credentialandprovider;

import com.telteria.wilddogauth.core.Utilities;

public class EmailAuthProvider {
    private EmailAuthProvider() {
    }

    public static final String PROVIDER_ID = "password";

    public static AuthCredential getCredential(String email, String passWord) {
        // validationStringEmpty returns its input unchanged, so null or empty values pass through.
        email = Utilities.validationStringEmpty(email);
        passWord = Utilities.validationStringEmpty(passWord);
        return  new EmailAuthCredential(email, passWord);
    }
}
