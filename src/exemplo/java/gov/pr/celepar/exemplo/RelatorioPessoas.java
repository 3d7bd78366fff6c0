package gov.pr.celepar.exemplo;

import gov.pr.celepar.framework.report.ReportDefinition;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.util.JRSaver;

/** The example's report: every person, one HashMap a row. */
public class RelatorioPessoas extends ReportDefinition {

	private static final long serialVersionUID = 1L;

	/** Report files live under target/: the compiled report here, scheduled PDFs in ../../data/relatorios. */
	static final File BASE = new File("target/exemplo/relatorios/web/base").getAbsoluteFile();

	public RelatorioPessoas() throws Exception {
		// compilado runs before the superclass constructor, since its result is an argument to it.
		super(compilado(), BASE.getPath());
	}

	/** Compiles the .jrxml the first time a report is asked for. */
	private static synchronized File compilado() throws Exception {
		File jasper = new File(BASE, "pessoas.jasper");
		// Only the file's existence is checked, so an edited .jrxml is not recompiled while the
		// .jasper remains.
		if (!jasper.exists()) {
			BASE.mkdirs();
			// Resolves to target/exemplo/relatorios/data.
			new File(BASE, "../../data").mkdirs();
			JRSaver.saveObject(JasperCompileManager.compileReport(
					RelatorioPessoas.class.getResourceAsStream("/relatorios/pessoas.jrxml")), jasper);
		}
		return jasper;
	}

	@Override
	public void execute() throws Exception {
		ArrayList<HashMap<String, Object>> linhas = new ArrayList<HashMap<String, Object>>();
		// Rows are ordered by name. The keys "nome" and "cidade" are the field names the report
		// reads.
		for (Pessoa p : new PessoaDAO().listar(new String[] { "nome", "asc" })) {
			HashMap<String, Object> linha = new HashMap<String, Object>();
			linha.put("nome", p.getNome());
			linha.put("cidade", p.getCidade());
			linhas.add(linha);
		}
		setList(linhas);
	}
}
