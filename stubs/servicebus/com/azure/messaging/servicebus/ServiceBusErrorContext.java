/*
 * Stand-in for the Azure Service Bus SDK class of the same name (see README, "Stand-ins"): only
 * the members that the service calls. A failure while a processor handled a message.
 */
package com.azure.messaging.servicebus;

public final class ServiceBusErrorContext {

    private final Throwable exception;
    private final String entityPath;

    ServiceBusErrorContext(Throwable exception, String entityPath) {
        this.exception = exception;
        this.entityPath = entityPath;
    }

    public Throwable getException() {
        return exception;
    }

    public String getEntityPath() {
        return entityPath;
    }
}
