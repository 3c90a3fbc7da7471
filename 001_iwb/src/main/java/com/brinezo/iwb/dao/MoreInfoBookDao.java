/*
 * Reads a book's annotation records through JPA queries and turns each result row into a
 * BookInformation for display. The rows fall into three kinds: attachments that no note points to,
 * notes without an attachment, and notes linked to an attachment. Each list method runs one
 * multi-column query filtered by the book id and reads the Object[] rows by position. It then
 * fills the same derived fields: a zero-padded page sort key, a date string built with
 * getDayOfMonthSuffix, and an epoch-millisecond sort key. The note-with-attachment path also calls
 * findByFileNo for each row to fetch the linked attachment's details.
 */
package com.brinezo.iwb.dao;

import com.brinezo.iwb.entities.BookInformation;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring runs each public method in a transaction, so the queries, including the nested
 * findByFileNo lookups, run inside the caller's transaction.
 */
@Transactional
public class MoreInfoBookDao
{
  @PersistenceContext
  protected EntityManager em;
  public static Logger log = Logger.getLogger(MoreInfoBookDao.class);
 
  
/**
 * @return the em
 */
public EntityManager getEm()
{
	return em;
}

/**
 * Returns the English ordinal suffix for a day of month. 11, 12 and 13 are checked first because
 * their last digit would otherwise give st, nd or rd. For all other days the last digit decides: 1
 * and 21 give st, 22 gives nd, 23 gives rd, and 12 or 30 give th.
 */
public static String getDayOfMonthSuffix(final int n) {
	  if (n >= 11 && n <= 13) {
	    return "th";
	  }
	  switch (n % 10) {
	    case 1:  return "st";
	    case 2:  return "nd";
	    case 3:  return "rd";
	    default: return "th";
	  }
}	

	
   /**
    * Lists the attachments of the book with the given id that no note references, one
    * BookInformation per attachment, typed Attachment with launch item Download.
    */
   public List<BookInformation> getIwbAttachments(Integer id)
   {
	   log.info("dao called");
	   List<BookInformation> bookInformations = new ArrayList<BookInformation>();
	   Query query;
	   List<Object> rows;
	   Iterator it;
		
		// Joins each attachment to its annotation and keeps only those whose fileNo is absent from
		// the non-null IwbNote attachmentId values. The is not null filter matters because, under
		// SQL rules, a NOT IN list containing a null matches no row.
		query = em.createQuery("select ann.pageNumber, ann.chapterNo, ann.lessonNo,ann.pageNo,a.fileName,a.fileNo,a.questionNo,a.annotatedDate from IwbAttachment a, IwbAnnotation ann where a.iwbAnnotation.id = ann.id and ann.iwbBook.id=:id  and a.fileNo not in (select attachmentId from IwbNote where attachmentId is not null )");
		query.setParameter("id", id);
		
		rows = query.getResultList();
		
		it = rows.iterator();
		while(it.hasNext())
		{
			BookInformation bi = new BookInformation();
			// A query that selects several columns returns each row as an Object[] whose positions
			// follow the select list, so reordering the query means renumbering every index below.
			Object[] myResult = (Object[]) it.next();
			bi.setPageNumber(myResult[0].toString());
			bi.setChapterNo(myResult[1].toString());
			bi.setLessonNo(myResult[2].toString());
			bi.setPageNo(myResult[3].toString());
			bi.setFileName(myResult[4].toString());
			bi.setFileNo(myResult[5].toString());
			bi.setQuestionNo(myResult[6].toString());
			
			// Builds a sort key by left-padding the trimmed page number with zeros to four
			// characters behind an A: 7 becomes A0007, 42 becomes A0042 and 1234 becomes A1234.
			// For digit strings of up to four characters this makes plain string order match
			// numeric order; longer values get only the A prefix.
			if(myResult[0].toString().trim().length()==1)
				bi.setPgsort("A000"+myResult[0].toString().trim());
				else if(myResult[0].toString().trim().length()==2)
					bi.setPgsort("A00"+myResult[0].toString().trim());
					else if(myResult[0].toString().trim().length()==3)
						bi.setPgsort("A0"+myResult[0].toString().trim());
						else
							bi.setPgsort("A"+myResult[0].toString().trim());		
				
				
				log.info("myResult[0].toString() "+myResult[0].toString() +" pgSort "+bi.getPgsort());
			
			
				Date v_date = null;
				try {
					// The stored date is read through its string form in year-month-day layout;
					// the other two list methods repeat these same date steps.
					v_date = new SimpleDateFormat("yyyy-MM-dd").parse(myResult[7].toString());
					  log.info("Parsing the date in only Attachment records - "+v_date);
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				  
				  DateFormat formatter = null;
				  // The day of month is pulled out as a number only to choose the suffix. For the
				  // 22nd the pattern becomes d'nd' MMMM yyyy: the quotes make nd literal text, and
				  // MMMM prints the full month name in the default locale.
				  int day = Integer.parseInt(new SimpleDateFormat("dd").format(v_date));
				    
				    formatter = new SimpleDateFormat("d'" + getDayOfMonthSuffix(day) + "' MMMM yyyy");
				  log.info("output: " + formatter.format(v_date));
				  bi.setAnnotatedDate(formatter.format(v_date));
				  bi.setDtsort(""+v_date.getTime());
				  
			bi.setLaunchItem("Download"); 
			bi.setType("Attachment");
			bookInformations.add(bi);
			log.info("______________________________________________"+myResult[0].toString());
			log.info("______________________________________________"+myResult[1].toString());
			log.info("______________________________________________"+myResult[2].toString());
			log.info("______________________________________________"+myResult[3].toString());
			log.info("______________________________________________"+myResult[4].toString());
		}
		
		return bookInformations;
   }
   
   /**
    * Lists the book's notes that carry no attachmentId, typed Note with launch item View. The file
    * name is the fixed text Notes because these rows have no file; page sort and date handling
    * match getIwbAttachments, with the date at index 4.
    */
   public List<BookInformation> getIwbNotes(Integer id)
   {
	   log.info("dao called");
	   List<BookInformation> bookInformations = new ArrayList<BookInformation>();
	   Query query;
	   List<Object> rows;
	   Iterator it;
	   query = em.createQuery("select ann.pageNumber, ann.chapterNo, ann.lessonNo, a.note,a.annotatedDate from IwbNote a, IwbAnnotation ann where a.iwbAnnotation.id = ann.id and ann.iwbBook.id=:id  and a.attachmentId is null");
		query.setParameter("id", id);
		
		rows = query.getResultList();
		
		it = rows.iterator();
		
		while(it.hasNext())
		{
			BookInformation bi = new BookInformation();
			Object[] myResult = (Object[]) it.next();
			
			bi.setPageNumber(myResult[0].toString());
			bi.setChapterNo(myResult[1].toString());
			bi.setLessonNo(myResult[2].toString());
			bi.setNote(myResult[3].toString());
			
			if(myResult[0].toString().trim().length()==1)
				bi.setPgsort("A000"+myResult[0].toString().trim());
				else if(myResult[0].toString().trim().length()==2)
					bi.setPgsort("A00"+myResult[0].toString().trim());
					else if(myResult[0].toString().trim().length()==3)
						bi.setPgsort("A0"+myResult[0].toString().trim());
						else
							bi.setPgsort("A"+myResult[0].toString().trim());		
				
				
				log.info("myResult[0].toString() "+myResult[0].toString() +" pgSort "+bi.getPgsort());
			
			
			Date v_date = null;
			try {
				v_date = new SimpleDateFormat("yyyy-MM-dd").parse(myResult[4].toString());
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			  
			  DateFormat formatter = null;
			  int day = Integer.parseInt(new SimpleDateFormat("dd").format(v_date));
			    
			    formatter = new SimpleDateFormat("d'" + getDayOfMonthSuffix(day) + "' MMMM yyyy");
			  log.info("output: " + formatter.format(v_date));
			  bi.setAnnotatedDate(formatter.format(v_date));
			
			bi.setFileName("Notes");
			bi.setDtsort(""+v_date.getTime());
			bi.setLaunchItem("View");
			bi.setType("Note");
			bookInformations.add(bi);
		}
		
		return bookInformations;
   }
   
   /**
    * Lists the book's notes that do carry an attachmentId, typed NoteWithAttachments. Each row is
    * completed with the linked attachment's file name, number and question number, taken from
    * findByFileNo.
    */
   public List<BookInformation> getAttachmnentsByNote(Integer id)
   {
	   log.info("dao called");
	   List<BookInformation> bookInformations = new ArrayList<BookInformation>();
	   Query query;
	   List<Object> rows;
	   Iterator it;
		query = em.createQuery("select ann.pageNumber, ann.chapterNo, ann.lessonNo,ann.pageNo, a.note,a.attachmentId,a.annotatedDate from IwbNote a, IwbAnnotation ann where a.iwbAnnotation.id = ann.id and ann.iwbBook.id=:id  and a.attachmentId is not null");
		query.setParameter("id", id);
		rows = query.getResultList();
		it = rows.iterator();
		
		while(it.hasNext())
		{
			BookInformation bi = new BookInformation();
			Object[] myResult = (Object[]) it.next();
			bi.setPageNumber(myResult[0].toString());
			bi.setChapterNo(myResult[1].toString());
			bi.setLessonNo(myResult[2].toString());
			bi.setPageNo(myResult[3].toString());
			bi.setNote(myResult[4].toString());
			
			
			
			if(myResult[0].toString().trim().length()==1)
				bi.setPgsort("A000"+myResult[0].toString().trim());
				else if(myResult[0].toString().trim().length()==2)
					bi.setPgsort("A00"+myResult[0].toString().trim());
					else if(myResult[0].toString().trim().length()==3)
						bi.setPgsort("A0"+myResult[0].toString().trim());
						else
							bi.setPgsort("A"+myResult[0].toString().trim());		
				
				
				log.info("myResult[0].toString() "+myResult[0].toString() +" pgSort "+bi.getPgsort());
			
			
			
			// attachmentId is converted through its string form to the Long that findByFileNo
			// binds against fileNo, so one extra query runs per note row. Only the first triple of
			// the returned list, at indexes 0 to 2, is read below.
			ArrayList<String> att = findByFileNo(Long.parseLong(myResult[5].toString()));
			
			Date v_date = null;
			try {
				v_date = new SimpleDateFormat("yyyy-MM-dd").parse(myResult[6].toString());
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			  
			  DateFormat formatter = null;
			  int day = Integer.parseInt(new SimpleDateFormat("dd").format(v_date));
			    
			    formatter = new SimpleDateFormat("d'" + getDayOfMonthSuffix(day) + "' MMMM yyyy");
			  log.info("output: " + formatter.format(v_date));
			  bi.setAnnotatedDate(formatter.format(v_date));
			
			
			bi.setFileName(att.get(0));
			bi.setFileNo(att.get(1));
			bi.setDtsort(""+v_date.getTime());
			bi.setQuestionNo(att.get(2));
			bi.setLaunchItem("View");
			bi.setType("NoteWithAttachments");
			
			bookInformations.add(bi);
		}
		
		
		
		return bookInformations;
   }
   
  /**
   * Returns every attachment matching fileNo as one flat list of strings, three per match in the
   * order fileName, fileNo, questionNo, so one match gives a list of size 3. Any exception is
   * logged by its message and the list is returned as it stood: null if the failure came before
   * the list was created, partial if it came during the loop.
   */
  public ArrayList<String> findByFileNo(Long id)
  {
	  ArrayList<String> al = null;
	  try
	  {
		   
		    Query query = em.createQuery("select a.fileName,a.fileNo,a.questionNo from IwbAttachment as a where a.fileNo=:id");
		    query.setParameter("id", id);
		    
		    List<Object> rows;  
		    Iterator it;
		    
		    rows= query.getResultList();
		    al = new ArrayList<String>();
		    it = rows.iterator();
		    while(it.hasNext())
			{
				
				Object[] myResult = (Object[]) it.next();
				
				 al.add(myResult[0].toString());
				 al.add(myResult[1].toString());
				 al.add(myResult[2].toString());
				 
			}
		    
	  }catch(Exception e)
	  {
		  log.error(e.getMessage());
	  }
	  return al;
  }


}
