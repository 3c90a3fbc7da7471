package com.brinezo.iwb.slzplatform;

import com.brinezo.iwb.data.PrimeUser;
import com.brinezo.iwb.entities.ZoneUrl;
import com.brinezo.iwb.exception.ProductRegistrationFailureException;
import com.brinezo.iwb.exception.VerificationFailureException;
import com.brinezo.iwb.utils.PropertyFiles;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to give api to all slz platform.
 *
 */
public final class SlzIntegration {
  /**
  * web service host.
  */
  private static String host = PropertyFiles.getProperty("slz.host");
  
  /**
   * zone url .
   */
  private static String zoneUrl = PropertyFiles.getProperty("slz.host.url");

  /**
  * cdn path.
  */
  private static String cdn = PropertyFiles.getProperty("slz.cdn");

  /**
   * zone Code.
   */
  private static String ZONECODE = PropertyFiles.getProperty("slz.zone.code");

  /**
   * environment.
   */
  private static String env = PropertyFiles.getProperty("app.environment");

  /**
  * Production.
   */
  private static String PRODUCTION = "production";

  /**
   * Accept.
   */
  private static String ACCEPT = "accept";

  /**
   * Property key of the JSON content type.
   */
  private static String SLZ_APPLICATION_JSON = "slz.application.json";

  /**
   * https.
   */
  private static String HTTPS = "https://";

  public static Logger log = Logger.getLogger(SlzIntegration.class);
  
  /**
   * Runs verify against the configured zone URL with a fixed UUID; any exception leaves main.
   */
  public static void main(String args[]) throws Exception{
    String uuid="9ba8b24a-f158-4193-95b8-a09314e48e7a";
	  verify(zoneUrl,uuid);
  }
  
  /**
   * This api is used to verify a registered product.
   *
   * @param hostUrl
   * @param registeredUUID
   * @return api response
   * @throws ParseException
   * @throws JSONException
   * @throws org.apache.http.HttpException
   * @throws java.io.IOException
   * @throws java.net.URISyntaxException
   */
  public static String verify(String hostUrl,String registeredUUID)
    throws ParseException, IOException, URISyntaxException, HttpException,
    JSONException,VerificationFailureException {
    DefaultHttpClient httpClient = new DefaultHttpClient();
    String apiResponse = null;
    // Any environment value other than "production" swaps in zoneUrl, so the caller's hostUrl only
    // matters in production.
    if (!env.equals(PRODUCTION)) {
      hostUrl = zoneUrl;
    }
    host = hostUrl.substring(HTTPS.length());
    try {
      // Path property and UUID are appended to the host URL with no separator added, so the path
      // property must supply its own slashes.
      log.info(hostUrl+ PropertyFiles.getProperty("slz.offline.registration.product.verify")+registeredUUID);
      HttpGet getRequest = new HttpGet(hostUrl
        + PropertyFiles.getProperty("slz.offline.registration.product.verify")+registeredUUID);
      // This local shadows the static field but holds the same string computed above.
      String host = hostUrl.substring(HTTPS.length());
      getRequest.addHeader(ACCEPT, "application/json");
      // HttpClient sends these credentials only when the server challenges for this host on port
      // 443.
      httpClient.getCredentialsProvider().setCredentials(
        new AuthScope(host, 443),
        new UsernamePasswordCredentials(PropertyFiles
          .getProperty("slz.zone.code"), PropertyFiles
          .getProperty("slz.zone.password")));
      HttpResponse response = httpClient.execute(getRequest);
      int statusCode = response.getStatusLine().getStatusCode();
      log.info("Status code ....."+statusCode);
      log.info("response----------------"+response);
      HttpEntity httpEntity = response.getEntity();
      // The body is read and parsed as JSON before the status is checked, so a non-JSON body
      // throws JSONException even when the status is an error.
      apiResponse = EntityUtils.toString(httpEntity);
      log.info("api Response ... .. "+apiResponse);
      JSONObject jsonObject = new JSONObject(apiResponse);
      log.info("This is the check for jsonobject responses --->"+jsonObject);
      // Every status except 200 becomes a VerificationFailureException whose message begins with
      // the parsed body. On 200 the raw body string is returned.
      if(statusCode != 200) {
        throw new VerificationFailureException(jsonObject +":"+ " Verification of the product failed.  Please contact Scholastic customer support.");
      }

      log.info(apiResponse);
    } finally {
      // Runs whether the request returned or threw, releasing the connections of this per-call
      // client.
      httpClient.getConnectionManager().shutdown();
    }
    return apiResponse;
  }


  /**
   * This api is used to get country code and url's.
   *
   * @return countries
   * @throws java.io.IOException
   */
  public static Map<String, ZoneUrl> getAllZones() throws IOException {
    DefaultHttpClient httpClient = new DefaultHttpClient();
    JSONArray arrayResult = null;
    // Keyed by zone name, so entries iterate in name order and a later zone with a duplicate name
    // replaces the earlier one.
    Map<String, ZoneUrl> countries = new TreeMap<String, ZoneUrl>();
    try {
      // Built from the CDN base and a path property, with no environment switch, unlike the other
      // calls.
      HttpGet getRequest = new HttpGet(cdn
        + PropertyFiles.getProperty("slz.api.countryCode.json"));
      getRequest.addHeader(ACCEPT, PropertyFiles
        .getProperty(SLZ_APPLICATION_JSON));
      HttpResponse response = httpClient.execute(getRequest);
      int statusCode = response.getStatusLine().getStatusCode();
      // On a non-200 status nothing is thrown; the error is logged and the empty map is returned.
      if(statusCode == 200) {
        HttpEntity httpEntity = response.getEntity();
        String apiResponse = EntityUtils.toString(httpEntity);

        arrayResult = new JSONArray(apiResponse);

        if (arrayResult != null) {
          int length = arrayResult.length();
          for (int i = 0; i < length; i++) {
            // Each element needs string fields code, name and url; a missing key throws
            // JSONException out of the method.
            JSONObject obj = arrayResult.getJSONObject(i);
            ZoneUrl zoneUrl =
              new ZoneUrl(obj.getString("code"), obj.getString("name"),
                          obj.getString("url"));
            countries.put(obj.getString("name"), zoneUrl);
          }
        }
      }
      else {
        log.error("unable to get the country list. status code is "+statusCode);
      }


    } finally {
      httpClient.getConnectionManager().shutdown();
    }
    return countries;
  }

  /**
   * To get Country Code.
   * @param siteId
   * @return
   */
  public static String getCountryCode(final String siteId) {
    // The first three characters are the country code, so "ABC123" gives "ABC". A siteId shorter
    // than three characters throws StringIndexOutOfBoundsException.
    log.info("Country code .. "+siteId.substring(0,3));
    return siteId.substring(0,3);
  }

  /**
   * To get School Code.
   * @param siteId
   * @return
   */
  public static String getSchoolCode(final String siteId) {
    // Everything after the first three characters is the school code, so "ABC123" gives "123" and
    // a three-character siteId gives an empty string.
    log.info("School code .. "+siteId.substring(3));
    return siteId.substring(3);
  }

  /**
   * authentication.
   *
   * @param hUrl
   * @param username
   * @param password
   * @param siteId
   * @param zoneCode
   * @return
   * @throws java.io.IOException
   */
  public static String slzAuthenticate(final String hUrl, final String username,
                                       String password,
                                       final String siteId,
                                       final String zoneCode)
    throws IOException {
    DefaultHttpClient httpClient = new DefaultHttpClient();
    // The user's fields are serialized by toStringParameters into the POST body.
    PrimeUser primeUser =
      new PrimeUser(zoneCode, username,
                    password, siteId);
    String apiResponse = null;
    String hURL = null;
    log.info("value of hostUrl ... "+hUrl);
    log.info("value of env .. "+env);
    // Same environment switch as verify: outside production the configured zone URL replaces hUrl.
    if (!env.equals(PRODUCTION)) {
      hURL = zoneUrl;
    } else {
      hURL = hUrl;
    }
    host = hURL.substring(HTTPS.length());
    log.info("value of hosturl again.... "+hURL);
    try {
      // No credentials are set on this client, and the status code is never read, so the body is
      // returned whatever the response status.
      HttpPost postRequest = new HttpPost(hURL
        + PropertyFiles.getProperty("slz.api.authenticate"));
      postRequest.addHeader(PropertyFiles.getProperty("slz.content.type"),
                            PropertyFiles
                              .getProperty(SLZ_APPLICATION_JSON));
      StringEntity userEntity =
        new StringEntity(primeUser.toStringParameters());


      postRequest.setEntity(userEntity);
      HttpResponse response = httpClient.execute(postRequest);
      HttpEntity httpEntity = response.getEntity();
      apiResponse = EntityUtils.toString(httpEntity);


    } finally {
      httpClient.getConnectionManager().shutdown();
    }
    return apiResponse;
  }

  /**
   * Profile.
   *
   * @param url
   * @param authToken
   * @return String
   * @throws java.io.IOException
   */
  public static String getProfile(final String url, final String authToken)
    throws IOException {
    DefaultHttpClient httpClient = new DefaultHttpClient();
    String hURL = null;
    // Outside production the configured zone URL replaces the url argument.
    if (!env.equals(PRODUCTION)) {
      hURL = zoneUrl;
    } else {
      hURL = url;
    }
    host = hURL.substring(HTTPS.length());
    String apiResponse = null;
    try {
      // The auth token is appended directly after the profile path property, so it travels in the
      // request URL.
      HttpGet getRequest = new HttpGet(hURL
        + PropertyFiles.getProperty("slz.auth.profile") + authToken);
      getRequest.addHeader(ACCEPT, PropertyFiles
        .getProperty(SLZ_APPLICATION_JSON));
      HttpResponse response = httpClient.execute(getRequest);
      HttpEntity httpEntity = response.getEntity();
      // Returns the body whatever the status code.
      apiResponse = EntityUtils.toString(httpEntity);
    } finally {
      httpClient.getConnectionManager().shutdown();
    }
    return apiResponse;
  }

  /**
   * registration with slz platform.
   * @param hostUrl
   * @param parameters
   * @return
   * @throws Exception
   */
  public static synchronized String register(final String hostUrl,
                                             final String parameters)
          throws Exception {
    // Declared synchronized on the class, so concurrent registrations run one after another.
    String hURL = hostUrl;
    // This literal has the same value as PRODUCTION, so this switch behaves like the other
    // methods.
    if (!env.equals("production")) {
      hURL = zoneUrl;
    }
    host = hURL.substring("https://".length());
    log.info("RegParameters .. "+parameters);
    log.info("hostUrl & host ..... "+hURL+"  .. "+host);
    DefaultHttpClient httpClient = new DefaultHttpClient();
    JSONObject jsonObject = null;
    String apiResponse = null;
    try {
      HttpPost postRequest =
              new HttpPost(hURL + PropertyFiles.getProperty("slz.api.registration"));
      postRequest.addHeader(PropertyFiles.getProperty("slz.content.type"),
                            PropertyFiles
                                    .getProperty("slz.application.json"));
      // Same basic credentials as verify, scoped to the derived host on port 443.
      httpClient.getCredentialsProvider().setCredentials(
              new AuthScope(host, 443),
              new UsernamePasswordCredentials(PropertyFiles
                      .getProperty("slz.zone.code"), PropertyFiles
                      .getProperty("slz.zone.password")));

      // The caller's parameters string is sent verbatim as the request body.
      StringEntity userEntity = new StringEntity(parameters);

      postRequest.setEntity(userEntity);
      HttpResponse response = httpClient.execute(postRequest);
      HttpEntity httpEntity = response.getEntity();
      // The body is read before the status check so it can go into the error messages below.
      apiResponse = EntityUtils.toString(httpEntity);

      int statusCode = response.getStatusLine().getStatusCode();
      log.info(statusCode + "\n" + response.toString() + "\n" + apiResponse);
      /* page is not found */
      if (statusCode == 404) {
        // A 404 body must be JSON with a diagnosticInfo string, which becomes the
        // ProductRegistrationFailureException message. Any other non-200 status throws
        // RuntimeException with the status, response line and body.
        jsonObject = new JSONObject(apiResponse);
        throw new ProductRegistrationFailureException(jsonObject.getString("diagnosticInfo"));
      } else if (statusCode != 200) {
        throw new RuntimeException("Failed with HTTP error code : "
                + statusCode + "\n" + response.toString() + "\n"
                + apiResponse);
      }

    } finally {
      httpClient.getConnectionManager().shutdown();
    }
    return apiResponse;
  }
}
