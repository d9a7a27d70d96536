package br.com.garvitix.handler.exception;

import com.azure.messaging.servicebus.ServiceBusErrorContext;

import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs a failure of a queue processor; the processor goes on with the next message.
 */
public class QueueException {

    private static final Logger log = LoggerFactory.getLogger(QueueException.class);

    public static void execute(ServiceBusErrorContext context, CountDownLatch countdownLatch) {
        log.error("[<<MENSAGEM-INTERNA-APP>>] - Erro na fila {}: {}", context.getEntityPath(),
                context.getException().getMessage(), context.getException());
        countdownLatch.countDown();
    }
}
