package com.telteria.wilddogauth;

/**
 * Marker interface with no members; TelteriaAuth implements it.
 */
public interface BaseTelteriaAuth {}
