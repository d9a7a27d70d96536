/*
 * Looks up a login record by user name with one native SQL query, and maps the rows to
 * LoginUserEntity through the inherited nativeFind helper. The query gathers the user's companies
 * in two ways, a direct user-company link and a link through user groups, and merges them. It also
 * adds a count of active companies that does not depend on the user.
 */
package br.com.garvitix.repository;

import br.com.garvitix.config.jpa.DataRepository;
import br.com.garvitix.domain.entity.LoginUserEntity;

import org.springframework.stereotype.Repository;

@Repository
public class UsuarioRepository extends DataRepository<LoginUserEntity, Integer> {

    public UsuarioRepository() {
        super(LoginUserEntity.class);
    }

    public LoginUserEntity getInfoUser(String username) {
        // Both UNION ALL branches compare names with LOWER on each side, so 'Admin' and 'ADMIN'
        // match the same user. The INNER JOINs drop a user with no company link, and the LEFT JOIN
        // to tab_pessoa leaves salesmanName null.
        return nativeFind(query -> {
            query.add("WITH resultado AS ");
            query.add("(SELECT a.cod_usuario AS id, ");
            query.add("        a.des_senha as hashedPassword, ");
            query.add("        '' AS token, ");
            query.add(" \t     d.nom_pessoa AS salesmanName, ");
            query.add("        TRUE AS saleCancel, ");
            query.add("        TRUE AS changeSettings, ");
            query.add("        c.nom_fantasia AS companyName ");
            query.add("FROM tab_usuario a ");
            query.add("INNER JOIN tab_rel_usuario_empresa b ON(b.cod_usuario = a.cod_usuario) ");
            query.add("INNER JOIN tab_empresa c ON (c.cod_empresa = b.cod_empresa) ");
            query.add("LEFT JOIN tab_pessoa d on(d.cod_pessoa = a.cod_pessoa) ");
            query.add("WHERE LOWER(a.nom_usuario) = LOWER(:username) ");
            query.add("UNION ALL  ");
            query.add("SELECT a.cod_usuario AS id, ");
            query.add("       a.des_senha as hashedPassword, ");
            query.add("       '' AS token, ");
            query.add("\t    e.nom_pessoa AS salesmanName, ");
            query.add("       TRUE AS saleCancel, ");
            query.add("       TRUE AS changeSettings, ");
            query.add("       c.nom_fantasia AS companyName ");
            query.add("FROM tab_usuario a ");
            query.add("INNER JOIN tab_rel_usuario_grupo d ON (d.cod_usuario = a.cod_usuario) ");
            query.add("INNER JOIN tab_rel_grupo_empresa b ON(b.cod_grupo = d.cod_grupo) ");
            query.add("INNER JOIN tab_empresa c ON (c.cod_empresa = b.cod_empresa) ");
            query.add("LEFT JOIN tab_pessoa e on(e.cod_pessoa = a.cod_pessoa) ");
            query.add("where LOWER(a.nom_usuario) = LOWER(:username) ");
            query.add(") ");
            // DISTINCT merges the duplicate row that appears when a user reaches one company both
            // directly and through a group. A user tied to two different companies still gets two
            // rows, which differ in companyName.
            query.add("SELECT DISTINCT ");
            query.add("       id, ");
            query.add("       hashedPassword, ");
            query.add("\t    token, ");
            query.add("       salesmanName, ");
            query.add("       saleCancel, ");
            query.add("       changeSettings, ");
            query.add("       companyName ,");
            // This subquery is uncorrelated and counts active rows of tab_empresa for every user
            // alike. Zero gives NULL, exactly one gives 'U', and three gives 'M'.
            query.add("       (SELECT CASE count(0) ");
            query.add("                 WHEN 0 THEN NULL ");
            query.add("                 WHEN 1 THEN 'U' ");
            query.add("                 ELSE 'M' ");
            query.add("              END ");
            query.add("        FROM tab_empresa WHERE ind_ativo = 'S') AS companyType ");
            query.add("FROM resultado ");
            // One binding serves both :username placeholders, and the name is bound as a parameter
            // rather than pasted into the SQL text.
            query.set("username", username);
        }, LoginUserEntity.class);
    }

}
