package com.brinezo.iwb.service;

import com.brinezo.iwb.dao.MoreInfoBookDao;
import com.brinezo.iwb.entities.BookInformation;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * This is the Book Information Service class.
 */
public class MoreBookInfoService {

	@Autowired
	MoreInfoBookDao dao;
	
	public MoreInfoBookDao getDao() {
		return dao;
	}

	public void setDao(MoreInfoBookDao dao) {
		this.dao = dao;
	}

	public MoreBookInfoService() {
		
	}
	/**
	 * Returns attachment information for the book
	 * @param id - book / material id
	 * @return the attachment information
	 */
	public List<BookInformation> getAtachmentsForBook(Integer id) {

		return dao.getIwbAttachments(id);
	}

	/**
	 * Returns note information for the book
	 * @param id
	 * @return the note information
	 */
	public List<BookInformation> getNotesForBook(Integer id) {

		return dao.getIwbNotes(id);
	}

	/**
	 * Returns attachment information for the notes of the book
	 * 
	 * @param id
	 * @return the attachment information of the notes
	 */
	public List<BookInformation> getAttachmentForNotesFromBook(Integer id) {

		return dao.getAttachmnentsByNote(id);
	}
}
