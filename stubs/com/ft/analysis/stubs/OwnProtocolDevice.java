// Stand-in for the own-protocol measuring devices (hardware, not rebuilt): speaks their frames
// over LE or classic, reporting the reading its caller gives.
package com.ft.analysis.stubs;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Frames: [0] 0x4X, [1] device type, [2][3] address, [4] length L, [5][6] address, [7] command,
 * payload, then the XOR of all bytes before it; L + 6 bytes in all. The device answers the
 * broadcast search with its type and address, the working-mode query (0xFC) with its mode, the
 * user information (0xFA) with an ack, and get-ready (0xFE) with its reading frames and the end
 * frame. Its address bytes are the last four of its Bluetooth address.
 */
public class OwnProtocolDevice extends StandInDevice {
    public static final String SERVICE = "0000ff00-0000-1000-8000-00805f9b34fb";
    public static final String NOTIFY = "0000ff01-0000-1000-8000-00805f9b34fb";
    public static final String WRITE = "0000ff02-0000-1000-8000-00805f9b34fb";

    private final int type;
    private final int[] addr = new int[4];
    private final int[] broadcastAnswer;
    private final List<int[]> readings = new ArrayList<>();
    private int mode;
    private BodyReading body;
    private boolean badChecksum;
    private boolean silent;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    private OwnProtocolDevice(String name, String address, boolean le, int type, int... broadcastAnswer) {
        super(name, address, le, SERVICE, WRITE, NOTIFY);
        this.type = type;
        this.broadcastAnswer = broadcastAnswer;
        String[] parts = address.split(":");
        for (int i = 0; i < 4; i++) {
            addr[i] = Integer.parseInt(parts[i + 2], 16);
        }
    }

    /** The device id the library makes of this device's address. */
    public int deviceId() {
        return (addr[0] << 24) | (addr[1] << 16) | (addr[2] << 8) | addr[3];
    }

    /** Makes the device answer nothing the phone sends. */
    public OwnProtocolDevice silent() {
        silent = true;
        return this;
    }

    /** Makes the XOR check of every reading frame wrong. */
    public OwnProtocolDevice withBadChecksum() {
        badChecksum = true;
        return this;
    }

    public static OwnProtocolDevice nibp(String name, String address, boolean le, int sbp, int dbp, int abp, int pr) {
        OwnProtocolDevice d = new OwnProtocolDevice(name, address, le, 0x03, 0x00);
        d.readings.add(new int[] {0x01, 0, 0, 0, 0, 0, 0, 0, 0, sbp, dbp, abp, pr});
        return d;
    }

    /** A monitor whose measurement failed: it answers get-ready with the error frame ([7] 0xFF). */
    public static OwnProtocolDevice nibpFailure(String name, String address, boolean le) {
        OwnProtocolDevice d = new OwnProtocolDevice(name, address, le, 0x03, 0x00);
        d.readings.add(new int[] {0xFF, 0x00});
        return d;
    }

    /** One data frame per sample, spo2s[i] with prs[i]; the wave goes with the first. */
    public static OwnProtocolDevice spo2(String name, String address, boolean le, int[] spo2s, int[] prs, int[] wave) {
        OwnProtocolDevice d = new OwnProtocolDevice(name, address, le, 0x01, 0x00);
        for (int i = 0; i < spo2s.length; i++) {
            int[] samples = i == 0 ? wave : new int[0];
            int[] frame = new int[4 + samples.length];
            frame[0] = 0x01;
            frame[1] = 0x01;
            frame[2] = spo2s[i];
            frame[3] = prs[i];
            System.arraycopy(samples, 0, frame, 4, samples.length);
            d.readings.add(frame);
        }
        return d;
    }

    /** E100: samples sent as 128 - value, one byte each. */
    public static OwnProtocolDevice ecgE100(String name, String address, boolean le, int mode, int state, int hr, int[] samples) {
        OwnProtocolDevice d = new OwnProtocolDevice(name, address, le, 0x02, 0x00);
        d.mode = mode;
        int[] frame = new int[4 + samples.length];
        frame[0] = 0x01;
        frame[1] = 0x01;
        frame[2] = state;
        frame[3] = hr;
        for (int i = 0; i < samples.length; i++) {
            frame[4 + i] = (0x80 - samples[i]) & 0xFF;
        }
        d.readings.add(frame);
        return d;
    }

    /** E150: raw 10-bit samples, four to a group behind a byte with their high bits. */
    public static OwnProtocolDevice ecgE150(String name, String address, boolean le, int mode, int state, int hr, int[] raw) {
        OwnProtocolDevice d = new OwnProtocolDevice(name, address, le, 0x02, 0x00, 0x03);
        d.mode = mode;
        int groups = raw.length / 4;
        int[] frame = new int[4 + groups * 5];
        frame[0] = 0x01;
        frame[1] = 0x01;
        frame[2] = state;
        frame[3] = hr;
        for (int g = 0; g < groups; g++) {
            int header = 0;
            for (int k = 0; k < 4; k++) {
                int v = raw[g * 4 + k];
                header |= ((v >> 8) & 0x03) << (6 - 2 * k);
                frame[4 + g * 5 + 1 + k] = v & 0xFF;
            }
            frame[4 + g * 5] = header;
        }
        d.readings.add(frame);
        return d;
    }

    /** centiDegrees as the thermometer counts them (3675 is 36.75). */
    public static OwnProtocolDevice temp(String name, String address, boolean le, int style, int type, int state, int centiDegrees) {
        OwnProtocolDevice d = new OwnProtocolDevice(name, address, le, 0x05, 0x00);
        d.readings.add(new int[] {0x01, style, (type << 5) | (state << 2), centiDegrees >> 8, centiDegrees & 0xFF});
        return d;
    }

    /** A glucose frame (tenths of mmol/L, 56 is 5.6), then a blood-fat frame per item {kind 0x07..0x0B, sign, value}. */
    public static OwnProtocolDevice glucometer(String name, String address, boolean le, int tenths, int[]... bloodFat) {
        OwnProtocolDevice d = new OwnProtocolDevice(name, address, le, 0x06, 0x00);
        d.readings.add(new int[] {0x06, 0x01, tenths >> 8, tenths & 0xFF, 0, 0, 0, 0, 0, 0});
        for (int[] item : bloodFat) {
            d.readings.add(new int[] {0x06, item[0], 0, 0, 0, 0, 0, 0, item[1], item[2] / 100, item[2] % 100});
        }
        return d;
    }

    /** The scale asks for the user first; it reports height, age and gender as it got them. */
    public static OwnProtocolDevice scale(String name, String address, boolean le, BodyReading reading) {
        OwnProtocolDevice d = new OwnProtocolDevice(name, address, le, 0x0A, 0xFA);
        d.body = reading;
        return d;
    }

    /** Values in the order sg (thousandths), ph (tenths), pro, glu, ket, bil, ubg, nit, leu, bld, vc. */
    public static OwnProtocolDevice urine(String name, String address, boolean le, int... values) {
        OwnProtocolDevice d = new OwnProtocolDevice(name, address, le, 0x0C, 0x00);
        int[] frame = new int[30];
        frame[0] = 0x01;
        frame[8] = values[0] >> 8;
        frame[9] = values[0] & 0xFF;
        frame[10] = values[1] / 10;
        frame[11] = values[1] % 10;
        for (int i = 2; i < 11; i++) {
            frame[8 + 2 * i] = values[i] >> 8;
            frame[9 + 2 * i] = values[i] & 0xFF;
        }
        d.readings.add(frame);
        return d;
    }

    /** What a body scale measures; height, age and gender come from the user information. */
    public static class BodyReading {
        public double weight;
        public double imp;
        public double fat;
        public double muscle;
        public double water;
        public double bone;
        public double visceral;
        public int crowd;
        public int bmr;
        int height;
        int age;
        int gender;
    }

    @Override
    protected void onReceived(byte[] data) {
        pending.write(data, 0, data.length);
        byte[] buf = pending.toByteArray();
        int start = 0;
        while (buf.length - start >= 5) {
            if ((buf[start] & 0xE0) != 0x40) {
                start++;
                continue;
            }
            int total = (buf[start + 4] & 0xFF) + 6;
            if (buf.length - start < total) {
                break;
            }
            int[] frame = new int[total];
            int xor = 0;
            for (int i = 0; i < total; i++) {
                frame[i] = buf[start + i] & 0xFF;
                xor ^= i < total - 1 ? frame[i] : 0;
            }
            start += total;
            if (xor == frame[total - 1]) {
                answer(frame);
            }
        }
        pending.reset();
        pending.write(buf, start, buf.length - start);
    }

    private void answer(int[] frame) {
        if (silent) {
            return;
        }
        int length = frame[4];
        if (length == 0x02) {
            send(frame(broadcastAnswer));
        } else if (length == 0x03 && frame[7] == 0xFC) {
            send(frame(0xFC, mode));
        } else if (length == 0x43 && frame[7] == 0xFA && body != null && body.height == 0) {
            int height = frame[33] | (frame[34] << 8);
            body.height = height / 100;
            body.age = frame[37];
            body.gender = frame[38];
            if (height > 0 && body.age > 0) {
                send(frame(0xFE));
            }
        } else if (length == 0x03 && frame[7] == 0xFE) {
            if (body != null) {
                send(frame(bodyFrame()));
            }
            for (int[] reading : readings) {
                byte[] f = frame(reading);
                if (badChecksum) {
                    f[f.length - 1] ^= 0x5A;
                }
                send(f);
            }
            send(frame(0xFE));
        }
    }

    private int[] bodyFrame() {
        int[] f = new int[31];
        f[0] = 0x0A;
        int height = body.height * 100;
        int weight = (int) Math.round(body.weight * 100);
        int[] values = {height >> 8, height & 0xFF, weight >> 8, weight & 0xFF, body.age, body.gender, body.crowd};
        System.arraycopy(values, 0, f, 8, values.length);
        double[] pairs = {body.imp, body.fat, body.muscle, body.water};
        for (int i = 0; i < pairs.length; i++) {
            int hundredths = (int) Math.round(pairs[i] * 100);
            f[15 + 2 * i] = hundredths / 100;
            f[16 + 2 * i] = hundredths % 100;
        }
        f[23] = (int) Math.round(body.bone * 10);
        int visceral = (int) Math.round(body.visceral * 100);
        f[25] = visceral / 100;
        f[26] = visceral % 100;
        f[29] = body.bmr >> 8;
        f[30] = body.bmr & 0xFF;
        return f;
    }

    /** A whole frame around the command and payload given (body[0] is the command). */
    private byte[] frame(int... body) {
        byte[] f = new byte[body.length + 8];
        int[] head = {0x4F, type, addr[0], addr[1], body.length + 2, addr[2], addr[3]};
        int xor = 0;
        for (int i = 0; i < f.length - 1; i++) {
            f[i] = (byte) (i < 7 ? head[i] : body[i - 7]);
            xor ^= f[i] & 0xFF;
        }
        f[f.length - 1] = (byte) xor;
        return f;
    }
}
