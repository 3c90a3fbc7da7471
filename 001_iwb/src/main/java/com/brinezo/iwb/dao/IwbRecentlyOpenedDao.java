/*
 * Keeps the order of recently opened books in the openSeq column: 0 means not in the list, and 1,
 * 2, 3 give the display order. updateIwbRecentlyOpened rewrites the whole ordering from a list of
 * books. The two read queries return the rows, or their books, with openSeq above zero, lowest
 * first.
 */
package com.brinezo.iwb.dao;

import com.brinezo.iwb.entities.IwbBook;
import com.brinezo.iwb.entities.IwbRecentlyOpened;

import java.util.LinkedList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public class IwbRecentlyOpenedDao {

	@PersistenceContext
	protected EntityManager em;

	public EntityManager getEm() {
		return em;
	}

	public static Logger log = Logger.getLogger(IwbRecentlyOpenedDao.class);

	@SuppressWarnings("unchecked")
	public List<IwbRecentlyOpened> getRecentlyOpened() {
		Query query = null;
		try {
			query = em.createQuery("from IwbRecentlyOpened ro where ro.openSeq >0  order by ro.openSeq ASC");
		} catch (Exception e) {
			log.error(e.getMessage());
		}

		return query.getResultList();
	}

	@SuppressWarnings("unchecked")
	public List<IwbBook> getRecentlyOpenedBooks() {

		Query query = null;
		try {
			// The inner join leaves out entries that have no book.
			query = em.createQuery("select e.iwbBook from IwbRecentlyOpened e inner join e.iwbBook WHERE e.openSeq >0  order by e.openSeq ASC");
	
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		
		return query.getResultList();
	}
	
	public String save(IwbRecentlyOpened recentlyOpened) {
		try{
			// Errors are logged and passed on to the caller.
			em.persist(recentlyOpened);
	        }
		catch(Exception e)
		{
			log.error(e.getMessage());
			throw e;
		}
		return "Save Sucessfully";
	}

	/**
	 * Resets the open sequence of every recently opened entry to zero.
	 */
	public void updateIwbRecentlyOpenedWithZeroes() {
		Query query = em.createQuery("update IwbRecentlyOpened as o set o.openSeq =0");

		query.setFlushMode(FlushModeType.AUTO);
		query.executeUpdate();
	}
	
	/**
	 * Resets all open sequences, then numbers the given books from 1 in list order.
	 * 
	 * @param books
	 */
	public void updateIwbRecentlyOpened(LinkedList<IwbBook> books) {
	
		// Zeroing first is needed so that books missing from the new list drop out of the reads
		// instead of keeping a stale number.
		updateIwbRecentlyOpenedWithZeroes();
		
		Query query = null;
		int i = 0;
		for(IwbBook iwbBook : books)
		{
			 // Books are numbered in list order starting at 1: for [A, B, C], A gets 1, B 2 and C
			 // 3. The update matches on book id, so every row for that book gets the same number,
			 // and a book with no row changes nothing.
			 query = em.createQuery("update IwbRecentlyOpened as o set o.openSeq = :val where o.iwbBook.id = :bookId");
			 i = i + 1;
			 query.setParameter("val", i);
			 query.setParameter("bookId", iwbBook.getId());
			 log.info("!!!!!!!!! updating recently opened books with value ....  "+i + ".  " +iwbBook.getBookName());
			 query.setFlushMode(FlushModeType.AUTO);
			 query.executeUpdate();
		}
	}
	
	@SuppressWarnings("unchecked")
	public IwbRecentlyOpened getIwbRecentlyOpenedById(int id) {
		try {
			Query query = em.createQuery("select object(o) from IwbRecentlyOpened as o where o.id = :id");
			query.setParameter("id", id);
			query.setFlushMode(FlushModeType.AUTO);
			
			// An empty result makes get(0) throw; the exception is logged and null returned.
			List<IwbRecentlyOpened> iwbRecentlyOpenedLst =  query.getResultList();
			log.info("@@@@@@@@@@@@@@@@@@  " + iwbRecentlyOpenedLst.size());
			if(iwbRecentlyOpenedLst == null)
				log.info("Whats the prob");
			else
				log.info("#########" + iwbRecentlyOpenedLst.get(0));
			
                   return iwbRecentlyOpenedLst.get(0);

		} catch (Exception e) {
		  log.error("Am I here? - " + e.getMessage());
		}
		
		return null;

	}

}
