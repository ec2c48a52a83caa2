// Stand-in for other makers' LE measuring devices (hardware, not rebuilt): each offers its GATT
// profile and sends its packets, built from the reading its caller gives.
package com.ft.analysis.stubs;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Sends its packets once the link is up, and its answer packets when the phone writes the command. */
public class MakerDevice extends StandInDevice {
    private final List<byte[]> atLink = new ArrayList<>();
    private final List<byte[]> answers = new ArrayList<>();
    private byte[] command;

    private MakerDevice(String name, String address, String service, String write, String... notify) {
        super(name, address, true, service, write, notify);
    }

    private static String uuid16(String id) {
        return "0000" + id + "-0000-1000-8000-00805f9b34fb";
    }

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    /**
     * Oximeter: answers the search command with an ack and then a measurement frame; or, atLink,
     * sends the measurement frame as soon as the link is up.
     */
    public static MakerDevice iChoice(String address, int spo2, int pr, boolean atLink) {
        MakerDevice d = new MakerDevice("iChoice", address, "ba11f08c-5f14-0b0d-1080-000000000001",
                uuid16("cd20"), uuid16("cd01"), uuid16("cd02"), uuid16("cd03"), uuid16("cd04"));
        d.command = bytes(0xAA, 0x55, 0x04, 0xB1, 0x00, 0x00, 0xB5);
        d.answers.add(choiceFrame(0xB1, 0x00));
        (atLink ? d.atLink : d.answers).add(choiceFrame(spo2, pr, 0x00));
        return d;
    }

    /** 0x55 0xAA, length, payload, then (length + payload) modulo 255. */
    private static byte[] choiceFrame(int... payload) {
        int[] f = new int[payload.length + 4];
        f[0] = 0x55;
        f[1] = 0xAA;
        f[2] = payload.length + 1;
        int check = f[2];
        for (int i = 0; i < payload.length; i++) {
            f[3 + i] = payload[i];
            check += payload[i];
        }
        f[f.length - 1] = check % 0xFF;
        return bytes(f);
    }

    /** Forehead thermometer: one 13-byte frame with the degrees and the tenths digit. */
    public static MakerDevice aetWd(String address, int degrees, int tenths) {
        MakerDevice d = new MakerDevice("AET-WD", address, uuid16("ffe0"), null, uuid16("ffe4"));
        int[] f = {0xFF, 0xFF, 0x0D, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, degrees, tenths, 0, 0x3C};
        int sum = 0;
        for (int i = 0; i < 11; i++) {
            sum += f[i];
        }
        f[11] = (sum + f[12]) & 0xFF;
        d.atLink.add(bytes(f));
        return d;
    }

    /** Blood-pressure monitor: three 24-byte frames, two while measuring and the result last. */
    public static MakerDevice szlsd(String address, int sbp, int dbp, int pr) {
        MakerDevice d = new MakerDevice("SZLSD SPPLE Module", address, uuid16("fff0"), null, uuid16("fff2"));
        d.atLink.add(szlsdFrame(0, 0, 0));
        d.atLink.add(szlsdFrame(0, 0, 0));
        d.atLink.add(szlsdFrame(sbp, dbp, pr));
        return d;
    }

    private static byte[] szlsdFrame(int sbp, int dbp, int pr) {
        int[] f = new int[24];
        f[0] = 0xFF;
        f[1] = 0x18;
        f[10] = sbp;
        f[11] = dbp;
        f[12] = pr;
        f[23] = 0xFE;
        return bytes(f);
    }

    /** Blood-pressure monitor: one 13-byte frame, values as ASCII hex digits (low digit first), sum at [10]. */
    public static MakerDevice aesXy(String address, int sbp, int dbp, int pr, boolean badSum) {
        MakerDevice d = new MakerDevice("AES-XY", address, uuid16("1808"), null, uuid16("fff4"));
        int[] f = {0xAA, 0x01, 0x0D, 0, 0, 0, 0, 0, 0, 0x00, 0, 0x0D, 0x0A};
        int[] values = {sbp, dbp, pr};
        int sum = f[0] + f[1] + f[2] + f[9] + f[11] + f[12];
        for (int i = 0; i < 3; i++) {
            String hex = String.format("%02x", values[i]);
            f[3 + 2 * i] = hex.charAt(1);
            f[4 + 2 * i] = hex.charAt(0);
            sum += values[i];
        }
        f[10] = (sum & 0xFF) ^ (badSum ? 0x5A : 0);
        d.atLink.add(bytes(f));
        return d;
    }

    /**
     * Scale: one 20-byte frame, resistance at [9..10] and weight at [11..12], tenths, low byte
     * first; in one notification, or split in two.
     */
    public static MakerDevice chipsea(String address, int weightTenths, int resTenths, boolean split) {
        MakerDevice d = new MakerDevice("Chipsea-BLE", address, uuid16("181b"), null, uuid16("2a9c"));
        int[] f = new int[20];
        f[0] = 0x02;
        f[9] = resTenths & 0xFF;
        f[10] = resTenths >> 8;
        f[11] = weightTenths & 0xFF;
        f[12] = weightTenths >> 8;
        if (split) {
            d.atLink.add(bytes(Arrays.copyOfRange(f, 0, 10)));
            d.atLink.add(bytes(Arrays.copyOfRange(f, 10, 20)));
        } else {
            d.atLink.add(bytes(f));
        }
        return d;
    }

    /** Blood-pressure monitor: sends 0xA5, and answers the measure command with an 8-byte result. */
    public static MakerDevice bluetoothBp(String address, int sbp, int dbp, int pr) {
        MakerDevice d = new MakerDevice("Bluetooth BP", address, uuid16("fff0"), uuid16("fff2"), uuid16("fff1"));
        d.atLink.add(bytes(0xA5));
        d.command = bytes(0xFD, 0xFD, 0xFA, 0x05, 0x0D, 0x0A);
        d.answers.add(bytes(0xFD, 0xFD, 0xFC, sbp, dbp, pr, 0x0D, 0x0A));
        return d;
    }

    /**
     * Blood-fat meter: twelve notifications of its header, the report text in the next twelve, then
     * a 2-byte notification that ends it. Each value is its symbol and number, or "----".
     */
    public static MakerDevice cardioChek(String address, String chol, String hdl, String trig, String ldl, String ratio) {
        MakerDevice d = new MakerDevice("CardioChek Meter", address, uuid16("fff0"), null, uuid16("fff4"));
        for (int i = 1; i <= 12; i++) {
            d.atLink.add(String.format("HEADER LINE %02d\r\n", i).getBytes(StandardCharsets.US_ASCII));
        }
        byte[] report = ("CHOL: " + chol + " mg/dL\r\nHDL CHOL: " + hdl + " mg/dL\r\nTRIG: " + trig
                + " mg/dL\r\nCALC LDL: " + ldl + " mg/dL\r\nTC/HDL: " + ratio + " mg/dL\r\n").getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < 12; i++) {
            d.atLink.add(Arrays.copyOfRange(report, i * report.length / 12, (i + 1) * report.length / 12));
        }
        d.atLink.add(bytes(0x0D, 0x0A));
        return d;
    }

    @Override
    protected void onLinked() {
        for (byte[] packet : atLink) {
            send(packet);
        }
    }

    @Override
    protected void onReceived(byte[] data) {
        if (Arrays.equals(data, command)) {
            for (byte[] packet : answers) {
                send(packet);
            }
        }
    }
}
