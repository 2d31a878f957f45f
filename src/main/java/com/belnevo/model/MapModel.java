/*
 * Holds two package-private int fields, allMsgCount and noReadNum, both starting at 0.
 */
package com.belnevo.model;

public class MapModel {
    int allMsgCount;
    int noReadNum;
}
