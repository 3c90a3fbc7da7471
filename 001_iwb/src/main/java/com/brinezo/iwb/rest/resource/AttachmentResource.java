/*
 * Stores uploaded files under the user's home directory and records them, or text notes, against a
 * book page and question through the note, annotation, attachment and book DAOs. A client first
 * posts the file to the upload endpoint. That endpoint returns a millisecond token naming the
 * file's own folder. The client then posts supplement metadata carrying that token as the file
 * number, and later calls list, download or delete attachments by the same token. Notes and
 * attachments hang off one annotation per book and page, created on first use. Several endpoints
 * share one ResponseStatus field, setting its message and status before returning it as the body.
 */
package com.brinezo.iwb.rest.resource;

import com.brinezo.iwb.context.SpringApplicationContext;
import com.brinezo.iwb.dao.IwbAnnotationDao;
import com.brinezo.iwb.dao.IwbAttachmentDao;
import com.brinezo.iwb.dao.IwbBookDao;
import com.brinezo.iwb.dao.IwbNoteDao;
import com.brinezo.iwb.entities.IwbAnnotation;
import com.brinezo.iwb.entities.IwbAttachment;
import com.brinezo.iwb.entities.IwbBook;
import com.brinezo.iwb.entities.IwbLesson;
import com.brinezo.iwb.entities.IwbNote;
import com.brinezo.iwb.model.ResponseStatus;
import com.brinezo.iwb.model.Supplement;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.jboss.resteasy.plugins.providers.multipart.InputPart;
import org.jboss.resteasy.plugins.providers.multipart.MultipartFormDataInput;
import org.primefaces.context.RequestContext;

/**
 * @category This Resource class is used for annotations functions like uploading/saving/retrieving Notes
 *
 */
@Path("/")
public class AttachmentResource {

	public static Logger log = Logger.getLogger(AttachmentResource.class);
	/**
	 * Token of the most recent upload: each uploaded part overwrites it with the current time in
	 * milliseconds, and uploadFile returns whatever it holds after the loop.
	 */
	private long fileUUID;

	/**
	 * DAOs are pulled from the Spring context when the resource is constructed, so the context
	 * must be ready before the first instance is created.
	 */
	private IwbNoteDao iwbNoteDao = (IwbNoteDao) SpringApplicationContext
			.getBean("iwbNoteDao");
	private IwbAnnotationDao iwbAnnotationDao = (IwbAnnotationDao) SpringApplicationContext
			.getBean("iwbAnnotationDao");
	private IwbAttachmentDao iwbAttachmentDao = (IwbAttachmentDao) SpringApplicationContext
			.getBean("iwbAttachmentDao");
	private IwbBookDao iwbBookDao =(IwbBookDao)   SpringApplicationContext.getBean("iwbBookDao");
	/**
	 * Shared reply object; each method that returns it sets message and status first, since values
	 * left by an earlier call would otherwise remain.
	 */
	ResponseStatus status = new ResponseStatus();

	
	@GET
	@Path("/supplement/download/{fileNo}/{fileName}")
	@Produces("text/plain")
	public Response downloadFile(@PathParam("fileNo") Long fileNo,
			@PathParam("fileName") String fileName) {
		// Preloads the 404 reply so every failure path below can return it unchanged.
		status.setMessage("File not Found");
		status.setStatus(404);
		IwbAttachmentDao iwbAttachmentDao = (IwbAttachmentDao) SpringApplicationContext
				.getBean("iwbAttachmentDao");
		// The path's fileNo is the upload token, not a database id.
		IwbAttachment iwbAttachment = iwbAttachmentDao.findByFileUUID(fileNo);
		if (iwbAttachment == null) {
			return Response.status(404).entity(status).build();
		}
		// The stored attachment URL is appended directly to the home path with no separator added,
		// so it must itself begin with one to form a valid path.
		File file = new File(
				System.getProperty("user.home")
						+ iwbAttachment.getAttachmentUrl());
		log.info("Url for download..." + file.toURI());

		try {
			boolean isfile = file.isFile();
			// A missing path or a directory raises a WebApplicationException that the catch below
			// takes, so both end in the same 404 reply.
			if (!isfile)
				throw new WebApplicationException(Response.status(404)
						.entity(status).build());
			Response.ResponseBuilder response = Response.ok(file);
			// The client-supplied fileName only sets the download name; the bytes always come from
			// the stored URL.
			response.header("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
			return response.build();
		} catch (Exception e) {
			log.info("File not Found");
		}
		return Response.status(404).entity(status).build();
	}

	@POST
	@Path("/supplement/upload")
	@Consumes("multipart/form-data")
	public Response uploadFile(MultipartFormDataInput input) {

		// Directory for storing the files
		// If current Directory not there - Create one !!
		log.info("user.home..." + System.getProperty("user.home"));
		// All uploads go under this temp folder; each file then gets its own subfolder named by
		// its token.
		File dir = new File(System.getProperty("user.home")
				+ "/SIWB/attachments/temp/");
		if (!dir.exists()) {
			boolean dirCreated = dir.mkdirs();
			if (dirCreated)
				log.info("Attachments Directory created");
		}
		String fileName = "";
		final Map<String, List<InputPart>> uploadForm = input.getFormDataMap();
		// Only parts sent under the form field uploadedFile are read.
		final List<InputPart> inputParts = uploadForm.get("uploadedFile");
		for (final InputPart inputPart : inputParts) {
			try {
				MultivaluedMap<String, String> header = inputPart.getHeaders();
				fileName = getFileName(header);
				InputStream inputStream = inputPart.getBody(
						InputStream.class, null);

				byte[] bytes = IOUtils.toByteArray(inputStream);
				// The token is taken per part, so with several parts each gets its own folder but
				// only the last token reaches the client.
				fileUUID = System.currentTimeMillis();
				// Example: a part named report.pdf becomes
				// <home>/SIWB/attachments/temp/1234567890123/report.pdf; File.toString drops the
				// trailing slash of dir, hence the added separator.
				fileName = dir + "/" + fileUUID + "/" + fileName;
				writeFile(bytes, fileName);

			} catch (IOException e) {
				e.printStackTrace();
				// A read or write failure stops the loop and reports 500; parts written before it
				// stay on disk.
				return Response.status(500).entity("The file could not be saved").build();
			}
		}
		// The token goes back as plain text; the client sends it as fileNo when saving the
		// metadata.
		return Response.status(200).entity(String.valueOf(fileUUID)).build();
	}

	private String getFileName(MultivaluedMap<String, String> header) {

		// Splits a header such as form-data; name="uploadedFile"; filename="report.pdf" into its
		// parameters, and the first one starting with filename is used.
		String[] contentDisposition = header.getFirst("Content-Disposition")
				.split(";");

		for (String filename : contentDisposition) {
			if ((filename.trim().startsWith("filename"))) {

				// Only name[1] is kept, so a file name containing '=' is cut at that sign.
				String[] name = filename.split("=");

				log.info("Name of the file from the header " + name[1]);
				String finalFileName = name[1].trim().replaceAll("\"", "");
				// keep only the last path segment so the name cannot leave the upload directory
				return new File(finalFileName).getName();
			}
		}
		// Fallback when the part carries no filename parameter; the file is then saved as unknown.
		return "unknown";
	}

	// write to file
	private void writeFile(byte[] content, String filename) throws IOException {
		log.info("File name is " + filename);

		File file = new File(filename);

		// mkdir creates only the token folder, so the temp folder made in uploadFile must already
		// exist.
		file.getParentFile().mkdir();

		if (!file.exists()) {
			file.createNewFile();
		}
		// Overwrites any existing file; try-with-resources closes the stream even when the write
		// throws.
		try (FileOutputStream fop = new FileOutputStream(file)) {
			fop.write(content);

			fop.flush();
		}
	}

	/*
	 * Saving New Attachment into the Note Saving New Note and Attachment Saving
	 * the note with only the text
	 */
	@POST
	@Path("/supplement")
	public Response saveAttachmentMetaData(Supplement supplement)
			throws IOException {

		status.setStatus(404);
		Integer supplementBookId = supplement.getBookId();
		String supplementPageNo = supplement.getPageNo();
		String supplementQuestionNo = supplement.getQuestionNo();
		Long supplementFileNo = supplement.getFileNo();
		String supplementFileName = supplement.getFileName();
		String supplementNote = supplement.getNote() != null ? supplement
				.getNote().trim() : null;

		// A missing supplementType counts as an attachment, so only an explicit note, in any
		// letter case, takes the note branch.
		String supplementType = supplement.getSupplementType() != null ? supplement
				.getSupplementType().trim() : "attachment";

		log.info(supplementBookId + " -- " + supplementPageNo + " -- "
				+ supplementQuestionNo + "  -- " + supplementFileNo + " -- "
				+ supplementFileName);

		// fileNo, fileName and note are optional here; whether they are present picks the branch
		// below.
		if ((supplementBookId == null) || (supplementPageNo == null)
				|| (supplementQuestionNo == null)) {
			status.setMessage("One of the mandatory values is null");
			return Response.status(404).entity(status).build();
		}

		// Check for existing of book.
		// Retrieve the bookid from book table
		IwbBook iwbBook = iwbBookDao.getIwbBookById(supplementBookId);
		if (iwbBook == null) {
			status.setMessage("This book doesn't exists");
			return Response.status(404).entity(status).build();
		}

		log.info("supplement to string.." + supplement.toString());
		// One annotation per book and page carries the notes, the attachments and the bookmark
		// flag; a newly built one stays unsaved until a branch saves it.
		IwbAnnotation iwbAnnotation = iwbAnnotationDao.findIwbAnnotation(
				supplementBookId, supplementPageNo);
		// If iwbannotation is null. means there are no annotations of any type for a page"
		if (iwbAnnotation == null) {
			iwbAnnotation = new IwbAnnotation();
			iwbAnnotation.setIwbBook(iwbBook);
			iwbAnnotation.setPageNo(supplementPageNo);

		}
		IwbNote existingNote = iwbNoteDao.findByQuestionNo(supplementBookId,
				supplementPageNo, supplementQuestionNo);
		// The result is only read in branches where fileNo is set.
		IwbAttachment existingAttachment = iwbAttachmentDao
				.findByFileUUID(supplementFileNo);

		// Note branch: the cases turn on whether a token and non-blank text are present; the text
		// was trimmed above, so whitespace only counts as empty.
		if (supplementType.equalsIgnoreCase("note")) {

			// No attachment and no text - delete an existing note or report
			// that there is nothing to save
			if (supplementFileNo == null
					&& (supplementNote == null || supplementNote.length() == 0)) {
				// An empty save on an existing note deletes that note and reports 200.
				if (existingNote != null) {
					iwbNoteDao.delete(existingNote);
					status.setMessage("Updated note with empty content. Note deleted.");
					status.setStatus(200);
					return Response.status(200).entity(status).build();
				}
				status.setMessage("No Attachment and no content in the Note");
				status.setStatus(404);
				return Response.status(404).entity(status).build();

			} // If only the note is not null
			else if (supplementNote != null && supplementNote.length() > 0
					&& supplementFileNo == null) {

				if (existingNote != null) {

					// A text-only update leaves the note's attachment id as it was.
					IwbNote iwbNote = updateNote(existingNote, supplement);

					status.setMessage("Updation of only Note without attachment "
							+ String.valueOf(iwbNote.getId()));
					status.setStatus(200);
					return Response.status(200).entity(status).build();

				} else {

					// createNote only builds the entity; saveNote persists it through the
					// annotation and reads back its id.
					IwbNote iwbNote = createNote(iwbAnnotation, supplement);
					Integer result = saveNote(iwbAnnotation, supplement,
							iwbNote);

					status.setMessage("Creation of note successful - "
							+ String.valueOf(result));
					status.setStatus(201);
					return Response.status(201).entity(status).build();
				}

			} else if (supplementFileNo != null) {

				// If there is already a note - Update Note!!!
				if (existingNote != null) {

					log.info("//  U P D A T E   N O T E");
					// The token already has an attachment row, so only the note text is updated
					// and the note's attachment link is left unchanged.
					if (existingAttachment != null) {
						log.info("Existing attachment not null");
						IwbNote iwbNote = updateNote(existingNote, supplement);

						status.setMessage("Updating the existing note with attachment "
								+ String.valueOf(iwbNote.getId()));
						status.setStatus(200);
						return Response.status(200).entity(status).build();
					}

					// New token for an existing note: the attachment row is created first, then
					// the note is pointed at the token.
					Integer attachmentId = createAttachment(iwbAnnotation,
							supplement);
					updateNote(existingNote, supplement, supplementFileNo);

					status.setMessage("Id of the created Attachment is - "
							+ String.valueOf(attachmentId));
					status.setStatus(201);
					return Response.status(201).entity(status).build();

				} else {

					log.info("//  C R E A T E   N O T E   A N D    A T T A C H M E N T");
					// The new note is added to the annotation before createAttachment saves that
					// annotation, so no separate note save is made here.
					IwbNote iwbNote = createNote(iwbAnnotation, supplement,
							supplementFileNo);
					iwbAnnotation.getIwbNotes().add(iwbNote);
					createAttachment(iwbAnnotation, supplement);

					status.setMessage("Note and Attachment created successfully");
					status.setStatus(201);
					return Response.status(201).entity(status).build();

				}

			}

			status.setMessage("Saving the supplement failed");
			status.setStatus(404);
			return Response.status(404).entity(status).build();

		} else {

			// Attachment branch: a question is capped at three attachments, not counting the
			// note's own; at the cap the reply is 200 with message 3 and nothing is saved.
			if (!isAttachmentCountsForQuestionLessThanThree(supplementBookId,
					supplementPageNo, supplementQuestionNo)) {
				status.setMessage("3");
				status.setStatus(200);
				return Response.status(200).entity(status).build();
			}

			Integer attachmentId = createAttachment(iwbAnnotation, supplement);
			status.setMessage("Id of the created Attachment is - "
					+ String.valueOf(attachmentId));
			status.setStatus(201);
			return Response.status(201).entity(status).build();

		}
	}

	private Integer createAttachment(IwbAnnotation iwbAnnotation,
			Supplement supplement) throws IOException {

		// Lesson and chapter are looked up by the numeric page; without a match both fields get
		// the placeholder No Data.
		IwbLesson iwbLesson = fetchChapterLesson(supplement);

		iwbAnnotation.setPageNumber("" + getPageNum(supplement.getPageNo()));
		if (iwbLesson != null) {
			iwbAnnotation.setLessonNo(iwbLesson.getLessonNo());
			iwbAnnotation.setChapterNo(iwbLesson.getChapterNo());

		} else {
			iwbAnnotation.setLessonNo("No Data");
			iwbAnnotation.setChapterNo("No Data");
		}
		IwbAttachment iwbAttachment = new IwbAttachment();
		iwbAttachment.setQuestionNo(supplement.getQuestionNo());
		iwbAttachment.setIwbAnnotation(iwbAnnotation);
		iwbAttachment.setAnnotatedDate(new SimpleDateFormat("yyyy-MM-dd")
				.format(new Date()));
		iwbAttachment.setFileNo(supplement.getFileNo());
		iwbAttachment.setFileName(supplement.getFileName());
		// The attachment is linked to the annotation both ways before the save.
		iwbAnnotation.getIwbAttachments().add(iwbAttachment);
		iwbAnnotationDao.save(iwbAnnotation, iwbAttachment);

		// The generated id is read back by token, so this returns the new row only while tokens
		// are unique across attachments.
		IwbAttachment dbAttachment = iwbAttachmentDao.findByFileUUID(supplement
				.getFileNo());
		log.info("Id of the saved Attachment - " + dbAttachment.getId());
		return dbAttachment.getId();
	}

	/**
	 * Copies the untrimmed note text from the request and writes it immediately.
	 */
	private IwbNote updateNote(IwbNote existingNote, Supplement supplement) {

		existingNote.setNote(supplement.getNote());
		iwbNoteDao.update(existingNote);
		log.info("After updation iwbnote -" + existingNote.getNote()
				+ "supplement note value - " + supplement.getNote()
				+ " note id - " + existingNote.getId());

		return existingNote;
	}

	private IwbNote updateNote(IwbNote iwbNote, Supplement supplement,
			Long attachmentToken) {

		// Two updates are written: the text first, then the attachment link.
		iwbNote = updateNote(iwbNote, supplement);
		iwbNote.setAttachmentId(attachmentToken);
		iwbNoteDao.update(iwbNote);
		return iwbNote;
	}

	/**
	 * Builds the note without saving it; it also stamps the annotation's page, lesson and chapter
	 * the same way createAttachment does.
	 */
	private IwbNote createNote(IwbAnnotation iwbAnnotation,
			Supplement supplement) {

		// Fetch Lesson and chapter to which the page is belongs
		IwbLesson iwbLesson = fetchChapterLesson(supplement);
		iwbAnnotation.setPageNumber("" + getPageNum(supplement.getPageNo()));
		if (iwbLesson != null) {
			iwbAnnotation.setLessonNo(iwbLesson.getLessonNo());
			iwbAnnotation.setChapterNo(iwbLesson.getChapterNo());

		} else {
			iwbAnnotation.setLessonNo("No Data");
			iwbAnnotation.setChapterNo("No Data");
		}

		IwbNote iwbNote = new IwbNote();
		iwbNote.setQuestionNo(supplement.getQuestionNo());
		iwbNote.setNote(supplement.getNote());
		iwbNote.setIwbAnnotation(iwbAnnotation);
		// Dates are stored as yyyy-MM-dd text in the server's default time zone.
		iwbNote.setAnnotatedDate(new SimpleDateFormat("yyyy-MM-dd")
				.format(new Date()));
		return iwbNote;
	}

	private IwbNote createNote(IwbAnnotation iwbAnnotation,
			Supplement supplement, Long attachmentToken) {
		IwbNote iwbNote = createNote(iwbAnnotation, supplement);
		iwbNote.setAttachmentId(attachmentToken);
		return iwbNote;
	}

	private IwbLesson fetchChapterLesson(Supplement supplement) {
		Integer pageNo = getPageNum(supplement.getPageNo());
		Integer bookId = supplement.getBookId();

		return iwbBookDao.getLessonByPageNo(bookId, pageNo);
	}

	private static Integer getPageNum(String pageNo) {

		// Example: p_12 gives beginIndex 1 and parses 12; without an underscore indexOf returns
		// -1, so the whole string is parsed, and any non-digit left over raises
		// NumberFormatException.
		int beginIndex = pageNo.indexOf('_');
		
		// the page number is the part after the underscore
		String subStr = pageNo.substring(beginIndex + 1, pageNo.length());
		Integer pageNum = Integer.parseInt(subStr);

		log.info("pageNo... " + pageNo + " .. beginIndex " + beginIndex
				+ " .. pageNum " + pageNum);

		return pageNum;
	}

	private Integer saveNote(IwbAnnotation iwbAnnotation,
			Supplement supplement, IwbNote iwbNote) {

		iwbAnnotation.getIwbNotes().add(iwbNote);
		// Saving the annotation is what persists the note; its id is then read back by book, page
		// and question.
		iwbAnnotationDao.save(iwbAnnotation);

		IwbNote existingNote = iwbNoteDao.findByQuestionNo(
				supplement.getBookId(), supplement.getPageNo(),
				supplement.getQuestionNo());
		log.info("Id of the saved Note - " + existingNote.getId());
		return existingNote.getId();
	}

	// Fetching Attachments for all questionNo in a page
	@GET
	@Path("/supplement/book/{bookId}/page/{pageNo}/question/{questionNo}/attachments")
	@Produces("application/json")
	public Response getAttachmentsForQuestion(
			@PathParam("bookId") Integer bookId,
			@PathParam("pageNo") String pageNo,
			@PathParam("questionNo") String questionNo) {

		// The note's token marks the attachment that belongs to the note, which this list leaves
		// out.
		IwbNote iwbNote = iwbNoteDao.findByQuestionNo(bookId, pageNo,
				questionNo);
		Long fileNo = null;
		if (iwbNote != null)
			fileNo = iwbNote.getAttachmentId();

		List<IwbAttachment> iwbAttachments = iwbAttachmentDao
				.findByQuestionNo(bookId, pageNo, questionNo);
		// The JSON array is assembled by hand from each attachment's toJson output.
		StringBuilder sb = new StringBuilder();
		sb.append("[");

		if (iwbAttachments.size() > 0) {
			for (Iterator<IwbAttachment> iterator = iwbAttachments.iterator(); iterator
					.hasNext();) {
				// When there is no note, fileNo stays null and equals(null) is false, so every
				// attachment is listed.
				IwbAttachment iwbAttachment = iterator.next();
				// Skip the attachment that belongs to the note
				if (!(iwbAttachment.getFileNo().equals(fileNo))) {
					sb.append(iwbAttachment.toJson()).append(",");
				}
			}
			// Drops the trailing comma; example: attachments A and B with B linked to the note
			// give [A], and if every one was skipped the last char is [ so the result is [].
			if (sb.charAt(sb.length() - 1) == ',') {
				sb.deleteCharAt(sb.length()-1);
			}
		}
		sb.append("]");
		log.info(sb.toString() + " length of sb - " + sb.length());

		return Response.ok().status(200).entity(sb.toString()).build();
	}

	@DELETE
	@Path("/supplement/{fileNo}")
	@Produces("application/json")
	public Response deleteAttachment(@PathParam("fileNo") Long fileNo) {
		status.setMessage("Deleted Successfully");
		status.setStatus(200);

		// Success is whatever the DAO's delete reports; the lookup result is passed on as found.
		IwbAttachment iwbAttachment = iwbAttachmentDao.findByFileUUID(fileNo);
		Boolean result = iwbAttachmentDao.delete(iwbAttachment);
		if (result) {
			return Response.status(200).entity(status).build();
		} else {
			status.setMessage("Deletion unsuccessful");
			status.setStatus(404);
			return Response.status(404).entity(status).build();
		}
	}
	
	@DELETE
	@Path("/supplement/note/{noteId}/attachment/{attachmentToken}")
	@Produces("application/json")
	public Response deleteNoteAttachment(@PathParam("noteId") Integer noteId, @PathParam("attachmentToken") Long attachmentToken) {
		status.setMessage("No Note found");
		status.setStatus(404);
		IwbNote iwbNote = iwbNoteDao.findNote(noteId);
		if (iwbNote == null) {
			
			return Response.status(404).entity(status).build();
		}
		IwbAttachment iwbAttachment = iwbAttachmentDao.findByFileUUID(attachmentToken);
		Boolean deleted = null;
		Integer result=null;
		
		log.info("iwbAttachment " + (iwbAttachment != null ? iwbAttachment.getFileNo() : null) + " iwbNote.getAttachmentId() - " + iwbNote.getAttachmentId());
		if (iwbAttachment!=null) {
			// The attachment is removed only when the token is the one linked to this note; tokens
			// of the question's other attachments are refused with 404.
			if (attachmentToken.equals(iwbNote.getAttachmentId())) {
				deleted = iwbAttachmentDao.delete(iwbAttachment);
				// The link is cleared after the row is deleted, and the update must report a
				// positive count for a 200.
				iwbNote.setAttachmentId(null);
				result = iwbNoteDao.update(iwbNote);
			}
		}
		
		// deleted and result stay null when the branch above is skipped, which leads to the 404
		// reply.
		if (deleted != null && deleted && result != null && result > 0) {
			status.setMessage("Deleted successfully");
			status.setStatus(200);
			return Response.status(200).entity(status).build();
		} else {
			status.setMessage("Deletion Unsuccessful");
			status.setStatus(404);
			return Response.status(404).entity(status).build();
		}
	}
	
	public boolean isAttachmentCountsForQuestionLessThanThree(
			Integer bookId, String pageNo,
			String questionNo) {
		// need to remove note's attachment from these attachments
	
			IwbNote iwbNote = iwbNoteDao.findByQuestionNo(bookId, pageNo,
					questionNo);
			Long fileNo = null;
			if (iwbNote != null)
				fileNo = iwbNote.getAttachmentId();
			List<IwbAttachment> iwbAttachments = iwbAttachmentDao
					.findByQuestionNo(bookId, pageNo, questionNo);
			// Iterator.remove drops the note's attachment from the list, so the DAO must return a
			// list that supports removal.
			if (iwbAttachments.size() > 0) {
				for (Iterator<IwbAttachment> iterator = iwbAttachments.iterator(); iterator
						.hasNext();) {
					IwbAttachment iwbAttachment = iterator
							.next();
					// Skip the attachment that belongs to the note
					if (iwbAttachment.getFileNo().equals(fileNo)) {
						iterator.remove();
					}
				}
			}

			// Example: four attachments with one linked to the note leave three, giving false;
			// three with one linked leave two, giving true.
			if (iwbAttachments.size() >= 3) {

				return false;
				}

		return true;

	}

	/**
	 * Asks PrimeFaces to run an empty script and re-render form:launchBook;
	 * RequestContext.getCurrentInstance only yields an instance inside a JSF request.
	 */
	public void assign() {
		RequestContext cont = RequestContext.getCurrentInstance();
		cont.execute("");
		// Update the text field
		cont.update("form:launchBook");
	}

}
