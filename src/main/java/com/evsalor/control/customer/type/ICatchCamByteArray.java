package com.evsalor.control.customer.type;

/**
 * Value of a camera property whose type is a byte array; it is only handed between the caller and
 * the camera.
 */
public class ICatchCamByteArray {
}
