package edu.pitt.cs.sisrecommender.component;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the messages MsgEncoder writes.
 */
public class MsgDecoder {

	private final DataInputStream in;

	public MsgDecoder(InputStream in) {
		this.in = new DataInputStream(in);
	}

	/**
	 * Blocks until the next message arrives; throws an EOFException once the other side closes the
	 * connection.
	 */
	public KeyValueList getMsg() throws IOException {
		KeyValueList kvList = new KeyValueList();
		int size = in.readInt();
		for (int i = 0; i < size; i++) {
			kvList.addPair(in.readUTF(), in.readUTF());
		}
		return kvList;
	}
}
