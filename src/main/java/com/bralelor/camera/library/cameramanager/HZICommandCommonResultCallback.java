/*
 * Joins the success and failure notifications into the single callback type that commands accept.
 */
package com.bralelor.camera.library.cameramanager;

public interface HZICommandCommonResultCallback extends HZICameraCommandResultCallback.ISuccessCallback,
                                                       HZICameraCommandResultCallback.IFailureCallback {
}
