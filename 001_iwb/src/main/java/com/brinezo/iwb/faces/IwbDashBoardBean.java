/*
 * Backs a session-scoped JSF dashboard that lists installed books, keeps a short most-recent-first
 * list of opened books, shows notes and attachments for the selected book, streams attachment
 * files and decides whether each product may be launched. On construction, initialize loads the
 * books, calls SlzIntegration.verify to learn whether the server can be reached, compares today
 * with the stored last used date to flag a clock set back, and then fills productVerificationMap
 * with a pass flag and message per product code. Views later read that map through verifyProduct,
 * getValidateMessage and updateRecent, so those calls rely on initialize having run for the
 * current book list. The last used date in the installation data file is then advanced, to today
 * when offline or to the server timestamp when online.
 */
package com.brinezo.iwb.faces;

import com.brinezo.iwb.data.InstallationInformation;
import com.brinezo.iwb.data.Product;
import com.brinezo.iwb.data.School;
import com.brinezo.iwb.entities.BookInformation;
import com.brinezo.iwb.entities.IwbBook;
import com.brinezo.iwb.entities.IwbRecentlyOpened;
import com.brinezo.iwb.exception.VerificationFailureException;
import com.brinezo.iwb.model.IwbProductMessageModel;
import com.brinezo.iwb.service.DataService;
import com.brinezo.iwb.service.IwbBookService;
import com.brinezo.iwb.service.IwbRecentlyOpenedService;
import com.brinezo.iwb.service.MoreBookInfoService;
import com.brinezo.iwb.slzplatform.SlzIntegration;
import com.brinezo.iwb.utils.DataFileUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ManagedProperty;
import javax.faces.bean.SessionScoped;

import org.apache.log4j.Logger;
import org.json.JSONObject;
import org.primefaces.context.RequestContext;
import org.primefaces.model.DefaultStreamedContent;
import org.primefaces.model.StreamedContent;

/**
 * Session scoped, so the book list, selection, recent list and verification map last for the
 * user's session and are shared by every request in it.
 */
@ManagedBean(name = "IwbDashBoardBean")
@SessionScoped
public class IwbDashBoardBean implements Serializable {
	private static final long serialVersionUID = -2393825333542686990L;
	private static final Logger LOGGER = Logger.getLogger(IwbDashBoardBean.class);

	/**
	 * Injected by JSF through the matching setter before initialize runs, which calls getAllBooks
	 * on it at once.
	 */
	@ManagedProperty("#{IwbBookService}")
	IwbBookService iwbBooksService;

	@ManagedProperty("#{IwbRecentlyOpenedService}")
	IwbRecentlyOpenedService iwbRecentlyOpenedService;

	/**
	 * Supplies the three notes and attachment lists that getBookInformations merges.
	 */
	@ManagedProperty("#{MoreInfoService}")
	MoreBookInfoService moreBookInfoService;

	private boolean readingChoice;
	private List<IwbBook> bookList;
	private IwbBook selectedBook;
	private String tempProdCode;
	private List<BookInformation> bookInformationList;
	/**
	 * Head is the most recently opened book; add trims it to three entries when it grows one book
	 * at a time.
	 */
	private LinkedList<IwbBook> recentBooks;
	private List<IwbRecentlyOpened> temprecentBooks;
	private BookInformation currentBookInformation;
	/**
	 * Holds the last stream built by getAttchment, or null after an IOException there.
	 */
	private StreamedContent file;
	/**
	 * Maps product code to its verification result; rebuilt by initialize and read by
	 * verifyProduct, getValidateMsg and updateRecent, which throw NullPointerException for a code
	 * without an entry.
	 */
	Map<String, IwbProductMessageModel> productVerificationMap;
	/**
	 * Reloaded from the data file through DataFileUtils at several steps; verifyProductByDate,
	 * checkLastUsedDate and verifyProducts read this field.
	 */
	private InstallationInformation installInfo = null;
	private String validateMessage;

	/**
	 * Holds "false" or another string; any other value makes the next getValidateMessage call take
	 * the second path once, after which it is reset.
	 */
	private String valdidateMessageFlag = "false";

	public String getValdidateMessageFlag() {
		return valdidateMessageFlag;
	}

	public void setValdidateMessageFlag(String valdidateMessageFlag) {
		this.valdidateMessageFlag = valdidateMessageFlag;
	}

	public String getValidateMessage() {
		Set<String> mapSet = productVerificationMap.keySet();
		for (String string : mapSet) {
			LOGGER.info(string + " validate message." + productVerificationMap.get(string));
		}

		// Both paths read the message stored for the selected book's code; the second also puts
		// the flag back to "false", so a flag passed to verifyProduct affects a single read.
		if (valdidateMessageFlag.equals("false")) {

			validateMessage = getValidateMsg();
		}

		else {

			LOGGER.info("tempProdCode-" + tempProdCode);

			validateMessage = productVerificationMap.get(selectedBook.getProductCode()).getValidationMessage();

			LOGGER.info("validateMessage-" + validateMessage);
			valdidateMessageFlag = "false";

		}
		return validateMessage;
	}

	public void setValidateMessage(String validateMessage) {

		validateMessage = getValidateMsg();
		this.validateMessage = validateMessage;
	}

	/**
	 * Set by verifyProducts and checkLastUsedDate during initialize; the pair picks which of the
	 * four branches builds productVerificationMap. initialize does not clear them, so earlier
	 * values remain when showDashBorad runs it again.
	 */
	private boolean isNetNotconnected = false;
	private boolean isDatacorrupted = false;

	/*
	 * this method will return error based on products verification status
	 */
	public String getValidateMsg() {
		Set<String> mapSet = productVerificationMap.keySet();
		for (String string : mapSet) {
			LOGGER.info(string + "selected book code " + selectedBook.getProductCode() + " verification"
					+ productVerificationMap.get(string));
		}

		// Throws NullPointerException if selectedBook is null or its code has no entry; the
		// message is null for a product that passed, since initialize sets messages only on
		// failure.
		return productVerificationMap.get(selectedBook.getProductCode()).getValidationMessage();

	}

	/*
	 * this method will return whether the product passed verification and
	 * marks the installation information to continue
	 */
	public boolean verifyProduct(String productCode, String valdidateMesgFlag) {
		LOGGER.debug("VerifyProduct happens here" + productCode + " | isVerified :" + valdidateMesgFlag);

		// Stored for the next getValidateMessage call, where any value other than "false" selects
		// the one-time path.
		valdidateMessageFlag = valdidateMesgFlag;
		tempProdCode = productCode;

		// The code must have an entry, which initialize creates for each book in bookList.
		Boolean isVerified = productVerificationMap.get(productCode).isValidated();
		LOGGER.debug("VerifyProduct happens here" + productCode + " | isVerified :" + isVerified);
		validateMessage = productVerificationMap.get(productCode).getValidationMessage();

		RequestContext cont = RequestContext.getCurrentInstance();

		// Refreshes the dialog so it shows the message just stored.
		cont.update("form:basicDlg");

		LOGGER.debug("Date and Time Thread is going to start..");
		// Reads the data file fresh, sets the continue flag and writes it back, whatever the
		// verification result was.
		installInfo = DataFileUtils.getInstallationInformation();

		installInfo.setContinue(true);
		DataFileUtils.writeToFile(installInfo);

		return isVerified;

	}

	/*
	 * this method will be loaded first before the control comes into the
	 * controller
	 * 
	 */
	@PostConstruct
	private void initialize() {
		bookList = new ArrayList<>();

		// With no books, bookList stays an empty list, selectedBook stays null and
		// bookInformationList is not filled.
		if (iwbBooksService.getAllBooks().size() > 0) {
			bookList = iwbBooksService.getAllBooks();
			selectedBook = bookList.get(0);
			// Needs selectedBook from the previous line and an injected moreBookInfoService.
			bookInformationList = getBookInformations();

		}

		recentBooks = new LinkedList<>(iwbRecentlyOpenedService.getRecOpenedBooks());
		temprecentBooks = iwbRecentlyOpenedService.getRecOpened();

		// Rebuilt on each run, so entries for books no longer listed are dropped.
		productVerificationMap = new HashMap<String, IwbProductMessageModel>();

		// Must be loaded before checkLastUsedDate and verifyProductByDate, which both read this
		// field.
		installInfo = DataFileUtils.getInstallationInformation();

		/*
		 * this is to check if user has changed the system date
		 */
		if (null != bookList && !bookList.isEmpty())
			checkLastUsedDate(bookList.get(0).getProductCode());
		// Only the first book's product code is used to probe the server and check the clock, and
		// that outcome sets the flags for every book below; with an empty list both flags keep
		// their previous values.
		LOGGER.debug("isDatacorrupted" + isDatacorrupted + " and isNetNotconnected" + isNetNotconnected);
		// Offline with a clock set back: no per-book check is made and each product fails with the
		// date message.
		if (isDatacorrupted && isNetNotconnected) {
			LOGGER.debug("NET IS NOT CONNECTED AND DATA IS CORRUPTED");
			for (IwbBook book : bookList) {

				validateMessage = "The program has encountered a system date inconsistency. Try launching the product after correcting your system date or connecting to the Internet.";
				IwbProductMessageModel productModel = new IwbProductMessageModel();

				productModel.setProductCode(book.getProductCode());

				productModel.setValidated(false);
				productModel.setValidationMessage(validateMessage);
				productVerificationMap.put(book.getProductCode(), productModel);

			}

		} else if (!isDatacorrupted && isNetNotconnected) {

			// Offline with a consistent clock: each book still goes through verifyProductByDate,
			// which passes without the network only inside its order and verification dates;
			// failures get the reconnect message.
			LOGGER.debug("NET IS NOT CONNECTED AND DATA IS NOT CORRUPTED");

			validateMessage = "Your product is due for verification. Please connect to the Internet and relaunch the product.";

			for (IwbBook book : bookList) {

				Boolean verfied = verifyProductByDate(book.getProductCode());

				IwbProductMessageModel productModel = new IwbProductMessageModel();
				productModel.setProductCode(book.getProductCode());

				productModel.setValidated(verfied);
				LOGGER.info(book.getProductCode() + " is " + verfied);
				if (!verfied) {

					productModel.setValidationMessage(validateMessage);

				}
				productVerificationMap.put(book.getProductCode(), productModel);

			}
		} else if (isDatacorrupted && !isNetNotconnected) {
			// In this branch and the last one the checks are the same and failures get the license
			// message; only the log text differs.
			LOGGER.debug("NET IS CONNECTED AND DATA IS CORRUPTED");
			for (IwbBook book : bookList) {

				validateMessage = "Verification of your license has failed. Please contact Customer Support.";
				Boolean verfied = verifyProductByDate(book.getProductCode());
				IwbProductMessageModel productModel = new IwbProductMessageModel();
				productModel.setProductCode(book.getProductCode());

				productModel.setValidated(verfied);
				LOGGER.info(book.getProductCode() + " is " + verfied);
				if (!verfied) {

					productModel.setValidationMessage(validateMessage);

				}
				productVerificationMap.put(book.getProductCode(), productModel);

			}

		} else {
			LOGGER.debug("NET IS CONNECTED AND DATA IS NOT CORRUPTED");

			if (null != bookList)

				for (IwbBook book : bookList) {

					validateMessage = "Verification of your license has failed. Please contact Customer Support.";
					Boolean verfied;

					verfied = verifyProductByDate(book.getProductCode());

					IwbProductMessageModel productModel = new IwbProductMessageModel();
					productModel.setProductCode(book.getProductCode());

					productModel.setValidated(verfied);
					LOGGER.info(book.getProductCode() + " is " + verfied);
					if (!verfied) {
						LOGGER.debug("Writing the verification from here as the condition always failed as verified for all prods is true"
								+ validateMessage);
						productModel.setValidationMessage(validateMessage);

					}
					productVerificationMap.put(book.getProductCode(), productModel);

				}

		}

		LOGGER.debug("isDatacorrupted" + isDatacorrupted + " and isNetNotconnected" + isNetNotconnected);

		// Reloaded after the checks so the last used date is written onto the file's current
		// content.
		installInfo = DataFileUtils.getInstallationInformation();

		if (isNetNotconnected) {

			// Offline with a clock set back, nothing is written, so the stored date stays at or
			// ahead of today and the next offline launch is flagged again.
			if (!isDatacorrupted) {
				LOGGER.debug("Net Is Not Connected Date is greater than last used date all is well  ");

				installInfo.setLastUsedDate(DataFileUtils.getTodayInUTC().getTime());
				DataFileUtils.writeToFile(installInfo);
				LOGGER.debug("The last used date was updated as Int Not Connected, Data not corrupted"
						+ new Date(installInfo.getLastUsedDate()));
			}

		} else {

			LOGGER.debug("Net Is Connected all is well  ");

			// Online, a second server call for the first book supplies the timestamp stored as
			// last used date; a null result leaves the file unchanged.
			Date verifiedDate = bookList.isEmpty() ? null : verifyProducts(bookList.get(0).getProductCode());
			if (verifiedDate != null) {
				installInfo.setLastUsedDate(verifiedDate.getTime());
				DataFileUtils.writeToFile(installInfo);
				LOGGER.debug("The last used date was updated as Int is connected "
						+ new Date(installInfo.getLastUsedDate()));
			}

		}
	}

	public List<IwbRecentlyOpened> getTemprecentBooks() {
		return temprecentBooks;
	}

	/*
	 * this method will refresh the recently opened panel
	 */
	public void setTemprecentBooks(List<IwbRecentlyOpened> temprecentBooks) throws Exception {
		// Needs a selected book for the log line and a current JSF request for the panel update.
		RequestContext cont = RequestContext.getCurrentInstance();
		LOGGER.info("select book id is ====" + selectedBook.getId());
		LOGGER.info("RecentBooks " + (recentBooks == null ? 0 : recentBooks.size()));
		this.temprecentBooks = temprecentBooks;
		cont.update("form:recentPanel");

	}

	/*
	 * if the recent books list is empty the book is added; if the book already
	 * exists it is moved to the front, otherwise it is inserted at the front.
	 * When the list reaches 4 entries the last one is removed.
	 */
	public void add(IwbBook e) {

		int pos = recentBooks.size();
		LOGGER.info("Size of recentBooks is " + pos);
		// An empty list gets the book here; the contains check below then finds it at the head and
		// returns, so it is not added twice.
		if (pos == 0) {

			recentBooks.addFirst(e);

		}
		if (recentBooks.contains(e)) {

			LOGGER.info("After peeking... " + recentBooks.peek().getId());
			LOGGER.info("The Selected book on click of Launch ... " + e.getId());

			// Already most recent: nothing moves and the size check is skipped.
			if (recentBooks.peek().equals(e)) {

				return;
			} else {
				// remove and contains use equals, so IwbBook equality decides what counts as the
				// same book.
				recentBooks.remove(e);
				recentBooks.addFirst(e);
			}

		} else {
			recentBooks.addFirst(e);
		}

		// Only an insertion that reaches exactly four entries drops the oldest. Example: [C, B, A]
		// plus D gives [D, C, B, A], then A is removed, leaving [D, C, B].
		if (recentBooks.size() == 4) {
			recentBooks.removeLast();
		}

	}

	/*
	 * it will add the selected book to the recently opened list and refresh
	 * the recently opened panel
	 */
	public void updateRecent(List<IwbRecentlyOpened> temprecentBooks) throws Exception {
		// The map lookup for the selected book runs first and throws if that code has no entry, so
		// nothing is added or saved then.
		LOGGER.info("This is to verify the Product isValid" + productVerificationMap
				.get(selectedBook.getProductCode()).isValidated());

		{
			RequestContext cont = RequestContext.getCurrentInstance();
			LOGGER.info("select book id in UpdateRecent method is " + selectedBook.getId());
			add(selectedBook);
			LOGGER.info("updateRecent.  After adding ....");
			// The whole recent list, in its new order, is handed to the DAO to save.
			iwbRecentlyOpenedService.getIwbRecentlyOpenedDao().updateIwbRecentlyOpened(recentBooks);
			validateBookType(selectedBook.getBooktype());
			cont.update("form:recentPanel");
		}
	}

	public void updateRecentBook(IwbBook recentBook) throws Exception {
		RequestContext cont = RequestContext.getCurrentInstance();
		LOGGER.info("select book id in UpdateRecent method is ====" + selectedBook.getId());
		// The selection switches to the clicked book before it moves to the front.
		selectedBook = recentBook;
		add(recentBook);
		LOGGER.info("updateRecent.  After adding ....");
		iwbRecentlyOpenedService.getIwbRecentlyOpenedDao().updateIwbRecentlyOpened(recentBooks);

		cont.update("form:recentPanel");
	}

	public void setIwbBooksService(IwbBookService iwbBooksService) {
		this.iwbBooksService = iwbBooksService;
	}

	public int sortByChapterName(Object obj1, Object obj2) {
		// Each value's toString must be a word, a space and an integer, or this throws; words
		// after the number are ignored. Names compare as strings and numbers as integers, so
		// "Chapter 2" sorts before "Chapter 10", which a plain string compare would reverse.
		String[] chapter = obj1.toString().split(" ");
		String chapterName1 = chapter[0];
		Integer chapterNumber1 = Integer.parseInt(chapter[1]);
		chapter = obj2.toString().split(" ");
		String chapterName2 = chapter[0];
		Integer chapterNumber2 = Integer.parseInt(chapter[1]);
		int result = chapterName1.compareTo(chapterName2);
		if (result == 0)
			result = chapterNumber1.compareTo(chapterNumber2);
		return result;
	}

	public IwbBookService getIwbBooksService() {
		return iwbBooksService;
	}

	public void showBook(IwbBook book) {
		LOGGER.info("Selected Book Id ... " + book.getId());
		selectedBook = book;
	}

	public void showBookInformation(BookInformation bookInformation) {
		currentBookInformation = bookInformation;
	}

	/**
	 * The list is rebuilt from selectedBook; with none, the earlier list is kept and only logged.
	 */
	public void showBookInformationList(IwbBook book) {
		if (selectedBook != null)
			bookInformationList = getBookInformations();
		if (bookInformationList != null && !bookInformationList.isEmpty()) {
			for (BookInformation bi : bookInformationList) {
				LOGGER.info("Type " + bi.getType());
			}
		}

	}

	/*
	 * this populates more info dialog popup when more info is clicked by the
	 * user
	 */
	public List<BookInformation> getBookInformations() {

		RequestContext cont = RequestContext.getCurrentInstance();

		LOGGER.info("current book information " + (selectedBook == null ? null : selectedBook.getId()));
		List<BookInformation> bookInformationList = new ArrayList<>();

		// With no selection an empty list is returned and the field and dialog are left as they
		// were.
		if(selectedBook!=null){
		List<BookInformation> annotationListForNotes = moreBookInfoService.getNotesForBook(selectedBook.getId());
		List<BookInformation> annotationListForAttachment = moreBookInfoService
				.getAtachmentsForBook(selectedBook.getId());
		LOGGER.info("list valeus-" + annotationListForAttachment);
		List<BookInformation> annotationListForNotes_Attachment = moreBookInfoService
				.getAttachmentForNotesFromBook(selectedBook.getId());
		// Attachments first, then notes, then note attachments; this order shows only among items
		// the two sorts below treat as equal.
		if (!annotationListForAttachment.isEmpty())
			bookInformationList.addAll(annotationListForAttachment);

		if (!annotationListForNotes.isEmpty())
			bookInformationList.addAll(annotationListForNotes);

		if (!annotationListForNotes_Attachment.isEmpty())
			bookInformationList.addAll(annotationListForNotes_Attachment);

		// Collections.sort is stable, so sorting by natural order and then by the
		// BookInformation.bookInformation comparator keeps the natural order among items that
		// comparator treats as equal.
		Collections.sort(bookInformationList);
		Collections.sort(bookInformationList, BookInformation.bookInformation);

		this.bookInformationList = bookInformationList;
		// Refreshes the more-info dialog, which needs a current JSF request.
		cont.update("form:moreinfoDialogpanel");}
		

		return bookInformationList;
	}

	public List<IwbBook> getRecentlyOpenedBooks() {

		return recentBooks;
	}

	public void setSelectedBook(IwbBook selectedBook) {
		this.selectedBook = selectedBook;
	}

	public void setBookInformationList(List<BookInformation> bookInformationList) {
		this.bookInformationList = bookInformationList;
	}

	public List<BookInformation> getBookInformationList() {
		return bookInformationList;
	}

	public List<IwbBook> getRecentBooks() {
		return recentBooks;
	}

	public void setRecentBooks(LinkedList<IwbBook> recentBooks) {
		this.recentBooks = recentBooks;
	}

	public IwbBook getSelectedBook() {
		return selectedBook;
	}

	public List<IwbBook> getBookList() {
		return bookList;
	}

	public BookInformation getCurrentBookInformation() {
		return currentBookInformation;
	}

	public void setCurrentBookInformation(BookInformation currentBookInformation) {
		LOGGER.info("coming " + currentBookInformation);
		this.currentBookInformation = currentBookInformation;
	}

	public void setBookList(List<IwbBook> bookList) {
		this.bookList = bookList;
	}

	public IwbRecentlyOpenedService getIwbRecentlyOpenedService() {
		return iwbRecentlyOpenedService;
	}

	public void setIwbRecentlyOpenedService(IwbRecentlyOpenedService iwbRecentlyOpenedService) {
		this.iwbRecentlyOpenedService = iwbRecentlyOpenedService;
	}

	public boolean isReadingChoice() {
		return readingChoice;
	}

	public void setReadingChoice(boolean readingChoice) {
		this.readingChoice = readingChoice;
	}

	public MoreBookInfoService getMoreBookInfoService() {
		return moreBookInfoService;
	}

	public void setMoreBookInfoService(MoreBookInfoService moreBookInfoService) {
		this.moreBookInfoService = moreBookInfoService;
	}

	/*
	 * this method will help to identify the dual window interface versus
	 * reading interface
	 */
	public boolean validateBookType(String bookType) {
		boolean flag = false;
		// contains is case sensitive and matches anywhere in the type, so a longer type that
		// includes either phrase also counts; a null bookType throws.
		if (bookType.contains("Coursebook") || bookType.contains("Alpha Grammar"))
			flag = true;
		else
			flag = false;

		// The log reads selectedBook, so it must be set even though the type comes from the
		// argument.
		LOGGER.info(" Book Id = " + selectedBook.getId() + ", Type =" + selectedBook.getBooktype() + ", Course Book ="
				+ flag);
		return flag;

	}

	/*
	 * this method will help to grab the attachment file and stored it in
	 * streamcontent by finding the mimetype of the file and sets down the
	 * filename
	 */
	public StreamedContent getAttchment(String fileno, String filename, String pageNo, String questionNo)
			throws FileNotFoundException {

		// Each argument is joined into the path as given, so a part such as "../../.." could point
		// above the attachments folder; the normalized path is compared with the normalized
		// attachments root and anything outside it is refused with FileNotFoundException.
		String fileLoc = System.getProperty("user.home") + "/SIWB/attachments/" + selectedBook.getId() + "/"
				+ pageNo + "/" + questionNo + "/" + fileno + "/" + filename;
		Path baseDir = Paths.get(System.getProperty("user.home"), "SIWB", "attachments").toAbsolutePath().normalize();
		Path source = Paths.get(fileLoc).toAbsolutePath().normalize();
		if (!source.startsWith(baseDir)) {
			throw new FileNotFoundException(filename);
		}

		try {
			// probeContentType may return null when no type is found, and that result is passed on
			// as the content type.
			LOGGER.info("Mime Type of the file is ..... " + Files.probeContentType(source));
			// The stream goes to DefaultStreamedContent unclosed. On IOException, no file is
			// returned.
			InputStream stream = new FileInputStream(source.toFile());
			file = new DefaultStreamedContent(stream, Files.probeContentType(source), filename);
		} catch (IOException e) {
			e.printStackTrace();
			file = null;
		}
		return file;

	}

	public StreamedContent getFile() {
		return file;
	}

	public void setFile(StreamedContent file) {
		this.file = file;
	}

	/*
	 * this method will return true if today is not after the order expiry
	 * date and before the next verification date. Otherwise the product is
	 * verified online and the verification status is returned.
	 */

	private Boolean verifyProductByDate(String prodCode) {
		String productCode = prodCode;
		LOGGER.info("Dashboard selected Product ...." + productCode);
		Boolean isVerified = null;
		if (installInfo == null) {
			LOGGER.info("InstallInfo is null");
		} else {
			LOGGER.info("InstallINfo is not null");
		}
		Product product = null;
		try {
			// With no installation information this line throws NullPointerException, which is
			// caught below and counted as not verified, as is an unknown product code.
			product = installInfo.getProductByCode(productCode);
			if (product == null) {
				LOGGER.info("Product is null");

				isVerified = false;

				return isVerified;
			} else {
				LOGGER.info("Product " + product.getProductCode() + " is not null");
				LOGGER.info(" product code " + product.getProductCode());
				LOGGER.info(" product authUUID " + product.getAuthUUID());
				LOGGER.info(" product last verification date " + product.getLastVerificationDate());
				LOGGER.info(" product next verification date " + product.getNextVerificationDate());
				LOGGER.info(" product registration date " + product.getRegistrationDate());
				LOGGER.info(" product registration uuid " + product.getRegistrationUUID());
				LOGGER.info(" product isVerified " + product.isVerified());
				// This stored flag is only a starting value; each path below replaces it with a
				// date check or an online check.
				isVerified = product.isVerified();

			}
		} catch (NullPointerException npe) {
			LOGGER.error("Null pointer encountered" + npe);
			isVerified = false;
			return isVerified;
		}

		Long today = DataFileUtils.getTodayInUTC().getTime();
		Long nextVerificationDate = product.getNextVerificationDate();
		Long lastUsedDate = installInfo.getLastUsedDate();
		LOGGER.info("Today is: " + new Date(today));
		LOGGER.info("Order Expiry Date: "
				+ (product.getOrderExpiryDate() == null ? null : new Date(product.getOrderExpiryDate())));
		LOGGER.info("NextVerificationDate: " + new Date(nextVerificationDate));
		LOGGER.info("LastUsedDate: " + new Date(lastUsedDate));

		Long orderExpiryDate = null;
		if (product.getOrderExpiryDate() != null) {
			orderExpiryDate = product.getOrderExpiryDate();
			LOGGER.info(productCode + " it comes here 11product order expiry date not null--"
					+ new Date(orderExpiryDate));
			LOGGER.info(productCode + " it wont go below11product order expiry today date not null--"
					+ new Date(today));
			// Passes offline only when today is on or before the order expiry and strictly before
			// the next verification date. Example: expiry 2000, next verification 1500 and today
			// 1200 passes here; today 1500 or 2001 goes online through doVerifyProduct.
			if (today <= orderExpiryDate && today < nextVerificationDate) {
				// Also reloads the recent list from the service, replacing the order held in
				// recentBooks.
				recentBooks = new LinkedList<>(iwbRecentlyOpenedService.getRecOpenedBooks());
				isVerified = true;
				LOGGER.info("Size of the recent books...of " + recentBooks.size());
				return isVerified;
			} else {
				LOGGER.info(productCode + "before it wont come here product order expiry date not null--" + isVerified);
				isVerified = doVerifyProduct(productCode, product, installInfo);
				LOGGER.info(productCode + "after it wont come here product order expiry date not null--" + isVerified);
				return isVerified;
			}

		} else {
			LOGGER.info("product order expiry date is null");
			// Without an order expiry date each check goes online.
			isVerified = doVerifyProduct(productCode, product, installInfo);
			LOGGER.info(productCode + "--product order expiry date is null--" + isVerified);
			return isVerified;
		}

	}

	private Boolean doVerifyProduct(String productCode, Product product, InstallationInformation installInfo) {
		Boolean isVerifyed = false;

		try {
			// Any exception, including no network, counts as not verified; the result is stored on
			// the product object taken from the installation information read earlier.
			isVerifyed = DataService.verifyProduct(productCode);
			LOGGER.info("in doverify method with --" + isVerifyed);

		} catch (Exception e) {
			isVerifyed = false;
			LOGGER.error("Exception in verification - " + e.getMessage());

		}

		product.setVerified(isVerifyed);

		return isVerifyed;
	}

	/*
	 * that helps to verify whether user has changed system date. If today is
	 * not after the last used date while the net is not connected, the data
	 * is considered corrupted. If the stored hash of the last used date does
	 * not match, the date inconsistency message is set.
	 */
	private void checkLastUsedDate(String prodCode) {
		try {
			LOGGER.info("prodCode:" + prodCode);

			// A null last used date throws here and is caught at the end, before verifyProducts
			// runs, leaving both flags unchanged.
			Date lastUsedDate = new Date(installInfo.getLastUsedDate());

			LOGGER.info("lastUsed date..." + lastUsedDate);
			LOGGER.info("Today date..." + DataFileUtils.getTodayInUTC());

			// sets isNetNotconnected depending on whether the server can be reached
			verifyProducts(prodCode);

			/*
			 * If the system date has been set back, today is not after the
			 * LastUsedDate read from the data file.
			 */
			if ((!DataFileUtils.getTodayInUTC().after(lastUsedDate))) {
				// Online, a clock set back is not flagged; the log expression calls verifyProducts
				// again, another server request, and if that returns null the exception ends this
				// method before the hash check.
				if (!isNetNotconnected) // Net is connected

				{
					LOGGER.info("Net Is Connected -- !verifyProducts(prodCode).after(lastUsedDate)-"
							+ !verifyProducts(prodCode).after(lastUsedDate));

				} else {

					LOGGER.info("Net Is Not Connected -- ");

					// Only this branch sets isDatacorrupted, and only while offline.
					isDatacorrupted = true;
					validateMessage = "The program has encountered a system date inconsistency and will shut down. Try launching the product after correcting your system date or connecting to the Internet.";
					LOGGER.info("System Time of the machine is improper. Please contact Example Learning customer support.");

				}

			} else {

				if (isNetNotconnected)

				{

					LOGGER.info("Net Is Not Connected -- Date is greater than last used date ----> all is well  ");
				}

			}

			LOGGER.info("isDatacorrupted" + isDatacorrupted);
			// Long.hashCode folds the 64-bit value into an int by XOR of its high and low halves;
			// it is compared with the int returned by getLastUesdDate.
			int hashValue = installInfo.getLastUsedDate().hashCode();
			int HashInRegistry = 0;
			HashInRegistry = installInfo.getLastUesdDate();
			LOGGER.info("Hash and hash registry ..... " + hashValue + " .. " + HashInRegistry);

			/*
			 * the stored hash must match the hash of the last used date
			 */
			if (HashInRegistry == 0 || HashInRegistry != hashValue) {

				// A zero or mismatched hash only replaces validateMessage; it does not set
				// isDatacorrupted, so the branch initialize takes is unchanged.
				validateMessage = "The program has encountered a system date inconsistency and will shut down. Try launching the product after correcting your system date or connecting to the Internet.";
				LOGGER.info("There is change in the Data file. Please contact Example Learning customer support.");

			}

			String value = "" + installInfo.getLastUsedDate().hashCode();
			LOGGER.info("value to be written to registry is .... " + value);

		} catch (Exception e) {
			// Any exception is logged and leaves the flags as set so far.
			LOGGER.info(e);
		}

	}

	public Date verifyProducts(String productCode) {

		JSONObject jsonObject = null;
		Product product = null;

		try {

			School school = installInfo.getSchool();

			// A missing school or product throws NullPointerException, which the general catch
			// below treats as no network.
			String zoneUrl = school.getZoneUrl();
			product = installInfo.getProductByCode(productCode);

			LOGGER.info("productCode for registration." + productCode + " zoneurl " + zoneUrl + " .. "
					+ product.getRegistrationUUID());

			// On success isNetNotconnected is not assigned, so it keeps whatever an earlier call
			// set.
			String apiResponse = SlzIntegration.verify(zoneUrl, product.getRegistrationUUID());

			LOGGER.info("DataService ..... apiResponse " + apiResponse);
			jsonObject = new JSONObject(apiResponse);

			// The first 19 characters must fit yyyy-MM-dd HH:mm:ss; anything after them is dropped
			// and the value is read in the JVM default time zone, while a shorter string throws
			// and is treated as no network.
			String dtString = jsonObject.getString("timestamp").substring(0, 19);
			LOGGER.info("dtString ... " + dtString);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			return formatter.parse(dtString);

		} catch (VerificationFailureException e) {
			LOGGER.info("This is the Catch Exception specific to verification failure ");

			// A verification failure still means the server answered, so the network counts as
			// reachable and the timestamp is read from the exception message.
			isNetNotconnected = false;

			LOGGER.error(e);

			Date getDateResponse = getVerificationResponse(e.getMessage());

			LOGGER.error("Verification Date info  ---> " + getDateResponse);
			return getDateResponse;

		} catch (Exception e) {
			LOGGER.info(" This is the Catch Exception specific to Internet ");

			// Every other exception, parse errors included, is treated as no network.
			isNetNotconnected = true;
			LOGGER.error("exception" + e);
			return null;

		}
	}

	/*
	 * this parses the timestamp of the verification response into a date
	 */
	public Date getVerificationResponse(String fetchResponse) {
		Date fetchDate = null;
		JSONObject jsonObject = null;
		try {
			// Parses like verifyProducts; a ParseException gives null, while a JSON or substring
			// error is not caught here and, since the caller is a catch block, also leaves
			// verifyProducts.
			jsonObject = new JSONObject(fetchResponse);
			String trimmedResponse = jsonObject.getString("timestamp").substring(0, 19);
			LOGGER.info("Trimmed Timestamp value is " + trimmedResponse);
			SimpleDateFormat formatters = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			fetchDate = formatters.parse(trimmedResponse);
		} catch (ParseException e) {
			LOGGER.error(e);
		}
		return fetchDate;
	}

	/**
	 * Re-runs the whole startup check, including server calls and data file writes, then returns
	 * the navigation outcome for the dashboard view.
	 */
	public String showDashBorad() {
		initialize();
		return "dashBoard";
	}

}
