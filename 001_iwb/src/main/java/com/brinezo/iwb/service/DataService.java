/*
 * Keeps a local installation record in step with a remote platform by authenticating users,
 * loading their profile and enrolled products, registering products for this machine and then
 * verifying them. checkAuthorization, getPrimeUserProfile, registerProduct and verifyProduct each
 * reload the shared installInfo record through DataFileUtils, change it, and save it with
 * DataFileUtils.writeToFile. Registration needs a machine identifier. On Windows it is built from
 * wmic baseboard or BIOS serials, and elsewhere from the output of a configured system-profile
 * command, with the host name as the last fallback. The identifier is kept as a serialized MacUUID
 * file under the user home, and later calls read that file back and recheck its machine number,
 * setting changeInRegistration on a mismatch or a missing file. registerProduct runs
 * productRegistration and then verifyProduct, so each successful registration is followed at once
 * by a verification attempt.
 */
package com.brinezo.iwb.service;

import com.brinezo.iwb.data.InstallationInformation;
import com.brinezo.iwb.data.Product;
import com.brinezo.iwb.data.School;
import com.brinezo.iwb.data.SlzUser;
import com.brinezo.iwb.data.VerificationLine;
import com.brinezo.iwb.exception.ProductRegistrationFailureException;
import com.brinezo.iwb.slzplatform.SlzIntegration;
import com.brinezo.iwb.utils.DBUtils;
import com.brinezo.iwb.utils.DataFileUtils;
import com.brinezo.iwb.utils.MacUUID;
import com.brinezo.iwb.utils.PropertyFiles;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;
import java.util.UUID;

import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static, so all callers share installInfo and the cached serial fields. Only
 * verifyProduct and registerProduct lock on the class.
 */
public class DataService {
    

    private static final Logger LOGGER = Logger.getLogger(DataService.class);
    /**
     * Loaded when the class loads and replaced at the start of each remote flow; writeToFile saves
     * whatever object this field holds at that moment.
     */
    private static InstallationInformation installInfo = DataFileUtils.getInstallationInformation();
    /**
     * Serials from the last baseboard and BIOS lookups, overwritten by each call to
     * getBaseBoardSerialNumber and getBiosSerialNumber.
     */
    private static String base_sn = null;
    private static String bios_sn = null;
    /**
     * Set to true by changeInRegistrationForMac or changeInRegistrationForWindows when the stored
     * identifier no longer matches this machine or its file is missing. Nothing in this class sets
     * it back to false.
     */
    public static boolean changeInRegistration = false;
    public static final String USER_HOME = System.getProperty("user.home");
    /**
     * JSON key shared by the verify and register responses; its integer value is the number of
     * days added to the server timestamp to get the next verification date.
     */
    public static final String OFFLINE_NUM_DAYS = "offline_num_days";
    /**
     * JSON key in the register response that holds the registration UUID, which verifyProduct
     * later sends back.
     */
    private static final String REG_ID = "registration_uuid";
    /**
     * Lowercased once at class load so that isWindows can do a plain substring test.
     */
    private static String OS = System.getProperty("os.name").toLowerCase();
    /**
     * Caches filled by getHardwareSerialNumber and getMacSerialNumber, which return these fields.
     */
    private static String sn_hardware = null;
    private static String sn_mac = null;
    private static final String UTF = "UTF-8";
    
   

    /**
     * Chooses between the Windows paths (wmic lookups, the app.registry.key.* properties) and the
     * other platform paths (system-profile lookups, the *.mac properties). For example, "windows
     * 10" contains "win" and gives true, while "mac os x" gives false.
     */
    public static boolean isWindows() {
        boolean flag;
        flag = (OS.indexOf("win") >= 0);
        return flag;
    }

    /**
     * It returns date value from orderExpiry String
     *
     * @param orderExpiryDate Order expiry date
     * @return cal value returned from it
     */
    private static Calendar getOrderExpiry(String orderExpiryDate) {
        // Expects a yyyy-MM-dd string. The year is the first four characters, the month is the
        // text from index 5 up to the last '-', and the day is everything after the last '-', so
        // single-digit months and days also parse. A string without that shape throws, and
        // verifyProduct catches it.
        String dte = orderExpiryDate;
    
        // yyyy-MM-dd
        int year = Integer.parseInt(orderExpiryDate.substring(0, 4));
        int month = Integer.parseInt(orderExpiryDate.substring(5,orderExpiryDate.lastIndexOf('-')));
        int date = Integer.parseInt(orderExpiryDate.substring(orderExpiryDate.lastIndexOf('-')+1, orderExpiryDate.length()));
        LOGGER.info("dte, year, month, date ...... " + dte + "  ..  " + year + "-" + month + "-" + date);

        Calendar cal = Calendar.getInstance();
        // Calendar months start at 0, hence month - 1. Setting 23:59:00 makes the expiry cover the
        // whole day, but the millisecond field is not cleared, so it keeps the milliseconds of the
        // current instant.
        cal.set(year, month - 1, date, 23, 59, 0);
        return cal;
    }

    /**
     * Calls scholastic apis to verify the product
     *
     * @return It returns whether the product is verified or not
     */
    public static synchronized boolean verifyProduct(String productCode) {
        // Marks the stored product unverified, asks the platform to verify its registration UUID,
        // and then sets the last verification date, offline days, next verification date, verified
        // flag and order expiry from the response. On success a VerificationLine with verified
        // true is appended and the record is saved. Any exception is logged, its message is stored
        // as the line's reason, and the line is appended with verified false before saving and
        // returning false.
        String apiResponse;
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JSONObject jsonObject = null;
        Product product=null;
         VerificationLine vl=null;
        try {
            // Reloads from the data file so that changes saved by other flows are seen. The local
            // product, vl and installInfo all refer to this freshly loaded object.
            installInfo = DataFileUtils.getInstallationInformation();
            School school = installInfo.getSchool();
            String zoneUrl = school.getZoneUrl();
             // The product must already be registered under this code; if it is not, the call
             // below throws and the catch handles it.
             product = installInfo.getProductByCode(productCode);
              // Cleared before any network call, so any later failure is saved with the product
              // left unverified.
              product.setVerified(false);
            
             vl=new VerificationLine();
             vl.setProductCode(productCode);
        vl.setRegisteredUUID(product.getRegistrationUUID());
        // Defaults to today in UTC. This is replaced by the server timestamp on success and kept
        // when the call fails.
        vl.setVerifiedDate(DataFileUtils.getTodayInUTC().getTime());
            vl.setVerified(false);
             LOGGER.info("productCode, zoneurl and product registration ......" + productCode + " .. " +zoneUrl+ " .. " +product.getRegistrationUUID());
            apiResponse = SlzIntegration.verify(zoneUrl,product.getRegistrationUUID());
            LOGGER.info("DataService ..... apiResponse " + apiResponse);

            jsonObject = new JSONObject(apiResponse);

           // Takes the first 19 characters, matching the "yyyy-MM-dd HH:mm:ss" pattern, so any
           // fraction or zone suffix is dropped. A shorter string throws
           // StringIndexOutOfBoundsException, which the catch handles.
           String dtString =  jsonObject.getString("timestamp").substring(0,19);
           LOGGER.info("dtString ... " + dtString);

            // The formatter parses in the JVM default time zone, so the stored milliseconds depend
            // on that zone.
            product.setLastVerificationDate(formatter.parse(dtString).getTime());
            vl.setVerifiedDate(formatter.parse(dtString).getTime());

           LOGGER.info("verified Date ..... " + jsonObject.get("timestamp"));
            LOGGER.info("Offline number of days for next verification ..... " + jsonObject.getInt(OFFLINE_NUM_DAYS));
           product.setOfflineNumDays(jsonObject.getInt(OFFLINE_NUM_DAYS));

            LOGGER.info("formatter.parse(dtString)...." + formatter.parse(dtString).toString());
            LOGGER.info("(Integer)jsonObject.getInt('OFFLINE_NUM_DAYS')..." + Integer.valueOf(jsonObject.getInt(OFFLINE_NUM_DAYS)));
            // Adds the offline day count to the server timestamp. For example, an offline_num_days
            // of 7 makes the next verification due exactly seven days after the server's time.
            Date nextVerificationDate = DateUtils.addDays(formatter.parse(dtString), Integer.valueOf(jsonObject.getInt(OFFLINE_NUM_DAYS)));
            LOGGER.info("Next verification Date .... " + nextVerificationDate);
            product.setNextVerificationDate(nextVerificationDate.getTime());
           // Both flags are set only after the timestamp and offline days have been read, so a
           // response missing those keys leaves them false.
           product.setVerified(true);
              vl.setVerified(true);
           // Only the date part is kept; getOrderExpiry then turns it into the end of that day.
           String orderExpiryDate = jsonObject.getString("order_expiry_date").substring(0,10);
           LOGGER.info("orderExpiryDate...." + orderExpiryDate);
            LOGGER.info("getOrderExpiry(orderExpiryDate).getTime() ... " + getOrderExpiry(orderExpiryDate).getTime());
            LOGGER.info("getOrderExpiry(orderExpiryDate).getTime().getTime() ... " + getOrderExpiry(orderExpiryDate).getTime().getTime());
            // Each getOrderExpiry call builds a new Calendar. The value stored is epoch
            // milliseconds.
            product.setOrderExpiryDate(getOrderExpiry(orderExpiryDate).getTime().getTime());
            LOGGER.info("product.getOrderExpiryDate ....... " + product.getOrderExpiryDate());
                // The line is appended only once every field has been filled, so a saved
                // successful line always carries the server's timestamp.
                installInfo.getVerificationLines().add(vl);
                DataFileUtils.writeToFile(installInfo);
            return true;
        } catch (Exception e) {
            // Reached for network, JSON, date-parse and missing-product failures alike; the caller
            // only sees false.
            LOGGER.error("exception  in the dataservice" + e);
              vl.setReason(e.getMessage());
                installInfo.getVerificationLines().add(vl);
                DataFileUtils.writeToFile(installInfo);
            return false;
           
        }
    }

    /**
     * Fills in the school on the first call that has no site id, saves the given credentials on
     * the named user, authenticates against the platform, and saves the authorization result. The
     * raw response is returned for the caller to inspect.
     */
    public static String checkAuthorization(String url, String userName, String password, String siteId, String zoneCode) throws IOException {
        JSONObject jsonObject = null;
        LOGGER.info("siteId is ... and the url is...." + siteId + " .. "+url);
        installInfo = DataFileUtils.getInstallationInformation();
        School school = installInfo.getSchool();
        // These two checks only log; the update decision comes in the next condition.
        if (school == null) {
            LOGGER.info("Yes scool is null");
        } else if (school.getSiteId() == null) {
            LOGGER.info("School siteid is null");
        }

        // Runs only while the school exists and has no site id. Once a site id is saved, later
        // calls with other site, url or zone values leave the school unchanged.
        if (school != null && school.getSiteId() == null) {
            LOGGER.info("Updating the school information... ");
            /* Retrieve the school code, country code and Registering the Zone code
              from the SiteId */
            String schoolCode=SlzIntegration.getSchoolCode(siteId);
            String countryCode=SlzIntegration.getCountryCode(siteId);
            school.setSchoolCode(schoolCode);
            school.setCountryCode(countryCode);
            school.setZoneUrl(url);
            school.setZoneCode(zoneCode);
            school.setSiteId(siteId);
            // Saved straight away so the school details persist even if authentication below
            // fails.
            DataFileUtils.writeToFile(installInfo);
            LOGGER.info("School Info " + school.getSiteId() + " ....... saved");
        }

        // The user object is changed in memory here and only persisted by saveSlzUser and
        // writeToFile at the end of the method.
        SlzUser slzUser = installInfo.getSlzUserByName(userName);
        slzUser.setPassword(password);
        slzUser.setUserName(userName);

        String apiResponse = SlzIntegration.slzAuthenticate(url, userName, password, siteId, zoneCode);
        LOGGER.info("Response on authentication ....." + apiResponse);

            jsonObject = new JSONObject(apiResponse);

        // The value must be a JSON boolean. Any other type fails the Boolean cast with a
        // ClassCastException, which propagates before anything below is saved.
        boolean isAuthorized = (Boolean) jsonObject.get("isAuthorized");
        // errorMessage is read only for a refusal, so a successful response does not need that
        // key.
        if (!isAuthorized) {
            slzUser.setAuthorizeErrorMsg(jsonObject.getString("errorMessage"));
        }

        slzUser.setAuthorized(isAuthorized);
        installInfo.saveSlzUser(slzUser);
        DataFileUtils.writeToFile(installInfo);

        return apiResponse;
    }

    /**
     * Fetches the profile for the auth token, copies the first name, last name and uuid onto the
     * named user, and copies the school name onto the school. It then rebuilds the enrolled
     * product list and the name-to-code map from the response before saving.
     */
    public static String getPrimeUserProfile(String zoneUrl, String userName, String authToken, String source) throws IOException {
        JSONObject jsonObject = null;
        installInfo = DataFileUtils.getInstallationInformation();
        String apiResponse = SlzIntegration.getProfile(zoneUrl, authToken);

        LOGGER.info("Response on authentication ....." + apiResponse);
        // Any key read below that is missing makes getString or getJSONArray throw JSONException,
        // so nothing from this call gets saved.
        jsonObject = new JSONObject(apiResponse);
         School school = installInfo.getSchool();

        /*Get the profile Information And update it to the application*/
        SlzUser slzUser = installInfo.getSlzUserByName(userName);
        slzUser.setFirstName(jsonObject.getString("firstName"));
        slzUser.setLastName(jsonObject.getString("lastName"));
        slzUser.setAuthUUID(jsonObject.getString("uuid"));
        
        school.setSchoolName(jsonObject.getString("schoolName"));
        /*Update the enrolled products information to the application*/
        JSONArray jsonArray = jsonObject.getJSONArray("products");
        // Cleared before the loop so that the enrolled products reflect only the latest response
        // and drop anything no longer returned.
        installInfo.getEnrolledProducts().clear();

        // The map may be null in the loaded record. A TreeMap is created in that case, which keeps
        // the product names in sorted order.
        if (installInfo.getEnrolledProductCode() != null) {
            installInfo.getEnrolledProductCode().clear();
        } else {
            Map<String, String> enrolledProductHelper = new TreeMap<String, String>();
                installInfo.setEnrolledProductCode(enrolledProductHelper);
        }

        // Each element must carry enrolled, name and code, because all three are read before the
        // enrolled test.
        for (int i = 0; i < jsonArray.length(); i++) {
            Boolean enrolled = ((JSONObject) jsonArray.get(i)).getBoolean("enrolled");
            String productCode = ((JSONObject) jsonArray.get(i)).getString("name");
            String productCodeType = ((JSONObject) jsonArray.get(i)).getString("code");

            if (enrolled) {

                LOGGER.info("Enrolled in " + ((JSONObject) jsonArray.get(i)).get("name") + " .. " + ((JSONObject) jsonArray.get(i)).get("enrolled"));
                LOGGER.info("Value of ProductCode " + productCode);
                LOGGER.info("value of productCodeType " + productCodeType);
                   installInfo.getEnrolledProducts().add(productCode);
                    // Maps the product name to its code. If the response repeats a name, the later
                    // code replaces the earlier one in the map.
                    installInfo.getEnrolledProductCode().put(productCode, productCodeType);
            }
        }
        LOGGER.info("Size of the Products ... " + installInfo.getEnrolledProducts().size());
        installInfo.saveSlzUser(slzUser);
        DataFileUtils.writeToFile(installInfo);

        return apiResponse;

    }

    /**
     * Builds the registration parameters from the product code, this machine's identifier and host
     * name, and the user's auth UUID, then posts them to the school's zone URL. Failures are
     * turned into status strings: registrationFailed, internetError, serverError or exception.
     * After a response arrives, the product is stored and then verified, and the method returns
     * verificationFailed or regSuccess.
     */
    public static synchronized String registerProduct(String productCode, String authUUID) throws ParseException {
        String apiResponse;
        StringBuilder sb = new StringBuilder();
        installInfo = DataFileUtils.getInstallationInformation();
        if (isWindows()) {
            // The identifier comes from getMacId or getMacIdForMac. It can be an empty string if
            // the stored identifier file exists but no longer matches this machine.
            sb.append("product=").append(productCode).append("&uuid=").append(getMacId()).append("&name=").append(getComputerName()).append("&identifier=").append(authUUID);
        } else {
            sb.append("product=").append(productCode).append("&uuid=").append(getMacIdForMac()).append("&name=").append(getComputerNameForMAC()).append("&identifier=").append(authUUID);
        }

        LOGGER.info("Registration Parameters .. " + sb.toString());

        try {
            String url = installInfo.getSchool().getZoneUrl();
            apiResponse = SlzIntegration.register(url, sb.toString());
            LOGGER.info("Registration response... " + apiResponse);
        } catch (ProductRegistrationFailureException nf){
            LOGGER.error("registration failed for the product:"+productCode);
            LOGGER.error(nf);
            return "registrationFailed";
        }catch(NoRouteToHostException | UnknownHostException | SocketTimeoutException uhe){
            LOGGER.error("Host Exception while product registration:"+productCode);
            LOGGER.error(uhe);
            return "internetError";
        }catch(SocketException set){
            LOGGER.error("Unable to connect to Scholastic Server while product registration:"+productCode);
            LOGGER.error(set);
            return "serverError";
        }
        catch(Exception e){
            LOGGER.error("unknown error while product registration:"+productCode);
            LOGGER.error(e);
            return "exception";
        }
        // Runs outside the try, so a ParseException from the response timestamp propagates to the
        // caller as declared, and JSON errors propagate as runtime exceptions.
        productRegistration(apiResponse,productCode,authUUID);
        // verifyProduct locks on the same class monitor; Java monitors are re-entrant, so this
        // nested call does not block.
        boolean flag=verifyProduct(productCode);
        if(!flag){
            LOGGER.error("product verification is failed.:"+productCode);
            return "verificationFailed";
        }
        return "regSuccess";
    }

    /**
     * Returns the local host name, or null if the lookup throws.
     */
    private static String getComputerNameForMAC() {

        String computerName = null;
        try {
            computerName = InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            LOGGER.error("Exception caught =" + e);
        }
        return computerName;
    }

    /**
     * Used on platforms other than Windows. The first time, when no identifier file exists, it
     * creates the directory, pairs a random UUID with the hash of the first available source, and
     * writes both as a MacUUID. The letters A, B and C record the source: the profiler serial, the
     * hardware UUID or the host name. When the file exists, changeInRegistrationForMac checks it
     * and returns the stored identifier or an empty string.
     */
    private static String getMacIdForMac() {
        String macID = "";
        File macIdPath = new File(USER_HOME + PropertyFiles.getProperty("app.registry.key.file.mac"));
        // Both profiler lookups run on every call, even when the file already exists and their
        // results go unused.
        String getMacSerialNumber = getMacSerialNumber();
        String getHardwareSerialNumber = getHardwareSerialNumber();
        boolean pathCheck = pathFinder(macIdPath);
        try {
            if (!pathCheck) {
                createDir();
                UUID uuid = UUID.randomUUID();
                if (getMacSerialNumber != null) {
                    char setChar = 'A';
                    int machineNo = getMacSerialNumber.hashCode();
                    MacUUID m1 = new MacUUID(uuid, machineNo, setChar);
                    FileOutputStream fout = new FileOutputStream(macIdPath.toString());
                    ObjectOutputStream out = new ObjectOutputStream(fout);
                   
                    out.writeObject(m1);
                    out.flush();
                    out.close();
                    // The identifier is the UUID, a dash and the hash. A negative hash such as -42
                    // therefore gives a double dash, as in "uuid--42".
                    macID = uuid + "-" + machineNo; 
                } else if (getHardwareSerialNumber != null) {
                    char setChar = 'B';
                    int machineNo = getHardwareSerialNumber.hashCode();
                    MacUUID m1 = new MacUUID(uuid, machineNo, setChar);
                    FileOutputStream fout = new FileOutputStream(macIdPath.toString());
                    ObjectOutputStream out = new ObjectOutputStream(fout);
                   
                    out.writeObject(m1);
                    out.flush();
                    out.close();
                    macID = uuid + "-" + machineNo; 
                } else {
                    // Host-name fallback, used only when neither profiler lookup returned a value.
                    char setChar = 'C';
                    int machineNo = getComputerName().hashCode();
                    MacUUID m1 = new MacUUID(uuid, machineNo, setChar);
                    FileOutputStream fout = new FileOutputStream(macIdPath.toString());
                    ObjectOutputStream out = new ObjectOutputStream(fout);
                   
                    out.writeObject(m1);
                    out.flush();
                    out.close();
                    macID = uuid + "-" + machineNo;
                }

            } else {
                macID = changeInRegistrationForMac();
            }
        } catch (IOException e) {
            LOGGER.error(e);
        }

        LOGGER.info(" Machine UUID is " + macID);
        return macID;
    }

    /**
     * Builds a new Product from a successful register response, replacing any earlier entry with
     * the same code. The registration date and last verification date both come from the server
     * timestamp, and the next verification date is that timestamp plus the offline days. It also
     * sets the record's last used date and, on the first registration only, fills the product node
     * with machine details.
     */
    private static void productRegistration(String apiResponse,String productCode,String authUUID) throws ParseException{
         JSONObject jsonObject = null;
        jsonObject = new JSONObject(apiResponse);
        
        // Reloads the record from the file, so this method works on what registerProduct's earlier
        // steps saved rather than on in-memory changes made since.
        installInfo = DataFileUtils.getInstallationInformation();
        Product product = new Product(productCode);
        product.setAuthUUID(authUUID);

          final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
           String dtString =  jsonObject.getString("timestamp").substring(0,19);
           LOGGER.info("dtString ... " + dtString);

            // The same 19-character timestamp handling as verifyProduct; a parse failure throws
            // ParseException to registerProduct's caller.
            product.setLastVerificationDate(formatter.parse(dtString).getTime());

            installInfo.setLastUsedDate(product.getLastVerificationDate());

           LOGGER.info("Registered Date ..... " + jsonObject.get("timestamp"));

           product.setRegistrationDate(formatter.parse(dtString).getTime());

          LOGGER.info("Offline number of days for next verification ..... " + jsonObject.getInt(OFFLINE_NUM_DAYS));
           product.setOfflineNumDays(jsonObject.getInt(OFFLINE_NUM_DAYS));

            LOGGER.info("formatter.parse(dtString)...." + formatter.parse(dtString).toString());
            LOGGER.info("(Integer)jsonObject.getInt('OFFLINE_NUM_DAYS')..." + Integer.valueOf(jsonObject.getInt(OFFLINE_NUM_DAYS)));
            Date nextVerificationDate = DateUtils.addDays(formatter.parse(dtString), Integer.valueOf(jsonObject.getInt(OFFLINE_NUM_DAYS)));
            LOGGER.info("Next verification Date .... " + nextVerificationDate);
            product.setNextVerificationDate(nextVerificationDate.getTime());

          LOGGER.info("Registered UUID .... " + jsonObject.getString(REG_ID));
          product.setRegistrationUUID(jsonObject.getString(REG_ID));

           // Set to true at registration, although registerProduct still runs verifyProduct right
           // after, which first clears it.
           product.setVerified(true);

           // The reference is taken before the put, so the size logged later already includes the
           // new product.
           Map<String, Product> products=installInfo.getProducts();

           installInfo.getProducts().put(productCode, product);

        if (isWindows()) {

           // The node is filled only while its MAC address is null, so the first registration on a
           // machine fixes the identifier, name and paths. Because the identifier file was written
           // during registerProduct, this call reads it back and normally returns the same
           // identifier.
           if(installInfo.getProductNode().getMacAddress()==null){
               String programFilesPath = null;
           // Uses ProgramFiles(x86) when the environment defines it, otherwise ProgramFiles, as
           // the install path.
           if (System.getenv("ProgramFiles(x86)") != null) {
            programFilesPath = System.getenv("ProgramFiles(x86)");
          } else {
              programFilesPath = System.getenv("ProgramFiles");
          }
           installInfo.getProductNode().setMacAddress(getMacId());
           installInfo.getProductNode().setMachineName(getComputerName());
           installInfo.getProductNode().setInstallPath(programFilesPath);
           installInfo.getProductNode().setDataPath(USER_HOME + PropertyFiles.getProperty("app.primefolder"));
           }
       } else {
           if(installInfo.getProductNode().getMacAddress()==null){
               // Outside Windows, the install path comes from the app.application.home property
               // rather than the environment.
               String programFiles=PropertyFiles.getProperty("app.application.home");
           installInfo.getProductNode().setMacAddress(getMacIdForMac());
           installInfo.getProductNode().setMachineName(getComputerNameForMAC());
           installInfo.getProductNode().setInstallPath(programFiles);
           installInfo.getProductNode().setDataPath(USER_HOME + PropertyFiles.getProperty("app.primefolder"));
           }
       }
      
             // A single write saves the new product, the last used date and any node changes
             // together.
             DataFileUtils.writeToFile(installInfo);

           LOGGER.info("Size of the products map .............." + products.size());
           LOGGER.info("--------------------------------------------------------------------------");

           LOGGER.info("jsonObject.getString(Registered UUID) .... = " + jsonObject.getString(REG_ID));
           LOGGER.info("product.getRegistrationUUID.... " +  product.getRegistrationUUID());

           LOGGER.info("--------------------------------------------------------------------------");

           LOGGER.info("Size of the Registered Products ... " + products.size());

    }

    /**
     * The Windows counterpart of getMacIdForMac. Its sources, in order, are the wmic baseboard
     * serial (A), the BIOS serial (B) and the host name (C), and it uses the app.registry.key.file
     * path. An existing file is checked by changeInRegistrationForWindows.
     */
    protected static String getMacId() {
        String macID = "";
        File macIdPath = new File(USER_HOME + PropertyFiles.getProperty("app.registry.key.file"));
        // Both wmic lookups run on every call, including when the file already exists.
        String getBaseBoardSerialNumber = getBaseBoardSerialNumber();
        String getBiosSerialNumber = getBiosSerialNumber();
        boolean pathCheck = pathFinder(macIdPath);
        LOGGER.info("Path Info: ---" + pathCheck);
        try {
            if (!pathCheck) {
                LOGGER.info("Path is not found Fresh Installation for the First Time");
                // Must run before the FileOutputStream below, which does not create missing parent
                // directories.
                createDir();
                UUID uuid = UUID.randomUUID();
                if (getBaseBoardSerialNumber != null) {
                    char setChar = 'A';
                    int machineNo = getBaseBoardSerialNumber.hashCode();
                    MacUUID m1 = new MacUUID(uuid, machineNo, setChar);
                    FileOutputStream fout = new FileOutputStream(macIdPath.toString());
                    ObjectOutputStream out = new ObjectOutputStream(fout);
                    
                    out.writeObject(m1);
                    out.flush();
                    out.close();
                    macID = uuid + "-" + machineNo;
                } else if (getBiosSerialNumber != null) {
                    char setChar = 'B';
                    int machineNo = getBiosSerialNumber.hashCode();
                    MacUUID m1 = new MacUUID(uuid, machineNo, setChar);
                    FileOutputStream fout = new FileOutputStream(macIdPath.toString());
                    ObjectOutputStream out = new ObjectOutputStream(fout);
                    
                    out.writeObject(m1);
                    out.flush();
                    out.close();
                    macID = uuid + "-" + machineNo;
                   } else {
                    char setChar = 'C';
                    int machineNo = getComputerName().hashCode();
                     MacUUID m1 = new MacUUID(uuid, machineNo, setChar);
                    FileOutputStream fout = new FileOutputStream(macIdPath.toString());
                    ObjectOutputStream out = new ObjectOutputStream(fout);
                    
                    out.writeObject(m1);
                    out.flush();
                    out.close();
                    macID = uuid + "-" + machineNo;
                    LOGGER.info("The generated value is " + uuid + "-" + machineNo);
                }

            } else {
                macID = changeInRegistrationForWindows();
            }
        } catch (IOException e) {
            LOGGER.error("Exception in getMacId() ", e);
        }
        LOGGER.info(" Machin UUID is " + macID);
        return macID;
    }

    public static String getComputerName() {

        String computerName = null;
        try {
            computerName = InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            LOGGER.error("Exception in getComputerName() ", e);
        }
        return computerName;
    }

    /**
     * Reports only whether the path exists; it does not check that it is a file or that it can be
     * read.
     */
    public static boolean pathFinder(File path) {
        if (path.exists()) {
            return true;
        } else {

            return false;
        }
    }

    /**
     * Runs wmic and scans its output as whitespace-separated tokens. The token after the
     * SerialNumber header becomes the serial, so a serial containing spaces keeps only its first
     * word. The result is also stored in base_sn.
     */
    public static final String getBaseBoardSerialNumber() {
        OutputStream os = null;
        InputStream is = null;
        Scanner sc = null;
        String next = null;
        Runtime runtime = Runtime.getRuntime();
        Process process = null;
        try {
            process = runtime.exec(new String[]{"wmic", "baseboard", "get", "serialnumber"});
        } catch (IOException e) {
            LOGGER.error("Error wile getting bios number :", e);
            base_sn = null;
        }
        os = process.getOutputStream();
        is = process.getInputStream();
        try {
            // The child's standard input is closed so the command does not wait for input before
            // writing its result.
            os.close();
        } catch (IOException e) {
            LOGGER.error("Error while calling os.close() :", e);
            base_sn = null;
        }
        sc = new Scanner(is, UTF);
        try {
            while (sc.hasNext()) {
                next = sc.next();
                if ("SerialNumber".equals(next)) {
                    if (sc.hasNext()) {
                        // The first token after the header is taken and the scan stops there, so
                        // only the first serial is used.
                        base_sn = sc.next().trim();
                        break;
                    } else {
                        base_sn = null;
                    }
                }
            }
        } finally {
            try {
                is.close();
                sc.close();
            } catch (IOException e) {
                LOGGER.error("Exception in  is.close() ", e);
                base_sn = null;
            }
        }
        return base_sn;
    }

    /**
     * The same lookup as getBaseBoardSerialNumber, but for the BIOS serial, with the result stored
     * in bios_sn.
     */
    public static final String getBiosSerialNumber() {

        OutputStream os = null;
        InputStream is = null;
        Scanner sc = null;
        String next = null;
        Runtime runtime = Runtime.getRuntime();
        Process process = null;
        try {
            process = runtime.exec(new String[]{"wmic", "bios", "get", "serialnumber"});
        } catch (IOException e) {
            LOGGER.error("Exception in getBiosSerialNumber()  ",e);
            bios_sn = null;
        }
        os = process.getOutputStream();
        is = process.getInputStream();
        try {
            os.close();
        } catch (IOException e) {
            LOGGER.error("Exception in os.close() :", e);
            bios_sn = null;
        }
        sc = new Scanner(is, UTF);
        try {
            while (sc.hasNext()) {
                next = sc.next();
                if ("SerialNumber".equals(next)) {
                    if (sc.hasNext()) {
                        bios_sn = sc.next().trim();
                        break;
                    } else {
                        bios_sn = null;
                    }
                }
            }
        } finally {
            try {
                is.close();
                sc.close();
            } catch (IOException e) {
                LOGGER.error("Exception in is.close() :", e);
                bios_sn = null;
            }
        }
        return bios_sn;
    }

    /**
     * Creates the folder that holds the identifier file, choosing the Windows or other-platform
     * property. mkdirs also creates any missing parents, and nothing happens if the folder already
     * exists.
     */
    public static void createDir() {
        File serverLogDir;
        if (isWindows()) {

            serverLogDir = new File(USER_HOME + PropertyFiles.getProperty("app.registry.key.path"));
        } else {

            serverLogDir = new File(USER_HOME + PropertyFiles.getProperty("app.registry.key.path.mac"));
        }
        if (!serverLogDir.exists()) {
            boolean result = serverLogDir.mkdirs();
            LOGGER.info("File is created :" + result);

        }
    }


    /**
     * put book details into db
     *
     * @throws IOException
     */
    public static void updateDbWithBooks(String productCode, Map<String, String> productsJsonMap) throws IOException {

        for (Map.Entry<String, String> e : productsJsonMap.entrySet()) {
            String jsonPath = e.getKey();       
            String pCode = e.getValue();
            DBUtils.updateDbWithBooks(pCode, jsonPath);
        }

    }

    /**
     * Runs the configured system-profile command with SPHardwareDataType and reads its output line
     * by line. The first line containing the serial marker sets sn_mac and ends the loop. Every
     * earlier non-matching line resets sn_mac to null, so the result is null when no line matches.
     */
    public static final String getMacSerialNumber() {

        OutputStream os = null;
        InputStream is = null;
        BufferedReader br = null;
        String line;
        Runtime runtime = Runtime.getRuntime();
        Process process = null;
        String marker = "Serial Number (system):";
        try {
            process = runtime.exec(new String[]{PropertyFiles.getProperty("app.mac.system.profile"), "SPHardwareDataType"});

            os = process.getOutputStream();
            is = process.getInputStream();
            // Reads the output as UTF-8; the streams are closed in the finally block whichever way
            // the loop ends.
            br = new BufferedReader(new InputStreamReader(is, UTF));
            while ((line = br.readLine()) != null) {
                if (line.contains(marker)) {
                    if (line.indexOf(marker) != -1) {
                        sn_mac = line.split(marker)[0].trim();

                        break;
                    }
                } else {
                    sn_mac = null;
                }
            }
        } catch (IOException e) {
            LOGGER.error("error getting the MAC serail number "+e);
           sn_mac = null;
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                LOGGER.error(e);
            }
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                LOGGER.error(e);
                sn_mac = null;
            }
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                LOGGER.error(e);
                sn_mac = null;
            }
        }
        return sn_mac;

    }

    /**
     * Uses the same profiler output as getMacSerialNumber. It takes the trimmed text after
     * "Hardware UUID:", so a line like "Hardware UUID: X" yields "X", and it returns null when no
     * line has the marker.
     */
    public static final String getHardwareSerialNumber() {
        OutputStream os = null;
        InputStream is = null;
        BufferedReader br = null;
        String line;
        Runtime runtime = Runtime.getRuntime();
        Process process = null;
        String marker = "Hardware UUID:";
        try {
            process = runtime.exec(new String[]{PropertyFiles.getProperty("app.mac.system.profile"), "SPHardwareDataType"});

            os = process.getOutputStream();
            is = process.getInputStream();
            br = new BufferedReader(new InputStreamReader(is, UTF));
            while ((line = br.readLine()) != null) {
                if (line.contains(marker)) {
                    if (line.indexOf(marker) != -1) {
                        sn_hardware = line.split(marker)[1].trim();
                       
                        break;
                    }
                } else {
                    sn_hardware = null;
                }
            }
        } catch (IOException e) {
            LOGGER.error(e);
            sn_hardware = null;
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                LOGGER.error(e);
            }
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                LOGGER.error(e);
                sn_hardware = null;
            }
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                LOGGER.error(e);
                sn_hardware = null;
            }
        }
        return sn_hardware;

    }

 
    /**
     * Reads the stored MacUUID and recomputes the hash from the source its letter names: the
     * profiler serial for A, the hardware UUID for B, or the host name otherwise. If the hashes
     * match, it returns the stored UUID, a dash and the machine number. A mismatch or a missing
     * file sets changeInRegistration and returns an empty string.
     */
    public static String changeInRegistrationForMac() {
        String macID = "";
        try {
            File macIdPath = new File(USER_HOME + PropertyFiles.getProperty("app.registry.key.file.mac"));

            if (macIdPath.exists()) {
                FileInputStream fileIn = new FileInputStream(macIdPath.toString());
                ObjectInputStream in = new ObjectInputStream(fileIn);
                MacUUID m2 = (MacUUID) in.readObject();

                if (m2.getCharType() == 'A') {
                    // Compares by String.hashCode, so the original serial is not needed, only a
                    // source value that hashes the same.
                    if (m2.getMachineNo() == getMacSerialNumber().hashCode()) {
                        macID = m2.getUuid() + "-" + m2.getMachineNo();
                    } else {
                        LOGGER.info("Registration information 1058 has been changed...");
                        changeInRegistration = true;
                    }
                } else if (m2.getCharType() == 'B') {
                    if (m2.getMachineNo() == getHardwareSerialNumber().hashCode()) {
                        macID = m2.getUuid() + "-" + m2.getMachineNo();
                    } else {
                        LOGGER.info("Registration information 1065 has been changed...");
                        changeInRegistration = true;
                    }
                } else {
                    if (m2.getMachineNo() == getComputerName().hashCode()) {
                        macID = m2.getUuid() + "-" + m2.getMachineNo();
                    } else {
                        LOGGER.info("Registration information 1084 has been changed...");
                        changeInRegistration = true;
                    }

                }

                in.close();
                fileIn.close();
            } else {
                // A missing file is treated like a changed machine, setting the flag and returning
                // an empty identifier.
                LOGGER.error("Registration information has been tampered ....");
                changeInRegistration = true;
            }
        } catch (IOException ex) {
            LOGGER.error("IOException in changeInRegistration() :", ex);
        } catch (ClassNotFoundException e) {
            LOGGER.error("ClassNotFoundException in changeInRegistration() :", e);
        }
        return macID;
    }

    /**
     * The Windows counterpart of changeInRegistrationForMac. It reads the app.registry.key.file
     * path and checks A against the baseboard serial, B against the BIOS serial and any other
     * letter against the host name. The result is the same: the identifier on a match, or an empty
     * string with changeInRegistration set.
     */
    public static String changeInRegistrationForWindows() {
        String macID = "";
        try {

            File macIdPath = new File(USER_HOME + PropertyFiles.getProperty("app.registry.key.file"));

            if (macIdPath.exists()) {
                FileInputStream fileIn = new FileInputStream(macIdPath.toString());
                ObjectInputStream in = new ObjectInputStream(fileIn);
                MacUUID m2 = (MacUUID) in.readObject();

                if (m2.getCharType() == 'A') {
                    // Calls wmic again, so every identifier check on Windows starts a new child
                    // process.
                    if (m2.getMachineNo() == getBaseBoardSerialNumber().hashCode()) {
                        macID = m2.getUuid() + "-" + m2.getMachineNo();
                    } else {
                        LOGGER.error("Registration information 1058 has been changed....");
                        changeInRegistration = true;
                    }
                } else if (m2.getCharType() == 'B') {
                    if (m2.getMachineNo() == getBiosSerialNumber().hashCode()) {
                        macID = m2.getUuid() + "-" + m2.getMachineNo();
                    } else {
                        LOGGER.error("Registration information 1065 has been changed....");
                        changeInRegistration = true;
                    }
                } else {
                    if (m2.getMachineNo() == getComputerName().hashCode()) {
                        macID = m2.getUuid() + "-" + m2.getMachineNo();
                    } else {
                        LOGGER.error("Registration information 1084 has been changed....");
                        changeInRegistration = true;
                    }

                }
                in.close();
                fileIn.close();
            } else {
                LOGGER.error("Registration information has been tampered ....");
                changeInRegistration = true;
            }

        } catch (IOException ex) {
            LOGGER.error("IOException in changeInRegistration() :", ex);
        } catch (ClassNotFoundException e) {
            LOGGER.error("ClassNotFoundException in changeInRegistration() :", e);
        }
        return macID;
    }


  
}
