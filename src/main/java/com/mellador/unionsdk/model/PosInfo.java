/*
 * Two strings Gson fills from one list element; a key missing from the element leaves its field
 * null.
 */
package com.mellador.unionsdk.model;

/**
 * One ad position of a network in the local UnionConfig.json (an element of the per-type lists
 * of Config.Platform). Not to be confused with Game.PosInfo, a position of the remote game config.
 */
public class PosInfo {
    public String posId;
    public String posName;
}
