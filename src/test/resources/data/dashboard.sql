-- Dashboard rows: companies 10 and 11, fuel/arla/shop items, closings, coupons, notes, stock
-- movements, bills; the period under test is 01-03-2024 to 15-03-2024.
INSERT INTO tab_pessoa (cod_pessoa, nom_pessoa) VALUES
  (10, 'Ana Cliente'), (11, 'Bruno Cliente'), (12, 'Carla Cliente'), (13, 'Diego Vendedor'),
  (14, 'Eva Vendedora'), (15, 'Fabio Representante'), (20, 'Consumidor Final');
-- the final consumer is 20; company 11 leaves one of its four consumer codes unset
INSERT INTO tab_empresa (cod_empresa, nom_fantasia, cod_empresa_matriz, ind_ativo, cod_cons_gas, cod_cons_ace, cod_cons_retail, cod_cons_hungry)
VALUES (10, 'Posto Norte', 10, 'S', 20, 20, 20, 20), (11, 'Posto Sul', 10, 'S', 20, 20, 20, NULL);
INSERT INTO tab_unidade (cod_unidade, des_unidade) VALUES (1, 'LT'), (2, 'UN');
INSERT INTO tab_subgrupo_item (cod_subgrupo_item, des_subgrupo_item) VALUES (1, 'Combustivel'), (2, 'Loja');
INSERT INTO tab_item (cod_item, des_item, cod_unidade, cod_subgrupo_item) VALUES
  (100, 'Gasolina Comum', 1, 1), (101, 'Diesel S10', 1, 1), (102, 'Arla 32', 1, 1),
  (103, 'Oleo Motor', 2, 2), (104, 'Refrigerante', 2, 2);
-- tanks: arla (3) and disabled (5) tanks add no capacity; 4 has a null ind_arla
INSERT INTO tab_almoxarifado (cod_almoxarifado, des_almoxarifado, cod_empresa, cod_item_tanque, qtd_capacidade_tanque, ind_tanque, ind_arla, ind_desativado) VALUES
  (1, 'Tanque Gasolina', 10, 100, 10000, 'S', 'N', 'N'),
  (2, 'Tanque Diesel', 10, 101, 15000, 'S', 'N', 'N'),
  (3, 'Tanque Arla', 10, 102, 2000, 'S', 'S', 'N'),
  (4, 'Tanque Gasolina', 11, 100, 20000, 'S', NULL, 'N'),
  (5, 'Tanque Diesel', 11, 101, 5000, 'S', 'N', 'S'),
  (6, 'Loja', 10, NULL, NULL, 'N', 'N', 'N');
INSERT INTO tab_pdv (cod_pdv, des_pdv, cod_empresa) VALUES (10, 'Pista Norte', 10), (11, 'Loja Norte', 10), (12, 'Pista Sul', 11);
INSERT INTO tab_fechamento_caixa_pdv (seq_fechamento, cod_pdv, dta_fechamento, ind_status, val_diferenca_caixa) VALUES
  (1001, 10, '2024-03-02', 'F', -20), (1002, 11, '2024-03-05', 'A', 50), (1003, 12, '2024-03-10', 'F', 15),
  (1004, 12, '2024-03-14', 'R', -10), (1005, 10, '2024-03-20', 'F', -99),
  (1006, 10, '2023-03-10', 'F', 0), (1007, 11, '2024-02-10', 'F', 0);
INSERT INTO tab_resumo_venda_item (seq_fechamento, cod_item, ind_tipo_venda, qtd_item, val_liquido) VALUES
  (1001, 100, 'C', 100, 600), (1001, 102, 'C', 20, 80), (1001, 103, 'P', 3, 90),
  (1002, 101, 'C', 50, 300), (1002, 104, 'P', 10, 50),
  (1003, 100, 'C', 200, 1240), (1003, 104, 'P', 12, 60),
  (1004, 101, 'C', 30, 180), (1005, 100, 'C', 999, 9999),
  (1006, 100, 'C', 620, 3100), (1007, 100, 'C', 290, 1700), (1007, 103, 'P', 70, 2100);
INSERT INTO tab_cupom_fiscal (seq_cupom, seq_fechamento, cod_empresa, dta_cupom, cod_pessoa_cliente, cod_pessoa_vendedor, val_total_cupom, ind_cancelado) VALUES
  (3001, 1001, 10, '2024-03-02', 10, 13, 690, 'N'), (3002, 1001, 10, '2024-03-02', 20, 13, 80, 'N'),
  (3003, 1002, 10, '2024-03-05', NULL, NULL, 350, 'N'), (3004, 1003, 11, '2024-03-10', 11, 14, 1260, 'N'),
  (3005, 1003, 11, '2024-03-10', 10, 14, 45, 'S'), (3006, 1004, 11, '2024-03-14', 20, NULL, 180, 'N'),
  (3007, 1001, 10, '2024-03-02', 10, 13, 25, 'S'), (3008, 1003, 11, '2024-03-10', 10, 13, 40, 'N');
INSERT INTO tab_item_cupom_fiscal (seq_cupom, cod_item, cod_pessoa_vendedor, qtd_item, val_total_item, val_desconto_rateado, val_acrescimo_rateado, ind_cancelado) VALUES
  (3001, 100, NULL, 100, 600, 0, 0, 'N'), (3001, 103, NULL, 3, 90, 0, 0, 'N'),
  (3002, 102, NULL, 20, 80, 0, 0, 'N'),
  (3003, 101, NULL, 50, 300, 0, 0, 'N'), (3003, 104, 14, 10, 50, 0, 0, 'N'),
  (3004, 100, NULL, 200, 1250, 10, 0, 'N'), (3004, 104, NULL, 4, 18, 0, 2, 'N'), (3004, 103, NULL, 1, 30, 0, 0, 'S'),
  (3005, 104, NULL, 9, 45, 0, 0, 'N'), (3006, 101, NULL, 30, 180, 0, 0, 'N'),
  (3007, 103, NULL, 1, 25, 0, 0, 'N'), (3008, 104, NULL, 8, 40, 0, 0, 'N');
INSERT INTO tab_natureza_operacao (cod_natureza_operacao, ind_gera_financeiro, ind_devolucao, ind_transferencia) VALUES (1, 'S', 'N', NULL);
INSERT INTO tab_modelo_documento_fiscal (cod_modelo_documento, cod_modelo_doc_anexo_7) VALUES (55, '55');
INSERT INTO tab_nota_fiscal_saida (seq_nota, cod_empresa, dta_emissao, cod_pessoa_cliente, cod_pessoa_representante, cod_modelo_documento, cod_situacao_nfe, ind_status, ind_finalidade_nota, ind_nfc_pdv) VALUES
  (501, 10, '2024-03-03', 11, 15, 55, '100', 'N', '1', 'N'),
  (502, 11, '2024-03-12', 10, 15, 55, '100', 'N', '1', 'N'),
  (503, 10, '2024-03-04', 11, 15, 55, '100', 'C', '1', 'N');
INSERT INTO tab_item_nfs (seq_nota, cod_item, cod_natureza_operacao, cod_unidade_venda, qtd_item, qtd_item_convertido, val_bruto_item, val_total_item) VALUES
  (501, 101, 1, 1, 500, 500, 3000, 2950), (501, 103, 1, 2, 2, 2, 60, 60),
  (502, 104, 1, 2, 24, 24, 120, 120), (503, 100, 1, 1, 1000, 1000, 6000, 6000);
-- stock movement types: E entry, S exit
INSERT INTO tab_tipo_movimento_estoque (cod_tipo_movimento, ind_tipo_movimento) VALUES
  (1, 'E'), (2, 'E'), (3, 'S'), (4, 'S'), (10005, 'S'), (10006, 'E');
INSERT INTO tab_conta_resultado (cod_conta_resultado) VALUES (3);
INSERT INTO tab_resultado (seq_lancamento, cod_empresa, cod_conta_resultado, dta_lancamento, val_lancamento) VALUES
  (1, 10, 3, '2024-03-02', 4000), (2, 11, 3, '2024-03-10', 150), (3, 10, 3, '2024-03-25', 999);
INSERT INTO tab_movimento_estoque (seq_movimento, cod_empresa, cod_item, cod_tipo_movimento, dta_movimento, qtd_movimento_estoque, val_movimento_estoque, seq_lancamento_resultado) VALUES
  (2001, 10, 100, 4, '2024-03-02', 100, 4000, 1), (2002, 11, 104, 4, '2024-03-10', 16, 150, 2),
  (2003, 10, 100, 4, '2024-03-25', 10, 999, 3), (2004, 10, 103, 1, '2024-01-10', 200, 4000, NULL),
  (2005, 11, 104, 1, '2024-01-10', 300, 1500, NULL), (2006, 10, 102, 1, '2024-01-10', 100, 300, NULL),
  (2007, 10, 103, 3, '2024-03-08', 4, 80, NULL), (2008, 11, 104, 3, '2024-03-11', 6, 30, NULL),
  (2009, 10, 103, 2, '2024-03-09', 2, 40, NULL), (2010, 10, 103, 3, '2024-04-02', 50, 1000, NULL),
  (2011, 10, 103, 1, CURRENT_DATE + 30, 1000, 20000, NULL), (2012, 10, 100, 10005, '2024-03-04', 45, 270, NULL),
  (2013, 11, 100, 10005, '2024-03-12', 45, 279, NULL), (2014, 10, 101, 10006, '2024-03-06', 30, 180, NULL),
  (2015, 10, 100, 1, '2024-01-05', 5000, 25000, NULL), (2016, 11, 101, 10005, '2024-02-20', 100, 600, NULL);
INSERT INTO tab_titulo_receber (seq_titulo, cod_empresa, dta_vencimento, val_original, ind_status) VALUES
  (1, 10, '2024-03-05', 100, 'A'), (2, 11, '2024-03-15', 250.50, 'A'), (3, 10, '2024-03-10', 999, 'Q'), (4, 10, '2024-03-16', 70, 'A');
INSERT INTO tab_titulo_pagar (seq_titulo, cod_empresa, dta_vencimento, val_original, ind_status) VALUES
  (1, 10, '2024-03-01', 500, 'A'), (2, 10, '2024-03-15', 120.25, 'A'), (3, 11, '2024-03-07', 80, 'A'), (4, 11, '2024-02-29', 40, 'A');
