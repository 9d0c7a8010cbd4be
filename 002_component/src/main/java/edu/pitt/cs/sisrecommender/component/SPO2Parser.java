package edu.pitt.cs.sisrecommender.component;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Date;

/**
 * Holds one SPO2 message's values; a missing key leaves its field null, and a non-numeric SPO2
 * throws NumberFormatException.
 */
public class SPO2Parser {

	private Integer spo2;
	private Date date;

	public SPO2Parser() {}
	
	public void parse(KeyValueList kvList) throws ParseException {
		
		if (kvList == null || kvList.size() == 0){
			return;
		}
		
		String tmp = kvList.getValue("SPO2");
		if (tmp != null){
			this.spo2 = Integer.parseInt(tmp);
		}
		
		tmp = kvList.getValue("DateTime");
		if (tmp != null){
			// "yyyy-MM-dd HH:mm:ss.SSSSSSSS"; the digits after the point are a decimal fraction of a
			// second, so eight of them stay within the second.
			this.date = Timestamp.valueOf(tmp);
		}
		
	}

	public Integer getSpo2() {
		return spo2;
	}

	public void setSpo2(Integer spo2) {
		this.spo2 = spo2;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

}
