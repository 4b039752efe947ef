package com.mellador.unionsdk.model;

/**
 * An ad plan. Only held as a type by AdManager; no member is read yet.
 */
public class Plan {
}
