/*
 * Stand-in for the Azure Service Bus SDK class of the same name (see README, "Stand-ins"): only
 * the members that the service calls. A queue is a folder under the connection string's folder.
 */
package com.microsoft.azure.servicebus.management;

import com.microsoft.azure.servicebus.primitives.ConnectionStringBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ManagementClient {

    private final Path root;

    public ManagementClient(ConnectionStringBuilder connectionStringBuilder) {
        this.root = Paths.get(connectionStringBuilder.toString());
    }

    public boolean queueExists(String path) {
        return Files.isDirectory(root.resolve(path));
    }

    public void createQueue(String queuePath) throws IOException {
        Files.createDirectories(root.resolve(queuePath));
    }

    public void close() throws IOException {
        // a folder holds no connection
    }
}
