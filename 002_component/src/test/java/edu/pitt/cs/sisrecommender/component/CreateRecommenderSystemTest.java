/*
 * Starts CreateRecommenderSystem in a separate JVM on this test's class path, acting as the server
 * it connects to on port 7999. It checks the registration message, then sends readings and waits
 * for an alert, or for silence, after each one. It then sends the other message types and ends
 * with MsgID 22, after which the process must exit with 0. Finally it checks the merged log for
 * the lines those messages should print.
 */
package edu.pitt.cs.sisrecommender.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Plays the SIS server on 127.0.0.1:7999 for the component, started as a user starts it.
 */
public class CreateRecommenderSystemTest {

	private final MsgEncoder encoder = new MsgEncoder();
	private MsgDecoder decoder;
	private Socket component;

	private void send(String... pairs) throws Exception {
		KeyValueList msg = new KeyValueList();
		// Arguments are read two at a time as key then value, so every call needs an even count.
		for (int i = 0; i < pairs.length; i += 2) {
			msg.addPair(pairs[i], pairs[i + 1]);
		}
		encoder.sendMsg(msg, component.getOutputStream());
	}

	private void expectAlert(String... reading) throws Exception {
		send(reading);
		// The timeout is set after sending so that the following read waits up to 20 s for the
		// alert.
		component.setSoTimeout(20000);
		KeyValueList alert = decoder.getMsg();
		assertEquals("64", alert.getValue("MsgID"));
		assertEquals("Patient Alert", alert.getValue("AlertType"));
	}

	private void expectNoAlert(String... reading) throws Exception {
		send(reading);
		// Silence is checked as no message within 3 s: the timeout exception is the success case
		// and any message fails the test.
		component.setSoTimeout(3000);
		try {
			fail("unexpected message " + decoder.getMsg());
		} catch (SocketTimeoutException expected) {
		}
	}

	@Test
	public void abnormalReadingsRaiseAlertsAndTheOtherMessagesAreHandled() throws Exception {
		File log = File.createTempFile("component", ".log");
		// The server socket is open before the process starts, so the component's connect finds a
		// listener.
		try (ServerSocket server = new ServerSocket(7999)) {
			Process process = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
					CreateRecommenderSystem.class.getName()).redirectErrorStream(true).redirectOutput(log).start();
			try {
				component = server.accept();
				decoder = new MsgDecoder(component.getInputStream());
				KeyValueList registration = decoder.getMsg();
				assertEquals("23", registration.getValue("MsgID"));
				assertEquals("RecommenderSystem", registration.getValue("Name"));

				// Each reading is answered or timed out before the next is sent, so an alert
				// cannot be credited to the wrong reading; the third case shows a diastolic of 85
				// alone still raises an alert.
				expectAlert("MsgID", "31", "Systolic", "130", "Diastolic", "85", "DateTime", "2024-03-08 10:00:00.00000000");
				expectNoAlert("MsgID", "31", "Systolic", "110", "Diastolic", "70");
				expectAlert("MsgID", "31", "Systolic", "110", "Diastolic", "85");
				expectAlert("MsgID", "33", "SPO2", "93");
				expectNoAlert("MsgID", "33", "SPO2", "98");
				expectAlert("MsgID", "41", "Blood Sugar", "120");
				expectNoAlert("MsgID", "41", "Blood Sugar", "90");

				// These messages get no reply; their handling is checked afterwards through the
				// log.
				for (String id : new String[] {"35", "30", "20", "24", "25", "26", "1019", "99"}) {
					send("MsgID", id, "LeadI", "0.1");
				}
				send("MsgID", "22");
				assertTrue(process.waitFor(30, TimeUnit.SECONDS));
				assertEquals(0, process.exitValue());
			} finally {
				// Runs on every path so that a hung component never outlives the test; after a
				// normal exit it has no effect.
				process.destroyForcibly();
			}
		}
		// The log is read only after the process has ended and the server socket has closed, so
		// all output is in it.
		String out = new String(Files.readAllBytes(log.toPath()));
		for (String line : new String[] {"EKG Reading MsgID:35", "Sensor Data Input MsgID:30", "MsgID:20 received",
				"Algorithm Activated", "Algorithm Deactivated", "Connect to SISServer successful.",
				"Received Temp Reading message (1019)", "Message received with id: 99"}) {
			assertTrue(out, out.contains(line));
		}
	}
}
