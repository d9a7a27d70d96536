/*
 * Reads companies (tab_empresa rows) with their city and state through native SQL from the shared
 * DataRepository base. One method lists the companies linked to the user named in the request's
 * bearer token, found through tab_rel_usuario_empresa; the other fetches one company by code
 * without any user check. Both return the same columns, including ind_matriz, which is 'S' when a
 * company is its own head office (cod_empresa_matriz equals cod_empresa).
 */
package br.com.garvitix.repository;

import br.com.garvitix.config.auth.Bearer;
import br.com.garvitix.config.jpa.DataRepository;
import br.com.garvitix.domain.BodyMessage;
import br.com.garvitix.domain.entity.EmpresaEntity;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class EmpresaRepository extends DataRepository<EmpresaEntity, Integer> {
  public EmpresaRepository() {
    super(EmpresaEntity.class);
  }

  public List<EmpresaEntity> buscarEmpresas(BodyMessage bodyMessage) {
      // The user name comes from decoding the POS token in the message header, not from any field
      // of the body.
      Bearer params = Bearer.decode(bodyMessage.getHeader().getPosToken());
      return this.nativeFindAll(query -> {
        query.add("select a.cod_empresa, ");
        query.add("	    a.nom_fantasia, ");
        query.add("       a.num_cnpj, ");
        query.add("       a.nom_razao_social, ");
        query.add("       c.sgl_estado, ");
        query.add("       a.num_insc_estadual, ");
        query.add("       a.num_insc_municipal, ");
        query.add("       a.des_logradouro, ");
        query.add("       b.nom_cidade, ");
        query.add("       a.nom_bairro, ");
        query.add("       a.num_cep, ");
        query.add("       CASE WHEN (a.cod_empresa_matriz = a.cod_empresa) THEN ");
        query.add("         'S' ELSE 'N' END AS ind_matriz, ");
        query.add("       a.cod_empresa_matriz, ");
        query.add("       a.des_email, ");
        query.add("       a.num_telefone ");
        query.add("from tab_empresa a ");
        query.add("left join tab_cidade b on (b.cod_cidade = a.cod_cidade) ");
        query.add("left join tab_estado c on (c.cod_estado = b.cod_estado) ");
        query.add("WHERE ");
        // EXISTS keeps each company once, even when the user is linked to it through several rows.
        query.add("  exists( ");
        query.add("    select 1 ");
        query.add("    from tab_rel_usuario_empresa aa ");
        query.add("    join tab_usuario bb on bb.cod_usuario = aa.cod_usuario ");
        // The user's own name in any letter case, as login takes it.
        query.add("    where LOWER(bb.nom_usuario) = LOWER(:username) ");
        query.add("      and aa.cod_empresa = a.cod_empresa ");
        query.add("  ) ");
        // ORDER BY 1 sorts by the first selected column, cod_empresa.
        query.add("ORDER BY 1 ");
        query.set("username", params.getUsername());
      }, EmpresaEntity.class);
  }

  public EmpresaEntity buscarEmpresa(Long codEmpresa) {
    // No access check is made here, so any code returns its company; LEFT JOINs keep a company
    // whose city or state is missing.
    return this.nativeFind(query -> {
      query.add("select a.cod_empresa, ");
      query.add("	    a.nom_fantasia, ");
      query.add("       a.num_cnpj, ");
      query.add("       a.nom_razao_social, ");
      query.add("       c.sgl_estado, ");
      query.add("       a.num_insc_estadual, ");
      query.add("       a.num_insc_municipal, ");
      query.add("       a.des_logradouro, ");
      query.add("       b.nom_cidade, ");
      query.add("       a.nom_bairro, ");
      query.add("       a.num_cep, ");
      query.add("       CASE WHEN (a.cod_empresa_matriz = a.cod_empresa) THEN ");
      query.add("         'S' ELSE 'N' END AS ind_matriz, ");
      query.add("       a.cod_empresa_matriz, ");
      query.add("       a.des_email, ");
      query.add("       a.num_telefone ");
      query.add("from tab_empresa a ");
      query.add("left join tab_cidade b on (b.cod_cidade = a.cod_cidade) ");
      query.add("left join tab_estado c on (c.cod_estado = b.cod_estado) ");
      query.add("WHERE 1 = 1 ");
      query.add("AND a.cod_empresa = :codEmpresa ");
      query.add("ORDER BY 1 ");
      query.set("codEmpresa", codEmpresa);
    }, EmpresaEntity.class);
  }
}
