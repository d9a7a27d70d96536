/*
 * Stand-in for the Azure SDK class of the same name (see README, "Stand-ins"): only the members
 * that the service calls. The bytes of a message body.
 */
package com.azure.core.util;

import java.nio.charset.StandardCharsets;

public final class BinaryData {

    private final byte[] bytes;

    private BinaryData(byte[] bytes) {
        this.bytes = bytes;
    }

    public static BinaryData fromBytes(byte[] bytes) {
        return new BinaryData(bytes.clone());
    }

    public byte[] toBytes() {
        return bytes.clone();
    }

    @Override
    public String toString() {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
