var submenu0 = new Menu();
submenu0.add(1,1,'Cadastro de pessoas','itens/cadastro.html');
submenu0.add(1,2,'Relat&oacute;rios','itens/relatorios.html');
