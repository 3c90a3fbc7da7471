package com.brinezo.iwb.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * InstallationInformation Class: 
 * ObjectModel to hold information about the user\'s School, products and users.
 * 
 */
public class InstallationInformation implements Serializable {

	private static final long serialVersionUID = -2217408673029255939L;
	private static final Logger LOGGER = Logger.getLogger(InstallationInformation.class);

	/**
	 * Created on the first getInstance call; the constructor is private, so getInstance is the
	 * only way to obtain one.
	 */
	private static InstallationInformation singleton = null;
	
	/**
	 * This map is not set in the constructor and stays null until setEnrolledProductCode is
	 * called.
	 */
	private Map<String, String>  enrolledProductCode = null;
	/**
	 * This int field is separate from lastUsedDate, and neither setter touches the other field.
	 */
	private int lastUesdDate;
	private School school = null;
	private ProductNode productNode = null;
	private Map<String, Product> products = null;	

	private Set<String> installedProducts = null;

	private Set<String> enrolledProducts = null;
	private Set<String> selectedProducts = null;
	private Set<String> registeredProducts = null;
	
	private List<SlzUser> slzUsers = null;
	private List<VerificationLine> verificationLines = null;
	private String lastAction = null;
	/**
	 * Epoch milliseconds, null until set.
	 */
	private Long lastUsedDate;
	private boolean isContinue;
	
	public boolean isContinue() {
		return isContinue;
	}

	public void setContinue(boolean isContinue) {
		this.isContinue = isContinue;
	}

	public int getLastUesdDate() {
		return lastUesdDate;
	}

	public void setLastUesdDate(int lastUesdDate) {
		this.lastUesdDate = lastUesdDate;
	}
	
	public Long getLastUsedDate() {
		LOGGER.info(" // Get Last Used Date" + (lastUsedDate == null ? null : new Date(lastUsedDate)));
		return lastUsedDate;
	}

	public void setLastUsedDate(Long LUD) {
		this.lastUsedDate = LUD;
		LOGGER.info(" :::: Set Last Used Date" + new Date(lastUsedDate) + " ::::: "+ new Date(LUD));

	}

	/**
	 * All collections start empty. The product sets are TreeSets, so they iterate in natural
	 * String order. lastAction starts as "newInstall".
	 */
	private InstallationInformation() {
		school = new School();
		productNode = new ProductNode();
		products = new HashMap<String, Product>();
		installedProducts = new TreeSet<String>();
		

		enrolledProducts = new TreeSet<String>();
		selectedProducts = new TreeSet<String>();
		registeredProducts = new TreeSet<String>();
		
		slzUsers = new ArrayList<SlzUser>();
		verificationLines = new ArrayList<VerificationLine>(); 
		lastAction ="newInstall";
	}
	
	/**
	 * Returns the singleton instance of InstallationInformation
	 */
	public static InstallationInformation getInstance() {
		if(singleton == null) {
			singleton = new InstallationInformation();
		}
		return singleton;
	}
	
	/**
	 * @return the school
	 */
	public School getSchool() {
		return school;
	}
	/**
	 * @param school the school to set
	 */
	public void setSchool(School school) {
		this.school = school;
		LOGGER.info("school saved");
	}
	/**
	 * @return the productNode
	 */
	public ProductNode getProductNode() {
		return productNode;
	}
	/**
	 * @param productNode the productNode to set
	 */
	public void setProductNode(ProductNode productNode) {
		this.productNode = productNode;
		LOGGER.info("Product Node saved");
	}
	
	/**
	 * @return the products
	 */
	public Map<String, Product> getProducts() {
		// Returns the live map that saveProduct writes into. All setters store the given reference
		// as is.
		return products;
	}
	/**
	 * @param products the products to set
	 */
	public void setProducts(Map<String, Product> products) {
		this.products = products;
	}
	
	/**
	 * @return the installedProducts
	 */
	public Set<String> getInstalledProducts() {
		return installedProducts;
	}
	/**
	 * @param installedProducts the installedProducts to set
	 */
	public void setInstalledProducts(Set<String> installedProducts) {
		this.installedProducts = installedProducts;
	}
	
	/**
	 * @return the enrolledProducts
	 */
	public Set<String> getEnrolledProducts() {
		return enrolledProducts;
	}
	/**
	 * @param enrolledProducts the enrolledProducts to set
	 */
	public void setEnrolledProducts(Set<String> enrolledProducts) {
		this.enrolledProducts = enrolledProducts;
	}
	
	/**
	 * @return the selectedProducts
	 */
	public Set<String> getSelectedProducts() {
		return selectedProducts;
	}
	/**
	 * @param selectedProducts the selectedProducts to set
	 */
	public void setSelectedProducts(Set<String> selectedProducts) {
		this.selectedProducts = selectedProducts;
	}
	
	/**
	 * @return the registeredProducts
	 */
	public Set<String> getRegisteredProducts() {
		return registeredProducts;
	}
	/**
	 * @param registeredProducts the registeredProducts to set
	 */
	public void setRegisteredProducts(Set<String> registeredProducts) {
		this.registeredProducts = registeredProducts;
	}
	
	
	
	/**
	 * @return the slzUsers
	 */
	public List<SlzUser> getSlzUsers() {
		return slzUsers;
	}
	/**
	 * @param slzUsers the slzUsers to set
	 */
	public void setSlzUsers(List<SlzUser> slzUsers) {
		this.slzUsers = slzUsers;
	}
	/**
	 * @return the verificationLines
	 */
	public List<VerificationLine> getVerificationLines() {
		return verificationLines;
	}
	/**
	 * @param verificationLines the verificationLines to set
	 */
	public void setVerificationLines(List<VerificationLine> verificationLines) {
		this.verificationLines = verificationLines;
	}
	
	
	/**
	 * @return the lastAction
	 */

	public String getLastAction() {
		return lastAction;
	}
	/**
	 * @param lastAction the lastAction to set
	 */
	public void setLastAction(String lastAction) {
		this.lastAction = lastAction;
	}
	/**
	 * Returns the product matching product code from the list
	 * @param productCode - Product Code to get product object for
	 * @return Corresponding product object
	 */
	public Product getProductByCode(String productCode) {
		// Returns null when no product has this code.
		return getProducts().get(productCode);
	}
	/**
	 * Save product to the list
	 * @param product - Product to save
	 */
	public void saveProduct(Product product){
		
		String productCode = product.getProductCode();
		// The map is keyed by product code, so saving a product replaces any earlier one with the
		// same code.
		getProducts().put(productCode, product);
	}
	
	
	/**
	 * Returns the User for corresponding username, or a new User if none matches
	 * @param username
	 */
	public SlzUser getSlzUserByName(String username) {
		// Does a linear scan where the first match wins, and every stored user needs a non-null
		// userName. When nothing matches, a new SlzUser is returned without being added;
		// saveSlzUser must be called to keep it.
		SlzUser slzUser = null;
		List<SlzUser> users = this.getSlzUsers();
		Iterator<SlzUser> iterator = users.iterator();

		while(iterator.hasNext()) {
			SlzUser user = iterator.next();
			if(user.getUserName().equals(username)) {
				LOGGER.info("SlzUser getSlzUserByUUID......."+ username);
				return user;
			}
		}
		if(slzUser == null) {
			slzUser = new SlzUser();
			LOGGER.info("New SlzUser created .... ");
		}
		return slzUser;
	}
	
	/**
	 * Returns the User for corresponding authUUID, or a new User if none matches
	 * @param authUUID
	 */
	public SlzUser getSlzUserByUUID(String authUUID) {
		// Same lookup as getSlzUserByName, keyed by authUUID, which must be non-null on every
		// stored user.
		SlzUser slzUser = null;
		List<SlzUser> users = this.getSlzUsers();
		Iterator<SlzUser> iterator = users.iterator();

		while(iterator.hasNext()) {
			SlzUser user = iterator.next();
			if(user.getAuthUUID().equals(authUUID)) {
				LOGGER.info("SlzUser getSlzUserByUUID......."+ authUUID);
				return user;
			}
		}
		if(slzUser == null) {
			slzUser = new SlzUser();
			LOGGER.info("New SlzUser created .... ");
		}
		return slzUser;
	}

	
	
	/**
	 * Save User to the list
	 */
	public void saveSlzUser(SlzUser slzUser) {
		
		List<SlzUser> users = this.getSlzUsers();
		// Membership follows SlzUser.equals. An equal entry that is already present stays in the
		// list and is not replaced.
		if(!(users.contains(slzUser))) {
			users.add(slzUser);
			LOGGER.info("New User "+slzUser.getFirstName()+" "+slzUser.getLastName()+ " added");
		} else {
			LOGGER.info("Existing User "+slzUser.getFirstName()+" "+slzUser.getLastName()+ " updated");
		}
		
		
	}
	
	/**
	 * Save verification lines to the list
	 */
	public void saveVerificationLines(VerificationLine vl) {
		List<VerificationLine> lines = this.getVerificationLines();
		// No duplicate check is made, and lines keep insertion order.
		lines.add(vl);
	}
	
	/**
	 * @return the enrolledProductCode
	 */
	public Map<String, String> getEnrolledProductCode() {
		return enrolledProductCode;
	}

	/**
	 * @param enrolledProductCode the enrolledProductCode to set
	 */
	public void setEnrolledProductCode(Map<String, String> enrolledProductCode) {
		this.enrolledProductCode = enrolledProductCode;
	}
	
	
}
