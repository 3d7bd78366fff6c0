package gov.pr.celepar.framework.util;

import java.util.Collection;

/**
 * Uma pagina de registros de uma listagem: os registros da pagina, o total de registros da
 * listagem, a quantidade de registros por pagina e o numero da pagina atual (iniciando em 1).
 */
public class Pagina {

	/**
	 * Values are stored exactly as passed. Nothing checks that paginaAtual starts at 1 or that
	 * registros holds at most quantidade items.
	 */
	private Integer totalRegistros;
	private Integer paginaAtual;
	private Integer quantidade;
	private Collection registros;

	public Pagina(Integer totalRegistros, Integer paginaAtual, Integer quantidade, Collection registros) {
		this.totalRegistros = totalRegistros;
		this.paginaAtual = paginaAtual;
		this.quantidade = quantidade;
		this.registros = registros;
	}

	public Integer getTotalRegistros() {
		return totalRegistros;
	}

	public Integer getPaginaAtual() {
		return paginaAtual;
	}

	public Integer getQuantidade() {
		return quantidade;
	}

	public Collection getRegistros() {
		return registros;
	}
}
