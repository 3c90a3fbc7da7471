/*
 * Keeps one InstallationInformation object in a file under the user's home directory, stored with
 * Java serialization, and caches the most recently loaded or created instance in a static field
 * that every method shares. getInstallationInformation creates the directory and a seeded file
 * only while that cache is null, then deserializes the file. writeToFile overwrites the whole file
 * each time, and clearInstallInfoData empties the data, saves it and reads it back. The class also
 * logs the stored data, deletes directory trees recursively and turns the current UTC wall-clock
 * time into a local Date. Most failures are logged, not thrown.
 */
package com.brinezo.iwb.utils;

import com.brinezo.iwb.data.InstallationInformation;
import com.brinezo.iwb.data.Product;
import com.brinezo.iwb.data.ProductNode;
import com.brinezo.iwb.data.School;
import com.brinezo.iwb.data.SlzUser;
import com.brinezo.iwb.data.VerificationLine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.log4j.Logger;

public class DataFileUtils {

	public static Logger log = Logger.getLogger(DataFileUtils.class);

	   /**
	    * Shared cache of the last instance that was created, cleared or read. It is null until the
	    * first of those succeeds, and a failed read leaves it unchanged.
	    */
	   private static InstallationInformation installInfo  = null;
	   public static final String TIME_SERVER = "time.nist.gov";             

	/**
	 * Fixed location, resolved once when the class loads from the user.home system property. For a
	 * home of /home/u it is /home/u/SIWB/install.data.
	 */
	private static File file = new File(
			System.getProperty("user.home") + "/SIWB/install.data");

	/**
	 * Displays the stored installation data.
	 * 
	 * @param args
	 * @throws IOException
	 */
	public static void main(String[] args) throws IOException {
		 // If no data file exists yet, this run creates one before logging it.
		 DataFileUtils.displayInstallationData();
	}

	/**
	 * Creates the data file and its directory if they do not exist yet.
	 * 
	 * @throws IOException
	 */
	public static void createDataFile() throws IOException {
		File parent = file.getParentFile();
		// A directory that cannot be created raises an unchecked IllegalStateException. The
		// IOException catch in getInstallationInformation does not handle it, so it reaches that
		// method's caller.
		if (!parent.exists() && !parent.mkdirs()) {
			log.error("Couldn't create dir: " + parent);
			throw new IllegalStateException("Couldn't create dir: " + parent);
		}
		log.info("Name of the file..."+file.getAbsolutePath());
		// An existing file is left as it is, so saved data survives. Only a newly created file is
		// seeded.
		if (!file.exists()) {
			log.info("Install info is null.  Creating new Data File .... ");
			file.createNewFile();
			// The cache is set before the write, so it is no longer null afterwards and later
			// calls to getInstallationInformation skip creation.
			installInfo = InstallationInformation.getInstance();
			writeToFile(installInfo);
		}
	}

	/**
	 * Serializes the installation information to the data file.
	 * 
	 * @param installInfo
	 */
	public static void writeToFile(InstallationInformation installInfo) {

		// Failures are only logged, so the caller cannot tell whether the file was written.
		// Opening the stream truncates the file first, so a failed write can leave it empty or
		// partly written. The streams are closed either way.
		log.info("Name of the file..."+file.getAbsolutePath().toString());
		try (FileOutputStream fileOut = new FileOutputStream(
					file.getAbsolutePath().toString());
				ObjectOutputStream out = new ObjectOutputStream(fileOut)) {
			// The last-used date is a nullable Long. A null is logged as null and never passed to
			// the Date constructor.
			Long lastUsedDate = installInfo.getLastUsedDate();
			log.info("::: ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ :::"+(lastUsedDate == null ? null : new Date(lastUsedDate)));
			// The whole object graph reachable from installInfo is serialized. Any object in it
			// that is not Serializable raises NotSerializableException, an IOException, which is
			// logged below.
			out.writeObject(installInfo);
			out.flush();
			log.info("Data is saved in " + file.getAbsolutePath().toString());
		} catch (IOException i) {
			log.error(i.getMessage());
		}
	}	

	/**
	 * Resets the installation information, saves it and reads it back.
	 * 
	 * @return
	 */
	public static InstallationInformation clearInstallInfoData() {
		// The cache now holds the instance from getInstance. Its product collections are emptied
		// in place, while the school, users, product node and verification lines are replaced with
		// new empty objects.
		installInfo = InstallationInformation.getInstance();
		installInfo.getInstalledProducts().clear();
		installInfo.getSelectedProducts().clear();
		installInfo.getRegisteredProducts().clear();
		installInfo.getEnrolledProducts().clear();
		installInfo.getInstalledProducts().clear();
		installInfo.getProducts().clear();
		installInfo.setLastAction("unInstall");
		installInfo.setSchool(new School());
		installInfo.setSlzUsers(new ArrayList<SlzUser>());
		installInfo.setProductNode(new ProductNode());
		installInfo.setVerificationLines(new ArrayList<VerificationLine>());
		
		
		
		writeToFile(installInfo);
		// The result is a fresh deserialized copy of what was just written. If reading fails, it
		// is the cleared instance still held in the cache.
		return readFromFile();
	}

	/**
	 * Creates the data file if needed and reads the installation information.
	 * 
	 * @return
	 */
	public static InstallationInformation getInstallationInformation() {
		try {
			// Once the cache is set, creation is skipped. If the file is deleted after that, it is
			// not recreated, and readFromFile logs the error and returns the cached instance.
			if (installInfo == null) {
				DataFileUtils.createDataFile();
			}
		} catch (IOException e) {
			log.error("IOException " + e.getMessage());
		}
		log.info("Reading from Data File .... ");
		return readFromFile();
	}

	/**
	 * Deserializes the installation information from the data file.
	 *  
	 * @return
	 */
	public static InstallationInformation readFromFile() {
		// On a missing or unreadable file, or an unknown class, the error is logged and the
		// previously cached installInfo is returned, which is null if nothing was ever loaded.
		// The streams are closed either way.
		try (FileInputStream fileIn = new FileInputStream(file.getAbsolutePath());
				ObjectInputStream in = new ObjectInputStream(fileIn)) {
			// A file that holds some other type fails this cast with a ClassCastException, which
			// neither catch handles.
			installInfo = (InstallationInformation) in.readObject();
		} catch (IOException i) {
			log.error("IOException " + i.getMessage());
		} catch (ClassNotFoundException c) {
			log.error("Class not found" + c.getMessage());
		}
		return installInfo;
	}

	// Deletes all files and subdirectories under dir.
	// Returns true if all deletions were successful.
	// If a deletion fails, the method stops attempting to delete and returns
	// false.
	public static boolean deleteDir(File dir) {
		// A plain file skips the loop and is deleted directly below.
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				// Children are deleted depth-first, before their parent. The first failure stops
				// the walk, and anything already deleted stays deleted.
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}

		// The directory is now empty so delete it
		log.info("The directory " + dir.getName() + " is deleted.");
		return dir.delete();
	}
	

	/**
	 * Returns the current UTC wall-clock time as a date in the local zone.
	 * 
	 * @return
	 */
	public static Date getTodayInUTC()
	{
		Date utcDate = null;
	    // Both formatters use the default locale for month names, so the text made by one can be
	    // parsed by the other.
	    final SimpleDateFormat dateFormatUtc = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
	    dateFormatUtc.setTimeZone(TimeZone.getTimeZone("UTC"));
	    final SimpleDateFormat dateFormatLocal = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
	    try {
			// The current instant is printed as UTC wall-clock text, and that text is read back as
			// local time. At 10:00 in a UTC+5:30 zone (04:30 UTC), the result is a Date showing
			// 04:30 locally. Milliseconds are dropped.
			utcDate = dateFormatLocal.parse(dateFormatUtc.format(new Date()));
			System.out.println("U T C Date ....   "+utcDate);
		} catch (ParseException e) {
		
			// On a parse failure the stack trace is printed and null is returned.
			e.printStackTrace();
		}
	    return utcDate;
	}

	/**
	 * Logs the contents of the stored installation information.
	 */
	public static void displayInstallationData() {
		// A home without the data file gets a new one, as on every other read.
		installInfo  = getInstallationInformation();
		log.info("---------------Enrolled Products---------------------");
		// The four product-code sets are logged the same way: each code, then the set's size.
		Set<String> enrolledProducts = installInfo.getEnrolledProducts();		
		Iterator<String> enrolledIterator = enrolledProducts.iterator();
		while (enrolledIterator.hasNext()) {
			String productCode = enrolledIterator.next();
			log.info("Enrolled Product Code .... " + productCode);
		}
		log.info("Enrolled Product size..."+enrolledProducts.size());
		Set<String> installedProducts = installInfo.getInstalledProducts();		
		log.info("---------------Installed Products---------------------");
		Iterator<String> installedIterator = installedProducts.iterator();
		while (installedIterator.hasNext()) {
			String productCode = installedIterator.next();
			log.info("Installed Product Code .... " + productCode);
		}
		log.info("installedProducts  size..."+installedProducts.size());
		Set<String> registeredProducts = installInfo.getRegisteredProducts();
		log.info("---------------Registered Products---------------------");
		Iterator<String> registeredIterator = registeredProducts.iterator();
		while (registeredIterator.hasNext()) {
			String productCode = registeredIterator.next();
			log.info("Registered Product Code .... " + productCode);
		}
		log.info("registeredProducts  size..."+registeredProducts.size());
		log.info("---------------Selected Products---------------------");
		Set<String> selectedProducts = installInfo.getSelectedProducts();
		Iterator<String> selectedIterator = selectedProducts.iterator();
		while (selectedIterator.hasNext()) {
			String productCode = selectedIterator.next();
			log.info("Selected Product Code .... " + productCode);
		}
		log.info("selectedProducts  size..."+selectedProducts.size());		
		Map<String, Product> products = installInfo.getProducts();
		log.info("products size ......."+products.size());
		log.info("installInfo.getProducts size ......."+products.size());
		log.info("--------------- Products---------------------");
		for (Map.Entry<String, Product> entry : products.entrySet()) {
			log.info("Registered Product Code .... " + entry.getKey());
			String productCode = entry.getKey();
			Product product = products.get(productCode);
			log.info("Registered Auth UUID .... " + product.getAuthUUID());
			log.info("Registered Product Code .... " + product.getProductCode());			
			log.info("Registered Registration UUID .... "+ product.getRegistrationUUID());
			log.info("Registered Offline Num of Days .... "+ product.getOfflineNumDays());
			log.info("product.getLastVerificationDate() .... "+ product.getLastVerificationDate());
			log.info("product.getNextVerificationDate() .... "+ product.getNextVerificationDate());
			
			// The stored dates are epoch milliseconds, turned into Date objects so the log is
			// readable.
			Date lastVerificationDate = new Date(product
					.getLastVerificationDate());
			log.info("Registered Last Verification Date .... "+ lastVerificationDate);
			Date nextVerificationDate = new Date(product
					.getNextVerificationDate());
			log.info("Registered Next Verification Date .... "+ nextVerificationDate);			
			Date registeredDate = new Date(product.getRegistrationDate());
			log.info("Registered Registration Date .... " + registeredDate);
			// The order expiry date is optional, so it is logged only when set.
			if (product.getOrderExpiryDate()!=null) {
				Date orderExpiryDate = new Date(product.getOrderExpiryDate());
				log.info("Order Expiry Date .... " + orderExpiryDate);
				log.info("product.getOrderExpiryDate() .... "+ product.getOrderExpiryDate());
			}
		}
		School school = installInfo.getSchool();
		log.info("-------------School------------------------");
		log.info("school - country Code .." + school.getCountryCode());
		log.info("school - School Code .. " + school.getSchoolCode());
		log.info("school - School Name .. " + school.getSchoolName());
		log.info("school - SiteId .. " + school.getSiteId());
		log.info("school - ZoneUrl .. " + school.getZoneUrl());
		log.info("school - ZoneCode .." + school.getZoneCode());
		
		// Product Node
		ProductNode productNode = installInfo.getProductNode();		
		log.info("---------------Productnode-----------------");
		log.info("ProductNode - DataPath : " + productNode.getDataPath());
		log.info("ProductNode - InstallPath : " + productNode.getInstallPath());
		log.info("ProductNode - MacAddress : " + productNode.getMacAddress());
		log.info("ProductNode - Machine : " + productNode.getMachineName());
		List<SlzUser> slzUsers = installInfo.getSlzUsers();
		log.info("-------------SLZ Users------------------------");
		log.info("No of SLZ User - " + slzUsers.size());
		for (SlzUser user : slzUsers) {
			log.info("SlzUser - AuthUUID : " + user.getAuthUUID());
			log.info("SlzUser - FirstName : " + user.getFirstName());
			log.info("SlzUser - LastName : " + user.getLastName());
			// The password is never logged. Only a mask, or null when none is set, is written.
			log.info("SlzUser - Password : " + (user.getPassword() != null ? "********" : null));
			log.info("SlzUser - UserName : " + user.getUserName());
			log.info("----------------------------------------------");
		}
		List<VerificationLine> verificationLines = installInfo.getVerificationLines();
		log.info("------------VerificationLines------------------------");	
		for (VerificationLine vl : verificationLines) {
			log.info("------------" + vl.getProductCode()+ "------------------------");
			log.info("VerificationLine - product uuid  : "+ vl.getRegisteredUUID());
			// The verified date and the verified flag are logged only when a verification date
			// exists.
			if (vl.getVerifiedDate()!=null) {
				Date verifiedDate = new Date(vl.getVerifiedDate());
				log.info("VerificationLine - Verified Date : " + verifiedDate);
				log.info("VerificationLine - IsVerified : " + vl.isVerified());
			}		
			
			log.info("VerificationLine - Any reason for Failure : "+ vl.getReason());
		}
		
		try {			
			log.info("installInfo.getLastUsedDate() .... " + installInfo.getLastUsedDate());
			// A null last-used Long fails on unboxing here, and that NullPointerException is
			// caught and logged below.
			Date lastUsedDate = new Date(installInfo.getLastUsedDate());
			log.info("Last Used Date .... " +lastUsedDate);
		} 
		catch (NullPointerException npe) {
			log.error("Last Used Date is null");
		}
		}

	

	/**
	 * Uses the same steps as getTodayInUTC and returns the same kind of value, including null when
	 * parsing fails.
	 */
	public static Date getTodayInUTC1() {
		 Date utcDate = null;
         final SimpleDateFormat dateFormatUtc = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
         dateFormatUtc.setTimeZone(TimeZone.getTimeZone("UTC"));

         final SimpleDateFormat dateFormatLocal = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
	     try {
				utcDate = dateFormatLocal.parse(dateFormatUtc.format(new Date()));
				System.out.println("U T C Date ....   "+utcDate);
			} catch (ParseException e) {
			
				e.printStackTrace();
			}
				return utcDate;
		     
	}
}
