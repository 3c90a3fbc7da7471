/*
 * JPA entity for one note row in IWB_NOTES, attached many-to-one to an IwbAnnotation through
 * ANNOTATION_ID. The mappings sit on the getters, so persistence and toJson both go through the
 * properties.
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
 * The note written for a question of an annotated page. attachmentId holds the fileNo of the
 * attachment the note refers to, if any.
 */
@Entity
@Table(name = "IWB_NOTES")
public class IwbNote implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;

	private IwbAnnotation iwbAnnotation;

	private String questionNo;

	private String note;

	/**
	 * Mapped as a plain number, not as a relation, so JPA neither loads nor checks the attachment
	 * it names; the value matches an IwbAttachment's fileNo, not its id.
	 */
	private Long attachmentId;

	private String annotatedDate;

	/**
	 * Generated on persist; this is the id that the note-deletion URL takes, as RestApiTest shows.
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
	 * Lazy and skipped by Jackson, so toJson writes the note without its parent.
	 */
	@JsonBackReference("Annotation-Notes")
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ANNOTATION_ID")
	public IwbAnnotation getIwbAnnotation() {
		return iwbAnnotation;
	}

	public void setIwbAnnotation(IwbAnnotation iwbAnnotation) {
		this.iwbAnnotation = iwbAnnotation;
	}

	@Column(name = "QUESTION_NO")
	public String getQuestionNo() {
		return questionNo;
	}

	public void setQuestionNo(String questionNo) {
		this.questionNo = questionNo;
	}

	@Column(name = "NOTE")
	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	@Column(name = "ATTACHMENT_ID")
	public Long getAttachmentId() {
		return attachmentId;
	}

	public void setAttachmentId(Long attachmentId) {
		this.attachmentId = attachmentId;
	}

	@Column(name = "ANNOTATED_DATE")
	public String getAnnotatedDate() {
		return annotatedDate;
	}

	public void setAnnotatedDate(String annotatedDate) {
		this.annotatedDate = annotatedDate;
	}

	/**
	 * The note as the JSON object NoteResource puts in its array, the annotation left out.
	 */
	public String toJson() {
		// A fresh ObjectMapper is built on each call, and an IOException becomes an
		// IllegalStateException.
		try {
			return new ObjectMapper().writeValueAsString(this);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
