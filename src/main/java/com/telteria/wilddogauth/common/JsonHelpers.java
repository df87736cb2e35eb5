/*
 * Hands every caller the same default-configured Jackson ObjectMapper, created once when the class
 * loads.
 */
package com.telteria.wilddogauth.common;

import com.bellanor.wilddogauth.fasterxml.jackson.databind.ObjectMapper;

public class JsonHelpers {

    private static final ObjectMapper mapperInstance = new ObjectMapper();


    public static ObjectMapper getMapper() {
        return mapperInstance;
    }

}
