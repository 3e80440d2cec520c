package com.evsalor.pancam.customer;

/**
 * Live preview of a prepared session.
 */
public interface ICatchIPancamPreview {
}
