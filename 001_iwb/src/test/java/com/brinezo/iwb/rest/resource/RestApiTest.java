/*
 * Starts the real Spring context on a freshly emptied home folder, imports books 1 and 2, and
 * registers the five REST resources on an in-memory RESTEasy dispatcher. Every test then sends
 * mock HTTP requests through the same routing, providers and database that the application uses.
 * call returns the raw response, ok also requires a status below 300, and upload, supplement and
 * annotations build the multipart and JSON bodies the tests share. ScreensTest reuses
 * startApplication and the public context. The tests share one database but write to separate
 * pages or questions.
 */
package com.brinezo.iwb.rest.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brinezo.iwb.dao.IwbBookDao;
import com.brinezo.iwb.utils.DBUtils;
import com.brinezo.iwb.utils.DataFileUtils;
import com.brinezo.iwb.utils.DBUtilsTest;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.jboss.resteasy.core.Dispatcher;
import org.jboss.resteasy.mock.MockDispatcherFactory;
import org.jboss.resteasy.mock.MockHttpRequest;
import org.jboss.resteasy.mock.MockHttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The REST API through the application's Spring context and the RESTEasy
 * dispatcher, on books 1 (Course) and 2 (Practice) imported by DBUtils into a fresh home.
 */
public class RestApiTest {

	/**
	 * Public so that ScreensTest can fetch the same Spring beans the resources use.
	 */
	public static ClassPathXmlApplicationContext context;
	private static Dispatcher dispatcher;

	@BeforeClass
	public static void startApplication() throws Exception {
		// Runs before the context starts, so the database and data files are created from nothing;
		// a second call, as from ScreensTest, wipes the earlier state as well.
		DataFileUtils.deleteDir(new File(DBUtils.USER_HOME + "/SIWB"));
		context = new ClassPathXmlApplicationContext("applicationContext.xml");
		DBUtilsTest.importBooks(DBUtilsTest.book("978-1", "Maths 1", "Course"),
				DBUtilsTest.book("978-2", "Maths 2", "Practice"));
		dispatcher = MockDispatcherFactory.createDispatcher();
		// Registered per request: RESTEasy builds a new resource object for each call, outside
		// Spring.
		for (Class<?> resource : new Class<?>[] {AnnotationResource.class, AttachmentResource.class,
				BookmarkResource.class, FileSystemResource.class, NoteResource.class}) {
			dispatcher.getRegistry().addPerRequestResource(resource);
		}
	}

	static MockHttpResponse call(String method, String uri, String json) throws Exception {
		// Accepts both JSON and plain text, so either kind of endpoint can answer.
		MockHttpRequest request = MockHttpRequest.create(method, uri).accept("application/json, text/plain");
		// When json is null, the request carries no body and no content type, as the bookmark and
		// GET calls need.
		if (json != null) {
			request.contentType("application/json").content(json.getBytes(StandardCharsets.UTF_8));
		}
		MockHttpResponse response = new MockHttpResponse();
		dispatcher.invoke(request, response);
		return response;
	}

	public static String ok(String method, String uri, String json) throws Exception {
		MockHttpResponse response = call(method, uri, json);
		// The failure message carries the status and the body, so a refused call shows why it
		// failed.
		assertTrue(response.getStatus() + " " + response.getContentAsString(), response.getStatus() < 300);
		return response.getContentAsString();
	}

	/**
	 * The upload's body is the new file number as text; tests parse it with Long.parseLong and
	 * pass it to supplement.
	 */
	public static String upload(String content) throws Exception {
		return uploaded(content).getContentAsString();
	}

	static MockHttpResponse uploaded(String content) throws Exception {
		Thread.sleep(5);
		// A one-part multipart form with field uploadedFile and file a.txt, using CRLF line ends
		// and the closing --XYZ-- marker that the boundary parameter requires.
		String body = "--XYZ\r\nContent-Disposition: form-data; name=\"uploadedFile\"; filename=\"a.txt\"\r\n"
				+ "Content-Type: text/plain\r\n\r\n" + content + "\r\n--XYZ--\r\n";
		MockHttpRequest request = MockHttpRequest.post("/supplement/upload")
				.contentType("multipart/form-data; boundary=XYZ").content(body.getBytes(StandardCharsets.UTF_8));
		MockHttpResponse response = new MockHttpResponse();
		dispatcher.invoke(request, response);
		return response;
	}

	/**
	 * Builds a supplement body for one question: fileNo goes in as a JSON number with the file
	 * name a.txt, a note also sets supplementType to note, and both may appear together, as for a
	 * note with its file.
	 */
	public static String supplement(int bookId, String page, String question, String fileNo, String note) {
		JSONObject json = new JSONObject().put("bookId", bookId).put("pageNo", page).put("questionNo", question);
		if (fileNo != null) {
			json.put("fileNo", Long.valueOf(fileNo)).put("fileName", "a.txt");
		}
		if (note != null) {
			json.put("note", note).put("supplementType", "note");
		}
		return json.toString();
	}

	static JSONObject annotations(int bookId, String page) throws Exception {
		return new JSONObject(ok("GET", "/annotations/book/" + bookId + "/page/" + page, null));
	}

	@Test
	public void bookmarks() throws Exception {
		// Bookmarks are listed in the order they were added; book 2 has none and answers 404
		// rather than an empty array.
		ok("POST", "/supplement/bookmarks/book/1/page/page_8", null);
		ok("POST", "/supplement/bookmarks/book/1/page/page_9", null);
		assertEquals("[\"page_8\",\"page_9\"]", ok("GET", "/supplement/bookmarks/book/1", null));
		ok("DELETE", "/supplement/bookmarks/book/1/page/page_8", null);
		assertEquals("[\"page_9\"]", ok("GET", "/supplement/bookmarks/book/1", null));
		assertEquals(404, call("GET", "/supplement/bookmarks/book/2", null).getStatus());

		// Deleting a bookmark that does not exist still succeeds.
		ok("DELETE", "/supplement/bookmarks/book/1/page/page_10", null);
		ok("POST", "/supplement/bookmarks/book/1/page/page_10", null);
		// page_11 gets a note before its bookmark; removing the bookmark must leave the note,
		// which the final GET still finds.
		ok("POST", "/supplement", supplement(1, "page_11", "q1", null, "kept"));
		ok("POST", "/supplement/bookmarks/book/1/page/page_11", null);
		assertEquals("[\"page_9\",\"page_10\",\"page_11\"]", ok("GET", "/supplement/bookmarks/book/1", null));
		ok("DELETE", "/supplement/bookmarks/book/1/page/page_11", null);
		assertEquals("[\"page_9\",\"page_10\"]", ok("GET", "/supplement/bookmarks/book/1", null));
		ok("GET", "/supplement/book/1/page/page_11/question/q1/note", null);
	}

	@Test
	public void tableOfContents() throws Exception {
		JSONObject toc = new JSONObject(ok("GET", "/toc/book/2", null));
		// Book 2 was imported as Practice; its first lesson is on page 3 with isPractice P, and a
		// book without bookmarks gives an empty bookmarks object.
		assertEquals("Practice", toc.getString("book_type"));
		JSONObject chapter = toc.getJSONArray("book_toc").getJSONObject(0);
		assertEquals("Numbers", chapter.getString("chapterName"));
		JSONObject lesson = chapter.getJSONArray("iwbLessons").getJSONObject(0);
		assertEquals(3, lesson.getInt("page_num"));
		assertEquals("P", lesson.getString("isPractice"));
		assertEquals(0, toc.getJSONObject("bookmarks").length());
	}

	@Test
	public void lineAnnotations() throws Exception {
		ok("POST", "/line", "{\"book_id\":1,\"page_id\":\"page_3\",\"lines\":[{\"id\":\"l1\",\"coords\":[[1,2],[3,4]]}]}");
		// A second post to the same page adds its line beside the first instead of replacing the
		// page's lines.
		ok("POST", "/line", "{\"book_id\":1,\"page_id\":\"page_3\",\"lines\":[{\"id\":\"l2\",\"coords\":[[5,6]]}]}");
		ok("DELETE", "/book/1/page/page_3/line/l1", null);
		JSONArray lines = annotations(1, "page_3").getJSONArray("iwbLines");
		assertEquals(1, lines.length());
		assertEquals("l2", lines.getJSONObject(0).getString("lineId"));
		// coords are kept as their JSON text: [[5,6]] comes back as the string "[[5,6]]".
		assertEquals("[[5,6]]", lines.getJSONObject(0).getString("lineInfo"));
	}

	@Test
	public void emptyOrUnknownAnnotationsAreNoContent() throws Exception {
		// Each of these answers 204 because nothing is stored or found: an empty line list, a span
		// id of white space, erasing an unknown span, deleting an unknown line and reading a page
		// with no annotations.
		assertEquals(204, call("POST", "/line", "{\"book_id\":1,\"page_id\":\"page_30\",\"lines\":[]}").getStatus());
		String page = "{\"book_id\":1,\"page_id\":\"page_30\",\"highlighters\":[{\"spanId\":\" \"}]}";
		assertEquals(204, call("POST", "/highlighter", page).getStatus());
		assertEquals(204, call("POST", "/highlighter/erase", page.replace("\" \"", "\"s1\"")).getStatus());
		assertEquals(204, call("DELETE", "/book/1/page/page_30/line/l1", null).getStatus());
		assertEquals(204, call("GET", "/annotations/book/1/page/page_30", null).getStatus());
	}

	static JSONArray spans() throws Exception {
		// spanInfo is a JSON array stored as a string, so it is parsed a second time.
		return new JSONArray(annotations(1, "page_4").getJSONObject("iwbHighlighter").getString("spanInfo"));
	}

	@Test
	public void highlighters() throws Exception {
		String page = "{\"book_id\":1,\"page_id\":\"page_4\",\"highlighters\":";
		ok("POST", "/highlighter", page + "[{\"spanId\":\"s1\"},{\"spanId\":\"s2\"}]}");
		// Posting s3 and s1 after s1 and s2 merges the two lists into three spans, each present
		// once; indexOf equal to lastIndexOf proves that an id occurs a single time in the text.
		ok("POST", "/highlighter", page + "[{\"spanId\":\"s3\"},{\"spanId\":\"s1\"}]}");
		JSONArray spans = spans();
		assertEquals(3, spans.length());
		String text = spans.toString();
		for (String id : new String[] {"s1", "s2", "s3"}) {
			assertEquals(text, text.indexOf(id), text.lastIndexOf(id));
		}
		// Erasing removes only the named spans: s2 goes and two remain.
		ok("POST", "/highlighter/erase", page + "[{\"spanId\":\"s2\"}]}");
		assertFalse(spans().toString().contains("s2"));
		assertEquals(2, spans().length());
		ok("POST", "/highlighter/erase", page + "[{\"spanId\":\"s1\"},{\"spanId\":\"s3\"}]}");
		JSONObject highlighter = annotations(1, "page_4").getJSONObject("iwbHighlighter");
		// Once every span is erased, the page still answers with a highlighter whose spanInfo is
		// [] and whose id is 0.
		assertEquals("[]", highlighter.getString("spanInfo"));
		assertEquals(0, highlighter.getInt("id"));
	}

	@Test
	public void lastViewedPage() throws Exception {
		// Saving the last viewed page answers 201 and stores 12 on book 2; an unknown book answers
		// 404.
		assertEquals(201, call("POST", "/book/2/page/12/", "{}").getStatus());
		assertEquals(Integer.valueOf(12), ((IwbBookDao) context.getBean("iwbBookDao")).getIwbBookById(2).getBookmarkPage());
		assertEquals(404, call("POST", "/book/99/page/12/", "{}").getStatus());
	}

	@Test
	public void pageAnnotations() throws Exception {
		String plain = upload("plain");
		ok("POST", "/supplement", supplement(1, "page_12", "q1", plain, null));
		// A file posted with a note on q2 is not listed among the page's attachments, so only q1's
		// file appears, and a page that was never highlighted still gives spanInfo [].
		ok("POST", "/supplement", supplement(1, "page_12", "q2", upload("noted"), "see the file"));
		JSONObject page = annotations(1, "page_12");
		assertEquals("[]", page.getJSONObject("iwbHighlighter").getString("spanInfo"));
		JSONArray attachments = page.getJSONArray("iwbAttachments");
		assertEquals(1, attachments.length());
		assertEquals(Long.parseLong(plain), attachments.getJSONObject(0).getLong("fileNo"));
		// The frame form echoes the frame id and nests the page's annotations; a page with none
		// answers 404.
		JSONObject frame = new JSONObject(ok("GET", "/annotations/book/1/page/page_12/frame/f7", null));
		assertEquals("f7", frame.getString("frame"));
		assertEquals("page_12", frame.getJSONObject("pageAnnotations").getString("pageNo"));
		assertEquals(404, call("GET", "/annotations/book/1/page/page_99/frame/f7", null).getStatus());
	}

	@Test
	public void attachments() throws Exception {
		String first = upload("hello attachment");
		ok("POST", "/supplement", supplement(1, "page_5", "q1", first, null));
		ok("POST", "/supplement", supplement(1, "page_5", "q1", upload("two"), null));
		String third = upload("three");
		ok("POST", "/supplement", supplement(1, "page_5", "q1", third, null));
		JSONArray listed = new JSONArray(ok("GET", "/supplement/book/1/page/page_5/question/q1/attachments", null));
		assertEquals(3, listed.length());
		assertEquals("hello attachment", ok("GET", "/supplement/download/" + first + "/a.txt", null));
		// A fourth attachment on the same question is answered with a 2xx body whose message reads
		// 3, not with an error status.
		JSONObject refused = new JSONObject(ok("POST", "/supplement", supplement(1, "page_5", "q1", upload("four"), null)));
		assertEquals("3", refused.getString("message"));

		String noted = upload("noted");
		ok("POST", "/supplement", supplement(1, "page_5", "q2", noted, "with a file"));
		JSONObject note = new JSONObject(ok("GET", "/supplement/book/1/page/page_5/question/q2/note", null));
		// A note's file appears under attachment by its file number; deleting it through the note
		// leaves the note without an attachment key.
		assertEquals(noted, note.getJSONArray("attachment").getJSONObject(0).get("fileNo").toString());
		int noteId = note.getJSONArray("note").getJSONObject(0).getInt("id");
		ok("DELETE", "/supplement/note/" + noteId + "/attachment/" + noted, null);
		note = new JSONObject(ok("GET", "/supplement/book/1/page/page_5/question/q2/note", null));
		assertFalse(note.has("attachment"));

		// Deleting by file number drops the attachment from the list, 3 to 2, and its download
		// then answers 404; a supplement for the unknown book 99 answers 404.
		ok("DELETE", "/supplement/" + third, null);
		listed = new JSONArray(ok("GET", "/supplement/book/1/page/page_5/question/q1/attachments", null));
		assertEquals(2, listed.length());
		assertEquals(404, call("GET", "/supplement/download/" + third + "/a.txt", null).getStatus());
		assertEquals(404, call("POST", "/supplement", supplement(99, "page_5", "q1", first, null)).getStatus());
	}

	@Test
	public void uploadThatCannotBeWrittenIsAnError() throws Exception {
		File temp = new File(DBUtils.USER_HOME + "/SIWB/attachments/temp");
		DataFileUtils.deleteDir(temp);
		// A plain file is placed at attachments/temp, so writing the upload fails and must answer
		// 500; the finally block removes it so that later uploads work.
		temp.getParentFile().mkdirs();
		temp.createNewFile();
		try {
			assertEquals(500, uploaded("lost").getStatus());
		} finally {
			temp.delete();
		}
	}

	@Test
	public void notes() throws Exception {
		String uri = "/supplement/book/2/page/page_2/question/q1/note";
		// The first note answers 201; a second note on the same question replaces the text, and a
		// note of white space removes it, so the GET then answers 404.
		assertEquals(201, call("POST", "/supplement", supplement(2, "page_2", "q1", null, "first")).getStatus());
		assertEquals("first", new JSONObject(ok("GET", uri, null)).getJSONArray("note").getJSONObject(0).getString("note"));
		ok("POST", "/supplement", supplement(2, "page_2", "q1", null, "second"));
		assertEquals("second", new JSONObject(ok("GET", uri, null)).getJSONArray("note").getJSONObject(0).getString("note"));
		ok("POST", "/supplement", supplement(2, "page_2", "q1", null, " "));
		assertEquals(404, call("GET", uri, null).getStatus());

		ok("POST", "/supplement", supplement(2, "page_2", "q3", null, "third"));
		String third = "/supplement/book/2/page/page_2/question/q3/note";
		int id = new JSONObject(ok("GET", third, null)).getJSONArray("note").getJSONObject(0).getInt("id");
		// Deleting by note id works once; a second delete of the same id answers 404.
		ok("DELETE", "/supplement/note/" + id, null);
		assertEquals(404, call("GET", third, null).getStatus());
		assertEquals(404, call("DELETE", "/supplement/note/" + id, null).getStatus());
	}

	@Test
	public void foldersAndDrives() throws Exception {
		File root = new File(DBUtils.USER_HOME, "folders");
		new File(root, "alpha").mkdirs();
		new File(root, ".hidden").mkdirs();
		new File(root, "file.txt").createNewFile();
		// Only visible folders are listed, each name mapped to its absolute path; the plain file
		// and .hidden are left out.
		JSONObject folders = new JSONObject(ok("GET", "/folders?path=" + root.getAbsolutePath(), null));
		assertEquals(1, folders.length());
		assertEquals(new File(root, "alpha").getAbsolutePath(), folders.getString("alpha"));

		File volumes = new File("/mnt");
		JSONObject drives = new JSONObject(ok("GET", "/drives", null));
		// Every entry under /mnt must appear among the values of the drives answer.
		for (File volume : volumes.listFiles()) {
			assertTrue(drives.toString(), drives.toMap().containsValue(volume.getAbsolutePath()));
		}
	}
}
