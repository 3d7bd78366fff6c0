package gov.pr.celepar.framework.upload;

import javax.servlet.http.HttpServletRequest;

/**
 * Controla os uploads máximo por aplicação.
 */
public interface LimitUploadHandler {
	/**
	 * Retorna o tamanho máximo permitido para upload.
	 */
	public long maxUploadSize(HttpServletRequest request);
}
