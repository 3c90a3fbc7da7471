/*
 * Imports books from a generated toc.json through DBUtils.updateDbWithBooks into the SQLite
 * database under the home, then reads the rows back through JPA. book builds one book with one
 * chapter, one lesson and one recent entry. importBooks writes any number of these to a temp
 * toc.json and imports it as product P1, and entityManagerFactory opens the persistence unit on
 * that same file. The second test checks that no import, including a failing one, leaves the
 * database file open.
 */
package com.brinezo.iwb.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.brinezo.iwb.entities.IwbBook;
import com.brinezo.iwb.entities.IwbChapter;
import com.brinezo.iwb.entities.IwbLesson;
import com.brinezo.iwb.entities.IwbRecentlyOpened;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

/**
 * The book import of a product's toc.json into the SQLite file under the home.
 */
public class DBUtilsTest {

	/**
	 * Builds a book with the key names the import reads; START_PAGE, END_PAGE and BOOK_PAGE_COUNT
	 * are numbers and the other values are strings.
	 */
	public static JSONObject book(String isbn, String name, String type) {
		JSONObject lesson = new JSONObject().put("LESSON_NO", "L1").put("LESSON_NAME", "Counting")
				.put("LESSON_TYPE", "P").put("START_PAGE", 3).put("END_PAGE", 6);
		JSONObject chapter = new JSONObject().put("CHAPTER_NO", "C1").put("CHAPTER_NAME", "Numbers")
				.put("BOOK", name).put("START_PAGE", 1).put("END_PAGE", 10)
				.put("Lessons", new JSONArray().put(lesson));
		JSONObject book = new JSONObject().put("BOOK_NAME", name).put("BOOK_ISBN", isbn)
				.put("BOOK_TYPE", type).put("BOOK_PAGE_COUNT", 40).put("BOOK_DESC", "desc")
				.put("BOOK_DIMENSION", "1024x768").put("BOOK_PAGE_STATISTICS", "40")
				.put("BOOK_SOURCE", "src").put("BOOK_SUBJECT", "Maths").put("BOOK_AGE_LEVEL", "7")
				.put("BOOK_AUTHOR", "Author").put("BOOK_ILLUSTRATOR", "Illustrator")
				.put("PRODUCT_CODE", "P1").put("BOOK_LANGUAGE", "en")
				.put("Chapters", new JSONArray().put(chapter));
		// The Recent array yields one IwbRecentlyOpened row per book, with last page 5.
		return book.put("Recent", new JSONArray().put(new JSONObject().put("LAST_PAGE_VIEWED", 5).put("OPEN_SEQ", 1)));
	}

	/** Writes a toc.json of the given books under target/ and imports it as product P1. */
	public static void importBooks(JSONObject... books) throws Exception {
		new File(DBUtils.USER_HOME + "/SIWB").mkdirs();
		// Each call gets a fresh temp name, so a repeated import never reads an older toc.json.
		File toc = File.createTempFile("toc", ".json", new File(DBUtils.USER_HOME));
		JSONArray array = new JSONArray();
		for (JSONObject book : books) {
			array.put(book);
		}
		Files.write(toc.toPath(), new JSONObject().put("Books", array).toString().getBytes(StandardCharsets.UTF_8));
		DBUtils.updateDbWithBooks("P1", toc.getPath());
	}

	public static EntityManagerFactory entityManagerFactory() {
		// Overrides only the connection URL, pointing the unit at the home-relative file that
		// app.database.location names for the program.
		return Persistence.createEntityManagerFactory("SIWB Interactive", Collections.singletonMap(
				"hibernate.connection.url", "jdbc:sqlite:" + DBUtils.USER_HOME + PropertyFiles.getProperty("app.database.location")));
	}

	@Test
	public void importsBooksWithChaptersLessonsAndRecentRowsAndContinuesIds() throws Exception {
		// Deleting the database makes ids start at 1; without this, rows from the other test would
		// shift the expected ids.
		new File(DBUtils.USER_HOME + PropertyFiles.getProperty("app.database.location")).delete();
		importBooks(book("978-1", "Maths 1", "Course"), book("978-2", "Maths 2", "Practice"));

		EntityManagerFactory emf = entityManagerFactory();
		EntityManager em = emf.createEntityManager();
		List<IwbBook> books = em.createQuery("from IwbBook order by id", IwbBook.class).getResultList();
		assertEquals(2, books.size());
		assertEquals(Integer.valueOf(1), books.get(0).getId());
		assertEquals(Integer.valueOf(2), books.get(1).getId());
		assertEquals("Maths 2", books.get(1).getBookName());
		assertEquals("Author", books.get(0).getBookAuthor1());
		assertEquals("1024x768", books.get(0).getBookDeimension());
		// The location is built from product code and ISBN: P1 and 978-1 give
		// ../epub_content/P1/978-1/OPS/content.opf.
		assertEquals("../epub_content/P1/978-1/OPS/content.opf", books.get(0).getBookLocation());

		List<IwbChapter> chapters = em.createQuery("from IwbChapter c where c.iwbBook.id = 2", IwbChapter.class).getResultList();
		assertEquals(1, chapters.size());
		IwbLesson lesson = chapters.get(0).getIwbLessons().iterator().next();
		assertEquals("Counting", lesson.getLessonDesc());
		// The LESSON_TYPE text P is stored as one character.
		assertEquals(Character.valueOf('P'), lesson.getLessonType());
		assertEquals("C1", lesson.getChapterNo());

		List<IwbRecentlyOpened> recent = em.createQuery("from IwbRecentlyOpened", IwbRecentlyOpened.class).getResultList();
		assertEquals(2, recent.size());
		assertEquals(Integer.valueOf(5), recent.get(0).getLastPageViewed());
		em.close();

		// A second import into the same database continues ids at 3 rather than restarting, and
		// one lesson per book makes three lessons in all.
		importBooks(book("978-3", "Maths 3", "Course"));
		em = emf.createEntityManager();
		assertEquals(Integer.valueOf(3), em.createQuery("select max(id) from IwbBook", Integer.class).getSingleResult());
		assertEquals(3L, (long) em.createQuery("select count(l) from IwbLesson l", Long.class).getSingleResult());
		em.close();
		emf.close();
	}

	/** How many of this process's open files have the given text in their path. */
	private static long openFiles(String text) throws Exception {
		long open = 0;
		// Reads the symbolic links in /proc/self/fd, so this relies on Linux. A descriptor closed
		// between listing and reading throws and is skipped.
		for (File descriptor : new File("/proc/self/fd").listFiles()) {
			try {
				if (Files.readSymbolicLink(descriptor.toPath()).toString().contains(text)) {
					open++;
				}
			} catch (IOException closedMeanwhile) {
			}
		}
		return open;
	}

	@Test
	public void importsReleaseTheDatabaseWhetherTheyEndOrFail() throws Exception {
		importBooks(book("978-4", "Maths 4", "Course"));
		long database = openFiles("siwb.db");
		JSONObject broken = book("978-5", "Maths 5", "Course");
		// Without BOOK_DESC the import is expected to stop partway with JSONException, which is
		// the path that could leave the database open.
		broken.remove("BOOK_DESC");
		try {
			importBooks(broken);
			fail("a book without BOOK_DESC is refused");
		} catch (JSONException expected) {
		}
		importBooks(book("978-6", "Maths 6", "Course"));
		// Equal counts before and after the failed import and a later good one show that neither
		// left another siwb.db descriptor open.
		assertEquals(database, openFiles("siwb.db"));
	}
}
