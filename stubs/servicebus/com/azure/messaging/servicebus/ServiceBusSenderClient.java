/*
 * Stand-in for the Azure Service Bus SDK class of the same name (see README, "Stand-ins"): only
 * the members that the service calls. Sending writes the message whole into the queue folder:
 * first under a temporary name, then renamed to <messageId>.json.
 */
package com.azure.messaging.servicebus;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.UncheckedIOException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

public final class ServiceBusSenderClient {

    private final Path folder;

    ServiceBusSenderClient(Path folder) {
        this.folder = folder;
    }

    public void sendMessage(ServiceBusMessage message) {
        String messageId = UUID.randomUUID().toString();
        ObjectNode file = new ObjectMapper().createObjectNode()
                .put("messageId", messageId)
                .put("sessionId", message.getSessionId())
                .put("correlationId", message.getCorrelationId())
                .put("contentType", message.getContentType())
                .put("body", message.getBody().toString());
        try {
            Files.createDirectories(folder);
            Path temporary = folder.resolve("." + messageId + ".tmp");
            Files.write(temporary, new ObjectMapper().writeValueAsBytes(file));
            Files.move(temporary, folder.resolve(messageId + ".json"), StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void close() {
        // a folder holds no connection
    }
}
