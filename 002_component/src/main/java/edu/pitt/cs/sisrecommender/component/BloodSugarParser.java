/*
 * Copies a blood sugar reading and its timestamp from a key-value message into fields that the
 * getters read back. A field keeps its earlier value, null on a new parser, when its key is
 * missing.
 */
package edu.pitt.cs.sisrecommender.component;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Date;

public class BloodSugarParser {

	private Integer bloodSugar;
	private Date date;

	public BloodSugarParser() {}
	
	public void parse(KeyValueList kvList) throws ParseException {
		
		if (kvList == null || kvList.size() == 0){
			return;
		}
		
		String tmp = kvList.getValue("Blood Sugar");
		if (tmp != null){
			// Non-numeric text makes parseInt throw NumberFormatException before the date below is
			// read.
			this.bloodSugar = Integer.parseInt(tmp);
		}
		
		tmp = kvList.getValue("DateTime");
		if (tmp != null){
			// "yyyy-MM-dd HH:mm:ss.SSSSSSSS", the fraction read as a decimal fraction of a second.
			this.date = Timestamp.valueOf(tmp);
		}
		
	}

	public Integer getBloodSugar() {
		return bloodSugar;
	}

	public void setBloodSugar(Integer bloodSugar) {
		this.bloodSugar = bloodSugar;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}


}
