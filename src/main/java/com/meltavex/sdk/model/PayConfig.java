package com.meltavex.sdk.model;

import java.io.Serializable;

/**
 * The pay settings that PayManager keeps for a payment; nothing reads it yet.
 */
public class PayConfig implements Serializable {
}
