/*
 * Serializable, mutable holder that pairs a UUID with a machine number and a single type
 * character, all set in the constructor and changeable through setters.
 */
package com.brinezo.iwb.utils;

import java.io.Serializable;
import java.util.UUID;

public class MacUUID implements Serializable{
	
	/**
	 * A fixed serialVersionUID lets stored streams still be read after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 565767676876L;
	
	// This variable stores the machine number, UUID 
	
	public MacUUID(UUID uuid, int machineNo,char charType){
		
		this.uuid = uuid;
		this.machineNo = machineNo;
		this.charType = charType;
	}
	
	private char charType;
	private UUID uuid;
	private int machineNo;
	
	
	public char getCharType() {
		return charType;
	}
	public void setCharType(char charType) {
		this.charType = charType;
	}
	public UUID getUuid() {
		return uuid;
	}
	public void setUuid(UUID uuid) {
		this.uuid = uuid;
	}
	public int getMachineNo() {
		return machineNo;
	}
	public void setMachineNo(int machineNo) {
		this.machineNo = machineNo;
	}

}
