/*
 * JSF managed bean, request-scoped by default, that prepares reader data for a book.
 * getBookDetails takes a book id from the request, loads the book through the injected service,
 * optionally resets its bookmark and returns getReaderJSON. That method packs the current book's
 * fields and annotation page numbers into a ReaderData and serializes it with Gson.
 */
package com.brinezo.iwb.utils;

import com.google.gson.Gson;
import com.brinezo.iwb.entities.IwbAnnotation;
import com.brinezo.iwb.entities.IwbBook;
import com.brinezo.iwb.service.IwbBookService;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ManagedProperty;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

import org.primefaces.context.RequestContext;

@ManagedBean
public class Reader implements Serializable{
	
	private static final long serialVersionUID = 1L;
	/**
	 * The service is injected from the EL expression through setIwbBooksService, which JSF needs
	 * for this injection.
	 */
	@ManagedProperty("#{IwbBookService}")
	IwbBookService iwbBooksService ;
	private String epubLocation;
	private String choice="1";

	private IwbBook book;
	
	
	
	public IwbBook getBook() {
		return book;
	}


	public void setBook(IwbBook book) {
		this.book = book;
	}


	public IwbBookService getIwbBooksService() {
		return iwbBooksService;
	}


	public void setIwbBooksService(IwbBookService iwbBooksService) {
		this.iwbBooksService = iwbBooksService;
	}


	public String getEpubLocation() {
		return epubLocation;
	}


	public void setEpubLocation(String epubLocation) {
		this.epubLocation = epubLocation;
	}


	public String getChoice() {
		return choice;
	}


	public void setChoice(String choice) {
		this.choice = choice;
	}




	/**
	 * Runs an empty script and re-renders the component with client id form:launchBook in the
	 * current PrimeFaces request.
	 */
	public void assign(){
		RequestContext cont =  RequestContext.getCurrentInstance();
		cont.execute("");
		cont.update("form:launchBook");
	
	}
	
	public  String getBookDetails(){
		
		HttpServletRequest req = (HttpServletRequest)FacesContext.getCurrentInstance()
			.getExternalContext().getRequest();
		int bookId = 0;
		String queryString=req.getParameter("rac");
		String  radioChoice=req.getParameter("bas");
		if(queryString != null && radioChoice != null && radioChoice.equals("0"))
		{
			// The id is the digits before the first '-' in rac. For rac "42-xyz" that is 42. rac
			// must be present and contain a '-', with a number before it.
			bookId = Integer.valueOf(queryString.substring(0, queryString.indexOf('-')));
		}
		else
		{
			bookId = Integer.valueOf(queryString.substring(0, queryString.indexOf('-')));
		}
		IwbBook currentBook=iwbBooksService.getBook(bookId);
		// When the service finds no book, the book field keeps any earlier value, and the JSON is
		// built from that.
		if(currentBook != null)
		{
			book=currentBook;
			// A bas value of "1" moves the loaded book's bookmark back to page 0. Only the object
			// in memory is changed here.
			if( radioChoice != null && radioChoice.equals("1"))
			{
				book.setBookmarkPage(0);
			}
		}
		
		return getReaderJSON();
	
	}


	public String getReaderJSON(){
		// Annotation page numbers are gathered into a set, so duplicates collapse. Pages "3", "3"
		// and "7" give {"3", "7"}.
		Set<String> bookMarkSet = new HashSet<>();
		if(getBook() != null){
			ReaderData readerData = new ReaderData();
			readerData.setBookId(getBook().getId());
			readerData.setBookmark(getBook().getBookmarkPage());
			if(!getBook().getIwbannotation().isEmpty()){
				for(IwbAnnotation bookMark : getBook().getIwbannotation()){
						bookMarkSet.add(bookMark.getPageNo());
				}
			
			}
			readerData.setBookmarkSet(bookMarkSet);
			readerData.setEpubLocation(getBook().getBookLocation());
			readerData.setTotalPages(getBook().getBookPageCount());
			readerData.setIsbn(getBook().getBookIsbn());
			readerData.setBookType(getBook().getBooktype());
			readerData.setProductCode(getBook().getProductCode());
			Gson json = new Gson();
			return json.toJson(readerData);
		}
		// Without a book the result is an empty string, not JSON.
		return "";

	}


}
