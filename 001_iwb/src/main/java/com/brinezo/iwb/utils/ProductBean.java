/*
 * Mutable holder for one product download. It carries the source URL and remote path, the local
 * path and target file, the file size, the product and auth identifiers, the chosen option, the
 * progress percentage and a cancel flag. Only the progress setter checks its input.
 */
package com.brinezo.iwb.utils;

import java.io.File;
import java.net.URL;

public class ProductBean {
	

	
	private URL url;
	
	private String remotePath;
	private String localPath;
	
	
	private File productFile;
	/**
	 * Percentage from 0 to 100, starting at 0 before any update.
	 */
	private int downloadProgress = 0;
	private String productCode;
	private long fileSize;
	private String authUIID;
	/**
	 * The cancel flag is only stored here. Whatever runs the download has to read it to stop.
	 */
	private boolean isDownloadCancelled;

	private String productPath;
	private String selectedOption;
	public int getDownloadProgress() {
		return downloadProgress;
	}
	public void setDownloadProgress(int downloadProgress) {
		// Values outside 0 to 100 are rejected and the field keeps its old value. 100 is accepted,
		// while 101 or -1 throws IllegalArgumentException.
		if(downloadProgress >= 0 && downloadProgress <= 100){
			this.downloadProgress = downloadProgress;
		}else{
			throw new IllegalArgumentException("Download progress cannot be less than zero or more than 100.");
		}
	}
	public String getProductCode() {
		return productCode;
	}
	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}
	public String getRemotePath() {
		return remotePath;
	}
	public void setRemotePath(String remotePath) {
		this.remotePath = remotePath;
	}
	public String getProductPath() {
		return productPath;
	}
	public void setProductPath(String productPath) {
		this.productPath = productPath;
	}
	public String getSelectedOption() {
		return selectedOption;
	}
	public void setSelectedOption(String selectedOption) {
		this.selectedOption = selectedOption;
	}

	

	public long getFileSize() {
		return fileSize;
	}
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
	
	
	public File getProductFile() {
		return productFile;
	}
	public void setProductFile(File productFile) {
		this.productFile = productFile;
	}
	public URL getUrl() {
		return url;
	}
	public void setUrl(URL url) {
		this.url = url;
	}
	public String getLocalPath() {
		return localPath;
	}
	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}
	public void setAuthUIID(String authUUID)
	{
		this.authUIID = authUUID; 
	}
	public String getAuthUIID()
	{
		return	this.authUIID;
	}
	
	
	public boolean isDownloadCancelled() {
		return isDownloadCancelled;
	}
	public void setDownloadCancelled(boolean isDownloadCancelled) {
		this.isDownloadCancelled = isDownloadCancelled;
	}
	
	
}
