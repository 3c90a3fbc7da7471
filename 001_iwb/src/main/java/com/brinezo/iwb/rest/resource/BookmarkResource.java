/*
 * Marks book pages as bookmarked and builds a table of contents that includes them, keeping the
 * flag on the same per-page annotation that holds notes and attachments. Saving and deleting both
 * go through bookmark, which sets the flag on an existing annotation or creates an annotation for
 * a page that has none. getBookmarks lists the pages of the book's annotations as a JSON array.
 * getTocForBook joins that array with the chapter list and a book type into one JSON object.
 */
package com.brinezo.iwb.rest.resource;

import com.brinezo.iwb.context.SpringApplicationContext;
import com.brinezo.iwb.dao.IwbAnnotationDao;
import com.brinezo.iwb.dao.IwbBookDao;
import com.brinezo.iwb.entities.IwbAnnotation;
import com.brinezo.iwb.entities.IwbBook;
import com.brinezo.iwb.entities.IwbChapter;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import org.apache.log4j.Logger;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * @category
 * This Resource class is for manipulating the bookmark operations like saving, deleting and getting bookmarks for a page, entire book.  
 *
 */

@Path("/")
public class BookmarkResource {
	
	public static Logger log = Logger.getLogger(BookmarkResource.class);
	private IwbAnnotationDao iwbAnnotationDao = (IwbAnnotationDao) SpringApplicationContext
			.getBean("iwbAnnotationDao");

	private IwbBookDao iwbBookDao = (IwbBookDao) SpringApplicationContext
			.getBean("iwbBookDao");

	@DELETE
	@Path("/supplement/bookmarks/book/{bookId}/page/{pageNo}")
	@Produces("application/json")
	public Response deleteBookmark(@PathParam("bookId") Integer bookId,
			@PathParam("pageNo") String pageNo) {

		// Deleting a bookmark on a page with no annotation still creates one, saved with the flag
		// false.
		boolean bookmarkThisPage = false;
		bookmark(bookId, pageNo, bookmarkThisPage);
		return Response.status(200)
				.entity("Removed the bookmark successfully").build();

	}

	@POST
	@Path("/supplement/bookmarks/book/{bookId}/page/{pageNo}")
	@Produces("application/json")
	public Response saveBookmark(@PathParam("bookId") Integer bookId,
			@PathParam("pageNo") String pageNo) {

		boolean bookmarkThisPage = true;
		bookmark(bookId, pageNo, bookmarkThisPage);
		return Response.status(200).entity("Bookmarked the page successfully")
				.build();

	}

	@GET
	@Path("/supplement/bookmarks/book/{bookId}")
	@Produces("application/json")
	public Response getBookmarks(@PathParam("bookId") Integer bookId) {

		// Every annotation the DAO returns for the book is listed, each page string placed between
		// quotes as it is.
		List<IwbAnnotation> iwbAnnotations = iwbAnnotationDao
				.findIwbAnnotationsByBookId(bookId);
		if (iwbAnnotations.size() == 0) {
			// No annotations gives 404 with {} so getTocForBook still receives a JSON value.
			return Response.status(404).entity("{}").build();
		}

		StringBuilder sb = new StringBuilder();
		sb.append("[");

		for (Iterator<IwbAnnotation> iterator = iwbAnnotations.iterator(); iterator.hasNext();) {
			IwbAnnotation iwbAnnotation = iterator.next();
			String pageNo = iwbAnnotation.getPageNo();
			sb.append("\"").append(pageNo).append("\",");
		}
		// Example: pages p_3 and p_7 give ["p_3","p_7"]; the loop always leaves a trailing comma,
		// which is replaced by ].
		sb.deleteCharAt(sb.length() - 1).append("]");

		log.info("List of Bookmarks....." + sb.toString());
		return Response.status(200).entity(sb.toString()).build();

	}

	private void bookmark(Integer bookId, String pageNo,
			boolean bookmarkThisPage) {
		IwbAnnotation iwbAnnotation = iwbAnnotationDao.findIwbAnnotation(
				bookId, pageNo);

		if (iwbAnnotation != null) {

			// bookmark or unbookmark the page; its other annotations stay
			iwbAnnotation.setBookmarked(bookmarkThisPage);
			iwbAnnotationDao.updateBookmark(iwbAnnotation);

		} else {
			// The first mark on an untouched page creates its annotation, which later notes and
			// attachments find through findIwbAnnotation.
			iwbAnnotation = new IwbAnnotation();
			IwbBook iwbBook = iwbBookDao.findBookbyId(bookId);
			iwbAnnotation.setIwbBook(iwbBook);
			iwbAnnotation.setPageNo(pageNo);
			iwbAnnotation.setBookmarked(bookmarkThisPage);
			iwbAnnotationDao.save(iwbAnnotation);
		}

	}

	@GET
	@Path("/toc/book/{bookId}")
	@Produces("application/json")
	public Response getTocForBook(@PathParam("bookId") Integer bookId) {
		
		log.info("Book Id.." + bookId);

		ObjectMapper mapper = new ObjectMapper();
		StringBuilder sb = new StringBuilder();
		
		// Chapters are loaded before the book check, and a null list is reported only once the
		// book is known to exist.
		List<IwbChapter> chapters = iwbBookDao.findChaptersLessons(bookId);
		IwbBook iwbBook = iwbBookDao.findBookbyId(bookId);
		if (iwbBook == null) {
			log.info("Book with id " + bookId + " is not found");
			return Response.status(404).entity("No Book found").build();
		}
		String bookType= null;
		// Any booktype containing Practice, matched case-sensitively, maps to Practice; everything
		// else maps to Course.
		if (iwbBook.getBooktype().contains("Practice")) {
			bookType = "Practice";
		} else {
			bookType = "Course";
		}
		
		if (chapters == null) {
			log.info("Chapters for this book with id " + bookId + " is null ");
			return Response.status(404).entity("No Chapters found").build();
		}
		
		//Get the bookmarks for this book
        Response response = getBookmarks(bookId);
        // Only the body of getBookmarks is reused; its 404 status for a book without annotations
        // is ignored, leaving bookmarks as {}.
        log.info("Bookmark Response - " + response.getEntity().toString());
		
		try {
			sb.append("{\"book_type\":\"").append(bookType).append("\",");
			// Jackson serializes the chapter entities; a failure there falls through to the 500
			// reply below.
			sb.append("\"book_toc\":").append(mapper.writeValueAsString(chapters)).append(",");
			sb.append("\"bookmarks\":").append(response.getEntity().toString()).append("}");
			return Response.status(200).entity(sb.toString()).build();
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return Response.status(500).entity("The table of contents could not be written").build();

	}
	
	
	
}
