var submenu0 = new Menu();
submenu0.add(1,1,'Cadastro','itens/cadastro.html');
submenu0.add(1,2,'Relatorios','itens/relatorios.html');
