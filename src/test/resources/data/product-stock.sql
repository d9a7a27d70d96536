-- Products, fuel prices, tanks, tank loads and stock (ProductStockTest). Company 10 is not linked
-- to the user "gestor". Dates are relative to today.
INSERT INTO tab_pessoa (cod_pessoa, nom_pessoa, ind_fornecedor) VALUES (10, 'Distribuidora Sul', 'S'), (11, 'Petro Norte', 'S');
INSERT INTO tab_empresa (cod_empresa, nom_fantasia, nom_razao_social, num_cnpj, cod_cidade, cod_empresa_matriz, ind_ativo)
VALUES (10, 'Posto Vila', 'Posto Vila Ltda', '11222333000343', 1, 1, 'S');
-- Company 2 takes the stored average cost (parameter 410).
INSERT INTO tab_parametro_empresa (cod_empresa, cod_parametro, val_parametro) VALUES (2, 410, 'S');

INSERT INTO tab_grupo_item (cod_grupo_item, des_grupo_item) VALUES (1, 'COMBUSTIVEIS'), (2, 'LUBRIFICANTES'), (3, 'BEBIDAS'), (4, 'CONVENIENCIA');
INSERT INTO tab_subgrupo_item (cod_subgrupo_item, des_subgrupo_item, cod_grupo_item) VALUES (11, 'GASOLINAS', 1), (12, 'ALCOOL', 1), (21, 'OLEOS', 2), (31, 'AGUAS', 3);
INSERT INTO tab_item (cod_item, des_item, cod_barra, cod_subgrupo_item)
VALUES (100, 'GASOLINA COMUM', NULL, 11), (101, 'ETANOL', NULL, 12), (102, 'DIESEL S10', NULL, 11),
       (103, 'GASOLINA ADITIVADA', NULL, 11), (200, 'OLEO MOTOR 1L', '789-1234567895', 21),
       (201, 'AGUA MINERAL 500ML', '7890000000201', 31), (202, 'AGUA COM GAS 500ML', '7890000000202', 31),
       (203, 'AGUA TONICA', '7890000000203', 31);
INSERT INTO tab_item_empresa (cod_item, cod_empresa, ind_item_ativo, val_custo_medio)
VALUES (100, 1, 'S', 9.0000), (101, 1, 'S', NULL), (100, 2, 'S', 5.2000), (102, 2, 'S', 6.0000), (103, 2, 'S', 5.5000),
       (200, 1, 'S', 0), (201, 1, 'S', 0), (202, 1, 'S', 0), (203, 1, 'N', 0), (200, 2, 'S', 32.0000), (201, 2, 'S', 1.2000),
       (200, 10, 'S', 30.0000);

-- Tanks 1-4 and 8, shops 5-6 and 9; 4 and 7 are deactivated.
INSERT INTO tab_almoxarifado (cod_almoxarifado, des_almoxarifado, cod_empresa, cod_item_tanque, qtd_capacidade_tanque, ind_tanque, ind_arla, ind_desativado)
VALUES (1, 'TANQUE 1 GASOLINA', 1, 100, 15000, 'S', 'N', 'N'), (2, 'TANQUE 2 ETANOL', 1, 101, 10000, 'S', 'N', 'N'),
       (3, 'TANQUE 1 GASOLINA', 2, 100, 20000, 'S', 'N', 'N'), (4, 'TANQUE 3 DIESEL', 2, 102, 10000, 'S', 'N', 'S'),
       (5, 'LOJA', 1, NULL, NULL, 'N', 'N', 'N'), (6, 'LOJA', 2, NULL, NULL, 'N', 'N', 'N'),
       (7, 'DEPOSITO', 1, NULL, NULL, 'N', 'N', 'S'), (8, 'TANQUE 4 ADITIVADA', 2, 103, 15000, 'S', 'N', 'N'),
       (9, 'LOJA VILA', 10, NULL, NULL, 'N', 'N', 'N');
INSERT INTO tab_bico_combustivel (cod_bico, num_bico, des_bico, cod_tanque, ind_desativado)
VALUES (1, 1, 'BICO 1', 1, 'N'), (2, 2, 'BICO 2', 1, 'N'), (3, 3, 'BICO 3', 2, 'N'), (4, 1, 'BICO 1', 3, 'N'),
       (5, 4, 'BICO 4', 1, 'S'), (6, 2, 'BICO 2', 8, 'N');

-- General sale prices (no person, no condition), negotiated ones (one starting today) and a scheduled one.
INSERT INTO tab_preco_venda (cod_item, cod_empresa, dta_inicio, cod_pessoa, val_preco_venda_a, val_preco_venda_b)
VALUES (100, 1, CURRENT_DATE - 10, NULL, 5.49, 5.59), (100, 1, CURRENT_DATE - 2, NULL, 5.79, 5.89),
       (100, 1, CURRENT_DATE - 2, 10, 5.00, 5.00), (100, 1, CURRENT_DATE + 3, NULL, 6.09, 6.19),
       (101, 1, CURRENT_DATE - 5, NULL, 3.99, 0), (100, 2, CURRENT_DATE - 1, NULL, 5.69, 5.79),
       (103, 2, CURRENT_DATE - 1, NULL, 5.99, 6.09), (103, 2, CURRENT_DATE, 10, 5.89, 5.89),
       (200, 1, CURRENT_DATE - 3, NULL, 45.00, 48.00), (201, 1, CURRENT_DATE - 3, NULL, 3.50, 0),
       (202, 1, CURRENT_DATE - 3, NULL, 4.00, 0), (200, 2, CURRENT_DATE - 3, NULL, 47.00, 0);

INSERT INTO tab_tipo_movimento_estoque (cod_tipo_movimento, ind_tipo_movimento) VALUES (1, 'E'), (2, 'S');
INSERT INTO tab_movimento_estoque (seq_movimento, cod_empresa, cod_item, cod_tipo_movimento, dta_movimento, qtd_movimento_estoque, val_movimento_estoque, cod_almoxarifado)
VALUES (1, 1, 100, 1, CURRENT_DATE - 20, 10000, 50000, 1), (2, 1, 100, 1, CURRENT_DATE - 5, 5000, 26000, 1),
       (3, 1, 100, 2, CURRENT_DATE - 3, 6000, 30400, 1), (4, 1, 101, 1, CURRENT_DATE - 10, 4000, 12000, 2),
       (5, 1, 101, 2, CURRENT_DATE - 1, 1500, 4500, 2), (6, 1, 100, 1, CURRENT_DATE + 2, 1000, 5300, 1),
       (7, 2, 100, 1, CURRENT_DATE - 15, 12000, 61200, 3), (8, 2, 100, 2, CURRENT_DATE - 2, 4000, 20400, 3),
       (10, 1, 200, 1, CURRENT_DATE - 30, 24, 720, 5), (11, 1, 200, 1, CURRENT_DATE - 10, 12, 396, 5),
       (12, 1, 200, 2, CURRENT_DATE - 4, 6, 186, 5), (13, 1, 201, 1, CURRENT_DATE - 8, 48, 48, 5),
       (14, 1, 201, 2, CURRENT_DATE - 1, 48, 48, 5), (15, 1, 202, 1, CURRENT_DATE - 6, 20, 30, 5),
       (16, 2, 200, 1, CURRENT_DATE - 12, 10, 320, 6), (17, 2, 201, 1, CURRENT_DATE - 7, 24, 28.80, 6),
       (18, 10, 200, 1, CURRENT_DATE - 9, 5, 150, 9);

-- Incoming invoices behind the entries (invoice 5 fills a shop, not a tank).
INSERT INTO tab_nota_fiscal_entrada (seq_nota, num_nota, dta_emissao, cod_pessoa_fornecedor)
VALUES (1, 1001, CURRENT_DATE - 21, 10), (2, 1002, CURRENT_DATE - 11, 11), (3, 1003, CURRENT_DATE - 6, 10),
       (4, 2001, CURRENT_DATE - 16, 11), (5, 3001, CURRENT_DATE - 11, 10);
INSERT INTO tab_item_nfe (seq_nota, seq_movimento_estoque) VALUES (1, 1), (2, 4), (3, 2), (4, 7), (5, 11);

-- Fuel sold per cash closing: the one 50 days ago is out of the 40-day window.
INSERT INTO tab_pdv (cod_pdv, des_pdv, cod_empresa, ind_pdv_desativado) VALUES (1, 'PDV 1', 1, 'N'), (2, 'PDV 2', 2, 'N');
INSERT INTO tab_fechamento_caixa_pdv (seq_fechamento, cod_pdv, dta_fechamento, num_fechamento, ind_status)
VALUES (1, 1, CURRENT_DATE - 3, 1, 'F'), (2, 2, CURRENT_DATE - 2, 1, 'F'), (3, 1, CURRENT_DATE - 50, 2, 'F');
INSERT INTO tab_resumo_venda_item (seq_fechamento, cod_item, cod_almoxarifado, ind_tipo_venda, qtd_item, val_liquido)
VALUES (1, 100, 1, 'C', 6000, 34740), (1, 101, 2, 'C', 1500, 5985), (1, 200, 5, 'P', 6, 270),
       (2, 100, 3, 'C', 4000, 22760), (3, 100, 1, 'C', 3000, 16470);

-- Changing a product price takes function 4 of program 1039. "leitor" (password "leitor") may only
-- read product prices and stock; his company comes through a user group, none is linked to him.
INSERT INTO tab_acesso_usuario (cod_usuario, cod_programa, cod_funcao) VALUES (1, 1039, 4);
INSERT INTO tab_pessoa (cod_pessoa, nom_pessoa) VALUES (5, 'Leo Leitor');
INSERT INTO tab_usuario (cod_usuario, nom_usuario, des_senha, cod_pessoa) VALUES (5, 'leitor', UPPER(MD5('leitor')), 5);
INSERT INTO tab_acesso_usuario (cod_usuario, cod_programa, cod_funcao) VALUES (5, 1039, 1), (5, 989, 1);
INSERT INTO tab_rel_usuario_grupo (cod_usuario, cod_grupo) VALUES (5, 7);
INSERT INTO tab_rel_grupo_empresa (cod_grupo, cod_empresa) VALUES (7, 1);
