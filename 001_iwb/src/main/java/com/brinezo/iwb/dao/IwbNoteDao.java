package com.brinezo.iwb.dao;

import com.brinezo.iwb.entities.IwbNote;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;
import org.hibernate.Hibernate;
import org.springframework.transaction.annotation.Transactional;

/**
 * All functionalities related to Note are implemented here.
 * 
 */

@Transactional
public class IwbNoteDao {

	@PersistenceContext
	protected EntityManager em;

	public EntityManager getEm() {
		return em;
	}

	public static Logger log = Logger.getLogger(IwbNoteDao.class);

	/**
	 * Returns an instance of IwbNote.
	 * 
	 * @param id
	 * @return
	 */
	public IwbNote findNote(Integer id) {

		IwbNote iwbNote = null;

		try {
			// find returns null for an unknown id. The load is forced so the note can be read
			// after the transaction.
			iwbNote = em.find(IwbNote.class, id);
			Hibernate.initialize(iwbNote);
		} catch (Exception e) {
			log.error(e.getMessage());
		}

		return iwbNote;
	}

	/**
	 * Returns the list of IwbNote under a particular page.
	 * 
	 * @param bookId
	 * @param pageNo
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<IwbNote> findByPageNo(Integer bookId, String pageNo) {

		// Returns null, not an empty list, when the page has no notes, so callers must check for
		// null.
		Query qry = em
				.createQuery("select n from IwbNote n where n.iwbAnnotation.iwbBook.id=:bookId  and n.iwbAnnotation.pageNo=:pageNo");

		qry.setParameter("bookId", bookId);
		qry.setParameter("pageNo", pageNo);

		List<IwbNote> noteList = qry.getResultList();

		if (noteList != null && noteList.size() > 0)
			return noteList;

		return null;
	}

	/**
	 * Returns IwbNote for a particular question
	 * 
	 * @param bookId
	 * @param pageNo
	 * @param questionNo
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public IwbNote findByQuestionNo(Integer bookId, String pageNo,
			String questionNo) {

		// Only the first note for the question is returned, or null when there is none.
		Query qry = em
				.createQuery("select n from IwbNote n where n.iwbAnnotation.iwbBook.id=:bookId " +
						" and n.iwbAnnotation.pageNo=:pageNo " +
						" and n.questionNo=:questionNo");

		qry.setParameter("bookId", bookId);
		qry.setParameter("pageNo", pageNo);
		qry.setParameter("questionNo", questionNo);

		List<IwbNote> noteList = qry.getResultList();

		if (noteList != null && noteList.size() > 0)
			return noteList.get(0);

		return null;
	}

	/**
	 * Updates the instance of IwbNote and returns integer value
	 * 
	 * @param iwbNote
	 * @return
	 */
	public Integer update(IwbNote iwbNote) {

		log.info("updating iwbNote");
		Query qry = null;
		Integer result = null;
		try {
			// attachmentId and note are always overwritten together, so a null in either clears
			// that column. The result is the row count, or null if the update threw. Loaded
			// instances are not refreshed.
			qry = em.createQuery("update IwbNote n set n.attachmentId = :attachmentId, n.note = :note "
					+ "where n.id = :id");
			qry.setParameter("id", iwbNote.getId());
			qry.setParameter("note", iwbNote.getNote());
			qry.setParameter("attachmentId", iwbNote.getAttachmentId());
			result = qry.executeUpdate();
			log.info("Result..." + result);
		} catch (Exception e) {
			log.error(e.getMessage());
		}

		return result;
	}

	/**
	 * Deletes an instance of IwbNote
	 * 
	 * @param iwbNote
	 */
	public boolean delete(IwbNote iwbNote) {

		boolean deleted = false;
		log.info("Deleting iwbNote");
		
		try {
			// A null note returns false without running a query.
			if(iwbNote == null)
				return deleted;

			// This bulk delete bypasses the persistence context and entity cascades. It returns
			// true only when a row with this id existed.
			Query qry = em.createQuery("delete from IwbNote n where n.id = :id");
			qry.setParameter("id", iwbNote.getId());
			Integer result = qry.executeUpdate();
			if (result > 0)
				deleted = true;
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return deleted;
	}
	
	/**
	 * Returns Id of the object
	 * 
	 * @param iwbNote
	 * @return
	 */
	public Integer save(IwbNote iwbNote) {
		
		try{
			// The return value is whatever id the note holds after persist. 0 means persist threw.
			em.persist(iwbNote);
			return  iwbNote.getId();
		}catch(Exception e){
			log.error(e.getMessage());
		}
		return 0;
	}
}
