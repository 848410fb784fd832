/*
 * Turns a Serializable object into bytes with Java object serialization and reads such bytes back
 * into an object. Each I/O or missing-class failure is rethrown as an unchecked
 * IllegalArgumentException that carries the cause.
 */
package com.briridor.virtuososdk.utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Java serialization of stored objects; a failure throws IllegalArgumentException.
 */
public final class Serialization {

    private Serialization() {
    }

    public static byte[] serializeObject(Serializable object) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot serialize " + object, e);
        }
        // The bytes are taken only after try-with-resources has closed the stream, and closing
        // flushes the object stream's buffered output into the array.
        return bytes.toByteArray();
    }

    public static Object deserializeObject(byte[] data) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException("Cannot deserialize the stored object", e);
        }
    }
}
