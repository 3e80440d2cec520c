package com.lannotix.panorama.utils;

/**
 * Type of CompositeActivity's photo enhancement field, which nothing sets or uses.
 */
public class PhotoEnhance {
}
