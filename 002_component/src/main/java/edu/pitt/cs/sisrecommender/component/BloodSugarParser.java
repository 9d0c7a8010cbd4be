package edu.pitt.cs.sisrecommender.component;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds the values read from one blood sugar message; a field stays null when its key is absent or
 * the list is null or empty.
 */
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
			this.bloodSugar = Integer.parseInt(tmp);
		}
		
		tmp = kvList.getValue("DateTime");
		if (tmp != null){
			// SimpleDateFormat is not thread-safe, so a new one is made per call; "SSSSSSSS" reads
			// the fraction as a millisecond count, not a decimal fraction.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSSSSS");
			this.date = df.parse(tmp);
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
