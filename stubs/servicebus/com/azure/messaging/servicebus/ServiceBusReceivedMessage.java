/*
 * Stand-in for the Azure Service Bus SDK class of the same name (see README, "Stand-ins"): only
 * the members that the service calls. A message read from a queue folder: one JSON file with
 * messageId, replyToSessionId, sessionId, correlationId, contentType and body.
 */
package com.azure.messaging.servicebus;

import com.azure.core.util.BinaryData;
import com.fasterxml.jackson.databind.JsonNode;

import java.nio.charset.StandardCharsets;

public final class ServiceBusReceivedMessage {

    private final JsonNode file;

    ServiceBusReceivedMessage(JsonNode file) {
        this.file = file;
    }

    private String text(String field) {
        JsonNode value = file.get(field);
        return value == null || value.isNull() ? null : value.asText();
    }

    public String getMessageId() {
        return text("messageId");
    }

    public String getReplyToSessionId() {
        return text("replyToSessionId");
    }

    public String getSessionId() {
        return text("sessionId");
    }

    public String getCorrelationId() {
        return text("correlationId");
    }

    public String getContentType() {
        return text("contentType");
    }

    /**
     * The body as it was sent: a JSON string is taken as its text, any other JSON value as written.
     */
    public BinaryData getBody() {
        JsonNode body = file.get("body");
        String text = body == null || body.isNull() ? "" : body.isTextual() ? body.asText() : body.toString();
        return BinaryData.fromBytes(text.getBytes(StandardCharsets.UTF_8));
    }
}
