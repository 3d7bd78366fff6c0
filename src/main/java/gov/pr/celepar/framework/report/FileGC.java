package gov.pr.celepar.framework.report;

import gov.pr.celepar.framework.util.Data;

import java.io.File;
import java.util.Date;

import org.apache.log4j.Logger;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.Scheduler;
import org.quartz.StatefulJob;
import org.quartz.Trigger;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Job responsável pela remoção de arquivos de relatórios antigos. Sua implementação está como um Stateful Job respondendo constantemente sobre a lista
 * de trabalhos mantida no seu JobDataMap.<br>
 * 
 * A cada 1 dia, este job verifica se existem arquivos de relatórios disponíveis e se eles estão
 * expirados. Por padrão a biblioteca define que arquivos com mais de 15 dias de criação podem ser removidos com segurança.<BR>
 * 
 * Caso necessário este tempo de vida pode ser alterado através do método setLifetime, recebendo o dado em dias. <BR>
 * 
 */
public class FileGC implements StatefulJob {

	/**
	 * The lifetime is in milliseconds: 86,400,000 × 15 = 1,296,000,000. It is static, so
	 * setLifetime(7), giving 604,800,000, applies to every run in this JVM.
	 */
	private static long	lifetime	= 86400000L * 15;	/** 15 dias */
	private static Logger	log	= Logger.getLogger(FileGC.class);

	public static void setLifetime(long dias) {
		lifetime = 86400000L * dias;
	}

	public void execute(JobExecutionContext context) {
		log.info("Verificando se existem pdf's agendados com mais de 15 dias de vida...");

		JobDataMap dataMap = context.getJobDetail().getJobDataMap();
		// The keys are job names looked up in group DEFAULT. Because this is a StatefulJob,
		// removals from dataMap are stored after the run.
		String[] keys = dataMap.getKeys();
		for (int i = 0; i < keys.length; i++) {
			try {
				Scheduler sch = StdSchedulerFactory.getDefaultScheduler();
				JobDetail jd = sch.getJobDetail(keys[i], Scheduler.DEFAULT_GROUP);
				Trigger tg = sch.getTrigger(keys[i], Scheduler.DEFAULT_GROUP);
				// Jobs whose trigger has no final fire time or a future one are kept. Only
				// finished or trigger-less jobs are examined.
				if (tg != null) {
					Date ft = tg.getFinalFireTime();
					if (ft == null || Data.isFuturo(ft))
						continue;
				}

				JobDataMap dm = null;
				try {
					dm = jd.getJobDataMap();
				} catch (Exception e) {
					// A job no longer in the scheduler leaves jd null. Its key is dropped from the
					// list.
					dataMap.remove(keys[i]);
					continue;
				}

				// File.lastModified returns 0 for a missing pdf, so the difference exceeds any
				// lifetime and the job is removed.
				long diferenca = (new Date()).getTime() - new File((String) dm.get("path") + File.separator + JobAgendador.diretorioDestino + File.separator + keys[i] + ".pdf").lastModified();
				if (diferenca >= lifetime) {
					new File((String) dm.get("path") + File.separator + JobAgendador.diretorioDestino + File.separator + keys[i] + ".pdf").delete();
					sch.deleteJob(keys[i], Scheduler.DEFAULT_GROUP);
					dataMap.remove(keys[i]);
					log.info("Removendo trabalho " + keys[i] + ".");
				}

			} catch (Exception e) {
				// The catch is per key, so one failure does not stop the remaining checks.
				log.error("Erro na verificacao de arquivos a serem removidos.", e);
			}
		}
	}
}
