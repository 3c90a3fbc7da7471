/*
 * Plain holder, not a JPA entity, pairing one IwbNote with its IwbAttachment list; both are stored
 * and returned exactly as given.
 */
package com.brinezo.iwb.entities;

import java.util.List;

public class NotesAndAttachment {

	private IwbNote note;

	private List<IwbAttachment> attachments;

	public IwbNote getNote() {
		return note;
	}

	public void setNote(final IwbNote note) {
		this.note = note;
	}

	public List<IwbAttachment> getAttachments() {
		return attachments;
	}

	public void setAttachments(final List<IwbAttachment> attachments) {
		this.attachments = attachments;
	}

}
