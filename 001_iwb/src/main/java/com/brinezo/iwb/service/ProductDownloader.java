/*
 * Downloads one product archive, either by copying a local file or by streaming it over HTTP, into
 * a downloads folder, then registers it, extracts it and records it as installed. run drives the
 * whole flow: the copy loop, then registration, decryption, collecting toc.json files and the
 * database update. Progress and status codes go through setProgress to ProductDownloadService
 * after each step. The static installInfo is shared by all instances and is written back through
 * DataFileUtils at each change. Failures at any stage lead to cleanup, which deletes the
 * downloaded file and the extracted folder.
 */
package com.brinezo.iwb.service;

import com.brinezo.iwb.data.InstallationInformation;
import com.brinezo.iwb.data.ProductNode;
import com.brinezo.iwb.utils.DataFileUtils;
import com.brinezo.iwb.utils.ProductBean;
import com.brinezo.iwb.utils.PropertyFiles;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import org.apache.log4j.Logger;

/**
 * An implementation of the downloader for a product.
 * Downloads a particular product from the server or a local copy,
 * registers it, then decrypts and extracts it.
 */
public class ProductDownloader implements Runnable{

	/**
	 * The logger object for the class
	 */
	private static final Logger LOGGER = Logger.getLogger(ProductDownloader.class);

	/**
	 * The bean carrying the data to download
	 */
	private ProductBean prdct;

	/**
	 * The stream to read the file
	 */
	private InputStream inputStream;


	/**
	 * The stream to write the file
	 */
	private OutputStream outputStream;

	/**
	 * Holds this run's product code from the start of run. Cancellation, failed registration or a
	 * parse failure removes it, and run registers the product only if it is still present after
	 * the copy loop.
	 */
	private Set<String> regdProdts = new HashSet<String>();
	private static final String USER_HOME = System.getProperty("user.home");
	private static final String CLASSPATH_FILE = "/META-INF/uninstaller.properties";
	private Set<String>productList = new HashSet<String>();
	private boolean checkReg;
	/**
	 * Static, so it collects codes from every instance: updateDataBase adds each product whose
	 * database update finished.
	 */
	public static final Set<String> installedProductToVerify = new HashSet<String>();
    /**
     * Loaded once at class load and reassigned in doDecryption and updateDataBase, so every
     * downloader reads and writes the same object.
     */
    private static InstallationInformation installInfo = DataFileUtils.getInstallationInformation();
    /**
     * Keys are absolute toc.json paths and each value is this product's code. It is filled by
     * productJsonLocation and passed whole to DataService.
     */
    private Map<String, String>productsJsonMap = new HashMap<String, String>();
	/**
	 * Applied by extractEncryptedZip, and only when the archive reports itself as encrypted.
	 */
	private static final String PRODUTS_DECRYPTION_KEY = "PRODUCT_ZIP_PASSWORD_PLACEHOLDER"; 

	private static final String PROGRESS = "progress";
	private static final String STATUS_CODE = "statusCode";
	private static final String LOCAL = "local";
	/**
	 * Lower-cased once at class load, so isWindows can do a plain case-sensitive search.
	 */
	private static String OS = System.getProperty("os.name").toLowerCase();

	/**
	* Down stream the file from the server
	* Two modes of streaming could be possible
	* Remote and local. If remote then the filepath
	* is downloaded from the server else the local copy
	* is used for the mechanism
	**/
	@Override
	public void run(){
		Long startTime = System.currentTimeMillis();
		LOGGER.info("Inside run() ");
		// A single map is reused for every progress report in this run; each setProgress
		// overwrites both keys before passing it on.
		Map<String, Integer> map = new HashMap<String, Integer>();
		try{
			// Added first so that the check after the loop passes unless cancellation removes the
			// code.
			regdProdts.add(prdct.getProductCode());
			createdDir();
			// Used only as the percentage divisor; when it is not positive the percentage stays 0
			// for the whole copy.
			int size = (int)prdct.getFileSize();
			// The comparison ignores case; any option other than local, including null, takes the
			// HTTP branch.
			if (LOCAL.equalsIgnoreCase(prdct.getSelectedOption())) {
				inputStream = new BufferedInputStream(
						new FileInputStream(prdct.getProductPath()));
			} else {
				URL url = new URL(prdct.getUrl().toString());
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				// A connect or read stall longer than 30 seconds raises an IOException, which the
				// IOException handler below turns into status 333.
				connection.setConnectTimeout(30000);
				connection.setReadTimeout(30000);
				inputStream = new BufferedInputStream(connection.getInputStream());
			}
			outputStream = new FileOutputStream(prdct.getLocalPath());
			byte data[] = new byte[1024];
			double sumCount = 0;
			int count;
			int percentage = 0;
			int sCode = 200;
			// Reads at most 1024 bytes per pass until end of stream; count may be smaller than the
			// buffer, so only count bytes are written.
			while ((count = inputStream.read(data, 0, 1024)) != -1) {
				// The cancel flag is checked once per chunk, so a cancel takes effect at the next
				// chunk boundary.
				if(prdct.isDownloadCancelled()==false){
					// Progress is reported before the chunk is written, so it lags one chunk. For
					// a 2048-byte file the first pass reports 0 and then computes 50, and the
					// second reports 50 and then computes 100, which is never sent from here.
					// updateDataBase later sends 100 with status 200.
					setProgress(percentage, sCode, map);
					outputStream.write(data, 0, count);
					sumCount += count;
					if (size > 0) {
						percentage = (int) ((sumCount / size) * 100);
					}
				}else{
				  // On cancel, the partial file is deleted and the code is removed so registration
				  // is skipped. The flag is reset so the bean can start again, and the service is
				  // told.
				  inputStream.close();
				  outputStream.close();
				  productCleanup(prdct.getProductCode());
				  regdProdts.remove(prdct.getProductCode());
				  prdct.setDownloadCancelled(false);
				  ProductDownloadService.cancelProgress(prdct.getProductCode());
				  break;
				}
			}
			// True only when the loop reached end of stream without a cancel.
			if(regdProdts.contains(prdct.getProductCode())){
				LOGGER.info("Download of book completed:-"+prdct.getProductCode());
				Long endTime = System.currentTimeMillis();
				LOGGER.info("Time taken to download "+prdct.getProductCode()+" is "+(endTime-startTime)/1000+" secs");
				// The downloaded file is complete, so its streams and connection are released
				// before it is registered and extracted.
				closeResources();
				registration(map);
				LOGGER.info("Checkreg status is :"+checkReg);
			}
		}catch(IOException ie){
			// I/O failures during copy or connect delete the partial file and report progress 0
			// with status 333.
			LOGGER.error("Download Of product"+ prdct.getProductCode()+"\tfailed:...", ie);
			closeResources();
			productCleanup(prdct.getProductCode());
			setProgress(0, 333, map);
		}
		catch(Exception e){
			LOGGER.error("Download Of product:-"+prdct.getProductCode()+" failed..", e);
			// Any other failure goes through cleanResources, which reports status 222 and also
			// removes the extracted folder.
			cleanResources(map);
		}finally{
			// Runs on success, cancel and failure alike, so the progress entry is always scheduled
			// for removal.
			doProgressDataCleanup(prdct.getProductCode());
		}
	}

	private void doProgressDataCleanup(String productCode){
		try {
			// The entry stays readable for about three seconds after the run ends. If the sleep is
			// interrupted, removeData is never reached and the entry remains.
			Thread.sleep(3000);
			ProductDownloadService.removeData(prdct.getProductCode());
		} catch (InterruptedException i) {
			LOGGER.info("do nothing with this exception." + i);	}
	}
	/**
    *return the  progress of the product download updates to the UI.
    **/
	private void setProgress(int progress, int status, Map<String, Integer> map) {
		map.put(PROGRESS, progress);
		map.put(STATUS_CODE, status);
		ProductDownloadService.setProgress(prdct.getProductCode(), map);
	}
	/**
     *Closing of Streams after Completion and setting the status of the download.
     **/
	private void cleanResources(Map<String, Integer> map) {
		// Status 222 is reported before closing, so it is sent even if closing fails.
		setProgress(0, 222, map);
		try {
			inputStream.close();
			outputStream.close();
			LOGGER.info("Closed file streams...");
		} catch (IOException e) {
			LOGGER.error("Closing of streams failed..", e);
		}finally{
			// In finally so the code is removed and both the downloaded file and the extracted
			// folder are deleted even when closing throws.
			regdProdts.remove(prdct.getProductCode());
			productCleanup(prdct.getProductCode());
			cleanupExtractedProduct(prdct.getProductCode());
		}
	}

	private void createdDir(){
		if(!prdct.getProductFile().exists()){
			LOGGER.info("Creating directory...");
			// mkdir creates only the last path level; the result is logged and the copy proceeds
			// either way.
			boolean result = prdct.getProductFile().mkdir();
			LOGGER.info("Product Download folder has been created: "+result);
		}
	}

	private void registration(Map<String, Integer> map){
		try{
			// Progress 99 with status 101 marks the switch from copying to registration.
			setProgress(99, 101, map);
			checkReg= doRegistration(prdct, map);
			if(checkReg == true){
				LOGGER.info("decrypting the file after downloaded and register."+prdct.getProductCode());
				// Decryption returns null when no installation information could be read, which
				// leaves productsJsonMap empty and leads to the cleanup branch below.
				String location = doDecryption(prdct.getProductCode());
				if(location != null){
					productJsonLocation(prdct.getProductCode(),location);
				}
				if(productsJsonMap != null && productsJsonMap.size() > 0){
					updateDataBase(map);
				}else{
					LOGGER.error("could not find the required toc file, Please contact Customer Support." + prdct.getProductCode());
					cleanup(prdct.getProductCode());
					setProgress(0, 222, map);
				}
			}else{
				// The failure status was already sent by checkResponse, so only files are cleaned
				// here.
				LOGGER.error("registration is not successfull for the product."+prdct.getProductCode());
			cleanup(prdct.getProductCode());
			}
		}catch(ZipException zip){
			LOGGER.error(zip);
			cleanResources(map);
		}catch(IOException ie){
			LOGGER.error(ie);
			cleanup(prdct.getProductCode());
			setProgress(0, 333, map);
		}
		catch(Exception e){
			LOGGER.error(e);
			cleanup(prdct.getProductCode());
			setProgress(0, 222, map);
		}
	}

	/**
	 * close the resources
	 */
	private void closeResources() {
		try
		{
			// The null checks let this run before the streams are opened. Closing an already
			// closed BufferedInputStream or FileOutputStream has no effect, so it can follow the
			// close done in run.
			if(inputStream != null){
				inputStream.close();
			}
			if(outputStream != null){
				outputStream.close();
			}
			LOGGER.info("Closed file streams...");
		} catch(IOException e) { LOGGER.error("Closing of streams failed..", e); }
	}

	/**
	 * clean up if the product download is failed or cancelled.
	 */
	private void cleanup(String productCode) {
		// Closes the streams first, then deletes the downloaded archive, then the extracted folder
		// and its data-file entries.
		closeResources();
		productCleanup(productCode);
		cleanupExtractedProduct(productCode);
	}

	/**
	 * updating all the data base 
	 * @throws IOException 
	 */
	private void updateDataBase(Map<String, Integer> map) throws IOException{
		LOGGER.info("updating the DB for product code........"+prdct.getProductCode());
		// If this throws, the data file is not updated and 100 is never reported; registration's
		// IOException handler then cleans up and reports 333.
		DataService.updateDbWithBooks(prdct.getProductCode(),productsJsonMap);
		productList.add(prdct.getProductCode());
		LOGGER.info("updating the DB for  "+prdct.getProductCode()+" completed.");
		LOGGER.info("============================");
		installedProductToVerify.add(prdct.getProductCode());
		// Re-read from disk so the additions go onto the current stored state rather than the copy
		// loaded during decryption.
		installInfo = DataFileUtils.getInstallationInformation();
		installInfo.getRegisteredProducts().add(prdct.getProductCode());
		installInfo.getInstalledProducts().add(prdct.getProductCode());
		LOGGER.info("Adding the Registered product to data file .. "+prdct.getProductCode());
		DataFileUtils.writeToFile(installInfo);
	    setProgress(100, 200, map);
	    LOGGER.info("registered product is updated in the DATA file.COMPLETED!");
	}

	/**
	 * delete the extracted product directory
	 * @param productCode the product whose extracted content is removed
	 */
	private void cleanupExtractedProduct(String productCode){
		// The folder is installPath, then the OS-specific content property, then a separator and
		// the code, which is the same base doDecryption extracts into.
		ProductNode productNode = installInfo.getProductNode();
		String installPath = productNode.getInstallPath();
		if(installPath != null){
			LOGGER.info("extracted book is going to delete-: "+productCode);
			String bookPath;
			if(isWindows()){
				bookPath = installPath+PropertyFiles.getProperty("app.server.epubcontent.path.win") + File.separator + productCode;
			}else{
				bookPath = installPath+PropertyFiles.getProperty("app.server.epubcontent.path.mac") + File.separator + productCode;
			}

			File file = new File(bookPath);
			// Only when the folder exists are the code removed from the installed and registered
			// sets and the data file rewritten.
			if(file.exists()){
				boolean deleted = deleteDirectory(file);
				LOGGER.info("extracted file is deleted-: "+deleted);
				installInfo.getInstalledProducts().remove(prdct.getProductCode());
				installInfo.getRegisteredProducts().remove(prdct.getProductCode());
				DataFileUtils.writeToFile(installInfo);
			}
		}
	}

	/**
	 * delete one and more nested sub folders.
	 * @param dir the file or directory to delete
	 * @return true if everything was deleted
	 */
	private boolean deleteDirectory(File dir){
		// Deletes depth first and stops at the first child that fails, returning false and leaving
		// the rest. A null from listFiles skips the children, so delete on a non-empty directory
		// then returns false.
		if (dir.isDirectory()) {
			File[] children = dir.listFiles();
			if(children != null){
				for (int i = 0; i < children.length; i++) {
					boolean success = deleteDirectory(children[i]);
					if (!success) {
						return false;
					}
				}
			}
		}
		return dir.delete();
	}

	/**
	 * Collects the toc.json files found under the extracted product folders.
	 * @throws IOException
	 */
	private void productJsonLocation(String productCode, String location) throws IOException {
		LOGGER.debug("Finding the required TOC file for the product"+productCode);
		// Expects location/productCode/<folder>/Assets/toc.json. For example,
		// /content/P1/Book1/Assets/toc.json is added for code P1, while plain files and hidden
		// folders are skipped.
		File file = new File(location+File.separator+productCode);
		File[] files = file.listFiles();
		if(files != null && files.length > 0){
			for(File f:files){
				if(f.isDirectory() && !f.isHidden()){
					String folderName = f.getName();
					String filePath = file.getAbsolutePath()+File.separator+folderName+File.separator+"Assets"+File.separator+"toc.json";
					File tocPath = new File(filePath);
					if(tocPath.exists()){
						// Keyed by path, so each subfolder that has a toc.json adds one entry, all
						// mapped to the same code.
						productsJsonMap.put(filePath, productCode);
					}else{
						LOGGER.error("required TOC not found for the product:" + productCode);
					}
				}
			}
		}else{
			LOGGER.error("system unable to find the required folder, Please contact Customer Support:-"+file.getAbsolutePath());
		} 
	}

	private String doDecryption(String productCod)throws ZipException{		
		// Reloaded from disk; when this returns null, no extraction happens and null is returned.
		installInfo = DataFileUtils.getInstallationInformation();
		String location = null;
		if(installInfo != null){
			Set<String> installedProducts = installInfo.getInstalledProducts();
			Set<String> enrolledProducts = installInfo.getEnrolledProducts();
			Set<String> registeredProducts = installInfo.getRegisteredProducts();
			LOGGER.info("No of products enrolled .... "+enrolledProducts.size());
			LOGGER.info("No of registered Products .... "+registeredProducts.size());
			LOGGER.info("Installed Products ---- "+installedProducts.size());
			ProductNode productNode = installInfo.getProductNode();
			String installPath = productNode.getInstallPath();	
			// The parts are joined without a separator, so the downloads-folder property must
			// supply the separators around it.
			String encProductName = System.getProperty("user.home")+PropertyFiles.getProperty("app.downloads.folder")+productCod;
			String decProductPath;
			if(isWindows()){
				decProductPath = installPath+PropertyFiles.getProperty("app.server.epubcontent.path.win");
			}else{
				decProductPath = installPath+PropertyFiles.getProperty("app.server.epubcontent.path.mac");
			}
			LOGGER.info("encProduct File: "+encProductName);
			LOGGER.info("decProduct File: "+decProductPath);
			LOGGER.info("path is constructed");
			location = extractEncryptedZip(encProductName, decProductPath, productCod);
			LOGGER.info("Decrypted File: "+location);
			LOGGER.info("decrypting the file is completed......."+prdct.getProductCode());
			// installedProducts is a Set, so adding the code here and again in updateDataBase
			// leaves one entry.
			installInfo.getInstalledProducts().add(productCod);
			DataFileUtils.writeToFile(installInfo);
		}
		return location;
	}

	private String extractEncryptedZip(String zipFileName,String zipExtractPath,String pCode) throws ZipException{
		ZipFile zipFile = new ZipFile(zipFileName);
		if (zipFile.isEncrypted()) {
			zipFile.setPassword(PRODUTS_DECRYPTION_KEY);
		}
		// Every entry is checked before extractAll, so a rejected archive writes nothing to disk.
		checkEntryPaths(zipFile, zipExtractPath);
		zipFile.extractAll(zipExtractPath);
		return zipExtractPath;
	}

	private void checkEntryPaths(ZipFile zipFile, String zipExtractPath) throws ZipException{
		try{
			// Canonical paths resolve "..", "." and symbolic links before comparing.
			String basePath = new File(zipExtractPath).getCanonicalPath();
			String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			List<?> headers = zipFile.getFileHeaders();
			if(headers != null){
				for(Object header : headers){
					String name = ((FileHeader) header).getFileName();
					String entryPath = new File(basePath, name).getCanonicalPath();
					// With base /app/content, an entry "a/b.txt" resolves to /app/content/a/b.txt
					// and passes, while "../x.txt" resolves to /app/x.txt, lacks the prefix and
					// throws. The equals test admits an entry that names the base itself.
					if(!entryPath.equals(basePath) && !entryPath.startsWith(basePrefix)){
						throw new ZipException("Zip entry is outside of the target folder: " + name);
					}
				}
			}
		}catch(IOException e){
			// Wrapped so that path resolution failures reach registration's ZipException handler.
			throw new ZipException("Unable to resolve zip entry paths: " + e.getMessage());
		}
	}
	
	/**
	 * @param prdct the product to register
	 * @param map the progress data reported to the UI
	 * @return true if the registration succeeded
	 */
	private boolean doRegistration(ProductBean prdct, Map<String, Integer> map) {
		try{
			LOGGER.info("Registration in Progress. Please wait ... ");
			String response = DataService.registerProduct(prdct.getProductCode(), prdct.getAuthUIID());
			// Only the exact reply regSuccess, ignoring case, counts as success; null and every
			// other reply go to checkResponse.
			if(response != null && "regSuccess".equalsIgnoreCase(response)){
				// Also sets the field, which registration reassigns from the return value.
				checkReg=true;
				LOGGER.info("Registration done. Please wait ... "+prdct.getProductCode());
			}else{
				checkResponse(response,  map);
				checkReg=false;
				LOGGER.info("Registration not completed successfully ... "+prdct.getProductCode());
			}
		}catch(ParseException prfe){
			// A parse failure returns false without sending a new status, so the last reported
			// progress stays at 99 with 101.
			checkReg=false;
			regdProdts.remove(prdct.getProductCode());
			LOGGER.error("Registration failed  ", prfe);
		}
		return checkReg;
	}
	
	/**validated the server response
	 * @param response
	 * @param map
	 */
	private void checkResponse(String response, Map<String, Integer> map) {
		// Maps replies to statuses: registrationFailed gives 444, serverError 555, internetError
		// 333 and verificationFailed 666. Any other reply, including null, gives 222. Every branch
		// reports progress 0 and removes the code.
		if("registrationFailed".equalsIgnoreCase(response)){
			map.put(PROGRESS, 0);
			map.put(STATUS_CODE, 444);
			ProductDownloadService.setProgress(prdct.getProductCode(), map);
			regdProdts.remove(prdct.getProductCode());
		}else if("serverError".equalsIgnoreCase(response)){
			map.put(PROGRESS, 0);
			map.put(STATUS_CODE, 555);
			ProductDownloadService.setProgress(prdct.getProductCode(), map);
			regdProdts.remove(prdct.getProductCode());
		}else if("internetError".equalsIgnoreCase(response)){
			map.put(PROGRESS, 0);
			map.put(STATUS_CODE, 333);
			ProductDownloadService.setProgress(prdct.getProductCode(), map);
			regdProdts.remove(prdct.getProductCode());
		}else if("verificationFailed".equalsIgnoreCase(response)){
			map.put(PROGRESS, 0);
			map.put(STATUS_CODE, 666);
			ProductDownloadService.setProgress(prdct.getProductCode(), map);
			regdProdts.remove(prdct.getProductCode());
		}else{
			map.put(PROGRESS, 0);
			map.put(STATUS_CODE, 222);
			ProductDownloadService.setProgress(prdct.getProductCode(), map);
			regdProdts.remove(prdct.getProductCode());
		}
	}
	
	/**
	 * setPrdct must be called before run, since every step reads prdct.
	 */
	public ProductDownloader(){
	}

	public void setPrdct(ProductBean prdct) {
		this.prdct = prdct;
	}

	// getting the size of the downloaded product file on disk.
	public long getFileSize(File file){
		// Returns 0 for a missing file, so a missing file and an empty one give the same result.
		long size=0;
		if(file.exists()){
			size=file.length();
			LOGGER.info("The Downloaded File size in primeiwb folder is "+size);
		}else{
			LOGGER.info("File does not exists in primeiwb folder !");
		}
		return size;
	}

	//product clean up-> in product failed or product download when cancelled.
	public void productCleanup(String productCode){
		LOGGER.info("Product Uninstallation directory .. "+downloadContent()+File.separator+productCode);
		// delete removes a file or an empty directory only; for a non-empty directory it returns
		// false and the result is just logged.
		File downloadedFile = new  File(downloadContent()+File.separator+productCode);
		if(downloadedFile.exists()){
			boolean delete = downloadedFile.delete();
			LOGGER.info(downloadedFile.getAbsolutePath()+" is deleted - "+delete );
		}
	}
	// downloads dir.
	public String downloadContent(){
		String dataContents =null;		
		if(USER_HOME != null){
			String file = null;
			try {
				// The path is user home, then app.datafolder.path, then "/downloads". The result
				// is null when user home is unset or the properties cannot be read.
				file = fileHandler().getProperty("app.datafolder.path")+"/downloads";
				dataContents =USER_HOME+file;
			} catch (IOException e) {
				LOGGER.error("Exception at downloadContent() ", e);
			}
		}
		return dataContents;
	}
	public static Properties fileHandler() throws IOException{
		InputStream inputStream = null;
		Properties properties = null;
		try{
			properties = new Properties();
			// The leading slash makes the lookup start at the classpath root, and the file is read
			// again on every call.
			inputStream = ProductDownloadService.class.getResourceAsStream(CLASSPATH_FILE);
			properties.load(inputStream);
		}catch(FileNotFoundException e){
			LOGGER.error(e);
		}
		finally{
			if(inputStream != null){
				inputStream.close();
			}
		}
		return properties;
	}
	
	/**
	* Checks if the OS running the app is Windows
	* @return true if the OS name contains "win"
	**/
	public static boolean isWindows(){
		// Matches "win" anywhere in the lower-cased name; for example, "windows" returns true.
		return OS.indexOf("win") >= 0;
	}
}
