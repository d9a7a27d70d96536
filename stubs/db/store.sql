-- Stand-in for a store's database (see README, "Stand-ins"): only the tables and columns that the
-- service's SQL reads and writes, and the functions and sequences it calls, each a small working
-- version computing its answer from these tables. Plain SQL for PostgreSQL.

-- Places, persons, companies ---------------------------------------------------------------------

CREATE TABLE tab_estado (
    cod_estado integer PRIMARY KEY,
    sgl_estado char(2) NOT NULL
);

CREATE TABLE tab_cidade (
    cod_cidade integer PRIMARY KEY,
    nom_cidade varchar(100) NOT NULL,
    cod_estado integer REFERENCES tab_estado
);

CREATE TABLE tab_pessoa (
    cod_pessoa       integer PRIMARY KEY,
    nom_pessoa       varchar(150) NOT NULL,
    nom_fantasia     varchar(150),
    num_cnpj_cpf     varchar(20),
    des_logradouro   varchar(150),
    des_complemento  varchar(100),
    nom_bairro       varchar(100),
    num_cep          varchar(10),
    cod_cidade       integer,
    ind_cliente      char(1),
    ind_fornecedor   char(1),
    ind_pessoa_ativa char(1),
    ind_bloqueado    char(1)
);

CREATE TABLE tab_empresa (
    cod_empresa        integer PRIMARY KEY,
    nom_fantasia       varchar(150),
    nom_razao_social   varchar(150),
    num_cnpj           varchar(20),
    num_insc_estadual  varchar(20),
    num_insc_municipal varchar(20),
    des_logradouro     varchar(150),
    nom_bairro         varchar(100),
    num_cep            varchar(10),
    cod_cidade         integer REFERENCES tab_cidade,
    cod_empresa_matriz integer,
    des_email          varchar(150),
    num_telefone       varchar(20),
    ind_ativo          char(1) NOT NULL DEFAULT 'S',
    -- persons standing for unregistered customers (sales to them are anonymous)
    cod_cons_gas       integer,
    cod_cons_ace       integer,
    cod_cons_retail    integer,
    cod_cons_hungry    integer
);

CREATE TABLE tab_parametro_empresa (
    cod_empresa   integer,
    cod_parametro integer,
    val_parametro varchar(100),
    PRIMARY KEY (cod_empresa, cod_parametro)
);

-- Customers --------------------------------------------------------------------------------------

CREATE TABLE tab_classe_cliente (
    cod_classe_cliente integer PRIMARY KEY,
    des_classe_cliente varchar(100)
);

CREATE TABLE tab_pessoa_cliente (
    cod_pessoa           integer PRIMARY KEY,
    val_limite_credito   numeric(15,4),
    ind_nota_prazo       char(1),
    ind_cheque_predatado char(1),
    ind_cheque           char(1),
    ind_carta_frete      char(1)
);

CREATE TABLE tab_pessoa_cliente_empresa (
    cod_pessoa         integer,
    cod_empresa        integer,
    cod_classe_cliente integer,
    PRIMARY KEY (cod_pessoa, cod_empresa)
);

CREATE TABLE tab_historico_bloqueio (
    cod_pessoa   integer,
    num_cnpj_cpf varchar(20),
    dta_operacao date,
    ind_operacao char(1),
    ind_tipo     char(1),
    des_motivo   varchar(150),
    cod_usuario  integer
);

-- Users, their companies and their access rows --------------------------------------------------

CREATE TABLE tab_usuario (
    cod_usuario integer PRIMARY KEY,
    nom_usuario varchar(50) NOT NULL,
    -- upper-case MD5 of the password
    des_senha   varchar(32) NOT NULL,
    cod_pessoa  integer REFERENCES tab_pessoa
);

CREATE TABLE tab_rel_usuario_empresa (
    cod_usuario integer REFERENCES tab_usuario,
    cod_empresa integer REFERENCES tab_empresa,
    PRIMARY KEY (cod_usuario, cod_empresa)
);

CREATE TABLE tab_rel_usuario_grupo (
    cod_usuario integer REFERENCES tab_usuario,
    cod_grupo   integer,
    PRIMARY KEY (cod_usuario, cod_grupo)
);

CREATE TABLE tab_rel_grupo_empresa (
    cod_grupo   integer,
    cod_empresa integer REFERENCES tab_empresa,
    PRIMARY KEY (cod_grupo, cod_empresa)
);

-- A row lets the user use the function of the program.
CREATE TABLE tab_acesso_usuario (
    cod_usuario integer REFERENCES tab_usuario,
    cod_programa integer,
    cod_funcao  integer,
    PRIMARY KEY (cod_usuario, cod_programa, cod_funcao)
);

-- Items and groups -------------------------------------------------------------------------------

CREATE TABLE tab_unidade (
    cod_unidade         integer PRIMARY KEY,
    des_unidade         varchar(60),
    num_fator_conversao numeric(15,4)
);

CREATE TABLE tab_departamento_item (
    cod_departamento integer PRIMARY KEY
);

CREATE TABLE tab_secao_item (
    cod_secao_item   integer PRIMARY KEY,
    cod_departamento integer
);

CREATE TABLE tab_grupo_item (
    cod_grupo_item integer PRIMARY KEY,
    des_grupo_item varchar(60),
    cod_secao_item integer
);

CREATE TABLE tab_subgrupo_item (
    cod_subgrupo_item integer PRIMARY KEY,
    des_subgrupo_item varchar(60),
    cod_grupo_item    integer
);

CREATE TABLE tab_item (
    cod_item          integer PRIMARY KEY,
    des_item          varchar(120),
    cod_barra         varchar(20),
    cod_unidade       integer,
    cod_subgrupo_item integer
);

CREATE TABLE tab_item_empresa (
    cod_item             integer,
    cod_empresa          integer,
    ind_item_ativo       char(1),
    val_custo_medio      numeric(15,4),
    val_preco_reposicao  numeric(15,4),
    PRIMARY KEY (cod_item, cod_empresa)
);

CREATE TABLE tab_item_embalagem (
    cod_barra varchar(20) PRIMARY KEY
);

CREATE TABLE tab_item_fornecedor (
    cod_item              integer,
    cod_pessoa_fornecedor integer,
    cod_item_fornecedor   varchar(30),
    PRIMARY KEY (cod_item, cod_pessoa_fornecedor)
);

-- Stock and tanks --------------------------------------------------------------------------------

-- A warehouse; a fuel tank when ind_tanque = 'S' (cod_item_tanque is its fuel).
CREATE TABLE tab_almoxarifado (
    cod_almoxarifado      integer PRIMARY KEY,
    des_almoxarifado      varchar(60),
    cod_empresa           integer,
    cod_item_tanque       integer,
    cod_tanque_vinculado  integer,
    qtd_capacidade_tanque numeric(15,4),
    ind_tanque            char(1),
    ind_arla              char(1),
    ind_desativado        char(1)
);

CREATE TABLE tab_bico_combustivel (
    cod_bico       integer PRIMARY KEY,
    num_bico       integer,
    des_bico       varchar(60),
    cod_tanque     integer,
    ind_desativado char(1)
);

CREATE TABLE tab_tipo_movimento_estoque (
    cod_tipo_movimento integer PRIMARY KEY,
    -- 'E' entry, 'S' exit
    ind_tipo_movimento char(1)
);

CREATE TABLE tab_movimento_estoque (
    seq_movimento            integer PRIMARY KEY,
    cod_empresa              integer,
    cod_item                 integer,
    cod_tipo_movimento       integer,
    dta_movimento            date,
    qtd_movimento_estoque    numeric(15,4),
    val_movimento_estoque    numeric(15,4),
    seq_lancamento_resultado integer,
    cod_almoxarifado         integer
);

-- Cash closings and POS --------------------------------------------------------------------------

CREATE TABLE tab_pdv (
    cod_pdv             integer PRIMARY KEY,
    des_pdv             varchar(60),
    cod_empresa         integer,
    ind_pdv_desativado  char(1)
);

CREATE TABLE tab_fechamento_caixa_pdv (
    seq_fechamento      integer PRIMARY KEY,
    cod_pdv             integer,
    dta_fechamento      date,
    num_fechamento      integer,
    ind_status          char(1),
    val_diferenca_caixa numeric(15,4),
    val_nota_a_prazo    numeric(15,4),
    val_vale_motorista  numeric(15,4),
    val_haver_entrada   numeric(15,4)
);

-- Items sold per closing: ind_tipo_venda 'C' fuel, 'P' products.
CREATE TABLE tab_resumo_venda_item (
    seq_fechamento        integer,
    cod_item              integer,
    cod_almoxarifado      integer,
    cod_pessoa_vendedor   integer,
    ind_tipo_venda        char(1),
    qtd_item              numeric(15,4),
    val_liquido           numeric(15,4),
    val_desconto          numeric(15,4),
    val_acrescimo         numeric(15,4),
    seq_movimento_estoque integer
);

CREATE TABLE tab_cartao_debito_fechamento (
    seq_fechamento            integer,
    seq_cupom                 integer,
    cod_pessoa_administradora integer,
    val_comprovante           numeric(15,4)
);

CREATE TABLE tab_cheque_recebido (
    ind_origem            varchar(2),
    seq_lancamento_origem integer,
    seq_cupom             integer,
    val_cheque            numeric(15,4),
    dta_predatado         date
);

CREATE TABLE tab_vale_cliente (
    seq_vale       integer PRIMARY KEY,
    seq_fechamento integer
);

-- Sales: coupons and invoices --------------------------------------------------------------------

CREATE TABLE tab_cupom_fiscal (
    seq_cupom           integer PRIMARY KEY,
    seq_fechamento      integer,
    cod_empresa         integer,
    dta_cupom           date,
    cod_pessoa_cliente  integer,
    cod_pessoa_vendedor integer,
    val_total_cupom     numeric(15,4),
    ind_cancelado       char(1)
);

CREATE TABLE tab_item_cupom_fiscal (
    seq_cupom             integer,
    cod_item              integer,
    cod_pessoa_vendedor   integer,
    qtd_item              numeric(15,4),
    qtd_item_convertido   numeric(15,4),
    val_total_item        numeric(15,4),
    val_desconto_rateado  numeric(15,4),
    val_acrescimo_rateado numeric(15,4),
    num_encerrante        numeric(15,3),
    ind_cancelado         char(1)
);

CREATE TABLE tab_pagamento_cupom (
    seq_cupom       integer,
    cod_forma_pagto integer,
    val_pagamento   numeric(15,4)
);

CREATE TABLE tab_natureza_operacao (
    cod_natureza_operacao      integer PRIMARY KEY,
    cod_tipo_movimento_estoque integer,
    ind_gera_financeiro        char(1),
    ind_devolucao              char(1),
    ind_transferencia          char(1)
);

CREATE TABLE tab_modelo_documento_fiscal (
    cod_modelo_documento   integer PRIMARY KEY,
    cod_modelo_doc_anexo_7 varchar(2)
);

CREATE TABLE tab_pre_venda (
    seq_pre_venda integer PRIMARY KEY
);

CREATE TABLE tab_nota_fiscal_saida (
    seq_nota                 integer PRIMARY KEY,
    cod_empresa              integer,
    dta_emissao              date,
    cod_pessoa_cliente       integer,
    cod_pessoa_representante integer,
    cod_natureza_operacao    integer,
    cod_modelo_documento     integer,
    cod_situacao_nfe         varchar(3),
    cod_pdv                  integer,
    seq_turno                integer,
    seq_pre_venda            integer,
    ind_status               char(1),
    ind_finalidade_nota      char(1),
    ind_nfc_pdv              char(1)
);

CREATE TABLE tab_item_nfs (
    seq_nota              integer,
    cod_item              integer,
    cod_natureza_operacao integer,
    cod_unidade_venda     integer,
    qtd_item              numeric(15,4),
    qtd_item_convertido   numeric(15,4),
    val_bruto_item        numeric(15,4),
    val_total_item        numeric(15,4),
    seq_movimento_estoque integer
);

-- Bills payable and receivable -------------------------------------------------------------------

CREATE TABLE tab_titulo_pagar (
    seq_titulo            integer PRIMARY KEY,
    num_titulo            varchar(30),
    cod_empresa           integer,
    cod_pessoa_favorecido integer,
    dta_emissao           date,
    dta_vencimento        date,
    val_original          numeric(15,4),
    ind_status            char(1)
);

CREATE TABLE tab_titulo_receber (
    seq_titulo        integer PRIMARY KEY,
    num_titulo        varchar(30),
    cod_empresa       integer,
    cod_pessoa_sacado integer,
    dta_emissao       date,
    dta_vencimento    date,
    val_original      numeric(15,4),
    ind_status        char(1),
    ind_tipo_titulo   varchar(2),
    ind_fatura        char(1),
    seq_fechamento    integer
);

-- Receivables raised at a cash closing: ind_tipo 'CF', 'FR', 'AF', 'CT', ...
CREATE TABLE tab_duplicata_receber (
    seq_fechamento     integer,
    seq_cupom          integer,
    seq_titulo_receber integer,
    ind_tipo           varchar(2)
);

-- Results (income statement) ---------------------------------------------------------------------

CREATE TABLE tab_conta_resultado (
    cod_conta_resultado integer PRIMARY KEY
);

CREATE TABLE tab_resultado (
    seq_lancamento      integer PRIMARY KEY,
    cod_empresa         integer,
    cod_conta_resultado integer,
    dta_lancamento      date,
    val_lancamento      numeric(15,4)
);

-- Payment forms, payment conditions, prices and price rules --------------------------------------

CREATE TABLE tab_forma_pagto_pdv (
    cod_forma_pagto integer PRIMARY KEY,
    des_forma_pagto varchar(60)
);

CREATE TABLE tab_condicao_pagamento (
    cod_condicao_pagamento integer PRIMARY KEY,
    des_condicao_pagamento varchar(60)
);

-- A sale price from dta_inicio on; with cod_pessoa it is a price negotiated with that customer.
CREATE TABLE tab_preco_venda (
    id_preco               integer GENERATED BY DEFAULT AS IDENTITY PRIMARY KEY,
    cod_item               integer,
    cod_empresa            integer,
    dta_inicio             date,
    cod_pessoa             integer,
    cod_condicao_pagamento integer,
    ind_todas_empresas     char(1),
    ind_tipo_negociacao    char(1),
    ind_tipo_preco_base    char(1),
    ind_percentual_valor   char(1),
    val_preco_venda_a      numeric(15,4),
    val_preco_venda_b      numeric(15,4),
    val_preco_venda_c      numeric(15,4),
    val_preco_venda_d      numeric(15,4),
    val_preco_venda_e      numeric(15,4),
    nom_usuario_inclusao   varchar(50),
    dta_inclusao           date,
    hra_inclusao           varchar(8)
);

CREATE TABLE tab_regra_preco_venda_classe_cliente (
    seq_preco            integer PRIMARY KEY,
    cod_regra_preco      integer,
    cod_classe_cliente   integer,
    cod_item             integer,
    dta_inicio           date,
    ind_tipo_negociacao  char(1),
    ind_tipo_preco_base  char(1),
    ind_percentual_valor char(1),
    val_preco_venda_a    numeric(15,4),
    val_preco_venda_b    numeric(15,4),
    val_preco_venda_c    numeric(15,4),
    val_preco_venda_d    numeric(15,4),
    val_preco_venda_e    numeric(15,4)
);

CREATE TABLE tab_regra_preco_classe_cliente_pagto (
    cod_regra_preco integer,
    cod_forma_pagto integer,
    PRIMARY KEY (cod_regra_preco, cod_forma_pagto)
);

CREATE TABLE tab_regra_preco_classe_cliente_empresa (
    cod_regra_preco integer,
    cod_empresa     integer,
    PRIMARY KEY (cod_regra_preco, cod_empresa)
);

-- Quotations, purchase orders and incoming invoices ---------------------------------------------

CREATE TABLE tab_plan_cotacao (
    seq_plan_cotacao   integer PRIMARY KEY,
    des_plan_cotacao   varchar(100),
    dta_plan_cotacao   date,
    ind_status_cotacao char(1),
    ind_tipo_cotacao   char(1),
    nom_usuario        varchar(50),
    cod_empresa        integer
);

CREATE TABLE tab_plan_cotacao_item (
    seq_plan_cotacao       integer,
    seq_plan_cotacao_item  integer,
    cod_item               integer,
    cod_unidade_cotacao    integer,
    qtd_sugerida           numeric(15,4),
    qtd_criticada          numeric(15,4),
    qtd_cotacao            numeric(15,4),
    qtd_cotacao_convertida numeric(15,4),
    des_observacao         varchar(255),
    PRIMARY KEY (seq_plan_cotacao, seq_plan_cotacao_item)
);

-- The suppliers a quotation was sent to.
CREATE TABLE tab_plan_cotacao_enviada_fornecedor (
    seq_plan_cotacao   integer,
    cod_fornecedor     integer,
    des_link_cotacao   varchar(255),
    dta_limite_cotacao date,
    dta_recebimento    date,
    hra_recebimento    varchar(8),
    PRIMARY KEY (seq_plan_cotacao, cod_fornecedor)
);

-- A supplier's answer to a quotation, and its items.
CREATE TABLE tab_plan_cotacao_for (
    seq_plan_cotacao_for   integer PRIMARY KEY,
    seq_plan_cotacao       integer,
    cod_condicao_pagamento integer,
    cod_fornecedor         integer,
    dta_inclusao           date,
    dta_limite_cotacao     date,
    vlr_frete              numeric(15,4),
    ind_tipo_frete         char(1),
    des_observacao         varchar(255),
    vlr_total_cotacao      numeric(15,4),
    val_desconto           numeric(15,4),
    per_desconto           numeric(15,4)
);

CREATE TABLE tab_plan_cotacao_item_for (
    seq_plan_cotacao_for       integer,
    seq_plan_cotacao_item      integer,
    cod_item                   integer,
    cod_item_fornecedor        varchar(30),
    cod_unidade_cotacao        integer,
    qtd_cotacao                numeric(15,4),
    qtd_cotacao_convertida     numeric(15,4),
    val_unitario               numeric(15,4),
    val_total                  numeric(15,4),
    qtd_dias_prazo_entrega     integer,
    ind_item_escolhido         char(1),
    ind_item_escolhido_analise char(1),
    ind_item_indisponivel      char(1),
    val_desconto               numeric(15,4),
    per_desconto               numeric(15,4),
    PRIMARY KEY (seq_plan_cotacao_for, seq_plan_cotacao_item)
);

CREATE TABLE tab_pedido_compra (
    seq_pedido            integer PRIMARY KEY,
    cod_empresa           integer,
    cod_pessoa_fornecedor integer,
    dta_pedido            date,
    val_total             numeric(15,4),
    ind_status            char(1),
    cod_usuario_status    integer,
    dta_status            timestamp
);

CREATE TABLE tab_nota_fiscal_entrada (
    seq_nota              integer PRIMARY KEY,
    num_nota              integer,
    dta_emissao           date,
    cod_pessoa_fornecedor integer
);

CREATE TABLE tab_item_nfe (
    seq_nota              integer,
    seq_movimento_estoque integer
);

-- Scratch rows of a processing run, tagged by seq_processo --------------------------------------

CREATE SEQUENCE gen_processamento;

CREATE TABLE tmp_processamento (
    seq_processo bigint NOT NULL,
    seq_detalhe  integer,
    col_int_0    integer,
    col_int_1    integer,
    col_int_2    integer,
    col_vc_0     varchar(255),
    col_vc_1     varchar(255),
    col_vc_4     varchar(255),
    col_dp_0     double precision,
    col_dp_1     double precision
);

-- Functions shared by several areas --------------------------------------------------------------

-- The item's average unit cost at the company on that date: the value of its stock entries up to
-- that date over their quantity (NULL without entries).
CREATE FUNCTION sp_obtem_custo_medio_item(company integer, x integer, item integer, date date, y integer)
RETURNS numeric LANGUAGE sql STABLE AS $$
    SELECT SUM(m.val_movimento_estoque) / NULLIF(SUM(m.qtd_movimento_estoque), 0)
      FROM tab_movimento_estoque m
      JOIN tab_tipo_movimento_estoque t ON (t.cod_tipo_movimento = m.cod_tipo_movimento)
     WHERE m.cod_empresa = company
       AND m.cod_item = item
       AND m.dta_movimento <= date
       AND t.ind_tipo_movimento = 'E'
$$;

-- Stages the company's balance rubrics on that date in tmp_processamento (seq_detalhe = rubric,
-- col_vc_0 = its name, col_dp_0 = its value) under a new process number, and returns the number:
-- 6 open receivables, 9 stock (balance times average cost) and 26 own stock (the same: every
-- warehouse here is the company's own), 11 open payables, each issued or moved up to that date.
CREATE FUNCTION sp_calcula_posicao_liquidez(company integer, kind char, date date)
RETURNS bigint LANGUAGE plpgsql AS $$
DECLARE
    process bigint := nextval('gen_processamento');
BEGIN
    INSERT INTO tmp_processamento (seq_processo, seq_detalhe, col_vc_0, col_dp_0)
    SELECT process, 6, 'Clientes/Duplicatas Receber', COALESCE(SUM(r.val_original), 0)
      FROM tab_titulo_receber r
     WHERE r.cod_empresa = company AND r.ind_status = 'A' AND r.dta_emissao <= date;

    INSERT INTO tmp_processamento (seq_processo, seq_detalhe, col_vc_0, col_dp_0)
    SELECT process, 9, 'Saldo de Estoque',
           COALESCE(SUM(s.qty * COALESCE(sp_obtem_custo_medio_item(company, 0, s.cod_item, date, 1), 0)), 0)
      FROM (SELECT m.cod_item,
                   SUM(CASE WHEN t.ind_tipo_movimento = 'E' THEN m.qtd_movimento_estoque
                            ELSE -m.qtd_movimento_estoque END) AS qty
              FROM tab_movimento_estoque m
              JOIN tab_tipo_movimento_estoque t ON (t.cod_tipo_movimento = m.cod_tipo_movimento)
             WHERE m.cod_empresa = company AND m.dta_movimento <= date
             GROUP BY m.cod_item) s;

    INSERT INTO tmp_processamento (seq_processo, seq_detalhe, col_vc_0, col_dp_0)
    SELECT process, 26, 'Estoque Próprio', col_dp_0
      FROM tmp_processamento WHERE seq_processo = process AND seq_detalhe = 9;

    INSERT INTO tmp_processamento (seq_processo, seq_detalhe, col_vc_0, col_dp_0)
    SELECT process, 11, 'Fornecedores/Contas a Pagar', COALESCE(SUM(p.val_original), 0)
      FROM tab_titulo_pagar p
     WHERE p.cod_empresa = company AND p.ind_status = 'A' AND p.dta_emissao <= date;

    RETURN process;
END
$$;

-- Functions for products and stock ---------------------------------------------------------------

-- Quantity of the item on hand at the company on that date: its entries minus its exits up to that
-- date, in that warehouse (0: every warehouse).
CREATE FUNCTION sp_obtem_saldo_item_qtde(company integer, item integer, warehouse integer, date date, kind varchar)
RETURNS numeric LANGUAGE sql STABLE AS $$
    SELECT COALESCE(SUM(CASE WHEN t.ind_tipo_movimento = 'E' THEN m.qtd_movimento_estoque
                             ELSE -m.qtd_movimento_estoque END), 0)
      FROM tab_movimento_estoque m
      JOIN tab_tipo_movimento_estoque t ON (t.cod_tipo_movimento = m.cod_tipo_movimento)
     WHERE m.cod_empresa = company
       AND m.cod_item = item
       AND (warehouse = 0 OR m.cod_almoxarifado = warehouse)
       AND m.dta_movimento <= date
$$;

-- Stock balance report: for the companies staged under the given process number (seq_detalhe =
-- company), stages one row per company and item moved in that warehouse (0: every warehouse) up to
-- the date (NULL: today), for that item (0: every item), under a new process number, and returns
-- the number: col_int_0 item, col_int_1 company, col_int_2 group, col_vc_0 item name, col_vc_4
-- group name, col_dp_0 quantity on hand, col_dp_1 its value at the average unit cost. The staged
-- companies are removed.
CREATE FUNCTION sp_rel_saldo_estoque(companies bigint, item integer, warehouse integer, date date,
                                     search varchar, kind varchar, inactive varchar)
RETURNS bigint LANGUAGE plpgsql AS $$
DECLARE
    process bigint := nextval('gen_processamento');
    day date := COALESCE(date, CURRENT_DATE);
BEGIN
    INSERT INTO tmp_processamento (seq_processo, seq_detalhe, col_int_0, col_int_1, col_int_2,
                                   col_vc_0, col_vc_4, col_dp_0, col_dp_1)
    SELECT process, ROW_NUMBER() OVER (ORDER BY s.cod_empresa, s.cod_item),
           s.cod_item, s.cod_empresa, g.cod_grupo_item, i.des_item, g.des_grupo_item, s.qty,
           s.qty * COALESCE(sp_obtem_custo_medio_item(s.cod_empresa, 0, s.cod_item, day, 1), 0)
      FROM (SELECT m.cod_empresa, m.cod_item,
                   SUM(CASE WHEN t.ind_tipo_movimento = 'E' THEN m.qtd_movimento_estoque
                            ELSE -m.qtd_movimento_estoque END) AS qty
              FROM tab_movimento_estoque m
              JOIN tab_tipo_movimento_estoque t ON (t.cod_tipo_movimento = m.cod_tipo_movimento)
             WHERE m.cod_empresa IN (SELECT c.seq_detalhe FROM tmp_processamento c
                                      WHERE c.seq_processo = companies)
               AND (item = 0 OR m.cod_item = item)
               AND (warehouse = 0 OR m.cod_almoxarifado = warehouse)
               AND m.dta_movimento <= day
             GROUP BY m.cod_empresa, m.cod_item) s
      JOIN tab_item i ON (i.cod_item = s.cod_item)
      JOIN tab_subgrupo_item sg ON (sg.cod_subgrupo_item = i.cod_subgrupo_item)
      JOIN tab_grupo_item g ON (g.cod_grupo_item = sg.cod_grupo_item);

    DELETE FROM tmp_processamento WHERE seq_processo = companies;

    RETURN process;
END
$$;
