/*
 * Serves two note endpoints backed by DAOs that are fetched from the Spring context when the
 * resource is created. The GET endpoint builds a JSON string from a note and its optional
 * attachment, keyed by book, page and question. The DELETE endpoint removes any attachment a note
 * points to, then the note itself. Both answer a miss with 404 and a ResponseStatus body held in
 * an instance field.
 */
package com.brinezo.iwb.rest.resource;

import com.brinezo.iwb.context.SpringApplicationContext;
import com.brinezo.iwb.dao.IwbAttachmentDao;
import com.brinezo.iwb.dao.IwbNoteDao;
import com.brinezo.iwb.entities.IwbAttachment;
import com.brinezo.iwb.entities.IwbNote;
import com.brinezo.iwb.model.ResponseStatus;

import java.net.HttpURLConnection;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.log4j.Logger;

/**
 * REST Resource for handling Notes.
 */
@Path("/")
public class NoteResource {

	/** Log **/
	public static Logger log = Logger.getLogger(NoteResource.class);
	
	/** Attachment Dao **/
	private IwbAttachmentDao iwbAttachmentDao = (IwbAttachmentDao) SpringApplicationContext.getBean("iwbAttachmentDao");
	/** Note Dao **/
	private IwbNoteDao iwbNoteDao = (IwbNoteDao) SpringApplicationContext.getBean("iwbNoteDao");

	/** The status. */
	private ResponseStatus status = new ResponseStatus();
	
	/**
	 * REST Service to get Details of a Note for a question in a page.
	 * Service URL - /supplement/book/bookId/page/pageNo/question/questionNo/note
	 * 
	 * @param bookId
	 * @param pageNo
	 * @param questionNo
	 * @return the note and its attachment as JSON, or a 404 status
	 */
	@GET
	@Path("/supplement/book/{bookId}/page/{pageNo}/question/{questionNo}/note")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getNoteForQuestion(@PathParam("bookId") Integer bookId,
			@PathParam("pageNo") String pageNo,
			@PathParam("questionNo") String questionNo) {
		
		// All three path values go to the lookup; page and question numbers are passed as the raw
		// strings taken from the URL.
		IwbNote iwbNote = iwbNoteDao.findByQuestionNo(bookId, pageNo, questionNo);
		
		IwbAttachment iwbAttachment;
		Long fileNo = null;
		
		if (iwbNote != null) {
			fileNo = iwbNote.getAttachmentId();
			// The note's attachment id is the key for this lookup, and the attachment part of the
			// reply is added only when a row comes back.
			iwbAttachment = iwbAttachmentDao.findByFileUUID(fileNo);
			StringBuilder sb = new StringBuilder();
			// The JSON is built by hand, so path values are written inside quotes exactly as
			// received. Note and attachment each appear as a one-element array of their own toJson
			// output. Example: book 5, page "12", question "3a" gives
			// {"bookId":"5","pageNo":"12","questionNo":"3a","note": [...]}, then the attachment
			// key if present, then the closing brace.
			sb.append("{\"bookId\":\"")
					.append(bookId)
					.append("\",\"pageNo\":\"")
					.append(pageNo)
					.append("\",\"questionNo\":\"");
			sb.append(questionNo)
					.append("\",\"note\": [")
					.append(iwbNote.toJson()).append("]");
			
			if(iwbAttachment != null){
				sb.append(",\"attachment\":[")
				.append(iwbAttachment.toJson()).append("]");
			}
			
			sb.append("}");
			
			log.info("Contents of Notes with Attachment..." + sb.toString());
			return Response.ok().status(HttpURLConnection.HTTP_OK).entity(sb.toString()).build();
		}
		status.setStatus(HttpURLConnection.HTTP_NOT_FOUND);
		status.setMessage("No Note found");
		// status(404) after ok() replaces the 200 that ok() set, so the reply is a real 404.
		return Response.ok()
				.status(HttpURLConnection.HTTP_NOT_FOUND)
				.entity(status)
				.build();
	}
	
	/**
	 * REST service to delete a note and its attachment from Database.
	 * Service URL - /supplement/note/noteId
	 * 
	 * @param noteId
	 * @return the deletion status
	 */
	@DELETE
    @Path("/supplement/note/{noteId}")
    @Produces(MediaType.APPLICATION_JSON)
	public Response deleteNote(@PathParam("noteId") Integer noteId) {
		
		boolean deleted;
		// The note is fetched first, so an unknown id returns 404 before any attachment is
		// touched.
		IwbNote iwbNote = iwbNoteDao.findNote(noteId);
		
		if(iwbNote == null){
			status.setStatus(HttpURLConnection.HTTP_NOT_FOUND);
			status.setMessage("Deletion Unsuccessful. No Note found");
			return Response.status(HttpURLConnection.HTTP_NOT_FOUND)
					.entity(status)
					.build();
		}
		
		IwbAttachment iwbAttachment = null;
		
		// The attachment is removed before the note, using the id stored on the note. Its delete
		// result is only logged, and the note is deleted whatever that result is.
		if(iwbNote.getAttachmentId() != null){
			iwbAttachment = iwbAttachmentDao.findByFileUUID(iwbNote.getAttachmentId());
			deleted = iwbAttachmentDao.delete(iwbAttachment);
			if(deleted){
				log.info("Attachment in the note was successfully deleted");
			}
		}
		log.info("About to delete note....");
		// The note delete's outcome is not checked, so the reply is always 200 once the note was
		// found.
		iwbNoteDao.delete(iwbNote);
		status.setStatus(HttpURLConnection.HTTP_OK);
		status.setMessage("Deleted successfully.");
		return Response.status(HttpURLConnection.HTTP_OK)
				.entity(status)
				.build();
	}
}
