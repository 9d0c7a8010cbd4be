package edu.pitt.cs.sisrecommender.component;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.mahout.cf.taste.common.TasteException;
import org.apache.mahout.cf.taste.impl.model.file.FileDataModel;
import org.apache.mahout.cf.taste.impl.neighborhood.ThresholdUserNeighborhood;
import org.apache.mahout.cf.taste.impl.recommender.GenericUserBasedRecommender;
import org.apache.mahout.cf.taste.impl.similarity.EuclideanDistanceSimilarity;
import org.apache.mahout.cf.taste.model.DataModel;
import org.apache.mahout.cf.taste.neighborhood.UserNeighborhood;
import org.apache.mahout.cf.taste.recommender.RecommendedItem;
import org.apache.mahout.cf.taste.recommender.UserBasedRecommender;
import org.apache.mahout.cf.taste.similarity.UserSimilarity;

/**
 * Keeps one Mahout user-based recommender over the cache file and rebuilds it whenever a reading
 * changes the patient's row.
 */
public class CreateRecommenderSystem
{

	private final static int patient_id = 10;
	private final static int alert_state = 64;
	
	private final static String db_file = "sis-health-3.csv";
	private final static String cache_file = "cache_data.csv";

	static OutputStream outstream;
	static MsgEncoder mEncoder;
	static Socket universal;

	/**
	 * Used to initialize and re-initialize the database
	 * 
	 * @param initialFile	A copy of the main db.
	 * @param cacheFile		A file that actually stores the database.
	 */
	static public void initialize(String initialFile, String cacheFile)
			throws IOException, TasteException {
		
		// re-initialize the cache_data file by deleting the old one and making a new one.
		File cache = new File(cacheFile);
		// When the file is missing, FileWriter below creates it; either way the cache starts as a
		// full copy of the initial file.
		if (cache.exists()){
			cache.delete();
			cache.createNewFile();
		}
		BufferedReader  reader = new BufferedReader(new FileReader(new File(initialFile)));
		PrintWriter writer = new PrintWriter(new FileWriter(cache));
		String line = null;
		while ((line = reader.readLine()) != null){
			writer.println(line);
		}
		// Appends preference rows for user 10 on items 31, 41, 35 and 33, one per reading type
		// this class handles, so the patient always has data in the model.
		writer.println("10,31,1");
			writer.println("10,41,1");
			writer.println("10,35,1");
			writer.println("10,33,1");
		reader.close();
		writer.flush();
		writer.close();


		model = new FileDataModel(new File(cacheFile));
		similarity = new EuclideanDistanceSimilarity(model);
		// Users whose similarity is at least 1.0 form the neighborhood.
		neighborhood = new ThresholdUserNeighborhood(1.0, similarity, model);
		recommender = new GenericUserBasedRecommender(model, neighborhood, similarity);
	}

	/**
	 * Updates the "database" so we can rebuild the model with a new recommendation.
	 */
	static public void update_db_input(Integer input, String cacheFile) throws IOException, TasteException {
		
		// Drop the references to the old model before its file is rewritten.
		model = null;
		// These stay null until the rebuild below finishes; a recommend() call in between would
		// fail.
		neighborhood = null;
		similarity = null;
		recommender = null;

		// File Manipulations for the database.
		String tmp_cache_file = cacheFile + ".tmp";
		File tmp_cache = new File(tmp_cache_file);
		File cache = new File(cacheFile);
		
		if (tmp_cache.exists()){
			tmp_cache.delete();
			tmp_cache.createNewFile();
		}
		BufferedReader reader = new BufferedReader(new FileReader(cache));
		// Opened in append mode, so the delete above is what keeps old rows out of the temp file.
		PrintWriter writer = new PrintWriter(new FileWriter(tmp_cache, true));
		String line = "";

		while ((line = reader.readLine()) != null){
			StringTokenizer strTok = new StringTokenizer(line, ",");
			// Each line must be "user,item[,value]" with integer ids; any other line throws
			// NumberFormatException and stops the update.
			Integer user = Integer.parseInt(strTok.nextToken());

			if (user == patient_id){
				Integer item = Integer.parseInt(strTok.nextToken());
				// Integer == compares references, which matches only inside the Integer cache
				// (-128..127); ids 31, 33 and 41 fall in that range.
				if (item == input){
					// Raises only the patient's matching row to 5, e.g. "10,31,1" becomes
					// "10,31,5"; other rows are copied unchanged.
					writer.println(user + "," + item + "," + 5);
				}else{
					writer.println(line);
				}
			}else{
				writer.println(line);
			}
		}
		writer.flush();
		writer.close();
		reader.close();
		
		// Force the JVM to release its file locks on cache_file
		System.gc();

		// The old file must be gone before renameTo, which fails on some platforms if the target
		// exists; failures are only printed, not thrown.
		cache.delete();
		if (cache.exists()) {
			System.err.println("update_db_input(): FILE STILL EXISTS!!!");
		}

		boolean success = tmp_cache.renameTo(cache);
		if (!success) {
			System.err.println("update_db_input(): ERROR ON RENAME!!!");
		}

		// Rebuild the model.
		model = new FileDataModel(new File(cacheFile));
		similarity = new EuclideanDistanceSimilarity(model);
		neighborhood = new ThresholdUserNeighborhood(1.0, similarity, model);
		recommender = new GenericUserBasedRecommender(model, neighborhood, similarity);

	}

	/**
	 * Runs until message 22 or an uncaught exception; the recommender is built before registering,
	 * so incoming readings always find a model.
	 */
	public static void main(String[] args) throws Exception {

		universal = new Socket("127.0.0.1", 7999);
		mEncoder = new MsgEncoder();
		MsgDecoder mDecoder = new MsgDecoder(universal.getInputStream());
		initialize(db_file, cache_file);	// Start initialize

		// Connect to SISServer
		KeyValueList msg23 = new KeyValueList();
		msg23.addPair("MsgID", "23");
		msg23.addPair("Description", "Connect to SISServer");
		msg23.addPair("Name", "RecommenderSystem");
		mEncoder.sendMsg(msg23, universal.getOutputStream());
		outstream = universal.getOutputStream();

		System.out.println("Recommender Component registered successfully to the SISServer");
		
		// Loop until the recommender system is killed
		initialize(db_file, cache_file);
		while (true){
			KeyValueList kvList = mDecoder.getMsg();
			ProcessMsg(kvList);
		}// end while(true)
	} // end main()

	/***************************************************************************
	 * ProcessMsg receives information regarding the message and reroutes based
	 * on what the message specifies as its MsgID.
	 * 
	 * @param kvList
	 *            A list of KeyValuePairs that describe information about the
	 *            message.
	 **************************************************************************/
	static void ProcessMsg(KeyValueList kvList) throws Exception {
		// Every message must carry a numeric MsgID; a missing or non-numeric value throws and ends
		// the main loop.
		int MsgID = Integer.parseInt(kvList.getValue("MsgID"));

		switch (MsgID) {

		case 20:
			System.out
					.println("Message MsgName:Create Recommender System Component MsgID:20 received, start processing.");
			break;

		case 22:
			System.exit(0);
			break;

		case 24:
			System.out.println("Algorithm Activated");
			break;

		case 25:
			System.out.println("Algorithm Deactivated");
			break;

		case 26:
			System.out.println("Connect to SISServer successful.");
			break;

		case 30:
			System.out
					.println("Message MsgName:Sensor Data Input MsgID:30 received, start processing.");
			// Initialize
			initialize(db_file, cache_file);

			break;

		case 31:			
			System.out.println("Message MsgName:Blood Pressure Reading MsgID:31 received, start processing.");

			BloodPressureParser bpParser = new BloodPressureParser();
			bpParser.parse(kvList);
			
			// update cf { 31 <- 5 }
			if (bpParser.getSystolic() >= 120){
				update_db_input(31, cache_file);
			} else if (bpParser.getDiastolic() >= 80) {
				update_db_input(31, cache_file);
			}
			
			// Check whether the alert state is among the patient's recommendations.
			List<RecommendedItem> recommendedItems;
			// Only the top 3 recommendations for the patient are checked for the alert item.
			recommendedItems = recommender.recommend(patient_id, 3);
			for (RecommendedItem i : recommendedItems){
				if (i.getItemID() == alert_state){
					System.out.println("SISRecommender: Alert state detected! (msg: "+alert_state+")");
					
					// Send Message 64, notifying systems that need to know of an alert state.
					KeyValueList msg64 = new KeyValueList();
					msg64.addPair("MsgID", String.valueOf(alert_state));
					msg64.addPair("Description", "Recommender System Alert");
									
					// Include default metric for Recommender System Alerts.
					msg64.addPair("AlertType", "Patient Alert");
					SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date now = new Date();
					msg64.addPair("DateTime", sdfDate.format(now));
					mEncoder.sendMsg(msg64, universal.getOutputStream());

					
					// After an alert the cache is reset, so the same raised rows do not trigger
					// another alert on the next reading; the break leaves only the loop.
					initialize(db_file, cache_file);
					break;
				}
			}
			
			break;

		case 33:
			System.out.println("Message MsgName:SPO2 Reading MsgID:33 received, start processing.");
			
			SPO2Parser spo2Parser = new SPO2Parser();
			spo2Parser.parse(kvList);

			// A null SPO2 value, from a missing key, throws NullPointerException on unboxing here.
			if (spo2Parser.getSpo2() <= 95){
				update_db_input(33, cache_file);
			}
			
			// Check whether the alert state is among the patient's recommendations.
			List<RecommendedItem> recommendedItems2;
			recommendedItems2 = recommender.recommend(patient_id, 3);
			for (RecommendedItem i : recommendedItems2){
				if (i.getItemID() == alert_state){
					System.out.println("SISRecommender: Alert state detected! (msg: "+alert_state+")");
					
					// Send Message 64, notifying systems that need to know of an alert state.
					KeyValueList msg64 = new KeyValueList();
					msg64.addPair("MsgID", String.valueOf(alert_state));
					msg64.addPair("Description", "Recommender System Alert");
									
					// Include default metric for Recommender System Alerts.
					msg64.addPair("AlertType", "Patient Alert");
					SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date now = new Date();
					msg64.addPair("DateTime", sdfDate.format(now));
					mEncoder.sendMsg(msg64, universal.getOutputStream());

					
					initialize(db_file, cache_file);
					break;
				}
			}
			
			break;
			
		case 35:
			System.out.println("Message MsgName:EKG Reading MsgID:35 received, start processing.");
			
			EKGParser ekgParser = new EKGParser();
			ekgParser.parse(kvList);
			
			// EKG readings are parsed but change neither the cache nor the model.
			break;
			
		case 41:
			System.out.println("Message MsgName:Blood sugar reading MsgID:41 received, start processing.");
			
			BloodSugarParser bsParser = new BloodSugarParser();
			bsParser.parse(kvList);

			// A null blood sugar, from a missing key, throws NullPointerException on unboxing
			// here.
			if (bsParser.getBloodSugar() >= 100){
				update_db_input(41, cache_file);
			}
			
			// Check whether the alert state is among the patient's recommendations.
			List<RecommendedItem> recommendedItems3;
			recommendedItems3 = recommender.recommend(patient_id, 3);
			for (RecommendedItem i : recommendedItems3){
				if (i.getItemID() == alert_state){
					System.out.println("SISRecommender: Alert state detected! (msg: "+alert_state+")");
					
					// Send Message 64, notifying systems that need to know of an alert state.
					KeyValueList msg64 = new KeyValueList();
					msg64.addPair("MsgID", String.valueOf(alert_state));
					msg64.addPair("Description", "Recommender System Alert");
									
					// Include default metric for Recommender System Alerts.
					msg64.addPair("AlertType", "Patient Alert");
					SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date now = new Date();
					msg64.addPair("DateTime", sdfDate.format(now));
					mEncoder.sendMsg(msg64, universal.getOutputStream());

					
					initialize(db_file, cache_file);
					break;
				}
			}
			
			break;

		default:
			System.out.println("Recommender System: Message received with id: " + MsgID);
			// These ids are only logged; any other id is ignored.
			switch (MsgID) {

			case 1001:
				System.out.println("Recommender System: Received BP Reading (" + MsgID + ") value.");
				break;
				
			case 1004:
				System.out.println("Recommender System: Received SPO2 Reading message ("+MsgID+").");
				break;

			case 1007:
				System.out.println("Recommender System: Received GUItoBP message (" + MsgID + ") value.");
				break;
				
			case 1018:
				System.out.println("Recommender System: Received SPO2 Reading message ("+MsgID+").");
				break;
				
			case 1019:
				System.out.println("Recommender System: Received Temp Reading message ("+MsgID+").");
				break;

			default:
				break;
			}
			break;
		}
	}

	private static DataModel   model;
	private static UserSimilarity   similarity;
	private static UserNeighborhood neighborhood;
	private static UserBasedRecommender recommender;

}
