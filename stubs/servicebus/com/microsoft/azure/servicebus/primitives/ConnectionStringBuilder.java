/*
 * Stand-in for the Azure Service Bus SDK class of the same name (see README, "Stand-ins"): only
 * the members that the service calls. The connection string is the folder of the queues.
 */
package com.microsoft.azure.servicebus.primitives;

public class ConnectionStringBuilder {

    private final String connectionString;

    public ConnectionStringBuilder(String connectionString) {
        this.connectionString = connectionString;
    }

    @Override
    public String toString() {
        return connectionString;
    }
}
