/*
 * Fixed list of three cities, each only a name, that ExemploAction puts on every list request as
 * the page's choices.
 */
package gov.pr.celepar.exemplo;

import java.util.Arrays;
import java.util.List;

/** The choices of the radio list. */
public class Cidade {

	public static final List<Cidade> TODAS = Arrays.asList(new Cidade("Curitiba"), new Cidade("Londrina"),
			new Cidade("Maringa"));

	private final String nome;

	public Cidade(String nome) {
		this.nome = nome;
	}

	public String getNome() {
		return nome;
	}
}
