/*
 * Turns a Serializable object into a byte array with Java object serialization, and turns such a
 * byte array back into an object. The byte layout is the standard object stream format, so
 * serialize and unserialize must be used as a pair.
 */
package com.evdario.soline.data.serialize;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class DataSerializer {

	public static final <T extends Serializable> byte[] serialize(T value) throws IOException {
		byte[] rtn;
		ObjectOutputStream oos = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			BufferedOutputStream bos = new BufferedOutputStream(baos);
			oos = new ObjectOutputStream(bos);

			oos.writeObject(value);
			// The buffered stream keeps bytes until it is flushed, so the flush must come before
			// toByteArray or the array would be cut short.
			oos.flush();

			rtn = baos.toByteArray();
		} finally {
			if (oos != null)
				oos.close();
		}
		return rtn;

	}

	@SuppressWarnings("unchecked")
	public static final <T extends Serializable> T unserialize(byte[] value) throws IOException, ClassNotFoundException {
		T rtn;
		ObjectInputStream ois = null;
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(value);
			BufferedInputStream bis = new BufferedInputStream(bais);
			ois = new ObjectInputStream(bis);

			rtn = cast(ois.readObject());

		} finally {
			if (ois != null)
				ois.close();
		}
		return rtn;
	}

	@SuppressWarnings("unchecked")
	private static final <T extends Serializable> T cast(Object value) {
		return (T) value;
	}

}
