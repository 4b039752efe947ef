package com.mellador.unionsdk.model;

/**
 * One loaded ad held in a cache: the network's own ad object with the price it was loaded at.
 * Built at run time only, never parsed from JSON.
 */
public class AdModel {
    // The network's ad object; callers cast it back to the network's type.
    public Object thirdPartAd;
    // Price of this ad (bid or ECPM); caches order by it, highest first.
    public int price;
    // Strategy of the tier that loaded it: 0 waterfall, 1 price floor, 2 bidding.
    public int basePrice;
}
