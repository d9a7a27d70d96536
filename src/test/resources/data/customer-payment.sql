-- Customers, suppliers, credit, classes, payment forms/conditions and price rules (CustomerPaymentTest).
INSERT INTO tab_estado (cod_estado, sgl_estado) VALUES (2, 'MG');
INSERT INTO tab_cidade (cod_cidade, nom_cidade, cod_estado) VALUES (2, 'Uberaba', 2);
INSERT INTO tab_empresa (cod_empresa, nom_fantasia, nom_razao_social, num_cnpj, cod_cidade, cod_empresa_matriz, ind_ativo)
VALUES (10, 'Posto Serra', 'Posto Serra Ltda', '11222333000343', 2, 10, 'S');
UPDATE tab_empresa SET num_insc_estadual = '123456', num_cep = '13010000', des_email = 'centro@posto.com' WHERE cod_empresa = 1;

INSERT INTO tab_pessoa (cod_pessoa, nom_pessoa, nom_fantasia, num_cnpj_cpf, des_logradouro, nom_bairro, cod_cidade,
                        ind_cliente, ind_fornecedor, ind_pessoa_ativa, ind_bloqueado)
VALUES (10, 'Ana Cliente', 'Ana', '11111111111', 'Rua A, 10', 'Centro', 1, 'S', 'N', 'S', 'N'),
       (11, 'Bruno Cliente', 'Bruno', '22222222222', 'Rua B, 20', 'Fabricio', 2, 'S', 'N', 'S', 'S'),
       (12, 'Carla Inativa', 'Carla', '44444444444', 'Rua C, 30', 'Centro', 1, 'S', 'N', 'N', NULL),
       (13, 'Distribuidora Sul', 'Sul', '33333333000133', 'Av. Sul, 1', 'Industrial', 2, 'N', 'S', 'S', 'N'),
       (14, 'Atacado Norte', 'Norte', '55555555000155', 'Rod. Norte, km 2', NULL, NULL, 'S', 'S', 'S', 'N'),
       (15, 'Fornecedor Antigo', 'Antigo', '66666666000166', NULL, NULL, 1, 'N', 'S', 'N', 'N'),
       (16, 'Eva Sem Prazo', 'Eva', '77777777777', 'Rua E, 50', 'Centro', 1, 'S', 'N', 'S', 'N');

INSERT INTO tab_pessoa_cliente (cod_pessoa, val_limite_credito, ind_nota_prazo, ind_cheque_predatado, ind_cheque, ind_carta_frete)
VALUES (10, 1000, 'S', 'N', 'N', 'N'), (11, 500, 'N', 'N', 'S', 'N'), (14, 2000, 'N', 'N', 'N', 'S'), (16, 0, 'N', 'N', 'N', 'N');

-- Customer 10: overdue 100 + 50, to come 200 (today counts as to come), paid 300 and another customer's 70 left out.
INSERT INTO tab_titulo_receber (seq_titulo, num_titulo, cod_empresa, cod_pessoa_sacado, dta_emissao, dta_vencimento, val_original, ind_status)
VALUES (1, 'R1', 1, 10, CURRENT_DATE - 40, CURRENT_DATE - 10, 100, 'A'),
       (2, 'R2', 2, 10, CURRENT_DATE - 30, CURRENT_DATE - 1, 50, 'A'),
       (3, 'R3', 1, 10, CURRENT_DATE - 5, CURRENT_DATE, 120, 'A'),
       (4, 'R4', 2, 10, CURRENT_DATE - 2, CURRENT_DATE + 20, 80, 'A'),
       (5, 'R5', 1, 10, CURRENT_DATE - 60, CURRENT_DATE - 30, 300, 'Q'),
       (6, 'R6', 1, 11, CURRENT_DATE - 20, CURRENT_DATE - 3, 70, 'A');

INSERT INTO tab_titulo_pagar (seq_titulo, num_titulo, cod_empresa, cod_pessoa_favorecido, dta_emissao, dta_vencimento, val_original, ind_status)
VALUES (1, 'P1', 1, 13, CURRENT_DATE - 20, CURRENT_DATE - 2, 900, 'A'),
       (2, 'P2', 2, 14, CURRENT_DATE - 3, CURRENT_DATE + 10, 400, 'A'),
       (3, 'P3', 1, 14, CURRENT_DATE - 50, CURRENT_DATE - 20, 250, 'Q');

INSERT INTO tab_classe_cliente (cod_classe_cliente, des_classe_cliente) VALUES (2, 'Frota'), (1, 'Varejo');
INSERT INTO tab_pessoa_cliente_empresa (cod_pessoa, cod_empresa, cod_classe_cliente)
VALUES (10, 1, 1), (16, 2, 1), (11, 1, 2), (14, 2, 2);

INSERT INTO tab_forma_pagto_pdv (cod_forma_pagto, des_forma_pagto) VALUES (1, 'Dinheiro'), (2, 'Cartao Credito'), (3, 'Nota a Prazo');
INSERT INTO tab_condicao_pagamento (cod_condicao_pagamento, des_condicao_pagamento) VALUES (1, 'A vista'), (2, '30 dias');

INSERT INTO tab_item (cod_item, des_item) VALUES (100, 'Gasolina Comum'), (200, 'Etanol');
-- Item 100 at company 2 has no stored cost: its cost is the average of its entries, (5000 + 5400) / 2000 = 5.20.
INSERT INTO tab_item_empresa (cod_item, cod_empresa, ind_item_ativo, val_custo_medio)
VALUES (100, 1, 'S', 5.00), (100, 2, 'S', 0), (200, 1, 'S', 3.00), (200, 2, 'S', 3.20);
INSERT INTO tab_tipo_movimento_estoque (cod_tipo_movimento, ind_tipo_movimento) VALUES (1, 'E'), (2, 'S');
INSERT INTO tab_movimento_estoque (seq_movimento, cod_empresa, cod_item, cod_tipo_movimento, dta_movimento, qtd_movimento_estoque, val_movimento_estoque)
VALUES (1, 2, 100, 1, CURRENT_DATE - 20, 1000, 5000), (2, 2, 100, 1, CURRENT_DATE - 5, 1000, 5400),
       (3, 2, 100, 2, CURRENT_DATE - 4, 800, 4000), (4, 1, 100, 1, CURRENT_DATE - 5, 1000, 9000);

-- General prices (no customer, no condition; item 100 at company 1 rises in 5 days), then customer 10's prices (ids 50-52).
INSERT INTO tab_preco_venda (id_preco, cod_item, cod_empresa, dta_inicio, cod_pessoa, cod_condicao_pagamento, ind_todas_empresas,
                             ind_tipo_negociacao, ind_tipo_preco_base, ind_percentual_valor, val_preco_venda_a)
VALUES (1, 100, 1, CURRENT_DATE - 30, NULL, NULL, NULL, 'P', 'A', NULL, 6.00),
       (2, 100, 1, CURRENT_DATE - 5, NULL, NULL, NULL, 'P', 'A', NULL, 6.20),
       (3, 100, 2, CURRENT_DATE - 10, NULL, NULL, NULL, 'P', 'A', NULL, 6.40),
       (4, 200, 1, CURRENT_DATE - 20, NULL, NULL, NULL, 'P', 'A', NULL, 4.00),
       (5, 200, 2, CURRENT_DATE - 20, NULL, NULL, NULL, 'P', 'A', NULL, 4.10),
       (6, 100, 1, CURRENT_DATE + 5, NULL, NULL, NULL, 'P', 'A', NULL, 6.50),
       (50, 100, 1, CURRENT_DATE - 15, 10, NULL, 'N', 'P', 'A', NULL, 5.80),
       (51, 100, 1, CURRENT_DATE - 2, 10, NULL, 'N', 'P', 'A', NULL, 5.90),
       (52, 200, 2, CURRENT_DATE - 1, 10, 3, 'N', 'D', 'A', 'V', 0.10);

-- Class rules: Frota pays 0.20 less for item 100 in cash at every company (an older rule is superseded);
-- Varejo pays a fixed 3.90 (column B) for item 200 by any payment, at company 1 only, and a fixed 5.95 for item 100 in cash.
INSERT INTO tab_regra_preco_venda_classe_cliente (seq_preco, cod_regra_preco, cod_classe_cliente, cod_item, dta_inicio,
                                                  ind_tipo_negociacao, ind_tipo_preco_base, ind_percentual_valor, val_preco_venda_a, val_preco_venda_b)
VALUES (69, 6, 2, 100, CURRENT_DATE - 40, 'D', 'A', 'V', 0.50, NULL),
       (70, 7, 2, 100, CURRENT_DATE - 3, 'D', 'A', 'V', 0.20, NULL),
       (71, 8, 1, 200, CURRENT_DATE - 1, 'P', 'B', NULL, NULL, 3.90),
       (72, 9, 1, 100, CURRENT_DATE - 10, 'P', 'A', NULL, 5.95, NULL);
INSERT INTO tab_regra_preco_classe_cliente_pagto (cod_regra_preco, cod_forma_pagto) VALUES (6, 1), (7, 1), (9, 1);
INSERT INTO tab_regra_preco_classe_cliente_empresa (cod_regra_preco, cod_empresa) VALUES (8, 1);

-- Users whose names differ in one letter: each sees its own company only.
INSERT INTO tab_usuario (cod_usuario, nom_usuario, des_senha) VALUES (5, 'posto_1', UPPER(MD5('posto'))), (6, 'posto01', UPPER(MD5('posto')));
INSERT INTO tab_rel_usuario_empresa VALUES (5, 1), (6, 2);
