package com.telteria.client;

/**
 * Marker type with no methods; implementers are only tagged by it.
 */
public interface BaseTelteriaAuth {
    // No methods--marker interface
}
