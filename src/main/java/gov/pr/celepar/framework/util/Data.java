package gov.pr.celepar.framework.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Utilitarios de datas.
 */
public class Data {

	/**
	 * Indica se a data ja passou.
	 */
	public static boolean isPassado(Date data) {
		// A date equal to the current millisecond counts as neither past nor future. Null throws
		// NullPointerException.
		return data.getTime() < System.currentTimeMillis();
	}

	/**
	 * Indica se a data ainda esta por vir.
	 */
	public static boolean isFuturo(Date data) {
		return data.getTime() > System.currentTimeMillis();
	}

	/**
	 * Formata a data como dd/MM/yyyy HH:mm:ss.
	 */
	public static String formataDataHora(Date data) {
		// A new formatter on each call, because SimpleDateFormat is not thread-safe and this
		// static method can run on many threads.
		return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(data);
	}
}
