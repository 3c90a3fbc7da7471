/*
 * Loads book metadata from a JSON file into a SQLite database through JPA. updateDbWithBooks
 * points the persistence unit at a database file under the user's home and rebuilds the shared
 * EntityManagerFactory. It then reads the whole file into a string and, for each element of its
 * "Books" array, builds an IwbBook with its recently-opened record, chapters and lessons. Each
 * book is merged and committed in its own transaction. getID takes the next book id from the
 * current maximum using the same factory, so later ids build on earlier commits.
 */
package com.brinezo.iwb.utils;

import com.brinezo.iwb.entities.IwbBook;
import com.brinezo.iwb.entities.IwbChapter;
import com.brinezo.iwb.entities.IwbLesson;
import com.brinezo.iwb.entities.IwbRecentlyOpened;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.persistence.Query;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class DBUtils {
  /**
   * The database location property is appended to this with no separator added, so it must begin
   * with one.
   */
  public static final String USER_HOME = System.getProperty("user.home");
  private static EntityManagerFactory emf;
  /**
   * Overrides passed to the persistence unit; only the connection URL is set, and it is rewritten
   * on each import.
   */
  private static final Map<String, String> PROPERTIES = new HashMap();
  private static final Logger LOGGER = Logger.getLogger(DBUtils.class);
  private static final String BOOK_ISBN = "BOOK_ISBN";
  private static final String EPUB_CONTENT = "epub_content";

  private DBUtils() {

  }

  /**
   * Update book.
   * @param productCode
   * @param jsonPath
   * @throws IOException
   */
  public static synchronized void updateDbWithBooks(String productCode, String jsonPath) throws IOException {
    FileInputStream fis = null;
    InputStreamReader isr = null;
    LOGGER.info("JSON file location for the product is    " + jsonPath + " ------> product is ---->" + productCode);
    LOGGER.info("getting book isbn no");
    // Gives a URL of the form jdbc:sqlite:<home><location>.
    PROPERTIES.put("hibernate.connection.url", "jdbc:sqlite:" + USER_HOME + PropertyFiles.getProperty("app.database.location"));
    LOGGER.info("connection" + PROPERTIES.get("hibernate.connection.url"));
    // Replaces the static factory on each call, closing the one before. getID depends on it, so
    // getID throws NullPointerException if called before any import.
    if (emf != null) {
      emf.close();
    }
    // "SIWB Interactive" must name a persistence unit in the JPA configuration, or the factory
    // cannot be created.
    emf = Persistence
            .createEntityManagerFactory(
                    "SIWB Interactive", PROPERTIES);
    EntityManager em = emf.createEntityManager();
    LOGGER.info(em);

    try {
      File jsonFile = new File(jsonPath);
      LOGGER.info("json file is......................." + jsonFile);
      LOGGER.info("ab " +jsonFile.getAbsolutePath());
      fis = new FileInputStream(jsonFile.getAbsolutePath());
      // Reads the file as UTF-8, one character at a time, into sbs.
      isr = new InputStreamReader(fis, "UTF8");
      int k;
      StringBuilder sbs = new StringBuilder();
      try {
        while ((k = isr.read()) != -1) {////NOPMD
          sbs.append((char) k);
        }
      } finally {
        // The file is fully read before the loop, so the books do not need the streams.
        closeStreams(fis, isr);
      }

      JSONObject jsonObject = new JSONObject(sbs.toString().trim());
      // optJSONArray returns null when "Books" is absent or not an array, and books.length() then
      // throws NullPointerException.
      JSONArray books = jsonObject.optJSONArray("Books");
      for (int i = 0; i < books.length(); i++) {
        // One transaction per book, so books committed before a failure stay in the database.
        em.getTransaction().begin();
        JSONObject json = (JSONObject) books.get(i);

        IwbBook iwbBook = new IwbBook();
        // getID reads MAX(id) from committed rows, and the previous book is already committed
        // here. With an existing maximum of 7, consecutive books get 8, then 9.
        iwbBook.setId(DBUtils.getID());
        iwbBook.setBookDesc(json.getString("BOOK_DESC"));
        iwbBook.setBookDeimension(json.getString("BOOK_DIMENSION"));
        iwbBook.setBookPageStatistics(json.getString("BOOK_PAGE_STATISTICS"));
        iwbBook.setBookSource(json.getString("BOOK_SOURCE"));
        iwbBook.setBookSubject(json.getString("BOOK_SUBJECT"));
        iwbBook.setBookAgeLevel(json.getString("BOOK_AGE_LEVEL"));
        iwbBook.setBookAuthor1(json.getString("BOOK_AUTHOR"));
        iwbBook.setBookIsbn(json.getString(DBUtils.BOOK_ISBN));
        iwbBook.setBookIllustrator(json.getString("BOOK_ILLUSTRATOR"));
        iwbBook.setProductCode(json.getString("PRODUCT_CODE"));
        iwbBook.setBookLanguage(json.getString("BOOK_LANGUAGE"));
        // Gives ../epub_content/<productCode>/<isbn>/OPS/content.opf; the two image paths below
        // follow the same layout under Assets/images.
        iwbBook.setBookLocation("../" + DBUtils.EPUB_CONTENT + "/" + productCode + "/" + json.getString(DBUtils.BOOK_ISBN) + "/" + "OPS/content.opf");
        iwbBook.setBookmarkPage(0);
        iwbBook.setBookName(json.getString("BOOK_NAME"));
        iwbBook.setBookPageCount(json.getInt("BOOK_PAGE_COUNT"));
        iwbBook.setBooktype(json.getString("BOOK_TYPE"));
        iwbBook.setImageLinkPath("../epub_content/" + productCode + "/" + json.getString(DBUtils.BOOK_ISBN) + "/Assets/images" + "/img_large.png");
        iwbBook.setImagePath("../epub_content/" + productCode + "/" + json.getString(DBUtils.BOOK_ISBN) + "/Assets/images" + "/img_small.png");
        iwbBook.setBookIsbn(json.getString(DBUtils.BOOK_ISBN));
        // Each book gets a single record. With several "Recent" entries each overwrites the
        // fields, so the last one wins. With none, an empty record without a book link is still
        // attached.
        IwbRecentlyOpened iwr = new IwbRecentlyOpened();
        JSONArray recents = json.optJSONArray("Recent");
        if (null != recents) {
          for (int z = 0; z < recents.length(); z++) {
            JSONObject recent = (JSONObject) recents.get(z);
            iwr.setLastPageViewed(recent.getInt("LAST_PAGE_VIEWED"));
            iwr.setOpenSeq(recent.getInt("OPEN_SEQ"));
            iwr.setIwbBook(iwbBook);
          }
        }
        iwbBook.setIwbRecentlyOpened(iwr);

        JSONArray chapters = json.optJSONArray("Chapters");
        Set<IwbChapter> chapterSet = new HashSet();
        if (null != chapters) {
          for (int j = 0; j < chapters.length(); j++) {
            JSONObject jobj = (JSONObject) chapters.get(j);
            IwbChapter iwbChapter = new IwbChapter();
            iwbChapter.setChapterNo(jobj.getString("CHAPTER_NO"));
            LOGGER.info("chapter No ..... " + jobj.getString("CHAPTER_NO"));
            iwbChapter.setChapterName(jobj.getString("CHAPTER_NAME"));
            iwbChapter.setBook(jobj.getString("BOOK"));
            iwbChapter.setStartPage(jobj.getInt("START_PAGE"));
            iwbChapter.setEndPage(jobj.getInt("END_PAGE"));
            chapterSet.add(iwbChapter);
            iwbChapter.setIwbBook(iwbBook);
            JSONArray lessons = jobj.optJSONArray("Lessons");
            Set<IwbLesson> lessonSet = new HashSet();
            if (null != lessons) {
              for (int l = 0; l < lessons.length(); l++) {
                JSONObject lesson = (JSONObject) lessons.get(l);
                IwbLesson iwbLesson = new IwbLesson();
                iwbLesson.setLessonNo(lesson.getString("LESSON_NO"));
                iwbLesson.setEndPage(lesson.getInt("END_PAGE"));
                iwbLesson.setLessonDesc(lesson.getString("LESSON_NAME"));
                // Only the first character of LESSON_TYPE is kept; an empty string throws
                // ArrayIndexOutOfBoundsException.
                iwbLesson.setLessonType(
                        lesson.getString(
                                "LESSON_TYPE").toCharArray()[0]);
                iwbLesson.setStartPage(
                        lesson.getInt("START_PAGE"));
                // Each lesson copies its chapter's number and is linked to the chapter, just as
                // the chapter is linked to the book.
                iwbLesson.setChapterNo(iwbChapter.getChapterNo());
                lessonSet.add(iwbLesson);
                iwbLesson.setIwbChapter(iwbChapter);
              }
            }
            iwbChapter.setIwbLessons(lessonSet);
          }

          // Chapters are set only when a "Chapters" array exists; otherwise the book keeps
          // whatever chapter set it already had.
          iwbBook.setIwbChapters(chapterSet);
        }

        LOGGER.info(iwbBook);
        // merge updates an existing row with the same id instead of failing the way a plain insert
        // would.
        em.merge(iwbBook);
        em.getTransaction().commit();

        LOGGER.info("saved");

      }
    } finally {
      // A book that failed leaves its transaction open, so it is rolled back here. The entity
      // manager is closed whether the import ended or failed.
      if (em.getTransaction().isActive()) {
        em.getTransaction().rollback();
      }
      em.close();
    }
  }//end of update dbwith books

  /**
   * This method is to close streams.
   * @param fis
   * @param isr
   */
  private static void closeStreams(FileInputStream fis, InputStreamReader isr) {
    // The file stream is closed first. An IOException is logged and not rethrown, so the import
    // carries on.
    try {
      if (fis != null) {
        fis.close();
      }
      if (isr != null) {
        isr.close();
      }
    } catch (IOException e) {
      LOGGER.error(e);
    }
  }

  /**
   * This method is to calculate a unique id for every book.
   * @return
   */
  public static int getID() {
    EntityManager em = emf.createEntityManager();
    int id = 0;
    // Uses emf, so it needs a factory from an earlier import, and it sees only committed books.
    Query query = em.createQuery("select MAX(id) from IwbBook");
    LOGGER.info("query object is...." + query);
    List<Integer> idList = query.getResultList();
    em.close();
    LOGGER.info("Null Checking for list   :::" + idList.isEmpty() + " id list is  ..." + idList);
    try {
      // On an empty table MAX returns one null element. Unboxing it into int throws
      // NullPointerException, which is caught to give id 1. Otherwise the id is the maximum plus
      // one.
      for (int bookId : idList) {
        LOGGER.info("Inside enhanced for loop");
        id = bookId + 1;
      }
    } catch (NullPointerException e) {
      LOGGER.error(e);
      id = 1;
    }
    LOGGER.info("Book Id is in catch block..  ........." + id);
    return id;
  }
}
