package gov.pr.celepar.framework.database;

import org.apache.log4j.Logger;
import org.hibernate.MappingException;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.AnnotationConfiguration;
import org.hibernate.cfg.Configuration;

/**
 * Loads a Hibernate configuration file chosen by alias and builds its SessionFactory once.
 */
public class HibernateUtilConfiguration {

	/**
	 * Fabrica de sessoes do Hibernate.
	 */
	private SessionFactory sessionFactory;

	/**
	 * Configuracao Padrao do Hibernate.
	 */
	private Configuration configuration;

	/**
	 * LOG
	 */
	private static Logger log = Logger
			.getLogger(HibernateUtilConfiguration.class);

	/**
	 * Construtor
	 * 
	 * Tenta primeiro a classe 'org.hibernate.cfg.Configuration'; se ocorrer
	 * MappingException utiliza a classe
	 * 'org.hibernate.cfg.AnnotationConfiguration'
	 * 
	 * @param alias
	 */
	public HibernateUtilConfiguration(String alias) {
		String fileName = null;

		// le o arquivo de configurecao
		// Se Alias for vazio eh, e nao nulo, define o nome 
		// do arquivo de configurecao como: hibernate.cfg.xml
		if("".equals(alias))
			fileName = "hibernate.cfg.xml";
		else
			fileName = "hibernate." + alias + ".cfg.xml";

		try { // tenta a Configuration primeiro
			configuration = new Configuration();
			// Only a MappingException triggers the fallback. Any other failure propagates straight
			// from the constructor.
			sessionFactory =
				configuration
				.configure(fileName)
				.buildSessionFactory();
		} catch (MappingException ex) {
			
			log.warn("Não foi possível inicializar a configuração do arquivo "
				+ fileName + 
				" utilizando a classe org.hibernate.cfg.Configuration ...\n "
				+ "Tentando agora utilizar a classe org.hibernate.cfg.AnnotationConfiguration",
				ex);

			try { // para Annotations tenta a AnnotationConfiguration
				// Retries the same file with annotation support, for mappings declared by
				// annotations.
				configuration = new AnnotationConfiguration();
				sessionFactory =
					 configuration
					.configure(fileName)
					.buildSessionFactory();				
			} catch (Exception e) {
				log.error("Não foi possível inicializar a configuração do arquivo "
						+ fileName + 
						" utilizando a classe org.hibernate.cfg.AnnotationConfiguration...", e);
				// The thrown exception carries the second failure as its cause, and the text has
				// both failures' messages.
				throw new RuntimeException("[HibernateUtilConfiguration] Problema de configuração com o arquivo '"
						+ fileName + "': " + ex.getMessage() + " - "+ e.getMessage(), e);
			}
		}

	}

	/**
	 * Obtem a Configuracao do Hibernate
	 * 
	 * @return
	 */
	public Configuration getConfiguration() {
		return configuration;
	}

	/**
	 * Obtem a fabrica de sessoes do Hibernate
	 * 
	 * @return
	 */
	public SessionFactory getSessionFactory() {
		return sessionFactory;
	}

}
