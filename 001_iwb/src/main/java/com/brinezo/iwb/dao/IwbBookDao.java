/*
 * Reads and writes books and their chapter and lesson structure through the injected EntityManager
 * within Spring transactions, using JPQL for lookups and a bulk update for the bookmark page.
 */
package com.brinezo.iwb.dao;

import com.brinezo.iwb.entities.IwbBook;
import com.brinezo.iwb.entities.IwbChapter;
import com.brinezo.iwb.entities.IwbLesson;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public class IwbBookDao
{

	@PersistenceContext
	protected EntityManager em;

	public EntityManager getEm() {
		return em;
	}

	public static Logger log = Logger.getLogger(IwbBookDao.class);

	@SuppressWarnings("unchecked")
	public List<IwbBook> getIwbBook()
	{
		Query query = null;
		try
		{
			query = em.createQuery("from IwbBook order by id");
		}
		finally
		{
			em.close();
		}

		return query.getResultList();
	}

	public String save(IwbBook iwbBook)
	{

		em.persist(iwbBook);
		return "Saved Sucessfully";
	}

	public void update(IwbBook iwbBook)
	{

		try
		{
			// A bulk update changes only bookmarkPage on the row with the book's id. It goes
			// straight to the database, so an IwbBook already managed in this context keeps its
			// old value until reloaded. Failures are logged and rethrown.
			Query query = em.createQuery("update IwbBook as o set bookmarkPage= :bookmarkPage where id = :bookId");

			query.setParameter("bookmarkPage", iwbBook.getBookmarkPage());
			query.setParameter("bookId", iwbBook.getId());
			query.setFlushMode(FlushModeType.AUTO);

			query.executeUpdate();
		}
		catch (Exception e)
		{
			log.error(e.getMessage());
			throw e;
		}
	}

	@SuppressWarnings("unchecked")
	public IwbBook getIwbBookById(int id)
	{
		try
		{

			Query query = em.createQuery("select object(o) from IwbBook as o where o.id = :id");
			query.setParameter("id", id);
			query.setFlushMode(FlushModeType.AUTO);

			List<IwbBook> iwbBooks = query.getResultList();

			// An id with no row makes get(0) throw; the catch logs it and null is returned.
			return iwbBooks.get(0);

		}
		catch (Exception e)
		{
			log.error(e.getMessage());
		}

		return null;

	}

	public IwbBook findBookbyId(int id)
	{
		// find returns null when no book has this id.
		return em.find(IwbBook.class, id);
	}

	@SuppressWarnings("unchecked")
	public List<IwbChapter> findChaptersLessons(int bookId)
	{

		List<IwbChapter> chapters = null;
		try
		{
			// Returns null if the query fails and an empty list if the book has no chapters.
			Query query = em.createQuery("select object(c) from IwbChapter as c  where  c.iwbBook.id = :bookId ");

			query.setParameter("bookId", bookId);
			query.setFlushMode(FlushModeType.AUTO);
			chapters = query.getResultList();

		}
		catch (Exception e)
		{
			log.error(e.getMessage());
		}
		return chapters;
	}

	@SuppressWarnings("unchecked")
	public IwbLesson getLessonByPageNo(Integer bookId, Integer pageNo)
	{

		IwbLesson iwbLesson = null;
		try
		{
			// BETWEEN is inclusive at both ends: page 15 falls in a lesson with startPage 10 and
			// endPage 15. If lessons overlap, the first row returned wins.
			Query query = em.createQuery("select object(l) from  IwbLesson as l  where l.iwbChapter.iwbBook.id = :bookId and :pageNo between l.startPage and l.endPage ");

			log.info(" Passed the query ...");

			query.setParameter("bookId", bookId);
			query.setParameter("pageNo", pageNo);
			query.setFlushMode(FlushModeType.AUTO);

			List<IwbLesson> lessonList = query.getResultList();

			if (lessonList.size() > 0)
			{
				log.info("Book size.." + lessonList.size());
				iwbLesson = (IwbLesson) query.getResultList().get(0);
			}

		}
		catch (Exception e)
		{
			log.error(e.getMessage());
		}
		return iwbLesson;
	}
}
