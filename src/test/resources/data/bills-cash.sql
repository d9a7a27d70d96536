-- Bills payable/receivable (dates relative to today) and cash closings of points of sale with
-- fuel coupons of several sellers and shifts (fixed days 2024-03-10 .. 2024-03-12).
INSERT INTO tab_pessoa (cod_pessoa, nom_pessoa) VALUES
    (10, 'Distribuidora Alfa'), (11, 'Transportes Beta'), (12, 'Cliente Gama'), (13, 'Cliente Delta'),
    (20, 'Ana Frentista'), (21, 'Bruno Frentista'), (22, 'Carla Frentista');

INSERT INTO tab_titulo_pagar (seq_titulo, num_titulo, cod_empresa, cod_pessoa_favorecido, dta_emissao, dta_vencimento, val_original, ind_status) VALUES
    (101, 'P-101', 1, 10, CURRENT_DATE - 20, CURRENT_DATE - 5, 100.00, 'A'),
    (102, 'P-102', 2, 11, CURRENT_DATE - 10, CURRENT_DATE - 1, 50.10, 'A'),
    (103, 'P-103', 1, 10, CURRENT_DATE - 3, CURRENT_DATE, 200.00, 'A'),
    (104, 'P-104', 2, 10, CURRENT_DATE, CURRENT_DATE + 10, 300.25, 'A'),
    (105, 'P-105', 1, 11, CURRENT_DATE - 2, CURRENT_DATE + 30, 75.00, 'A'),
    (106, 'P-106', 1, 10, CURRENT_DATE - 40, CURRENT_DATE - 7, 999.00, 'Q');

INSERT INTO tab_titulo_receber (seq_titulo, num_titulo, cod_empresa, cod_pessoa_sacado, dta_emissao, dta_vencimento, val_original, ind_status) VALUES
    (201, 'R-201', 1, 12, CURRENT_DATE - 15, CURRENT_DATE - 2, 120.00, 'A'),
    (202, 'R-202', 2, 13, CURRENT_DATE - 5, CURRENT_DATE + 5, 80.00, 'A'),
    (203, 'R-203', 1, 13, CURRENT_DATE - 1, CURRENT_DATE + 20, 40.00, 'A'),
    (204, 'R-204', 2, 12, CURRENT_DATE - 30, CURRENT_DATE - 1, 500.00, 'L');

INSERT INTO tab_pdv (cod_pdv, des_pdv, cod_empresa, ind_pdv_desativado) VALUES
    (31, 'Caixa Pista', 1, 'N'), (32, 'Caixa Loja', 1, 'N'), (33, 'Caixa Rodovia', 2, 'N'), (34, 'Caixa Antigo', 1, 'S');

INSERT INTO tab_forma_pagto_pdv (cod_forma_pagto, des_forma_pagto) VALUES (1, 'Dinheiro'), (2, 'Cartao'), (3, 'PIX');

INSERT INTO tab_item (cod_item, des_item) VALUES (501, 'Gasolina Comum'), (502, 'Etanol'), (503, 'Oleo Motor');

INSERT INTO tab_fechamento_caixa_pdv (seq_fechamento, cod_pdv, dta_fechamento, num_fechamento, ind_status, val_diferenca_caixa) VALUES
    (41, 31, '2024-03-10', 1, 'F', 0),
    (42, 31, '2024-03-10', 2, 'A', -5.50),
    (43, 33, '2024-03-10', 1, 'A', 12.00),
    (44, 32, '2024-03-11', 1, 'R', 3.00),
    (45, 31, '2024-03-11', 1, 'E', 1.25),
    (46, 32, '2024-03-12', NULL, 'A', 0.75);

INSERT INTO tab_cupom_fiscal (seq_cupom, seq_fechamento, cod_empresa, dta_cupom, cod_pessoa_vendedor, val_total_cupom, ind_cancelado) VALUES
    (1001, 41, 1, '2024-03-10', 20, 90.00, 'N'),
    (1002, 41, 1, '2024-03-10', 21, 80.00, 'N'),
    (1003, 41, 1, '2024-03-10', 20, 30.00, 'S'),
    (1004, 42, 1, '2024-03-10', 20, 110.00, 'N'),
    (1005, 42, 1, '2024-03-10', NULL, 40.00, 'N'),
    (1006, 43, 2, '2024-03-10', 22, 180.00, 'N'),
    (1007, 43, 2, '2024-03-10', 22, 32.00, 'N'),
    (1008, 45, 1, '2024-03-11', 21, 72.00, 'N');

-- Fuel items have a pump reading (num_encerrante > 0); the oil does not. Coupon 1007 is Carla's,
-- but its item was pumped by Bruno.
INSERT INTO tab_item_cupom_fiscal (seq_cupom, cod_item, cod_pessoa_vendedor, qtd_item, val_total_item, num_encerrante, ind_cancelado) VALUES
    (1001, 501, NULL, 10, 60.00, 1000, 'N'),
    (1001, 503, NULL, 1, 30.00, 0, 'N'),
    (1002, 502, NULL, 20, 80.00, 2000, 'N'),
    (1003, 501, NULL, 5, 30.00, 1010, 'N'),
    (1004, 501, 20, 15, 90.00, 1020, 'N'),
    (1004, 502, NULL, 5, 20.00, 2010, 'N'),
    (1005, 502, NULL, 10, 40.00, 2020, 'N'),
    (1006, 501, NULL, 30, 180.00, 3000, 'N'),
    (1007, 502, 21, 8, 32.00, 3010, 'N'),
    (1008, 501, NULL, 12, 72.00, 1100, 'N'),
    (1008, 502, NULL, 3, 12.00, 2100, 'S');

INSERT INTO tab_pagamento_cupom (seq_cupom, cod_forma_pagto, val_pagamento) VALUES
    (1001, 1, 90.00), (1002, 2, 80.00), (1003, 1, 30.00), (1004, 1, 50.00), (1004, 3, 60.00),
    (1005, 3, 40.00), (1006, 2, 180.00), (1007, 1, 32.00), (1008, 2, 72.00);
