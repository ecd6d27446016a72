package com.norberex.ly.mvp.model;

/**
 * Result of creating a reading-coin order; the app reads no field of it.
 */
public class OrderAddModel {
}
