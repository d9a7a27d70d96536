package br.com.garvitix.repository;

import br.com.garvitix.config.jpa.DataRepository;
import br.com.garvitix.domain.entity.AccessUser;

import org.springframework.stereotype.Repository;

@Repository
public class AcessUserRepository extends DataRepository<AccessUser, Integer> {

    public AcessUserRepository() {
        super(AccessUser.class);
    }

    /**
     * Returns true when no access row links this user, function and program, so a missing row
     * means denied. The user name matches the whole stored name, case-insensitively.
     */
    public Boolean isAcessoNaoPermitido(String userName, Long codFunction, Long codProgram) {

        var result = nativeFindAll(query -> {

            query.add("SELECT a.cod_funcao as id");
            query.add("FROM tab_acesso_usuario a");
            query.add("join tab_usuario b ON (b.cod_usuario = a.cod_usuario)");
            query.add("WHERE LOWER(b.nom_usuario) = LOWER(:userName)");
            query.add("AND a.cod_funcao = :codFuncao");
            query.add("AND a.cod_programa = :codProgram");

            query.set("userName", userName);
            query.set("codFuncao", codFunction);
            query.set("codProgram", codProgram);

        }, AccessUser.class);

        return result.isEmpty();
    }
}
