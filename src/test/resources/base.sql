-- Rows that every test shares: two companies of the store, the manager "gestor" (password
-- "segredo") with every access row, "caixa" (password "caixa") without any, "joao.silva" (password
-- "gerente") who may read the bill total and "joao_silva" (password "silva") who may not.
INSERT INTO tab_estado VALUES (1, 'SP');
INSERT INTO tab_cidade VALUES (1, 'Campinas', 1);
INSERT INTO tab_pessoa (cod_pessoa, nom_pessoa) VALUES (1, 'Maria Gestora'), (2, 'Joao Caixa');
INSERT INTO tab_empresa (cod_empresa, nom_fantasia, nom_razao_social, num_cnpj, cod_cidade, cod_empresa_matriz, ind_ativo)
VALUES (1, 'Posto Centro', 'Posto Centro Ltda', '11222333000181', 1, 1, 'S'),
       (2, 'Posto Rodovia', 'Posto Rodovia Ltda', '11222333000262', 1, 1, 'S');
INSERT INTO tab_usuario (cod_usuario, nom_usuario, des_senha, cod_pessoa)
VALUES (1, 'gestor', '40847951488F9395F242F30ED27CDC47', 1),
       (2, 'caixa', UPPER(MD5('caixa')), 2);
INSERT INTO tab_rel_usuario_empresa VALUES (1, 1), (1, 2), (2, 1);
INSERT INTO tab_acesso_usuario (cod_usuario, cod_programa, cod_funcao) VALUES (1, 1039, 1), (1, 935, 1), (1, 936, 1), (1, 938, 1), (1, 939, 1), (1, 941, 1), (1, 942, 1), (1, 943, 1), (1, 944, 1), (1, 945, 1), (1, 946, 1), (1, 949, 1), (1, 950, 1), (1, 951, 1), (1, 952, 1), (1, 954, 1), (1, 955, 1), (1, 956, 1), (1, 957, 1), (1, 958, 1), (1, 959, 1), (1, 960, 1), (1, 986, 1), (1, 987, 1), (1, 988, 1), (1, 989, 1), (1, 990, 1), (1, 937, 4), (1, 953, 4), (1, 940, 4027), (1, 940, 94);
INSERT INTO tab_pessoa (cod_pessoa, nom_pessoa) VALUES (3, 'Joao Silva'), (4, 'Joao Gerente');
INSERT INTO tab_usuario (cod_usuario, nom_usuario, des_senha, cod_pessoa)
VALUES (3, 'joao_silva', UPPER(MD5('silva')), 3),
       (4, 'joao.silva', UPPER(MD5('gerente')), 4);
INSERT INTO tab_rel_usuario_empresa VALUES (3, 1), (4, 1);
INSERT INTO tab_acesso_usuario (cod_usuario, cod_programa, cod_funcao) VALUES (4, 951, 1);
