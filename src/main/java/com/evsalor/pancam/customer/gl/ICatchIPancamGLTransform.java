package com.evsalor.pancam.customer.gl;

/**
 * View transform (rotation, zoom) of a GL panorama renderer.
 */
public interface ICatchIPancamGLTransform {
}
