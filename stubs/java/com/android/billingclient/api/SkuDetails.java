// Stand-in for Play Billing's SkuDetails: one product of the store's catalogue.
package com.android.billingclient.api;

public class SkuDetails {

    private final String sku;
    final String type;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    /**
     * Takes plain fields here, while the library's public constructor parses the product's JSON.
     */
    SkuDetails(String sku, String type, long priceAmountMicros, String priceCurrencyCode) {
        this.sku = sku;
        this.type = type;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getSku() {
        return sku;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}
