package gov.pr.celepar.framework.report;

import gov.pr.celepar.framework.util.Data;

import java.io.File;
import java.io.FileInputStream;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.helpers.TriggerUtils;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Classe responsável por gerenciar agendamentos de relatórios. Os métodos de agendamento chamam agendaGC() para que os arquivos criados
 * pela biblioteca de relatórios sejam limpos do diretório de relatórios da aplicação.<BR>
 * Por padrão a biblioteca define que arquivos com mais de 15 dias de criação podem ser removidos com segurança.<BR>
 * 
 * Caso necessário este tempo de vida pode ser alterado através do método FileGC.setLifetime, recebendo o dado em dias.<BR>
 * 
 * <strong>Importante</strong>: O JobStore do quartz deve ser configurado para JDBC (<strong>org.quartz.jobStore.class=org.quartz.impl.jdbcjobstore.JobStoreTX</strong>),
 * de forma que persista o trabalho.
 * 
 */
public class Agendador {

	/**
	 * Especifica que o trabalho deve ser executado de hora em hora, partindo do horário inicial informado, deve ser passado como
	 * parâmetro de repetição no método agendarRepeticao
	 */
	public static final long HORARIA = 3600;
	
	/**
	 * Especifica que o trabalho deve ser executado todo dia, partindo do horário inicial informado, deve ser passado como 
	 * parâmetro de repetição no método agendarRepeticao
	 */
	public static final long DIARIA = 86400; /** 24 * 3600seg */
	
	/**
	 * Especifica que o trabalho deve ser executado todo semana, partindo do horário inicial informado, deve ser passado como
	 * parâmetro de repetição no método agendarRepeticao
	 */
	public static final long SEMANAL = 604800; /** 7 * 24 * 3600seg */
	
	/**
	 * Especifica que o trabalho deve ser executado mensalmente, partindo do horário inicial informado, deve ser passado como
	 * parâmetro de repetição no método agendarRepeticao
	 */
	public static final long MENSAL = -1;
	
	/**
	 * This is the default scheduler of the process. All job and trigger names used by this class
	 * live in grupo.
	 */
	private Scheduler	sch;
	private String		grupo	= Scheduler.DEFAULT_GROUP;

	private static Logger	logger	= Logger.getLogger(Agendador.class);

	/**
	 * Construtor para Agendador de Relatórios. Deve-se indicar em qual grupo de Jobs estes trabalhos serão associados.
	 * 
	 * @param grupop -
	 *            Nome do grupo onde os Jobs serão associados.
	 * @throws SchedulerException
	 */
	public Agendador(String grupop) throws SchedulerException {
		// A null group is rejected before the scheduler is obtained.
		if (grupop == null)
			throw new SchedulerException("Grupo n\u00e3o pode ser nulo.");
		try {
			sch = StdSchedulerFactory.getDefaultScheduler();
			this.grupo = grupop;
		} catch (SchedulerException e) {
			logger.fatal("N\u00e3o foi poss\u00edvel obter Scheduler. Ele est\u00e1 configurado no web.xml da applica\u00e7\u00e3o?", e);
			throw e;
		}
	}

	/**
	 * Realiza o agendamento de um relatório para uma data específica.
	 * 
	 * @param nomeTrabalho -
	 *            Nome do trabalho a ser executado
	 * @param relatorio -
	 *            Objeto contendo a definição do relatório a ser executado
	 * @param data -
	 *            Data de início do agendamento.
	 * @throws Exception -
	 *             Caso a data informada seja anterior a atual
	 */
	public void agendarData(String nomeTrabalho, ReportDefinition relatorio, Date data) throws Exception {
		// Only a date already in the past is rejected.
		if (Data.isPassado(data))
			throw new Exception("Trabalho n\u00e3o pode ser agendado: data " + Data.formataDataHora(data) + " expirada.");

		// The job is non-volatile, durable and recoverable. Because it is durable, it stays stored
		// after its single run, so recuperarRelatorio and removerAgendamento can still read its
		// "path" entry.
		JobDetail jobDetail = new JobDetail(nomeTrabalho, grupo, JobAgendador.class, false, true, true);

		// With a JDBC JobStore the data map is serialized, so the report definition must be
		// Serializable.
		jobDetail.getJobDataMap().put("relatorio", relatorio);
		// The base path is kept as a separate string so the pdf location can be rebuilt from the
		// job alone, without the report object.
		jobDetail.getJobDataMap().put("path", relatorio.getPathBaseDir().toString());

		// The trigger shares the job name. Scheduling the same name twice in one group fails in
		// Quartz.
		SimpleTrigger trigger = new SimpleTrigger(nomeTrabalho, grupo, data); /** executado 1 vez */

		// The GC job is rescheduled before this job, with this job's name in its data map. If
		// scheduleJob below fails, GC has already been moved.
		agendaGC(nomeTrabalho);

		sch.scheduleJob(jobDetail, trigger);
	}

	/**
	 * Realiza o agendamento de um relatório para execução repetida, a partir da data inicial informada.
	 * 
	 * @param nomeTrabalho -
	 *            Nome do trabalho a ser executado
	 * @param relatorio -
	 *            Objeto contendo a definição do relatório a ser executado
	 * @param inicio -
	 *            Data de início do agendamento. Caso deseje agir como comando, então informe o parâmetro com null. Do contrário seu relatório somente será
	 *            executado a partir do dia informado.
	 * @param fim -
	 *            Último dia de execução do relatório. Caso seja informado null, então se compromete a mandar executar o relatório SEMPRE (até que o mesmo seja
	 *            removido manualmente)!
	 * @param frequencia -
	 *            Constante definindo a frequencia do trabalho. Podendo ser HORARIA, DIARIA, SEMANAL. Caso deseje pode ser informado um valor em segundos que
	 *            representem o intervalo entre as execuções. Caso deseje repetição mensal utilize como frequência a constante Agendador.MENSAL<br>
	 * <br>
	 *            Não é possível definir como repetição mensal o último dia do mês como uma data fixa.
	 * 
	 * @throws Exception -
	 *             Caso a data informada seja anterior a atual
	 */
	public void agendarRepeticao(String nomeTrabalho, ReportDefinition relatorio, Date inicio, Date fim, long frequencia) throws Exception {
		// A null start means now.
		if (inicio == null)
			inicio = new Date();
		if (fim != null && Data.isPassado(fim))
			throw new Exception("Trabalho n\u00e3o pode ser agendado: data " + Data.formataDataHora(fim) + " expirada.");
		if (fim != null && fim.before(inicio)) {
			throw new Exception("Trabalho n\u00e3o pode ser agendado: data final \u00e9 maior que data inicial.");
		}

		JobDetail jobDetail = new JobDetail(nomeTrabalho, grupo, JobAgendador.class, false, true, true);

		jobDetail.getJobDataMap().put("relatorio", relatorio);
		jobDetail.getJobDataMap().put("path", relatorio.getPathBaseDir().toString());
		jobDetail.getJobDataMap().put("type", "reentrante");

		Trigger trigger = null;
		// MENSAL (-1) is a marker value. Every other value is taken as an interval in seconds.
		if (frequencia != MENSAL) {
			// Seconds are converted to milliseconds, e.g. DIARIA 86400 becomes 86,400,000 ms. A
			// null fim repeats until the job is removed.
			trigger = new SimpleTrigger(nomeTrabalho, grupo, inicio, fim, SimpleTrigger.REPEAT_INDEFINITELY, frequencia * 1000);
		} else {
			Calendar c = Calendar.getInstance();
			c.setTime(inicio);
			// Only the day, hour and minute of inicio are used. For example, a start on the 31st
			// at 14:30 fires at 14:30 on day 31, so months without that day are skipped. fim ends
			// the repetition, as in the SimpleTrigger branch.
			trigger = TriggerUtils.makeMonthlyTrigger(c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
			// makeMonthlyTrigger returns a trigger without this name and group. They are set here
			// so it matches the job, and so FileGC can find it by job name in the group.
			trigger.setName(nomeTrabalho);
			trigger.setGroup(grupo);
			trigger.setEndTime(fim);
		}

		agendaGC(nomeTrabalho);

		sch.scheduleJob(jobDetail, trigger);
	}

	/**
	 * Remove o agendamento do relatório.
	 * 
	 * @param nomeTrabalho -
	 *            Nome do trabalho a ser removido.
	 * @throws SchedulerException -
	 *             Caso algo não ocorra normalmente ao remover o agendamento do relatório.
	 */
	public void removerAgendamento(String nomeTrabalho) throws SchedulerException {

		if (nomeTrabalho == null)
			throw new IllegalArgumentException("Nome de trabalho n\u00e3o pode ser nulo.");
		
		JobDetail jobDetail = sch.getJobDetail(nomeTrabalho, grupo);
		JobDataMap jb = jobDetail.getJobDataMap();
		String path = ( String ) jb.get("path");

		// The path must match the one JobAgendador writes. For example, a path of /app/web gives
		// /app/web/../../data/relatorios/rel1.pdf.
		File f = new File(path + File.separator + JobAgendador.diretorioDestino + File.separator + nomeTrabalho + ".pdf");
		if (f.exists())
			f.delete();
		
		// The pdf is deleted first, while the job detail with its "path" can still be read. Then
		// the job and its entry in the GC job's data map are removed.
		sch.deleteJob(nomeTrabalho, grupo);
		removeDoGC(nomeTrabalho);

	}

	/**
	 * Recupera o binário do relatório recém executado. Atenção ao obter o retorno afim de controlar o Garbage Collection do pdf. Ao receber o binário do
	 * relatório então pode-se indicar se o mesmo deve ser removido do disco (possibilitando inclusive que ele seja excluído
	 * do agendamento original do relatório) ou mantido para eventuais consultas através do próprio agendador.
	 * 
	 * @param nomeTrabalho -
	 *            Nome do trabalho.
	 * @param excluir -
	 *            Indica se, ao terminar de recuperar o relatório, ele deve ser excluído da fila de trabalhos do agendador.
	 * @return Dados do relatório no formato pdf.
	 */
	public byte[] recuperarRelatorio(String nomeTrabalho, boolean excluir) throws Exception {
		JobDetail jobDetail = sch.getJobDetail(nomeTrabalho, grupo);
		JobDataMap jb = jobDetail.getJobDataMap();
		String path = jb.get("path") + File.separator + JobAgendador.diretorioDestino;
		
		// The file is read with one read call into an array the size of the file. The length is
		// cast to int.
		FileInputStream entrada = new FileInputStream(path + "/" + nomeTrabalho + ".pdf");
		byte[] pdf = new byte[( int ) new File(path + "/" + nomeTrabalho + ".pdf").length()];
		entrada.read(pdf);
		entrada.close();

		// This uses the same clean-up order as removerAgendamento: file, then job, then GC entry.
		if (excluir) {
			new File(path + "/" + nomeTrabalho + ".pdf").delete();
			sch.deleteJob(nomeTrabalho, grupo);
			removeDoGC(nomeTrabalho);
		}

		return pdf;
	}

	/**
	 * Lista todos os relatórios associados ao agendador.
	 * 
	 * @return String[] de trabalhos associados ao agendador.
	 * @throws SchedulerException -
	 *             Caso algum erro ocorra ao tentar recuperar os trabalhos.
	 */
	public String[] listarTrabalhos() throws SchedulerException {
		// Only jobs of this instance's group are listed. The GC job sits in group ADMIN.
		return sch.getJobNames(grupo);
	}

	/**
	 * Agenda o Job responsável pela remoção de arquivos de relatórios antigos ao agendador.
	 * 
	 * @throws SchedulerException -
	 *             Caso aconteça algum problema ao tentar agendar o job
	 */
	public void agendaGC() throws SchedulerException {
		agendaGC(null);
	}

	/**
	 * Agenda o Job de limpeza incluindo o trabalho informado (se nao for nulo) na lista que ele
	 * examina. getJobDetail devolve uma copia, por isso o nome entra antes de scheduleJob.
	 */
	private void agendaGC(String nomeTrabalho) throws SchedulerException {
		// An existing GC detail is reused so the job names already in its data map are kept when
		// the trigger is replaced.
		JobDetail jd = sch.getJobDetail("GC", "ADMIN");
		if (jd == null)
			jd = new JobDetail("GC", "ADMIN", FileGC.class, false, true, true);
		if (nomeTrabalho != null)
			jd.getJobDataMap().put(nomeTrabalho, grupo);
		// Each call moves the first GC run to 15 seconds from now, and it then repeats every
		// 86,400,000 ms (24 h).
		SimpleTrigger trigger = new SimpleTrigger("GC", "ADMIN", new Date(new Date().getTime() + (15 * 1000)), null, SimpleTrigger.REPEAT_INDEFINITELY, 86400000);/**
		 * inicia em 15 segundos e
		 * repete diariamente
		 */
		sch.deleteJob("GC", "ADMIN");
		// The previous GC job and trigger were deleted just above, because scheduling an existing
		// job name again fails.
		sch.scheduleJob(jd, trigger);
	}

	/**
	 * Retira o trabalho da lista do Job de limpeza, gravando de novo o Job (getJobDetail devolve
	 * uma copia).
	 */
	private void removeDoGC(String nomeTrabalho) throws SchedulerException {
		JobDetail gc = sch.getJobDetail("GC", "ADMIN");
		gc.getJobDataMap().remove(nomeTrabalho);
		sch.addJob(gc, true);
	}
}
