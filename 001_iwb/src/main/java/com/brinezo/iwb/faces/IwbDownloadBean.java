package com.brinezo.iwb.faces;

import com.brinezo.iwb.service.ProductDownloadService;

import java.io.IOException;
import java.util.Map;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ManagedProperty;
import javax.faces.bean.RequestScoped;

import org.apache.log4j.Logger;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Request scoped, so the selections reset on every request. Download progress and cancellation
 * must live in the service.
 */
@ManagedBean(name = "IwbDownloadBean")
@RequestScoped
public class IwbDownloadBean {

	/** Logger Instance. */
	private static final Logger LOGGER = Logger
			.getLogger(IwbDownloadBean.class);

	/** JSON Mapper Instance. */
	private ObjectMapper mapper = new ObjectMapper();

	/** Selected Product for Download. */
	private String selectedProduct;

	/** Download Type Mode, "Remote" by default. */
	private String selectedOption = "Remote";

	/** Drive Path. */
	private String browsePath;

	/** Instance of Download Service. */
	@ManagedProperty("#{IwbDownloadService}")
	private ProductDownloadService downloadService;

	/**
	 * @param downloadService
	 *            the downloadService to set
	 */
	public void setDownloadService(ProductDownloadService downloadService) {
		this.downloadService = downloadService;
	}

	/**
	 * @return the browsePath
	 */
	public String getBrowsePath() {
		return browsePath;
	}

	/**
	 * @param browsePath
	 *            the browsePath to set
	 */
	public void setBrowsePath(String browsePath) {
		this.browsePath = browsePath;
	}

	/**
	 * @return the selectedOption
	 */
	public String getSelectedOption() {
		return selectedOption;
	}

	/**
	 * @param selectedOption
	 *            the selectedOption to set
	 */
	public void setSelectedOption(String selectedOption) {
		this.selectedOption = selectedOption;
	}

	/**
	 * @return the selectedProduct
	 */
	public String getSelectedProduct() {
		return selectedProduct;
	}

	/**
	 * @param selectedProduct
	 *            the selectedProduct to set
	 */
	public void setSelectedProduct(String selectedProduct) {
		this.selectedProduct = selectedProduct;
	}

	/**
	 * Does nothing while no product is selected. browsePath and selectedOption go to the service
	 * unchecked, and the returned status is only logged.
	 */
	public void download() {
		LOGGER.info("download selected option is:-" + this.selectedOption);
		if (this.selectedProduct != null) {
			LOGGER.info("product download is:-" + this.selectedProduct);
			String status = this.downloadService.startDownload(
					this.selectedProduct, this.browsePath, this.selectedOption);
			LOGGER.info("download status." + status);
		}
	}

	public void cancel() {
		LOGGER.info("Cancelled product is:-" + this.selectedProduct);
		// selectedProduct is passed as it stands, including null.
		this.downloadService.cancelDownload(this.selectedProduct);
	}

	/**
	 * @description Gets current status of download.
	 * @return JSON String of the progress data, or null if it could not be
	 *         written.
	 * */
	public String getProgress() {
		String jsonData = null;

		try {
			Map<String, Map<String, Integer>> progressData = this.downloadService
					.getProgress();
			// Jackson writes the nested map as nested JSON objects, e.g. {"a":{"b":5}}.
			jsonData = mapper.writer().writeValueAsString(progressData);
		} catch (IOException e) {
			// On failure this logs the error and returns null, so the page receives null.
			LOGGER.error("Error while writing json", e);
		}
		return jsonData;

	}
}
