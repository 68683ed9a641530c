// Stand-in for a car seen through an OBD-II port: the state the Elm327Adapter stand-in answers from.
package obd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Trouble codes, monitor bytes, PID values and oxygen-sensor test results of one vehicle. Setters
 * return this so a state can be built in one expression; every method is synchronized, so a test can
 * change the speed while an adapter serves it.
 */
public class VehicleState {
    final List<String> stored = new ArrayList<>();
    final List<String> pending = new ArrayList<>();
    final List<String> permanent = new ArrayList<>();
    int[] readiness;
    int[] readinessThisCycle;
    int protocol = 6;
    String voltage = "12.6V";
    /** 09 02: the 17-character VIN, or null for a car that answers NO DATA. */
    String vin;
    final Map<Integer, int[]> pids = new TreeMap<>();
    /** Mode 06 (CAN): MID -> records {TID, unit id, value, min, max}. */
    final Map<Integer, List<int[]>> monitorTests = new TreeMap<>();
    /** Mode 05 (non-CAN): (TID << 8 | sensor) -> {value} or {value, min, max}. */
    final Map<Integer, int[]> oxygenTests = new TreeMap<>();

    /** Mode 03 codes, e.g. "P0301", "C0035", "U0100". */
    public synchronized VehicleState storedCodes(String... codes) {
        return set(stored, codes);
    }

    /** Mode 07 codes. */
    public synchronized VehicleState pendingCodes(String... codes) {
        return set(pending, codes);
    }

    /** Mode 0A codes; mode 04 leaves them. */
    public synchronized VehicleState permanentCodes(String... codes) {
        return set(permanent, codes);
    }

    /** The 4 bytes A B C D of 01 01. */
    public synchronized VehicleState readiness(int a, int b, int c, int d) {
        readiness = new int[]{a, b, c, d};
        return this;
    }

    /** The 4 bytes A B C D of 01 41. */
    public synchronized VehicleState readinessThisCycle(int a, int b, int c, int d) {
        readinessThisCycle = new int[]{a, b, c, d};
        return this;
    }

    /** ELM327 protocol number 1-C (6-C are CAN), as ATDPN reports it. */
    public synchronized VehicleState protocol(int number) {
        protocol = number;
        return this;
    }

    /** ATRV reply, e.g. "12.6V". */
    public synchronized VehicleState voltage(String text) {
        voltage = text;
        return this;
    }

    /** The VIN that 09 02 answers with, e.g. "WAUZZZ8V5FA123456"; null for none. */
    public synchronized VehicleState vin(String text) {
        vin = text;
        return this;
    }

    /** Data bytes of mode 01 PID pid (e.g. 0x0C, 0x1A, 0xF8); 0x13 / 0x1D are the O2 sensor bitmaps. */
    public synchronized VehicleState pid(int pid, int... bytes) {
        pids.put(pid, bytes.clone());
        return this;
    }

    /** Vehicle speed (PID 0D) in km/h, 0-255. */
    public synchronized VehicleState speed(int kmh) {
        return pid(0x0D, Math.max(0, Math.min(255, kmh)));
    }

    /** One mode 06 record of monitor id mid; value, min and max are 16-bit. */
    public synchronized VehicleState monitorTest(int mid, int tid, int unit, int value, int min, int max) {
        monitorTests.computeIfAbsent(mid, k -> new ArrayList<>()).add(new int[]{tid, unit, value, min, max});
        return this;
    }

    /** One mode 05 result: 05 TT SS -> 45 TT SS VV [MN MX]; values are single bytes. */
    public synchronized VehicleState oxygenTest(int tid, int sensor, int... valueMinMax) {
        oxygenTests.put(tid << 8 | sensor, valueMinMax.clone());
        return this;
    }

    private VehicleState set(List<String> list, String[] codes) {
        list.clear();
        list.addAll(Arrays.asList(codes));
        return this;
    }

    boolean isCan() {
        return protocol >= 6;
    }

    /**
     * Unlike a real vehicle answering mode 04, which also clears freeze-frame data and
     * oxygen-sensor and on-board test results and resets readiness monitors to incomplete, this
     * stub empties only the stored and pending lists, so readiness, readinessThisCycle,
     * monitorTests and oxygenTests keep whatever was set; permanent codes stay, as on a real car.
     */
    synchronized void clearCodes() {
        stored.clear();
        pending.clear();
    }
}
