package edu.pitt.cs.sisrecommender.component;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

/**
 * Writes a message as the number of its pairs, then each key and value as modified UTF-8
 * (DataOutputStream.writeUTF), so any key and value can be carried.
 */
public class MsgEncoder {

	public void sendMsg(KeyValueList kvList, OutputStream out) throws IOException {
		DataOutputStream data = new DataOutputStream(out);
		data.writeInt(kvList.size());
		for (Map.Entry<String, String> pair : kvList.pairs().entrySet()) {
			data.writeUTF(pair.getKey());
			data.writeUTF(pair.getValue());
		}
		data.flush();
	}
}
