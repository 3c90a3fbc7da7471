package com.brinezo.iwb.service;

import com.brinezo.iwb.utils.ProductBean;
import com.brinezo.iwb.utils.PropertyFiles;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ManagedProperty;
import javax.faces.bean.RequestScoped;

import org.apache.log4j.Logger;

@ManagedBean(name = "IwbDownloadService")
@RequestScoped
public class ProductDownloadService {

	private final static Logger LOGGER = Logger.getLogger(ProductDownloadService.class);

	public static final String USER_HOME = System.getProperty("user.home");// user home directory

	private String downFldr = PropertyFiles.getProperty("product.download.folder"); // downloads location directory for
																					// product
	// base URL for remote product downloads
	private String dwnUrl = PropertyFiles.getProperty("product.download.url");

	private static final String CLASSPATH_FILE = "/META-INF/uninstaller.properties";

	private static final Set<ProductBean> downloadSet = ConcurrentHashMap.newKeySet();

	private String siwbAuthUUID;

	private static Map<String, Map<String, Integer>> progressData = new ConcurrentHashMap<String, Map<String, Integer>>();

	private static final String PROGRESS = "progress";
	private static final String STATUS_CODE = "statusCode";
	private static final String LOCAL = "local";
	private static final String NO_PRODUCT = "noProduct";

	@ManagedProperty("#{AuthenticationService}")
	private AuthenticationService authenticationService;

	/**
	 * Sets the authentication service.
	 *
	 * @param authenticationService
	 *            the authenticationService to set
	 */
	public void setAuthenticationService(AuthenticationService authenticationService) {
		this.authenticationService = authenticationService;
		if (this.authenticationService.getSiwbAuthUUID() != null) {
			siwbAuthUUID = this.authenticationService.getSiwbAuthUUID();
		}
	}

	/**
	 * Sets the progress.
	 *
	 * @param prdCd
	 *            the prd cd
	 * @param percentage
	 *            the percentage
	 */
	public static void setProgress(String prdCd, Map<String, Integer> percentage) {

		if (prdCd != null) {
			progressData.put(prdCd, percentage);
		}
	}

	/**
	 * Cancel progress.
	 *
	 * @param prdCd
	 *            the prd cd
	 */
	public static void cancelProgress(String prdCd) {
		if (prdCd != null) {
			progressData.remove(prdCd);
			LOGGER.info("Progressdata removed for " + prdCd);
		}
	}

	
	/**
	 * Get Progress Data
	 */
	public Map<String, Map<String, Integer>> getProgress() {
		return progressData;
	}

	/**
	 * Starts downloading of product to the user downloads folder home/downloads
	 *
	 * @param productCode
	 *            the product code
	 * @param browsePath
	 *            the browse path
	 * @param selectedOption
	 *            the selected option
	 * @return the string
	 */
	public String startDownload(String productCode, String browsePath, String selectedOption) {

		LOGGER.info("Starting product download....");
		ProductBean prdct = new ProductBean();
		prdct.setProductCode(productCode);
		URL url = null;
		HttpURLConnection conn = null;
		String localPath = USER_HOME + downFldr + productCode;
		// The file that you want to download' path including its name
		String remotePath;
		File file;
		Map<String, Integer> map = new HashMap<String, Integer>();
		long fileSize = 0;
		String productPath;
		try {
			if (LOCAL.equalsIgnoreCase(selectedOption)) {
				if (browsePath == null || browsePath.isEmpty()) {
					
					LOGGER.info("Browse path is empty, Please select path.");
					setProgressStatus(productCode, 0, 777, map);
					return "emptyPath";
				} else {
					// Product is copied from a local directory into the
					// downloads directory of the current user
					productPath = browsePath + File.separator + productCode + ".zip";
					LOGGER.info("selected option is local and product path:" + productPath);
					// The file that you want to check exist or not in the
					// customer local directory
					file = new File(productPath);

					if (file.exists()) {
						prdct.setFileSize(file.length());
						prdct.setProductPath(productPath);
						prdct.setLocalPath(localPath);
						
					} else {
						setProgressStatus(productCode, 0, 111, map);
						return NO_PRODUCT;
					}
				}
			} else {

				remotePath = dwnUrl + productCode + ".zip?no-redirect=1";
				LOGGER.info("selected option is remote and product path:" + remotePath);
				
				// Getting the remote file size from the download site
				url = new URL(remotePath);
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("HEAD"); // Just to check file size .. not
												// to get Actual file
				conn.getInputStream();
				fileSize = conn.getContentLength();
				prdct.setFileSize(fileSize);
				prdct.setLocalPath(localPath);
				prdct.setRemotePath(remotePath);
				prdct.setUrl(url);
			}
		} catch (FileNotFoundException fi) {
			LOGGER.error(fi);
			setProgressStatus(productCode, 0, 111, map);
			return NO_PRODUCT;

		} catch (IOException e) {
			LOGGER.error(e);
			setProgressStatus(productCode, 0, 333, map);
			return "error";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			doProgressDataClean(productCode);
		}

		// put all required details in a bean...
		prdct.setSelectedOption(selectedOption);
		File productFile = new File(USER_HOME + PropertyFiles.getProperty("product.download.folder"));
		prdct.setProductFile(productFile);
		prdct.setAuthUIID(siwbAuthUUID);
		ProductDownloader downloader = new ProductDownloader();
		downloader.setPrdct(prdct);
		LOGGER.info("Download Thread is about to start...");
		Thread downloadThread = new Thread(downloader, productCode);
		downloadSet.add(prdct);
		downloadThread.start();

		LOGGER.info("Size of the Downloadable content from internet for " + productCode + " is ----->"
				+ prdct.getFileSize());

		return "success";

	}

	/**
	 * Removes entries from the progressData map after a small timeperiod.
	 * @param productCode
	 */
	private void doProgressDataClean(String productCode) {

		try {

			Thread.sleep(3000);
			removeData(productCode);
		} catch (InterruptedException i) {
			LOGGER.info("do nothing with this exception." + i);
		}

	}

	/**
	 * Method to cancel the download of the product. Marks boolean in the Bean
	 * as true.
	 *
	 * @param productCode
	 *            the product code
	 */

	public void cancelDownload(String productCode) {
		try {
			Iterator<ProductBean> iterator = downloadSet.iterator();
			while (iterator.hasNext()) {
				ProductBean bean = iterator.next();
				LOGGER.info("The download product  going to cancel is...:" + bean.getProductCode());
				if (bean.getProductCode().equalsIgnoreCase(productCode)) {
					progressData.remove(productCode);
					LOGGER.info("Product removed from map is :" + productCode);
					bean.setDownloadCancelled(true);
					iterator.remove();

				}
			}
			LOGGER.info("Product Uninstallation directory .. " + downloadContent() + File.separator + productCode);

		} catch (Exception e) {
			LOGGER.error("Cleanup failed..", e);
		}
	}

	/**
	 * Gets Download contents.
	 *
	 * @return a downloads contents
	 */

	public String downloadContent() {

		String dataContents = null;
		if (USER_HOME != null) {
			String file = null;
			try {
				file = fileHandler().getProperty("app.datafolder.path") + "\\downloads";
				StringBuilder installationKey = new StringBuilder();
				installationKey.append(USER_HOME);
				installationKey.append(file);
				dataContents = installationKey.toString();
			} catch (IOException e) {
				LOGGER.error("IOException at downloadContent() ", e);
			}
		}
		return dataContents;
	}

	/**
	 * File handler.
	 *
	 * @return the properties
	 */

	public static Properties fileHandler() throws IOException {
		Properties properties = null;
		InputStream is = null;
		try {
			properties = new Properties();
			is = ProductDownloadService.class.getResourceAsStream(CLASSPATH_FILE);
			properties.load(is);
		} catch (FileNotFoundException e) {
			LOGGER.error("FileNotFoundException at fileHandler() ", e);

		} finally {
			if (is != null) {
				is.close();
			}
		}
		return properties;
	}

	/**
	 * Sets the progress status.
	 *
	 * @param productCode
	 *            the product code
	 * @param progress
	 *            the progress
	 * @param status
	 *            the status
	 * @param map
	 *            the map
	 */

	private void setProgressStatus(String productCode, int progress, int status, Map<String, Integer> map) {
		map.put(PROGRESS, progress);
		map.put(STATUS_CODE, status);
		setProgress(productCode, map);
	}

	/**
	 * Removes the data.
	 *
	 * @param productCode
	 *            the product code
	 */

	public static void removeData(String productCode) {
		if (productCode != null && progressData.containsKey(productCode)) {
			progressData.remove(productCode);

		}
	}

}
