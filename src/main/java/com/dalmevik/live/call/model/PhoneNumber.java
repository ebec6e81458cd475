package com.dalmevik.live.call.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model that represents a phone number.
 */
public final class PhoneNumber {
    /**
     * ISO code representing the country of the phone number.
     */
    private String countryCode;
    /**
     * Phone number.
     */
    private String phoneNumber;

    /**
     * Creates a phone number obkect.
     *
     * @param jsonObject object received from api.
     * @throws JSONException
     */
    public PhoneNumber(JSONObject jsonObject) throws JSONException {
        // Both keys are required: org.json's getString throws JSONException when either is absent,
        // so an incomplete entry fails here instead of leaving a null field.
        countryCode = jsonObject.getString("iso_name");
        phoneNumber = jsonObject.getString("number");
    }

    /**
     * Gets country code.
     *
     * @return ISO code representing the country of the phone number.
     */
    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Gets phone number.
     *
     * @return Phone number.
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }
}
