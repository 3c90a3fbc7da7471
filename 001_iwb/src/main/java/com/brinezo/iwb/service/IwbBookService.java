/*
 * Thin service that passes book queries straight to an injected IwbBookDao, so the setter must run
 * before either query method is called.
 */
package com.brinezo.iwb.service;

import com.brinezo.iwb.dao.IwbBookDao;
import com.brinezo.iwb.entities.IwbBook;

import java.util.List;

public class IwbBookService {
	
	private IwbBookDao iwbBookDao;

	public IwbBookDao getIwbBookDao() {
		return iwbBookDao;
	}

	public void setIwbBookDao(IwbBookDao iwbBookDao) {
		this.iwbBookDao = iwbBookDao;
	}
	
	public List<IwbBook> getAllBooks(){
		return iwbBookDao.getIwbBook();
	}
	
	public IwbBook getBook(int id){
		return iwbBookDao.getIwbBookById(id);
	}
}
