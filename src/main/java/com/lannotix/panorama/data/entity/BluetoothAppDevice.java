/*
 * Value holding a scanned device's name, address and bonded flag, which are read back through
 * getters.
 */
package com.lannotix.panorama.data.entity;

/**
 * A Bluetooth device found by a scan; bluetoothConnect tells whether it is bonded.
 */
public class BluetoothAppDevice {
    private String bluetoothName;
    private String bluetoothAddr;
    private boolean bluetoothConnect;

    /**
     * All three values are fixed here and no method changes them afterwards, so a new scan result
     * needs a new object.
     */
    public BluetoothAppDevice(String bluetoothName, String bluetoothAddr, boolean bluetoothConnect) {
        this.bluetoothName = bluetoothName;
        this.bluetoothAddr = bluetoothAddr;
        this.bluetoothConnect = bluetoothConnect;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public String getBluetoothAddr() {
        return bluetoothAddr;
    }

    public boolean getBluetoothConnect() {
        return bluetoothConnect;
    }
}
