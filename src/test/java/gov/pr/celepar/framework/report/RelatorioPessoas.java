/*
 * Report definition for the scheduler tests. The constructor gives ReportDefinition the compiled
 * pessoas template and the base directory. execute builds one row per given name, with ages
 * counting up from 20.
 */
package gov.pr.celepar.framework.report;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import net.sf.jasperreports.engine.JasperCompileManager;

/** A report as an application writes one: execute() fills the rows as HashMaps. */
public class RelatorioPessoas extends ReportDefinition {

	private static final long serialVersionUID = 1L;

	/**
	 * The names given to the constructor, one report row each.
	 */
	private final String[] nomes;

	public RelatorioPessoas(String pathBaseDir, String... nomes) {
		super(compilado(), pathBaseDir);
		this.nomes = nomes;
	}

	/**
	 * Synchronized so that reports built at the same time never compile into the same file at
	 * once. The template is compiled only while the .jasper file is missing; an existing file is
	 * reused even if the .jrxml has changed.
	 */
	static synchronized File compilado() {
		File jasper = new File("target/relatorios/pessoas.jasper");
		try {
			if (!jasper.exists()) {
				jasper.getParentFile().mkdirs();
				JasperCompileManager.compileReportToFile("src/test/resources/relatorios/pessoas.jrxml", jasper.getPath());
			}
		} catch (Exception e) {
			// Wrapped unchecked because compilado runs as an argument of super(...), where no
			// checked exception can be caught.
			throw new IllegalStateException(e);
		}
		return jasper;
	}

	@Override
	public void execute() throws Exception {
		ArrayList<HashMap<String, Object>> linhas = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < nomes.length; i++) {
			HashMap<String, Object> linha = new HashMap<String, Object>();
			linha.put("nome", nomes[i]);
			// Ages follow position: names ("Ana", "Bia") give rows Ana 20 and Bia 21.
			linha.put("idade", 20 + i);
			linhas.add(linha);
		}
		// Hands the rows to ReportDefinition as the report's data.
		setList(linhas);
	}
}
