/*
 * Spring configuration for Feign clients. It supplies a retry policy bean and also implements an
 * error decoder that rewraps failed responses. The decoder first lets Feign's default decoder
 * build an exception, then either returns it unchanged or replaces it with a RuntimeException
 * whose text names the module-active check for a CNPJ.
 */
package br.com.garvitix.config;

import com.fasterxml.jackson.databind.ObjectMapper;

import feign.Response;
import feign.Retryer;
import feign.codec.ErrorDecoder;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class FeignConfig implements ErrorDecoder
{
    private static final Logger log = LoggerFactory.getLogger(FeignConfig.class);

    private final ErrorDecoder defaultDecoder = new ErrorDecoder.Default();
    private final ObjectMapper mapper = new ObjectMapper();

    @Bean
    public Retryer retryer()
    {
        // Retries start at a 100 ms interval, grow no longer than 2000 ms between tries, and stop
        // after 3 attempts in total.
        return new Retryer.Default(100, TimeUnit.SECONDS.toMillis(2), 3);
    }

    @Override
    public Exception decode(String s, Response response)
    {
        Exception exceptionDecoded = defaultDecoder.decode(s, response);
        // Only status 200 passes the default exception through unchanged. For example, a 404
        // becomes a plain RuntimeException that keeps only the default exception's message, not
        // its type or cause.
        if (List.of(200).contains(response.status())) {
            return exceptionDecoded;
        }

        return new RuntimeException("Erro ao realizar consulta na chamada para saber se o modulo está ativo para o CNPJ. Erro: "+ exceptionDecoded.getMessage());
    }
}
