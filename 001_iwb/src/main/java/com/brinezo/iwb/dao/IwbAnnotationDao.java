package com.brinezo.iwb.dao;

import com.brinezo.iwb.entities.IwbAnnotation;
import com.brinezo.iwb.entities.IwbAttachment;
import com.brinezo.iwb.entities.IwbBook;
import com.brinezo.iwb.entities.IwbHighlighter;
import com.brinezo.iwb.entities.IwbLine;
import com.brinezo.iwb.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;
import org.hibernate.Hibernate;
import org.springframework.transaction.annotation.Transactional;

/**
 * IwbAnnotationDao is for Annotation functionality
 * 
 * All functionalities related to Annotation are implemented here.
 * 
 */

@Transactional
public class IwbAnnotationDao {

	@PersistenceContext
	protected EntityManager em;

	public EntityManager getEm() {
		return em;
	}

	public static Logger log = Logger.getLogger(IwbAnnotationDao.class);



	/**
	 * This method deletes a particular IwbHighlighter
	 * 
	 * @param iwbHighlighter
	 */
	public void deleteIwbHighlighter(IwbHighlighter iwbHighlighter) {

		// em.remove accepts only managed instances, so the detached highlighter is merged first
		// and its managed copy is removed. Errors are logged and passed on to the caller.
		try {
			em.remove(em.merge(iwbHighlighter));
		} catch (Exception e) {
			log.error(e.getMessage());
			throw e;
	}

	}

	/**
	 * This method delete the IwbLines
	 * 
	 * @param iwbLine
	 */
	public void deleteIwbLine(IwbLine iwbLine) {

		try {

			// Uses the same merge-then-remove order: the line passed in may be detached, and
			// remove would reject it.
			em.remove(em.merge(iwbLine));
		} catch (Exception e) {
			log.error(e.getMessage());
		}

	}

	public void delete(Object o) {

		try {
			log.info("Trying to remove the entity...");
			// Works for any mapped entity. An object of an unmapped type makes merge throw, and
			// only the message is logged.
			em.remove(em.merge(o));

		} catch (Exception e) {
			log.error(e.getMessage());
		}
	}

	/**
	 * Returns the set of IwbLine
	 * 
	 * @param id
	 * @return
	 */
	public Set<IwbLine> getIwbLine(Long id) {

		Query query = null;
		Set<IwbLine> results = null;

		try {
			// If no annotation has this id, get(0) throws and the method returns null rather than
			// an empty set.
			query = em
					.createQuery("select object(o) from IwbAnnotation as o where o.id = :id");
			query.setParameter("id", id);
			// AUTO flush writes pending changes in this persistence context before the query runs,
			// so the query sees them.
			query.setFlushMode(FlushModeType.AUTO);
			IwbAnnotation la = (IwbAnnotation) query.getResultList().get(0);
			results = la.getIwbLines();

		} catch (Exception e) {
			log.error(e.getMessage());
		}

		return results;
	}

	/**
	 * Returns the List of bookmarks in a book
	 * 
	 * @param bookId
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<IwbAnnotation> findIwbAnnotationsByBookId(Integer bookId) {

		// Only bookmarked annotations are returned. A book with none gives an empty list.
		Query query = em
				.createQuery("select object(o) from IwbAnnotation as o where o.iwbBook.id = :bookId and o.bookmarked = true");
		query.setParameter("bookId", bookId);
		query.setFlushMode(FlushModeType.AUTO);

		return query.getResultList();
	}

	/**
	 * This method is to update the bookmark status of the corresponding page
	 * 
	 * @param iwbAnnotation
	 */
	public void updateBookmark(IwbAnnotation iwbAnnotation) {

		try {
			// This bulk update bypasses the persistence context. Every row for this book and page
			// is changed, and IwbAnnotation instances already loaded keep their old bookmarked
			// value. The logged count is 0 when the page has no annotation.
			Query query = em
					.createQuery("update IwbAnnotation as o set o.bookmarked = :bookmarked where o.iwbBook.id = :bookId and o.pageNo = :pageNo");
			query.setParameter("bookId", iwbAnnotation.getIwbBook().getId());
			query.setParameter("pageNo", iwbAnnotation.getPageNo());
			query.setParameter("bookmarked", iwbAnnotation.getBookmarked());
			query.setFlushMode(FlushModeType.AUTO);
			Integer result = query.executeUpdate();

			log.info("Value of the execution...." + result);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
	}

	/**
	 * Return IwbAnnotation
	 * 
	 * @param bookId
	 * @param pageNo
	 * @return
	 */
	public IwbAnnotation findIwbAnnotation(Integer bookId, String pageNo) {

		Query query = null;
		IwbAnnotation iwbAnnotation = null;
		try {
			// If several annotations share a book and page, the first result is used. The method
			// returns null when none match or when the query throws.
			query = em
					.createQuery("select object(o) from IwbAnnotation as o where o.iwbBook.id = :id and o.pageNo = :pageNo");
			query.setParameter("id", bookId);
			query.setParameter("pageNo", pageNo);
			query.setFlushMode(FlushModeType.AUTO);

			if (query.getResultList().size() > 0)
				iwbAnnotation = (IwbAnnotation) query.getResultList().get(0);
		} catch (Exception e) {
			log.error(e.getMessage());
		}

		return iwbAnnotation;
	}

	public void detach(Object obj) {

		try {
			// After detaching, changes to obj are no longer tracked. They reach the database only
			// through a later update/merge.
			em.detach(obj);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
	}

	/**
	 * returns success message
	 * 
	 * @param obj
	 * @return
	 */
	public String update(Object obj) {

		try {
			// A null obj is logged. merge then throws, and the exception is logged and passed on.
			if (obj == null)
				log.info("AnnotationDao is null");

			em.merge(obj);
		} catch (Exception e) {
			log.error(e.getMessage());
			throw e;
		}

		return "Updated Sucessfully";
	}

	/**
	 * This overload is chosen at compile time for IwbAnnotation arguments. Apart from logging, it
	 * behaves like update(Object).
	 */
	public String update(IwbAnnotation iwbAnnotation) {

		try {
			log.info("updating iwbAnnotation...");
			em.merge(iwbAnnotation);
		}catch(Exception e){
			log.error(e.getMessage());
			throw e;
		}


		return "Updated Sucessfully";
	}

	/**
	 * This method updates the value of spanInfo of IwbHighlighter
	 * 
	 * @param iwbHighlighter
	 * @return
	 */
	public Integer updateIwbHighlighter(IwbHighlighter iwbHighlighter) {
		
		log.info("updating iwbHighlighter");
		Query qry = null;
		Integer result = null;
		try {
			// Only spanInfo is written. The result is 1 for an existing id, 0 for an unknown one,
			// and null if the update threw.
			qry = em.createQuery("update IwbHighlighter h set h.spanInfo = :spanInfo where h.id = :id");
			qry.setParameter("id", iwbHighlighter.getId());
			qry.setParameter("spanInfo", iwbHighlighter.getSpanInfo());
			result = qry.executeUpdate();
			log.info("Result..." + result);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		
		return result;
	}
	
	/**
	 * Returns success message
	 * 
	 * @param iwbAnnotation
	 * @return
	 */
	public String save(IwbAnnotation iwbAnnotation) {

		log.info("Copied. Preparing to update the DB");
		// merge returns the managed copy, so persisting it adds nothing further. Any generated id
		// lands on that copy, not on the argument. flush sends the SQL now, so constraint errors
		// surface here uncaught.
		em.persist(em.merge(iwbAnnotation));
		em.flush();
		return "Saved Sucessfully";
	}
	
	/**
	 * Returns boolean value 'saved' (true if the record is in DB, 
	 * Otherwise false)
	 * 
	 * @param iwbAnnotation
	 * @param iwbAttachment
	 * @return
	 */
	public boolean save(IwbAnnotation iwbAnnotation, IwbAttachment iwbAttachment) {

		log.info("Attachment is getting saved");
		
		boolean saved = false;
		try {	
			// The file is moved before the DB write. The annotation is merged whatever uploadFile
			// returns.
			uploadFile(iwbAnnotation, iwbAttachment);		/* Move attached file */
			log.info("Copied. Preparing to update the DB");
			em.persist(em.merge(iwbAnnotation));
			// true means merge and persist did not throw. There is no flush, so the SQL still runs
			// at commit.
			saved = true;
			
		}catch(Exception e){
			log.error(e.getMessage());
		}
		return saved;
		
	}

	/**
	 * Returns IwbAnnotation
	 * 
	 * @param id
	 * @return
	 */
	public IwbAnnotation findIwbAnnotation(Integer id) {

		IwbAnnotation iwbAnnotation = null;
		try{
			// find returns null for an unknown id.
			iwbAnnotation = em.find(IwbAnnotation.class, id);
		}catch(Exception e){
			log.error(e.getMessage());
		}
		return iwbAnnotation;
	}

	/**
	 * Return IwbBook
	 * 
	 * @param fileNo
	 * @return
	 */
	public IwbBook findBookIdByFileUUID(Long fileNo) {
		IwbBook iwbBook = null;
		
		try{
			Query qry = em
				.createQuery("select a from IwbAttachment as a where fileNo=:fileNo");
			qry.setParameter("fileNo", fileNo);
	
			if (qry.getResultList().size() > 0) {
				IwbAttachment att = (IwbAttachment) qry.getResultList().get(0);
				log.info(att.getAttachmentUrl());
	
				// The book may be a lazy reference, so it is initialized here so callers can read
				// it after the transaction ends. The method returns null when no attachment has
				// this fileNo.
				Hibernate.initialize(att.getIwbAnnotation().getIwbBook());
				iwbBook = att.getIwbAnnotation().getIwbBook();
				em.merge(iwbBook);
			}
			
		}catch(Exception e){
			log.error(e.getMessage());
		}
		
		
		return iwbBook;
	}
	

	/**
	 * Moves the attached file from the temp directory to the attachments
	 * directory and returns whether the file has been moved or not.
	 * 
	 * @param iwbAnnotation
	 * @param iwbAttachment
	 * @return
	 */
	private boolean uploadFile(IwbAnnotation iwbAnnotation,
			IwbAttachment iwbAttachment) {

		boolean copied = false;

		// All attachment paths are rooted at the home directory of the JVM's user.
		File homedir = new File(System.getProperty("user.home"));

		Long fileNo = iwbAttachment.getFileNo();
		String fileName = iwbAttachment.getFileName();
		String questionNo = iwbAttachment.getQuestionNo();

		// Staged upload layout is <home>/SIWB/attachments/temp/<fileNo>/<fileName>. For example,
		// fileNo 42 and a.pdf give .../temp/42/a.pdf. The whole temp/<fileNo> directory is removed
		// afterwards.
		File file = new File(homedir + "/SIWB/attachments/temp/" + fileNo + "/"
				+ fileName);
		File fileForDeletion = new File(homedir + "/SIWB/attachments/temp/"
				+ fileNo);

		log.info("Name of the file..." + file.getAbsolutePath());

		// Rejects a fileName containing ".." or separators that resolves outside this upload's
		// staging directory.
		if (!isWithin(fileForDeletion, file))
			return copied;

		if (!file.exists())
			return copied;
		
		log.info("old location..." + file.getAbsolutePath());
		if (file.exists())
			log.info(file.getAbsolutePath());

		StringBuilder sb = new StringBuilder();
		// Target path relative to home is
		// /SIWB/attachments/<bookId>/<pageNo>/<questionNo>/<fileNo>. For example, book 3, page
		// "12", question "2" and fileNo 42 give /SIWB/attachments/3/12/2/42.
		sb.append("/SIWB/attachments/").append(iwbAnnotation.getIwbBook().getId()).append("/")
		.append(iwbAnnotation.getPageNo()).append("/").append(questionNo).append("/")
		.append(fileNo);
		
		File newLoc = new File(System.getProperty("user.home") + "/" + sb.toString());

		// pageNo and questionNo are caller-supplied strings, so the built path must still resolve
		// under the attachments root.
		if (!isWithin(new File(homedir + "/SIWB/attachments"), newLoc))
			return copied;
		
		// Make a directory having AbsPath... /SIWB/attachments/<BookId>/<PageNo>/<QuestionNo>/<FileNo>

		if (newLoc.exists() || newLoc.mkdirs()) {

			log.info("New Location path .. " + newLoc.getAbsolutePath());

			String attachmentURL = sb.toString();

			File newFile = new File(newLoc + "/" + file.getName());
			log.info("New file ..." + newFile.toURI());

			// Move file to new directory
			copied = file.renameTo(newFile);
			// The URL is set and the staging directory removed only once the file has moved; a
			// failed rename keeps the staged upload.
			if (copied) {
				// The stored URL is relative to home. IwbAttachmentDao.delete prefixes home and strips
				// the file name to find this directory again.
				iwbAttachment.setAttachmentUrl(attachmentURL + "/" + file.getName());
				FileUtil.deleteDir(fileForDeletion);
			}
			log.info("value of copied...." + copied);
		}
		return copied;
	}

	/**
	 * Canonical paths resolve "." and ".." and symbolic links. The added separator stops a sibling
	 * such as attachments2 from matching attachments, and the base itself does not count as
	 * within. An IOException counts as not within.
	 */
	private static boolean isWithin(File base, File target) {
		try {
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			return targetPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			log.error(e.getMessage());
			return false;
		}
	}
	
	
	
	
	
}
