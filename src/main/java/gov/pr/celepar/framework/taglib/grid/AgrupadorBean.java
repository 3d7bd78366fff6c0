/*
 * Holds the grouping settings that Agrupador passes to Table: the nested property path compared
 * between records, the heading label and the CSS class of the heading cell.
 */
package gov.pr.celepar.framework.taglib.grid;

class AgrupadorBean {
	
	private String atributo;
	private String label;
	private String classAgrupador;

	public String getAtributo() {
		return atributo;
	}

	public void setAtributo(String atributo) {
		this.atributo = atributo;
	}

	public String getClassAgrupador() {
		return classAgrupador;
	}

	public void setClassAgrupador(String classAgrupador) {
		this.classAgrupador = classAgrupador;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

}
