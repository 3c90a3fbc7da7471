/*
 * Serves JAX-RS endpoints that store and read per-page annotations of a book: drawn lines,
 * highlighter spans, the last viewed page and attachments. Most requests look up the page's
 * IwbAnnotation through the annotation DAO by book id and page id. When none exists they create
 * one bound to the IwbBook fetched by id; otherwise they edit and update the existing one.
 * Highlighter spans live as one JSON list text on the page's IwbHighlighter: new spans are merged
 * into that text and erased spans cut from it, both by matching each Highlighter's toString. The
 * read path detaches the stored annotation before pruning its attachments and filling in an empty
 * highlighter.
 */
package com.brinezo.iwb.rest.resource;

import com.brinezo.iwb.context.SpringApplicationContext;
import com.brinezo.iwb.dao.IwbAnnotationDao;
import com.brinezo.iwb.dao.IwbBookDao;
import com.brinezo.iwb.dao.IwbNoteDao;
import com.brinezo.iwb.entities.IwbAnnotation;
import com.brinezo.iwb.entities.IwbAttachment;
import com.brinezo.iwb.entities.IwbBook;
import com.brinezo.iwb.entities.IwbHighlighter;
import com.brinezo.iwb.entities.IwbLine;
import com.brinezo.iwb.entities.IwbNote;
import com.brinezo.iwb.model.Highlighter;
import com.brinezo.iwb.model.HighlighterAnnotation;
import com.brinezo.iwb.model.Line;
import com.brinezo.iwb.model.LineAnnotation;
import com.brinezo.iwb.model.ResponseStatus;
import com.brinezo.iwb.utils.FileUtil;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.log4j.Logger;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * 
 * Resource for saving/retrieving page annotations
 * 
 */
@Path("/")
public class AnnotationResource {

	/* Logger */
	public static Logger log = Logger.getLogger(AnnotationResource.class); 

	/**
	 * The three DAOs are looked up by bean name from the Spring context as each resource instance
	 * is constructed.
	 */
	private IwbAnnotationDao iwbAnnotationDao = (IwbAnnotationDao)SpringApplicationContext.getBean("iwbAnnotationDao");
	
	private IwbBookDao iwbBookDao = (IwbBookDao)SpringApplicationContext.getBean("iwbBookDao");
	
	private IwbNoteDao iwbNoteDao = (IwbNoteDao)SpringApplicationContext.getBean("iwbNoteDao");
	
	/*
	 * Line Annotations
	 */
	@POST
	@Path("/line")
	@Consumes(MediaType.APPLICATION_JSON)
	public Response createLineAnnotation(LineAnnotation lineAnnotation) throws JsonGenerationException, JsonMappingException, IOException {
		
		// A null or empty line list yields 204 with no body; otherwise one line is stored and 201
		// returned.
		ResponseStatus status = new ResponseStatus();
		List<Line> lines =lineAnnotation.getLines(); 
		if(lines == null || lines.size() == 0){
			status.setMessage("No Line Annotations found");
			status.setStatus(204);
			return Response.status(204).build();
		}

		ObjectMapper mapper = new ObjectMapper();
		IwbAnnotation iwbAnnotation = iwbAnnotationDao.findIwbAnnotation(lineAnnotation.getBook_id(), lineAnnotation.getPage_id());

		// Only the first entry is stored; any further lines in the same request are not saved.
		Line line = lines.get(0);
		IwbLine iwbLine = new IwbLine();
		try {
			iwbLine.setLineId(line.getId());
			// Coordinates are stored as JSON text; if serialising fails the stack trace is printed
			// and the line keeps its id with lineInfo left unset.
			iwbLine.setLineInfo(mapper.writeValueAsString(line.getCoords()));
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// With no annotation for this book and page, a new one is built on the fetched book, given
		// the line and saved. Otherwise the line joins the existing line set and the annotation is
		// updated. In both cases the line's back-reference is set before it is added.
		if (iwbAnnotation == null){
			iwbAnnotation = new IwbAnnotation();
			IwbBook iwbBook = iwbBookDao.getIwbBookById(lineAnnotation.getBook_id());
			iwbLine.setIwbAnnotation(iwbAnnotation);
			iwbAnnotation.setIwbBook(iwbBook);
			iwbAnnotation.setPageNo(lineAnnotation.getPage_id());
			iwbAnnotation.getIwbLines().add(iwbLine);
			iwbAnnotationDao.save(iwbAnnotation);
			
		} else {
			iwbLine.setIwbAnnotation(iwbAnnotation);
			iwbAnnotation.getIwbLines().add(iwbLine);
			iwbAnnotationDao.update(iwbAnnotation);
		}
		status.setMessage("Line Annotations created successfully");
		status.setStatus(201);
		return Response.status(201).entity(status).build();
		
	}

	/*
	 * Highlighter Annotations
	 */
	@POST
	@Path("/highlighter")
	@Consumes(MediaType.APPLICATION_JSON)
	public Response createHighlighterAnnotation(HighlighterAnnotation highlighterAnnotation) throws JsonGenerationException, JsonMappingException, IOException {

		// Starts as a 204 status so each early exit below can return it as is.
		ResponseStatus status = new ResponseStatus();
		status.setMessage("No Annotations found");
		status.setStatus(204);

		Set<Highlighter> highlighters =highlighterAnnotation.getHighlighters();

		IwbHighlighter iwbHighlighter  = null;
		if(highlighters == null || highlighters.size() == 0){
			return Response.status(204).entity(status).build();
		}
		// Entries whose span id is blank after trimming are dropped in place from the request's
		// set; if nothing remains the request gets 204.
		Iterator<Highlighter> highlighter = highlighters.iterator();
		while(highlighter.hasNext()){
			Highlighter eachHighlighter = highlighter.next();
			if(eachHighlighter.getSpanId().trim().length() == 0){
				highlighter.remove();
			}
		}
		if(highlighters == null || highlighters.size() == 0){
			return Response.status(204).entity(status).build();
		}

		ObjectMapper mapper = new ObjectMapper();
		
		IwbAnnotation iwbAnnotation = iwbAnnotationDao.findIwbAnnotation(highlighterAnnotation.getBook_id(),highlighterAnnotation.getPage_id());

		StringBuilder newIwbSpanInfo = new StringBuilder();
		if(iwbAnnotation != null){
			iwbHighlighter = iwbAnnotation.getIwbHighlighter();
		}

		String newIwbSpanInfoStr = null, dbIwbSpanInfo = null;

		// Stored span text is read only when the page has both an annotation and a highlighter
		// with non-blank span info. Otherwise dbIwbSpanInfo stays null, and removeDuplicateSpanIds
		// keeps every incoming entry.
		if(iwbAnnotation != null && iwbHighlighter!= null && !iwbHighlighter.getSpanInfo().trim().isEmpty()){
			dbIwbSpanInfo = FileUtil.trimBracket(iwbAnnotation.getIwbHighlighter().getSpanInfo().trim());
		}

		try {
			// removeDuplicateSpanIds shrinks highlighters itself, so the size check below counts
			// only entries not already stored.
			newIwbSpanInfo.append(mapper.writeValueAsString(removeDuplicateSpanIds(highlighters,dbIwbSpanInfo)));
			log.info("after removing the duplicates..."+newIwbSpanInfo.toString());
			// The serialised new list loses its closing bracket, gains a comma if any new entry is
			// left, then gets the stored body and a closing bracket. New [{X}] with stored {Y}
			// gives [{X},{Y}]; if every new entry was a duplicate, [] becomes [{Y}].
			if(!FileUtil.isBlank(dbIwbSpanInfo)){
				newIwbSpanInfo.deleteCharAt(newIwbSpanInfo.length()-1);
				if(highlighters.size() > 0){
					newIwbSpanInfo.append(",");
				}
				newIwbSpanInfo.append(dbIwbSpanInfo).append("]");
			}
			
			if(newIwbSpanInfo.length() > 0){
				newIwbSpanInfoStr = newIwbSpanInfo.toString();
			}

			if(newIwbSpanInfoStr == null && newIwbSpanInfoStr.trim().length() == 0){
				log.info("No content.  Hence deleting the highlighter records");
				iwbAnnotationDao.delete(iwbAnnotation.getIwbHighlighter());
				status.setMessage("No Highlighter found");
				status.setStatus(204);
				return Response.status(204).entity(status).build();
			}

		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Three outcomes follow. With no annotation, a new annotation and highlighter are saved
		// together. With an annotation but no highlighter, one is attached and the annotation
		// updated. Otherwise the existing highlighter's span text is replaced through
		// updateIwbHighlighter.
		if (iwbAnnotation == null){
			log.info("iwbAnnotation is null. Hence creating a new one");
			
			IwbHighlighter newIwbHighlighter = new IwbHighlighter();
			iwbAnnotation = new IwbAnnotation();
			IwbBook iwbBook = iwbBookDao.getIwbBookById(highlighterAnnotation.getBook_id());


			newIwbHighlighter.setIwbAnnotation(iwbAnnotation);
			iwbAnnotation.setIwbBook(iwbBook);
			iwbAnnotation.setPageNo(highlighterAnnotation.getPage_id());

			newIwbHighlighter.setSpanInfo(newIwbSpanInfo.toString());


			iwbAnnotation.setIwbHighlighter(newIwbHighlighter);
			iwbAnnotationDao.save(iwbAnnotation);

		} else if( iwbHighlighter == null){
			log.info("iwbHighlighter is null. Hence creating a new one");
			iwbHighlighter = new IwbHighlighter();
			iwbHighlighter.setIwbAnnotation(iwbAnnotation);
			iwbHighlighter.setSpanInfo(newIwbSpanInfoStr);
			
			iwbAnnotation.setIwbHighlighter(iwbHighlighter);

			iwbAnnotationDao.update(iwbAnnotation);
		} else {
			log.info("Updating the existing column in IwbHighlighter table to the new spanInfo");
			iwbHighlighter.setSpanInfo(newIwbSpanInfoStr);
			iwbAnnotationDao.updateIwbHighlighter(iwbHighlighter);
		}
		status.setMessage("Successfully saved Highlighter Annotations");
		status.setStatus(201);
		return Response.status(201).entity(status).build();
	}

	/**
	 * Delete Line Annotations
	 * @param bookId
	 * @param pageNo
	 * @param lineId
	 * @return
	 */
	@DELETE
	@Path("/book/{bookId}/page/{pageNo}/line/{lineId}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response deleteLineAnnotation(@PathParam("bookId") Integer bookId, @PathParam("pageNo") String pageNo, @PathParam("lineId") String lineId) {

		// Returns 204 when the page has no annotation or no lines, and 200 once the loop has run,
		// whether or not a line id matched.
		ResponseStatus status = new ResponseStatus();
		status.setMessage("No Annotations found for deletion");
		status.setStatus(204);
		
		IwbAnnotation iwbAnnotation = iwbAnnotationDao.findIwbAnnotation(bookId, pageNo);
		if(iwbAnnotation == null){
			return Response.status(204).entity(status).build();
		}
		
		Set<IwbLine> iwbLines = iwbAnnotation.getIwbLines();
		if(iwbLines == null || iwbLines.size() == 0){
			return Response.status(204).entity(status).build();
		}
		Iterator<IwbLine> iwbLineIterator = iwbLines.iterator();
		while(iwbLineIterator.hasNext()){
			IwbLine iwbLine = iwbLineIterator.next();
			// Each match is removed through the iterator from the annotation's own set before the
			// DAO deletes it, so the in-memory annotation no longer lists it and the loop stays
			// valid as the set shrinks.
			if(iwbLine.getLineId().equals(lineId)){
				iwbLineIterator.remove();
				log.info(iwbLines.size()+"\n\n");
				log.info(iwbAnnotation.getIwbLines().size()+"\n\n");
				iwbAnnotationDao.delete(iwbLine);
			}
		}
		status.setMessage("Erased the line successfully");
		status.setStatus(200);
		return Response.status(200).entity(status).build();
	}
	
	/*
	 * Erase Highlighter Annotations
	 */
	@POST
	@Path("/highlighter/erase")
	@Consumes(MediaType.APPLICATION_JSON)
	public Response deleteHighlighterAnnotation(HighlighterAnnotation highlighterAnnotation){

		// Applies the same blank-span-id filtering and 204 exits as the save path before erasing
		// spans from the stored text.
		ResponseStatus status = new ResponseStatus();
		status.setMessage("No Annotations found for deletion");
		status.setStatus(204);

		Set<Highlighter> highlighters =highlighterAnnotation.getHighlighters();

		IwbHighlighter dbHighlighterOld  = null;
		if(highlighters == null || highlighters.size() == 0){
			return Response.status(204).entity(status).build();
		}
		Iterator<Highlighter> highlighter = highlighters.iterator();
		while(highlighter.hasNext()){
			Highlighter eachHighlighter = highlighter.next();
			if(eachHighlighter.getSpanId().trim().length() == 0){
				highlighter.remove();
			}
		}
		if(highlighters == null || highlighters.size() == 0){
			return Response.status(204).entity(status).build();
		}
		IwbAnnotation iwbAnnotation = iwbAnnotationDao.findIwbAnnotation(highlighterAnnotation.getBook_id(), highlighterAnnotation.getPage_id());

		StringBuilder dbSpanInfoNew = new StringBuilder();
		
		dbHighlighterOld = iwbAnnotation != null ? iwbAnnotation.getIwbHighlighter() : null;
		// Nothing to erase when the page has no annotation, no highlighter, or only blank span
		// text.
		if(iwbAnnotation == null || dbHighlighterOld == null  || dbHighlighterOld.getSpanInfo().trim().length() <=0 ){
			return Response.status(204).entity(status).build();
		}

		// The stored text, passed through FileUtil.trimBracket, becomes the mutable body that
		// remove cuts entries out of.
		String dbSpanInfoOld = FileUtil.trimBracket(dbHighlighterOld.getSpanInfo().trim());
		dbSpanInfoNew.append(dbSpanInfoOld);
		
		String  newDbSpanInfoNew = remove(highlighters, dbSpanInfoNew);
		
		// A null or bracket-only result means no spans remain, so the highlighter record is
		// deleted; otherwise the shortened list replaces the stored text.
		if (newDbSpanInfoNew == null || newDbSpanInfoNew.length() <= 2){
			log.info("I am null");
			iwbAnnotationDao.delete(iwbAnnotation.getIwbHighlighter());
		} else {
			dbHighlighterOld.setSpanInfo(newDbSpanInfoNew);
			iwbAnnotationDao.updateIwbHighlighter(dbHighlighterOld);
		}
		status.setMessage("Deleted successfully");
		status.setStatus(200);
		return Response.status(200).entity(status).build();
	}
	
	/**
	 * Removes the already saved spanId from the incoming list
	 * @param fromMarkup
	 * @param fromDB
	 * @return
	 */
	private static Set<Highlighter> removeDuplicateSpanIds(Set<Highlighter> fromMarkup, String fromDB){
		
		// With no stored text every incoming entry is kept.
		if(fromDB == null || fromDB.length() == 0){
			return fromMarkup;
		}
		Iterator<Highlighter> markupDatum = fromMarkup.iterator();
		while(markupDatum.hasNext()){
			// An entry is dropped when its toString text occurs anywhere in the stored text, so
			// matching depends on Highlighter.toString producing exactly the form saved in span
			// info. The set passed in is changed and returned.
			Highlighter highlighter = markupDatum.next();
			log.info("Highlighter to String - "+highlighter.toString());
			if(fromDB.indexOf(highlighter.toString()) > -1){
				markupDatum.remove();
			}
		}
		
		return fromMarkup;
	}
	
	
	/**
	 * Removes the <b>span_ids</b> from the deletion request along with the commas(,)
	 * @param dbHighlighters
	 * @param endMark
	 * @return
	 */
	private static String remove(Set<Highlighter> dbHighlighters, StringBuilder endMark){
		  // Each requested entry found in the body is deleted at its first occurrence together
		  // with the one character after it, the separating comma, and is then dropped from the
		  // set. StringBuilder.delete clamps an end past the length, so cutting the last entry
		  // leaves only the comma before it, trimmed below. Body A,B,C minus B gives A,C; minus C
		  // gives A,B, and then A,B.
		  Iterator<Highlighter> iterator = dbHighlighters.iterator();
		  while(iterator.hasNext()){
			  Highlighter eachHighlighter = iterator.next();
			  int startMarkStartIndex = endMark.indexOf(eachHighlighter.toString());
			  if(endMark.toString().indexOf(eachHighlighter.toString())> -1){
				startMarkStartIndex = endMark.indexOf(eachHighlighter.toString());
			    endMark.delete(startMarkStartIndex, startMarkStartIndex+eachHighlighter.toString().length()+1);
			    iterator.remove();
			  }
			  // Returns null as soon as the body is empty, even if entries are still unchecked.
			  if(endMark.length() < 1){
				  return null;
			  }
			  if(endMark.charAt(endMark.length()-1) == ','){
				  endMark.deleteCharAt(endMark.length()-1);
			  }
		  }
		  // Wraps the remaining body back into a JSON list.
		  return  "[" + endMark.toString() + "]";
		}
	
	/**
	 * Bookmark or Last viewed page save
	 * @param bookId
	 * @param pageNo
	 * @return
	 */
	@POST
	@Path("/book/{bookId}/page/{pageNo}/")
	@Consumes(MediaType.APPLICATION_JSON)
	public Response saveLastViewedPage(@PathParam("bookId") Integer bookId, @PathParam("pageNo") Integer pageNo){
		// Sets the book's bookmark page to pageNo. Returns 404 when no book has that id, 500 with
		// the exception message logged if the lookup or update throws, and 201 otherwise.
		ResponseStatus status = new ResponseStatus();
		status.setMessage("No Book found");
		status.setStatus(404);
		try {
			IwbBook iwbBook = iwbBookDao.getIwbBookById(bookId);
			if(iwbBook == null){
				log.info("IwbBook is null");
				return Response.status(404).entity(status).build();
			} else {
				
				iwbBook.setBookmarkPage(pageNo);
				iwbBookDao.update(iwbBook);
			}
		} catch(Exception e){
			log.error(e.getMessage());
			status.setMessage("Saving the last viewed page failed");
			status.setStatus(500);
			return Response.status(500).entity(status).build();
		}
		status.setMessage("Saved the last viewed page");
		status.setStatus(201);
		return Response.status(201).entity(status).build();
	}
	
	/**
	 * Get annotations for a given page
	 * @param bookId
	 * @param pageNo
	 * @return
	 */
	@GET
	@Path("/annotations/book/{bookId}/page/{pageNo}")
	@Produces(MediaType.APPLICATION_JSON)
	public IwbAnnotation getPageAnnotations(@PathParam("bookId") Integer bookId, @PathParam("pageNo") String pageNo) {
		
		IwbAnnotation iwbAnnotation = iwbAnnotationDao.findIwbAnnotation(bookId, pageNo);
		
		// Returning null from a JAX-RS method gives the client 204 with no body.
		if(iwbAnnotation == null){
			return null;
		}
		
		// The DAO's detach runs before the attachment set is pruned and a placeholder highlighter
		// is added, edits made only to shape the returned object.
		iwbAnnotationDao.detach(iwbAnnotation);
		
		Set<IwbAttachment> iwbAttachments = iwbAnnotation.getIwbAttachments();
		iwbAnnotation.setIwbAttachments(getAttachments(bookId, pageNo, iwbAttachments));
		
		// A page without highlights still returns a highlighter whose span info is an empty JSON
		// list, so clients always get a list to read.
		if(iwbAnnotation.getIwbHighlighter() == null){
			IwbHighlighter iwbHighlighter = new IwbHighlighter();
			iwbHighlighter.setSpanInfo("[]");
			iwbAnnotation.setIwbHighlighter(iwbHighlighter);
		}
		return iwbAnnotation; 
	}
	
	@GET
	@Path("/annotations/book/{bookId}/page/{pageNo}/frame/{frameId}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getPageAnnotations(@PathParam("bookId") Integer bookId, @PathParam("pageNo") String pageNo, @PathParam("frameId") String frameId) {
		
		ResponseStatus status = new ResponseStatus();
		status.setMessage("No Annotations found for this page");
		status.setStatus(404);
		
		// Reuses the single-page lookup, including its detach, attachment pruning and empty
		// highlighter.
		IwbAnnotation iwbAnnotation = getPageAnnotations(bookId, pageNo);
		
		if(iwbAnnotation == null){
			return Response.status(404).entity(status).build();
		}
		ObjectMapper mapper = new ObjectMapper();
		StringBuilder builder = new StringBuilder();
		
		try {
			// The envelope is built by hand around the serialised annotation, giving
			// {"frame":"<frameId>","pageAnnotations":{...}} with status 200.
			builder.append("{\"frame\":").append("\"").append(frameId).append("\",").append("\"pageAnnotations\":").append(mapper.writeValueAsString(iwbAnnotation)).append("}");
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		return Response.status(200).entity(builder.toString()).build(); 
	}
	
	/**
	 * Strips off the attachments that are already assigned to a note of the page
	 * @param bookId
	 * @param pageNo
	 * @param iwbAttachments
	 * @return
	 */
	public Set<IwbAttachment> getAttachments(Integer bookId, String pageNo, Set<IwbAttachment> iwbAttachments){
		// Gathers the attachment ids referenced by this page's notes, skipping notes with none.
		List<IwbNote> iwbNotes = iwbNoteDao.findByPageNo(bookId, pageNo);
		Set<Long> noteSet = new HashSet<Long>();
		// i only numbers log lines and keeps counting across both loops.
		int i = 0;
		if(iwbNotes != null && iwbNotes.size() > 0){
			Iterator<IwbNote> iterator = iwbNotes.iterator();
			while(iterator.hasNext()){
				IwbNote iwbNote = iterator.next();
				if(iwbNote.getAttachmentId() != null){
					noteSet.add(iwbNote.getAttachmentId());
					log.info((i++)+" ...note. "+iwbNote.getAttachmentId());
				}
				
			}
		}
		if(iwbAttachments != null && iwbAttachments.size() > 0){
			// Removes attachments in place from the set passed in, which is also the one returned.
			Iterator<IwbAttachment> iterator = iwbAttachments.iterator();
			while(iterator.hasNext()){
				IwbAttachment iwbAttachment = iterator.next();
				log.info((i++)+" ...attachment. "+iwbAttachment.getFileNo());
				// A match needs the attachment's fileNo to be equal, under equals, to one of the
				// Long ids taken from the notes.
				if(noteSet != null && noteSet.contains(iwbAttachment.getFileNo())){
					iterator.remove();
				}
			}
		}
		
		log.info(" size of iwbAttachments - "+iwbAttachments.size());
		return iwbAttachments;
	}
}
