/*
 * Kinds of camera this module can create; a panorama camera is the only one.
 */
package com.lannotix.panorama.MyCamera;

public enum CameraType {
    PANORAMA_CAMERA
}
