/*
 * JPA entity for one drawn line in IWB_LINES, owned many-to-one by an IwbAnnotation through
 * ANNOTATION_ID, with the mappings on the getters so the provider uses property access.
 */
package com.brinezo.iwb.entities;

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

/**
 * A line drawn on an annotated page. lineId is the reader's own id of the line, lineInfo its
 * coordinates as JSON.
 */
@Entity
@Table(name = "IWB_LINES")
public class IwbLine implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;

	private IwbAnnotation iwbAnnotation;

	private String lineId;

	private String lineInfo;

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
	 * Lazy, and left out of Jackson output, so serializing a line never pulls in its annotation.
	 */
	@JsonBackReference("Annotation-Lines")
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ANNOTATION_ID")
	public IwbAnnotation getIwbAnnotation() {
		return iwbAnnotation;
	}

	public void setIwbAnnotation(IwbAnnotation iwbAnnotation) {
		this.iwbAnnotation = iwbAnnotation;
	}

	@Column(name = "LINE_ID")
	public String getLineId() {
		return lineId;
	}

	public void setLineId(String lineId) {
		this.lineId = lineId;
	}

	/**
	 * Held as text: a line posted with coords [[5,6]] reads back with lineInfo "[[5,6]]" in the
	 * page annotations.
	 */
	@Column(name = "LINE_INFO")
	public String getLineInfo() {
		return lineInfo;
	}

	public void setLineInfo(String lineInfo) {
		this.lineInfo = lineInfo;
	}
}
