package com.brinezo.iwb.faces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.brinezo.iwb.data.InstallationInformation;
import com.brinezo.iwb.data.Product;
import com.brinezo.iwb.entities.BookInformation;
import com.brinezo.iwb.entities.IwbBook;
import com.brinezo.iwb.rest.resource.RestApiTest;
import com.brinezo.iwb.service.AuthenticationService;
import com.brinezo.iwb.service.IwbBookService;
import com.brinezo.iwb.service.IwbRecentlyOpenedService;
import com.brinezo.iwb.service.MoreBookInfoService;
import com.brinezo.iwb.service.ProductDownloadService;
import com.brinezo.iwb.slzplatform.SlzStandInProcess;
import com.brinezo.iwb.utils.DBUtils;
import com.brinezo.iwb.utils.DBUtilsTest;
import com.brinezo.iwb.utils.DataFileUtils;
import com.brinezo.iwb.utils.PropertyFiles;
import com.brinezo.iwb.utils.Reader;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.context.PartialViewContext;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.primefaces.context.DefaultRequestContext;
import org.primefaces.context.RequestContext;

/**
 * The screens' beans (sign-in, products, download, dashboard and reader), joined to the Spring
 * beans as faces-config joins them, in a faces context of their own, against the SLZ stand-in
 * serving stubs/slz.
 */
public class ScreensTest {

	/** Makes a faces context the current one, as the faces servlet does for each request. */
	abstract static class CurrentFaces extends FacesContext {
		/**
		 * setCurrentInstance is protected on FacesContext; this subclass exists only to reach it.
		 */
		static void set(FacesContext context) {
			setCurrentInstance(context);
		}
	}

	private static Process standIn;
	/**
	 * Static, so the session the beans see survives from one test to the next, as it would across
	 * requests.
	 */
	private static final Map<String, Object> session = new HashMap<>();
	private final List<String> messages = new ArrayList<>();
	private final List<String> updated = new ArrayList<>();
	private final Map<String, String> parameters = new HashMap<>();

	@BeforeClass
	public static void start() throws Exception {
		RestApiTest.startApplication();
		// These become books 3 and 4 after the two RestApiTest imports, which is why the dashboard
		// lists four books and the reader test uses book 3.
		DBUtilsTest.importBooks(DBUtilsTest.book("978-3", "Maths 3", "Course"), DBUtilsTest.book("978-4", "Maths 4", "Course"));
		standIn = SlzStandInProcess.start(new File("../stubs/slz"));
	}

	@AfterClass
	public static void stop() {
		standIn.destroy();
	}

	@Before
	public void newRequest() {
		// Each test gets a fresh mock wired to that test's own lists, so messages and render ids
		// from one test never leak into another.
		FacesContext faces = mock(FacesContext.class);
		ExternalContext external = mock(ExternalContext.class);
		PartialViewContext partial = mock(PartialViewContext.class);
		HttpServletRequest request = mock(HttpServletRequest.class);
		when(faces.getExternalContext()).thenReturn(external);
		when(faces.getAttributes()).thenReturn(new HashMap<>());
		when(faces.getPartialViewContext()).thenReturn(partial);
		when(partial.getRenderIds()).thenReturn(updated);
		when(external.getSessionMap()).thenReturn(session);
		when(external.getRequest()).thenReturn(request);
		// Request parameters come from the parameters map; a name that was never put there gives
		// null.
		when(request.getParameter(any())).thenAnswer(call -> parameters.get(call.getArgument(0)));
		// Records only the summary of each added message and ignores the client id.
		doAnswer(call -> messages.add(((FacesMessage) call.getArgument(1)).getSummary())).when(faces).addMessage(any(), any());
		CurrentFaces.set(faces);
		// The PrimeFaces request context is built on the same mock, so the ids it queues for
		// update land in updated.
		RequestContext.setCurrentInstance(new DefaultRequestContext(faces), faces);
	}

	private static Object bean(String name) {
		return RestApiTest.context.getBean(name);
	}

	private String signIn(String password) {
		LoginBean login = new LoginBean();
		login.setAuthenticationService((AuthenticationService) bean("AuthenticationService"));
		assertEquals("[Ireland, New Zealand, United Kingdom]", login.getCountry().toString());
		login.setSelectedCountry("United Kingdom");
		login.setOrganizationId("123");
		login.setUserName("teacher");
		login.setPassword(password);
		return login.doAuthenticate();
	}

	@Test
	public void signIn() {
		assertNull(signIn("wrong"));
		assertEquals("[" + PropertyFiles.getProperty("slz.authentication.exception.msg") + "]", messages.toString());
		assertEquals("authSuccess", signIn("chalk42"));
		// A successful sign-in writes the installation file; United Kingdom with organization 123
		// gives the site id GBR123.
		assertEquals("GBR123", DataFileUtils.readFromFile().getSchool().getSiteId());
	}

	@Test
	public void productsOfTheProfile() {
		signIn("chalk42");
		Product product = new Product();
		assertTrue(product.isShowOption());
		assertEquals(2, product.getProductList().size());
		assertEquals("MATHS1", product.getProductList().get(0).getProductCode());
		assertTrue(product.isShowDashBoard());

		InstallationInformation info = DataFileUtils.getInstallationInformation();
		// Clearing the enrolled list and writing it back makes the next Product hide its options
		// and report that there is nothing to register.
		info.getEnrolledProducts().clear();
		DataFileUtils.writeToFile(info);
		product = new Product();
		assertFalse(product.isShowOption());
		assertEquals("[" + PropertyFiles.getProperty("no.products.for.registration") + "]", messages.toString());
	}

	private static IwbDownloadBean downloadBean(String code, String option, String path) {
		ProductDownloadService service = new ProductDownloadService();
		service.setAuthenticationService((AuthenticationService) bean("AuthenticationService"));
		IwbDownloadBean download = new IwbDownloadBean();
		download.setDownloadService(service);
		download.setSelectedProduct(code);
		download.setSelectedOption(option);
		download.setBrowsePath(path);
		return download;
	}

	/**
	 * Polls the progress JSON every 20 ms, up to 600 times (about 12 seconds), and reports whether
	 * the substring ever appeared.
	 */
	private static boolean awaitProgress(IwbDownloadBean download, String json) throws InterruptedException {
		for (int i = 0; i < 600; i++) {
			if (download.getProgress().contains(json)) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	@Test
	public void downloadIsRefusedRegistrationOrCancelled() throws Exception {
		signIn("chalk42");
		IwbDownloadBean download = downloadBean("READ2", "Remote", null);
		download.download();
		// A remote download of READ2 is refused: it stays in the progress with progress 0 and
		// statusCode 444 instead of disappearing.
		assertTrue(download.getProgress(), awaitProgress(download, "{\"READ2\":{\"progress\":0,\"statusCode\":444}}"));

		File folder = new File(DBUtils.USER_HOME, "drive");
		folder.mkdirs();
		try (RandomAccessFile big = new RandomAccessFile(new File(folder, "BIG.zip"), "rw")) {
			// 400L << 20 is 419,430,400 bytes, so the local copy is still running when cancel is
			// called.
			big.setLength(400L << 20);
		}
		download = downloadBean("BIG", "Local", folder.getPath());
		download.download();
		assertTrue(download.getProgress(), awaitProgress(download, "\"statusCode\":200"));
		download.cancel();
		File downloaded = new File(DBUtils.USER_HOME + PropertyFiles.getProperty("product.download.folder") + "BIG");
		// Waits up to 100 × 50 ms, 5 seconds, for the partial copy to be removed and its progress
		// entry to go.
		for (int i = 0; i < 100 && (downloaded.exists() || download.getProgress().contains("BIG")); i++) {
			Thread.sleep(50);
		}
		assertFalse(downloaded.exists());
		assertEquals("{}", download.getProgress());
		// A further wait of about 12 seconds confirms that the cancelled product never shows up in
		// the progress again.
		assertFalse(awaitProgress(download, "BIG"));
	}

	private static IwbDashBoardBean dashboard() throws Exception {
		IwbDashBoardBean dashboard = new IwbDashBoardBean();
		dashboard.setIwbBooksService((IwbBookService) bean("IwbBookService"));
		dashboard.setIwbRecentlyOpenedService((IwbRecentlyOpenedService) bean("IwbRecentlyOpenedService"));
		dashboard.setMoreBookInfoService((MoreBookInfoService) bean("MoreInfoService"));
		// Beans made with new get no container lifecycle, so every @PostConstruct method is found
		// by reflection and called, private ones through setAccessible; when there are several,
		// their order follows getDeclaredMethods, which is unspecified.
		for (Method method : IwbDashBoardBean.class.getDeclaredMethods()) {
			if (method.isAnnotationPresent(PostConstruct.class)) {
				method.setAccessible(true);
				method.invoke(dashboard);
			}
		}
		return dashboard;
	}

	@Test
	public void dashboardRefusesUnregisteredBooks() throws Exception {
		IwbDashBoardBean dashboard = dashboard();
		assertEquals(4, dashboard.getBookList().size());
		// Index 1 holds book 2; verifying its product fails with the license message and queues
		// form:basicDlg for rendering.
		IwbBook book = dashboard.getBookList().get(1);
		dashboard.showBook(book);
		assertFalse(dashboard.verifyProduct(book.getProductCode(), "true"));
		assertEquals("Verification of your license has failed. Please contact Customer Support.", dashboard.getValidateMessage());
		assertTrue(updated.contains("form:basicDlg"));
	}

	@Test
	public void recentlyOpenedKeepsTheNewestThree() throws Exception {
		IwbDashBoardBean dashboard = dashboard();
		List<IwbBook> books = dashboard.getBookList();
		dashboard.showBook(books.get(1));
		// Here each book id equals its list index plus one. After showing book 2, then opening 3,
		// 4 and 3 again, the stored order is 3, 4, 2: the most recent comes first, and a reopened
		// book moves to the front instead of being listed twice.
		dashboard.updateRecent(dashboard.getTemprecentBooks());
		dashboard.updateRecentBook(books.get(2));
		dashboard.updateRecentBook(books.get(3));
		dashboard.updateRecentBook(books.get(2));
		List<Integer> ids = new ArrayList<>();
		for (IwbBook book : ((IwbRecentlyOpenedService) bean("IwbRecentlyOpenedService")).getRecOpenedBooks()) {
			ids.add(book.getId());
		}
		assertEquals("[3, 4, 2]", ids.toString());
		assertEquals(3, dashboard.getRecentlyOpenedBooks().size());
		assertTrue(updated.contains("form:recentPanel"));
	}

	@Test
	public void moreInfoListsNotesAndAttachmentsAndDownloads() throws Exception {
		// Book 1 gets an attachment on page_21 and a note on page_22 through the REST API, and the
		// dashboard must then list both from the same database.
		String fileNo = RestApiTest.upload("more info");
		RestApiTest.ok("POST", "/supplement", RestApiTest.supplement(1, "page_21", "q1", fileNo, null));
		RestApiTest.ok("POST", "/supplement", RestApiTest.supplement(1, "page_22", "q2", null, "a note"));
		IwbDashBoardBean dashboard = dashboard();
		dashboard.showBook(dashboard.getBookList().get(0));
		List<String> types = new ArrayList<>();
		BookInformation attachment = null;
		for (BookInformation information : dashboard.getBookInformations()) {
			types.add(information.getType() + " " + information.getPageNumber());
			if (fileNo.equals(information.getFileNo())) {
				attachment = information;
			}
		}
		// Each entry's page number is the number in its page id: page_21 is listed as 21.
		assertTrue(types.toString(), types.contains("Attachment 21") && types.contains("Note 22"));
		// Fetching the listed attachment streams back exactly the uploaded bytes.
		assertEquals("more info", new String(dashboard.getAttchment(attachment.getFileNo(), attachment.getFileName(),
				attachment.getPageNo(), attachment.getQuestionNo()).getStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	@Test
	public void readerGivesTheBookJson() throws Exception {
		// Stores page 7 as book 3's last viewed page and page_9 as a bookmark before the reader
		// asks for the book.
		RestApiTest.ok("POST", "/book/3/page/7/", "{}");
		RestApiTest.ok("POST", "/supplement/bookmarks/book/3/page/page_9", null);
		Reader reader = new Reader();
		reader.setIwbBooksService((IwbBookService) bean("IwbBookService"));
		parameters.put("rac", "3-x");
		parameters.put("bas", "0");
		// getBookDetails reads its input from the mocked request parameters: rac 3-x gives book 3,
		// and bas 0 makes bookmark carry the stored page 7.
		JSONObject json = new JSONObject(reader.getBookDetails());
		assertEquals(3, json.getInt("bookId"));
		assertEquals("../epub_content/P1/978-3/OPS/content.opf", json.getString("epubLocation"));
		assertEquals(40, json.getInt("totalPages"));
		assertEquals(7, json.getInt("bookmark"));
		assertEquals("[\"page_9\"]", json.getJSONArray("bookmarkSet").toString());
		parameters.put("bas", "1");
		// With bas 1 the stored page is not used, and bookmark is 0.
		assertEquals(0, new JSONObject(reader.getBookDetails()).getInt("bookmark"));
	}
}
