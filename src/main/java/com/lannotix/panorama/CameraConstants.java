/*
 * Shared constants; PICTURE_AMOUNT and TAKE_COUNT are mutable, and PICTURE_AMOUNT stays 0 until
 * something assigns it.
 */
package com.lannotix.panorama;

public class CameraConstants {
    public static final int MOTOR_STEP = 137;
    public static final int TURN_COUNT = 4;
    public static final int RETURN_BACK = 139;
    public static final int FORMAT_COUNT = 600;
    public static int PICTURE_AMOUNT;
    public static int TAKE_COUNT = 4;
}
