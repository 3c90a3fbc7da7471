/*
 * JPA entity for one stored attachment row in IWB_ATTACHMENTS, linked many-to-one to its
 * IwbAnnotation through the ANNOTATION_ID column. The mapping annotations sit on the getters, so
 * the provider reads and writes state through the getter and setter pairs, and toJson renders the
 * same properties with Jackson.
 */
package com.brinezo.iwb.entities;

import java.io.IOException;
import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.codehaus.jackson.annotate.JsonBackReference;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * A file attached to a question of an annotated page.
 */
@Entity
@Table(name = "IWB_ATTACHMENTS")
public class IwbAttachment implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;

	private IwbAnnotation iwbAnnotation;

	private Long fileNo;

	private String fileName;

	private String questionNo;

	private String attachmentUrl;

	private String annotatedDate;

	/**
	 * The provider's default strategy assigns the id on persist, so a new object's id stays null
	 * until then.
	 */
	@Id
	@GeneratedValue
	@Column(name = "ID", unique = true, nullable = false)
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * Loaded lazily on first access; the back reference keeps Jackson from writing the parent, so
	 * toJson never follows the link back up.
	 */
	@JsonBackReference("Annotation-Attachments")
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ANNOTATION_ID")
	public IwbAnnotation getIwbAnnotation() {
		return iwbAnnotation;
	}

	public void setIwbAnnotation(IwbAnnotation iwbAnnotation) {
		this.iwbAnnotation = iwbAnnotation;
	}

	/**
	 * The number the upload answers with; RestApiTest reads it back from the page annotations as
	 * the same long.
	 */
	@Column(name = "FILE_NO")
	public Long getFileNo() {
		return fileNo;
	}

	public void setFileNo(Long fileNo) {
		this.fileNo = fileNo;
	}

	@Column(name = "FILE_NAME")
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	@Column(name = "QUESTION_NO")
	public String getQuestionNo() {
		return questionNo;
	}

	public void setQuestionNo(String questionNo) {
		this.questionNo = questionNo;
	}

	@Column(name = "ATTACHMENT_URL")
	public String getAttachmentUrl() {
		return attachmentUrl;
	}

	public void setAttachmentUrl(String attachmentUrl) {
		this.attachmentUrl = attachmentUrl;
	}

	@Column(name = "ANNOTATED_DATE")
	public String getAnnotatedDate() {
		return annotatedDate;
	}

	public void setAnnotatedDate(String annotatedDate) {
		this.annotatedDate = annotatedDate;
	}

	/**
	 * The attachment as the JSON object the resources put in their arrays, the annotation left
	 * out.
	 */
	public String toJson() {
		// A new ObjectMapper is built on each call, and Jackson's IOException is rethrown
		// unchecked, so callers need not handle it.
		try {
			return new ObjectMapper().writeValueAsString(this);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
