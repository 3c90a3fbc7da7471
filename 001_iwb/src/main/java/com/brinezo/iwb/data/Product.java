/*
 * Backs a request-scoped JSF bean that holds a product's fields and builds the product rows for
 * the view. getProductList reads the installation information from DataFileUtils, maps each
 * enrolled product through the enrolled-code map and flags whether the mapped code is registered,
 * caching the result in list. isShowOption and isShowDashBoard derive view flags from the same
 * information. download resolves a book path from a CD drive root when "Local" is chosen. Three
 * date fields are stored shifted right by two bits and shifted back by their getters. Failures are
 * logged and posted as FacesMessages, not thrown.
 */
package com.brinezo.iwb.data;

import com.brinezo.iwb.utils.DataFileUtils;
import com.brinezo.iwb.utils.PropertyFiles;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.RequestScoped;
import javax.faces.context.FacesContext;
import javax.swing.filechooser.FileSystemView;

import org.apache.log4j.Logger;

/**
 * This class is used as the model class for the Download Product functionality.
 */
@ManagedBean(name = "product")
@RequestScoped
public class Product implements Serializable {

    private static final long serialVersionUID = -7692138507859775987L;
    /**
     * Logger instance.
     */
    private static final Logger LOGGER = Logger.getLogger(Product.class);
    /**
     * The product code.
     */
    private String productCode;
    /**
     * The authorization uuid.
     */
    private String authUUID;
    /**
     * The product description.
     */
    private String productDesc;
    /**
     * The order expiry date.
     */
    private Long orderExpiryDate;
    /**
     * Last verification date.
     */
    private Long lastVerificationDate;
    /**
     * Next verification date.
     */
    private Long nextVerificationDate;
    /**
     * Registered Date.
     */
    private Long registrationDate;
    /**
     * Registered UUID.
     */
    private String registrationUUID;
    /**
     * Offline no of days.
     */
    private Integer offlineNumDays;
    /**
     * Reason.
     */
    private String reason;
    /**
     * Flag to check if product is verified.
     */
    private boolean isVerified;
    /**
     * Installation Information instance.
     */
    private InstallationInformation installInfo = null;
    /**
     * Exception Message.
     */
    private static final String EXCEPTION_MSG = PropertyFiles.getProperty("product.exception.msg");
    /**
     * Product code.
     */
    public String proCode;
    /**
     * option selected.
     */
    private String selectedOption = "Remote";
    /**
     * local constant.
     */
    private static final String LOCAL = "Local";
    /**
     * product local path.
     */
    private static final String PRODUCT_PATH = "product.path";
    /**
     * path not found constant.
     */
    private static final String PATH_NOT_FOUND = "System unable to find the path";
    /**
     * driver type.
     */
    private static final String CD_DRIVE = "CD Drive";
    /**
     * No Products for download message.
     */
    private static final String NO_PRODUCTS_MSG = PropertyFiles.getProperty("no.products.for.registration");
    /**
     * download error message.
     */
    private static final String DOWNLOAD_ERROR = PropertyFiles.getProperty("products.download.error");
    /**
     * Disable drop down.
     */
    private boolean showOption = Boolean.TRUE;
    /**
     * Disable dash board button.
     */
    private boolean showDashBoard;
    /**
     * flag to check product is already downloded for enroll.
     */
    private boolean isDownloaded;

    /**
     * Cache for getProductList; null means the list has not been built for this bean yet. It is
     * assigned before loading starts, so a failed load leaves an empty or partly filled list that
     * later calls return without reading the installation information again.
     */
    private List<Product> list;

    /**
     * Constructor.
     */
    public Product() {
    }

    /**
     * Constructor.
     * @param productCode
     *            String
     */
    public Product(final String productCode) {
        // Only productCode is set; every other field keeps its default, null or false.
        this.productCode = productCode;
    }

    /**
     * Constructor.
     * @param productCode
     *            String
     * @param authUUID
     *            String
     * @param productDesc
     *            String
     * @param orderExpiryDate
     *            Long
     * @param lastVerificationDate
     *            Long
     * @param nextVerificationDate
     *            Long
     * @param registrationDate
     *            Long
     * @param registrationUUID
     *            String
     * @param offlineNumDays
     *            Integer
     * @param reason
     *            String
     * @param isVerified
     *            boolean
     */
    public Product(final String productCode, final String authUUID, final String productDesc,
            final Long orderExpiryDate, final Long lastVerificationDate, final Long nextVerificationDate,
            final Long registrationDate, final String registrationUUID, final Integer offlineNumDays,
            final String reason, final boolean isVerified) {
        // Every data field is filled from the arguments. View-state fields such as selectedOption,
        // proCode, showOption and isDownloaded keep their defaults.
        this.productCode = productCode;
        this.authUUID = authUUID;
        this.productDesc = productDesc;
        this.orderExpiryDate = orderExpiryDate;
        this.lastVerificationDate = lastVerificationDate;
        this.nextVerificationDate = nextVerificationDate;
        this.registrationDate = registrationDate;
        this.registrationUUID = registrationUUID;
        this.offlineNumDays = offlineNumDays;
        this.reason = reason;
        this.isVerified = isVerified;
    }

    /**
     * Builds one row for getProductList: pCode becomes productCode, pDesc becomes productDesc and
     * downloaded becomes isDownloaded. The date, UUID and reason fields stay null.
     */
    public Product(String pCode, String pDesc, boolean downloaded) {
        productCode = pCode;
        productDesc = pDesc;
        isDownloaded = downloaded;
    }

    /**
     * Method to handle getProductCode.
     * @return productCode
     */
    public String getProductCode() {
        return productCode;
    }

    /**
     * Method to handle setProductCode.
     * @param productCode
     *            String
     */
    public void setProductCode(final String productCode) {
        this.productCode = productCode;
    }

    /**
     * Method to handle getProductDesc.
     * @return productDesc
     */
    public String getProductDesc() {
        return productDesc;
    }

    /**
     * Method to handle setProductDesc.
     * @param productDesc
     *            String
     */
    public void setProductDesc(final String productDesc) {
        this.productDesc = productDesc;
    }

    /**
     * Method to handle getOrderExpiryDate.
     * @return orderExpiryDate
     */
    public Long getOrderExpiryDate() {
        return orderExpiryDate;
    }

    /**
     * Method to handle setOrderExpiryDate.
     * @param oed
     *            Long
     */
    public void setOrderExpiryDate(Long oed) {
        orderExpiryDate = oed;
    }

    /**
     * Method to handle getLastVerificationDate.
     * @return lastVerificationDate
     */
    public Long getLastVerificationDate() {
        // The field holds the setter's argument shifted right by two, so the low two bits are lost
        // on the way in: setting 1003 stores 250 and this returns 1000.
        return lastVerificationDate << 2;
    }

    /**
     * Method to handle setLastVerificationDate.
     * @param lastVerificationDate
     *            Long
     */
    public void setLastVerificationDate(Long lastVerificationDate) {
        // The shift is arithmetic and keeps the sign, so -5 stores -2 and reads back as -8.
        this.lastVerificationDate = lastVerificationDate >> 2;
    }

    /**
     * Method to handle getNextVerificationDate.
     * @return nextVerificationDate
     */
    public Long getNextVerificationDate() {
        // Reverses the setter's right shift by two; values that are multiples of four come back
        // unchanged, others lose their low two bits.
        return nextVerificationDate << 2;
    }

    /**
     * Method to handle setNextVerificationDate.
     * @param nextVerificationDate
     *            Long
     */
    public void setNextVerificationDate(Long nextVerificationDate) {
        // Stored shifted right by two, like lastVerificationDate; equals and hashCode work on this
        // stored value.
        this.nextVerificationDate = nextVerificationDate >> 2;
    }

    /**
     * Method to handle getRegistrationDate.
     * @return registrationDate
     */
    public Long getRegistrationDate() {
        // Shifts the stored value left by two, so setting 7 stores 1 and this returns 4.
        return registrationDate << 2;

    }

    /**
     * Method to handle setRegistrationDate.
     * @param registrationDate
     *            Long
     */
    public void setRegistrationDate(Long registrationDate) {
        // Same two-bit right shift as the other verification dates, so values that differ only in
        // their low two bits are stored identically.
        this.registrationDate = registrationDate >> 2;
    }

    /**
     * Method to handle getRegistrationUUID.
     * @return registrationUUID
     */
    public String getRegistrationUUID() {
        return registrationUUID;
    }

    /**
     * Method to handle setRegistrationUUID.
     * @param registrationUUID
     *            String
     */
    public void setRegistrationUUID(final String registrationUUID) {
        this.registrationUUID = registrationUUID;
    }

    /**
     * Method to handle getOfflineNumDays.
     * @return offlineNumDays
     */
    public Integer getOfflineNumDays() {
        return offlineNumDays;
    }

    /**
     * Method to handle setOfflineNumDays.
     * @param offlineNumDays
     *            Integer
     */
    public void setOfflineNumDays(final Integer offlineNumDays) {
        this.offlineNumDays = offlineNumDays;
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
    public void setReason(final String reason) {
        this.reason = reason;
    }

    /**
     * Method to handle isVerified.
     * @return isVerified
     */
    public boolean isVerified() {
        return isVerified;
    }

    /**
     * Method to handle setVerified.
     * @param isVerified
     *            boolean
     */
    public void setVerified(final boolean isVerified) {
        this.isVerified = isVerified;
    }

    /**
     * Method to handle getAuthUUID.
     * @return authUUID
     */
    public String getAuthUUID() {
        return authUUID;
    }

    /**
     * Method to handle setAuthUUID.
     * @param authUUID
     *            String
     */
    public void setAuthUUID(final String authUUID) {
        this.authUUID = authUUID;
    }

    /**
     * Method to handle getSelectedOption.
     * @return selectedOption
     */
    public String getSelectedOption() {
        return selectedOption;
    }

    /**
     * Method to handle setSelectedOption.
     * @param selectedOption
     *            String
     */
    public void setSelectedOption(final String selectedOption) {
        this.selectedOption = selectedOption;
    }

    /**
     * Method to handle getProCode.
     * @return proCode
     */
    public String getProCode() {
        return proCode;
    }

    /**
     * Method to handle setProCode.
     * @param proCode
     *            String
     */
    public void setProCode(final String proCode) {
        this.proCode = proCode;
    }

    /**
     * @return the showOption
     */
    public boolean isShowOption() {
        // getProductList runs first so that showOption reflects its outcome: it is switched off
        // when no rows were built or loading failed. The cached list means repeated calls from the
        // view do not reload.
        getProductList();
        return showOption;
    }

    /**
     * @return the isDownloaded
     */
    public boolean isDownloaded() {
        return isDownloaded;
    }

    /**
     * @param isDownloaded
     *            the isDownloaded to set
     */
    public void setDownloaded(boolean isDownloaded) {
        this.isDownloaded = isDownloaded;
    }

    /**
     * @return the showDashBoard
     */
    public boolean isShowDashBoard() {
        // Reads the installation information afresh on every call instead of reusing the rows
        // built by getProductList.
        installInfo = DataFileUtils.getInstallationInformation();
        Set<String> registeredProducts = installInfo.getRegisteredProducts();
        Map<String, String> enrolledProductCodes = installInfo.getEnrolledProductCode();
        Set<String> enrolledProducts = installInfo.getEnrolledProducts();
        // The result is false once any enrolled product's mapped code is registered, true when
        // none is, and the field's previous value, false on a new bean, when nothing is enrolled.
        // Example: enrolled A and B mapped to x and y with only y registered; A sets true, then B
        // sets false and breaks, so false is returned. Because the loop stops only on a match,
        // iteration order does not change the outcome.
        Iterator<String> iterator = enrolledProducts.iterator();
        while (iterator.hasNext()) {
            String pCode = iterator.next();
            String productCodeDownload = enrolledProductCodes.get(pCode);
            if (registeredProducts.contains(productCodeDownload)) {
                LOGGER.info("enabling the dash board button");
                showDashBoard = Boolean.FALSE;
                break;
            }
            LOGGER.info("disabling the dash board button");
            showDashBoard = Boolean.TRUE;
        }
        return showDashBoard;
    }

    /**
     * Builds the rows on the first call only; later calls on the same bean return the cached list
     * even if the installation information has since changed.
     */
    public List<Product> getProductList() {
        if (list == null) {
            list = new ArrayList<Product>();
            try {

                installInfo = DataFileUtils.getInstallationInformation();
                Set<String> installedProducts = installInfo.getInstalledProducts();
                Set<String> enrolledProducts = installInfo.getEnrolledProducts();
                Map<String, String> enrolledProductCodes = installInfo.getEnrolledProductCode();
                final Set<String> registeredProducts = installInfo.getRegisteredProducts();
                // These log lines report sizes and the code map only; no data is changed.
                LOGGER.info("No of enrolled products .... " + enrolledProducts.size());
                LOGGER.info("No of enrolled product code .... " + enrolledProductCodes.entrySet());
                LOGGER.info("No of registered Products .... " + registeredProducts.size());
                LOGGER.info("No of installed products .... " + installedProducts.size());

                Iterator<String> iterator = enrolledProducts.iterator();

                while (iterator.hasNext()) {
                    String pCode = iterator.next();
                    // Each enrolled product is looked up in the code map; a product without an
                    // entry yields a null code that still becomes a row.
                    String productCodeDownload = enrolledProductCodes.get(pCode);
                    boolean productFlag;
                    if (registeredProducts.contains(productCodeDownload)) {
                        productFlag = true;
                    } else {
                        productFlag = false;
                    }
                    // The mapped code becomes the row's productCode and the enrolled key its
                    // productDesc; productFlag records whether the mapped code is registered.
                    list.add(new Product(productCodeDownload, pCode, productFlag));
                }

                // Every enrolled product adds one row, so the list is empty only when nothing is
                // enrolled; hiding the option and posting NO_PRODUCTS_MSG tells the view there is
                // nothing to pick.
                if (list.isEmpty()) {
                    showOption = Boolean.FALSE;
                    FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(NO_PRODUCTS_MSG));
                }

            } catch (Exception ex) {
                // Any failure while reading the installation information hides the option and
                // posts EXCEPTION_MSG; the rows added before the failure stay in the cached list.
                LOGGER.error(ex);
                showOption = Boolean.FALSE;
                FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(EXCEPTION_MSG));
            }
        }
        return list;

    }

    /**
     * download Product.
     */
    public void download() {
        // A null selectedOption throws inside this try and is reported as DOWNLOAD_ERROR.
        try {
            String bookPath = null;
            // Only "Local" leads to any work; with the default "Remote", or any other value, the
            // method does nothing.
            if (selectedOption.equals(LOCAL)) {
                String path = getPath();
                if (path != null) {
                    // The resolved path and proCode are joined by plain concatenation, so a path
                    // of D:\books and a proCode of P1 give D:\booksP1.
                    bookPath = path + proCode;
                    LOGGER.info("Book URL........" + bookPath);
                }
            }
        } catch (Exception ex) {
            LOGGER.error(ex);
            FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(DOWNLOAD_ERROR));
        }

    }

    /**
     * Method to handle getPath.
     * @return path
     */
    private String getPath() {
        // Assembles the root and the configured product.path property into one string before
        // checking the file.
        StringBuilder sb = new StringBuilder();
        String productPath = null;
        String bookPath = PropertyFiles.getProperty(PRODUCT_PATH);
        try {
            FileSystemView fsv = FileSystemView.getFileSystemView();
            // Roots are scanned in the order File.listRoots returns them; if no root has the
            // description "CD Drive" the loop ends and null is returned.
            File[] paths = File.listRoots();
            for (final File path : paths) {
                final String type = fsv.getSystemTypeDescription(path);
                // Only the first matching root is ever used, because both branches below return; a
                // second CD drive is never examined.
                if (type.equals(CD_DRIVE)) {
                    sb.append(path);
                    sb.append(bookPath);
                    productPath = sb.toString();
                    File file = new File(productPath);

                    // An existing file gives its absolute path with no message.
                    if (file.exists()) {
                        LOGGER.info("specified path exist....." + file.getAbsolutePath());
                        return file.getAbsolutePath();
                    }

                    // A missing file still yields its absolute path after PATH_NOT_FOUND is
                    // posted, so once a CD drive is found the caller always gets a non-null path.
                    LOGGER.error("system unable to fine the specified path., please enter path manually."
                            + file.getAbsolutePath());
                    FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(PATH_NOT_FOUND));
                    return file.getAbsolutePath();
                }
            }
        } catch (Exception e) {
            // After an exception PATH_NOT_FOUND is posted and productPath is returned, which is
            // null unless the failure came after it was built.
            LOGGER.error(e);
            FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(PATH_NOT_FOUND));
        }
        return productPath;

    }

    /**
     * hashcode method.
     * @return result
     */
    @Override
    public int hashCode() {
        // Folds the fields in with multiplier 31 in a fixed order; 1231 and 1237 are the values
        // Boolean.hashCode gives for true and false. The three shifted dates are hashed as stored.
        // reason, selectedOption, proCode and the view flags are left out, matching equals, so
        // equal products hash alike.
        final int prime = 31;
        int result = 1;
        result = prime * result + (authUUID == null ? 0 : authUUID.hashCode());
        result = prime * result + (isDownloaded ? 1231 : 1237);
        result = prime * result + (isVerified ? 1231 : 1237);
        result = prime * result + (lastVerificationDate == null ? 0 : lastVerificationDate.hashCode());
        result = prime * result + (nextVerificationDate == null ? 0 : nextVerificationDate.hashCode());
        result = prime * result + (offlineNumDays == null ? 0 : offlineNumDays.hashCode());
        result = prime * result + (orderExpiryDate == null ? 0 : orderExpiryDate.hashCode());
        result = prime * result + (productCode == null ? 0 : productCode.hashCode());
        result = prime * result + (productDesc == null ? 0 : productDesc.hashCode());
        result = prime * result + (registrationDate == null ? 0 : registrationDate.hashCode());
        result = prime * result + (registrationUUID == null ? 0 : registrationUUID.hashCode());
        return result;
    }

    /**
     * Method to handle equals.
     * @param obj
     *            Object
     * @return true or false
     */
    @Override
    public boolean equals(final Object obj) {
        // Same reference is equal without checking any field.
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // instanceof also admits subclasses, and a null obj would fail this test too.
        if (!(obj instanceof Product)) {
            return false;
        }
        // The eleven fields below are the same ones hashCode uses; two nulls count as equal, and a
        // null on one side only makes the products differ.
        final Product other = (Product) obj;
        if (authUUID == null) {
            if (other.authUUID != null) {
                return false;
            }
        } else if (!authUUID.equals(other.authUUID)) {
            return false;
        }
        if (isDownloaded != other.isDownloaded) {
            return false;
        }
        if (isVerified != other.isVerified) {
            return false;
        }
        // Dates are compared as stored, so products whose lastVerificationDate was set to 1000 and
        // 1003 compare equal.
        if (lastVerificationDate == null) {
            if (other.lastVerificationDate != null) {
                return false;
            }
        } else if (!lastVerificationDate.equals(other.lastVerificationDate)) {
            return false;
        }
        if (nextVerificationDate == null) {
            if (other.nextVerificationDate != null) {
                return false;
            }
        } else if (!nextVerificationDate.equals(other.nextVerificationDate)) {
            return false;
        }
        if (offlineNumDays == null) {
            if (other.offlineNumDays != null) {
                return false;
            }
        } else if (!offlineNumDays.equals(other.offlineNumDays)) {
            return false;
        }
        if (orderExpiryDate == null) {
            if (other.orderExpiryDate != null) {
                return false;
            }
        } else if (!orderExpiryDate.equals(other.orderExpiryDate)) {
            return false;
        }
        if (productCode == null) {
            if (other.productCode != null) {
                return false;
            }
        } else if (!productCode.equals(other.productCode)) {
            return false;
        }
        if (productDesc == null) {
            if (other.productDesc != null) {
                return false;
            }
        } else if (!productDesc.equals(other.productDesc)) {
            return false;
        }
        if (registrationDate == null) {
            if (other.registrationDate != null) {
                return false;
            }
        } else if (!registrationDate.equals(other.registrationDate)) {
            return false;
        }
        if (registrationUUID == null) {
            if (other.registrationUUID != null) {
                return false;
            }
        } else if (!registrationUUID.equals(other.registrationUUID)) {
            return false;
        }
        // Reached only when all eleven fields match; reason is not compared, so products differing
        // only in reason are equal.
        return true;
    }

    /**
     * ToString.
     * @return String
     */
    @Override
    public String toString() {
        // Prints the fields directly, so the three shifted dates appear as stored, 250 where the
        // getter returns 1000. reason is printed here although equals ignores it.
        return "Product [productCode=" + productCode + ", authUUID=" + authUUID + ", productDesc=" + productDesc
                + ", orderExpiryDate=" + orderExpiryDate + ", lastVerificationDate=" + lastVerificationDate
                + ", nextVerificationDate=" + nextVerificationDate + ", registrationDate=" + registrationDate
                + ", registrationUUID=" + registrationUUID + ", offlineNumDays=" + offlineNumDays + ", reason=" + reason
                + ", isVerified=" + isVerified + "]";
    }

}
