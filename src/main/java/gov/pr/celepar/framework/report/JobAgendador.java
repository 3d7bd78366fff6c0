package gov.pr.celepar.framework.report;

import java.io.File;

import org.apache.log4j.Logger;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.StatefulJob;

/**
 * Esta classe é responsável por executar o agendamento automático de relatórios.
 */
public class JobAgendador implements StatefulJob {

	/**
	 * This is relative to the report base directory. Agendador and FileGC find the pdf files here
	 * too.
	 */
	public static final String	diretorioDestino	= "../../data/relatorios";
	private static Logger	log	= Logger.getLogger(JobAgendador.class);

	public void execute(JobExecutionContext context) {

		log.info(">>> Iniciando relat\u00f3rio " + context.getJobDetail().getName());
		JobDataMap dataMap = context.getJobDetail().getJobDataMap();
		ReportDefinition rd = ( ReportDefinition ) dataMap.get("relatorio");
		try {
			String name = context.getJobDetail().getName();
			rd.execute();
			
			File dir = new File(rd.getPathBaseDir() + File.separator + diretorioDestino + File.separator);
			// mkdir creates only the last directory. The parent of relatorios must already exist.
			if(!dir.exists())
				dir.mkdir();
			
			// The pdf is named after the job so Agendador and FileGC can find it by job name
			// alone.
			rd.salvarArquivoPdf(rd.getPathBaseDir() + File.separator + diretorioDestino + File.separator, name + ".pdf");
		} catch (Exception e) {
			// Errors are logged and not rethrown, so the scheduler records the run as finished
			// normally.
			log.error("Erro ao executar relat\u00f3rio " + context.getJobDetail().getName(), e);
		}

		log.info("<<< Relat\u00f3rio " + context.getJobDetail().getName() + " finalizado.");

	}
}
