/*
 * Serves as a Struts dispatch base that turns exceptions from the dispatched method into request
 * attributes instead of letting them propagate. A subclass method calls setActionForward before
 * work that may fail, so execute can return that forward when it catches an exception. The forward
 * lives in a per-thread slot that is cleared at the start of each execute. Helper methods put
 * messages from Mensagem into request attributes and run form validation by hand.
 */
package gov.pr.celepar.framework.action;

import gov.pr.celepar.framework.exception.ApplicationException;
import gov.pr.celepar.framework.mensagem.Mensagem;
import gov.pr.celepar.framework.mensagem.MensagemInterface;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.actions.DispatchAction;

public class BaseDispatchAction extends DispatchAction {

	/**
	 * Static and per-thread, so one action instance shared by concurrent requests keeps each
	 * thread's error forward apart.
	 */
	private static ThreadLocal<ActionForward> actionForward = new ThreadLocal<ActionForward>();

	private static Logger logger = Logger.getLogger(BaseDispatchAction.class);

	public ActionForward getActionForward() {
		return actionForward.get();
	}

	public void setActionForward(final ActionForward forward) {
		actionForward.set(forward);
	}

	private void resetActionForward() {
		actionForward.remove();
	}

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Clears any forward left on this thread by an earlier call; if the dispatched method sets
		// none, the catch blocks return null.
		resetActionForward();
		try {
			return super.execute(mapping, form, request, response);
		} catch (ApplicationException appEx) {
			// Exceptions that carry a root cause are logged as errors; those without one are
			// logged only at debug level.
			if (appEx.getCausaRaiz() != null) {
				logger.error("ERRO TRATADO PELA APLICACAO: ", appEx);
			} else {
				logger.debug("ERRO TRATADO PELA APLICACAO: ", appEx);
			}
			request.setAttribute("APPLICATION_EXCEPTION", appEx);
			return getActionForward();
		} catch (Exception ex) {
			logger.error("ERRO INESPERADO: ", ex);
			MensagemInterface msgInterface = Mensagem.getInstance();
			// The page sees a generic message from the default key, with the real exception kept
			// as the cause.
			request.setAttribute("EXCEPTION", new Exception(msgInterface
					.getMessage(msgInterface.getMessageKeyPadrao()), ex));
			return getActionForward();
		}
	}

	protected void addAlertMessage(final String msgKey,
			final HttpServletRequest request) {
		// A null or empty key leaves the request untouched, so an ALERT_MESSAGE set earlier stays.
		if (msgKey != null && msgKey.length() > 0) {
			request
					.setAttribute("ALERT_MESSAGE", Mensagem.getInstance()
							.getMessage(msgKey));
		}
	}

	protected void addAlertMessage(final String msgKey,
			final String[] parametros, final HttpServletRequest request) {
		if (msgKey != null && msgKey.length() > 0) {
			request.setAttribute("ALERT_MESSAGE", Mensagem.getInstance()
					.getMessage(msgKey, parametros));
		}
	}

	protected void addMessage(final String msgKey,
			final HttpServletRequest request) {
		if (msgKey != null && msgKey.length() > 0) {
			request.setAttribute("MENSAGEM", Mensagem.getInstance().getMessage(
					msgKey));
		}
	}

	protected void addMessage(final String msgKey,
			final String[] parametros, final HttpServletRequest request) {
		if (msgKey != null && msgKey.length() > 0) {
			request.setAttribute("MENSAGEM", Mensagem.getInstance()
					.getMessage(msgKey, parametros));
		}
	}

	protected boolean validaForm(ActionMapping mapping, ActionForm form, 
			HttpServletRequest request) {
		// Calls the form's own validate directly, whatever the mapping's validate setting. A null
		// result, as from a form that does not override validate, counts as valid.
		final ActionMessages messages = form.validate(mapping, request);
		if (messages != null && messages.size() > 0) {
			saveErrors(request, messages);
			return false;
		}
		return true;
	}
}
