package com.maxmind.geoip2.record;

import com.fasterxml.jackson.annotation.JacksonInject;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

/**
 * Contains data about a country record associated with an IP address.
 */
public class Country extends AbstractNamedRecord {
    /**
     * Null when the source gives no confidence for this IP, so callers must handle a missing value
     * rather than assume zero.
     */
    private final Integer confidence;
    private final String isoCode;

    /**
     * This constructor should generally only be called by the Jackson
     * de-serialization system.
     */
    public Country() {
        // Every field starts null here, including the locale list.
        this(null, null, null, null, null);
    }

    /**
     * @param locales         List of locale codes to use in name property.
     * @param confidence      A value indicating the confidence
     *                        that the country is correct.
     * @param geonameId       The GeoName ID for the country.
     * @param isoCode         The ISO country code for the
     *                        country.
     * @param names           Map from locale codes to names.
     */
    public Country(
            @JacksonInject("locales") List<String> locales,
            @JsonProperty("confidence") Integer confidence,
            @JsonProperty("geoname_id") Integer geonameId,
            @JsonProperty("iso_code") String isoCode,
            @JsonProperty("names") Map<String, String> names) {
        // Locales come from Jackson injection under the key locales, not from the JSON, so the
        // deserializer must supply that value.
        super(locales, geonameId, names);
        this.confidence = confidence;
        this.isoCode = isoCode;
    }

    /**
     * @return A value indicating the confidence that the
     * country is correct or null if the confidence is unknown for the IP.
     */
    public Integer getConfidence() {
        return confidence;
    }

    /**
     * @return The ISO country code for the country associated
     * with the IP address.
     */
    @JsonProperty("iso_code")
    public String getIsoCode() {
        // The @JsonProperty on this getter makes serialization write iso_code, matching the
        // constructor's input key, instead of Jackson's default isoCode.
        return isoCode;
    }
}
