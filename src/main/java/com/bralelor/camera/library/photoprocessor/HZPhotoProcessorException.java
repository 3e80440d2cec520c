/*
 * Checked exception with a message, thrown by bindDevice when rebinding to another device.
 */
package com.bralelor.camera.library.photoprocessor;

public class HZPhotoProcessorException extends Exception {
	public HZPhotoProcessorException(String err) {
		super(err);
	}
}
