/*
 * Parses battery level, storage figures and charging state from a system info JSON response and
 * converts storage to gigabyte values. fromResponse returns null when there is no response or no
 * JSON. Missing numeric keys become 0. An unrecognised charging code becomes kCalculating. The
 * reported total is rounded up to a power-of-two size starting at 8.
 */
package com.bralelor.camera.library.cameramanager;

import com.bralelor.camera.library.protocol.JsonResponse;

import org.json.JSONObject;

/**
 * SystemInfoModel model, including battery level, memory status, etc
 */
public class HZSystemInfoModel {

    public static enum ChargingState {
        kReady(1),
        kCharging(2),
        kChargingCompleted(3),
        kCalculating(4);

        /**
         * Any value other than 1, 2 or 3, including 4 and the missing-key default, maps to
         * kCalculating.
         */
        public static ChargingState fromValue(int value) {
            if (value == kReady.getValue()) return kReady;
            if (value == kCharging.getValue()) return kCharging;
            if (value == kChargingCompleted.getValue()) return kChargingCompleted;

            return kCalculating;
        }

        private final int mValue;
        ChargingState(int value) { mValue = value; }
        public int getValue() { return mValue; }
    }

    /**
     * The initial value of 1 applies only to direct construction; fromResponse stores 0 when
     * "StateOfCharge" is missing.
     */
    public int mBatteryPercent = 1;

    private int mMemoryFreeSpace = 0;
    private int mMemoryFullSpace = 0;
    public int mMemoryFreeSpacePercent = 0;

    public ChargingState mChargingState;

    public static HZSystemInfoModel fromResponse(JsonResponse response) {
        if (null == response) {
            return null;
        }

        JSONObject json = response.json;
        if (null == json) {
            return null;
        }

        HZSystemInfoModel model = new HZSystemInfoModel();
        model.mBatteryPercent = json.optInt("StateOfCharge", 0);
        model.mMemoryFullSpace = json.optInt("memoryfullspace", 0);
        model.mMemoryFreeSpace = json.optInt("memoryfreespace", 0);
        model.mMemoryFreeSpacePercent = json.optInt("StateOfmemory", 0);

        // Charging state: 1.Ready; 2.Charging; 3.Charging completed; 4.Unknown(Extra)
        model.mChargingState = ChargingState.fromValue(json.optInt("ChargingStatus", ChargingState.kCalculating.getValue()));

        return model;
    }

    /**
     * Free memory space in G
     * @return - Memory size in G
     */
    public float getFreeMemorySpaceWithUnitG() {
        // Float division keeps the fraction; for example, 3584 becomes 3.5.
        return (float)mMemoryFreeSpace / 1024;
    }

    /**
     * Total memory space in G
     * @return - Total memory space
     */
    public int getTotalMemorySpaceWithUnitG() {
        // Integer division truncates, so 15871 gives 15, and the loop then doubles 8 to 16 and
        // stops because 15 is not greater than 16.
        int res = mMemoryFullSpace / 1024;

        int space = 8;     // Beginning with 8G

        // Total memory space: 8G/16G...
        while (res > space) {
            // Doubling continues while the truncated size exceeds the current step: 16 stays 16,
            // 17 becomes 32, and 0 or a negative value returns 8.
            space *= 2;
        }

        return space;
    }
}
