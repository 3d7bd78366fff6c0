package gov.pr.celepar.framework.util;

/**
 * Utilitarios de texto.
 */
public class StringUtil {

	/**
	 * Retira os caracteres de mascara (pontos, virgulas, tracos, barras, espacos...), mantendo
	 * letras e algarismos.
	 */
	public static String retirarMascara(String texto) {
		// Only ASCII letters and digits are kept, so accented letters are removed too. Example:
		// "123.456.789-09" becomes "12345678909".
		return texto.replaceAll("[^A-Za-z0-9]", "");
	}

	/**
	 * Remove os algarismos (e a mascara), mantendo as letras.
	 */
	public static String removerNumeros(String texto) {
		return texto.replaceAll("[^A-Za-z]", "");
	}

	/**
	 * Remove as letras (e a mascara), mantendo os algarismos.
	 */
	public static String removerLetras(String texto) {
		return texto.replaceAll("[^0-9]", "");
	}
}
