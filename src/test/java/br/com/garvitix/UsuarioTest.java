/*
 * Checks login, the setting route and logout, and how tokens are checked, through ServiceTest.send
 * on the default store's database. Logins use the users gestor, caixa and joao_silva from the test
 * rows; the tokens come from login or from Bearer directly.
 */
package br.com.garvitix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.garvitix.config.auth.Bearer;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Login, setting and logout, and the token rules that every other route rests on.
 */
class UsuarioTest extends ServiceTest {

    @Test
    void loginGivesTokenSalesmanPermissionsAndCompany() throws Exception {
        // The name is sent in capitals, so a 200 shows that the login lookup ignores case.
        JsonNode reply = send(null, "POST", "/api/v1/user/login", null, Map.of("username", "GESTOR", "password", "segredo"));

        assertEquals(200, reply.path("status").asInt());
        // The token's name is lowercased before comparing, so the case in which it is stored does
        // not matter.
        assertEquals("gestor", Bearer.decode(reply.at("/data/token").asText()).getUsername().toLowerCase());
        assertEquals("Maria Gestora", reply.at("/data/salesmanName").asText());
        assertTrue(reply.at("/data/permission/saleCancel").asBoolean());
        assertEquals("M", reply.at("/data/company/type").asText());
    }

    @Test
    void wrongPasswordOrUnknownUserAnswers400() throws Exception {
        assertEquals(400, send(null, "POST", "/api/v1/user/login", null, Map.of("username", "gestor", "password", "errada")).path("status").asInt());
        // A wrong password and an unknown user give the same 400.
        assertEquals(400, send(null, "POST", "/api/v1/user/login", null, Map.of("username", "ninguem", "password", "segredo")).path("status").asInt());
    }

    @Test
    void settingNeedsNoTokenAndLogoutNeedsOne() throws Exception {
        JsonNode setting = send(null, "GET", "/api/v1/setting", null, null);
        assertEquals(200, setting.path("status").asInt());
        assertEquals("EMSys3 - 1.0.9", setting.at("/data/backoffice/name").asText());

        // With no token, logout answers 403 while setting above answers 200.
        assertEquals(403, send(null, "GET", "/api/v1/user/logout", null, null).path("status").asInt());
        JsonNode logout = send(login("gestor", "segredo"), "GET", "/api/v1/user/logout", null, null);
        assertEquals(200, logout.path("status").asInt());
    }

    @Test
    void forgedMalformedOrForeignTokensAnswer403() throws Exception {
        String token = login("gestor", "segredo");
        String[] parts = token.split("\\.");
        // The token is split into three dot-separated parts and only the last is reversed, so the
        // header and claims stay intact and only the signature check can refuse it.
        String forged = parts[0] + "." + parts[1] + "." + new StringBuilder(parts[2]).reverse();

        assertEquals(403, send(forged, "GET", "/api/v1/user/logout", null, null).path("status").asInt());
        assertEquals(403, send("abc", "GET", "/api/v1/user/logout", null, null).path("status").asInt());
        // A token from Bearer.create for a CNPJ other than the store of the request.
        assertEquals(403, send(Bearer.create("gestor", "99888777000166").getToken(), "GET", "/api/v1/user/logout", null, null).path("status").asInt());
    }

    @Test
    void userWithoutTheAccessRowAnswers403() throws Exception {
        JsonNode reply = send(login("caixa", "caixa"), "GET", "/api/v1/garvitix/bill/total", "typeTitle=PAGAR", null);
        assertEquals(403, reply.path("status").asInt());
        // The 403 reply carries a non-empty message.
        assertFalse(reply.path("message").asText().isEmpty());
    }

    @Test
    void userNameWithUnderscoreIsThatUserAlone() throws Exception {
        // The underscore must match only this user's own name in the lookup, shown by the salesman
        // name of joao_silva.
        JsonNode reply = send(null, "POST", "/api/v1/user/login", null, Map.of("username", "joao_silva", "password", "silva"));
        assertEquals(200, reply.path("status").asInt());
        assertEquals("Joao Silva", reply.at("/data/salesmanName").asText());

        String token = reply.at("/data/token").asText();
        assertEquals(403, send(token, "GET", "/api/v1/garvitix/bill/total", "typeTitle=PAGAR", null).path("status").asInt());
    }
}
