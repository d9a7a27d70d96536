-- Quotations sent to suppliers (time limits relative to today), one supplier answer already in,
-- and purchase orders of three companies on fixed days of March 2024.
INSERT INTO tab_estado (cod_estado, sgl_estado) VALUES (10, 'MG');
INSERT INTO tab_cidade (cod_cidade, nom_cidade, cod_estado) VALUES (10, 'Uberlandia', 10);

INSERT INTO tab_empresa (cod_empresa, nom_fantasia, nom_razao_social, num_cnpj, des_logradouro, cod_cidade, cod_empresa_matriz, des_email, ind_ativo) VALUES
    (10, 'Posto Serra', 'Posto Serra Ltda', '10000000000110', 'Rod. BR-050 km 12', 10, 1, 'compras@serra.com', 'S');

INSERT INTO tab_pessoa (cod_pessoa, nom_pessoa, num_cnpj_cpf, des_logradouro, cod_cidade, ind_fornecedor) VALUES
    (10, 'Distribuidora Alfa', '30111222000144', 'Av. Industrial 100', 10, 'S'),
    (11, 'Beta Lubrificantes', '40111222000155', 'Rua das Oficinas 7', 1, 'S'),
    (12, 'Gama Pecas', '50111222000166', 'Rua Um 1', 1, 'S'),
    (13, 'Delta Filtros', '60111222000177', 'Rua Dois 2', 1, 'S');

INSERT INTO tab_unidade (cod_unidade, des_unidade, num_fator_conversao) VALUES
    (10, 'CX 12', 12), (11, 'UN', 1), (12, 'LT', 1);

INSERT INTO tab_item (cod_item, des_item, cod_barra, cod_unidade) VALUES
    (100, 'Oleo 5W30 1L', '7891000000011', 11),
    (101, 'Filtro de ar', '7891000000028', 11),
    (102, 'Aditivo radiador', '7891000000035', 12);

INSERT INTO tab_item_fornecedor (cod_item, cod_pessoa_fornecedor, cod_item_fornecedor) VALUES
    (100, 10, 'ALF-530'), (101, 10, 'ALF-FA1'), (100, 11, 'BET-1');

INSERT INTO tab_condicao_pagamento (cod_condicao_pagamento, des_condicao_pagamento) VALUES (3, '30/60 dias');

-- 20 and 24 open, 21 cancelled, 22 closed, 23 open but its time limit has passed
INSERT INTO tab_plan_cotacao (seq_plan_cotacao, des_plan_cotacao, dta_plan_cotacao, ind_status_cotacao, ind_tipo_cotacao, nom_usuario, cod_empresa) VALUES
    (20, 'Lubrificantes e filtros', '2024-05-02', 'A', 'N', 'gestor', 10),
    (21, 'Cancelada', '2024-04-01', 'C', 'N', 'gestor', 1),
    (22, 'Encerrada', '2024-04-02', 'F', 'N', 'gestor', 2),
    (23, 'Vencida', '2024-04-03', 'A', 'N', 'gestor', 2),
    (24, 'Oleo', '2024-05-06', 'A', 'N', 'gestor', 10);

INSERT INTO tab_plan_cotacao_item (seq_plan_cotacao, seq_plan_cotacao_item, cod_item, cod_unidade_cotacao, qtd_sugerida, qtd_criticada, qtd_cotacao, qtd_cotacao_convertida, des_observacao) VALUES
    (20, 1, 100, 10, 6, 5, 5, 60, 'caixas fechadas'),
    (20, 2, 101, 11, 10, 12, 12, 12, NULL),
    (20, 3, 102, 12, 40, 40, 40, 40, NULL),
    (23, 1, 100, 11, 3, 3, 3, 3, NULL),
    (24, 1, 100, 11, 3, 3, 3, 3, NULL);

INSERT INTO tab_plan_cotacao_enviada_fornecedor (seq_plan_cotacao, cod_fornecedor, des_link_cotacao, dta_limite_cotacao) VALUES
    (20, 10, 'link-20-10', CURRENT_DATE + 3),
    (20, 11, 'link-20-11', CURRENT_DATE),
    (20, 12, 'link-20-12', CURRENT_DATE + 3),
    (20, 13, 'link-20-13', CURRENT_DATE + 3),
    (21, 10, 'link-21-10', CURRENT_DATE + 3),
    (22, 10, 'link-22-10', CURRENT_DATE + 3),
    (23, 10, 'link-23-10', CURRENT_DATE - 1),
    (24, 10, 'link-24-10', CURRENT_DATE + 3),
    (24, 11, 'link-24-11', CURRENT_DATE + 3);

-- Gama has already answered quotation 20
INSERT INTO tab_plan_cotacao_for (seq_plan_cotacao_for, seq_plan_cotacao, cod_condicao_pagamento, cod_fornecedor, dta_inclusao, dta_limite_cotacao, vlr_frete, ind_tipo_frete, des_observacao, vlr_total_cotacao) VALUES
    (40, 20, 3, 12, CURRENT_DATE - 1, CURRENT_DATE + 5, 0, 'C', NULL, 150);
INSERT INTO tab_plan_cotacao_item_for (seq_plan_cotacao_for, seq_plan_cotacao_item, cod_item, cod_unidade_cotacao, qtd_cotacao, qtd_cotacao_convertida, val_unitario, val_total, qtd_dias_prazo_entrega, ind_item_indisponivel) VALUES
    (40, 1, 100, 10, 5, 60, 2.5, 150, 4, 'N');

INSERT INTO tab_pedido_compra (seq_pedido, cod_empresa, cod_pessoa_fornecedor, dta_pedido, val_total, ind_status) VALUES
    (501, 1, 10, '2024-03-05', 1500.50, 'P'),
    (502, 2, 11, '2024-03-10', 820.00, 'P'),
    (503, 10, 10, '2024-03-10', 310.25, 'A'),
    (504, 1, 12, '2024-02-20', 99.90, 'C'),
    (505, 2, 10, '2024-03-15', 2000.00, 'P');
