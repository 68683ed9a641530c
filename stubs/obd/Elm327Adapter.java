// Stand-in for an ELM327-style OBD-II adapter (a device): answers AT and OBD commands from a VehicleState,
// over any pair of streams (Bluetooth socket streams in tests) or over TCP on 127.0.0.1 (the Wi-Fi path).
package obd;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Commands end in "\r" (or "\n"); empty lines get no reply. Each reply is one line of upper-case hex
 * tokens (or text such as OK, NO DATA, ?) followed by "\r\r>"; only the VIN (09 02) takes several
 * lines, joined by "\n" as the app reads them.
 */
public class Elm327Adapter implements Closeable {
    static final String[] PROTOCOLS = {"AUTO", "SAE J1850 PWM", "SAE J1850 VPW", "ISO 9141-2",
            "ISO 14230-4 (KWP 5BAUD)", "ISO 14230-4 (KWP FAST)", "ISO 15765-4 (CAN 11/500)",
            "ISO 15765-4 (CAN 29/500)", "ISO 15765-4 (CAN 11/250)", "ISO 15765-4 (CAN 29/250)",
            "SAE J1939 (CAN 29/250)", "USER1 (CAN 11/125)", "USER2 (CAN 11/50)"};

    private final VehicleState state;
    private final List<Socket> clients = new ArrayList<>();
    private ServerSocket server;

    public Elm327Adapter(VehicleState state) {
        this.state = state;
    }

    /** Thread-safe: the next 01 0D reply carries this speed. */
    public void setSpeed(int kmh) {
        state.speed(kmh);
    }

    /** Reads commands until in ends (or fails) and writes each reply with its prompt to out. */
    public void serve(InputStream in, OutputStream out) {
        StringBuilder line = new StringBuilder();
        try {
            int b;
            while ((b = in.read()) != -1) {
                // A line feed ends a command here just as a carriage return does, while a real
                // ELM327 ends commands only on a carriage return and ignores line feeds.
                if (b != '\r' && b != '\n') {
                    line.append((char) b);
                    continue;
                }
                String command = line.toString().trim();
                line.setLength(0);
                // A bare line is skipped here, whereas a real ELM327 repeats the previous command
                // when it gets a carriage return alone.
                if (command.isEmpty()) {
                    continue;
                }
                // Only the reply is written. A real ELM327 echoes each command until ATE0 turns
                // echo off, but this adapter never echoes, so ATE0 and ATE1 change nothing.
                out.write((respond(command) + "\r\r>").getBytes(StandardCharsets.US_ASCII));
                out.flush();
            }
        } catch (IOException e) {
            // the other end went away
        }
    }

    /** Listens on 127.0.0.1:port (0 = any free port), serving each connection on its own thread. */
    public synchronized int listen(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        ServerSocket s = server;
        Thread acceptor = new Thread(() -> {
            while (!s.isClosed()) {
                try {
                    Socket client = s.accept();
                    synchronized (clients) {
                        clients.add(client);
                    }
                    Thread t = new Thread(() -> {
                        try (Socket c = client) {
                            serve(c.getInputStream(), c.getOutputStream());
                        } catch (IOException ignored) {
                        }
                        synchronized (clients) {
                            clients.remove(client);
                        }
                    }, "elm327-client");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "elm327-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        return s.getLocalPort();
    }

    /** The port listen bound, or -1. */
    public synchronized int getPort() {
        return server == null ? -1 : server.getLocalPort();
    }

    /** Stops listening and drops open connections. */
    @Override
    public synchronized void close() throws IOException {
        if (server != null) {
            server.close();
        }
        synchronized (clients) {
            for (Socket c : clients) {
                c.close();
            }
            clients.clear();
        }
    }

    /** The reply to one command, without the prompt. */
    public String respond(String command) {
        String c = command.replace(" ", "").toUpperCase(Locale.ROOT);
        synchronized (state) {
            if (c.startsWith("AT")) {
                return at(c.substring(2));
            }
            if (c.length() < 2 || c.length() % 2 != 0 || !c.matches("[0-9A-F]+")) {
                return "?";
            }
            int[] req = new int[c.length() / 2];
            for (int i = 0; i < req.length; i++) {
                req[i] = Integer.parseInt(c.substring(2 * i, 2 * i + 2), 16);
            }
            String reply = obd(req);
            return reply == null ? "NO DATA" : reply;
        }
    }

    private String at(String c) {
        // ATZ only returns the banner here. On a real ELM327 it also resets every AT setting, such
        // as echo and headers, which this adapter does not keep.
        if (c.equals("Z") || c.equals("I")) {
            return "ELM327 v1.5";
        }
        if (c.equals("DPN")) {
            return "A" + Integer.toHexString(state.protocol).toUpperCase(Locale.ROOT);
        }
        if (c.equals("DP")) {
            return "AUTO, " + PROTOCOLS[state.protocol];
        }
        if (c.equals("RV")) {
            // Returns the fixed text held in the VehicleState, where a real ELM327 measures the
            // voltage on its supply pin.
            return state.voltage;
        }
        // Any other AT command is accepted with OK, while a real ELM327 answers a command it does
        // not know with ?.
        return "OK";
    }

    private String obd(int[] req) {
        switch (req[0]) {
            case 0x01:
                // Only one PID per request is answered. On a CAN protocol, a real ELM327 passes up
                // to six PIDs in one mode 01 request, and the ECU answers them together.
                return req.length == 2 ? currentData(req[1]) : null;
            case 0x03:
                return codes(0x43, state.stored);
            case 0x07:
                return codes(0x47, state.pending);
            case 0x0A:
                return codes(0x4A, state.permanent);
            case 0x04:
                state.clearCodes();
                return "44";
            case 0x05:
                return state.isCan() ? null : oxygen(req);
            case 0x06:
                return state.isCan() && req.length == 2 ? monitor(req[1]) : null;
            case 0x09:
                return req.length == 2 && req[1] == 0x02 ? vin() : null;
            default:
                return null;
        }
    }

    private String currentData(int pid) {
        int[] bytes;
        if (pid % 0x20 == 0 && pid <= 0x60) {
            if (pid > 0 && !anySupportedAbove(pid)) {
                return null;
            }
            long bits = 0;
            for (int i = 1; i <= 0x20; i++) {
                if (supported(pid + i) || (i == 0x20 && anySupportedAbove(pid + 0x20))) {
                    bits |= 1L << (0x20 - i);
                }
            }
            bytes = new int[]{(int) (bits >> 24) & 0xFF, (int) (bits >> 16) & 0xFF, (int) (bits >> 8) & 0xFF, (int) bits & 0xFF};
        } else if (pid == 0x01) {
            bytes = state.readiness;
        } else if (pid == 0x41) {
            bytes = state.readinessThisCycle;
        } else {
            bytes = state.pids.get(pid);
        }
        return bytes == null ? null : hex(0x41, pid) + " " + hex(bytes);
    }

    private boolean supported(int pid) {
        return state.pids.containsKey(pid) || (pid == 0x01 && state.readiness != null)
                || (pid == 0x41 && state.readinessThisCycle != null);
    }

    private boolean anySupportedAbove(int pid) {
        for (int p = pid + 1; p <= 0x80; p++) {
            if (supported(p)) {
                return true;
            }
        }
        return false;
    }

    /** CAN: "43 NN d1 d2 ..." (framed by canFrames); others: frames "43 d1 d2 d3 d4 d5 d6" of three codes, padded with 00 00. */
    private String codes(int header, List<String> list) {
        if (list.isEmpty()) {
            return null;
        }
        List<Integer> bytes = new ArrayList<>();
        for (String code : list) {
            int letter = "PCBU".indexOf(Character.toUpperCase(code.charAt(0)));
            int rest = Integer.parseInt(code.substring(1), 16);
            bytes.add(letter << 6 | (rest >> 8) & 0x3F);
            bytes.add(rest & 0xFF);
        }
        if (state.isCan()) {
            int[] reply = new int[2 + bytes.size()];
            reply[0] = header;
            reply[1] = list.size();
            for (int i = 0; i < bytes.size(); i++) {
                reply[2 + i] = bytes.get(i);
            }
            return canFrames(reply);
        }
        StringBuilder sb = new StringBuilder();
        while (bytes.size() % 6 != 0) {
            bytes.add(0);
        }
        for (int i = 0; i < bytes.size(); i++) {
            if (i % 6 == 0) {
                sb.append(i == 0 ? "" : " ").append(hex(header));
            }
            sb.append(' ').append(hex(bytes.get(i)));
        }
        return sb.toString();
    }

    /**
     * CAN: framed by canFrames, as "014", then "0: 49 02 01" with 3 characters and "1:", "2:" with 7 each;
     * others: five frames "49 02 0N" of 4 bytes, the first padded with 00.
     */
    private String vin() {
        if (state.vin == null) {
            return null;
        }
        byte[] chars = state.vin.getBytes(StandardCharsets.US_ASCII);
        if (state.isCan()) {
            int[] bytes = new int[3 + chars.length];
            bytes[0] = 0x49;
            bytes[1] = 0x02;
            bytes[2] = 0x01;
            for (int i = 0; i < chars.length; i++) {
                bytes[3 + i] = chars[i];
            }
            return canFrames(bytes);
        }
        StringBuilder sb = new StringBuilder();
        int[] data = new int[(chars.length + 3) / 4 * 4];
        for (int i = 0; i < chars.length; i++) {
            data[data.length - chars.length + i] = chars[i];
        }
        for (int f = 0; f < data.length / 4; f++) {
            sb.append(f == 0 ? "" : "\n").append(hex(0x49, 0x02, f + 1, data[4 * f], data[4 * f + 1], data[4 * f + 2], data[4 * f + 3]));
        }
        return sb.toString();
    }

    /** CAN: up to 7 bytes on one line; more take the byte count, then "0:" with 6 bytes and "1:", "2:"... with 7 each. */
    private static String canFrames(int[] bytes) {
        if (bytes.length <= 7) {
            return hex(bytes);
        }
        StringBuilder sb = new StringBuilder(String.format("%03X", bytes.length));
        for (int i = 0, frame = 0; i < bytes.length; frame++) {
            sb.append('\n').append(Integer.toHexString(frame % 16).toUpperCase(Locale.ROOT)).append(':');
            for (int end = Math.min(bytes.length, i + (frame == 0 ? 6 : 7)); i < end; i++) {
                sb.append(' ').append(hex(bytes[i]));
            }
        }
        return sb.toString();
    }

    /** 05 00 -> "45 00 A B C D" (TIDs present); 05 TT SS -> "45 TT SS VV [MN MX]". */
    private String oxygen(int[] req) {
        if (req.length == 2 && req[1] == 0) {
            long bits = 0;
            for (int key : state.oxygenTests.keySet()) {
                int tid = key >> 8;
                if (tid >= 1 && tid <= 0x20) {
                    bits |= 1L << (0x20 - tid);
                }
            }
            return bits == 0 ? null : "45 00 " + hex((int) (bits >> 24) & 0xFF, (int) (bits >> 16) & 0xFF,
                    (int) (bits >> 8) & 0xFF, (int) bits & 0xFF);
        }
        int[] v = req.length == 3 ? state.oxygenTests.get(req[1] << 8 | req[2]) : null;
        return v == null ? null : hex(0x45, req[1], req[2]) + " " + hex(v);
    }

    /** 06 MM -> "46" then per record "MM TT UU VH VL NH NL XH XL". */
    private String monitor(int mid) {
        List<int[]> records = state.monitorTests.get(mid);
        if (records == null || records.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder("46");
        for (int[] r : records) {
            sb.append(' ').append(hex(mid, r[0], r[1], r[2] >> 8 & 0xFF, r[2] & 0xFF,
                    r[3] >> 8 & 0xFF, r[3] & 0xFF, r[4] >> 8 & 0xFF, r[4] & 0xFF));
        }
        return sb.toString();
    }

    private static String hex(int... bytes) {
        StringBuilder sb = new StringBuilder();
        for (int b : bytes) {
            sb.append(sb.length() == 0 ? "" : " ").append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /** A small running car: 2 stored codes, 1 pending, CAN 11/500. */
    public static VehicleState defaultState() {
        return new VehicleState()
                .storedCodes("P0301", "P0420")
                .pendingCodes("P0171")
                .readiness(0x82, 0x07, 0xE5, 0x00)
                .readinessThisCycle(0x00, 0x07, 0xE5, 0x21)
                .protocol(6)
                .voltage("12.6V")
                .pid(0x04, 0x50)
                .pid(0x05, 0x7B)
                .pid(0x0C, 0x0C, 0x80)
                .speed(0)
                .pid(0x0F, 0x3C)
                .pid(0x10, 0x01, 0xF4)
                .pid(0x11, 0x26)
                .pid(0x13, 0x03)
                .monitorTest(0x01, 0x01, 0x0A, 0x0E66, 0x0000, 0xFFFF)
                .monitorTest(0x01, 0x05, 0x10, 0x0064, 0x0000, 0x012C)
                .monitorTest(0x02, 0x01, 0x0A, 0x0E66, 0x0000, 0xFFFF);
    }

    /** java obd.Elm327Adapter [port]: serves defaultState() on 127.0.0.1 (default port 35000). */
    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 35000;
        Elm327Adapter adapter = new Elm327Adapter(defaultState());
        System.out.println("ELM327 stand-in listening on 127.0.0.1:" + adapter.listen(port));
        Thread.currentThread().join();
    }
}
