/*
 * Plain stand-in for the ad SDK's error (see GDTADManager).
 */
package com.qq.e.comm.util;

public class AdError {
}
