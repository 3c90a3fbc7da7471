package com.brinezo.iwb.slzplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brinezo.iwb.data.InstallationInformation;
import com.brinezo.iwb.data.SlzUser;
import com.brinezo.iwb.entities.ZoneUrl;
import com.brinezo.iwb.exception.VerificationFailureException;
import com.brinezo.iwb.service.AuthenticationService;
import com.brinezo.iwb.service.ProductDownloadService;
import com.brinezo.iwb.utils.DBUtils;
import com.brinezo.iwb.utils.DataFileUtils;
import com.brinezo.iwb.utils.PropertyFiles;

import java.io.File;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Sign-in and download (their service side) and the two command-line mains, through the
 * program's own classes against the SLZ stand-in serving stubs/slz with its two product zips.
 */
public class SlzPlatformTest {

	private static final String ZONE = PropertyFiles.getProperty("slz.host.url");
	private static Process standIn;
	private static ClassPathXmlApplicationContext context;

	@BeforeClass
	public static void start() throws Exception {
		// Wipes the SIWB folder under the home before anything runs, so a data file left by an
		// earlier run cannot satisfy the assertions.
		DataFileUtils.deleteDir(new File(DBUtils.USER_HOME + "/SIWB"));
		standIn = SlzStandInProcess.start(new File("../stubs/slz"));
		context = new ClassPathXmlApplicationContext("applicationContext.xml");
	}

	@AfterClass
	public static void stop() {
		context.close();
		standIn.destroy();
	}

	private static AuthenticationService signIn(String user, String password, String expected) throws Exception {
		AuthenticationService service = (AuthenticationService) context.getBean("AuthenticationService");
		// The fourth argument is the school code, which the sign-in test expects to be stored
		// split into country GBR and school 123.
		assertEquals(expected, service.checkAuthorization(ZONE, user, password, "GBR123"));
		return service;
	}

	@Test
	public void signInStoresSchoolUserAndEnrolledProducts() throws Exception {
		signIn("teacher", "chalk42", "authSuccess");
		InstallationInformation info = DataFileUtils.readFromFile();
		assertEquals("GBR", info.getSchool().getCountryCode());
		assertEquals("123", info.getSchool().getSchoolCode());
		assertEquals("Hill Primary School", info.getSchool().getSchoolName());
		SlzUser user = info.getSlzUserByName("teacher");
		assertTrue(user.isAuthorized());
		assertEquals("Ada", user.getFirstName());
		assertEquals("Lovelace", user.getLastName());
		assertEquals(36, user.getAuthUUID().length());
		assertEquals("[MATHS1, READ2]", info.getEnrolledProducts().toString());
		assertEquals("MATHS1", info.getEnrolledProductCode().get("MATHS1"));

		signIn("head", "wrong", "exception");
		SlzUser refused = DataFileUtils.readFromFile().getSlzUserByName("head");
		assertFalse(refused.isAuthorized());
		assertEquals("Invalid user name or password", refused.getAuthorizeErrorMsg());
	}

	@Test
	public void zonesAreKeyedByCountryName() throws Exception {
		Map<String, ZoneUrl> zones = SlzIntegration.getAllZones();
		// Key order is compared too, because toArray follows the iteration order of the returned
		// map.
		assertEquals(Arrays.asList("Ireland", "New Zealand", "United Kingdom"), Arrays.asList(zones.keySet().toArray()));
		assertEquals("GBR", zones.get("United Kingdom").getCountryCode());
	}

	/** Waits for the download's status, which the downloader keeps for about three seconds. */
	private static int awaitStatus(ProductDownloadService service, String code, int status) throws InterruptedException {
		// Polls every 50 ms for up to 400 rounds, about 20 seconds. A status that never appears
		// gives -1, so the caller's assertEquals fails showing -1.
		for (int i = 0; i < 400; i++) {
			Map<String, Integer> progress = service.getProgress().get(code);
			if (progress != null && progress.get("statusCode") == status) {
				return status;
			}
			Thread.sleep(50);
		}
		return -1;
	}

	@Test
	public void downloadsRemoteAndLocalProductsWhoseRegistrationIsRefused() throws Exception {
		ProductDownloadService service = new ProductDownloadService();
		service.setAuthenticationService(signIn("teacher", "chalk42", "authSuccess"));
		File downloaded = new File(DBUtils.USER_HOME + PropertyFiles.getProperty("product.download.folder") + "MATHS1");

		assertEquals("success", service.startDownload("MATHS1", null, "remote"));
		assertEquals(444, awaitStatus(service, "MATHS1", 444));
		assertFalse(downloaded.exists());

		assertEquals("success", service.startDownload("MATHS1", new File("../stubs/slz/products").getAbsolutePath(), "local"));
		assertEquals(444, awaitStatus(service, "MATHS1", 444));
		assertFalse(downloaded.exists());
		assertFalse(DataFileUtils.readFromFile().getRegisteredProducts().contains("MATHS1"));

		// These refusals come straight back from startDownload: an empty local path, and a code
		// that has no zip, whether fetched remotely or looked for in the home folder.
		assertEquals("emptyPath", service.startDownload("MATHS1", "", "local"));
		assertEquals("noProduct", service.startDownload("NOPE", null, "remote"));
		assertEquals("noProduct", service.startDownload("NOPE", DBUtils.USER_HOME, "local"));
	}

	@Test
	public void installationDataIsLogged() throws Exception {
		signIn("teacher", "chalk42", "authSuccess");
		StringWriter log = new StringWriter();
		// Captures what main logs through the DataFileUtils logger. SimpleLayout adds a level
		// prefix, hence the contains checks.
		Logger.getLogger(DataFileUtils.class).addAppender(new WriterAppender(new SimpleLayout(), log));
		DataFileUtils.main(new String[0]);
		assertTrue(log.toString().contains("Enrolled Product Code .... READ2"));
		assertTrue(log.toString().contains("SlzUser - FirstName : Ada"));
		assertTrue(log.toString().contains("school - School Name .. Hill Primary School"));
	}

	@Test
	public void verificationIsRefused() throws Exception {
		try {
			SlzIntegration.main(new String[0]);
			fail("the licence stand-in verified a product");
		} catch (VerificationFailureException e) {
			assertTrue(e.getMessage().contains("timestamp"));
		}
	}
}
