package edu.pitt.cs.sisrecommender.component;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Date;

/**
 * Holds the values read from one blood pressure message; a field stays null when its key is absent
 * or the list is null or empty.
 */
public class BloodPressureParser {

	private Integer systolic;
	private Integer diastolic;
	private Date date;

	public BloodPressureParser() {}

	public void parse(KeyValueList kvList) throws ParseException {

		if (kvList == null || kvList.size() == 0){
			return;
		}

		String tmp = kvList.getValue("Systolic");
		if (tmp != null){
			this.systolic = Integer.parseInt(tmp);
		}

		tmp = kvList.getValue("Diastolic");
		if (tmp != null){
			this.diastolic = Integer.parseInt(tmp);
		}

		tmp = kvList.getValue("DateTime");
		if (tmp != null){
			this.date = Timestamp.valueOf(tmp);
		}

	}

	public Integer getSystolic() {
		return systolic;
	}

	public Integer getDiastolic() {
		return diastolic;
	}

	public Date getDate() {
		return date;
	}

}
