package gov.pr.celepar.framework.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

/**
 * Fonte de dados de relatório baseada em uma lista de {@link HashMap}, um por registro.
 */
public class ReportDS implements JRDataSource, Serializable {

	private static final long	serialVersionUID	= 2870834475169931901L;

	/**
	 * The iterator stays null until setList is called. Until then next returns false and the
	 * report has no rows.
	 */
	private Iterator			iterator;
	private HashMap				hashMap;

	public boolean next() throws JRException {
		if (iterator != null && iterator.hasNext()) {
			// Every list element must be a HashMap. Any other type throws ClassCastException.
			hashMap = ( HashMap ) iterator.next();
			return true;
		}
		return false;
	}

	/**
	 * Iteration starts again from the first element of the given list.
	 */
	public void setList(ArrayList list) {
		iterator = list.iterator();
	}

	/**
	 * Obtém {@link HashMap} com os atributos do registro atual.
	 * 
	 * @return HashMap com os atributos registro atual
	 */
	public HashMap getObject() {
		return hashMap;
	}

	/**
	 * Obtém valor no atributo dos {@link HashMap} passado como parâmetro.
	 * 
	 * @param field
	 *            atributo desejado.
	 * @return Object com os dados do atributo do registro atual
	 */
	public Object getFieldValue(JRField field) throws JRException {
		// The field name is the map key. A key absent from the current record yields a null value.
		return hashMap.get( field.getName() );
	}
}
