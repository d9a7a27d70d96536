-- Sales reports: customers 10-13 (12 buys nothing that counts), two subgroups, three items, coupons
-- and invoices in March/April 2024 at companies 1 and 2, this month's closings for the sale total,
-- stock entries for the average cost, results for the DRE and open bills for the liquidity.
INSERT INTO tab_pessoa (cod_pessoa, nom_pessoa, num_cnpj_cpf, des_logradouro, des_complemento, nom_bairro, num_cep, cod_cidade)
VALUES (10, 'Ana Cliente', '11111111111', 'Rua A, 1', 'Casa', 'Centro', '13000-001', 1),
       (11, 'Bruno Cliente', '22222222222', 'Rua B, 2', NULL, 'Taquaral', '13000-002', 1),
       (12, 'Carla Sem Compra', '33333333333', 'Rua C, 3', NULL, 'Cambui', '13000-003', 1),
       (13, 'Davi Nota', '44444444444', 'Rua D, 4', NULL, 'Barao', '13000-004', 1);
INSERT INTO tab_classe_cliente (cod_classe_cliente, des_classe_cliente) VALUES (1, 'Frota'), (2, 'Varejo');
INSERT INTO tab_pessoa_cliente (cod_pessoa) VALUES (10), (11), (12), (13);
INSERT INTO tab_pessoa_cliente_empresa (cod_pessoa, cod_empresa, cod_classe_cliente)
VALUES (10, 1, 1), (10, 2, 1), (11, 1, 2), (13, 2, 1);

INSERT INTO tab_subgrupo_item (cod_subgrupo_item, des_subgrupo_item) VALUES (10, 'Gasolina'), (20, 'Lubrificantes');
INSERT INTO tab_item (cod_item, des_item, cod_subgrupo_item) VALUES (10, 'Gasolina Comum', 10), (20, 'Oleo 1L', 20), (21, 'Aditivo', 20);
INSERT INTO tab_item_empresa (cod_item, cod_empresa) VALUES (10, 1), (20, 1), (21, 1), (10, 2), (21, 2);

-- Average costs: item 10 at company 1 is 5.00 up to 10/03 and 5.50 from 11/03; item 20 15.00;
-- item 10 at company 2 5.50; item 21 at company 2 10.00; item 21 at company 1 has none (cost 0).
INSERT INTO tab_tipo_movimento_estoque (cod_tipo_movimento, ind_tipo_movimento) VALUES (1, 'E'), (2, 'S');
INSERT INTO tab_movimento_estoque (seq_movimento, cod_empresa, cod_item, cod_tipo_movimento, dta_movimento, qtd_movimento_estoque, val_movimento_estoque)
VALUES (1, 1, 10, 1, '2024-03-01', 1000, 5000),
       (2, 1, 10, 1, '2024-03-11', 1000, 6000),
       (3, 1, 10, 2, '2024-03-12', 100, 550),
       (4, 1, 20, 1, '2024-03-01', 10, 150),
       (5, 2, 10, 1, '2024-03-01', 500, 2750),
       (6, 2, 21, 1, '2024-03-01', 10, 100),
       (7, 1, 20, 1, '2024-04-02', 10, 300);

INSERT INTO tab_pdv (cod_pdv, des_pdv, cod_empresa) VALUES (10, 'Caixa Centro', 1), (20, 'Caixa Rodovia', 2);
INSERT INTO tab_fechamento_caixa_pdv (seq_fechamento, cod_pdv, dta_fechamento)
VALUES (100, 10, '2024-03-10'), (101, 10, '2024-03-11'), (200, 20, '2024-03-10'), (102, 10, '2024-04-05'),
       (300, 10, CURRENT_DATE), (301, 20, CURRENT_DATE), (302, 10, date_trunc('month', CURRENT_DATE)::date - 1);

INSERT INTO tab_cupom_fiscal (seq_cupom, seq_fechamento, cod_empresa, dta_cupom, cod_pessoa_cliente, ind_cancelado)
VALUES (1000, 100, 1, '2024-03-10', 10, 'N'),
       (1001, 101, 1, '2024-03-11', 11, 'N'),
       (1002, 100, 1, '2024-03-10', 11, 'S'),
       (1003, 200, 2, '2024-03-10', 10, 'N'),
       (1004, 102, 1, '2024-04-05', 10, 'N'),
       (1005, 100, 1, '2024-03-10', NULL, 'N');
INSERT INTO tab_item_cupom_fiscal (seq_cupom, cod_item, qtd_item, val_total_item, val_desconto_rateado, val_acrescimo_rateado, ind_cancelado)
VALUES (1000, 10, 20, 120, 0, 0, 'N'),
       (1000, 20, 2, 50, 5, 0, 'N'),
       (1001, 10, 10, 65, 0, 1, 'N'),
       (1001, 21, 1, 20, 0, 0, 'N'),
       (1001, 20, 1, 25, 0, 0, 'S'),
       (1002, 10, 50, 300, 0, 0, 'N'),
       (1003, 10, 30, 180, 0, 0, 'N'),
       (1004, 10, 40, 260, 0, 0, 'N'),
       (1005, 20, 3, 75, 0, 0, 'N');

-- Invoices: only 5000 counts (5001 makes no financial entry, 5002 is cancelled).
INSERT INTO tab_natureza_operacao (cod_natureza_operacao, cod_tipo_movimento_estoque, ind_gera_financeiro)
VALUES (1, 15, 'S'), (2, 15, 'N');
INSERT INTO tab_pre_venda (seq_pre_venda) VALUES (1), (2), (3);
INSERT INTO tab_nota_fiscal_saida (seq_nota, cod_empresa, dta_emissao, cod_pessoa_cliente, cod_natureza_operacao, seq_pre_venda, ind_status)
VALUES (5000, 2, '2024-03-12', 13, 1, 1, 'A'),
       (5001, 1, '2024-03-12', 12, 2, 2, 'A'),
       (5002, 1, '2024-03-12', 13, 1, 3, 'C');
INSERT INTO tab_item_nfs (seq_nota, cod_item, qtd_item_convertido, val_total_item)
VALUES (5000, 21, 4, 80), (5001, 20, 1, 30), (5002, 10, 5, 30);

-- This month's closings: fuel ('C') 100 + 50.5 litres, 600 + 300.25; products and last month's
-- closing do not count.
INSERT INTO tab_resumo_venda_item (seq_fechamento, cod_item, ind_tipo_venda, qtd_item, val_liquido)
VALUES (300, 10, 'C', 100, 600), (300, 20, 'P', 5, 100), (301, 10, 'C', 50.5, 300.25), (302, 10, 'C', 70, 420);

-- Results: March 2024 at company 1, February 2024 at company 2, October 2023 outside the window.
INSERT INTO tab_resultado (seq_lancamento, cod_empresa, cod_conta_resultado, dta_lancamento, val_lancamento)
VALUES (1, 1, 1, '2024-03-05', 1000), (2, 1, 2, '2024-03-06', 200), (3, 1, 3, '2024-03-07', 600),
       (4, 1, 13, '2024-03-08', 50), (5, 1, 14, '2024-03-08', 30), (6, 1, 5, '2024-03-09', 100),
       (7, 1, 6, '2024-03-09', 20), (8, 1, 8, '2024-03-10', 10), (9, 1, 10, '2024-03-10', 5),
       (10, 1, 4, '2024-03-10', 77), (11, 2, 1, '2024-02-10', 500), (12, 2, 3, '2024-02-11', 300),
       (13, 1, 1, '2023-10-10', 999);

-- Open bills up to 31/03/2024: receivable 400 + 100, payable 300 + 100.
INSERT INTO tab_titulo_receber (seq_titulo, cod_empresa, dta_emissao, val_original, ind_status)
VALUES (1, 1, '2024-03-05', 400, 'A'), (2, 2, '2024-03-20', 100, 'A'), (3, 1, '2024-03-06', 999, 'Q'), (4, 1, '2024-04-02', 50, 'A');
INSERT INTO tab_titulo_pagar (seq_titulo, cod_empresa, dta_emissao, val_original, ind_status)
VALUES (1, 1, '2024-03-01', 300, 'A'), (2, 2, '2024-03-15', 100, 'A'), (3, 1, '2024-04-10', 70, 'A');
