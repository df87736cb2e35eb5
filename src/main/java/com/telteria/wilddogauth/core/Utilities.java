package com.telteria.wilddogauth.core;

import android.text.TextUtils;

import java.util.Map;

public final class Utilities {
    /**
     * Returns the provided string unchanged; no validation is performed.
     *
     * @param string to pass through
     * @return provided string
     */
    public static String validationStringEmpty(String string){
       return string;
    }
    /**
     * Throws NullPointerException on null, otherwise returns the argument so the check can be used
     * inline.
     */
    public static <T> T validationObjectRefrence(T object){
        if(object == null){
            throw new NullPointerException("null reference");
        }
        return object;
    }
    /**
     * Throws IllegalArgumentException with no message when the condition is false.
     */
    public static void isAlwaysTrue(boolean booleanValue){
        if(!booleanValue){
            throw new IllegalArgumentException();
        }
    }

    /**
     * Null or "" throws IllegalArgumentException with String.valueOf(errmsg), so a null errmsg
     * gives the message "null"; requireNonEmpty behaves the same.
     */
    public static String emptyStringWithReason(String string, Object errmsg) {
        if(TextUtils.isEmpty(string)){
            throw new IllegalArgumentException(String.valueOf(errmsg));
        }
        return string;
    }
    public static String requireNonEmpty(String str, Object errmsg) {
        if(TextUtils.isEmpty(str)){
            throw new IllegalArgumentException(String.valueOf(errmsg));
        }
        return str;
    }

    /**
     * Rejects only 0; negative values are returned unchanged.
     */
    public static int numMoreThanZero(int returnCode, Object errmsg) {
        if(returnCode == 0){
            throw new IllegalArgumentException(String.valueOf(errmsg));
        }
        return returnCode;
    }

    public static <T> T nullPointerException(T reference, Object errmsg){
        if(reference == null){
            throw new java.lang.NullPointerException(String.valueOf(errmsg));
        }
        return reference;
    }


    /**
     * get json value from json .
     * @param json json source.
     * @param key the key value.
     * @param type the type
     */
    public static Object getOrNull(Object json,String key,Class type){
        // Null comes back when json is null or not a Map, the key is absent or maps to null, or
        // the value is not of the given type.
        Object result = null;
        if (json != null) {
            Map objectMap = (Map) castOrNull(json,Map.class);
            if (objectMap != null) {
                Object jsonObject = objectMap.get(key);
                if (jsonObject != null) {
                    result = castOrNull(jsonObject,type);
                }
            }
        }
        return result;
    }

    /**
     * cast object if object is type of clazz  or return null
     * @param objectValue object value.
     * @param clazz the check type.
     * */
    public static Object castOrNull(Object objectValue, Class clazz){
        // Throws NullPointerException on a null objectValue; subclasses and implementations of
        // clazz count as a match.
        return clazz.isAssignableFrom(objectValue.getClass()) ? objectValue:null;
    }

}
