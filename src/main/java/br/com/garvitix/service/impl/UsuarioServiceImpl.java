/*
 * Implements the user service: login, logoff and a configuration report. Login finds the user by
 * username, compares the upper-cased MD5 of the supplied password with the stored hash, and issues
 * a bearer token for that user and the current tenant before mapping the entity to a response.
 * Logoff only returns a fixed success message. Every method wraps its payload in a ResponseData
 * with status 200 and returns it serialized by Strings.convertObjectToStringSendQueue, so callers
 * receive a string, not an object.
 */
package br.com.garvitix.service.impl;

import br.com.garvitix.config.auth.Bearer;
import br.com.garvitix.domain.dto.UsuarioLoginDTO;
import br.com.garvitix.domain.entity.LoginUserEntity;
import br.com.garvitix.domain.model.BackOffice;
import br.com.garvitix.domain.model.ResponseData;
import br.com.garvitix.domain.model.Setting;
import br.com.garvitix.domain.model.usuario.UsuarioLoginResponse;
import br.com.garvitix.handler.exception.BusinessException;
import br.com.garvitix.mapper.UsuarioMapper;
import br.com.garvitix.repository.UsuarioRepository;
import br.com.garvitix.service.UsuarioService;
import br.com.garvitix.utils.Crypt;
import br.com.garvitix.utils.Strings;
import br.com.garvitix.web.TenantContext;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

@Service
public class UsuarioServiceImpl implements UsuarioService {

    @Autowired
    private UsuarioRepository usuarioRepository;
    @Autowired
    private UsuarioMapper mapper; // Injeção do Mapper via Spring

    /**
     * Injected from the versao property; getConfiguracao falls back to the bare product name when
     * it is null.
     */
    @Value("${versao}")
    private String versao;

    @Override
    public String getUsuarioLogin(final UsuarioLoginDTO usuarioLoginDTO) {
        // 1. Busca usuário apenas pelo username
        final LoginUserEntity userLoginEntity = usuarioRepository.getInfoUser(usuarioLoginDTO.getUsername());

        // 2. Valida se usuário existe E se o Hash (MD5) bate
        if (userLoginEntity != null && Crypt.md5(usuarioLoginDTO.getPassword()).toUpperCase()
                .equals(userLoginEntity.getHashedPassword())) {

            // The token combines the login username with the client id currently held by
            // TenantContext.
            final String clientId = TenantContext.get();
            final Bearer bearer = Bearer.create(usuarioLoginDTO.getUsername(), clientId);
            // The token is stored on the entity before mapping, so toUserLogin works on an entity
            // that already carries it.
            userLoginEntity.setToken(bearer.getToken());

            // 3. Mapeia a Entidade (Internal) para o DTO (Output)
            final UsuarioLoginResponse result = mapper.toUserLogin(userLoginEntity);

            final ResponseData data = ResponseData
                    .builder()
                    .status(HttpStatus.OK.value())
                    .data(result)
                    .build();

            return Strings.convertObjectToStringSendQueue(data);
        }

        // An unknown user and a wrong password both end here with the same message and status 400,
        // so the reply does not say which check failed.
        throw new BusinessException("Usuário ou senha inválido", HttpStatus.BAD_REQUEST);
    }

    @Override
    public String getUsuarioLogoff() {
        final ResponseData data = ResponseData
                .builder()
                .status(HttpStatus.OK.value())
                .data("Logout foi bem sucedido")
                .build();
        return Strings.convertObjectToStringSendQueue(data);
    }

    @Override
    public String getConfiguracao() {
        // With versao "1.2" the name becomes "EMSys3 - 1.2"; with null it stays "EMSys3".
        final String name = Objects.nonNull(this.versao)
                ? "EMSys3 - " + this.versao
                : "EMSys3";
        // These defaults stay in the report if the local host cannot be resolved.
        String hostname = "unknown";
        String ip = "unknown";

        try {
            final InetAddress localHost = InetAddress.getLocalHost();
            hostname = localHost.getHostName();
            ip = localHost.getHostAddress();
        } catch (final UnknownHostException ignored) {
            // mantém os valores padrão "unknown"
        }

        // Joins the JVM's OS name and version with a space, for example "Linux 5.15".
        final String so = System.getProperty("os.name") + " " + System.getProperty("os.version");
        // The back-office id is always 5; only name, hostname, ip and so vary between calls.
        final BackOffice backOffice = BackOffice.builder()
                .id(5L)
                .name(name)
                .hostname(hostname)
                .ip(ip)
                .so(so)
                .build();

        final Setting response = Setting.builder()
                .backoffice(backOffice)
                .build();

        final ResponseData data = ResponseData
                .builder()
                .status(HttpStatus.OK.value())
                .data(response)
                .build();

        return Strings.convertObjectToStringSendQueue(data);
    }
}
