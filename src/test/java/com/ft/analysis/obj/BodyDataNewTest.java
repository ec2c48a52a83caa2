/*
 * Checks that a BodyDataNew holding one DataBean row survives a Java serialization round trip.
 * writeObject would throw if either class could not be serialized. The reply is written to a byte
 * array, read back, and the row's weight is compared exactly.
 */
package com.ft.analysis.obj;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;

public class BodyDataNewTest {

    @Test
    public void replyWithRowsSerializes() throws Exception {
        BodyDataNew.DataBean row = new BodyDataNew.DataBean();
        row.setWeight(70.5);
        BodyDataNew reply = new BodyDataNew();
        reply.setData(Collections.singletonList(row));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(reply);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            // A delta of 0 requires the same double, 70.5, after reading it back.
            assertEquals(70.5, ((BodyDataNew) in.readObject()).getData().get(0).getWeight(), 0);
        }
    }
}
