/*
 * JPA entity for IWB_HIGHLIGHTERS that stores a span-info string and ties it one-to-one to an
 * IwbAnnotation through ANNOTATION_ID; its text form is that string.
 */
package com.brinezo.iwb.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.codehaus.jackson.annotate.JsonBackReference;

@Entity
@Table(name = "IWB_HIGHLIGHTERS")
public class IwbHighlighter implements Serializable {

	private static final long serialVersionUID = 1180742248210655832L;

	private int id;

	private IwbAnnotation iwbAnnotation;

	private String spanInfo;

	public IwbHighlighter() {

	}

	public IwbHighlighter(final int id) {
		this.id = id;
	}

	public IwbHighlighter(final int id, final IwbAnnotation iwbAnnotation,
			final String spanInfo) {
		this.id = id;
		this.iwbAnnotation = iwbAnnotation;
		this.spanInfo = spanInfo;
	}

	/**
	 * The id is a primitive int, so an unsaved highlighter reads 0 rather than null; the
	 * generation strategy is left to the provider's default.
	 */
	@Id
	@GeneratedValue
	@Column(name = "ID", unique = true, nullable = false)
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Jackson omits the annotation when writing a highlighter, which keeps the pair from
	 * recursing.
	 */
	@JsonBackReference("Annotation-Highlighter")
	@OneToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ANNOTATION_ID")
	public IwbAnnotation getIwbAnnotation() {
		return iwbAnnotation;
	}

	public void setIwbAnnotation(IwbAnnotation iwbAnnotation) {
		this.iwbAnnotation = iwbAnnotation;
	}

	@Column(name = "SPAN_INFO", length = 200)
	public String getSpanInfo() {
		return spanInfo;
	}

	public void setSpanInfo(String spanInfo) {
		this.spanInfo = spanInfo;
	}

	@Override
	public String toString() {
		// Returns the raw span info, which is null for a highlighter built without it.
		return spanInfo;
	}
}
