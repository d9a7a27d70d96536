/*
 * Stand-in for the Azure Service Bus SDK class of the same name (see README, "Stand-ins"): only
 * the members that the service calls. The connection string is the folder that holds one folder
 * per queue.
 */
package com.azure.messaging.servicebus;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Consumer;

public final class ServiceBusClientBuilder {

    private String connectionString;

    public ServiceBusClientBuilder connectionString(String connectionString) {
        this.connectionString = connectionString;
        return this;
    }

    public ServiceBusProcessorClientBuilder processor() {
        return new ServiceBusProcessorClientBuilder();
    }

    public ServiceBusSenderClientBuilder sender() {
        return new ServiceBusSenderClientBuilder();
    }

    private Path queueFolder(String queueName) {
        return Paths.get(connectionString, queueName);
    }

    public final class ServiceBusProcessorClientBuilder {

        private String queueName;
        private Consumer<ServiceBusReceivedMessageContext> processMessage;
        private Consumer<ServiceBusErrorContext> processError;

        public ServiceBusProcessorClientBuilder queueName(String queueName) {
            this.queueName = queueName;
            return this;
        }

        public ServiceBusProcessorClientBuilder processMessage(Consumer<ServiceBusReceivedMessageContext> processMessage) {
            this.processMessage = processMessage;
            return this;
        }

        public ServiceBusProcessorClientBuilder processError(Consumer<ServiceBusErrorContext> processError) {
            this.processError = processError;
            return this;
        }

        /**
         * Unlike the Azure SDK, which rejects a null processMessage or processError when building,
         * this stub builds the client anyway.
         */
        public ServiceBusProcessorClient buildProcessorClient() {
            return new ServiceBusProcessorClient(queueFolder(queueName), queueName, processMessage, processError);
        }
    }

    public final class ServiceBusSenderClientBuilder {

        private String queueName;

        public ServiceBusSenderClientBuilder queueName(String queueName) {
            this.queueName = queueName;
            return this;
        }

        public ServiceBusSenderClient buildClient() {
            return new ServiceBusSenderClient(queueFolder(queueName));
        }
    }
}
