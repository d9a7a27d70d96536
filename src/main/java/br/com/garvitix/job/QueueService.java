/*
 * Bridges Azure Service Bus queues to the message-mapping service. start decides which CNPJs to
 * serve, creates their input queues if missing and attaches one processor per CNPJ. Each received
 * message is parsed into a BodyMessage and handed to MapeamentoMensagemService. The answer, or a
 * JSON error, is sent to the single output queue, correlated with the request. start runs on
 * context refresh and again from GarviTixJob, and listaCnpjProcessando carries state between those
 * calls so each CNPJ's listener is started once.
 */
package br.com.garvitix.job;

import br.com.garvitix.config.Config;
import br.com.garvitix.domain.BodyMessage;
import br.com.garvitix.domain.dto.PermitirUsoGarviTixDTO;
import br.com.garvitix.domain.model.connection.AuthDatabase;
import br.com.garvitix.feign.PermiteUsoModuloFeign;
import br.com.garvitix.handler.exception.BusinessException;
import br.com.garvitix.handler.exception.HandlerException;
import br.com.garvitix.handler.exception.PermissionException;
import br.com.garvitix.handler.exception.QueueException;
import br.com.garvitix.repository.CnpjRepository;
import br.com.garvitix.service.MapeamentoMensagemService;
import br.com.garvitix.utils.Objects;
import br.com.garvitix.utils.Strings;
import br.com.garvitix.utils.Utils;
import br.com.garvitix.web.TenantContext;

import com.azure.core.util.BinaryData;
import com.azure.messaging.servicebus.ServiceBusClientBuilder;
import com.azure.messaging.servicebus.ServiceBusMessage;
import com.azure.messaging.servicebus.ServiceBusReceivedMessage;
import com.azure.messaging.servicebus.ServiceBusReceivedMessageContext;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.microsoft.azure.servicebus.management.ManagementClient;
import com.microsoft.azure.servicebus.primitives.ConnectionStringBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.http.HttpStatus;

@Configuration
public class QueueService {

    private static final Logger log = LoggerFactory.getLogger(QueueService.class);

    /**
     * Service Bus connection string, used alike by the management client, the processors and the
     * senders.
     */
    @Value(value = "${queue.connectionString}")
    private String connectionString;

    /**
     * Name of the one output queue that every reply goes to, whichever CNPJ the request came from.
     */
    @Value(value = "${queueOut}")
    private String queueOut;

    /**
     * Prefix of the input queue names; each input queue is this prefix followed by a CNPJ.
     */
    @Value(value = "${queueIn}")
    private String queueIn;

    @Autowired
    private MapeamentoMensagemService mapeamentoMensagemService;

    @Autowired
    private CnpjRepository cnpjRepository;

    @Autowired
    private PermiteUsoModuloFeign permiteUsoModuloFeign;

    /**
     * CNPJs whose processor is already running. Only start adds to it, under the method's lock,
     * and nothing in this class removes entries, so a started listener is not started again.
     */
    private List<String> listaCnpjProcessando = new ArrayList<>();

    /**
     * Synchronized so that a scheduled run and the context-refresh run cannot both start a
     * processor for the same CNPJ.
     */
    @EventListener
    public synchronized void start(ContextRefreshedEvent event) {

        List<String> listaCnpj = new ArrayList<>();
        List<String> listaCnpjAtivos = new ArrayList<>();

        // An empty CNPJ in the server file marks a hosted installation serving many CNPJs.
        // Otherwise the installation serves only its own CNPJ.
        AuthDatabase authDatabase = Utils.getInfoProperties(Config.SERVER_FILE);
        if(isBaseHospedada(authDatabase)){
            // Sets the tenant context before the repository queries below run.
            TenantContext.set("garvitix_hospedado");

            // Queues are created for active mobile CNPJs, but listeners are attached to hosted
            // CNPJs, so the two lists may differ.
            listaCnpjAtivos.addAll(this.getCnpjMobileAtivo());
            listaCnpj.addAll(this.getCnpjHospedado());
        }else {
            // When the permission service denies the CNPJ or returns nothing, this exception
            // propagates out of start.
            if(!this.getModuloPermitido(authDatabase)){
                throw new RuntimeException("Módulo GarviTix não habilitado para o CNPJ que está tentando subir o serviço. CNPJ = " + authDatabase.getCnpj());
            }
            listaCnpjAtivos.add(authDatabase.getCnpj());
            listaCnpj.add(authDatabase.getCnpj());
        }



        // Only the listener list is checked here; an empty active list just means no queues get
        // created.
        if(Objects.isAnyNull(listaCnpj) || listaCnpj.isEmpty()){
            throw new BusinessException("Lista de CNPJ nula ou vazia. Não será possivel subir serviço.",
                    HttpStatus.UNPROCESSABLE_ENTITY);
        }

        criarFilas(listaCnpjAtivos);

        //Adiciona o endereço de TODAS as filas que tem que "escutar"
        for(String cnpj : listaCnpj){

            // Skips a CNPJ that contains any already-started entry as a substring. For example,
            // "123" is skipped once "123" has been started.
            if(this.listaCnpjProcessando.stream().anyMatch(cnpj::contains)){
                continue;
            }else{
                String fila = queueIn + cnpj;
                // Each processor calls processarMensagemEntrada for every message it receives, and
                // routes receive errors to QueueException with a fresh latch.
                var sbProcessorClient = new ServiceBusClientBuilder()
                        .connectionString(connectionString)
                        .processor()
                        .queueName(fila)
                        .processMessage(this::processarMensagemEntrada)
                        .processError(context -> QueueException.execute(context, new CountDownLatch(1)))
                        .buildProcessorClient();

                sbProcessorClient.start();
                log.info("[<<MENSAGEM-INTERNA-APP>>] - Start Fila: {} ", fila);

                // Removing the prefix stores the bare CNPJ, which is what the check above compares
                // against. For prefix "in-" and CNPJ "123", the queue "in-123" is recorded as
                // "123".
                listaCnpjProcessando.add(fila.replace(queueIn, ""));
            }
        }
    }

    /**
     * Replies with the service's JSON on success. On failure it replies with an error body whose
     * status depends on the exception type.
     */
    protected void processarMensagemEntrada(ServiceBusReceivedMessageContext context) {

        ServiceBusReceivedMessage contextMessage = context.getMessage();

        log.info("[<<MENSAGEM-INTERNA-APP>>] - Processando leitura de mensagem recebida pela fila de entrada");

        // Wrapped so that a failure while reading details for the debug log falls back to a
        // shorter log line instead of stopping processing.
        try {
            log.debug("[<<MENSAGEM-INTERNA-APP>>] - Mensagem recebida na fila de entrada. MessageId: {}, ReplyToSessionId: {}, Body: {}",
                    contextMessage.getMessageId(),
                    contextMessage.getReplyToSessionId(),
                    contextMessage.getBody());
        } catch (Exception ex) {
            log.debug("[<<MENSAGEM-INTERNA-APP>>] - Mensagem recebida (sem detalhes de body). MessageId: {}, ReplyToSessionId: {}",
                    contextMessage.getMessageId(),
                    contextMessage.getReplyToSessionId());
        }

        try {
            // The body text is mapped to BodyMessage. Malformed JSON falls through to the generic
            // catch and is answered with status 500.
            var bodyMessage = new ObjectMapper().readValue(
                    contextMessage.getBody().toString(), BodyMessage.class);

            String respostaJson = mapeamentoMensagemService.processarMensagem(bodyMessage);
            enviarMensagemSaida(contextMessage, respostaJson);
            log.info("[<<MENSAGEM-INTERNA-APP>>] - Mensagem retornada com sucesso. MessageId: {}, ReplyToSessionId: {}, Body: {}, Json: {}",
                    contextMessage.getMessageId(),
                    contextMessage.getReplyToSessionId(),
                    contextMessage.getBody(),
                    respostaJson);
        }
        catch (BusinessException e) {
            // The status comes from the BusinessException. The log line serializes the error a
            // second time rather than reusing the string that was sent.
            enviarMensagemSaida(contextMessage, HandlerException.handleBussinessException(e));
            log.info("[<<MENSAGEM-INTERNA-APP>>] - Erro BusinessException - Mensagem retornada. MessageId: {}, ReplyToSessionId: {}, Body: {}, Json: {}",
                    contextMessage.getMessageId(),
                    contextMessage.getReplyToSessionId(),
                    contextMessage.getBody(),
                    HandlerException.handleBussinessException(e));
        }
        catch (PermissionException e) {
            // Permission failures are answered with 403.
            enviarMensagemSaida(contextMessage, HandlerException.handlePermissionException(e));
            log.info("[<<MENSAGEM-INTERNA-APP>>] - Erro PermissionException - Mensagem retornada. MessageId: {}, ReplyToSessionId: {}, Body: {}, Json: {}",
                    contextMessage.getMessageId(),
                    contextMessage.getReplyToSessionId(),
                    contextMessage.getBody(),
                    HandlerException.handlePermissionException(e));
        }
        catch (Exception e) {
            // Anything else, including an error thrown while sending the success reply above, is
            // answered with 500.
            enviarMensagemSaida(contextMessage, HandlerException.handleException(e, HttpStatus.INTERNAL_SERVER_ERROR));
            log.info("[<<MENSAGEM-INTERNA-APP>>] - Erro Exception - Mensagem retornada. MessageId: {}, ReplyToSessionId: {}, Body: {}, Json: {}",
                    contextMessage.getMessageId(),
                    contextMessage.getReplyToSessionId(),
                    contextMessage.getBody(),
                    HandlerException.handleException(e, HttpStatus.INTERNAL_SERVER_ERROR));
        }

    }

    /**
     * Creates the input queue for a CNPJ only when it does not exist yet. A failure on one queue
     * is logged and the loop moves on; the management client is closed afterwards.
     */
    protected void criarFilas(List<String> cnpjs){

        var connectionStringBuilder = new ConnectionStringBuilder(connectionString);
        var managementClient = new ManagementClient(connectionStringBuilder);

        for(String cnpj : cnpjs){
            String fila = queueIn + cnpj;
            try {

                if(!managementClient.queueExists(fila)){
                    log.info("[<<MENSAGEM-INTERNA-APP>>] - Fila não existe. Criando fila: {}", fila);
                    managementClient.createQueue(fila);
                }
            } catch (Exception e) {
                log.info("[<<MENSAGEM-INTERNA-APP>>] - Erro ao criar fila: {}", fila);
                e.printStackTrace();
            }
        }
        try {
            managementClient.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new sender client for every reply and closes it once the reply is sent.
     */
    protected void enviarMensagemSaida(ServiceBusReceivedMessage messageIn, String json) {
        var sbSenderClient = new ServiceBusClientBuilder()
                .connectionString(connectionString)
                .sender()
                .queueName(this.queueOut)
                .buildClient();

        // The reply body is the JSON encoded as UTF-8 bytes.
        ServiceBusMessage msg = new ServiceBusMessage(
                BinaryData.fromBytes(json.getBytes(StandardCharsets.UTF_8)));

        msg.setContentType("application/vnd.microsoft.servicebus.yml");
        // The correlation id is the request's message id and the session is the request's reply-to
        // session, so the requester can pick this reply out of the shared output queue.
        msg.setCorrelationId(messageIn.getMessageId());
        msg.setSessionId(messageIn.getReplyToSessionId());
        // Replies that are not read expire after 15 minutes.
        msg.setTimeToLive(Duration.ofMinutes(15));
        // Closing in finally releases the sender even when the send throws, and that exception
        // still propagates to processarMensagemEntrada.
        try {
            sbSenderClient.sendMessage(msg);
        } finally {
            sbSenderClient.close();
        }

        log.debug("[<<MENSAGEM-INTERNA-APP>>] - Mensagem enviada para fila de saída. Queue: {}, CorrelationId: {}, SessionId: {}",
                this.queueOut,
                msg.getCorrelationId(),
                msg.getSessionId());
    }

    /**
     * Hosted mode is chosen only by whether the CNPJ in the server file is empty, as judged by
     * Strings.isEmpty.
     */
    private boolean isBaseHospedada(AuthDatabase authDatabase){
		return Strings.isEmpty(authDatabase.getCnpj());
	}

    /**
     * Asks the permission service about this CNPJ. An absent response or an absent permit value
     * yields false, so only an explicit true lets start continue.
     */
    protected Boolean getModuloPermitido(AuthDatabase authDatabase){
        return permiteUsoModuloFeign.getPermiteUsoGarviTix(authDatabase.getCnpj())
                .map(PermitirUsoGarviTixDTO::getPermitir)
                .orElse(false);
    }

    /**
     * CNPJs that get listeners in hosted mode, read through the repository.
     */
    protected List<String> getCnpjHospedado(){
        return cnpjRepository.getCnpjHospedado().stream().map(response -> response.getCnpj())
                .collect(Collectors.toList());
    }

    /**
     * CNPJs that get input queues created in hosted mode.
     */
    protected List<String> getCnpjMobileAtivo(){
        return cnpjRepository.getCnpjMobileAtivo().stream().map(result -> result.getCnpj())
                .collect(Collectors.toList());
    }
}
