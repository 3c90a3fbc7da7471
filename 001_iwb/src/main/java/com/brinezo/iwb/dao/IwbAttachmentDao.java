/*
 * Data access for attachment records and their files under the user's home directory. Queries find
 * attachments by book and page, by question, by id or by file number, and delete removes the
 * attachment's directory on disk before removing its record. Each path built from a stored URL is
 * checked with isWithin against the attachments root before anything is deleted.
 */
package com.brinezo.iwb.dao;

import com.brinezo.iwb.entities.IwbAttachment;
import com.brinezo.iwb.entities.IwbBook;
import com.brinezo.iwb.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;
import org.hibernate.Hibernate;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public class IwbAttachmentDao {

	public static Logger log = Logger.getLogger(IwbAttachmentDao.class);

	@PersistenceContext
	protected EntityManager em;

	public EntityManager getEm() {
		return em;
	}

	/**
	 * Returns list of IwbAttachment
	 * 
	 * @param bookId
	 * @param pageNo
	 * @return
	 */

	@SuppressWarnings("unchecked")
	public List<IwbAttachment> findByPageNo(Integer bookId, String pageNo) {

		List<IwbAttachment> iwbAttachments = null;
		log.info(bookId + "  -  " + pageNo);
		// Attachments are matched through their annotation, so both the book id and the page
		// string must match; an empty list is returned when nothing matches.
		Query qry = em
				.createQuery("select a from IwbAttachment a  where a.iwbAnnotation.iwbBook.id=:bookId and a.iwbAnnotation.pageNo=:pageNo");
		qry.setParameter("bookId", bookId);
		qry.setParameter("pageNo", pageNo);

		iwbAttachments = qry.getResultList();

		if (iwbAttachments.size() == 0)
			log.info("No records please............");
		else
			log.info("Size of the iwbAttachments - " + iwbAttachments.size());

		return iwbAttachments;
	}

	/**
	 * Returns list of IwbAttachment
	 * 
	 * @param bookId
	 * @param pageNo
	 * @param questionNo
	 * @return
	 */

	@SuppressWarnings("unchecked")
	public List<IwbAttachment> findByQuestionNo(Integer bookId, String pageNo,
			String questionNo) {

		List<IwbAttachment> iwbAttachments = null;
		log.info(bookId + "  -  " + pageNo + "  -  " + questionNo);
		Query qry = em
				.createQuery("select a from IwbAttachment a  where a.iwbAnnotation.iwbBook.id=:bookId and a.iwbAnnotation.pageNo=:pageNo and a.questionNo=:questionNo");
		qry.setParameter("bookId", bookId);
		qry.setParameter("pageNo", pageNo);
		qry.setParameter("questionNo", questionNo);

		iwbAttachments = qry.getResultList();

		if (iwbAttachments.size() == 0)
			log.info("No records please............");
		else
			log.info("Size of the iwbAttachments - " + iwbAttachments.size());

		return iwbAttachments;
	}

	/**
	 * Returns IwbAttachment
	 * 
	 * @param id
	 * @return
	 */
	public IwbAttachment findById(Integer id) {

		IwbAttachment iwbAttachment = null;
		
		try{
			// getReference may hand back a lazy reference without reading the database, so an id
			// with no row can surface as an error only when the returned object is first used, not
			// here.
			iwbAttachment = em.getReference(IwbAttachment.class,
				id);
		}catch(Exception e){
			log.error(e.getMessage());
		}
		
		return iwbAttachment;
	}

	/**
	 * Returns IwbAttachment
	 * 
	 * @param fileNo
	 * @return
	 */
	public IwbAttachment findByFileUUID(Long fileNo) {
		
		Query qry = em
				.createQuery("select a from IwbAttachment as a where fileNo=:fileNo");
		qry.setParameter("fileNo", fileNo);

		if (qry.getResultList().size() > 0) {
			IwbAttachment att = (IwbAttachment) qry.getResultList().get(0);
			log.info(att.getAttachmentUrl());
			return att;
		}
		
		return null;
	}
	/**
	 * Returns IwbBook
	 * 
	 * @param fileNo
	 * @return
	 */
	public IwbBook findBookIdByFileUUID(Long fileNo) {
		Query qry = em
				.createQuery("select a from IwbAttachment as a where fileNo=:fileNo");
		qry.setParameter("fileNo", fileNo);

		if (qry.getResultList().size() > 0) {
			IwbAttachment att = (IwbAttachment) qry.getResultList().get(0);
			log.info(att.getAttachmentUrl());

			// Initializing the book means the caller gets a loaded book rather than an
			// uninitialized proxy.
			Hibernate.initialize(att.getIwbAnnotation().getIwbBook());
			return att.getIwbAnnotation().getIwbBook();
		}
		return null;
	}

	/**
	 * Deletes an instance of IwbAttachment from the DB.
	 * Returns true if record has been deleted.
	 * 
	 * @param iwbAttachment
	 */
	public Boolean delete(IwbAttachment iwbAttachment) {

		Boolean deleted = false;
		
		String url = iwbAttachment.getAttachmentUrl();
		// The directory is the stored URL up to the last occurrence of the file name, under the
		// home directory: URL /SIWB/attachments/3/12/q1/55/a.pdf with file name a.pdf gives
		// <home>/SIWB/attachments/3/12/q1/55/.
		File dirForDeletion = new File(System.getProperty("user.home")
				+ url.substring(0,url.lastIndexOf(iwbAttachment.getFileName())));
		
		log.info("Directory for deletion..." + dirForDeletion);
		// Refusing any directory outside the attachments root keeps a stored URL containing ..
		// from reaching other directories.
		if(!isWithin(new File(System.getProperty("user.home") + "/SIWB/attachments"), dirForDeletion)){
			log.info("Deletion unsuccessful");
			return deleted;
		}
		if(!dirForDeletion.exists()){
			log.info("File was already deleted...");	
			return deleted;
		}
		
		
		// The record is removed only after the directory deletion reports success, so a failed
		// disk delete keeps the row. merge comes first because remove accepts only managed
		// instances.
		if(FileUtil.deleteDir(dirForDeletion)){
			log.info("Preparing for deletion from DB...");
			em.remove(em.merge(iwbAttachment));
			log.info("File record deleted from DB...");
			deleted = true;
		}
		else {
			log.info("Deletion unsuccessful");
		}
		
		return deleted;
	}

	/**
	 * Compares canonical paths, which resolves .. and links, and requires the base plus a
	 * separator as prefix: base /h/SIWB/attachments accepts /h/SIWB/attachments/3 but not
	 * /h/SIWB/attachmentsX or the base itself. An IOException counts as outside.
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
	/**
	 * Updates an instance of IwbAttachment
	 * 
	 * @param obj
	 * @return
	 */
	public String update(Object obj) {

		// Exceptions are logged and not rethrown, so the success message comes back even when
		// merge fails.
		try {
			em.merge(obj);
		} catch (Exception e) {
			log.error(e.getMessage());
		}

		return "Updated Sucessfully";
	}


}
