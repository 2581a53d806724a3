package com.obbedex.services.external.hex;

/**
 * Addresses of the service's own pages that the account screens open.
 */
public class ServiceUrls {
    /**
     * The customer-service page, on the SDK server's address (MumuApi.baseUrl when set).
     */
    public static String getServiceUrl() {
        return MumuApi.getInstance().getServiceUrl();
    }
}
