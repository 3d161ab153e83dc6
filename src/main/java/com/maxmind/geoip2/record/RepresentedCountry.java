package com.maxmind.geoip2.record;

import com.fasterxml.jackson.annotation.JacksonInject;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

/**
 * Contains data for the represented country associated with an IP address.
 */
public final class RepresentedCountry extends Country {

    /**
     * Null when the input has no type key. This is the only field added to Country.
     */
    private final String type;

    /**
     * This constructor should generally only be called by the Jackson
     * de-serialization system.
     */
    public RepresentedCountry() {
        // Six nulls, one per constructor argument, so every field, type included, starts null.
        this(null, null, null, null, null, null);
    }

    /**
     * @param locales         List of locale codes to use in name property.
     * @param confidence      A value indicating the confidence
     *                        that the country is correct.
     * @param geonameId       The GeoName ID for the country.
     * @param isoCode         The ISO country code for the
     *                        country.
     * @param names           Map from locale codes to names.
     * @param type            A string indicating the type of entity that is
     *                        representing the country.
     */
    public RepresentedCountry(
        @JacksonInject("locales") List<String> locales,
        @JsonProperty("confidence") Integer confidence,
        @JsonProperty("geoname_id") Integer geonameId,
        @JsonProperty("iso_code") String isoCode,
        @JsonProperty("names") Map<String, String> names,
        @JsonProperty("type") String type) {
        // Locales, confidence, geoname ID, ISO code and names are all kept by Country. The class
        // is final, so this is the last level of the record hierarchy.
        super(locales, confidence, geonameId, isoCode, names);
        this.type = type;
    }

    /**
     * @return A string indicating the type of entity that is representing the
     * country.
     */
    public String getType() {
        return type;
    }
}
