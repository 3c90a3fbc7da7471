package com.brinezo.iwb.service;

import com.brinezo.iwb.dao.IwbRecentlyOpenedDao;
import com.brinezo.iwb.entities.IwbBook;
import com.brinezo.iwb.entities.IwbRecentlyOpened;

import java.util.List;

public class IwbRecentlyOpenedService {

	private IwbRecentlyOpenedDao iwbRecentlyOpenedDao;

	/**
	 * @return the iwbRecentlyOpenedDao
	 */
	public IwbRecentlyOpenedDao getIwbRecentlyOpenedDao() {
		return iwbRecentlyOpenedDao;
	}

	/**
	 * @param iwbRecentlyOpenedDao
	 *            the iwbRecentlyOpenedDao to set
	 */
	public void setIwbRecentlyOpenedDao(
			IwbRecentlyOpenedDao iwbRecentlyOpenedDao) {
		this.iwbRecentlyOpenedDao = iwbRecentlyOpenedDao;
	}

	/**
	 * Returns list of recently opened books
	 * 
	 * @return Returns list of recently opened books
	 */
	public List<IwbBook> getRecOpenedBooks() {
		return iwbRecentlyOpenedDao.getRecentlyOpenedBooks();

	}

	/**
	 * Returns list of recently opened entries
	 * 
	 * @return Returns list of recently opened entries
	 */
	public List<IwbRecentlyOpened> getRecOpened() {
		return iwbRecentlyOpenedDao.getRecentlyOpened();

	}
}
