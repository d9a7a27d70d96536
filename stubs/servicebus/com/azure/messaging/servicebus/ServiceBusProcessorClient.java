/*
 * Stand-in for the Azure Service Bus SDK class of the same name (see README, "Stand-ins"): only
 * the members that the service calls. Once started, a thread polls the queue folder, claims each
 * message file by renaming it, hands it to processMessage and deletes it; a failure goes to
 * processError.
 */
package com.azure.messaging.servicebus;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class ServiceBusProcessorClient {

    private static final long POLL_MILLIS = 200;

    private final Path folder;
    private final String queueName;
    private final Consumer<ServiceBusReceivedMessageContext> processMessage;
    private final Consumer<ServiceBusErrorContext> processError;
    private volatile boolean running;

    ServiceBusProcessorClient(Path folder, String queueName, Consumer<ServiceBusReceivedMessageContext> processMessage,
                              Consumer<ServiceBusErrorContext> processError) {
        this.folder = folder;
        this.queueName = queueName;
        this.processMessage = processMessage;
        this.processError = processError;
    }

    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        Thread thread = new Thread(this::poll, "bus-" + queueName);
        thread.setDaemon(true);
        thread.start();
    }

    private void poll() {
        while (running) {
            for (Path file : pending()) {
                Path claimed = folder.resolve(file.getFileName() + ".claimed");
                try {
                    Files.move(file, claimed);
                } catch (Exception e) {
                    continue; // taken by another processor
                }
                try {
                    ServiceBusReceivedMessage message = new ServiceBusReceivedMessage(new ObjectMapper().readTree(claimed.toFile()));
                    processMessage.accept(new ServiceBusReceivedMessageContext(message));
                } catch (Exception e) {
                    processError.accept(new ServiceBusErrorContext(e, queueName));
                } finally {
                    try {
                        Files.deleteIfExists(claimed);
                    } catch (Exception ignored) {
                        // the next poll skips files that are not *.json
                    }
                }
            }
            try {
                Thread.sleep(POLL_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private List<Path> pending() {
        List<Path> files = new ArrayList<>();
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(folder, "[!.]*.json")) {
            stream.forEach(files::add);
        } catch (NoSuchFileException e) {
            // the queue folder does not exist yet
        } catch (Exception e) {
            processError.accept(new ServiceBusErrorContext(e, queueName));
        }
        files.sort(null);
        return files;
    }
}
