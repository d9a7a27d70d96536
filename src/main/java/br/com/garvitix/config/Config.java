/*
 * Holds process-wide values: a version string, an instance id and a start time that are fixed once
 * when the class loads, plus two server fields that callers can assign.
 */
package br.com.garvitix.config;

import java.time.LocalDateTime;
import java.util.UUID;

public class Config
{
    public static final String API_VERSION = "1.0.9";
    /**
     * A new random UUID is generated on each JVM start, so every running instance gets its own id.
     */
    public static final String INSTANCE_ID = UUID.randomUUID().toString();
    public static final LocalDateTime START_TIME = LocalDateTime.now();
    /**
     * Both fields stay null until something assigns them. TenantProvider reads SERVER_FILE when it
     * builds a tenant pool.
     */
    public static String SERVER_PORT = null;
    public static String SERVER_FILE = null;
}
