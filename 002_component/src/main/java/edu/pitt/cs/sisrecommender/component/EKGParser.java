/*
 * Copies the three EKG lead values from a key-value message into fields read through getters and
 * setters, keeping the text as it is.
 */
package edu.pitt.cs.sisrecommender.component;

import java.text.ParseException;

public class EKGParser {

	private String leadOne;
	private String leadTwo;
	private String leadThree;
	
	public EKGParser() {
		
	}
	
	public void parse(KeyValueList kvList) throws ParseException {
		
		// A null or empty list returns at once, so every lead keeps its earlier value, null on a
		// fresh parser.
		if (kvList == null || kvList.size() == 0){
			return;
		}
		
		// Each lead is replaced only when its key is present, so a message with only some leads
		// updates only those.
		String tmp = kvList.getValue("LeadI");
		if (tmp != null)
			this.leadOne = tmp;
		
		tmp = kvList.getValue("LeadII");
		if (tmp != null)
			this.leadTwo = tmp;
		
		tmp = kvList.getValue("LeadIII");
		if (tmp != null)
			this.leadThree = tmp;
		
	}
	
	public String getLeadOne() {
		return leadOne;
	}

	public void setLeadOne(String leadOne) {
		this.leadOne = leadOne;
	}

	public String getLeadTwo() {
		return leadTwo;
	}

	public void setLeadTwo(String leadTwo) {
		this.leadTwo = leadTwo;
	}
	
	public String getLeadThree() {
		return leadThree;
	}

	public void setLeadThree(String leadThree) {
		this.leadThree = leadThree;
	}

}
