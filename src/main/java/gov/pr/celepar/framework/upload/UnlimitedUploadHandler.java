package gov.pr.celepar.framework.upload;

import javax.servlet.http.HttpServletRequest;

/**
 * Handler Padrão para a não limitação do tamanho de uploads.
 */
public class UnlimitedUploadHandler implements LimitUploadHandler {

	/**
	 * Long.MAX_VALUE means no size check can ever be exceeded.
	 */
	public long maxUploadSize(HttpServletRequest request) {
		return Long.MAX_VALUE;
	}

}
