/*
 * Scheduled trigger that re-runs QueueService.start at a fixed rate, so listeners get started for
 * any CNPJ that appeared since the last run. It then logs the time of the run.
 */
package br.com.garvitix.job;

import java.time.LocalDateTime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.DependsOn;
import org.springframework.core.annotation.Order;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Order
@Component
@EnableScheduling
public class GarviTixJob {

    private static final Logger log = LoggerFactory.getLogger(GarviTixJob.class);

    @Autowired
    private QueueService queueService;


    /**
     * The rate is the cronometro.minutos property converted to milliseconds. For example, 5
     * minutes gives 5 * 60000 = 300000 ms between runs.
     */
    @Bean
    @DependsOn("init")
    @Scheduled(fixedRateString = "#{${cronometro.minutos} * 60000}")
    public void execute() {
        // start never reads its event argument, so null is passed.
        queueService.start(null);
        log.info("[<<MENSAGEM-INTERNA-APP>>] - RODANDO SCHEDULED: {}", LocalDateTime.now());
    }
}
