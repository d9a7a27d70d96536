-- Projections, fuel summaries, payment forms and product rankings. Dates hang on CURRENT_DATE (T):
-- companies 10 and 11 sell fuel at T-43 .. T (and a year ago), merchandise at T-5 and T-40, and
-- take payments at T-2 and T; companies 12 and 13 sell merchandise this month, last month and in
-- this month a year ago (the month projections).
INSERT INTO tab_pessoa (cod_pessoa, nom_pessoa) VALUES (20, 'VISA'), (21, 'MASTER');
INSERT INTO tab_empresa (cod_empresa, nom_fantasia, nom_razao_social, num_cnpj, cod_cidade, cod_empresa_matriz, ind_ativo)
VALUES (10, 'Posto Norte', 'Posto Norte Ltda', '50000000000150', 1, 10, 'S'),
       (11, 'Posto Sul', 'Posto Sul Ltda', '50000000000231', 1, 10, 'S'),
       (12, 'Posto Leste', 'Posto Leste Ltda', '50000000000312', 1, 10, 'S'),
       (13, 'Posto Oeste', 'Posto Oeste Ltda', '50000000000401', 1, 10, 'S');

INSERT INTO tab_unidade (cod_unidade, des_unidade, num_fator_conversao) VALUES (1, 'LITRO', 1), (2, 'UNIDADE', 1);
INSERT INTO tab_departamento_item (cod_departamento) VALUES (1);
INSERT INTO tab_secao_item (cod_secao_item, cod_departamento) VALUES (1, 1);
INSERT INTO tab_grupo_item (cod_grupo_item, des_grupo_item, cod_secao_item)
VALUES (10, 'COMBUSTIVEIS', 1), (20, 'BEBIDAS', 1), (30, 'LUBRIFICANTES', 1);
INSERT INTO tab_subgrupo_item (cod_subgrupo_item, des_subgrupo_item, cod_grupo_item)
VALUES (101, 'GASOLINA', 10), (102, 'DIESEL', 10), (103, 'ARLA', 10), (201, 'REFRIGERANTES', 20), (301, 'OLEOS', 30);
INSERT INTO tab_item (cod_item, des_item, cod_unidade, cod_subgrupo_item)
VALUES (100, 'GASOLINA COMUM', 1, 101), (101, 'DIESEL S10', 1, 102), (102, 'ARLA 32', 1, 103),
       (200, 'REFRIGERANTE LATA', 2, 201), (201, 'AGUA MINERAL', 2, 201),
       (300, 'OLEO 5W30', 2, 301), (301, 'FILTRO DE AR', 2, 301), (302, 'PALHETA', 2, 301), (303, 'ADITIVO', 2, 301);
-- every item at every company, active but for ADITIVO at company 10
INSERT INTO tab_item_empresa (cod_item, cod_empresa, ind_item_ativo)
SELECT i.cod_item, e.cod_empresa, CASE WHEN i.cod_item = 303 AND e.cod_empresa = 10 THEN 'N' ELSE 'S' END
FROM tab_item i CROSS JOIN tab_empresa e WHERE e.cod_empresa >= 10;

-- tanks are linked to themselves (fuel, left out of the merchandise routes); 4 holds ARLA
INSERT INTO tab_almoxarifado (cod_almoxarifado, des_almoxarifado, cod_empresa, cod_item_tanque, cod_tanque_vinculado, ind_tanque, ind_arla)
VALUES (1, 'TANQUE GASOLINA', 10, 100, 1, 'S', 'N'), (2, 'TANQUE DIESEL', 10, 101, 2, 'S', 'N'),
       (3, 'LOJA', 10, NULL, NULL, 'N', 'N'), (4, 'ARLA', 10, NULL, NULL, 'N', 'S'),
       (5, 'TANQUE GASOLINA', 11, 100, 5, 'S', 'N'), (6, 'LOJA', 11, NULL, NULL, 'N', 'N'),
       (7, 'TANQUE DIESEL', 11, 101, 7, 'S', 'N'), (8, 'LOJA', 12, NULL, NULL, 'N', 'N'), (9, 'LOJA', 13, NULL, NULL, 'N', 'N');

INSERT INTO tab_pdv (cod_pdv, des_pdv, cod_empresa) VALUES (10, 'Caixa Norte', 10), (11, 'Caixa Sul', 11), (12, 'Caixa Leste', 12), (13, 'Caixa Oeste', 13);
INSERT INTO tab_fechamento_caixa_pdv (seq_fechamento, cod_pdv, dta_fechamento, ind_status, val_nota_a_prazo, val_vale_motorista, val_haver_entrada)
VALUES (1043, 10, CURRENT_DATE - 43, 'F', 0, 0, 0),
       (1142, 11, CURRENT_DATE - 42, 'F', 0, 0, 0),
       (1040, 10, CURRENT_DATE - 40, 'F', 0, 0, 0),
       (1020, 10, CURRENT_DATE - 20, 'F', 0, 0, 0),
       (1120, 11, CURRENT_DATE - 20, 'F', 0, 0, 0),
       (1005, 10, CURRENT_DATE - 5, 'F', 0, 0, 0),
       (1006, 10, CURRENT_DATE - 5, 'A', 0, 0, 0),
       (1105, 11, CURRENT_DATE - 5, 'F', 0, 0, 0),
       (1001, 10, CURRENT_DATE - 2, 'F', 500, 60, 0),
       (1101, 11, CURRENT_DATE - 2, 'F', 0, 0, 0),
       (1003, 10, CURRENT_DATE, 'F', 70, 0, 40),
       (1199, 11, CAST(CURRENT_DATE - INTERVAL '1 year' AS date) - 1, 'F', 0, 0, 0),
       (1201, 12, date_trunc('month', CURRENT_DATE)::date + 1, 'F', 0, 0, 0),
       (1209, 12, date_trunc('month', CURRENT_DATE)::date + 9, 'F', 0, 0, 0),
       (1291, 12, CAST(date_trunc('month', CURRENT_DATE) - INTERVAL '1 month' AS date) + 1, 'F', 0, 0, 0),
       (1292, 12, CAST(date_trunc('month', CURRENT_DATE) - INTERVAL '1 month' AS date) + 15, 'F', 0, 0, 0),
       (1299, 12, CAST(date_trunc('month', CURRENT_DATE) - INTERVAL '1 year' AS date) + 2, 'F', 0, 0, 0),
       (1301, 13, date_trunc('month', CURRENT_DATE)::date + 4, 'F', 0, 0, 0),
       (1391, 13, CAST(date_trunc('month', CURRENT_DATE) - INTERVAL '1 month' AS date) + 4, 'F', 0, 0, 0);

-- stock: 1 entry, 2 exit; each fuel sale has its exit (the cost of the fuel summary)
INSERT INTO tab_tipo_movimento_estoque (cod_tipo_movimento, ind_tipo_movimento) VALUES (1, 'E'), (2, 'S');
INSERT INTO tab_movimento_estoque (seq_movimento, cod_empresa, cod_item, cod_tipo_movimento, dta_movimento, qtd_movimento_estoque, val_movimento_estoque)
VALUES (1, 10, 100, 2, CURRENT_DATE - 43, 1000, 5000), (2, 11, 101, 2, CURRENT_DATE - 42, 200, 1000),
       (3, 10, 100, 2, CURRENT_DATE - 20, 300, 1500), (4, 11, 101, 2, CURRENT_DATE - 20, 200, 1000),
       (5, 10, 100, 2, CURRENT_DATE - 5, 100, 500), (6, 10, 100, 2, CURRENT_DATE - 2, 100, 510),
       (7, 10, 101, 2, CURRENT_DATE - 2, 50, 260), (8, 10, 102, 2, CURRENT_DATE - 2, 10, 30),
       (9, 11, 100, 2, CURRENT_DATE - 2, 60, 306), (10, 10, 100, 2, CURRENT_DATE, 40, 204),
       (11, 11, 100, 2, CAST(CURRENT_DATE - INTERVAL '1 year' AS date) - 1, 50, 250),
       (20, 10, 200, 1, CURRENT_DATE - 60, 100, 300), (21, 10, 201, 1, CURRENT_DATE - 60, 50, 50),
       (22, 10, 201, 2, CURRENT_DATE - 4, 12, 12), (23, 10, 300, 1, CURRENT_DATE - 60, 10, 200),
       (24, 10, 301, 1, CURRENT_DATE - 60, 5, 100), (25, 10, 301, 2, CURRENT_DATE - 50, 5, 100),
       (26, 10, 302, 1, CURRENT_DATE - 60, 4, 80), (27, 10, 303, 1, CURRENT_DATE - 60, 6, 60),
       (28, 11, 201, 1, CURRENT_DATE - 60, 40, 40), (29, 11, 200, 1, CURRENT_DATE - 60, 24, 72);

-- 'C' fuel, 'P' merchandise
INSERT INTO tab_resumo_venda_item (seq_fechamento, cod_item, cod_almoxarifado, ind_tipo_venda, qtd_item, val_liquido, val_desconto, val_acrescimo, seq_movimento_estoque)
VALUES (1043, 100, 1, 'C', 1000, 6000, 0, 0, 1),
       (1142, 101, 7, 'C', 200, 1200, 0, 0, 2),
       (1040, 302, 3, 'P', 1, 25, 0, 0, NULL),
       (1020, 100, 1, 'C', 300, 1800, 0, 0, 3),
       (1120, 101, 7, 'C', 200, 1200, 0, 0, 4),
       (1005, 100, 1, 'C', 100, 600, 0, 0, 5),
       (1005, 200, 3, 'P', 10, 45, 5, 0, NULL),
       (1005, 300, 3, 'P', 2, 60, 0, 0, NULL),
       (1006, 200, 3, 'P', 100, 500, 0, 0, NULL),
       (1105, 201, 6, 'P', 30, 60, 0, 3, NULL),
       (1001, 100, 1, 'C', 100, 620, 0, 0, 6),
       (1001, 101, 2, 'C', 50, 310, 0, 0, 7),
       (1001, 102, 4, 'C', 10, 40, 0, 0, 8),
       (1101, 100, 5, 'C', 60, 372, 0, 0, 9),
       (1003, 100, 1, 'C', 40, 248, 0, 0, 10),
       (1199, 100, 5, 'C', 50, 300, 0, 0, 11),
       (1201, 200, 8, 'P', 10, 50, 0, 0, NULL),
       (1201, 300, 8, 'P', 2, 50, 0, 0, NULL),
       (1209, 201, 8, 'P', 25, 50, 0, 0, NULL),
       (1291, 200, 8, 'P', 16, 80, 0, 0, NULL),
       (1292, 201, 8, 'P', 15, 30, 0, 0, NULL),
       (1299, 200, 8, 'P', 180, 900, 0, 0, NULL),
       (1301, 300, 9, 'P', 1, 25, 0, 0, NULL),
       (1391, 300, 9, 'P', 4, 100, 0, 0, NULL);

-- invoices at T-4: 1 counts; 2 is a transfer, 3 is cancelled
INSERT INTO tab_natureza_operacao (cod_natureza_operacao, ind_gera_financeiro, ind_devolucao, ind_transferencia)
VALUES (1, 'S', 'N', 'N'), (2, 'S', 'N', 'S');
INSERT INTO tab_nota_fiscal_saida (seq_nota, cod_empresa, dta_emissao, cod_natureza_operacao, cod_situacao_nfe, ind_status, ind_finalidade_nota, ind_nfc_pdv)
VALUES (1, 10, CURRENT_DATE - 4, 1, '100', 'N', '1', 'N'),
       (2, 11, CURRENT_DATE - 4, 2, '100', 'N', '1', 'N'),
       (3, 10, CURRENT_DATE - 4, 1, '101', 'C', '1', 'N');
INSERT INTO tab_item_nfs (seq_nota, cod_item, cod_natureza_operacao, qtd_item, qtd_item_convertido, val_bruto_item, val_total_item, seq_movimento_estoque)
VALUES (1, 201, 1, 12, 12, 24.10, 24.10, 22), (1, 300, 1, 1, 1, 35, 35, NULL),
       (2, 200, 2, 50, 50, 200, 200, NULL), (3, 300, 1, 5, 5, 175, 175, NULL);

-- payments of company 10's closings 1001 (T-2) and 1003 (T); company 11's debit card stays out
INSERT INTO tab_cheque_recebido (ind_origem, seq_lancamento_origem, seq_cupom, val_cheque, dta_predatado)
VALUES ('FE', 1001, 1, 150, NULL), ('FE', 1003, 2, 50, NULL), ('FE', 1001, 3, 120, CURRENT_DATE + 30);
INSERT INTO tab_titulo_receber (seq_titulo, cod_empresa, cod_pessoa_sacado, val_original, ind_tipo_titulo, ind_fatura, seq_fechamento)
VALUES (501, 10, 20, 300, 'CC', 'N', 1001), (502, 10, 20, 100, 'CC', 'N', 1003), (503, 10, 21, 80, 'PL', 'N', 1003),
       (504, 10, 1, 40, 'CP', 'N', 1003), (505, 10, 1, 250, 'NP', 'N', 1001), (506, 10, 1, 250, 'NP', 'N', 1001);
INSERT INTO tab_duplicata_receber (seq_fechamento, seq_cupom, seq_titulo_receber, ind_tipo)
VALUES (1001, 4, 501, 'CC'), (1003, 5, 502, 'CC'), (1003, 6, 503, 'CC'),
       (1001, 9, 505, 'CF'), (1001, 10, 506, 'CF'), (1003, 11, NULL, 'FR');
INSERT INTO tab_cartao_debito_fechamento (seq_fechamento, seq_cupom, cod_pessoa_administradora, val_comprovante)
VALUES (1001, 7, 20, 250), (1001, 8, 20, 50), (1101, 12, 20, 999);
INSERT INTO tab_vale_cliente (seq_vale, seq_fechamento) VALUES (1, 1001), (2, 1001);
