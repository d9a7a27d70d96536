/*
 * Stand-in for the Azure Service Bus SDK class of the same name (see README, "Stand-ins"): only
 * the members that the service calls. A message to send.
 */
package com.azure.messaging.servicebus;

import com.azure.core.util.BinaryData;

import java.time.Duration;

public class ServiceBusMessage {

    private final BinaryData body;
    private String contentType;
    private String correlationId;
    private String sessionId;
    private Duration timeToLive;

    public ServiceBusMessage(BinaryData body) {
        this.body = body;
    }

    public BinaryData getBody() {
        return body;
    }

    public String getContentType() {
        return contentType;
    }

    public ServiceBusMessage setContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public ServiceBusMessage setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
        return this;
    }

    public String getSessionId() {
        return sessionId;
    }

    public ServiceBusMessage setSessionId(String sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public Duration getTimeToLive() {
        return timeToLive;
    }

    public ServiceBusMessage setTimeToLive(Duration timeToLive) {
        this.timeToLive = timeToLive;
        return this;
    }
}
