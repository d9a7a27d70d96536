/*
 * Stand-in for the Azure Service Bus SDK class of the same name (see README, "Stand-ins"): only
 * the members that the service calls.
 */
package com.azure.messaging.servicebus;

public final class ServiceBusReceivedMessageContext {

    private final ServiceBusReceivedMessage message;

    ServiceBusReceivedMessageContext(ServiceBusReceivedMessage message) {
        this.message = message;
    }

    public ServiceBusReceivedMessage getMessage() {
        return message;
    }
}
