/*
 * Immutable holder of six app settings, built only through the nested Builder. A Builder starts
 * empty or as a copy of existing options. The apiKey and applicationId setters reject null or
 * empty input with an IllegalArgumentException, while the other setters store values as given.
 * extraId has no setter, so it can only come from options copied in through the copy constructor.
 */
package com.telteria.wilddogauth.core;

public final class TelteriaOptions {

    private final String applicationId;
    private final String apiKey;
    private final String databaseUrl;
    private final String extraId;
    private final String gcmSenderId;
    private final String storageBucket;

    /**
     * Private, so instances come only from Builder.build.
     */
    private TelteriaOptions(String applicationId,String apiKey,String databaseUrl,String extraId
    ,String gcmSenderId,String storageBucket){
        this.applicationId = applicationId;
        this.apiKey = apiKey;
        this.databaseUrl = databaseUrl;
        this.extraId = extraId;
        this.gcmSenderId = gcmSenderId;
        this.storageBucket = storageBucket;
    }
    public static final class Builder{
        private String applicationId;
        private String apiKey;
        private String databaseUrl;
        private String extraId;
        private String gcmSenderId;
        private String storageBucket;
        /**
         * Package-private, so code outside this package must start from the copy constructor.
         */
        Builder(){

        }
        /**
         * Creates a {@link Builder} by copying the supplied {@link TelteriaOptions} object.
         */
        public Builder(TelteriaOptions options) {
            applicationId = options.applicationId;
            apiKey = options.apiKey;
            databaseUrl = options.databaseUrl;
            extraId = options.extraId;
            gcmSenderId = options.gcmSenderId;
            storageBucket = options.storageBucket;
        }

        public Builder setApiKey(String apiKey){
            // The check throws before the assignment, so on null or empty input the earlier value
            // stays in place.
            this.apiKey = Utilities.emptyStringWithReason(apiKey,"ApiKey must be set.");
            return this;
        }
        public Builder setApplicationId(String applicationId){
            this.applicationId = Utilities.emptyStringWithReason(applicationId,"ApplicationId must be set.");
            return this;
        }
        public Builder setDatabaseUrl(String databaseUrl){
            this.databaseUrl = databaseUrl;
            return this;
        }
        public Builder setGcmSenderId(String gcmSenderId){
            this.gcmSenderId = gcmSenderId;
            return this;
        }
        public Builder setStorageBucket(String storageBucket){
            this.storageBucket = storageBucket;
            return this;
        }

        /**
         * Checks nothing, so a required field that was never set reaches the options as null.
         */
        public TelteriaOptions build(){
            return new TelteriaOptions(applicationId, apiKey, databaseUrl, extraId, gcmSenderId, storageBucket);
        }
    }
}
