/*
 * Holds one VAT-status answer, decoded by Gson in VIESServiceImpl.executeRequest. Because Gson
 * matches JSON keys to field names here, the keys must be exactly "isValid", "userError",
 * "viesApproximate" and so on. A key missing from the JSON leaves the Java default: null for
 * strings and the nested object, false for booleans, 0 for ints. The service reads only isValid
 * and userError; the remaining fields are carried without being used there.
 */
package com.valdador.plugin.check_status_vat.engine.vies.model;

public class ViesVatStatus {

    /**
     * Absent or false in the JSON means the service reports the number as inactive.
     */
    private boolean isValid;
    private String requestDate;
    /**
     * loadNipStatusFromVIES accepts the response only when this is "VALID" or "INVALID"; null,
     * from a missing key, is rejected with ViesUserErrorException.
     */
    private String userError;
    private String name;
    private String address;
    private String requestIdentifier;
    private String vatNumber;
    /**
     * Filled from a nested JSON object under the key "viesApproximate"; stays null when the
     * response has none.
     */
    private ViesApproximate viesApproximate;

    public boolean isValid() {
        return isValid;
    }

    public String getRequestDate() {
        return requestDate;
    }

    public String getUserError() {
        return userError;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getRequestIdentifier() {
        return requestIdentifier;
    }

    public String getVatNumber() {
        return vatNumber;
    }

    public ViesApproximate getViesApproximate() {
        return viesApproximate;
    }

    /**
     * Gson writes the isValid field directly by reflection, so this setter is not needed for
     * decoding.
     */
    public void setValid(boolean valid) {
        isValid = valid;
    }

    public void setRequestDate(String requestDate) {
        this.requestDate = requestDate;
    }

    public void setUserError(String userError) {
        this.userError = userError;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setRequestIdentifier(String requestIdentifier) {
        this.requestIdentifier = requestIdentifier;
    }

    public void setVatNumber(String vatNumber) {
        this.vatNumber = vatNumber;
    }

    public void setViesApproximate(ViesApproximate viesApproximate) {
        this.viesApproximate = viesApproximate;
    }

    /**
     * Static nested so Gson can create it without an enclosing ViesVatStatus instance.
     */
    public static class ViesApproximate {

        private String name;
        private String street;
        private String postalCode;
        private String city;
        private String companyType;
        /**
         * Each match* value is 0 whenever its key is missing from the response.
         */
        private int matchName;
        private int matchStreet;
        private int matchPostalCode;
        private int matchCity;
        private int matchCompanyType;

        public String getName() {
            return name;
        }

        public String getStreet() {
            return street;
        }

        public String getPostalCode() {
            return postalCode;
        }

        public String getCity() {
            return city;
        }

        public String getCompanyType() {
            return companyType;
        }

        public int getMatchName() {
            return matchName;
        }

        public int getMatchStreet() {
            return matchStreet;
        }

        public int getMatchPostalCode() {
            return matchPostalCode;
        }

        public int getMatchCity() {
            return matchCity;
        }

        public int getMatchCompanyType() {
            return matchCompanyType;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setStreet(String street) {
            this.street = street;
        }

        public void setPostalCode(String postalCode) {
            this.postalCode = postalCode;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setCompanyType(String companyType) {
            this.companyType = companyType;
        }

        public void setMatchName(int matchName) {
            this.matchName = matchName;
        }

        public void setMatchStreet(int matchStreet) {
            this.matchStreet = matchStreet;
        }

        public void setMatchPostalCode(int matchPostalCode) {
            this.matchPostalCode = matchPostalCode;
        }

        public void setMatchCity(int matchCity) {
            this.matchCity = matchCity;
        }

        public void setMatchCompanyType(int matchCompanyType) {
            this.matchCompanyType = matchCompanyType;
        }
    }
}
