package com.evsalor.reliant.customer.type;

/**
 * Image size of a stream snapshot; it is only handed between the caller and the native layer.
 */
public class ICatchImageSize {
}
