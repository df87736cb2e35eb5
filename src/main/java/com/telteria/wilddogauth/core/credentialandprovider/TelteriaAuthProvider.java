/*
 * Has one package-private, non-static provider id field and no other members.
 */
package com.telteria.wilddogauth.core.credentialandprovider;

public class TelteriaAuthProvider {
    String PROVIDER_ID = "telteria";
}
