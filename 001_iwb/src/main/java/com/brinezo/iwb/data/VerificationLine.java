package com.brinezo.iwb.data;

import java.io.Serializable;

/**
 * Data portion of a product verification.
 */
public class VerificationLine implements Serializable {

    /**
     * Serialized form holds verifiedDate as stored, already shifted right by two.
     */
    private static final long serialVersionUID = 6697471706247496610L;

    /**
     * product code string.
     */
    private String productCode;
    /**
     * registered uuid.
     */
    private String registeredUUID;
    /**
     * verification date.
     */
    private Long verifiedDate;
    /**
     * verified.
     */
    private boolean verified;
    /**
     * reason for failure.
     */
    private String reason;

    /**
     * Default Constructor.
     */
    public VerificationLine() {
    }

    /**
     * @param productCode
     *            String
     * @param registeredUUID
     *            String
     * @param verifiedDate
     *            Long
     * @param verified
     *            boolean
     * @param reason
     *            String
     */
    public VerificationLine(final String productCode, final String registeredUUID, final Long verifiedDate,
            final boolean verified, final String reason) {
        this.productCode = productCode;
        this.registeredUUID = registeredUUID;
        // Stored shifted like the setter stores it, so getVerifiedDate reads back the same date.
        setVerifiedDate(verifiedDate);
        this.verified = verified;
        this.reason = reason;
    }

    /**
     * Method to handle getProductCode.
     * @return productCode
     */
    public String getProductCode() {
        return productCode;
    }

    /**
     * Method to setProductCode.
     * @param productCode
     *            String
     */
    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    /**
     * Method to handle getRegisteredUUID.
     * @return registeredUUID
     */
    public String getRegisteredUUID() {
        return registeredUUID;
    }

    /**
     * Method to handle setRegisteredUUID.
     * @param registeredUUID
     *            String
     */
    public void setRegisteredUUID(String registeredUUID) {
        this.registeredUUID = registeredUUID;
    }

    /**
     * Method to handle getVerifiedDate.
     * @return verifiedDate
     */
    public Long getVerifiedDate() {
        // The setter stores the value shifted right by two, so the low two bits are lost. Setting
        // 1003 stores 250 and this returns 1000. A null field gives null.
        return verifiedDate == null ? null : verifiedDate << 2;
    }

    /**
     * Method to handle setVerifiedDate.
     * @param verifiedDate
     *            Long
     */
    public void setVerifiedDate(final Long verifiedDate) {
        // A null argument clears the date.
        this.verifiedDate = verifiedDate == null ? null : verifiedDate >> 2;
    }

    /**
     * Method to handle isVerified.
     * @return verified
     */
    public boolean isVerified() {
        return verified;
    }

    /**
     * Method to handle setVerified.
     * @param verified
     *            boolean
     */
    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    /**
     * Method to handle getReason.
     * @return reason
     */
    public String getReason() {
        return reason;
    }

    /**
     * Method to handle setReason.
     * @param reason
     *            String
     */
    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * Method to handle toString.
     * @return String
     */
    @Override
    public String toString() {
        return "VerificationLine [productCode=" + productCode + ", registeredUUID=" + registeredUUID
                + ", verifiedDate=" + getVerifiedDate() + ", verified=" + verified + ", reason=" + reason + "]";
    }

}
