/*
 * Drives Agendador against a started Quartz scheduler. It schedules RelatorioPessoas reports at a
 * date or on a repetition, lists jobs, reads and removes the generated PDF, rejects past or
 * inverted dates, and runs the clean-up job "GC" in group "ADMIN", whose job data keys name the
 * jobs it tracks. Reports are written on scheduler threads, so pdf polls the output directory.
 * Tests that need a job to run soon put the scheduler in standby around the call.
 */
package gov.pr.celepar.framework.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.CronTrigger;
import org.quartz.Scheduler;
import org.quartz.SimpleTrigger;
import org.quartz.impl.StdSchedulerFactory;

public class AgendadorTest {

	/** JobAgendador writes to <base>/../../data/relatorios */
	private static final String BASE = "target/agendador/web/base";
	/**
	 * Resolving BASE upward: target/agendador/web/base, up two levels to target/agendador, then
	 * data/relatorios.
	 */
	private static final File RELATORIOS = new File("target/agendador/data/relatorios");

	private static Scheduler sch;
	private Agendador agendador;

	@BeforeClass
	public static void inicia() throws Exception {
		// Both directories exist before any job runs.
		new File(BASE).mkdirs();
		new File("target/agendador/data").mkdirs();
		// A single default scheduler serves every test in the class and is shut down in para.
		sch = StdSchedulerFactory.getDefaultScheduler();
		sch.start();
	}

	@AfterClass
	public static void para() throws Exception {
		sch.shutdown();
	}

	public AgendadorTest() throws Exception {
		// The group "DEFAULT" is the one the tests pass to sch.getTrigger.
		agendador = new Agendador("DEFAULT");
	}

	/**
	 * Waits up to 300 × 100 ms, about 30 seconds, for a non-empty file, then 300 ms more so the
	 * writer can finish. It returns the file whether or not it appeared, and the callers assert
	 * that it exists.
	 */
	private static File pdf(String trabalho) throws InterruptedException {
		File f = new File(RELATORIOS, trabalho + ".pdf");
		for (int i = 0; i < 300 && f.length() == 0; i++) {
			Thread.sleep(100);
		}
		Thread.sleep(300);
		return f;
	}

	/**
	 * GC's job data keys are the names of the jobs it tracks for clean-up.
	 */
	private static List<String> gc() throws Exception {
		return Arrays.asList(sch.getJobDetail("GC", "ADMIN").getJobDataMap().getKeys());
	}

	@Test
	public void agendaNaDataListaRecuperaERemove() throws Exception {
		// Quartz 1.6.1 can miss a trigger stored while its thread is between taking the GC trigger
		// and waiting for it, and then runs that job with GC. In standby it takes up every new
		// trigger when it starts again.
		sch.standby();
		// Half a second ahead, so the job runs soon after the scheduler restarts.
		agendador.agendarData("rel1", new RelatorioPessoas(BASE, "Ana"), new Date(System.currentTimeMillis() + 500));
		sch.start();
		assertTrue(Arrays.asList(agendador.listarTrabalhos()).contains("rel1"));
		assertTrue(gc().contains("rel1"));
		File arquivo = pdf("rel1");
		assertTrue(arquivo.exists());

		// With false, the file stays.
		byte[] bytes = agendador.recuperarRelatorio("rel1", false);
		// ISO-8859-1 maps each byte to one char, so the "%PDF" header shows up as text.
		assertTrue(new String(bytes, "ISO-8859-1").startsWith("%PDF"));
		assertTrue(arquivo.exists());
		// With true, the same bytes come back, and the file, the job and its GC entry are all
		// removed.
		assertEquals(bytes.length, agendador.recuperarRelatorio("rel1", true).length);
		assertFalse(arquivo.exists());
		assertFalse(Arrays.asList(agendador.listarTrabalhos()).contains("rel1"));
		assertFalse(gc().contains("rel1"));

		sch.standby();
		agendador.agendarData("rel2", new RelatorioPessoas(BASE, "Bia"), new Date(System.currentTimeMillis() + 500));
		sch.start();
		assertTrue(pdf("rel2").exists());
		// Removing the schedule also deletes the report it already produced.
		agendador.removerAgendamento("rel2");
		assertFalse(new File(RELATORIOS, "rel2.pdf").exists());
		assertFalse(Arrays.asList(agendador.listarTrabalhos()).contains("rel2"));
		assertFalse(gc().contains("rel2"));
	}

	@Test
	public void recusaDatasInvalidas() throws Exception {
		try {
			// One second in the past is refused with a message containing "expirada".
			agendador.agendarData("passado", new RelatorioPessoas(BASE, "Ana"), new Date(System.currentTimeMillis() - 1000));
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("expirada"));
		}
		Date inicio = new Date(System.currentTimeMillis() + 7200000);
		try {
			// An end one hour before the start is refused, and neither refused job is left listed.
			agendador.agendarRepeticao("invertido", new RelatorioPessoas(BASE, "Ana"), inicio, new Date(inicio.getTime() - 3600000), Agendador.DIARIA);
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("data final"));
		}
		assertFalse(Arrays.asList(agendador.listarTrabalhos()).contains("passado"));
		assertFalse(Arrays.asList(agendador.listarTrabalhos()).contains("invertido"));
	}

	@Test
	public void repeticaoPorIntervaloEMensal() throws Exception {
		// One hour ahead, so neither job fires during the test.
		Date inicio = new Date(System.currentTimeMillis() + 3600000);
		agendador.agendarRepeticao("horario", new RelatorioPessoas(BASE, "Ana"), inicio, null, Agendador.HORARIA);
		SimpleTrigger simples = (SimpleTrigger) sch.getTrigger("horario", "DEFAULT");
		// HORARIA gives a SimpleTrigger every 3,600,000 ms, one hour, repeating indefinitely when
		// the end date is null.
		assertEquals(3600000L, simples.getRepeatInterval());
		assertEquals(SimpleTrigger.REPEAT_INDEFINITELY, simples.getRepeatCount());

		// 90 days of 86,400,000 ms each. The long literal keeps 7,776,000,000 from overflowing
		// int.
		Date fim = new Date(inicio.getTime() + 90L * 86400000);
		agendador.agendarRepeticao("mensal", new RelatorioPessoas(BASE, "Ana"), inicio, fim, Agendador.MENSAL);
		CronTrigger cron = (CronTrigger) sch.getTrigger("mensal", "DEFAULT");
		// MENSAL gives a CronTrigger whose end time is the given end date.
		assertTrue(cron.getCronExpression().endsWith("* ?"));
		assertEquals(fim, cron.getEndTime());
		assertTrue(gc().containsAll(Arrays.asList("horario", "mensal")));
		// Removed because the scheduler is shared with the other tests.
		agendador.removerAgendamento("horario");
		agendador.removerAgendamento("mensal");
	}

	@Test
	public void limpezaRemoveRelatoriosExpirados() throws Exception {
		sch.standby();
		agendador.agendarData("velho", new RelatorioPessoas(BASE, "Ana"), new Date(System.currentTimeMillis() + 500));
		agendador.agendarRepeticao("vivo", new RelatorioPessoas(BASE, "Ana"), new Date(System.currentTimeMillis() + 3600000), null, Agendador.DIARIA);
		sch.start();
		File velho = pdf("velho");
		assertTrue(velho.exists());

		// A lifetime of zero makes any finished report count as expired right away.
		FileGC.setLifetime(0);
		// Runs GC now instead of waiting for its own schedule, then polls up to 100 × 100 ms for
		// "velho" to leave its keys.
		sch.triggerJob("GC", "ADMIN");
		for (int i = 0; i < 100 && gc().contains("velho"); i++) {
			Thread.sleep(100);
		}
		assertFalse(gc().contains("velho"));
		assertFalse(velho.exists());
		assertFalse(Arrays.asList(agendador.listarTrabalhos()).contains("velho"));
		// a job whose trigger still fires stays
		assertTrue(gc().contains("vivo"));
		assertTrue(Arrays.asList(agendador.listarTrabalhos()).contains("vivo"));
	}
}
